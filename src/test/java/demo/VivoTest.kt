/*
 * Drives the vivo sign-in, real-name, payment and exit paths through MyJSBridge against the
 * VivoUnionSDK stub, whose static test fields decide what the SDK reports back. Before each test
 * MainActivity is launched and MyJSBridge.initSDKS is called. Each test then sets the stub's test
 * fields, calls a bridge method, and checks two things: what the game would receive, read from the
 * log through TestApp.answer or TestApp.js, and what the stub kept in lastPayInfo and
 * reportedOrders.
 */
package demo

import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoUnionSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VivoTest {
    private lateinit var activity: MainActivity
    private val order = JSONObject("""{"accessKey":"k","orderNumber":"o1","transact_id":"T100","orderAmount":"600",
        "productName":"金币","productDetail":"60金币","extInfo":"","notifyUrl":"https://pay.example/notify"}""")

    @Before
    fun initSDKs() {
        // The stub's fields are static, so they outlive a test; clearing them here keeps one
        // test's account, real-name answer, payment or reported orders from leaking into the next.
        VivoUnionSDK.testAccount = null
        VivoUnionSDK.testRealNameInfo = null
        VivoUnionSDK.testPaidTransNo = null
        VivoUnionSDK.testMissOrders.clear()
        VivoUnionSDK.reportedOrders.clear()
        VivoUnionSDK.lastPayInfo = null
        activity = TestApp.launch()
        MyJSBridge.initSDKS()
    }

    @Test
    fun loginCancelled() {
        // With testAccount null, the stub's login calls onVivoAccountLoginCancel at once, and the
        // bridge turns that into act -1.
        MyJSBridge.login("{}")
        assertEquals("""{"act":-1,"tip":"您取消登录！"}""", TestApp.answer("login"))
    }

    @Test
    fun loginReportsPlayerRealNameAndMissingOrders() {
        // The user name carries a space and a '!'; the expected displayName below has both
        // removed.
        VivoUnionSDK.testAccount = arrayOf("小 明!", "OPEN1", "token")
        VivoUnionSDK.testRealNameInfo = intArrayOf(1, 20)
        // The stub hands a copy of these to the registered miss-order handler, and the expected
        // reportedOrders shows each of them reported back.
        VivoUnionSDK.testMissOrders.addAll(listOf(OrderResultInfo("M1"), OrderResultInfo("M2")))
        MyJSBridge.login("{}")
        val login = JSONObject(TestApp.answer("login")!!)
        assertEquals(1, login.getInt("act"))
        assertEquals("小明", login.getJSONObject("object").getString("displayName"))
        assertEquals("OPEN1", login.getJSONObject("object").getString("openId"))
        // The real-name answer {1, 20} becomes isRealname true and age 20, and it is the last
        // JavaScript sent after login.
        assertEquals("""if(window.callJSFuc)window.callJSFuc("onGetPlayerExtra","{\"isRealname\":true,\"age\":20}")""",
            TestApp.js().last())
        assertEquals(listOf("M1", "M2"), VivoUnionSDK.reportedOrders)
    }

    @Test
    fun playerExtraSendsRealNameInfo() {
        VivoUnionSDK.testAccount = arrayOf("a", "OPEN1", "token")
        VivoUnionSDK.testRealNameInfo = intArrayOf(1, 20)
        MyJSBridge.login("{}")
        // Reading playerExtra asks for the real-name info again: {0, 15} gives isRealname false,
        // because the stub counts only 1 as true.
        VivoUnionSDK.testRealNameInfo = intArrayOf(0, 15)
        MyJSBridge.playerExtra
        assertEquals("""if(window.callJSFuc)window.callJSFuc("onGetPlayerExtra","{\"isRealname\":false,\"age\":15}")""",
            TestApp.js().last())
        // With no info, the stub calls onGetRealNameInfoFailed, and the game gets isRealname false
        // with age -1.
        VivoUnionSDK.testRealNameInfo = null
        MyJSBridge.playerExtra
        assertEquals("""if(window.callJSFuc)window.callJSFuc("onGetPlayerExtra","{\"isRealname\":false,\"age\":-1}")""",
            TestApp.js().last())
    }

    @Test
    fun rechargeRejectsBadOrders() {
        MyJSBridge.recharge(JSONObject(order.toString()).apply { remove("productDetail") }.toString())
        assertEquals("""{"act":2,"tip":"订单信息错误"}""", TestApp.answer("recharge"))
        MyJSBridge.recharge("{bad")
        assertEquals("""{"act":2,"tip":"解析订单信息错误"}""", TestApp.answer("recharge"))
        // Answers build up in the log, so silence is checked by count: a retryPay request gives no
        // answer and reaches no payment.
        val before = TestApp.answers().size
        MyJSBridge.recharge("""{"retryPay":1}""")
        assertEquals(before, TestApp.answers().size)
        assertNull(VivoUnionSDK.lastPayInfo)
    }

    @Test
    fun rechargeSignsOrderAndAnswersUnpaid() {
        MyJSBridge.recharge(order.toString())
        val info = VivoUnionSDK.lastPayInfo!!.fields
        assertEquals("a7252d787c0d6955b08062a0cbdfb3ee", info["vivoSignature"])
        // cpOrderNumber is taken from transact_id, not orderNumber. With testPaidTransNo null, the
        // stub reports PAY_FAILED (-2), which becomes result -1 and act 2, and nothing is reported
        // as complete.
        assertEquals("T100", info["cpOrderNumber"])
        assertEquals("""{"result":-1,"act":2,"tip":"支付失败"}""", TestApp.answer("recharge"))
        assertTrue(VivoUnionSDK.reportedOrders.isEmpty())
    }

    @Test
    fun paidRechargeAnswersSuccessAndReportsTrade() {
        // A set transaction number makes the stub report code 0, which gives act 0 and reports
        // TRADE9 as complete.
        VivoUnionSDK.testPaidTransNo = "TRADE9"
        MyJSBridge.recharge(order.toString())
        assertEquals("""{"result":0,"act":0,"tip":"支付成功!"}""", TestApp.answer("recharge"))
        assertEquals(listOf("TRADE9"), VivoUnionSDK.reportedOrders)
    }

    @Test
    fun exitFinishesActivity() {
        // The stub's exit confirms at once, so the bridge's exit path is expected to leave the
        // activity finishing.
        MyJSBridge.exit()
        assertTrue(activity.isFinishing)
    }
}
