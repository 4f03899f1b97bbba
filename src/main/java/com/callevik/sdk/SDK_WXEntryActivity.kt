/*
 * Receives WeChat login, share and launch-from-WeChat traffic as the entry activity. onCreate and
 * onNewIntent pass each intent to the IWXAPI, which calls back onReq or onResp. Those methods turn
 * the result into the lambdas set by the caller and then close the activity. Subclasses supply
 * WX_APP_ID and the callbacks, and these must be set before onCreate runs, because the API is
 * built there.
 */
package com.callevik.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class SDK_WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI
    /**
     * Read only in onCreate. Changing it later does not affect the api that was already created.
     */
    var WX_APP_ID: String? = null
    public var doLoginSucessCallBackCode: ((code:String) -> Unit)? = null
    public var doLoginErrorCallBack: ((errCode:Int,errStr:String) -> Unit)? = null
    var doShareCallBack: ((resultCode: Int, reason: String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If creating the API or handling the intent throws, the activity finishes without
        // invoking any callback.
        try {
            api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent() in step with the intent now being handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        Log.e(TAG, "onReq" + req.type)
        when (req.type) {
            ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX -> if (req is ShowMessageFromWX.Req) {
                val wxMsg = req.message
                Log.e(TAG, "SHOWMESSAGE_FROM_WX:" + wxMsg.messageExt)
                val action = "com.callevik.MAIN"
                val intent = Intent(action)
                // The extra is added only when messageExt is non-empty, so the launched screen
                // sees no WXQuery key for a null or empty value.
                if (!wxMsg.messageExt.isNullOrEmpty()) {
                    intent.putExtra("WXQuery", wxMsg.messageExt)
                }
                startActivity(intent)
            }
        }
        // Every request type, handled or not, ends the activity.
        finish()
    }

    override fun onResp(resp: BaseResp) {
        Log.e(TAG, "WXEntryActivity::onResp:" + resp.type)
        // errcode is 1 for success and -1 otherwise. result starts as WeChat's errStr and keeps
        // that value for codes without a local message.
        var errcode = -1
        var result = resp.errStr
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        result = "您拒绝了登录！"
                        errcode = -1
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        result = "您取消了登录！"
                        errcode = -1
                    }
                    BaseResp.ErrCode.ERR_OK -> {
                        result = "分享成功！"
                        errcode = 1
                    }
                    else -> errcode = -1
                }
                if (errcode == 1) {//成功
                    doLoginSucessCallBackCode?.let {
                        // The cast is reached only for COMMAND_SENDAUTH responses with ERR_OK, and
                        // the auth code is what the login callback receives.
                        val code = (resp as SendAuth.Resp).code
                        it(code)
                    }
                } else {//（失败、用户取消、拒绝授权）
                    doLoginErrorCallBack?.let {
                        it(errcode, result)
                    }
                }
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        result = "您拒绝了分享！"
                        errcode = -1
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        result = "您取消了分享"
                        errcode = -1
                    }
                    BaseResp.ErrCode.ERR_OK -> {
                        result = "分享成功！"
                        errcode = 1
                    }
                    else -> errcode = -1
                }

                // The share callback runs for success and failure alike, and errcode tells them
                // apart.
                doShareCallBack?.let {
                    it(errcode, result)
                }
            }
        }
        // Response types other than login and share fire no callback but still close the activity.
        finish()
    }

    companion object {
        private const val TAG = "WXEntryActivity"
    }
}
