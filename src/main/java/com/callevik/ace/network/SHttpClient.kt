/*
 * Sends HTTP GET and POST requests through OkHttp and tracks each in-flight call by id so it can
 * be cancelled. Options arrive either as SRequestOptions or as a JSON string from the JS side. The
 * JSON path converts them into SRequestOptions whose callbacks wrap each outcome in
 * SHttpResponseData and pass it to the shared onResponse hook. Every request is built from one
 * base client carrying the logging interceptor, and debugMode switches that logging on and off.
 */
package com.callevik.ace.network

import android.util.Log
import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Keep
object SHttpClient {

    /**
     * Keyed by request id; a new request reusing an id replaces the existing entry, and both
     * cancel and completion remove entries.
     */
    internal val pendingCalls = ConcurrentHashMap<Int, PendingCall>()

    private val client = OkHttpClient.Builder()
        .addInterceptor(LoggingInterceptor())
        .build()

    /**
     * Read by LoggingInterceptor on every request and response.
     */
    var debugMode = false

    /**
     * Receives outcomes only for requests started through the JSON entry points; while null, those
     * outcomes are dropped.
     */
    var onResponse: ((SHttpResponseData) -> Unit)? = null


    fun send(opts: SRequestOptions, requestBuild: (Request.Builder) -> Unit) {
        val request = Request.Builder().apply {
            // Both url and id must be non-null, or NullPointerException is thrown before the call
            // is enqueued.
            url(opts.url!!)
            if (opts.headers != null) {
                headers(opts.headers!!)
            }
            requestBuild(this)
        }.build()

        // newBuilder keeps the base client's settings, including the logging interceptor; timeout
        // is in milliseconds and changes only the connect timeout.
        val builder = client.newBuilder().apply {
            if (opts.timeout != null) {
                connectTimeout(opts.timeout!!, TimeUnit.MILLISECONDS)
            }
        }

        val call = builder.build().newCall(request)
        val pendingCall = PendingCall(call, opts)
        pendingCalls[opts.id!!] = pendingCall

        call.enqueue(SResponseCallBack(opts) { _, _ ->
            opts.id?.let {
                // only this call's own entry, not a newer request's under the same id
                pendingCalls.remove(it, pendingCall)
            }
        })
    }


    fun get(opts: SRequestOptions) {
        send(opts) {}
    }

    fun get(opts: String) {
        sendFromJS(opts, ::get, "get")
    }

    fun post(opts: SRequestOptions) {
        send(opts) {
            // Without data the request keeps the builder's default GET method.
            opts.data?.let { data ->
                it.post(data.toRequestBody())
            }
        }
    }

    fun post(opts: String) {
        sendFromJS(opts, ::post, "post")
    }

    private fun sendFromJS(opts: String, sendFuc: (SRequestOptions) -> Unit, method: String) {
        try {
            // Any parse or conversion error, including an odd-length header list, is only logged,
            // and the request is never sent and gets no callback.
            val sendParamsFromJS = JSON.parseObject(opts, SendParamsFromJS::class.java)

            val options = SRequestOptions()
            options.id = sendParamsFromJS.id
            options.url = sendParamsFromJS.url
            options.timeout = sendParamsFromJS.timeout
            options.isBinary = sendParamsFromJS.isBinary
            if (sendParamsFromJS.headers != null) {
                // Headers come as a flat list of name, value pairs
                options.headers = Headers.Builder().apply {
                    // For ["A","1","B","2"], i takes 0 and 2, adding A: 1 and B: 2.
                    for (i in sendParamsFromJS.headers!!.indices step 2) {
                        add(sendParamsFromJS.headers!![i], sendParamsFromJS.headers!![i + 1])
                    }
                }.build()
            }

            if (sendParamsFromJS.data != null) {
                options.data = sendParamsFromJS.data!!
            }

            // Each outcome carries the result kind, the payload text and this entry point's method
            // name.
            val callBack: (String, String) -> Unit = { result, response ->
                onResponse?.invoke(
                    SHttpResponseData(
                        options.id!!, result, response, method
                    )
                )
            }
            options.onSuccess = {
                callBack("success", it)
            }
            options.onFail = {
                callBack("fail", it)
            }
            options.onAbort = {
                callBack("abort", "Request was aborted by user")

            }

            sendFuc(options)
        } catch (e: Exception) {
            Log.e("SHttpClient", e.message ?: "Unknown")
        }
    }

    fun cancel(id: Int) {
        pendingCalls[id]?.apply {
            // onFail is nulled before the call is cancelled, so later reads of opts.onFail for
            // this call find nothing, and onAbort is invoked directly.
            opts.onFail = null
            call.cancel()
            opts.onAbort?.invoke()
        }
        // Removes whatever is stored under id, and does nothing if no call was pending.
        pendingCalls.remove(id)
    }
}
