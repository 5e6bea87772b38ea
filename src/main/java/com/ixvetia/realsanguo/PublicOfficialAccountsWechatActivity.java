/*
 * Changes only the result extras: the openid goes under key "openId" with no access token, and
 * isBind and qrcode are still added by onScanned.
 */
package com.ixvetia.realsanguo;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

// 公众号扫码登录页：userId 已知，结果只带 openId
public class PublicOfficialAccountsWechatActivity extends WechatLandingActivity {
    @Override
    protected Intent result(JSONObject answer) throws JSONException {
        return new Intent().putExtra("openId", answer.getString("openid"));
    }
}
