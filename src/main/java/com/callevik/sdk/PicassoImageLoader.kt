/*
 * Loads images for the customer-service UI through Picasso on a private thread pool and returns
 * each result on the main thread. loadImage queues the blocking fetch, may resize it, and posts
 * success or failure to the listener through uiHandler.
 */
package com.callevik.sdk

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader
import com.squareup.picasso.Picasso
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PicassoImageLoader(context: Context) : UnicornImageLoader {
    private val context: Context
    private val uiHandler: Handler
    private val threadPool: ExecutorService

    companion object {
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    }

    init {
        // The application context outlives any Activity passed in, so this long-lived loader does
        // not hold on to a screen.
        this.context = context.applicationContext
        this.uiHandler = Handler(Looper.getMainLooper())
        // The pool size is CPU_COUNT + 1, so a 4-core device runs up to 5 fetches at once and
        // further calls wait in the queue.
        this.threadPool = Executors.newFixedThreadPool(CPU_COUNT + 1)
    }

    override fun loadImage(uri: String, width: Int, height: Int, listener: ImageLoaderListener) {
        threadPool.execute {
            var request = Picasso.with(context)
                .load(uri)
                .config(Bitmap.Config.RGB_565)
            // Resizing needs both sides to be positive. For example, 200×0 keeps the source size,
            // while 200×200 scales and crops the image to fill exactly that square.
            if (width > 0 && height > 0) {
                request = request.resize(width, height).centerCrop()
            }
            val bitmap: Bitmap? = try {
                request.get()
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            // A bitmap that is null from an IOException, or one that is already recycled, is
            // reported to the listener as a failure with no cause.
            if (bitmap != null && !bitmap.isRecycled) {
                uiHandler.post { listener.onLoadComplete(bitmap) }
            } else {
                uiHandler.post { listener.onLoadFailed(null) }
            }
        }
    }

    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        return null
    }

}
