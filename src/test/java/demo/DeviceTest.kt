/*
 * Robolectric tests of MyJSBridge's device-side calls: init and the edit box, battery, the splash,
 * alerts, the clipboard, permissions and MAC, system settings screens, base64 files, the saved
 * account list and small event forwards. Each test checks what reached the game through TestApp's
 * recorded JS calls and answers. TestApp.idle() runs the work the bridge posts to the main thread
 * before a check.
 */
package demo

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.BatteryManager
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import java.io.File
import layaair.game.browser.ExportJavaFunction
import org.json.JSONArray
import org.json.JSONException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = TestApp.launch()
    }

    /** The arguments of a window.callJSFuc call. */
    private fun args(js: String) = js.removePrefix("if(window.callJSFuc)window.callJSFuc(").removeSuffix(")")

    /**
     * args strips the guard wrapper, so the last call reads as "onBatteryChange",50 in the checks
     * below.
     */
    private fun lastJS() = args(TestApp.js().last())

    @Test
    fun initWiresEditBoxAndBattery() {
        MyJSBridge.init()
        // init answers with JSON text that carries the package name.
        assertTrue(TestApp.answer("init")!!.contains("\"packageName\":\"com.callevik.lwxq.vivo\""))
        // Pressing Done in the engine's edit box sends inputDone to the game, followed by a plain
        // inputChange 6 line.
        ExportJavaFunction.GetInstance().m_pEngine.editBox.m_pEditBox.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("if(window.callJSFuc)window.callJSFuc(\"inputDone\")", "inputChange 6"), TestApp.js().takeLast(2))
        // init has registered the battery receiver, so level 30 on scale 60 reaches the game as
        // 50.
        activity.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60))
        TestApp.idle()
        assertEquals("\"onBatteryChange\",50", lastJS())
    }

    @Test
    fun splashFollowsGame() {
        val splash = MainActivity.mSplashDialog
        MyJSBridge.setTips(JSONArray("[\"先手\",\"后手\"]"))
        // 42.7 is shown as 42, so the percent is truncated, not rounded.
        MyJSBridge.loading(42.7)
        MyJSBridge.setFontColor("#FF0000")
        MyJSBridge.bgColor("#112233")
        MyJSBridge.showTextInfo(false)
        // The splash calls are posted, so idle runs them before the view is checked.
        TestApp.idle()
        assertEquals("先手\n后手\n42%", splash.textInfo.text.toString())
        assertEquals(Color.RED, splash.textInfo.currentTextColor)
        // The background color sits on the text view's parent, the splash's root FrameLayout.
        assertEquals(Color.parseColor("#112233"), ((splash.textInfo.parent as FrameLayout).background as ColorDrawable).color)
        assertEquals(View.INVISIBLE, splash.textInfo.visibility)
        MyJSBridge.hideSplash()
        TestApp.idle()
        // hideSplash dismisses the dialog.
        assertFalse(splash.isShowing)
    }

    @Test
    fun alertAnswersButtonPressed() {
        // The id and the labels come from the JSON; pressing the negative button answers isYes
        // false with the same id.
        MyJSBridge.showAlert("""{"id":7,"text":"确定悔棋？","canCancel":true,"okLabel":"好","cancelLabel":"不"}""")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定悔棋？", shadowOf(dialog).message)
        assertEquals("不", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.idle()
        assertEquals("""{"id":7,"isYes":false}""", TestApp.answer("showAlert"))

        ShadowAlertDialog.reset()
        // A request lacking its text and labels throws JSONException to the caller and shows no
        // dialog.
        assertThrows(JSONException::class.java) { MyJSBridge.showAlert("""{"id":8}""") }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun clipboardCopiesAndPastes() {
        // Copying answers a fixed success message, and pasting reads back whatever the clipboard
        // holds.
        MyJSBridge.doCopyStringToPasteboard("邀请码 123")
        assertEquals("复制成功!", TestApp.answer("doCopyStringToPasteboard"))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "粘贴"))
        MyJSBridge.getPasteboardString()
        assertEquals("粘贴", TestApp.answer("getPasteboardString"))
    }

    @Test
    fun permissionsAndMac() {
        val list = "[\"${Manifest.permission.READ_PHONE_STATE}\"]"
        MyJSBridge.checkPermission(list)
        // Without the phone-state grant, checkPermission answers the text false.
        assertEquals("false", TestApp.answer("checkPermission"))
        val before = TestApp.js().size
        // Reading the property is the call; while the permission is missing, nothing is sent to
        // the game.
        MyJSBridge.macStr
        assertEquals(before, TestApp.js().size)

        shadowOf(TestApp.app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // With the permission granted, getPermission answers true once the posted work has run.
        MyJSBridge.getPermission(list)
        TestApp.idle()
        assertEquals("true", TestApp.answer("getPermission"))
        MyJSBridge.checkPermission(list)
        assertEquals("true", TestApp.answer("checkPermission"))
        MyJSBridge.macStr
        // The MAC reaches the game as six lowercase hex pairs joined by colons.
        assertTrue(lastJS().matches(Regex("\"updateMacStr\",\"([0-9a-f]{2}:){5}[0-9a-f]{2}\"")))
    }

    @Test
    fun systemScreens() {
        val started = shadowOf(activity)
        MyJSBridge.onWebView("https://example.com/help")
        // Each bridge call starts one activity, and nextStartedActivity returns them in order.
        assertEquals("https://example.com/help", started.nextStartedActivity.data.toString())
        MyJSBridge.checkAPPDetailInfo()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.nextStartedActivity.action)
        MyJSBridge.checkAPPNotification()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.nextStartedActivity.action)
        MyJSBridge.checkInstallAPKSwitch()
        // The install-unknown-sources switch is opened for this package's URI.
        assertEquals("package:com.callevik.lwxq.vivo", started.nextStartedActivity.data.toString())
        // canInstallAPK follows the package manager's canRequestPackageInstalls.
        assertFalse(MyJSBridge.canInstallAPK())
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        assertTrue(MyJSBridge.canInstallAPK())
        assertTrue(MyJSBridge.checkPushPermission())
    }

    @Test
    fun filesDecodeAndAccountList() {
        val file = File(activity.cacheDir, "head.png")
        // The data-URL header before the comma is dropped and the rest is decoded, as the byte
        // check shows; success answers an empty string.
        MyJSBridge.decoderBase64File("""{"base64":"data:image/png;base64,AAEC/w==","path":"${file.path}"}""")
        assertArrayEquals(byteArrayOf(0, 1, 2, -1), file.readBytes())
        assertEquals("", TestApp.answer("decoderBase64File"))
        // Plain base64 with no header is decoded too and overwrites the same file.
        MyJSBridge.decoderBase64File("""{"base64":"AAH/","path":"${file.path}"}""")
        assertArrayEquals(byteArrayOf(0, 1, -1), file.readBytes())
        // Without a path the write fails, and the answer carries the FileNotFoundException text.
        MyJSBridge.decoderBase64File("""{"base64":"AAH/"}""")
        assertTrue(TestApp.answer("decoderBase64File")!!.contains("FileNotFoundException"))

        // commit writes synchronously, so FileExist sees the list.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
            .putString("cn.callevik.nbgamecenter.accountlist", "[\"u1\"]").commit()
        MyJSBridge.FileExist()
        assertEquals("[\"u1\"]", TestApp.answer("FileExist"))
        // Reading the account list also clears the stored value to an empty string.
        assertEquals("", activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("cn.callevik.nbgamecenter.accountlist", null))
    }

    @Test
    fun smallCallsAndEvents() {
        // getHarmonyOSInfo answers an empty string here.
        assertEquals("", MyJSBridge.getHarmonyOSInfo())
        MyJSBridge.setEditBoxNumberOnly(true)
        // Number-only mode switches the engine's edit box to numeric input.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ExportJavaFunction.GetInstance().m_pEngine.editBox.m_pEditBox.inputType)
        MyJSBridge.isWindowFocus(false)
        MyJSBridge.isWindowPauseOrRestart(true)
        MyJSBridge.updateUnreadCount(3)
        MyJSBridge.doAccountStateChanged(2, "下线")
        MyJSBridge.restart()
        // Each of these calls forwards exactly one event, so the last five recorded calls appear
        // in call order.
        assertEquals(listOf("\"onWindowFouceChange\",false", "\"onWindowStateChange\",true", "\"updateUnreadCount\",3",
            "\"onAccountStateChanged\",2,\"下线\"", "\"reloadJS\",true"),
            TestApp.js().takeLast(5).map(::args))
    }
}
