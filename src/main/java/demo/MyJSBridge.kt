/*
 * Bridges the game's JavaScript, running in the native engine, to Android features and to
 * SDKmanager's instance, and carries results back. Two outbound paths exist: callJSFuc builds a
 * script calling window.callJSFuc with a name and arguments and runs it through ConchJNI.RunJS,
 * while onNativeCallBack answers a named request through ExportJavaFunction.CallBackToJS. Most
 * entry points only forward to SDKmanager, which later reports through the matching …CallBack
 * methods here, usually as JSON built by packageJson. Splash-dialog changes are posted through
 * m_Handler, and other UI work is launched with runOnMainThread. The activity is fetched again
 * from MainActivity.instance() on each use rather than being cached.
 */
package demo

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.inputmethod.EditorInfo
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.callevik.ace.laya.APKUpdater
import com.callevik.ace.network.SHttpClient
import com.callevik.ace.utils.SConst
import com.callevik.ace.utils.STelephoneInfo
import com.callevik.ace.utils.SUtils
import com.permissionx.guolindev.PermissionX
import demo.MainActivity.Companion.mSplashDialog
import demo.SDKmanager.Companion.instance
import java.io.FileOutputStream
import kotlinx.coroutines.launch
import layaair.game.browser.ConchJNI
import layaair.game.browser.ExportJavaFunction
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object MyJSBridge {
    private val TAG = "MyJSBridge"

    @JvmStatic
    val debugMode: Boolean
        get() = false

    init {
        // Because this runs at the object's first access, the response hook is in place before get
        // or post here can start a request.
        SHttpClient.debugMode = false
        // 网络请求结果转发给JS
        SHttpClient.onResponse = { response -> callJSFuc("onHttpResponse", response) }
    }

    /**
     * Bound to the main looper, so every posted splash update runs on the UI thread whichever
     * thread the engine calls from.
     */
    var m_Handler = Handler(Looper.getMainLooper())

    var _privateNumber: String = ""

    @JvmStatic
    fun hideSplash() {
        m_Handler.post { mSplashDialog.dismissSplash() }
    }

    @JvmStatic
    fun setFontColor(color: String?) {
        // The color must be in a form Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
        // The parse only happens later, inside the posted block.
        m_Handler.post { mSplashDialog.setFontColor(Color.parseColor(color)) }
    }

    @JvmStatic
    fun setTips(tips: JSONArray) {
        m_Handler.post {
            try {
                // The JSON array is copied into a String array first. If any read throws, the
                // whole update is dropped and the dialog keeps its old tips.
                val arr = Array(tips.length()) { "" }
                for (i in 0 until tips.length()) {
                    arr[i] = tips.getString(i)
                }
                mSplashDialog.setTips(arr)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun bgColor(color: String?) {
        m_Handler.post { mSplashDialog.setBackgroundColor(Color.parseColor(color)) }
    }

    @JvmStatic
    fun loading(percent: Double) {
        // JS numbers arrive as Double, and toInt truncates toward zero, so 99.9 shows as 99.
        m_Handler.post { mSplashDialog.setPercent(percent.toInt()) }
    }

    @JvmStatic
    fun showTextInfo(show: Boolean) {
        m_Handler.post { mSplashDialog.showTextInfo(show) }
    }

    @JvmStatic
    fun showAlert(param: String) {
        val obj = JSONObject(param)
        SUtils.showAlert(MainActivity.instance(), obj) { isOk ->
            val ret = JSONObject()
            // param must contain "id", or get throws once the user answers. The id is echoed back
            // so JS can tell which alert this reply belongs to.
            ret.put("id", obj["id"])
            ret.put("isYes", isOk)
            onNativeCallBack("showAlert", ret.toString())
        }
    }

    // 网络请求相关方法
    @JvmStatic
    fun get(params: String) {
        // The request text is handed over unparsed. Its result comes back asynchronously through
        // the onResponse hook as an "onHttpResponse" call.
        SHttpClient.get(params)
    }

    @JvmStatic
    fun post(params: String) {
        SHttpClient.post(params)
    }

    @JvmStatic
    fun abort(id: Double) {
        // The request id arrives as a JS number and is truncated to Int before cancelling.
        SHttpClient.cancel(id.toInt())
    }

    /**
     * Read fresh on every access, so each call works with whatever MainActivity.instance() returns
     * at that moment.
     */
    val activity: MainActivity
        get() = MainActivity.instance()

    /**
     * Java调用JS的方法
     */
    @JvmStatic
    fun <T> callJSFuc(fucName: String, vararg params: T) {
        // For example, callJSFuc("updateUnreadCount", 5) yields
        // if(window.callJSFuc)window.callJSFuc("updateUnreadCount",5), with SUtils.ArrayJoin
        // joining the mapped values by ",".
        val strParam = StringBuilder()
        strParam.append("\"$fucName\"")
        if (params.isNotEmpty()) {
            strParam.append(",").append(
                SUtils.ArrayJoin(params, ",") { v ->
                    if (v == null) return@ArrayJoin ""
                    // Only an exact java.lang.String is quoted. Other CharSequences, numbers and
                    // booleans are written through toString, unquoted.
                    val type = v.javaClass.simpleName
                    // strings go as escaped JS string literals, so quotes or newlines in them cannot break the script
                    if (type == "String") return@ArrayJoin JSON.toJSONString(v)
                    v.toString()
                }
            )
        }
        // The guard turns the script into a no-op while JS has not yet defined window.callJSFuc.
        callJS("if(window.callJSFuc)window.callJSFuc(${strParam})")
    }

    fun callJS(jsContent: String?) {
        // Scripts sent before the engine is initialized are dropped, not queued.
        if (ConchJNI.g_bInitialized) ConchJNI.RunJS(jsContent)
    }

    fun onNativeCallBack(funcName: String?, strInfo: String?) {
        ExportJavaFunction.CallBackToJS(MyJSBridge::class.java, funcName, strInfo)
    }

    @JvmStatic
    fun setEditBoxNumberOnly(isNumberType: Boolean) {
        ExportJavaFunction.setEditBoxNumberOnly(isNumberType)
    }

    @JvmStatic
    fun onWebView(strUrl: String?) {
        val intent = Intent()
        intent.data = Uri.parse(strUrl)
        // ACTION_VIEW hands the URL to whichever app handles its scheme. startActivity throws
        // ActivityNotFoundException if none does.
        intent.action = Intent.ACTION_VIEW
        activity.startActivity(intent)
    }

    @JvmStatic
    fun isWindowFocus(bFouce: Boolean) {
        callJSFuc("onWindowFouceChange", bFouce)
    }

    @JvmStatic
    fun isWindowPauseOrRestart(bRestart: Boolean) {
        callJSFuc("onWindowStateChange", bRestart)
    }

    @JvmStatic
    fun updateUnreadCount(count: Int) {
        callJSFuc("updateUnreadCount", count)
    }

    @JvmStatic
    fun doCopyStringToPasteboard(strInfo: String?) {
        // Starts as the failure text and becomes the success text only after setPrimaryClip
        // returns, so the catch branch reports failure. The outcome goes to JS through the
        // callback, not as a return value.
        var strBack: String? = "复制失败!"
        // runOnMainThread uses lifecycleScope, whose Main.immediate dispatcher runs at once on the
        // main thread or posts from others. If the activity is already destroyed, the block never
        // runs and no reply is sent.
        runOnMainThread {
            try {
                val clipboard =
                    activity.baseContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val data = ClipData.newPlainText(null, strInfo)
                clipboard.setPrimaryClip(data)
                strBack = "复制成功!"
                onNativeCallBack("doCopyStringToPasteboard", strBack)
            } catch (e: Exception) {
                e.printStackTrace()
                onNativeCallBack("doCopyStringToPasteboard", strBack)
            }
        }
    }

    @JvmStatic
    fun getPasteboardString() {
        runOnMainThread {
            try {
                val clipboard =
                    activity.baseContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                var pasteStr = ""
                // Only a clip with exactly one item and non-null text is read. Empty, multi-item
                // or non-text clips reply "", and every path replies exactly once.
                if (clipboard.hasPrimaryClip() && clipboard.primaryClip!!.itemCount == 1) {
                    if (clipboard.primaryClip!!.getItemAt(0).text != null) {
                        pasteStr = clipboard.primaryClip!!.getItemAt(0).text.toString()
                    }
                }
                onNativeCallBack("getPasteboardString", pasteStr)
            } catch (e: Exception) {
                e.printStackTrace()
                onNativeCallBack("getPasteboardString", "")
            }
        }
    }

    @JvmStatic
    fun sendUmengEvent(jsonParam: String) {
        try {
            // Malformed JSON is swallowed here, and nothing is sent back to JS.
            instance.sendUmengEvent(JSONObject(jsonParam))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun gameEvent(jsonParam: String) {
        try {
            instance.onGameEvent(JSONObject(jsonParam))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun init() {
        try {
            val jo = JSONObject()
            val dm = DisplayMetrics()
            // getRealMetrics includes the system bar areas, so width and height are the full
            // display size in pixels.
            activity.windowManager.defaultDisplay.getRealMetrics(dm)
            val width = dm.widthPixels // 屏幕宽（像素，如：3200px）
            val height = dm.heightPixels // 屏幕高（像素，如：2133px
            val pkName = activity.packageName
            val packageInfo: PackageInfo =
                activity.packageManager.getPackageInfo(pkName, 0)
            // longVersionCode exists only from API 28 (P), so older devices report the Int
            // versionCode. JSONObject stores either one as a number.
            val build: Number = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                packageInfo.versionCode
            } else {
                packageInfo.longVersionCode
            }
            val versionName = packageInfo.versionName
            jo.put("height", height)
            jo.put("width", width)
            jo.put("version", build)
            jo.put("versionName", versionName)
            // These remaining values are fixed, so every device reports the same market, game name
            // and placeholder fields.
            jo.put("market", "vivo")
            jo.put("gameName", gameName)
            jo.put("platformID", "")
            jo.put("platformCode", "")
            jo.put("extraEnv", "")
            jo.put("packageName", pkName)
            jo.put("isWechatInstall", 1)
            jo.put("gameParams", "")
            // The reply goes out before the edit box is hooked, so a failure while building the
            // JSON also skips the listener and the battery receiver.
            onNativeCallBack("init", jo.toString())
            val editTextEx = ExportJavaFunction.GetInstance().m_pEngine.editBox
            val edit = editTextEx.m_pEditBox
            // Every editor action sends "inputDone" to JS, but only IME_ACTION_DONE is passed on
            // to the engine. Returning false leaves the action unconsumed, so the system's default
            // handling still runs.
            edit.setOnEditorActionListener { _, actionId, _ ->
                callJSFuc<Any>("inputDone")
                if (actionId == EditorInfo.IME_ACTION_DONE) ConchJNI.inputChange(actionId)
                false
            }
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen extract
            // editor, for example in landscape.
            edit.imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            activity.registerBatteryChangeReceiver()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun login(jsonParam: String?) {
        instance.onLogin(jsonParam)
    }

    /**
     * Key names differ from parameter names: openid is stored under "openkey", while open_id is
     * stored under "openid". act 1 marks success.
     */
    @JvmStatic
    fun doLoginSucessCallBackTencent(
        strName: String?,
        openid: String?,
        unionid: String?,
        headimgurl: String?,
        loginType: Int,
        open_id: String?
    ) {
        try {
            val jo = JSONObject()
            jo.put("nickname", strName)
            jo.put("openkey", openid)
            jo.put("unionid", unionid)
            jo.put("headimgurl", headimgurl)
            jo.put("loginType", loginType)
            jo.put("openid", open_id)
            jo.put("act", 1)
            jo.put("tip", "登录成功！")
            doLoginCallBack(jo.toString())
        } catch (e: JSONException) {
            doLoginErrorCallBack(-1, "打包登录回包失败!")
        }
    }

    @JvmStatic
    fun doLoginSucessCallBackID(
        strName: String?,
        sPlayerID: String?,
        sUnionId: String? = "",
        openID: String? = "",
        headUrl: String? = ""
    ) {
        try {
            val jo2 = JSONObject()
            jo2.put("playerId", sPlayerID)
            jo2.put("displayName", strName)
            jo2.put("unionId", sUnionId)
            jo2.put("openId", openID)
            jo2.put("headUrl", headUrl)
            val jo = JSONObject()
            jo.put("act", 1)
            jo.put("tip", "登录成功！")
            jo.put("object", jo2)
            doLoginCallBack(jo.toString())
        } catch (e: JSONException) {
            doLoginErrorCallBack(-1, "打包登录回包失败!")
        }
    }

    @JvmStatic
    fun doLoginSucessCallBackCode(strCode: String) {
        try {
            val jo = JSONObject()
            // A code of length 0 or 1 is left out, so the JSON then carries only act and tip.
            if (strCode.length > 1) //接的sdk能取到code的就填进去，游戏根据code登录服务器
                jo.put("code", strCode)
            jo.put("act", 1)
            jo.put("tip", "登录成功！")
            doLoginCallBack(jo.toString())
        } catch (e: JSONException) {
            doLoginErrorCallBack(-1, "打包登录回包失败!")
        }
    }

    @JvmStatic
    fun doLoginErrorCallBack(nAct: Int, strTip: String, code: String) {
        // Passing SConst.invalidCode as the result makes packageJson leave out "result".
        doLoginCallBack(packageJson(SConst.invalidCode, nAct, strTip, code))
    }

    @JvmStatic
    fun doLoginErrorCallBack(nAct: Int, strTip: String) {
        doLoginCallBack(packageJson(SConst.invalidCode, nAct, strTip))
    }

    @JvmStatic
    fun doLoginCallBack(strBack: String?) {
        onNativeCallBack("login", strBack)
    }

    @JvmStatic
    fun doAccountStateChanged(nAct: Int, strTip: String?) {
        callJSFuc("onAccountStateChanged", nAct, strTip)
    }

    /**
     * Reading this property returns nothing useful; its side effect is what matters. It starts
     * updatePhoneImei, which pushes the value to JS through updateMacStr.
     */
    @JvmStatic
    val macStr: Unit
        get() = updatePhoneImei()

    private fun updatePhoneImei() {
        // Without READ_PHONE_STATE, this only logs, and JS receives no updateMacStr call.
        if (!PermissionX.isGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            Log.e(TAG, "updatePhoneImei fail, cause Manifest.permission.READ_PHONE_STATE is not granted")
            return
        }
        updateMacStr(STelephoneInfo.getInstance(activity).getMacString(true))
    }

    @JvmStatic
    fun updateMacStr(strBack: String?) {
        callJSFuc("updateMacStr", strBack)
    }

    @JvmStatic
    fun showNativeWeb(jsonParam: String?) {
        // A null parameter is passed on as an empty string.
        instance.showNativeWeb(jsonParam ?: "")
    }

    @JvmStatic
    fun reloadWebView() {
        instance.reloadWebView()
    }

    @JvmStatic
    fun showNativeWebCallBack(nAct: Int, strCallBack: String?) {
        try {
            val jo = JSONObject()
            jo.put("act", nAct)
            jo.put("strCallBack", strCallBack)
            onNativeCallBack("showNativeWeb", jo.toString())
        } catch (e: JSONException) {
            // Even if building the JSON fails, JS still gets an answer, as an empty string.
            onNativeCallBack("showNativeWeb", "")
        }
    }

    @JvmStatic
    fun onWebCallBackJS(strURL: String?) {
        callJSFuc("onWebMsg", strURL)
    }

    @JvmStatic
    fun onLogoutCallBackJS() {
        callJSFuc<Any>("onLogout")
    }

    @JvmStatic
    fun logout() {
        instance.onLogout()
    }

    @JvmStatic
    fun logoutCallBack(isSuccess: Boolean, errMsg: String?, errCode: String?) {
        // Null errMsg or errCode values vanish from the JSON, because Android's JSONObject.put
        // with a null value removes the key.
        onNativeCallBack("logout", packageJson(isSuccess, errMsg, errCode))
    }

    /*清除游戏授权*/
    @JvmStatic
    fun cancelAuthorization() {
        instance.cancelAuthorization()
    }

    /*清除游戏授权回调*/
    @JvmStatic
    fun cancelAuthorizationCallBack(isSuccess: Boolean, errMsg: String?, errCode: String?) {
        onNativeCallBack(
            "cancelAuthorization", packageJson(
                isSuccess,
                errMsg,
                errCode
            )
        )
    }

    @JvmStatic
    fun exit() {
        instance.onExit()
    }

    @JvmStatic
    fun recharge(jsonParam: String) {
        instance.onPay(jsonParam)
    }

    @JvmStatic
    fun doRechargeCallBack(nResultCode: Int, nAct: Int, strTip: String) {
        // This overload builds JSON from the codes. The one below passes prepared data through
        // unchanged.
        onNativeCallBack("recharge", packageJson(nResultCode, nAct, strTip))
    }

    @JvmStatic
    fun doRechargeCallBack(data: String?) {
        onNativeCallBack("recharge", data)
    }

    @JvmStatic
    fun retryPay(jsonParam: String?) {
        instance.onRetryPay(jsonParam)
    }

    @JvmStatic
    fun doRetryPayCallBack(nAct: Int, strTip: String) {
        // act and tip only. The result field is left out through SConst.invalidCode.
        onNativeCallBack("retryPay", packageJson(SConst.invalidCode, nAct, strTip))
    }

    @JvmStatic
    fun share(jsonParam: String?) {
        instance.onShare(jsonParam)
    }

    @JvmStatic
    fun doShareCallBack(nAct: Int, strTip: String) {
        onNativeCallBack("share", packageJson(SConst.invalidCode, nAct, strTip))
    }

    /**
     * Any field equal to SConst.invalidCode is left out, as are a tip shorter than two characters
     * and a null code. For example, (SConst.invalidCode, 1, "OK") gives {"act":1,"tip":"OK"}. If
     * JSON building throws, the result is "".
     */
    fun packageJson(
        nResultCode: Int,
        nAct: Int,
        strTip: String?,
        code: String? = null
    ): String {
        var strCallBack: String = ""
        try {
            val jo = JSONObject()
            if (nResultCode != SConst.invalidCode) jo.put("result", nResultCode)
            if (nAct != SConst.invalidCode) jo.put("act", nAct)
            if (strTip != null && strTip.length > 1) jo.put("tip", strTip)
            if (code != null) jo.put("code", code)
            strCallBack = jo.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return strCallBack
    }

    /**
     * Every key is written, but null values disappear, so (true, null, null) gives
     * {"isSuccess":true}.
     */
    fun packageJson(isSuccess: Boolean, errMsg: String?, errCode: String?): String {
        var strCallBack: String = ""
        try {
            val jo = JSONObject()
            jo.put("isSuccess", isSuccess)
            jo.put("errMsg", errMsg)
            jo.put("errCode", errCode)
            strCallBack = jo.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return strCallBack
    }

    /**
     * 返回渠道游戏名称
     */
    @JvmStatic
    val gameName: String?
        get() =
            "zgxq"

    @JvmStatic
    val intentPath: String
        get() =
            "baison://cn.callevik.h5games/lwxq_vivo"

    /**
     * 消耗商品
     *
     */
    @JvmStatic
    fun consumeOwnedPurchase(params: String?) {
        instance.consumeOwnedPurchase(params)
    }

    @JvmStatic
    fun consumeOwnedPurchaseCallBack(isSuccess: Boolean) {
        try {
            val jo = JSONObject()
            // act is sent as a string. Here "0" means success, which is the reverse of the login
            // replies, where act 1 marks success.
            jo.put("act", if (isSuccess) "0" else "1")
            onNativeCallBack("consumeOwnedPurchase", jo.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * As with macStr, reading this starts an asynchronous request. The token arrives through
     * doGetTokenCallBack as "getTocken".
     */
    @JvmStatic
    val tocken: Unit
        get() = instance.getTocken()

    fun doGetTokenCallBack(jsonParam: String?) {
        onNativeCallBack("getTocken", jsonParam)
    }

    /**
     * app更新相关
     */
    fun callBackDownloadApk(percent: Int) {
        // Download progress is sent as a decimal string.
        onNativeCallBack("downloadApkAndInstall", percent.toString())
    }

    @JvmStatic
    fun restart() {
        // Asks JS to reload itself by calling its reloadJS handler with true.
        callJSFuc("reloadJS", true)
    }

    @JvmStatic
    fun downloadApkAndInstall(jsonParam: String) {
        try {
            val appInfo = JSONObject(jsonParam)
            // The download starts only when url, title and des are all present. Otherwise nothing
            // happens and no reply is sent. optString turns a missing website into "".
            if (appInfo.has("url") && appInfo.has("title") && appInfo.has("des")) {
                val downloadUrl = appInfo.getString("url")
                val title = appInfo.getString("title")
                val description = appInfo.getString("des")
                val website = appInfo.optString("website")
                APKUpdater.instance()
                    .download(downloadUrl, title, description, website)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun FileExist(): String? {
        // Mode 0 is Context.MODE_PRIVATE.
        val mSettings = activity.getSharedPreferences("Cocos2dxPrefsFile", 0)
        val key = "cn.callevik.nbgamecenter.accountlist"
        var result = ""
        try {
            // After one successful read, the stored value is blanked by removeLuaValue, so later
            // calls reply "".
            result = mSettings.getString(key, "").toString()
            onNativeCallBack("FileExist", result)
            removeLuaValue()
        } catch (e: Exception) {
            e.printStackTrace()
            val allKeyValues = mSettings.all
            // getString throws ClassCastException if the stored value is not a String. This branch
            // then falls back to that value's toString, or "null" if the key is absent, and sends
            // no callback.
            result = allKeyValues[key].toString()
        }
        return result
    }

    fun removeLuaValue() {
        val mSettings = activity.getSharedPreferences("Cocos2dxPrefsFile", 0)
        val editor = mSettings.edit()
        val key = "cn.callevik.nbgamecenter.accountlist"
        // The key is overwritten with "" rather than removed, so it stays present in the
        // preferences file.
        editor.putString(key, "")
        editor.apply()
    }

    /**
     * code转独立路径
     *
     * @param jsonParam
     */
    @JvmStatic
    fun decoderBase64File(jsonParam: String) {
        // Both fields default to "". A missing base64 decodes to zero bytes, and a missing path
        // makes FileOutputStream throw, which sends the error text back.
        var base64Code = ""
        var path = ""
        try {
            val jsonData = JSONObject(jsonParam)
            if (jsonData.has("base64")) {
                base64Code = jsonData.getString("base64")
            }
            try {
                if (jsonData.has("path")) {
                    path = jsonData.getString("path")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            // the data after a "data:...;base64," header, or the whole string when it has none
            val img = base64Code.split(",").toTypedArray()
            val data64 = Base64.decode(img.last(), Base64.DEFAULT)
            val outputStream = FileOutputStream(path)
            outputStream.write(data64)
            outputStream.close()
            // Success replies with "", and failure replies with the exception's text.
            onNativeCallBack("decoderBase64File", "")
        } catch (e: Exception) {
            e.printStackTrace()
            onNativeCallBack("decoderBase64File", e.toString())
        }
    }

    /**
     * 客户那边发送信息
     *
     * @param jsonParam
     */
    @JvmStatic
    fun sendClientInfo(jsonParam: String) {
        // The text is only stored on the SDK manager, and JS receives no reply.
        instance.clientCallBackInfo = jsonParam
    }

    /**
     * 设置角色进服
     */
    @JvmStatic
    fun sendRoleInfo(jsonParam: String) {
        instance.customerServiceLogin(jsonParam)
    }

    /**
     * 显示客服
     */
    @JvmStatic
    fun showCustomerService() {
        instance.showCustomerService()
    }

    /**
     * 一些报错信息需要
     *
     * @param msg
     */
    @JvmStatic
    fun reportStorageLogCallBack(msg: String?) {
        instance.sendMsgToCustomerService(msg)
    }

    /*主线程执行*/
    fun runOnMainThread(block: () -> Unit) {
        activity.lifecycleScope.launch {
            block()
        }
    }

    /*动态获取读写权限去*/
    @JvmStatic
    fun getPermission(v: String?) {
        runOnMainThread {
            // v must be a JSON array of permission names. The reply reports only whether all were
            // granted, as the string "true" or "false".
            PermissionX.init(activity).permissions(JSON.parseArray(v, String::class.java)).request { allGranted, grantedList, deniedList ->
                    onNativeCallBack("getPermission", allGranted.toString())
                }
        }
    }

    @JvmStatic
    fun checkPermission(v: String?) {
        runOnMainThread {
            // An empty list leaves isGranted true. The loop stops at the first permission that is
            // not granted.
            val aList: List<String> = JSON.parseArray(v, String::class.java)
            var isGranted = true
            for (it in aList) {
                if (!PermissionX.isGranted(activity, it)) {
                    isGranted = false
                    break
                }
            }
            checkPermissionCB(isGranted)
        }
    }

    @JvmStatic
    fun checkPermissionCB(isGranted: Boolean) {
        onNativeCallBack("checkPermission", isGranted.toString())
    }

    @JvmStatic
    fun initOneSDK(sdkName: String) {
        runOnMainThread {
            instance.initOneSDK(sdkName)
        }
    }

    @JvmStatic
    fun initSDKS() {
        runOnMainThread { instance.initSDKS() }
    }

    @JvmStatic
    fun checkAPPDetailInfo() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    @JvmStatic
    @SuppressLint("ObsoleteSdkInt")
    fun checkAPPNotification() {
        try {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", activity.applicationInfo.uid)
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // If the notification-settings screen cannot be opened, the app's details screen is
            // shown instead.
            checkAPPDetailInfo()
        }
    }

    @JvmStatic
    fun getLocation(options: String) {
        try {
            runOnMainThread {
                // The options are parsed inside the launched block on the main thread. The result
                // returns through getLocationCB.
                instance.getLocation(JSONObject(options))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getLocationCB(result: JSONObject) {
        onNativeCallBack("getLocation", result.toString())
    }

    @JvmStatic
    fun initPhoneNumAuth(timeout: String) {
        // The timeout arrives as text, and a non-numeric value throws NumberFormatException to the
        // caller.
        instance.initPhoneNumAuth(timeout.toInt())
    }

    fun initPhoneNumAuthCB(isEnabled: Boolean) {
        onNativeCallBack("initPhoneNumAuth", isEnabled.toString())
    }

    @JvmStatic
    fun getPhoneNumAuth(timeout: String) {
        instance.getPhoneNumAuth(timeout.toInt())
    }

    fun getPhoneNumAuthCB(result: JSONObject) {
        onNativeCallBack("getPhoneNumAuth", result.toString())
    }

    /*启动参数相关*/
    private var _launchQuery: String = ""

    @JvmStatic
    var launchQuery: String
        get() = _launchQuery
        set(v) {
            // Every assignment is pushed to JS, even if the value has not changed.
            _launchQuery = v
            callJSFuc("onSetLaunchQuery", v)
        }

    @JvmStatic
    fun addLocalNotification(params: String) {
        instance.addLocalNotification(params)
    }

    @JvmStatic
    fun clearLocalNotification() {
        instance.clearLocalNotification()
    }

    @JvmStatic
    val playerExtra: Unit
        get() = instance.getPlayerExtra()

    @JvmStatic
    fun onGetPlayerExtra(data: JSONObject) {
        callJSFuc("onGetPlayerExtra", data.toString())
    }

    /*检测是否有授权*/
    @JvmStatic
    fun checkPushPermission(): Boolean {
        val notificationManager = NotificationManagerCompat.from(activity)
        // This reflects the app-wide notification switch in system settings.
        return notificationManager.areNotificationsEnabled()
    }


    /*腾讯推送*/
    // 注册
    @JvmStatic
    fun registerTPNS() {
        instance.registerTPNS(true)
    }

    // 注销
    @JvmStatic
    fun unregisterTPNS() {
        // Registration and unregistration share one SDK method, and the flag picks which one
        // happens.
        instance.registerTPNS(false)
    }

    /*鸿蒙系统*/
    @JvmStatic
    fun getHarmonyOSInfo(): String {
        var result = ""
        // Returns "" when the device is not HarmonyOS, otherwise a JSON string with the version
        // and the pure-mode flag.
        if (SUtils.isHarmonyOS(activity)) {
            val data = JSONObject()
            data.put("version", SUtils.getHarmonyOSVersion())
            data.put("isPure", SUtils.isHarmonyPureMode(activity))
            result = data.toString()
        }
        return result
    }


    // 先判断canInstallAPK，如果false则checkInstallAPKSwitch
    /*是否允许安装第三方渠道*/
    @JvmStatic
    fun canInstallAPK() : Boolean {
        // Per-app permission to install unknown sources exists from API 26, so older devices
        // always report true.
        if (Build.VERSION.SDK_INT >= 26) {
            return activity.packageManager.canRequestPackageInstalls()
        }
        return true
    }
    /*跳转到开启是否允许安装第三方渠道*/
    @JvmStatic
    fun checkInstallAPKSwitch() {
        val packageURI = Uri.parse("package:" + activity.packageName)
        // On API 26 and later, this opens the per-app unknown-sources page for this package;
        // earlier versions open the app's details page.
        val action = if(Build.VERSION.SDK_INT >= 26)  "android.settings.MANAGE_UNKNOWN_APP_SOURCES" else Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val intent = Intent(action, packageURI)
        activity.startActivity(intent)
    }
    /*应用内更新*/
    @JvmStatic
    fun appUpdate(params: String) {
        instance.appUpdate(JSONObject(params))
    }
    /*网易音视频*/
    // 初始化
    @JvmStatic
    fun initNERtcSDK() {
        val result = instance.initNERtcSDK()
        val sb = StringBuilder()
        var act: Int
        // act 0 means success and -1 means failure, with a matching tip.
        if (result) {
            sb.append("初始化").append("成功")
            act = 0
        } else {
            sb.append("初始化").append("失败")
            act = -1
        }
        val json = JSONObject()
        json.put("act", act)
        json.put("tip", sb.toString())
        onNativeCallBack("initNERtcSDK", json.toString())
    }

    // 加入房间
    @JvmStatic
    fun joinChannel(params: String) {
        // All four keys must be present, or getString throws. userID is text that must parse as a
        // Long.
        val obj = JSONObject(params)
        instance.joinChannel(
            obj.getString("userID").toLong(),
            obj.getString("channelName"),
            obj.getString("token"),
            obj.getString("permissionKey")
        )
    }

    // 离开房间
    @JvmStatic
    fun leaveChannel() {
        instance.leaveChannel()
    }

    // 本地麦克风开关
    @JvmStatic
    fun enableLocalMicrophone(isEnable: String) {
        // toBoolean is true only for "true", ignoring case. Any other text, including "1",
        // disables the microphone.
        instance.setLocalAudioEnabled(isEnable.toBoolean())
    }

    // 订阅全部音频流
    @JvmStatic
    fun subscribeAllAudio(subscribe: String) {
        instance.subscribeAllRemoteAudioStreams(subscribe.toBoolean())
    }

    // 订阅单个音频流
    @JvmStatic
    fun subscribeSingleUserAudio(params: String) {
        val obj = JSONObject(params)
        // Same parsing as joinChannel: userID is turned into a Long, and bSubscribe is true only
        // for "true".
        instance.subscribeRemoteAudioStream(
            obj.getString("userID").toLong(),
            obj.getString("bSubscribe").toBoolean()
        )
    }

    // 连接状态
    @JvmStatic
    fun getConnectionState(): Int {
        // Returns the SDK manager's connection state code directly to JS.
        return instance.getConnectionState()

    }
}
