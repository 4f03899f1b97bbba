/*
 * Tests the Unicorn customer-service hooks the app installs: the image loader's decode, crop and
 * failure paths, the permission prompt for Unicorn events, and opening the service from the game.
 * load() records both the loader's result and whether the listener ran on the main looper. The
 * permission test drives both the positive and the negative button of the prompt.
 */
package demo

import android.graphics.Bitmap
import android.os.Looper
import android.content.DialogInterface
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.event.EventCallback
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        activity = TestApp.launch()
    }

    /** Loads uri through the app's image loader as the SDK does; the result and the thread it came on. */
    private fun load(uri: String, width: Int, height: Int): Pair<Bitmap?, Boolean> {
        // Set from the listener, which may run on another thread, so the wait below polls it.
        var result: Pair<Bitmap?, Boolean>? = null
        Unicorn.imageLoader.loadImage(uri, width, height, object : ImageLoaderListener {
            override fun onLoadComplete(bitmap: Bitmap) {
                // Records whether the callback came on the main looper.
                result = Pair(bitmap, Looper.myLooper() == Looper.getMainLooper())
            }

            override fun onLoadFailed(e: Throwable?) {
                result = Pair(null, Looper.myLooper() == Looper.getMainLooper())
            }
        })
        TestApp.waitFor { result != null }
        return result!!
    }

    @Test
    fun imageLoaderDeliversBitmaps() {
        val file = File(activity.cacheDir, "photo.png")
        ImageIO.write(BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file)
        // Width and height 0 give the image at its own 80 by 60 size.
        val (full, onMain) = load("file://${file.path}", 0, 0)
        assertTrue(onMain)
        assertEquals(listOf(80, 60), listOf(full!!.width, full.height))
        val (cropped, _) = load("file://${file.path}", 30, 30)
        // A 30 by 30 request returns exactly 30 by 30 even though the source's aspect is 80 by 60,
        // so the image is cropped, not fitted.
        assertEquals(listOf(30, 30), listOf(cropped!!.width, cropped.height))
        // A missing file must reach onLoadFailed, also on the main looper.
        val (missing, failOnMain) = load("file://${activity.cacheDir}/none.png", 30, 30)
        assertNull(missing)
        assertTrue(failOnMain)
    }

    @Test
    fun permissionEventAsksFirst() {
        var granted: RequestPermissionEventEntry? = null
        val callback = object : EventCallback<RequestPermissionEventEntry> {
            override fun onProcessEventSuccess(e: RequestPermissionEventEntry) {
                granted = e
            }
        }
        // With scene type 6 the prompt asks for storage to send pictures to customer service; an
        // unlisted type such as 99 gets the generic text checked below.
        val entry = RequestPermissionEventEntry().apply { scenesType = 6 }
        Unicorn.requestPermissionEvent.onEvent(entry, activity, callback)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("为了提供向客服发送图片消息的功能，请您允许使用存储权限。", shadowOf(dialog).message)
        // Agreeing passes the same entry object to onProcessEventSuccess.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.idle()
        assertSame(entry, granted)

        Unicorn.requestPermissionEvent.onEvent(entry, activity, callback)
        // Declining shows a toast saying pictures cannot be sent without storage permission.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.idle()
        assertEquals("未获得存储权限，无法发送图片", ShadowToast.getTextOfLatestToast())

        Unicorn.requestPermissionEvent.onEvent(RequestPermissionEventEntry().apply { scenesType = 99 }, activity, callback)
        assertEquals("为了提供相应的功能，请您允许我们使用权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun showCustomerServiceOpensService() {
        // Cleared first so the assertion sees only the title from this call.
        Unicorn.openedService = null
        MyJSBridge.showCustomerService()
        assertEquals("客服", Unicorn.openedService)
    }
}
