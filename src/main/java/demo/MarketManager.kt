/*
 * Connects the game's login, payment, exit, share and customer-service calls to the vivo SDK
 * wrapper, the WeChat wrapper and Unicorn, and turns their callbacks into MyJSBridge answers. The
 * vivo wrapper exists from construction, but the WeChat wrapper is created only in setActivity. So
 * setActivity has to run before initSDKS or onShare touch wxSDK.
 */
package demo

import com.callevik.lwxq.vivo.R
import com.callevik.market.SDK_Vivo
import com.callevik.sdk.WXSDK
import com.qiyukf.unicorn.api.Unicorn
import org.json.JSONObject

/**
 * The vivo market's SDK manager: hands the game's calls to the vivo UnionSDK and WeChat.
 */
class MarketManager : SDKmanager() {
    private val vivo = SDK_Vivo()
    private lateinit var wxSDK: WXSDK

    init {
        vivo.vivoAPPID = "YOUR_VIVO_APP_ID"
        vivo.vivoAPPKey = "YOUR_VIVO_APP_KEY"
        // The real-name flag and age reach the game as one JSON object with the keys isRealname
        // and age.
        vivo.onGetPlayerExtra = { isRealname, age ->
            MyJSBridge.onGetPlayerExtra(JSONObject().put("isRealname", isRealname).put("age", age))
        }
    }

    override fun setActivity(sMA: MainActivity) {
        super.setActivity(sMA)
        vivo.context = sMA
        wxSDK = WXSDK(sMA, R.drawable.share_icon, "YOUR_WX_APP_ID")
    }

    override fun setApplication(v: MyAplication) {
        super.setApplication(v)
        vivo.application = v
    }

    // runs once the player agreed to the privacy policy
    override fun initSDKS() {
        vivo.init()
        wxSDK.registerWX(sMainActivity)
        super.initSDKS()
    }

    override fun onLogin(sJson: String?) {
        // On success the openId fills both id arguments and the third is empty; any failure
        // answers code -1 with the SDK's message.
        vivo.login({ name, openId ->
            MyJSBridge.doLoginSucessCallBackID(name, openId, "", openId)
        }, { msg ->
            MyJSBridge.doLoginErrorCallBack(-1, msg)
        })
    }

    override fun getPlayerExtra() {
        vivo.getPlayerExtra()
    }

    override fun onPay(sJson: String) {
        // Success always answers code 0 with 0 and a fixed text; a failure passes the SDK's code
        // together with 2 and its message.
        vivo.pay(sJson, { _, _ ->
            MyJSBridge.doRechargeCallBack(0, 0, "支付成功!")
        }, { code, msg ->
            MyJSBridge.doRechargeCallBack(code, 2, msg)
        })
    }

    override fun onExit() {
        vivo.exit()
    }

    override fun onShare(sJson: String?) {
        // Only failures are answered, and a null request is shared as an empty string.
        wxSDK.share(sJson ?: "") { isOk, msg ->
            if (!isOk) MyJSBridge.doShareCallBack(-1, msg ?: "")
        }
    }

    override fun showCustomerService() {
        Unicorn.openServiceActivity(sMainActivity, "客服")
    }
}
