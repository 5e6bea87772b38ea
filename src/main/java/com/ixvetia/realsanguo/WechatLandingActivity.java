/*
 * Shows the login QR code as the whole screen, using the isBind and userId extras it was started
 * with, and polls until a scan. The result then carries the extras from result(answer) plus isBind
 * and the id of the QR code.
 */
package com.ixvetia.realsanguo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

// 微信扫码登录页：扫码后把微信用户交回 onActivityResult（requestCode 1，resultCode 0）
public class WechatLandingActivity extends Activity implements QrCode.Scanned {
    private QrCode qrCode;
    private boolean isBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBind = getIntent().getBooleanExtra("isBind", false);
        qrCode = new QrCode(this, isBind, getIntent().getStringExtra("userId"), this);
        setContentView(qrCode.view());
        qrCode.start();
    }

    @Override
    protected void onDestroy() {
        // Stops polling so that no check runs and onScanned is not called after the page is gone.
        qrCode.stop();
        super.onDestroy();
    }

    @Override
    public void onScanned(QrCode qrCode, JSONObject answer) throws JSONException {
        setResult(0, result(answer).putExtra("isBind", isBind).putExtra("qrcode", qrCode.id));
        finish();
    }

    protected Intent result(JSONObject answer) throws JSONException {
        return new Intent().putExtra("openid", answer.getString("openid")).putExtra("access_token", answer.getString("access_token"));
    }
}
