/*
 * Shows a consent dialog before the customer-service SDK asks for a permission. The explanation
 * and the denial toast are chosen by the entry's scene code.
 */
package com.callevik.sdk

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.callevik.ace.utils.SUtils
import com.qiyukf.unicorn.api.event.EventCallback
import com.qiyukf.unicorn.api.event.UnicornEventBase
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry

class RequestPermissionEvent : UnicornEventBase<RequestPermissionEventEntry> {
    override fun onEvent(entry: RequestPermissionEventEntry?, c: Context?, cb: EventCallback<RequestPermissionEventEntry>?) {
        var msg: String
        var toastMsg: String
        // Scene codes 6, 7, 8 and 4 get storage, camera, microphone and video-storage wording. A
        // null entry or any other code falls to the generic pair.
        when (entry?.scenesType) {
            6 -> {
                msg = "为了提供向客服发送图片消息的功能，请您允许使用存储权限。"
                toastMsg = "未获得存储权限，无法发送图片"
            }

            7 -> {
                msg = "为了提供向客服发送图片消息的功能，请您允许使用相机/摄像头权限。"
                toastMsg = "未获得相机/摄像头权限， 无法拍照"
            }

            8 -> {
                msg = "为了提供向客服发送语音消息的功能，请您允许使用麦克风权限。"
                toastMsg = "未获得麦克风权限，无法发送语音"
            }

            4 -> {
                msg = "为了提供向客服发送视频消息的功能，请您允许使用存储权限。"
                toastMsg = "未获得存储权限，无法发送视频"
            }

            else -> {
                msg = "为了提供相应的功能，请您允许我们使用权限"
                toastMsg = "未获得权限，该功能暂时无法使用"
            }
        }

        // The SDK callback is told to proceed only on agreement. On refusal the callback is never
        // invoked and only the toast appears.
        SUtils.showAlert(c as Activity, msg, true, "同意", "拒绝") { success ->
            if (success) {
                cb?.onProcessEventSuccess(entry)
            } else {
                Toast.makeText(c, toastMsg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
