/*
 * Checks the app's WeChat paths: sharing from the game through MyJSBridge, results that WeChat
 * sends back through the entry activities, payment results and errors, and launch queries carried
 * in a WeChat message. WeChat's presence is faked by registering its package and signature with
 * Robolectric's package manager. Requests to WeChat are read from the intents the activity starts.
 * Answers to the game are read from the ExportJavaFunction stub's log and JavaScript from the
 * ConchJNI stub's log, through TestApp.answer and TestApp.js; the tests that check these launch
 * MainActivity first.
 */
package demo

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.callevik.lwxq.vivo.wxapi.WXEntryActivity
import com.callevik.sdk.SDK_WXEntryActivity
import com.callevik.sdk.SDK_WXPayEntryActivity
import com.callevik.sdk.WXSDK
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelpay.PayResp
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(RobolectricTestRunner::class)
class WeChatTest {
    // WeChat's public signing certificate, which the OpenSDK checks the installed app against
    private val weChatCert = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"

    /** Plays the part of the WeChat app being installed. */
    private fun installWeChat() {
        // Registers a package named com.tencent.mm that carries that certificate as its signature;
        // without it, share answers that WeChat must be installed, as shareNeedsWeChat expects.
        val info = PackageInfo()
        info.packageName = "com.tencent.mm"
        @Suppress("DEPRECATION")
        info.signatures = arrayOf(Signature(weChatCert))
        shadowOf(TestApp.app.packageManager).installPackage(info)
    }

    /**
     * Returns the latest share answer in the log, which can be an earlier one if this call
     * answered nothing; tests that expect silence count the answers instead.
     */
    private fun share(json: String): String? {
        MyJSBridge.share(json)
        return TestApp.answer("share")
    }

    @Test
    fun shareNeedsWeChat() {
        // installWeChat is not called here, so the package manager has no com.tencent.mm.
        TestApp.launch()
        MyJSBridge.initSDKS()
        assertEquals("""{"act":-1,"tip":"需要安装微信才能使用该功能喔"}""", share("""{"shareSrcType":"text","shareScene":"WXSceneSession","shareText":"hi"}"""))
    }

    @Test
    fun shareChecksFieldsAndSendsTextToWeChat() {
        installWeChat()
        val activity = TestApp.launch()
        MyJSBridge.initSDKS()
        // A missing shareScene is reported with code (-1) in the tip and a missing shareText with
        // (-2); only the code is checked.
        assertTrue(share("""{"shareSrcType":"text"}""")!!.contains("(-1)"))
        assertTrue(share("""{"shareSrcType":"text","shareScene":"WXSceneSession"}""")!!.contains("(-2)"))
        assertEquals("""{"act":-1,"tip":"抱歉，暂时不支持这种分享类型哦~"}""", share("""{"shareSrcType":"gif","shareScene":"WXSceneSession"}"""))

        // A text share that reaches WeChat answers nothing yet, so the number of answers must stay
        // the same; its result comes later through WXEntryActivity.
        val answers = TestApp.answers().size
        MyJSBridge.share("""{"shareSrcType":"text","shareScene":"WXSceneTimeline","shareText":"来下棋"}""")
        assertEquals(answers, TestApp.answers().size)
        // The request leaves as an activity start aimed at com.tencent.mm. Rebuilding a
        // SendMessageToWX.Req from its extras shows which scene "WXSceneTimeline" was mapped to
        // and what text was sent.
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        val req = SendMessageToWX.Req()
        req.fromBundle(sent.extras)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("来下棋", (req.message.mediaObject as WXTextObject).text)
    }

    /**
     * Builds the entry activity only up to onCreate and hands it the response directly, in place
     * of WeChat calling back; each entry activity is expected to finish after handling one.
     */
    private fun <T : Activity> respond(activityClass: Class<T>, resp: BaseResp): T {
        val activity = Robolectric.buildActivity(activityClass).create().get()
        (activity as com.tencent.mm.opensdk.openapi.IWXAPIEventHandler).onResp(resp)
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun weChatResultsReachGame() {
        TestApp.launch()
        respond(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals("""{"act":1,"tip":"分享成功！"}""", TestApp.answer("share"))
        respond(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("""{"act":-1,"tip":"您取消了分享"}""", TestApp.answer("share"))
        // A successful SendAuth.Resp counts as a login, and its code CODE42 is passed to the game
        // in the login answer.
        respond(WXEntryActivity::class.java, SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "CODE42" })
        assertEquals("""{"code":"CODE42","act":1,"tip":"登录成功！"}""", TestApp.answer("login"))
    }

    @Test
    fun imageShareFailsWithoutImage() {
        installWeChat()
        TestApp.launch()
        MyJSBridge.initSDKS()
        // as on a device, data that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // A local path that does not exist yields no image, so the share stops with this tip.
        assertEquals("""{"act":-1,"tip":"暂时无法分享图片"}""", share("""{"shareSrcType":"img","shareScene":"WXSceneSession","shareUrl":"/no/such.png"}"""))
        val server = MockWebServer()
        // The server answers with a body that is not an image, so the download returns data but no
        // bitmap, and the tip still reports the download as failed.
        server.enqueue(MockResponse().setBody("not an image"))
        server.start()
        assertEquals("""{"act":-1,"tip":"分享图片下载失败"}""", share("""{"shareSrcType":"imgUrl","shareScene":"WXSceneSession","shareUrl":"${server.url("/a.png")}"}"""))
        server.shutdown()
    }

    @Test
    fun payResultReachesCaller() {
        var result: Triple<Int, Int, String?>? = null
        val activity = Robolectric.buildActivity(SDK_WXPayEntryActivity::class.java).create().get()
        activity.doRechargeCallBack = { code, act, tip -> result = Triple(code, act, tip) }
        // errCode -2 is WeChat's user-cancel code; it becomes act 2 with the cancel tip. extData
        // is set here as a payment would carry it.
        activity.onResp(PayResp().apply { errCode = -2; extData = "1700000000" })
        assertEquals(Triple(-2, 2, "您已取消!"), result)
        assertTrue(activity.isFinishing)

        // A fresh activity is built, since the first has finished; errCode 0 with no extData maps
        // to act 0 and the success tip.
        val plain = Robolectric.buildActivity(SDK_WXPayEntryActivity::class.java).create().get()
        plain.doRechargeCallBack = { code, act, tip -> result = Triple(code, act, tip) }
        plain.onResp(PayResp().apply { errCode = 0 })
        assertEquals(Triple(0, 0, "支付成功!"), result)
    }

    @Test
    fun payRejectsInfoWithoutPrepayId() {
        installWeChat()
        val activity = TestApp.launch()
        // WXSDK is built directly on the launched activity, and registerWX is called before pay.
        val sdk = WXSDK(activity, com.callevik.lwxq.vivo.R.drawable.share_icon, "YOUR_WX_APP_ID")
        sdk.registerWX(activity)
        var answer: String? = null
        // The info has appid, partnerid, noncestr and timestamp but no prepayid, and pay reports
        // the parameter error to its callback.
        sdk.pay("""{"sign":"s","info":{"appid":"a","partnerid":"p","noncestr":"n","timestamp":"1"}}""") { _, msg -> answer = msg }
        assertEquals("微信支付参数错误!", answer)
    }

    @Test
    fun showMessageRequestBecomesLaunchQuery() {
        // A message from WeChat with messageExt room=7 makes the entry activity start the app with
        // action com.callevik.MAIN; launching MainActivity with that intent gives the game room=7
        // through onSetLaunchQuery.
        val entry = Robolectric.buildActivity(SDK_WXEntryActivity::class.java).create().get()
        entry.onReq(ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "room=7" } })
        val started = shadowOf(entry).nextStartedActivity
        assertEquals("com.callevik.MAIN", started.action)
        TestApp.launch(started)
        assertEquals("""if(window.callJSFuc)window.callJSFuc("onSetLaunchQuery","room=7")""", TestApp.js().last())
        // Setting launchQuery sends it to the game again. The expected call shows the quotes
        // escaped as \" and the newline as \n, so the text stays one JavaScript string literal.
        MyJSBridge.launchQuery = "name=\"小明\"\n"
        assertEquals("""if(window.callJSFuc)window.callJSFuc("onSetLaunchQuery","name=\"小明\"\n")""", TestApp.js().last())

        // A message with no messageExt still starts the app, but without a WXQuery value.
        entry.onReq(ShowMessageFromWX.Req().apply { message = WXMediaMessage() })
        assertNull(shadowOf(entry).nextStartedActivity.getStringExtra("WXQuery"))
    }
}
