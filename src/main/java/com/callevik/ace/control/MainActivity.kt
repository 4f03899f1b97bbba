/*
 * Hosts a game engine view full-screen and forwards each Activity lifecycle event to an SDK
 * manager that subclasses supply. onCreate sets up the window, hides the system bars and loads
 * config.ini into the engine's config singleton. It then calls loadGameEngine, which either
 * configures the shared APKUpdater and builds the GameEngine view, or shows a network alert whose
 * buttons retry directly or open the system settings. The isLoad flag gates every engine call,
 * because mPlugin is assigned only after the network check passes. Subclasses must override
 * sdkmanager and assign gameUrl before onCreate runs loadGameEngine.
 */
package com.callevik.ace.control

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.callevik.ace.laya.APKUpdater
import com.callevik.ace.laya.GameEngine
import com.callevik.ace.utils.SUtils
import layaair.game.config.config
import java.io.InputStream

open class MainActivity : AppCompatActivity() {
    /**
     * The default getter throws, and onCreate plus every lifecycle override calls it, so a
     * subclass that does not override it fails during onCreate.
     */
    protected open val sdkmanager: SDKmanager get() = throw Exception("not implement")

    lateinit var mPlugin: GameEngine
    /**
     * Passed to game_plugin_init as its only argument.
     */
    var downloadThreadNum = 3
    /**
     * Becomes true only after mPlugin is assigned. While the network alert is showing, mPlugin is
     * still uninitialized, so touching it would throw.
     */
    var isLoad = false
    lateinit var gameUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the insets are still null at this point, the else branch's legacy fullscreen setup is
        // used, even on API 28+.
        if (Build.VERSION.SDK_INT >= 28 && window.decorView.rootWindowInsets != null) {
            if (window.decorView.rootWindowInsets.displayCutout != null) {
                val lp = window.attributes
                if (lp != null) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                    window.attributes = lp
                }
            }
        } else {
            // 去掉信息栏
            window.requestFeature(Window.FEATURE_NO_TITLE)
            // requestFeature has to run before any content is set, which is why this comes before
            // setContentView in loadGameEngine.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        hideSystemUI()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Looks for config.ini under /assets on the classpath. A missing resource gives null,
        // which is passed on to init unchecked.
        val configInput: InputStream? = javaClass.getResourceAsStream("/assets/config.ini")
        config.GetInstance().init(configInput)
        loadGameEngine()
        sdkmanager.onAppActive()
    }

    fun isOpenNetwork(): Boolean {
        // Below API 23 the network is assumed to be usable without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true

        val connManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network it returns false. Otherwise the network must be VALIDATED, not
        // just connected.
        val networkCapabilities = connManager.getNetworkCapabilities(connManager.activeNetwork) ?: return false
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    open fun getDownloadURL(): String? {
        return null
    }

    protected open fun loadGameEngine() {
        if (isOpenNetwork()) {
            // The updater singleton gets this Activity, a URL (null by default, in which case the
            // updater names its file from the URL given to download) and the progress callback,
            // all before the engine is created.
            val updater = APKUpdater.instance()
            updater.context = this
            updater.downloadURL = getDownloadURL()
            updater.onDownloadProgress = ::onDownloadProgress
            mPlugin = GameEngine(this)
            mPlugin.game_plugin_set_option("localize", "false")
            mPlugin.game_plugin_set_option("gameUrl", gameUrl)
            mPlugin.game_plugin_init(downloadThreadNum)
            setContentView(mPlugin.game_plugin_get_view())
            isLoad = true
        } else {
            // Choosing settings opens the system settings with AR_CHECK_UPDATE, and
            // onActivityResult then retries. Choosing retry calls this method again, so the alert
            // keeps reappearing until the network validates.
            SUtils.showAlert(this, "网络连接不畅，请开启或切换网络后重试", true, "设置网络", "重试", { confirm ->
                if (confirm) {
                    try {
                        val intent = Intent(Settings.ACTION_SETTINGS)
                        startActivityForResult(intent, AR_CHECK_UPDATE)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    loadGameEngine()
                }
            })
        }
    }

    protected open fun onDownloadProgress(value: Int) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the settings screen retries loading, and this result is not forwarded
        // to sdkmanager.
        if (requestCode == AR_CHECK_UPDATE) {
            loadGameEngine()
            return
        }
        sdkmanager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        sdkmanager.onPause()
        if (isLoad) mPlugin.game_plugin_onPause()
    }

    override fun onResume() {
        super.onResume()
        sdkmanager.onResume()
        if (isLoad) mPlugin.game_plugin_onResume()
    }

    override fun onStart() {
        super.onStart()
        sdkmanager.onStart()
    }

    override fun onStop() {
        // The SDK is stopped before super, which is the reverse of onStart's order.
        sdkmanager.onStop()
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        sdkmanager.onRestart()
    }

    override fun onDestroy() {
        val TAG = "MainActivity"
        Log.i(TAG, "OnDestory!!")
        sdkmanager.onDestroy()
        super.onDestroy()
        if (isLoad) {
            mPlugin.game_plugin_onDestory()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time focus returns, the bars are hidden again and the engine is resumed. This can
        // repeat the resume already done in onResume.
        if (hasFocus) {
            hideSystemUI()
            if (isLoad) mPlugin.game_plugin_onResume()
        }
    }

    companion object {
        const val AR_CHECK_UPDATE = 22201
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The SDK gets the first chance at every key. After that, the back key is consumed so it
        // never reaches the default handling.
        if (sdkmanager.onKeyDown(keyCode, event)) {
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun hideSystemUI() {
        // API 30+ uses the insets controller. Older versions set the legacy visibility flags,
        // where sticky immersive mode lets a swipe show the bars only briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ViewCompat.getWindowInsetsController(window.decorView)?.let { controller ->
                controller.hide(WindowInsets.Type.statusBars())
                controller.hide(WindowInsets.Type.navigationBars())
            }
        } else {
            // Android 11以下版本
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        sdkmanager.onNewIntent(intent)
        // sdkmanager sees the new intent before setIntent stores it for later getIntent calls.
        setIntent(intent)
    }
}
