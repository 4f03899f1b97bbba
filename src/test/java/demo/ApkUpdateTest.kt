/*
 * Robolectric tests of the in-app APK update, which follow the game's downloadApkAndInstall
 * request through DownloadManager's shadow: progress, the install intent, the failure dialog and
 * its retry. Each test clears APKUpdater's singleton by reflection and then launches the app.
 * download() waits for the updater's content observer, which registers on another thread. report()
 * sets the shadow request's state and fires the change notification that observer listens for.
 */
package demo

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.callevik.ace.laya.APKUpdater
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ApkUpdateTest {
    private lateinit var activity: MainActivity
    /**
     * A getter, so each use reads the DownloadManager shadow of the current activity.
     */
    private val dm get() = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
    private val json = """{"url":"https://example.com/game.apk","title":"更新","des":"新版本","website":"https://example.com"}"""

    @Before
    fun launch() {
        // a new process has no updater yet
        APKUpdater::class.java.getDeclaredField("_ins").apply { isAccessible = true }.set(null, null)
        activity = TestApp.launch()
    }

    private fun download(): DownloadManager.Request {
        // The request count is compared below against the observer count; for a first download
        // both start at 0, so the wait ends at the first registered observer.
        val count = dm.requestCount
        MyJSBridge.downloadApkAndInstall(json)
        // the updater registers its observer on its own thread, after enqueueing
        TestApp.waitFor { observers() > count }
        // The request is looked up by the id the updater kept from enqueue.
        return dm.getRequest(APKUpdater.instance()._downloadId)
    }

    private fun observers() =
        shadowOf(activity.contentResolver).getContentObservers(Uri.parse("content://downloads/my_downloads")).size

    private fun report(request: DownloadManager.Request, status: Int, done: Long = 0) {
        // The total is 200 bytes, so 50 bytes done reaches the game as 25 percent through
        // DownloadObserver's integer math.
        shadowOf(request).apply { setStatus(status); setTotalSize(200); setBytesSoFar(done) }
        // The change is posted for a row under the same downloads tree the observers are counted
        // on.
        activity.contentResolver.notifyChange(Uri.parse("content://downloads/my_downloads/1"), null)
        // Runs the posted handler messages so the progress or the result is applied before the
        // assertions.
        TestApp.idle()
    }

    @Test
    fun downloadsReportsProgressAndInstalls() {
        val request = download()
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.callevik.lwxq.vivo.apk")
        shadowOf(request).apply {
            assertEquals("https://example.com/game.apk", uri.toString())
            assertEquals("更新", title)
            assertEquals("新版本", description)
            assertEquals(Uri.fromFile(file), destination)
        }
        report(request, DownloadManager.STATUS_RUNNING, 50)
        // 50 of 200 bytes reaches the game as 25.
        assertEquals("25", TestApp.answer("downloadApkAndInstall"))

        report(request, DownloadManager.STATUS_SUCCESSFUL, 200)
        // A successful status starts the installer view with a FileProvider content URI, not a
        // file URI.
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.callevik.lwxq.vivo.fileprovider/download/com.callevik.lwxq.vivo.apk", install.data.toString())
    }

    @Test
    fun failedDownloadRetries() {
        report(download(), DownloadManager.STATUS_FAILED)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("下载更新文件失败", shadowOf(dialog).message)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Pressing retry enqueues a second request, which registers a second observer.
        TestApp.waitFor { observers() == 2 }
        assertEquals(2, dm.requestCount)
        // The retry reuses the same URL under the new download id.
        assertEquals("https://example.com/game.apk", shadowOf(dm.getRequest(APKUpdater.instance()._downloadId)).uri.toString())
    }

    @Test
    fun fileIsNamedByUrlsLastSegment() {
        // The file is named after the URL's last path segment, lwxq.apk here.
        APKUpdater.instance().downloadURL = "https://example.com/dl/lwxq.apk"
        assertEquals(File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lwxq.apk"), APKUpdater.instance().getDownloadFile())
        // Resets the singleton again so the next request starts from a new updater that only has a
        // context set.
        APKUpdater::class.java.getDeclaredField("_ins").apply { isAccessible = true }.set(null, null)
        APKUpdater.instance().context = activity
        // no website and no file name set: the download still starts and takes its own URL's name
        MyJSBridge.downloadApkAndInstall("""{"url":"https://example.com/game.apk","title":"更新","des":"新版本"}""")
        TestApp.waitFor { dm.requestCount == 1 }
        assertEquals(File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk"), APKUpdater.instance().getDownloadFile())
    }

    @Test
    fun incompleteJsonDownloadsNothing() {
        MyJSBridge.downloadApkAndInstall("""{"url":"https://example.com/game.apk","title":"更新"}""")
        // A fixed wait is used because a request lacking des produces nothing to wait for.
        Thread.sleep(200)
        assertEquals(0, dm.requestCount)
    }
}
