/*
 * Tests the bridge's HTTP calls against a local MockWebServer. It covers get and post requests
 * described by JSON, headers given as a flat name, value list, binary bodies, failures, aborts and
 * malformed requests. Each answer reaches the game as an onHttpResponse call whose JSON holds id,
 * result, response and method. find() picks the latest such answer for an id.
 */
package demo

import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        TestApp.launch()
    }

    @After
    fun stop() = server.shutdown()

    /** The onHttpResponse object that reached the game for request id. */
    private fun response(id: Int): JSONObject? {
        // Requests complete off the main thread, so this polls until the answer for the id
        // appears.
        TestApp.waitFor { find(id) != null }
        return find(id)
    }

    /**
     * Parses the JSON argument that follows the function name in every recorded onHttpResponse
     * call.
     */
    private fun find(id: Int) = TestApp.js().filter { it.contains("callJSFuc(\"onHttpResponse\",") }
        .map { JSONObject(it.substringAfter("\"onHttpResponse\",").removeSuffix(")")) }
        .lastOrNull { it.getInt("id") == id }

    private fun url() = server.url("/api").toString()

    @Test
    fun getSuccessReachesGame() {
        server.enqueue(MockResponse().setBody("hello \"game\""))
        MyJSBridge.get("""{"id":1,"url":"${url()}"}""")
        val res = response(1)!!
        assertEquals("success", res.getString("result"))
        assertEquals("hello \"game\"", res.getString("response"))
        assertEquals("get", res.getString("method"))
    }

    @Test
    fun postSendsBodyAndHeaders() {
        server.enqueue(MockResponse().setBody("ok"))
        // Header names and values pair up in order, giving X-Token t1 and X-Game zgxq.
        MyJSBridge.post("""{"id":2,"url":"${url()}","data":"a=1","headers":["X-Token","t1","X-Game","zgxq"],"timeout":5000}""")
        val req = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", req.method)
        assertEquals("a=1", req.body.readUtf8())
        assertEquals("t1", req.getHeader("X-Token"))
        assertEquals("zgxq", req.getHeader("X-Game"))
        assertEquals("post", response(2)!!.getString("method"))
    }

    @Test
    fun binaryReplyIsByteList() {
        server.enqueue(MockResponse().setBody(Buffer().write(byteArrayOf(72, -1, 0))))
        MyJSBridge.get("""{"id":3,"url":"${url()}","isBinary":true}""")
        // With isBinary set, the body comes back as a JSON array of signed bytes, so 0xFF shows as
        // -1.
        assertEquals("[72,-1,0]", response(3)!!.getString("response"))
    }

    @Test
    fun failuresCarryCode() {
        server.enqueue(MockResponse().setResponseCode(404).setBody("missing"))
        MyJSBridge.get("""{"id":4,"url":"${url()}"}""")
        val res = response(4)!!
        assertEquals("fail", res.getString("result"))
        // A failure sends the body and the status code joined by |.
        assertEquals("missing|404", res.getString("response"))

        val closed = url()
        server.shutdown()
        // A refused connection has no HTTP status, and its message ends with |444 instead.
        MyJSBridge.get("""{"id":5,"url":"$closed"}""")
        val refused = response(5)!!
        assertEquals("fail", refused.getString("result"))
        assertTrue(refused.getString("response").endsWith("|444"))
    }

    @Test
    fun abortAnswersAbortOnly() {
        server.enqueue(MockResponse().setBody("late").setHeadersDelay(2, TimeUnit.SECONDS))
        MyJSBridge.get("""{"id":6,"url":"${url()}"}""")
        server.takeRequest(5, TimeUnit.SECONDS)
        // The abort comes after the server has the request but before its delayed headers.
        MyJSBridge.abort(6.0)
        assertEquals("abort", response(6)!!.getString("result"))
        // Waits past the 2-second header delay so any late answer would be recorded; only the
        // abort may mention id 6.
        Thread.sleep(2500)
        TestApp.idle()
        assertEquals(1, TestApp.js().count { it.contains("\"id\":6") })
    }

    @Test
    fun badRequestsSendNothing() {
        // A request without an id, and one whose header list has an odd length, are dropped before
        // anything is sent or answered.
        MyJSBridge.get("""{"url":"${url()}"}""")
        MyJSBridge.get("""{"id":7,"url":"${url()}","headers":["X-Odd"]}""")
        Thread.sleep(300)
        assertEquals(0, server.requestCount)
        assertNull(find(7))
        assertTrue(TestApp.js().none { it.contains("onHttpResponse") })
    }
}
