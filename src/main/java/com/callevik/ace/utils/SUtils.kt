/*
 * Stateless Android helpers. They turn JSON into string maps, filter player names, join arrays,
 * convert between dp and px, read the screen size, detect HarmonyOS and its pure mode, and show
 * alert dialogs. Most methods stand alone. isHarmonyPureMode first calls isHarmonyOS, and
 * getHarmonyOSVersion goes through the private reflective reader of system properties. The JSON
 * form of showAlert unpacks its options and hands them to the typed form.
 */
package com.callevik.ace.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.regex.Pattern
import org.json.JSONObject

public object SUtils {
    fun JsonObjectToHashMap(jsonObj:JSONObject): HashMap<String, Any> {
        val result = HashMap<String, Any>()
        val keysIterator = jsonObj.keys()

        try {
            while (keysIterator.hasNext()) {
                val curKey = keysIterator.next()
                // Each value is stored as its toString text, so numbers and nested objects become
                // strings. An exception stops the loop, and the keys copied so far are still
                // returned.
                result[curKey] = jsonObj.get(curKey).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } 

        return result
    }

    fun converPlayerName(strName: String?): String {
        if (strName == null) return ""
        // Keeps only the ideographs U+4E00 to U+9FA5, ASCII letters and digits, so "a b_1!"
        // becomes "ab1".
        val pattern = Pattern.compile("[^\\x{4e00}-\\x{9fa5}A-Za-z0-9]")
        val matcher = pattern.matcher(strName)
        // Then drops leading and trailing chars with code 32 or below.
        return matcher.replaceAll("").trim { it.code <= 32 }
    }

    fun <T>ArrayJoin(arr: Array<T>, joinChar: String, elemTransform: ((elem: T) -> String)?): String {
        val temp = StringBuffer()
        for (elem in arr) {
            // The toString result is always computed, even when a transform is given and then
            // replaces it.
            var str: String = elem.toString()
            if (elemTransform != null) {
                str = elemTransform.invoke(elem)
            }
            temp.append(str + joinChar)
        }

        // Each element was followed by joinChar; dropping the final one gives e.g. "1,2" for [1,
        // 2], and "" for [].
        val str2 = temp.substring(0, maxOf(0, temp.length - joinChar.length))
        return str2
    }

    fun dp2px(context: Context, dpValue: Float): Int {
        try {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
            // 27.5 + 0.5 = 28. On any exception the raw value is returned truncated.
            return (dpValue * scale + 0.5f).toInt()
        } catch (e: Exception) {
            return dpValue.toInt()
        }
    }

    fun px2dp(context: Context, pxValue: Float): Int {
        try {
            val scale = context.resources.displayMetrics.density
            // Same rounding the other way: 100px at density 3 gives 33.33 + 0.5, which truncates
            // to 33.
            return (pxValue / scale + 0.5f).toInt()
        } catch (e: Exception) {
            return pxValue.toInt()
        }
    }

    fun getPhoneWidthPixels(context: Context): Int {
        val manager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm: DisplayMetrics = DisplayMetrics()
        // If defaultDisplay is null, dm keeps its zeroed fields and the method returns 0.
        manager.defaultDisplay?.getMetrics(dm)
        return dm.widthPixels
    }

    fun getPhoneHeightPixels(context: Context): Int {
        val manager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm: DisplayMetrics = DisplayMetrics()
        manager.defaultDisplay?.getMetrics(dm)
        return dm.heightPixels
    }

    fun isHarmonyOS(context: Context): Boolean {
        return try {
            // getIdentifier returns 0 when the resource is absent. getString(0) then throws, and
            // the catch turns that into false.
            val brandId = Resources.getSystem().getIdentifier("config_os_brand", "string", "android")
            val brand = context.getString(brandId)
            brand == "harmony"
        } catch (e: Exception) {
            false
        }
    }

    fun getHarmonyOSVersion(): String? {
        return getSystemProperties("hw_sc.build.platform.version", "")
    }

    private fun getSystemProperties(property: String, defaultValue: String): String {
        return try {
            val spClz = Class.forName("android.os.SystemProperties")
            // SystemProperties.get(String) is static, so the class object passed to invoke as the
            // receiver is ignored. An empty value or any Throwable gives defaultValue.
            val getMethod = spClz.getDeclaredMethod("get", String::class.java)
            val value = getMethod.invoke(spClz, property) as String
            if (!TextUtils.isEmpty(value)) {
                value
            } else {
                defaultValue
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            defaultValue
        }
    }

    fun isHarmonyPureMode(context: Context): Boolean {
        if (!isHarmonyOS(context)) {
            return false
        }

        try {
            // A missing setting reads as 0. The method returns true only when the value is exactly
            // 0, and false when the read throws.
            val activityAutoClear = Settings.Secure.getInt(context.contentResolver, "pure_mode_state", 0)
            return activityAutoClear == 0
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return false
    }

    public fun showAlert(context: Activity, paramJSON: JSONObject, callBack: (bClickYes:Boolean) -> Unit) {
        val canCancel = if (paramJSON.has("canCancel")) paramJSON.getBoolean("canCancel") else false
        // A missing okLabel or cancelLabel falls back to the built-in escaped labels. A missing
        // "text" key makes getString throw before any dialog is built.
        val okText = if (paramJSON.has("okLabel")) paramJSON.getString("okLabel") else "\u786E\u5B9A"
        val cancelText = if (paramJSON.has("cancelLabel")) paramJSON.getString("cancelLabel") else "\u53D6\u6D88"

        val text = paramJSON.getString("text")
        showAlert(context, text, canCancel, okText, cancelText, callBack)
    }

    public fun showAlert(context: Activity, text: String, canCancel:Boolean, okLabel:String, cancelLabel:String, callBack: (bClickYes:Boolean) -> Unit) {
        // Building the dialog is posted to the UI thread, so callers may be on any thread, and
        // callBack always runs on the UI thread.
        context.runOnUiThread {
            val builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
            builder.setMessage(text)
            // Since back presses and outside taps can't dismiss the dialog, it closes only through
            // a button, and the negative button exists only when canCancel is true.
            builder.setCancelable(false)
            builder.setPositiveButton(okLabel) {
                _,_-> 
                callBack(true)
            }

            if (canCancel == true) {
                builder.setNegativeButton(cancelLabel) { _, _->
                    callBack(false)
                }
            }

            builder.create().show()
        }
    }

    /**
     * An empty keys array gives true. Only the presence of each key is checked, not its value.
     */
    public fun checkJsonKeys(json: JSONObject, keys: Array<String>): Boolean {
        for (key in keys) {
            if (!json.has(key)) {
                return false
            }
        }

        return true
    }
}
