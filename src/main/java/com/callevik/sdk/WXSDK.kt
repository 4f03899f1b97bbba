/*
 * Wraps the WeChat OpenSDK so a caller can share content, start a login or start a payment by
 * passing JSON strings. The constructor stores the share icon id and the activity in
 * WXSDK_ResourceManager. registerWX then creates the IWXAPI held in _wxAPI, which share, login and
 * pay all need before use. share parses a JSON payload into ShareVO, checks the fields its
 * shareSrcType needs and routes to one private builder per type. Each builder fills a
 * WXMediaMessage, attaches a thumbnail from createThumbData and hands it to sendShareMessageToWX,
 * which picks the scene and sends the request. Callbacks report only failures found here; the
 * outcome of a sent request is not delivered through them.
 */
package com.callevik.sdk

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.alibaba.fastjson.JSON
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class WXSDK(
    context: Activity,
    shareIcon: Int,
    WX_APP_ID: String
) {
    /**
     * Application id used by createWXAPI and registerApp in registerWX; it stays empty until the
     * init block copies it in.
     */
    var WX_APP_ID = ""

    /**
     * Null until registerWX assigns it; every public method dereferences it with !!, so registerWX
     * must run first or those calls throw NullPointerException.
     */
    protected var _wxAPI: IWXAPI? = null

    init {
        // Kept in the singleton so that WXSDK_ResourceManager.shareIcon can decode the default
        // thumbnail from this activity's resources.
        WXSDK_ResourceManager.R_share_icon = shareIcon
        WXSDK_ResourceManager.MainActivity = context
        // The constructor parameter shadows the property of the same name, so the this. qualifier
        // is what makes the assignment reach the field.
        this.WX_APP_ID = WX_APP_ID
    }

    /**
     * Every type needs shareScene, and each missing field returns a numbered message from -1 to
     * -7, so the failing check can be told apart. onShare is not called on success, and the text
     * type never receives it at all.
     */
    fun share(sJson: String, onShare: ((Boolean, String?) -> Unit)) {
        if (!_wxAPI!!.isWXAppInstalled) {
            return onShare(false, "需要安装微信才能使用该功能喔")
        }
        val vo = JSON.parseObject(sJson, ShareVO::class.java)

        if (vo.shareSrcType == null || vo.shareScene == null) {
            return onShare(false, "分享的内容缺失，请联系客服(-1)")
        }
        // Matching is exact and case-sensitive; for example, "image" falls to the else branch.
        when (vo.shareSrcType) {
            "text" -> {
                if (vo.shareText == null) {
                    return onShare(false, "分享的内容缺失，请联系客服(-2)")
                }
                shareText(vo.shareText, vo.shareScene)
            }

            "webView" -> {
                if (vo.shareText == null || vo.shareTitle == null || vo.shareUrl == null) {
                    return onShare(false, "分享的内容缺失，请联系客服(-3)")
                }
                // The null checks above make these !! assertions hold; thumbUrl may stay null,
                // which selects the bundled icon.
                shareWeb(
                    vo.shareText!!,
                    vo.shareScene,
                    vo.shareTitle!!,
                    vo.shareUrl!!,
                    vo.thumbUrl,
                    onShare
                )
            }

            "img" -> {
                if (vo.shareUrl == null) {
                    return onShare(false, "分享的内容缺失，请联系客服(-4)")
                }
                // Here shareUrl is a local file path decoded from disk, while the imgUrl branch
                // treats it as an HTTP address to download.
                shareImg(vo.shareUrl!!, vo.shareScene, onShare)
            }

            "imgUrl" -> {
                if (vo.shareUrl == null) {
                    return onShare(false, "分享的内容缺失，请联系客服(-5)")
                }
                shareRemoteImg(vo.shareUrl!!, vo.shareScene, onShare)
            }

            "video" -> {
                if (vo.shareUrl == null || vo.shareText == null || vo.shareTitle == null) {
                    return onShare(false, "分享的内容缺失，请联系客服(-6)")
                }
                // extraParam becomes the low-bandwidth video URL and may be null.
                shareVideo(
                    vo.shareUrl!!,
                    vo.extraParam,
                    vo.shareTitle!!,
                    vo.shareText!!,
                    vo.shareScene,
                    vo.thumbUrl,
                    onShare
                )
            }

            "mini" -> {
                // shareQuery is a JSON string holding the mini program settings, which shareMini
                // parses.
                if (vo.shareQuery == null || vo.shareText == null || vo.shareTitle == null) {
                    return onShare(false, "分享的内容缺失，请联系客服(-7)")
                }
                shareMini(
                    vo.shareTitle!!,
                    vo.shareText!!,
                    vo.shareScene,
                    vo.thumbUrl,
                    vo.shareQuery!!,
                    onShare
                )
            }

            else -> {
                return onShare(false, "抱歉，暂时不支持这种分享类型哦~")
            }
        }

    }

    fun registerWX(activity: Activity) {
        try {
            // run makes this the app id inside the block; the receiver reaches it through
            // this@run, because its own this is the receiver.
            WX_APP_ID.run {
                // The third argument asks the SDK to check app signatures.
                val api: IWXAPI =
                    WXAPIFactory.createWXAPI(activity, this, true)
                api.registerApp(this)
                _wxAPI = api
                // 将该app注册到微信
                activity.registerReceiver(object : BroadcastReceiver() {
                    // Registers the app id again each time the refresh broadcast arrives.
                    override fun onReceive(context: Context?, intent: Intent?) {
                        // 将该app注册到微信
                        _wxAPI!!.registerApp(this@run)
                    }
                }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
            }
        } catch (e: Exception) {
            // A failure is only logged; if it happens before the assignment, _wxAPI stays null.
            e.printStackTrace()
        }
    }


    fun login(onLogin: ((Boolean, String?) -> Unit)) {
        if (!_wxAPI!!.isWXAppInstalled) {
            return onLogin(false, "未安装微信！")
        }
        // The auth result does not come back here; onLogin is called only when WeChat is not
        // installed.
        val req = SendAuth.Req()
        req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact"
        req.state = "CallevikLua"
        _wxAPI!!.sendReq(req)
    }

    fun pay(sJson: String, onPay: ((Boolean, String?) -> Unit)) {
        if (!_wxAPI!!.isWXAppInstalled) {
            return onPay(false, "未安装微信！")
        }
        try {
            val json = JSONObject(sJson)

            // info may be a nested object or a string holding JSON, and the toString-then-reparse
            // step accepts both. A missing info key throws and ends in the catch below.
            val info = JSONObject(json.get("info").toString())

//      说明这里json会有嵌套的json。
            if (!info.has("appid") || !info.has("partnerid") || !info.has("noncestr") || !json.has("sign") || !info.has(
                    "timestamp"
                ) || !info.has("prepayid")
            ) {
                return onPay(false, "微信支付参数错误!")
            }
            val payReq = PayReq()

            payReq.appId = info.getString("appid")
            payReq.partnerId = info.getString("partnerid")
            payReq.prepayId = info.getString("prepayid")
            // This value is a constant and is not read from the JSON.
            payReq.packageValue = "Sign=WXPay"
            payReq.nonceStr = info.getString("noncestr")
            payReq.timeStamp = info.getString("timestamp")
            // sign is read from the outer object, unlike every other field, which comes from info.
            payReq.sign = json.getString("sign")
            // extData carries the same timestamp again.
            payReq.extData = info.getString("timestamp")
            _wxAPI!!.sendReq(payReq)
        } catch (e: Exception) {
            // Any exception, such as malformed JSON, gets the same message as missing keys.
            return onPay(false, "微信支付参数错误!")
        }
    }

    private fun shareText(strShareText: String?, strShareType: String?) {
        val msg = WXMediaMessage()

        //    构造WXTextObject对象
        val wxTextObject = WXTextObject()
        wxTextObject.text = strShareText
        msg.mediaObject = wxTextObject

        msg.description = strShareText
        // The text serves as both the body and the description; the empty transaction makes
        // sendShareMessageToWX leave req.transaction unset.
        sendShareMessageToWX(strShareType, msg, "")
    }

    private fun shareWeb(
        strShareText: String,
        strShareType: String?,
        strShareTittle: String,
        strShareURL: String,
        thumbURL: String?,
        onShare: (Boolean, String?) -> Unit
    ) {
        val webpageObject = WXWebpageObject()
        webpageObject.webpageUrl = strShareURL

        val msg = WXMediaMessage(webpageObject)
        msg.title = strShareTittle
        msg.description = strShareText


        // With a thumbURL, the thumbnail is downloaded synchronously on the calling thread with a
        // 5 second connect timeout; without one, the bundled icon is used.
        if (null != thumbURL) {
            try {
                val url = URL(thumbURL)

                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5 * 1000
                conn.requestMethod = "GET"  //设置请求方式

                // Any status other than 200, redirects included, and any body BitmapFactory cannot
                // decode fail the share without sending it.
                if (conn.responseCode == 200) {
                    val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                        ?: return onShare(false, "分享图片下载失败")

                    msg.thumbData = createThumbData(bitmap)
                    sendShareMessageToWX(strShareType, msg, "webpage")
                } else {
                    return onShare(false, "分享图片下载失败")

                }

            } catch (e: IOException) {
                // Nothing is sent when the download throws an IOException.
                onShare(false, "暂时无法分享图片")
                e.printStackTrace()
            }
        } else {
            msg.thumbData = createThumbData(WXSDK_ResourceManager.shareIcon)
            sendShareMessageToWX(strShareType, msg, "webpage")
        }

    }

    private fun shareImg(path: String, strShareType: String?, onShare: (Boolean, String?) -> Unit) {
        // A null from decodeFile, for a missing or undecodable file, fails the share early.
        val bitmap = BitmapFactory.decodeFile(path) ?: return onShare(false, "暂时无法分享图片")
        val msg = WXMediaMessage()
        val wximg = WXImageObject(bitmap)

        msg.mediaObject = wximg
        // createThumbData recycles bitmap, so this call runs after WXImageObject has been built
        // from it.
        msg.thumbData = createThumbData(bitmap)
        sendShareMessageToWX(strShareType, msg, "img")
    }

    private fun shareRemoteImg(
        imgurl: String,
        strShareType: String?,
        onShare: (Boolean, String?) -> Unit,
    ) {
        try {
            val url = URL(imgurl)

            val conn = url.openConnection() as HttpURLConnection
            // The connect timeout is 15 seconds here, against 5 seconds for thumbnail downloads.
            conn.connectTimeout = 15 * 1000
            conn.requestMethod = "GET"  //设置请求方式

            if (conn.responseCode == 200) {
                val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                    ?: return onShare(false, "分享图片下载失败")

                val msg = WXMediaMessage()
                // The downloaded bitmap serves as both the full image and, scaled to 90x90, its
                // thumbnail.
                val wximg = WXImageObject(bitmap)

                msg.mediaObject = wximg
                msg.thumbData = createThumbData(bitmap)
                sendShareMessageToWX(strShareType, msg, "img")
            } else {
                return onShare(false, "分享图片下载失败")
            }

        } catch (e: IOException) {
            onShare(false, "暂时无法分享图片")
            e.printStackTrace()
        }
    }

    private fun shareVideo(
        vidioURL: String,
        lowBandURL: String?,
        title: String,
        des: String,
        scene: String?,
        thumbURL: String?,
        onShare: (Boolean, String?) -> Unit,
    ) {

        val video = WXVideoObject()
        video.videoUrl = vidioURL
        video.videoLowBandUrl = lowBandURL

        val msg = WXMediaMessage(video)
        msg.title = title
        msg.description = des


        // Same download-or-icon thumbnail flow as shareWeb, with the transaction tagged video.
        if (null != thumbURL) {
            try {
                val url = URL(thumbURL)

                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5 * 1000
                conn.requestMethod = "GET"  //设置请求方式

                if (conn.responseCode == 200) {
                    val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                        ?: return onShare(false, "分享图片下载失败")

                    msg.thumbData = createThumbData(bitmap)
                    sendShareMessageToWX(scene, msg, "video")
                } else {
                    return onShare(false, "分享图片下载失败")

                }

            } catch (e: IOException) {
                onShare(false, "暂时无法分享图片")
                e.printStackTrace()

            }
        } else {
            msg.thumbData = createThumbData(WXSDK_ResourceManager.shareIcon)
            sendShareMessageToWX(scene, msg, "video")
        }
    }

    private fun shareMini(
        title: String,
        des: String,
        scene: String?,
        thumbURL: String?,
        params: String,
        onShare: (Boolean, String?) -> Unit,
    ) {
        try {
            val mini = WXMiniProgramObject()
            val paramsJson = JSONObject(params)
            mini.webpageUrl = paramsJson.getString("webpageUrl")
            // miniprogramType arrives as a string and is converted with toInt; a non-numeric value
            // throws NumberFormatException, which the outer catch handles.
            mini.miniprogramType = paramsJson.getString("miniprogramType").toInt()
            mini.userName = paramsJson.getString("userName")     // 小程序原始id
            mini.path = paramsJson.getString("path")            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            // Only the string "true" enables it; a JSON boolean true also reads as "true" through
            // getString.
            mini.withShareTicket = paramsJson.getString("withShareTicket") == "true"// 是否使用带 shareTicket 的分享

            val msg = WXMediaMessage(mini)
            msg.title = title
            msg.description = des


            if (null != thumbURL) {
                try {
                    val url = URL(thumbURL)

                    val conn = url.openConnection() as HttpURLConnection
                    conn.connectTimeout = 5 * 1000
                    conn.requestMethod = "GET"  //设置请求方式

                    if (conn.responseCode == 200) {
                        val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                            ?: return onShare(false, "分享图片下载失败")

                        // Mini program thumbnails are 700x559 JPEG at quality 80 instead of the
                        // 90x90 PNG default.
                        msg.thumbData = createThumbData(
                            bitmap = bitmap,
                            width = 700,
                            height = 559,
                            quality = 80,
                            compressFormat = Bitmap.CompressFormat.JPEG
                        )
                        sendShareMessageToWX(scene, msg, "miniProgram")
                    } else {
                        return onShare(false, "分享图片下载失败")

                    }

                } catch (e: IOException) {
                    onShare(false, "暂时无法分享图片")
                    e.printStackTrace()
                }
            } else {
                val bitmap = WXSDK_ResourceManager.shareIcon
                msg.thumbData = createThumbData(
                    bitmap = bitmap,
                    width = 700,
                    height = 559,
                    quality = 80,
                    compressFormat = Bitmap.CompressFormat.JPEG
                )
                sendShareMessageToWX(scene, msg, "miniProgram")
            }

        } catch (e: Exception) {
            // a missing key, or a miniprogramType that is not a number
            e.printStackTrace()
            // Non-IO exceptions from the thumbnail download also land here and report this
            // parameter message.
            onShare(false, "小程序分享参数有误")
        }


    }


    /**
     * 发送分享消息到微信
     *
     * @param shareScene         选择分享到聊天界面/朋友圈/收藏，取值 WXSceneSession/WXSceneTimeline/WXSceneFavorite，其他值按聊天界面处理
     * @param sWXMedia           分享内容
     * @param shareTransaction   分享类型，用于区分文字/网址(webpage)或图片(img)分享
     */
    private fun sendShareMessageToWX(
        shareScene: String?,
        sWXMedia: WXMediaMessage,
        shareTransaction: String
    ) {

        val req = SendMessageToWX.Req()
        req.message = sWXMedia

        when (shareScene) {
            "WXSceneSession" -> req.scene = SendMessageToWX.Req.WXSceneSession
            "WXSceneFavorite" -> req.scene = SendMessageToWX.Req.WXSceneFavorite
            "WXSceneTimeline" -> req.scene = SendMessageToWX.Req.WXSceneTimeline
            else -> req.scene = SendMessageToWX.Req.WXSceneSession

        }

        // The length check skips the empty tag from shareText. For "img", buildTransaction gives
        // "img" followed by the current millisecond count, e.g. img12345.
        if (shareTransaction.length > 1) {
            req.transaction = buildTransaction(shareTransaction)
        }

        _wxAPI!!.sendReq(req)
    }

    /**
     * Scales to width x height with filtering, 90x90 by default; a zero in either dimension keeps
     * the original size. Example: a 1280x960 photo becomes a 90x90 PNG, which distorts its 4:3
     * ratio. The source bitmap is recycled, so callers must not use it afterwards. shareIcon
     * decodes a fresh bitmap on each read, so recycling it does not affect later shares.
     */
    private fun createThumbData(
        bitmap: Bitmap,
        width: Int = THUMB_SIZE,
        height: Int = THUMB_SIZE,
        quality: Int = 100,
        compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
    ): ByteArray {
        val thumbBmp: Bitmap = if (width == 0 || height == 0) {
            Bitmap.createBitmap(bitmap)
        } else {
            Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
        bitmap.recycle()
        val output = ByteArrayOutputStream()
        // For PNG, the quality argument is ignored because the format is lossless.
        thumbBmp.compress(compressFormat, quality, output)
        thumbBmp.recycle()
        val result = output.toByteArray()
        // The bytes are already copied into result, so the close is the only step left for the
        // stream.
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * The millisecond suffix makes the tags of repeated shares of one type differ; a null type
     * yields the bare millisecond count.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }

    companion object {
        /**
         * Default thumbnail edge length in pixels for createThumbData.
         */
        private const val THUMB_SIZE = 90
    }

}
