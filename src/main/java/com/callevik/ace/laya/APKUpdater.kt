/*
 * Downloads an update APK through the system DownloadManager and launches the package installer
 * once it finishes. A single shared instance holds the caller Activity, the download parameters
 * and the callbacks. download enqueues the request on a background thread and registers a
 * DownloadObserver on the downloads content URI, which posts status messages to UpdateHandler. The
 * handler forwards progress to onDownloadProgress and sends the final status to downloadCompleted,
 * which either installs or offers retry or exit, then notifies onUpdateEnd. context must be set
 * before download, getDownloadFile or installApk, since each dereferences it with !!.
 */
package com.callevik.ace.laya

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import com.callevik.ace.utils.SUtils
import java.io.File

class APKUpdater {
    companion object {
        private var _ins : APKUpdater ?= null;
        /**
         * Returns the shared instance, creating it on the first call.
         */
        fun instance() : APKUpdater {
            if( _ins == null ) {
                _ins = APKUpdater();
            }
            return _ins!!;
        }

        private const val DIALOG_DOWNLOAD_ERROR_MSG = "下载更新文件失败";
        private const val DIALOG_DOWNLOAD_BUTTON_TRY = "重试";
        private const val DIALOG_DOWNLOAD_BUTTON_CANCEL = "取消";
        private const val DIALOG_DOWNLOAD_ERROR_TITLE = "下载失败";
    }
    internal var downloadManager: DownloadManager? = null;
    /**
     * Holds the id returned by enqueue. installApk resets it to 0.
     */
    internal var _downloadId: Long = 0;
    internal var downloadObserver: DownloadObserver? = null;
    //下载文件路径
    private var _downloadFile : File ?= null;
    // 下载更新调用方Activity
    var context : Activity?= null;
    // 下载更新文件的URL（文件以其最后一段命名；未设置时用本次下载的URL）
    var downloadURL : String ?= null;
    /**
     * The URL from the last download call, kept so a retry can replay it.
     */
    private var _downloadURL : String ?= null;
    // 下载更新的标题
    private var _downloadTitle : String ?= null;
    private var _downloadDesc : String ?= null;
    // 下载的网址
    private var _downloadWebsite : String ?= null;
    // 下载更新的进度回调
    var onDownloadProgress : ((percent:Int)->Unit)? =null;
    // 下载更新结果回调（参数表示是否下载成功）
    var onUpdateEnd : ValueCallback<Boolean>?= null;

    // 获取下载文件
    fun getDownloadFile() : File {
        // The path is computed once and cached, so later URL changes do not move it. For example,
        // a URL ending in /files/game.apk maps to game.apk inside the app's external Download
        // directory.
        if( _downloadFile == null ) {
            val downloaddir = context!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            _downloadFile = File(downloaddir, Uri.parse(downloadURL ?: _downloadURL).lastPathSegment);
        }
        return _downloadFile!!;
    }

    // 更新进度,状态
    public var updateHandler: Handler = UpdateHandler()

    // 开始下载
    fun download( url : String?, title:String?, desc:String?,website : String?) {
        // These parameters are stored before enqueuing so downloadCompleted can repeat the exact
        // same request.
        _downloadTitle = title;
        _downloadDesc = desc;
        _downloadURL = url;
        _downloadWebsite = website;
        val uri = Uri.parse(url);
        object : Thread(){
            override fun run() {
                val request = DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                //设置下载uri
                val apkFile = this@APKUpdater.getDownloadFile();
                // Deletes any earlier copy at the destination path before the new request targets
                // it.
                if( apkFile.exists() ) apkFile.delete();
                request.setDestinationUri(Uri.fromFile(apkFile));
                request.setTitle(title);
                request.setDescription(desc);
                request.setMimeType("application/vnd.android.package-archive")
                //注册ContentObserver监听下载进度和完成状态
                if( downloadManager == null )
                    downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager;
                // The enqueue id is given to the observer so it tracks only this download.
                _downloadId = downloadManager!!.enqueue(request)
                downloadObserver = DownloadObserver(updateHandler, downloadManager!!, _downloadId)
                context!!.contentResolver.registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver!!)
            }
        }.start()
    }

    /**
     * 移除指定的下载任务
     */
    fun clearCurrentTask(downloadId: Long) {
        try {
            // Does nothing if no download was ever started. An IllegalArgumentException from
            // remove is only printed.
            if( downloadManager != null) {
                downloadManager!!.remove(downloadId)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * download apk finished.
     */
    fun installApk() {
        _downloadId = 0;
        val dfile = getDownloadFile();
        val intent = Intent(Intent.ACTION_VIEW);
        try {
            // Starts chmod 644 on the file without waiting for it to finish, and only prints any
            // failure.
            val command = arrayOf("chmod", "644", dfile.absolutePath)
            val builder = ProcessBuilder(*command)
            builder.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Since API 24, file URIs cannot be handed to another app. So a FileProvider content URI
        // is used with a read grant, and its authority must match a provider the app declares.
        // setFlags replaces all flags, so NEW_TASK is set only on the older branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //版本在7.0以上是不能直接通过uri访问的
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            //参数二：应用包名 + ".fileprovider"
            val apkUri = FileProvider.getUriForFile(context!!, context!!.packageName + ".fileprovider", dfile )
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")

        } else {
            intent.setDataAndType(Uri.fromFile(dfile), "application/vnd.android.package-archive")
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context!!.startActivity(intent)
    }

    /**
     * finish update mission
     */
    private fun exit() {
        // Finishes the caller Activity when the user declines a retry.
        if( context != null )
            context!!.finish();
    }

    /**
     * download finished: install on success, otherwise ask the user to retry
     */
    private fun downloadCompleted( sucess : Boolean) {
        // onUpdateEnd fires right after the alert is shown, not after the user answers it. It
        // fires with true once the installer has been started.
        if (sucess) {
            installApk()
        } else {
            SUtils.showAlert(context!!, DIALOG_DOWNLOAD_ERROR_MSG, true, DIALOG_DOWNLOAD_BUTTON_TRY, DIALOG_DOWNLOAD_BUTTON_CANCEL, { confirm : Boolean ->
                if( confirm ) {
                    download(this._downloadURL,this._downloadTitle, this._downloadDesc,this._downloadWebsite);
                } else {
                    exit();
                }
            });
        }
        if( onUpdateEnd != null ) onUpdateEnd!!.onReceiveValue(sucess);
    }

    private inner class UpdateHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Resolves the updater through instance() rather than the enclosing reference.
            val appUpdater = instance();
            when (msg.what) {
                // msg.arg1 is forwarded as the percentage. Statuses other than running, failed and
                // successful are ignored.
                DownloadManager.STATUS_RUNNING -> {
                    if( onDownloadProgress != null ) {
                        onDownloadProgress!!.invoke( msg.arg1 );
                    }
                }
                DownloadManager.STATUS_FAILED->
                    appUpdater.downloadCompleted(false);
                DownloadManager.STATUS_SUCCESSFUL->
                    appUpdater.downloadCompleted(true);
            }
        }
    }

}
