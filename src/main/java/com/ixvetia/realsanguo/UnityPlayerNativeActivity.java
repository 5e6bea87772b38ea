/*
 * Hosts the Unity player as a full-screen activity and registers itself as the SDK bridge in
 * SDKUtils.SDKAPI, so requests from the game arrive here and results go back through SDKUtils
 * callbacks. Lifecycle, configuration and focus events are forwarded to mUnityPlayer, and key-up
 * events are reported to the Unity object "Game Main" as JSON. Real-name, user-agreement and QR
 * requests are handed to helper objects that receive this activity in onCreate; those helpers
 * answer through the matching On...Complete or CallBack methods here, which relay to SDKUtils. Pay
 * builds a PayInfo and turns the pay manager's status codes into a result string for the game.
 */
package com.ixvetia.realsanguo;

import SDK.API.ISDK;
import SDK.API.SDKUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.XMXPayManager;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerNativeActivity extends Activity implements ISDK {
    protected UnityPlayer mUnityPlayer; //This Example Is Interests In Unity Android Platform, So Only Add UnityPlayer

    /**
     * Null or empty means no user is known yet. showQrcode and onActivityResult use this to choose
     * between the landing flow and the official-account flow.
     */
    private String userId = "";

    private BindQrCodeLogic bindQrCodeLogic = new BindQrCodeLogic();
    //主页公众号扫码
    private BindWechatQrCodeLogic bindWechatQrcodeLogic = new BindWechatQrCodeLogic();
    private UserAgreementActivity userAgreementLogic =  new UserAgreementActivity();

    public String PlayerID = "";

    private RealNameAuthenticationActivity realNameAuthActivity = new RealNameAuthenticationActivity();

    /**
     * Set during field initialisation from GetChannelName, which returns a constant, so the value
     * is ready before onCreate runs. It serves as the log tag throughout.
     */
    private String channelName = GetChannelName();

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // From here on SDKUtils.SDKAPI refers to this instance, so it is set before the player or
        // any helper is created.
        SDKUtils.SDKAPI = this;

        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // Uses a 16-bit pixel format for the window surface.
        getWindow().setFormat(PixelFormat.RGB_565);

        mUnityPlayer = new UnityPlayer(this);
        // When the player settings have no "hide_status_bar" entry, the default true applies and
        // the window goes full screen.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The player view is the activity's whole content and takes focus so that key input
        // reaches it.
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Both helpers keep this activity for their callbacks. UserAgreementActivity reads
        // mActivity and the channel name from it, so this must run before
        // OnCheckUserAgreementState is used.
        realNameAuthActivity.onCreate(this);
        userAgreementLogic.onCreate(this);
        Log.d("init", "初始化");
        System.out.println("初始化完成");



        //bugly 配置
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // The crash reporter gets a fixed channel, version and package name rather than values
        // read from the build.
        strategy.setAppChannel("欢网");
        strategy.setAppVersion("1.1.0");
        strategy.setAppPackageName("com.ixvetia.realsanguo");
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false, strategy);

        // getMac can return null, in which case the log shows "null".
        Log.d(channelName, " 型号："+ Build.MODEL+"  设备名："+ Build.DEVICE+"   厂商："+ Build.BRAND+"   "+ getMac());

    }

    public void SetPlayerUid(String playerUid)
    {
        Log.d(channelName, "SetPlayerUid:" + playerUid);
        PlayerID = playerUid;
    }



    // Quit Unity
    @Override protected void onDestroy ()
    {
        // Unity is shut down before the activity's own teardown.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        // super runs first and Unity is paused afterwards. onResume below mirrors this order.
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    // This ensures the layout will be correct.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public void nativeDebugLog( String string )
    {
        Toast.makeText(this,string,Toast.LENGTH_LONG).show();
    }


    public void setUserId(String id){
        userId = id;
    }

    //isBind 为 false 时打开扫码页面，为 true 时调用 bindWechatQrcodeLogic 或者 bindQrCodeLogic
    public void showQrcode(boolean isBind) {
        // Not binding: an activity is started with request code 1 and its result comes back in
        // onActivityResult. Without a userId the landing activity is used, otherwise the
        // official-account activity, which also receives the userId.
        if(!isBind) {
            Intent intent;
            if(userId == null || userId.isEmpty()) {
                intent = new Intent(this, WechatLandingActivity.class);
            }else {
                intent = new Intent(this, PublicOfficialAccountsWechatActivity.class);
            }
            intent.putExtra("isBind", isBind);
            if (userId != null && !userId.isEmpty()) {
                intent.putExtra("userId", userId);
            }
            startActivityForResult(intent, 1);
        } else {

            // Binding starts no activity. The helper shows the QR code itself and later reports
            // through finishShowQrcode or the SDK callbacks.
            if(userId != null && !userId.isEmpty()) {
                bindWechatQrcodeLogic.onCreate(true, userId,this);

            }else {
                bindQrCodeLogic.onCreate(true, this);
            }
        }
    }

    public void refreshAuth(){
        // Only the non-WeChat bind helper is refreshed. bindWechatQrcodeLogic is left untouched.
        bindQrCodeLogic.refreshAuth();
    }

    public void finishShowQrcode(String state){
        Log.d("内部展示二维码", state);
        // Relays the display state reported by a QR helper to the game unchanged.
        SDKUtils.FinishShowQrCodeCallBack(state);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(channelName, "*****************requestCode : " + requestCode + ", resultCode : " + resultCode);
        // A null result intent produces no callback, so the game receives nothing in that case.
        if(data != null) {
            switch (requestCode) {
                case 1:
                    // Only resultCode 0 reaches the game. Any other code is dropped silently.
                    if (resultCode == 0) {
                        //unity callback
                        if(userId == null || userId.isEmpty()) {
                            String openid = data.getStringExtra("openid");
                            String token = data.getStringExtra("access_token");

                            boolean isBind = data.getBooleanExtra("isBind", false);
                            String messageType = "session";
                            String channelId = "" + GetChannel();
                            String status = "0";
                            //暂时先透传
                            String qrCode = data.getStringExtra("qrcode");
                            // The "isBind" extra decides the path: false calls LoginCallBack,
                            // while true calls BindCallBack with the "qrcode" extra passed
                            // through.
                            if (!isBind) {
                                SDKUtils.LoginCallBack(openid, status, token, messageType, channelId);
                            } else {
                                SDKUtils.BindCallBack(openid, status, token, messageType, channelId, qrCode);
                            }
                        } else {
                            String openid = data.getStringExtra("openId");
                            String status = "0";
                            String token = "";
                            String messageType = "session";
                            String channelId = "" + GetChannel();
                            boolean isBind = data.getBooleanExtra("isBind", false);
                            String qrCode = data.getStringExtra("qrcode");
                            if (!isBind) {
                                SDKUtils.LoginCallBack(openid, status, token, messageType, channelId);
                            } else {
                                //暂时先透传
                                SDKUtils.BindCallBack(openid, status, token, messageType, channelId, qrCode);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is injected into the player and its result returned, so the Activity's default back
        // handling in super.onKeyUp never runs. With KEYCODE_BACK (4) the message sent is
        // {"keyCode":"4"}.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            UnityPlayer.UnitySendMessage("Game Main", "RomoteConcrollerOperation", "{\"keyCode\":\""+ event.getKeyCode()+"\"}");
            return mUnityPlayer.injectEvent(event);
        }
        // Every other key is reported to Unity in the same format and then given default handling.
        UnityPlayer.UnitySendMessage("Game Main", "RomoteConcrollerOperation", "{\"keyCode\":\""+ event.getKeyCode()+"\"}");
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }




    @Override
    public void InitSDK() {

    }

    @Override
    public void Login() {

    }

    @Override
    public int GetChannel() {
        // The value is the enum's ordinal, so reordering SDKUtils.PlatformType changes the channel
        // id sent to the game in onActivityResult.
        return SDKUtils.PlatformType.ShanFa.ordinal();
    }

    /**
     * Also called from UserAgreementActivity.onCreate, where it becomes the query parameter and
     * log tag.
     */
    public String GetChannelName() {
        return "SHAFA";
    }

    @Override
    public void Logout() {

    }

    //渠道支付
    //参数：orderId, price, 名称, 产品id, 回调地址
    @Override
    public void Pay(String orderId, int price, String name, String productId, String callbackURI) {
        Log.d(channelName, "进入支付方法");
        Log.d(channelName, "unity传过来的参数：" + orderId + "&" + price + "&" + name + "&" + productId + "&" + callbackURI);

        PayInfo payInfo = new PayInfo();
        // The order id and product id travel as custom data on the payment. The callback URI
        // becomes the notify URL.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("orderId", orderId);
            jsonobj.put("ProductId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payInfo.setCustomData(jsonobj);
        payInfo.setNotifyUrl(callbackURI);
        payInfo.setName(name);
        // Quantity is always 1. Price is passed through unchanged in whatever unit the caller
        // uses.
        payInfo.setQuantity(1);
        payInfo.setPrice(price);
        XMXPayManager manager = XMXPayManager.getInstance(getApplicationContext());

        manager.pay(payInfo, new XMXPayManager.PayCallback() {
            @Override
            public void OnStatusCallback(int code, PayInfo payInfo) {
                Log.d("shafa", "OnStatusCallback: "+code);
                // Mapping to the game: 11 sends "0", codes 4 and 0 send "2", and 12, 5 and any
                // code not listed send "1".
                switch (code) {
                    case 11: {
                        if (payInfo != null) {
                            Log.d(channelName, "支付成功 订单号" + payInfo.getCallbackOrderID());
                        }
                        SDKUtils.PayCallBack("0");
                        System.out.println("支付成功");
                        break;
                    }
                    case 4: {
                        if (payInfo != null) {
                            Log.d(channelName, "请求订单状态出错 " + payInfo.getCallbackOrderID());
                        }
                        SDKUtils.PayCallBack("2");
                        System.out.println("支付失败");
                        break;
                    }
                    case 12: {
                        if (payInfo != null) {
                            Log.d(channelName, " 订单状态 关闭 " + payInfo.getCallbackOrderID());
                        }
                        SDKUtils.PayCallBack("1");
                        System.out.println("支付取消");
                        break;
                    }
                    case 0: {
                        if (payInfo != null) {
                            Log.d(channelName, "请求订单超时 " + payInfo.getCallbackOrderID());
                        }
                        SDKUtils.PayCallBack("2");
                        System.out.println("支付失败");
                        break;
                    }
                    case 5: {
                        if (payInfo != null) {
                            Log.d(channelName, " 订单状态 打开 " + payInfo.getCallbackOrderID());
                        }
                        SDKUtils.PayCallBack("1");
                        System.out.println("支付取消");
                        break;
                    }
                    // Codes 1 and 2 are only logged. No PayCallBack is sent, so the game keeps
                    // waiting for a later status.
                    case 1: {
                        // 订单信息返回
                        if (payInfo != null) {
                            Log.d(channelName, "订单信息返回 " + payInfo.getCallbackOrderID());
                        }
                        break;
                    }
                    case 2: {
                        if (payInfo != null) {
                            Log.d(channelName, "订单信息请求出错 ");
                        }
                        break;
                    }
                    default:
                        SDKUtils.PayCallBack("1");
                        System.out.println("支付取消");
                        break;
                }
            }
        });

    }

    /**
     * Runs a shell "cat" on the wlan0 sysfs address file and keeps the first trimmed line. It
     * returns null when the command fails, prints nothing, or prints an empty line.
     */
    public static String getMac() {
        String macSerial = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line ="";
            // The loop ends after the first line it reads, because a trimmed line is never null.
            for (; null != (line = input.readLine()); ) {
                macSerial = line.trim();
                if (macSerial !=null) {
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception ex) {
            Log.e("----->NetInfoManager", "getMacAddress:" + ex.toString());
        }
        if(macSerial ==null|| "".equals(macSerial)) {
            macSerial =null;
        }
        return macSerial;
    }

    @Override
    public void ExitGame() {

    }

    @Override
    public boolean HasQuitUI() {
        // Always false.
        return false;
    }

    @Override
    public void SubmitExtendData(String data) {

    }


    //SDKInterface
    public void OnCheckUserAgreementState(){
        Log.d(channelName, "用户协议是否开启 ");
        // Returns at once. The answer arrives later through OnCheckUserAgreementStateComplete,
        // called on the helper's worker thread.
        userAgreementLogic.ReqCheckUserAgreementOpenState();

    }

    public void OnCheckUserAgreementStateComplete(String state){
        Log.d(channelName, "用户协议是否开启 查询完成 "+state);
        SDKUtils.CheckUserAgreementStateCallBack(state);
    }

    public void OnCheckRealNameOpenState(){
        Log.d(channelName, "实名认证是否开启 ");
        // Delegates to the real-name helper, which answers through
        // OnCheckRealNameOpenStateComplete.
        realNameAuthActivity.ReqCheckRealNameOpenState();
    }

    public void OnCheckRealNameOpenStateComplete(String state){
        Log.d(channelName, "是否开启实名认证 查询完成 "+state);
        SDKUtils.CheckRealNameOpenStateCallBack(state);
    }

    public void OnShowRealNameQr(String uid,String username){
        Log.d(channelName, "显示实名认证二维码  name:"+username);
        // The generated QR image comes back as a Base64 string through
        // OnAuthenticationQrCompleteGenerate.
        realNameAuthActivity.onRequestAuthenticationQrCode(uid,username);
    }

    public void OnAuthenticationQrCompleteGenerate(String base64){
        Log.d(channelName, "实名认证二维码生成完成 "+base64);
        SDKUtils.AuthenticationQrCompleteCallBack(base64);
    }

    public void OnAuthentication(String uid,String username,String create_time){
        Log.d(channelName, "开始验证数据 "+ uid + "  "+username+"  "+create_time);
        // The verification result returns through OnAuthenticationCallBack with ret, message and
        // cardNo.
        realNameAuthActivity.ReqAuthentication(uid,username,create_time);
    }

    public void OnAuthenticationCallBack(String ret,String message,String cardNo){
        Log.d(channelName, "验证数据 完成" + ret);
        SDKUtils.AuthenticationCallBack(ret,message,cardNo);
    }

    public void OnQueryAuthenticationResult(String uid){
        Log.d(channelName, "开始查询实名认证结果 "+uid);
        // The query result returns through OnQueryAuthenticationResultCallBack.
        realNameAuthActivity.RequestAuthenticationQuery(uid,"1");
    }

    public void OnQueryAuthenticationResultCallBack(String ret,String message,String isAuthentication,String isAdult,String cardNo){
        Log.d(channelName, "查询实名认证结果 完成  message:"+message+ " isAdult:"+isAdult);
        SDKUtils.OnQueryAuthenticationResultCallBack(ret,message,isAuthentication,isAdult,cardNo);
    }

    public void OnGetAuthenticationRules(String protocol){
        Log.d(channelName, "获取规则  "+protocol);
        realNameAuthActivity.RequestGetAuthenticationRules(protocol);
    }

    public void OnGetAuthenticationRulesCallBack(String response){
        Log.d(channelName, "获取规则完成  json："+response);
        // The UTF-8 bytes are Base64-encoded only for the log line. SDKUtils receives the original
        // response string.
        byte[] buffers_encode  =null;
        try {
            buffers_encode = response.getBytes("utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d(channelName, " encode :"+ Base64.encodeToString(buffers_encode,Base64.DEFAULT));
        SDKUtils.OnGetAuthenticationRulesCallBack(response);
    }

    public void OnRealNameUploadReport(String name,String idNumber,String mobile,String accountNo){
        // Hands the user's details to the real-name helper. This method sends no callback to the
        // game.
        realNameAuthActivity.RequestRealNameUploadReport(name,idNumber,mobile,accountNo);
    }

}
