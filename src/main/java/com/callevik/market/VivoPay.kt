/*
 * Runs vivo union SDK payments for one Activity. pay reads order fields from a JSON object, signs
 * them with the app key, builds a VivoPayInfo and launches payV2 with the inner _vivoPayCallback,
 * which maps the result code to onPay or onPayFail and reports successful trade numbers as
 * complete. cpPayOrderNumber is shared between pay and that callback, and context must be set
 * before pay or any toast. For missed orders, registerMissOrderEventHandler installs
 * mMissOrderEventHandler and queryMissOrderResult asks the SDK, which hands returned orders to
 * checkOrder for batch reporting.
 */
package com.callevik.market

import android.app.Activity
import android.app.Application
import android.util.Log
import android.widget.Toast
import com.callevik.market.util.VivoSignUtils
import com.vivo.unionsdk.open.MissOrderEventHandler
import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoPayCallback
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoUnionSDK
import org.json.JSONObject

class VivoPay : VivoPayCallback {
    private val TAG = "VivoPay"
    /**
     * Set by getOrderBean on each pay call and read by the result callback, so a second pay before
     * the first result replaces it.
     */
    private var cpPayOrderNumber: String? = null
    private var cpOrderAmount: String? = null

    /**
     * Must be assigned before pay or any toast, or the lateinit access throws.
     */
    lateinit var context: Activity

    // 支付回调
    var onPay: ((tradeNo: String, cpPayOrderNumber: String) -> Unit)? = null
    /**
     * Gets -1 for both cancel and other failures; the -100 unknown-state result does not call it.
     */
    var onPayFail: ((code: Int, msg: String) -> Unit)? = null

    /**
     * 拉起支付
     */
    fun pay(openID: String, appid: String, appKey: String, payJSON: JSONObject) {
        val payInfo = createPayInfo(
            openID, appid, appKey, getOrderBean(payJSON)
        )
        // Results arrive in _vivoPayCallback rather than in this object's own onVivoPayResult.
        VivoUnionSDK.payV2(context, payInfo, _vivoPayCallback)
    }

    //注册异常订单事件监听
    fun registerMissOrderEventHandler(application: Application) {
        VivoUnionSDK.registerMissOrderEventHandler(
            application,
            mMissOrderEventHandler
        )
    }

    //查询最近异常订单
    fun queryMissOrderResult(openid: String?) {
        VivoUnionSDK.queryMissOrderResult(openid)
    }


    private fun _showToast(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Every key is read with getString, which throws JSONException when a key is absent. Also
     * stores transact_id and orderAmount in the fields as a side effect.
     */
    private fun getOrderBean(jo: JSONObject): OrderBean {
        val notifyUrl = jo.getString("notifyUrl")
        val extInfo = jo.getString("extInfo")

        cpPayOrderNumber = jo.getString("transact_id")
        cpOrderAmount = jo.getString("orderAmount")
        val productName = jo.getString("productName")
        val productDetail = jo.getString("productDetail")

        return OrderBean(
            cpPayOrderNumber!!, notifyUrl, extInfo, cpOrderAmount!!, productName, productDetail
        )
    }


    /**
     * Does nothing when no onPayFail listener is set.
     */
    private fun _callBack(code: Int, strTip: String) {
        if (onPayFail != null) {
            onPayFail!!(code, strTip)
        }
    }


    /**
     * 支付回调
     */
    private val _vivoPayCallback: VivoPayCallback = object : VivoPayCallback {
        override fun onVivoPayResult(resultCode: Int, orderResultInfo: OrderResultInfo) {
            Log.i(TAG, "onVivoPayResult: " + orderResultInfo.transNo)
            Log.i(TAG, "CpOrderNumber: " + cpPayOrderNumber)
            // 0 is success, -1 cancel, -100 unknown state, and any other code, for example 2,
            // reaches onPayFail as -1 with a failure message.
            when (resultCode) {
                0 -> {
                    _showToast("支付成功")
                    val tradeNo = orderResultInfo.transNo
                    if (onPay != null) {
                        // Relies on pay having set cpPayOrderNumber before this result arrives.
                        onPay!!(tradeNo, cpPayOrderNumber!!)
                    }
                    //支付成功，上报道具情况
                    if (tradeNo.isNotEmpty()) {
                        val orderNoList: MutableList<String> = ArrayList() //订单集合
                        orderNoList.add(tradeNo)
                        // Reports the single trade number with false; the missed-order path
                        // reports with true.
                        VivoUnionSDK.reportOrderComplete(orderNoList, false)
                    }
                }

                -1 -> {
                    _callBack(-1, "取消支付")

                }

                -100 -> {
                    // Only a toast is shown here; neither onPay nor onPayFail fires.
                    _showToast("未知状态，请查询订单")
                }

                else -> {
                    _callBack(-1, "支付失败")
                }
            }
        }
    }

    //异常订单事件监听
    var mMissOrderEventHandler: MissOrderEventHandler = object : MissOrderEventHandler {
        override fun registerOrderResultEventHandler(orderResultInfos: List<OrderResultInfo>?) {
            Log.i(TAG, "registerOrderResultEventHandler: orderResultInfos = $orderResultInfos")
            // Called by the SDK once this handler has been registered and missed orders are found.
            checkOrder(orderResultInfos)
        }
    }


    /**
     * 上报订单信息
     * @param orderResultInfos
     */
    private fun checkOrder(orderResultInfos: List<OrderResultInfo>?) {
        // A null or empty list reports nothing.
        if (orderResultInfos == null || orderResultInfos.isEmpty()) {
            return
        }
        val count = orderResultInfos.size
        val orderNoList: MutableList<String> = ArrayList() //订单集合
        // Collects each transNo in list order so that one report call covers the whole batch, for
        // example three infos give one list of three numbers.
        for (i in 0 until count) {
            val info = orderResultInfos[i]
            val orderNo = info.transNo
            orderNoList.add(orderNo)
        }
        //上报订单
        VivoUnionSDK.reportOrderComplete(orderNoList, true)
    }

    /**
     * 上报道具情况
     * @param orderResultInfo
     */
    private fun sendProp(orderResultInfo: OrderResultInfo) {
        val orderNo = orderResultInfo.transNo
        if (orderNo.isNotEmpty()) {
            val orderNoList: MutableList<String> = ArrayList() //订单集合
            orderNoList.add(orderNo)
            //上报订单
            VivoUnionSDK.reportOrderComplete(orderNoList, true)
        }
    }

    /**
     * 构建支付信息
     * @param uid
     * @param appid
     * @param appKey
     * @param orderBean
     * @return
     */
    private fun createPayInfo(
        uid: String,
        appid: String,
        appKey: String,
        orderBean: OrderBean
    ): VivoPayInfo {
        // Computed from the same values the builder receives, so any field changed in one place
        // must change in the other too.
        val signature = getSignature(appid, appKey, orderBean)
        return VivoPayInfo.Builder()
            .setAppId(appid) // AppId
            .setCpOrderNo(orderBean.cpOrderNumber) // 商户订单号
            .setExtInfo(orderBean.extInfo) // 商户自定义信息
            .setNotifyUrl(orderBean.notifyUrl) // 通知回调地址
            .setOrderAmount(orderBean.orderAmount) // 商品金额
            .setProductDesc(orderBean.productDesc) // 商品描述
            .setProductName(orderBean.productName) // 商品标题
            .setVivoSignature(signature) // 签名信息
            .setExtUid(uid) // 用户openID
            .build()
    }

    private fun getSignature(appid: String, appKey: String, orderBean: OrderBean): String {
        // The seven order fields go in the map under these key names, while appKey is passed to
        // the signer separately and is not a map entry.
        val mParams: MutableMap<String, String> = HashMap()
        mParams["appId"] = appid
        mParams["cpOrderNumber"] = orderBean.cpOrderNumber
        mParams["extInfo"] = orderBean.extInfo
        mParams["notifyUrl"] = orderBean.notifyUrl
        mParams["orderAmount"] = orderBean.orderAmount
        mParams["productDesc"] = orderBean.productDesc
        mParams["productName"] = orderBean.productName
        return VivoSignUtils.getVivoSign(mParams, appKey)
    }

    override fun onVivoPayResult(i: Int, orderResultInfo: OrderResultInfo) {
    }
}
