package com.callevik.lwxq.vivo.wxapi

import com.callevik.sdk.SDK_WXEntryActivity
import demo.MyJSBridge

/**
 * Every WeChat share and login result is passed unchanged to MyJSBridge.
 */
class WXEntryActivity :SDK_WXEntryActivity(){
    init {
        setWX_APP_ID("YOUR_WX_APP_ID")
        setDoShareCallBack { nShareCode, sMsg ->
            MyJSBridge.doShareCallBack(nShareCode, sMsg)
        }
        setDoLoginSucessCallBackCode { sCode ->
            MyJSBridge.doLoginSucessCallBackCode(sCode)
        }
        setDoLoginErrorCallBack { errCode, msg ->
            MyJSBridge.doLoginErrorCallBack(errCode, msg)
        }

    }



}
