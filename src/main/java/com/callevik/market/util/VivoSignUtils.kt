package com.callevik.market.util

import java.security.MessageDigest

/**
 * vivo's payment signature: the non-empty params but signMethod and signature, sorted by key and
 * joined as key=value with &, then & and md5(appKey); the signature is the md5 of that text.
 */
object VivoSignUtils {
    fun getVivoSign(params: Map<String, String>, appKey: String): String {
        val text = params.filter { it.value.isNotEmpty() && it.key != "signMethod" && it.key != "signature" }
            .toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        return md5("$text&${md5(appKey)}")
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
