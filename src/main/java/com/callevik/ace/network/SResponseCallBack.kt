/*
 * Adapts an OkHttp Callback to the callbacks in SRequestOptions. On both paths, onDone first gets
 * the success flag and the call. Then either onSuccess gets the body text, or onFail gets a
 * message of the form "text|code", where the code is 444 when the transport fails or the body
 * can't be read.
 */
package com.callevik.ace.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray

public class SResponseCallBack(var opts: SRequestOptions, var onDone: (bOK:Boolean, call: Call) -> Unit): Callback {

        override fun onResponse(call: Call, response: Response) {
            response.use {
                // The range also takes in redirect codes up to 310, so for example a 302 counts as
                // success.
                val bOK = it.code in 200 .. 310
                // Runs before the body is read, so onDone still sees bOK as true when a later body
                // read fails.
                onDone(bOK, call)

                var resultStr = ""
                try {
                    if (it.body != null) {
                        if (opts.isBinary == true) {
                            // A binary body becomes a JSON array of signed byte values, so bytes
                            // 0xFF 0x01 give "[-1,1]".
                            resultStr = JSONArray(it.body!!.bytes()).toString()
                        } else {
                            resultStr = it.body!!.string()
                        }
                    }
                } catch (e: IOException) {
                    // a body cut off while reading fails the request as a transport failure does
                    opts.onFail?.invoke(e.toString() + "|444")
                    return
                }

                if (bOK == true) {
                    opts.onSuccess?.invoke(resultStr)
                }else {
                    opts.onFail?.invoke(resultStr + "|" + it.code)
                }
            }
            
        }

        override fun onFailure(call: Call, e: IOException) {
            onDone(false, call)
            opts.onFail?.invoke(e.toString() + "|444")
        }
}
