/*
 * Wraps a LayaConch5 engine hosted in an Activity and drives it through plugin-style methods.
 * Creating a GameEngine stores it for instance(). game_plugin_set_option must supply gameUrl
 * before game_plugin_init, which sets up the engine (URL, alert texts, download threads, cache
 * dir, assets, event listener, key interception) and then calls onCreate. The pause, resume and
 * destroy methods pass lifecycle events on to the engine, and both destroy and the listener's
 * ExitGame end the whole process with System.exit.
 */
package com.callevik.ace.laya

import android.app.Activity
import android.util.Log
import android.view.View
import layaair.game.conch.ILayaEventListener
import layaair.game.conch.ILayaGameEgine
import layaair.game.conch.LayaConch5

class GameEngine(_ctx: Activity) {
    private var mContext = _ctx
    /**
     * game_plugin_init casts this back to LayaConch5 for its log line, so that cast holds only
     * while the field still holds a LayaConch5.
     */
    var mLayaGameEngine: ILayaGameEgine = LayaConch5(mContext)

    var gameAlertTitle = "提示"
    var backBtnPressedMsg = "再次点击后退键退出游戏"
    private var mGameUrl = ""

    companion object {

        private val TAG = "LayaGameEngine"
        /**
         * Each constructor call overwrites this, so the last GameEngine created wins; instance()
         * throws NullPointerException if none has been created yet.
         */
        private var _ins : GameEngine? = null;
        fun instance() : GameEngine {
            return _ins!!
        }
    }

    init {
        _ins = this;
    }

    fun game_plugin_get_view() : View {
        Log.e(TAG,"game_plugin_get_view")
        return mLayaGameEngine.absLayout
    }

    fun game_plugin_init(nDownloadThreadNum : Int) {
        Log.d(TAG,"game_plugin_init url =" + mGameUrl)
        // A URL shorter than two characters aborts init without touching the engine; this includes
        // the empty default when gameUrl was never set.
        if(mGameUrl.length < 2) {
            Log.e("","引擎初始化失败，没有游戏地址 gameUrl = " + mGameUrl)
            return
        }

        mLayaGameEngine.setIsPlugin(false)
        mLayaGameEngine.setGameUrl(mGameUrl)
        Log.d(TAG,"url=${mGameUrl}")

        // App cache dir is the parent of the cache directory, with a trailing slash
        var sApppath = mContext.cacheDir.toString()
        val sSplits = sApppath.split("/")
        val nSize = sSplits.count()
        sApppath = ""
        // Joins every segment but the last, each followed by a slash: "/data/user/0/pkg/cache"
        // splits into 6 parts (the first empty), i runs 0..4, giving "/data/user/0/pkg/".
        for(i in 0..nSize - 2) {
            sApppath += (sSplits[i] + "/")
        }

        mLayaGameEngine.setAlertTitle(gameAlertTitle)
        mLayaGameEngine.setStringOnBackPressed(backBtnPressedMsg)
        mLayaGameEngine.setDownloadThreadNum(nDownloadThreadNum)
        mLayaGameEngine.setAppCacheDir(sApppath)

        val assetManager = mContext.assets
        mLayaGameEngine.setAssetInfo(assetManager)

        val listener = layaGameListener(mContext)
        mLayaGameEngine.setLayaEventListener(listener)
        mLayaGameEngine.setInterceptKey(true)

        mLayaGameEngine.onCreate()

        val conch = mLayaGameEngine as LayaConch5
        Log.e(TAG,"game_plugin_init soPath=${conch.soPath} jarfile=${conch.jarFile} appcache=${conch.appCacheDir}")
    }

    fun game_plugin_onPause() {
        mLayaGameEngine.onPause()
    }

    fun game_plugin_onResume() {
        mLayaGameEngine.onResume()
    }

    fun game_plugin_onDestory() {
        mLayaGameEngine.onDestroy()
        // Terminates the process right after the engine is destroyed, so no caller code after this
        // runs.
        System.exit(0)
    }

    fun game_plugin_set_option(key : String,value : String) {
        Log.e(TAG,"game_plugin_set_option key=${key} value=${value}")
        // Keys match case-insensitively, and keys other than gameUrl and localize are ignored; a
        // new gameUrl only takes effect at the next game_plugin_init.
        if(key.equals("gameUrl",true))
        {
            mGameUrl = value
        }
        else if(key.equals("localize",true)){
            // Only "true", in any letter case, enables localization; every other value disables
            // it.
            var behavior = value.equals("true",true)
            mLayaGameEngine.setLocalizable(behavior)
        }
    }

    class layaGameListener(var activity:Activity):ILayaEventListener{
        override fun destory() {
        }
        override fun ExitGame() {
            Log.i("=======", "======exit")
            // Finishes the host activity, then kills the process.
            activity.finish()
            System.exit(0)
        }
    }

}
