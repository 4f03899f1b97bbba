/*
 * Receives WeChat Pay results and reports them to doRechargeCallBack, keyed to the response's
 * extData so that one response object is handled once. onCreate and onNewIntent feed intents to
 * the IWXAPI, and its onResp does the mapping.
 */
package com.callevik.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class SDK_WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    var WX_APP_ID: String? = null
    /**
     * Called with WeChat's raw errCode, a reduced code (0 for success, 2 for anything else) and a
     * message.
     */
    var doRechargeCallBack: ((errcode: Int, resultCode: Int, result: String?) -> Unit)? = null

    // null when the pay request carried no extData
    private var extData: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            api = WXAPIFactory.createWXAPI(this, WX_APP_ID)
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onReq(req: BaseReq) {}

    //微信支付结果回调
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //与上次回调的 extData 为同一对象时不再处理
            if ((resp as PayResp).extData !== extData) {
                extData = resp.extData
                var resultStr: String
                var resultCode = 2
                // For example, errCode -2 gives the cancel message and resultCode 2. Codes other
                // than 0, -1 and -2 share a generic error text.
                when (resp.errCode) {
                    0 -> {
                        resultStr = "支付成功!"
                        resultCode = 0
                    }
                    -1 -> {
                        resultStr = "支付内部错误!"
                        resultCode = 2
                    }
                    -2 -> {
                        resultStr = "您已取消!"
                        resultCode = 2
                    }
                    else -> {
                        resultStr = "支付错误!"
                        resultCode = 2
                    }
                }
                doRechargeCallBack?.let {
                    it(resp.errCode, resultCode, resultStr)
                }
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    companion object {
        private const val TAG = "WXPayEntryActivity"
    }
}
