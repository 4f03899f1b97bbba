package demo

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Starts the app as Android does and reads what the runtime stand-in received. */
object TestApp {
    val app get() = RuntimeEnvironment.getApplication()

    fun setNetwork(up: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (up) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Never destroy what this returns: the engine ends the process on destroy. */
    fun launch(intent: Intent? = null): MainActivity {
        setNetwork(true)
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        return controller.setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The JavaScript that reached the game. */
    fun js(): List<String> = ShadowLog.getLogsForTag("ConchJNI").map { it.msg }

    /** The answers to the game's calls, as "MyJSBridge.name: value". */
    fun answers(): List<String> = ShadowLog.getLogsForTag("ExportJavaFunction").map { it.msg }

    fun answer(name: String): String? = answers().lastOrNull { it.startsWith("MyJSBridge.$name: ") }
        ?.removePrefix("MyJSBridge.$name: ")

    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }
}
