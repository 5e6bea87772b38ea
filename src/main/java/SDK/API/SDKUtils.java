/*
 * Bridges the native SDK layer to Unity by sending messages to the SDKMgr object with a callback
 * method name and a single string payload. Multi-field results are joined with "|T_T|", so the
 * receiving side must split them in exactly the order each method builds them. It also runs a
 * user-id HTTP request behind a progress dialog, parses the JSON reply into RequestUserData, and
 * keeps payment parameters in static fields that SetPayData updates.
 */
package SDK.API;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtils {
	public static ISDK SDKAPI;
	private static String SDKMgr = "SDKMgr";
	private static String LoginCallBackStr = "LoginCallBack";
	private static String BindCallBackStr = "BindCallBack";
	private static String LogoutCallbackstr = "LogoutCallback";
	private static String RefreshLoginCallBackstr = "RefreshLoginCallBack";
	private static String AuthenticationQrCompleteGenerateCallBack = "AuthenticationQrCompleteGenerateCallBack";
	private static String CheckRealNameOpenStateCallBack = "CheckRealNameOpenStateCallBack";
	public static String CheckUserAgreementStateCallBack = "CheckUserAgreementStateCallBack";
	private static String FinishShowQrCodeCallBackStr = "FinishShowQrCodeCallBack";
	private static String QueryAuthenticationResultCallBack = "QueryAuthenticationResultCallBack";
	private static String GetAuthenticationRulesCallBack = "GetAuthenticationRulesCallBack";
	private static String AuthenticationCallBack = "AuthenticationCallBack";
	/**
	 * Field separator for all multi-value payloads. A value containing this text would shift every
	 * later field on the receiving side.
	 */
	private static String splitStr = "|T_T|";
	private static String PayCallbackStr = "PayCallback";

	public static void CheckUserAgreementStateCallBack(String data) {
		UnityPlayer.UnitySendMessage(SDKMgr, CheckUserAgreementStateCallBack, data);
	}

	static public void CheckRealNameOpenStateCallBack(String data) {
		UnityPlayer.UnitySendMessage(SDKMgr, CheckRealNameOpenStateCallBack, data);
	}

	static public void AuthenticationQrCompleteCallBack(String data) {
		UnityPlayer.UnitySendMessage(SDKMgr, AuthenticationQrCompleteGenerateCallBack, data);
	}

	public static void AuthenticationCallBack(String ret, String message, String cardNo) {
		// Payload order is ret, message, cardNo, for example "1|T_T|ok|T_T|123".
		UnityPlayer.UnitySendMessage(SDKMgr, AuthenticationCallBack, ret + splitStr + message + splitStr + cardNo);
	}

	public static void OnQueryAuthenticationResultCallBack(String ret, String message, String isAuthentication, String isAdult, String cardNo) {
		UnityPlayer.UnitySendMessage(SDKMgr, QueryAuthenticationResultCallBack,
				ret + splitStr + message + splitStr + isAuthentication + splitStr + isAdult + splitStr + cardNo);
	}

	public static void OnGetAuthenticationRulesCallBack(String isAuthenticationOpen) {
		UnityPlayer.UnitySendMessage(SDKMgr, GetAuthenticationRulesCallBack, isAuthenticationOpen);
	}

	public static void LoginCallBack(String roleId, String platform, String uid, String token) {
		// Order is platform, roleId, uid, token, with platform first.
		UnityPlayer.UnitySendMessage(SDKMgr, LoginCallBackStr, platform + splitStr + roleId + splitStr + uid + splitStr + token);
	}

	/**
	 * Same order as the four-argument overload, with validateTime appended as a fifth field.
	 */
	public static void LoginCallBack(String roleId, String platform, String uid, String token, String validateTime) {
		UnityPlayer.UnitySendMessage(SDKMgr, LoginCallBackStr, platform + splitStr + roleId + splitStr + uid + splitStr + token + splitStr + validateTime);
	}

	/**
	 * Six fields in order: platform, roleId, zanweiuid, zanweiToken, tclUid, tclToken.
	 */
	public static void BindCallBack(String roleId, String platform, String zanweiuid, String zanweiToken, String tclUid, String tclToken) {
		UnityPlayer.UnitySendMessage(SDKMgr, BindCallBackStr,
				platform + splitStr + roleId + splitStr + zanweiuid + splitStr + zanweiToken + splitStr + tclUid + splitStr + tclToken);
	}

	public static void FinishShowQrCodeCallBack(String status) {
		UnityPlayer.UnitySendMessage(SDKMgr, FinishShowQrCodeCallBackStr, status);
	}

	/**
	 * Sends roleId first and uid second, the reverse of the parameter order.
	 */
	public static void LoginCallBack(String uid, String roleId) {
		UnityPlayer.UnitySendMessage(SDKMgr, LoginCallBackStr, roleId + splitStr + uid);
	}

	/**
	 * Sends no payload, while the overload below sends the platform.
	 */
	public static void LogoutCallBack() {
		UnityPlayer.UnitySendMessage(SDKMgr, LogoutCallbackstr, "");
	}

	public static void LogoutCallBack(String platform) {
		UnityPlayer.UnitySendMessage(SDKMgr, LogoutCallbackstr, platform);
	}

	/**
	 * Unlike LoginCallBack, roleId comes before platform here. The int errorCode is appended as
	 * decimal text, so 0 becomes "0".
	 */
	public static void RefreshLoginCallBack(String roleId, String platform, String uid, String token, String validateTime, int errorCode) {
		UnityPlayer.UnitySendMessage(SDKMgr, RefreshLoginCallBackstr,
				roleId + splitStr + platform + splitStr + uid + splitStr + token + splitStr + validateTime + splitStr + errorCode);
	}

	public static void PayCallBack(String reason) {
		UnityPlayer.UnitySendMessage(SDKMgr, PayCallbackStr, reason);
	}
	/**
	 * Targets the Unity method "PayCallbackWX". Its eight fields run res, resmsg, extra, roleId,
	 * svid, gid, price, credit.
	 */
	public static void PayCallBackWX(String res, String resmsg,String extra,String roleId,String svid,String gid,String price, int credit) {
        UnityPlayer.UnitySendMessage(SDKMgr, PayCallbackStr +"WX", 
        		                   res+ splitStr + resmsg + splitStr + extra + splitStr + roleId + splitStr + svid + splitStr + gid+ splitStr + price + splitStr + credit);
    }
	
	/**
	 * The request in flight, if any. A new GetHttpUser call cancels it, and only the task's own
	 * callbacks clear it.
	 */
	private static SdkHttpTask sSdkHttpTask = null;
	/**
	 * String.format template where %d takes the platform type and %s the access token.
	 */
	public static String getUserIdUrl = "http://203.0.113.10:8800/GameServer/logintest.do?platformType=%d&accessToken=%s";

	public interface GetUserListener {
		public void Finish(RequestUserData user);
	}

	/**
	 * Runs on the UI thread so the progress dialog can be created there. The dialog is dismissed
	 * in both the response and the cancel paths.
	 */
	public static void GetHttpUser(final Activity activity, final String url, final GetUserListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ProgressDialog proDialog = ProgressUtil.show(activity, "请求用户数据中", "正在请求应用服务器,请稍候……", new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				// Cancels an earlier request so that at most one is active and a stale response
				// does not reach its listener.
				if (sSdkHttpTask != null)
					sSdkHttpTask.cancel(true);
				final SdkHttpTask task = sSdkHttpTask = new SdkHttpTask(activity);
				sSdkHttpTask.doGet(new SdkHttpListener() {
					@Override
					public void onResponse(String res) {
						ProgressUtil.dismiss(proDialog);
						Log.d("GETUID", "onResponse=" + res + "Url =" + url);
						RequestUserData userData = GetRequestUserData(res);
						listener.Finish(userData);
						// This is cleared only if no newer request has replaced the field, so a
						// late finish cannot erase a newer task.
						if (sSdkHttpTask == task)
							sSdkHttpTask = null;
					}

					@Override
					public void onCancelled() {
						ProgressUtil.dismiss(proDialog);
						if (sSdkHttpTask == task)
							sSdkHttpTask = null;
					}
				}, url);
			}
		});
	}

	public static class RequestUserData {
		public String ErrorCode;
		public String Uid;
		public String TokenId;
	}

	public enum PlatformType {
		Zanwei,
		FengXing,
		TCL,
		DangBei,
		HuanWang,
		ShanFa,
		KuKai,
		HaiXin,
		XiaoMi,
		ALi,
		MiGu, PC
	}

	/**
	 * Default ErrorCode, kept when the reply cannot be parsed or lacks the keys read below.
	 */
	public static String errorCodeString = "10000";
	/**
	 * {"ret":1,"uid":"42"} gives Uid "42" and ErrorCode "1". {"ret":0,"errorcode":"7"} gives
	 * ErrorCode "7". ret 1 without uid also reads errorcode. If errorcode is absent there, the
	 * exception leaves ErrorCode at "10000", with Uid left null in every path except success.
	 */
	public static RequestUserData GetRequestUserData(String res) {
		RequestUserData data = new RequestUserData();
		data.ErrorCode = errorCodeString;
		try {
			JSONObject jso = new JSONObject(res);
			if (jso.has("ret")) {
				int ret = jso.getInt("ret");
				if (ret == 1 && jso.has("uid")) {
					data.Uid = jso.getString("uid");
					data.ErrorCode = "1";
				} else {
					data.ErrorCode = jso.getString("errorcode");
				}
			} else {
				data.ErrorCode = jso.getString("errorcode");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return data;
	}

	/**
	 * Payment parameters kept statically across calls. Each holds its initial value until
	 * SetPayData receives that key.
	 */
	public static int payType = 0;
	public static long createTime = 1385452122;
	public static String sign = "xxx";
	public static String signType = "xxx";
	public static String productSubject = "xxx";
	public static String productBody = "xxx";
	public static String productUnit = "xxx";

	/**
	 * Only keys present in the JSON overwrite fields. If a value has the wrong type, fields set
	 * before it stay changed and the rest keep their previous values.
	 */
	public static void SetPayData(String data) {
		try {
			JSONObject jso = new JSONObject(data);
			if (jso.has("productSubject")) {
				productSubject = jso.getString("productSubject");
			}
			if (jso.has("productBody")) {
				productBody = jso.getString("productBody");
			}
			if (jso.has("productUnit")) {
				productUnit = jso.getString("productUnit");
			}
			if (jso.has("createTime")) {
				createTime = jso.getLong("createTime");
			}
			if (jso.has("sign")) {
				sign = jso.getString("sign");
			}
			if (jso.has("signType")) {
				signType = jso.getString("signType");
			}
			if (jso.has("payType")) {
				payType = jso.getInt("payType");
			}
			Log.d("LYX", "productSubject=" + productSubject + "/productBody=" + productBody + "/productUnit=" + productUnit  + "/createTime=" + createTime + "/sign=" + sign + "/signType=" + signType + "/payType="+payType);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
