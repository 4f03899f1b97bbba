/*
 * Wraps the vivo union SDK behind one object that owns a VivoPay and a VivoLogin helper. Callers
 * set application and context, then call init, then login, then pay. The login success path stores
 * vivoOpenID, and pay later passes that id on. A pay made before a login sends an empty openid.
 * Exit goes through the SDK dialog, which finishes the activity on confirm.
 */
package com.callevik.market

import android.app.Activity
import android.app.Application
import com.callevik.ace.utils.SConst
import com.callevik.ace.utils.SUtils
import com.vivo.unionsdk.open.VivoExitCallback
import com.vivo.unionsdk.open.VivoUnionSDK
import org.json.JSONException
import org.json.JSONObject

class SDK_Vivo {
    /**
     * The setter also hands a non-null activity to _pay, so assigning context keeps the payment
     * helper in step.
     */
    var context: Activity? = null
        set(value) {
            field = value
            if (value != null) {
                _pay.context = value;
            }
        }
    var application: Application? = null
    var onGetPlayerExtra: ((isRealname: Boolean, age: Int) -> Unit)? = null

    /**
     * Both application and context must already be set, or the non-null assertions throw. Privacy
     * consent is reported before the handlers are registered.
     */
    fun init() {
        System.out.println("SDK_Vivo is init.onPrivacyAgreed.");
        VivoUnionSDK.onPrivacyAgreed(application)
        _pay.registerMissOrderEventHandler(application!!);
        _login.registerAccountCallback(context!!);
    }

    var vivoOpenID: String = ""
    /**
     * On success it first queries missed orders for this openid, then stores the id for pay,
     * reports a converted player name and requests real-name info through onGetPlayerExtra.
     */
    fun login(onLogin: ((String, String) -> Unit)?, onFail: ((String) -> Unit)?) {
        _login.login(context!!, { sUserName, openid, authToken ->
            _pay.queryMissOrderResult(openid)//查询异常订单
            vivoOpenID = openid;
            onLogin?.invoke(SUtils.converPlayerName(sUserName), openid)
            _login.getPlayerExtra(context!!,onGetPlayerExtra)
        }, onFail)
    }

    fun getPlayerExtra() {
        _login.getPlayerExtra(context!!, onGetPlayerExtra)
    }

    var vivoAPPID: String? = null
    var vivoAPPKey: String? = null
    private val _sVivoExit = object : VivoExitCallback {
        override fun onExitConfirm() {
            context?.finish()
        }

        override fun onExitCancel() {
        }
    }
    private val _pay = VivoPay()
    private val _login = VivoLogin()
    private val _payCheck =
        arrayOf("transact_id", "notifyUrl", "orderAmount", "productName", "productDetail", "extInfo")

    /**
     * A request whose JSON has retryPay returns at once and calls neither callback. JSON missing
     * any _payCheck key, or JSON that cannot be parsed, reports SConst.invalidCode. Both vivoAPPID
     * and vivoAPPKey must be set.
     */
    fun pay(sJson: String, onPay: ((String, String) -> Unit)?, onFail: ((Int, String) -> Unit)?) {
        _pay.onPay = onPay
        _pay.onPayFail = onFail

        try {
            val json = JSONObject(sJson);
            if (json.has("retryPay")) {
                return
            }
            if (!SUtils.checkJsonKeys(json, _payCheck)) {
                onFail?.invoke(SConst.invalidCode, "订单信息错误")
                return
            }
            _pay.pay(vivoOpenID, vivoAPPID!!, vivoAPPKey!!, json)

        } catch (e: JSONException) {
            onFail?.invoke(SConst.invalidCode, "解析订单信息错误")
        }

    }

     fun exit() {
         VivoUnionSDK.exit(context, _sVivoExit);
     }
}
