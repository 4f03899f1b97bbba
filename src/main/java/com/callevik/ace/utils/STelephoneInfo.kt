/*
 * Reports the device's Wi-Fi MAC address as lowercase hex. It tries the wlan0 network interface
 * first and falls back to WifiManager. One lazily made instance per process holds the application
 * context.
 */
package com.callevik.ace.utils

import android.content.Context
import android.net.wifi.WifiManager
import java.net.NetworkInterface

/**
 * The device's identifiers; getMacString gives the Wi-Fi MAC address, with colons when asked.
 */
class STelephoneInfo private constructor(private val context: Context) {
    companion object {
        private var _ins: STelephoneInfo? = null
        fun getInstance(context: Context): STelephoneInfo {
            // This is not synchronized, and only the application context is kept, never the
            // caller's activity.
            if (_ins == null) _ins = STelephoneInfo(context.applicationContext)
            return _ins!!
        }
    }

    fun getMacString(withColon: Boolean): String {
        val hardware = try {
            NetworkInterface.getByName("wlan0")?.hardwareAddress
        } catch (e: Exception) {
            null
        }
        // Bytes 0x0a and 0x1b give "0a:1b"; when neither source has an address the result is the
        // empty string.
        val mac = hardware?.joinToString(":") { "%02x".format(it) }
            ?: (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.macAddress ?: ""
        return if (withColon) mac else mac.replace(":", "")
    }
}
