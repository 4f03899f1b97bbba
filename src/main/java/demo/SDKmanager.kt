/*
 * Base SDK bridge between the app and its JavaScript side: JS-facing entry points either forward
 * results back through MyJSBridge or are empty open hooks for subclasses to override.
 * setApplication and setActivity must run before initSDKS, reloadWebView or showNativeWeb, since
 * those read lateinit fields and would throw UninitializedPropertyAccessException. showNativeWeb
 * parses a JSON request, validates it, and hands it to X5WebView, wiring the web view's callbacks
 * back into MyJSBridge.
 */
package demo

import android.util.Log

import com.callevik.sdk.X5WebView

import org.json.JSONException
import org.json.JSONObject

open class SDKmanager : com.callevik.ace.control.SDKmanager() {
    companion object{

        /**
         * Keys that must all be present for showNativeWeb; "rotate" is optional and defaults to 0.
         */
        private val            checkShowNativeWeb = arrayOf("url","visible", "left", "top", "width", "height")
        /**
         * Built once when the companion initializes; callers see it only through the SDKmanager
         * type.
         */
        val instance: SDKmanager=    MarketManager()
    }


    /**
     * Required before reloadWebView or showNativeWeb, which pass sMainActivity to X5WebView.
     */
    public open fun setActivity( sMA:MainActivity){
        sMainActivity=sMA;
    }
    /**
     * Required before initTBS, and so before initSDKS.
     */
    public open fun setApplication( v:MyAplication ){
        MyApplication=v;
    }

    /**
     * Open so subclasses can change the tag used by every log call here.
     */
    open var TAG:String="SDKmanager"

    lateinit var sMainActivity:MainActivity
    lateinit var  MyApplication:MyAplication
    var clientCallBackInfo:String=""

    private var _webView: X5WebView? = null






    open fun sendUmengEvent(jsonParam: JSONObject){

    }

public fun getTocken() {


}

    open fun onLogin(sJson:String?){

    }

    open fun onShare(sJson:String?){

    }
    open fun onPay(sJson:String){

    }
    open fun onRetryPay(sJson:String?){

    }
    /**
     * Without an override, this reports completion at once by passing the same name to
     * finishInitOneSDK.
     */
    open fun initOneSDK( sdkName:String){
        finishInitOneSDK(sdkName)

    }
    // each of params reaches JS as its own argument
    public  fun <T> callJSFuction( fucName:String, vararg  params:T ){

       MyJSBridge.callJSFuc(fucName,*params)
    }

    public open fun finishInitOneSDK( sdkName:String){
        callJSFuction("finishInitOneSDK",sdkName);
    }

    /**
     * finishInitSDK is sent only after initTBS returns.
     */
    public override fun initSDKS(){
        initTBS();
        callJSFuction<Any>("finishInitSDK");
    }
    open fun onLogout(){

    }
    open fun onExit(){

    }
    open  fun getPlayerExtra(){

    }
    /**
     * Default only logs a warning.
     */
    public open fun registerTPNS(isRegister:Boolean){
        Log.w(TAG,"registerTPNS方法未实现")
    }
    public open  fun initTBS(){
        X5WebView.initTBS(MyApplication)
    }


  /**
   * Example: {"url":"u","visible":1,"left":0,"top":0,"width":300,"height":200} gives isShow true
   * and rotate 0. A missing key returns -1 before any parsing, while a value getInt cannot read,
   * such as "left":"a", throws JSONException and also returns -1.
   */
  public fun showNativeWeb(sJson:String){

      try {

          var  sJsonObj:JSONObject= JSONObject(sJson);
          if(!checkJsonParams(sJsonObj,checkShowNativeWeb)) {
              MyJSBridge.showNativeWebCallBack(-1,"参数不完整");
              return
          }
          var rotate=0;
          if(sJsonObj.has("rotate") ) rotate=sJsonObj.getInt("rotate");
          var    strUrl= sJsonObj.getString("url")
          var bShow=sJsonObj.getInt("visible")
          // Only exactly 1 shows the view; 0, 2 or -1 all hide it.
          var isShow=bShow==1
          var left=sJsonObj.getInt("left")
          var top=sJsonObj.getInt("top")
          var width=sJsonObj.getInt("width")
          var height=sJsonObj.getInt("height")

          showNativeWeb(strUrl,isShow,left,top,width,height,rotate)
      }
      catch (e: JSONException) {
            MyJSBridge.showNativeWebCallBack(-1,"解析参数错误")
      }

    }
    fun reloadWebView(){

        X5WebView.reloadWebView( sMainActivity)
    }

    protected fun showNativeWeb(strUrl:String,bShow:Boolean,left:Int,top:Int,width:Int,height:Int,rotate:Int){


// Like callJSFuction, this spreads paramAry so each string reaches JS as its own argument.
X5WebView.showNativeWeb(strUrl,bShow,left,top,width,height,rotate,sMainActivity,{ funName: String, paramAry: Array<String> ->
    MyJSBridge.callJSFuc(funName, *paramAry);
},{ url: String ->
    MyJSBridge.onWebCallBackJS(url);
});
    }


    /**
     * Default answers false to JS immediately and ignores timeout.
     */
    open fun initPhoneNumAuth( timeout:Int){
        MyJSBridge.initPhoneNumAuthCB(false);
    }



    /**
     * Default only logs a warning.
     */
    open  fun addLocalNotification(params:String){
        Log.w(TAG,"addLocalNotification方法未实现")
    }
    open  fun clearLocalNotification(){
        Log.w(TAG,"clearLocalNotification方法未实现")
    }



    /**
     * Checks presence only, not type; an empty key list returns true.
     */
    protected fun checkJsonParams(sJson:JSONObject,strCheckInfo:Array<String>):Boolean {
        for (item in strCheckInfo) {
            if (!sJson.has(item))
                return false;
        }

        return true;
    }

    protected fun showLog( msg:String){
        Log.i(TAG,msg )
    }





    // phone call
    open fun getPhoneNumAuth(timeout: Int) {

    }

    open fun cancelAuthorization() {

    }

    open fun onGameEvent(data: JSONObject?) {

    }
    open fun appUpdate(params: JSONObject) {

    }

    open fun customerServiceLogin(jsonParam: String) {

    }

    open fun showCustomerService() {

    }

    open fun sendMsgToCustomerService(msg: String?) {

    }


    open fun  consumeOwnedPurchase(params:String?){

    }
    open fun  getLocation(options:JSONObject){

    }


    open fun joinChannel(userId: Long, roomId: String, token: String, permissionKey: String) {
    }

    open fun subscribeRemoteAudioStream(uid: Long, subscribe: Boolean) {

    }
    open fun subscribeAllRemoteAudioStreams(subscribe: Boolean) {

    }
    open fun setLocalAudioEnabled(isEnable: Boolean) {

    }
    /**
     * Default returns false.
     */
    open fun initNERtcSDK(): Boolean {
       return false
    }
    open fun leaveChannel() {

    }
    /**
     * Default returns 0.
     */
    open fun getConnectionState(): Int {
     return 0
    }


}
