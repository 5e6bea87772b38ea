/*
 * Shows the bind QR code in a dialog over the game activity and reports the outcome through
 * finishShowQrcode: "0" after a scan, "1" when the dialog is dismissed first. A scan stores the
 * openid and access token in this object. refreshAuth later sends them to refreshToken, so it
 * relies on a bind having happened first.
 */
package com.ixvetia.realsanguo;

import SDK.API.SDKUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

// 游戏内绑定微信：在 Unity 画面上弹出二维码，扫码后回调 BindCallBack，并保存 openid 和 token 以便刷新
public class BindQrCodeLogic implements QrCode.Scanned {
    private String openid = "";
    private String token = "";
    private UnityPlayerNativeActivity mActivity;
    private Dialog dialog;

    public void onCreate(boolean isBind, UnityPlayerNativeActivity activity) {
        show(isBind, null, activity);
    }

    void show(boolean isBind, String userId, final UnityPlayerNativeActivity activity) {
        mActivity = activity;
        final QrCode qrCode = new QrCode(activity, isBind, userId, this);
        dialog = new Dialog(activity);
        dialog.setContentView(qrCode.view());
        // stop() is true only while still polling, so a dismissal by the user reports "1". After a
        // scan QrCode has already stopped, so the dismiss in onScanned reports nothing more.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (qrCode.stop()) {
                    activity.finishShowQrcode("1");
                }
            }
        });
        dialog.show();
        qrCode.start();
    }

    @Override
    public void onScanned(QrCode qrCode, JSONObject answer) throws JSONException {
        dialog.dismiss();
        bound(qrCode.id, answer);
        mActivity.finishShowQrcode("0");
    }

    void bound(String qrcode, JSONObject answer) throws JSONException {
        // getString throws when openid or access_token is missing, which ends onScanned before the
        // "0" report; ServerAnswer only logs it.
        openid = answer.getString("openid");
        token = answer.getString("access_token");
        SDKUtils.BindCallBack(openid, "0", token, "session", "" + SDKUtils.SDKAPI.GetChannel(), qrcode);
    }

    public void refreshAuth() {
        new ServerAnswer() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // A missing errorCode throws and no callback is made. Only errorCode 0 replaces
                // the saved token, while the callback runs either way, with optString giving ""
                // when there is no access_token.
                int errorCode = json.getInt("errorCode");
                if (errorCode == 0) {
                    token = json.getString("access_token");
                }
                SDKUtils.RefreshLoginCallBack(openid, "0", json.optString("access_token"), "session", "" + SDKUtils.SDKAPI.GetChannel(), errorCode);
            }
        }.get(mActivity, "refreshToken?openid=" + Uri.encode(openid) + "&access_token=" + Uri.encode(token));
    }
}
