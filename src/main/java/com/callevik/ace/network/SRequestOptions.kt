/*
 * Mutable bag of per-request settings. The url, data, id, headers, timeout and callbacks start as
 * null, and isBinary starts as false.
 */
package com.callevik.ace.network

import okhttp3.Headers

public class SRequestOptions {
        var url: String? = null
        var data: String? = null
        var id: Int? = null
        var headers: Headers? = null
        var timeout: Long? = null;
        var onFail: ((msg: String) -> Unit)? = null
        var onSuccess: ((res: String) -> Unit)? = null
        var onAbort: (() -> Unit)? = null
        var isBinary: Boolean = false
}
