/*
 * Tests the native web view the game can lay over itself through showNativeWeb, along with the
 * SDK-init answers. X5WebView keeps its one web view in a static field, which each test clears
 * before launch. The tests check the view's placement inside the game plugin's view, rotation,
 * hiding and reload rules, and the ways page script and URLs reach the game.
 */
package demo

import android.view.View
import android.webkit.WebView
import android.widget.AbsoluteLayout
import com.callevik.sdk.WebToAndroid
import com.callevik.sdk.X5WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeWebTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        X5WebView._webView = null
        activity = TestApp.launch()
    }

    /**
     * Quotes every argument, so onPay with a and b gives window.callJSFuc("onPay","a","b") behind
     * the guard.
     */
    private fun callJS(fn: String, vararg args: String) =
        "if(window.callJSFuc)window.callJSFuc(" + (listOf(fn) + args).joinToString(",") { "\"$it\"" } + ")"

    @Test
    fun initSDKsReachGame() {
        MyJSBridge.initSDKS()
        MyJSBridge.initOneSDK("vivo")
        // Each init answers the game, and the one-SDK call also passes the market name.
        assertEquals(listOf(callJS("finishInitSDK"), callJS("finishInitOneSDK", "vivo")), TestApp.js().takeLast(2))
    }

    private fun webView(): X5WebView = X5WebView._webView!!

    @Test
    fun showsRotatesAndHidesWebView() {
        MyJSBridge.showNativeWeb("""{"url":"https://example.com/a","visible":1,"left":10,"top":20,"width":300,"height":200}""")
        val web = webView()
        assertTrue(web.parent === activity.mPlugin.game_plugin_get_view())
        val lp = web.layoutParams as AbsoluteLayout.LayoutParams
        // Left, top, width and height land unchanged in the absolute layout params.
        assertEquals(listOf(10, 20, 300, 200), listOf(lp.x, lp.y, lp.width, lp.height))
        assertEquals("https://example.com/a", shadowOf(web.view as WebView).lastLoadedUrl)
        // the page shown is not reloaded when the game shows the same address again
        shadowOf(web.view as WebView).pushEntryToHistory("https://example.com/a#p2")
        // The view's history now ends at the #p2 address, so asking for that address again loads
        // nothing.
        MyJSBridge.showNativeWeb("""{"url":"https://example.com/a#p2","visible":1,"left":10,"top":20,"width":300,"height":200}""")
        assertEquals("https://example.com/a", shadowOf(web.view as WebView).lastLoadedUrl)

        MyJSBridge.showNativeWeb("""{"url":"https://example.com/a","visible":1,"left":10,"top":20,"width":300,"height":200,"rotate":90}""")
        val turned = web.layoutParams as AbsoluteLayout.LayoutParams
        // Rotated 90 degrees, width and height swap to 200 by 300 and top moves down by the old
        // height, 20 + 200 = 220, while x stays 10.
        assertEquals(listOf(10, 220, 200, 300), listOf(turned.x, turned.y, turned.width, turned.height))
        assertEquals(90f, web.rotation)

        // visible 0 hides the view and loads about:blank in place of the page.
        MyJSBridge.showNativeWeb("""{"url":"","visible":0,"left":0,"top":0,"width":0,"height":0}""")
        assertEquals(View.GONE, web.visibility)
        assertEquals("about:blank", shadowOf(web.view as WebView).lastLoadedUrl)
    }

    @Test
    fun missingFieldAnswersOnce() {
        MyJSBridge.showNativeWeb("""{"url":"https://example.com/a","visible":1}""")
        // Missing position and size fields answer exactly once, with act -1 and a
        // parameters-incomplete message.
        assertEquals(listOf("MyJSBridge.showNativeWeb: {\"act\":-1,\"strCallBack\":\"参数不完整\"}"),
            TestApp.answers().filter { it.startsWith("MyJSBridge.showNativeWeb") })
    }

    @Test
    fun pageCallsReachGame() {
        MyJSBridge.showNativeWeb("""{"url":"https://example.com/a","visible":1,"left":0,"top":0,"width":100,"height":100}""")
        val sys = webView().view as WebView
        (shadowOf(sys).getJavascriptInterface("jsToOc") as WebToAndroid).callJSFuc("onPay||a,b")
        // The page's jsToOc interface splits its text on || and the arguments on commas, so
        // onPay||a,b calls onPay with a and b.
        assertEquals(callJS("onPay", "a", "b"), TestApp.js().last())
        // A webtoAPP scheme URL goes to the game as onWebMsg and is not loaded.
        shadowOf(sys).webViewClient.shouldOverrideUrlLoading(sys, "webtoAPP://close")
        assertEquals(callJS("onWebMsg", "webtoAPP://close"), TestApp.js().last())
        assertEquals("https://example.com/a", shadowOf(sys).lastLoadedUrl)
        // Any other URL loads in the view as given.
        shadowOf(sys).webViewClient.shouldOverrideUrlLoading(sys, "https://example.com/b?q=a b")
        assertEquals("https://example.com/b?q=a b", shadowOf(sys).lastLoadedUrl)
    }
}
