/*
 * Holds the icon resource id and the activity set by WXSDK, and decodes a new icon Bitmap from
 * them on every shareIcon read.
 */
package com.callevik.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object WXSDK_ResourceManager {
    var R_share_icon = 0

    var  MainActivity: Activity? = null

    val shareIcon: Bitmap
        get() = getResource(R_share_icon)


    private fun getResource(id: Int): Bitmap {
        return BitmapFactory.decodeResource(MainActivity?.resources, id)
    }


}
