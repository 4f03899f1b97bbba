package com.callevik.ace.network

/**
 * Plain mutable holder; all four fields are required at construction.
 */
public class SHttpResponseData(
    var id: Int,
    var result: String,
    var response: String,
    var method: String
) {
}
