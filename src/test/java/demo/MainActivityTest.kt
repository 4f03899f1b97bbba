package demo

import android.app.AlertDialog
import layaair.game.conch.LayaConch5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsSplashAndGameView() {
        val activity = TestApp.launch()
        val engine = activity.mPlugin.mLayaGameEngine as LayaConch5
        assertEquals(activity.getString(com.callevik.lwxq.vivo.R.string.game_url), engine.gameUrl)
        assertSame(engine.absLayout, activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0))
        assertTrue(MainActivity.mSplashDialog.isShowing)
        MyJSBridge.init()
        println("started: content ${engine.absLayout.javaClass.simpleName}, splash shown, the game received ${TestApp.answers()}")
        assertTrue(TestApp.answer("init")!!.contains("\"market\":\"vivo\""))
    }

    @Test
    fun offlineAlertsAndMakesNoEngine() {
        TestApp.setNetwork(false)
        val activity = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        assertEquals("网络连接不畅，请开启或切换网络后重试", org.robolectric.Shadows.shadowOf(dialog).message)
        assertFalse(activity.isLoad)
    }
}
