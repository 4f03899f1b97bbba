/*
 * Pairs an in-flight OkHttp call with the options that started it, so cancel can reach both.
 */
package com.callevik.ace.network

import androidx.annotation.Keep
import okhttp3.Call

@Keep
class PendingCall(val call: Call, val opts: SRequestOptions) {
}
