/*
 * Acts as the vivo account callback and relays its events to the lambdas stored by the latest
 * login call. A cancelled login reaches the fail lambda as a message, and a logout is only logged.
 * Real-name queries are adapted to a plain (Boolean, Int) callback.
 */
package com.callevik.market

import android.app.Activity
import android.util.Log
import com.vivo.unionsdk.open.VivoAccountCallback
import com.vivo.unionsdk.open.VivoRealNameInfoCallback
import com.vivo.unionsdk.open.VivoUnionSDK

class VivoLogin : VivoAccountCallback {
    /**
     * Each login call replaces these lambdas, so only the most recent caller is notified.
     */
    private var _onLogin: ((sUserName: String, openid: String, authToken: String) -> Unit)? = null
    private var _onLoginFail: ((code: String) -> Unit)? = null
    override fun onVivoAccountLogin(sUserName: String, sOpenid: String, sAuth: String) {
        _onLogin?.invoke(sUserName, sOpenid, sAuth)
    }

    override fun onVivoAccountLogout(code: Int) {
        Log.i("VivoLogin", ">>>>onVivoAccountLogout");
    }

    override fun onVivoAccountLoginCancel() {
        _onLoginFail?.invoke("您取消登录！");
    }

    fun login(context: Activity, onLogin: ((String, String, String) -> Unit)?, onFail: ((String) -> Unit)?) {
        _onLogin = onLogin
        _onLoginFail = onFail
        VivoUnionSDK.login(context)
    }
    fun getPlayerExtra(context: Activity,callback: ((Boolean, Int) -> Unit)?){
        VivoUnionSDK.getRealNameInfo(context, object :VivoRealNameInfoCallback{
            override fun onGetRealNameInfoSucc(isRealname: Boolean, age: Int) {
                callback?.invoke(isRealname,age)
            }
            // On failure the callback receives false and an age of -1, which stands for no result.
            override fun onGetRealNameInfoFailed() {
                callback?.invoke(false,-1)
            }
        })
    }
    /**
     * Registers this object as the account callback, which is how the SDK reaches the
     * onVivoAccount methods that call the stored lambdas.
     */
    fun registerAccountCallback(context: Activity) {
        VivoUnionSDK.registerAccountCallback(context, this)
    }
}
