/*
 * OkHttp interceptor installed on SHttpClient's client that, while SHttpClient.debugMode is on,
 * logs each request's URL and headers before it proceeds and the response headers after. It
 * returns the response unchanged.
 */
package com.callevik.ace.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        if (SHttpClient.debugMode) {
            Log.d(
                "SHttpClient",
                ">>" + request.url + "\n" + request.headers
            )
        }

        val response: Response = chain.proceed(request)
        if (SHttpClient.debugMode) {
            Log.d(
                "SHttpClient",
                "<<" + request.url + "\n" + response.headers
            )
        }

        return response
    }
}
