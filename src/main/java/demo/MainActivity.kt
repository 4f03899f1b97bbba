/*
 * The vivo build's game activity plugs the market's SDK manager into the shared base activity and
 * shows the splash. It forwards launch queries, APK download progress and battery changes to the
 * game through MyJSBridge. onCreate sets the singleton, the manager's activity, the game URL and
 * the splash before calling super.onCreate, and shows the splash only after that call.
 */
package demo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import com.callevik.lwxq.vivo.R

class MainActivity : com.callevik.ace.control.MainActivity() {
    override val sdkmanager: SDKmanager get() = SDKmanager.instance

    companion object {
        private var _ins: MainActivity? = null
        /**
         * This throws if no onCreate has run yet.
         */
        fun instance(): MainActivity = _ins!!
        lateinit var mSplashDialog: SplashDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        _ins = this
        sdkmanager.setActivity(this)
        gameUrl = getString(R.string.game_url)
        mSplashDialog = SplashDialog(this)
        super.onCreate(savedInstanceState)
        mSplashDialog.show()
        setLaunchQuery(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setLaunchQuery(intent)
    }

    // WeChat's "show message" request opens this activity with the query the game was shared with
    private fun setLaunchQuery(intent: Intent) {
        intent.getStringExtra("WXQuery")?.let { MyJSBridge.launchQuery = it }
    }

    /**
     * This is just the package name plus .apk, e.g. com.callevik.lwxq.vivo.apk, the file name the
     * update tests expect.
     */
    override fun getDownloadURL(): String = "$packageName.apk"

    override fun onDownloadProgress(value: Int) {
        MyJSBridge.callBackDownloadApk(value)
    }

    fun registerBatteryChangeReceiver() {
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // The level is sent as a percent of the scale: level 30 on scale 60 gives 50, and
                // a missing level gives -1 * 100 / 100 = -1.
                MyJSBridge.callJSFuc("onBatteryChange", level * 100 / scale)
            }
        }, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }
}
