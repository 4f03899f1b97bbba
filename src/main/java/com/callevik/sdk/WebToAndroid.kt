/*
 * Splits a bridge message "name||a,b" into a function name and comma-split arguments, then
 * forwards both to the callback.
 */
package com.callevik.sdk

import android.webkit.JavascriptInterface

class WebToAndroid(var callJSFuc: (String, Array<String>) -> Unit) {
    @JavascriptInterface
    fun callJSFuc(msg:String) {
        val arr = msg.split("||")
        val funName = arr[0]
        val paramAry = arr[1].split(",")
        callJSFuc(funName,paramAry.toTypedArray())
    }
}
