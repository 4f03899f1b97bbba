package com.callevik.ace.network

import org.json.JSONObject

/**
 * Plain mutable holder; all four fields are required at construction. Its text is the JSON object
 * that the game receives.
 */
public class SHttpResponseData(
    var id: Int,
    var result: String,
    var response: String,
    var method: String
) {
    override fun toString(): String =
        JSONObject().put("id", id).put("result", result).put("response", response).put("method", method).toString()
}
