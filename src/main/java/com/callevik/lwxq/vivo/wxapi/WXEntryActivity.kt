/*
 * Sets the WeChat app id and routes the inherited share, login-code and login-error callbacks from
 * the SDK base activity to the matching static methods on MyJSBridge.
 */
package com.callevik.lwxq.vivo.wxapi

import com.callevik.sdk.SDK_WXEntryActivity
import demo.MyJSBridge

class WXEntryActivity :SDK_WXEntryActivity(){
    init {
        WX_APP_ID = "YOUR_WX_APP_ID"
        doShareCallBack = { nShareCode, sMsg ->
            MyJSBridge.doShareCallBack(nShareCode, sMsg)
        }
        doLoginSucessCallBackCode = { sCode ->
            MyJSBridge.doLoginSucessCallBackCode(sCode)
        }
        doLoginErrorCallBack = { errCode, msg ->
            MyJSBridge.doLoginErrorCallBack(errCode, msg)
        }

    }



}
