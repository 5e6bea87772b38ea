/*
 * Reuses the dialog and polling of BindQrCodeLogic, but puts a known userId into the QR text and
 * reports only the openid with an empty token, leaving the saved openid and token untouched.
 */
package com.ixvetia.realsanguo;

import SDK.API.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 主页公众号扫码绑定：userId 已知，只回传 openId
public class BindWechatQrCodeLogic extends BindQrCodeLogic {
    public void onCreate(boolean isBind, String userId, UnityPlayerNativeActivity activity) {
        show(isBind, userId, activity);
    }

    @Override
    void bound(String qrcode, JSONObject answer) throws JSONException {
        SDKUtils.BindCallBack(answer.getString("openid"), "0", "", "session", "" + SDKUtils.SDKAPI.GetChannel(), qrcode);
    }
}
