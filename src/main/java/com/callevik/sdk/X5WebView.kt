/*
 * Hosts a Tencent X5 WebView over the game engine's plugin view and passes messages between page
 * and game. initTBS sets up the X5 core for the application, then showNativeWeb creates one shared
 * view on demand (kept in _webView), sizes and rotates it, and loads a URL, while reloadWebView
 * reloads that view. Page script reaches the game through the jsToOc interface, which WebToAndroid
 * turns into callJSFuc calls. Navigations to the webtoAPP scheme go to onWebCallBackJS instead of
 * loading, and companion view changes run on the UI thread.
 */
package com.callevik.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsoluteLayout
import com.callevik.ace.laya.GameEngine
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class X5WebView(context:Context,var callJSFuc: (String, Array<String>) -> Unit,onWebCallBackJS: (String) -> Unit)
    : WebView(context) {
    /**
     * Returning true for every URL stops the WebView from handling navigation itself, so ordinary
     * links are loaded explicitly into this same view.
     */
    private val client = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // 获取Url的scheme协议，判断是否是自定义协议；自定义协议只通知游戏，不加载
            val uri = Uri.parse(url)
            // The scheme test ignores case, and the whole URL, query included, is passed to the
            // game.
            if (uri != null && uri.scheme.equals("webtoAPP",true)) {
                onWebCallBackJS(url)
            } else view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d("WebViewClient","onPageFinished")
        }
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            Log.d("WebViewClient","onReceivedError")
        }
    }

    init {
        // Makes each newly constructed view the shared instance the companion acts on.
        _webView = this
        initWebViewSettings()
        setBackgroundColor(0)
        background.alpha = 0
    }

    private fun initWebViewSettings() {
        val webSetting = settings
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.allowFileAccess = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true
        webSetting.setSupportMultipleWindows(true)

        webSetting.setAppCacheEnabled(true)
        webSetting.domStorageEnabled = true
        webSetting.setGeolocationEnabled(true)
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSetting.pluginState = WebSettings.PluginState.ON_DEMAND

        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE


        // Page script calls window.jsToOc.callJSFuc("name||a,b") to reach the game.
        addJavascriptInterface(WebToAndroid(callJSFuc), "jsToOc")
        webViewClient = client

        setOnLongClickListener {
            true
        }

    }


    companion object {
        var _webView:X5WebView? = null;

        fun initTBS(application:Application){
            /* SDK内核初始化周期回调，包括 下载、安装、加载 */
            val cb = object : QbSdk.PreInitCallback {
                override fun onCoreInitFinished() {
                    Log.d("TBS_SDK","TBS CoreInited");
                }
                override fun onViewInitFinished(isX5Core: Boolean) {
                    // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                    Log.d("TBS_SDK","TBS View Inited:"+isX5Core);
                }
            }

            val data = Bundle()
            data.putString("model", Build.MODEL)
            // The serial is a fresh random seven-digit number on each call, not read from the
            // device.
            data.putString("serial", (1000000..9999999).random().toString())
            QbSdk.setUserID(application, data)
            QbSdk.initX5Environment(application, cb)
        }

        fun showNativeWeb(strUrl: String, bShow:Boolean,
                          left:Int,top:Int,width:Int,height:Int,rotate: Int,
                          sMainActivity:Activity,
                          callJSFuc: (String, Array<String>) -> Unit,
                          onWebCallBackJS: (String) -> Unit) {
            sMainActivity.runOnUiThread {
                // Hiding keeps the view attached and loads about:blank, which also makes the URL
                // check below reload the page when it is shown again.
                _webView?.visibility = if (bShow) View.VISIBLE else View.GONE
                if (!bShow){
                    _webView?.loadUrl("about:blank")
                    return@runOnUiThread
                }
                if (_webView == null){
                    // The engine's plugin view must be a ViewGroup, and the AbsoluteLayout params
                    // below place children by x and y.
                    val gamePlugin = GameEngine.instance().game_plugin_get_view() as ViewGroup
                    gamePlugin.addView(X5WebView(sMainActivity, callJSFuc, onWebCallBackJS).also { _webView = it })
                }
                _webView?.let {
                    if (rotate == 0){
                        val layoutParams = AbsoluteLayout.LayoutParams(width, height, left, top)
                        it.layoutParams = layoutParams
                    }else{
                        it.pivotX = 0F
                        it.pivotY = 0F
                        // Width and height swap and the top moves down by height so that a -90
                        // rotation about the top-left corner lands on the requested rectangle: for
                        // left 0, top 100, width 300, height 200 the view is laid out 200 by 300
                        // at y 300, and turning it -90 covers x 0..300, y 100..300.
                        val layoutParams = AbsoluteLayout.LayoutParams(height, width, left, top+height)
                        it.layoutParams = layoutParams
                    }
                    it.rotation = rotate.toFloat()
                    // Loading only on a URL change keeps page state when the same page is shown
                    // again.
                    if (it.url != strUrl){
                        it.loadUrl(strUrl)
                    }
                }

            }
        }


        fun reloadWebView(sMainActivity:Activity) {
            sMainActivity.runOnUiThread {
                _webView!!.reload()
            }
        }

    }
}
