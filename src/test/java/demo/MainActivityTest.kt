/*
 * Launch tests of the vivo activity. On a normal start the LayaConch5 engine's layout is the
 * content view's first child, the engine has the resource game URL, the splash is showing, and
 * init reports the vivo market. Offline, creating the activity shows only the network alert. Its
 * settings button opens system settings for a result, and the game loads once that result returns
 * with the network up.
 */
package demo

import android.app.Activity
import android.content.DialogInterface
import android.provider.Settings
import android.view.ViewGroup
import com.callevik.lwxq.vivo.R
import layaair.game.conch.LayaConch5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsSplashAndGameView() {
        val activity = TestApp.launch()
        val engine = activity.mPlugin.mLayaGameEngine as LayaConch5
        assertEquals(activity.getString(R.string.game_url), engine.gameUrl)
        assertSame(engine.absLayout, activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        assertTrue(MainActivity.mSplashDialog.isShowing)
        MyJSBridge.init()
        // Prints a summary of the start for reading in the test output.
        println("started: content ${engine.absLayout.javaClass.simpleName}, splash shown, the game received ${TestApp.answers()}")
        assertTrue(TestApp.answer("init")!!.contains("\"market\":\"vivo\""))
    }

    @Test
    fun offlineAlertsAndMakesNoEngine() {
        TestApp.setNetwork(false)
        // Built directly after the network is turned off, so setup() runs onCreate while offline.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        assertEquals("网络连接不畅，请开启或切换网络后重试", shadowOf(dialog).message)
        // isLoad stays false while no engine has been made.
        assertFalse(activity.isLoad)
        // 设置网络 opens the settings and loads the game on return
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.idle()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.action)
        TestApp.setNetwork(true)
        // The result arrives after the network is back, so the activity goes on to load.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isLoad)
    }
}
