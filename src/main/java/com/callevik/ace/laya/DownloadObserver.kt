/*
 * Turns each change notification for one download into a Handler message: onChange queries
 * DownloadManager for that id and sends the status as what and the percent done as arg1. Because
 * the handler is also passed to ContentObserver, onChange runs on that handler's thread.
 */
package com.callevik.ace.laya

import android.app.DownloadManager
import android.database.ContentObserver
import android.os.Handler

/**
 * On each change, sends the handler the download's status as what and its percent done as arg1.
 */
class DownloadObserver(
    private val handler: Handler,
    private val downloadManager: DownloadManager,
    private val downloadId: Long
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        // The query is filtered to this single id, use closes the cursor, and an empty cursor (the
        // row is gone) sends nothing.
        downloadManager.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
            if (!cursor.moveToFirst()) return
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            // The math is done in Long before the cast, so 50 of 200 bytes gives 5000 / 200 = 25;
            // an unknown total of -1, or 0, gives 0 instead of dividing by zero.
            val percent = if (total > 0) (done * 100 / total).toInt() else 0
            handler.sendMessage(handler.obtainMessage(status, percent, 0))
        }
    }
}
