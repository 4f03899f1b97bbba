package com.callevik.ace.network

/**
 * A request as the game sends it; headers are a flat list of name, value pairs.
 */
class SendParamsFromJS {
    var id: Int? = null
    var url: String? = null
    var timeout: Long? = null
    var isBinary: Boolean = false
    var headers: List<String>? = null
    var data: String? = null
}
