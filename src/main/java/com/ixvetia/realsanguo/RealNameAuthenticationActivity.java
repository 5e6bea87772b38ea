/*
 * Forwards the game's real-name requests to the server and passes the answers to the game
 * activity's callbacks. onCreate(activity) must run first, since every request reads mActivity and
 * the status query reads channelName. Each request is a ServerAnswer, so an empty or unparsable
 * answer, or one missing a field that is read, is only logged and the game gets no callback.
 */
package com.ixvetia.realsanguo;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthenticationActivity extends Activity {

    private String channelName = "";

    private UnityPlayerNativeActivity mActivity;

    protected void onCreate(UnityPlayerNativeActivity activity) {
        mActivity = activity;
        channelName = activity.GetChannelName();
    }

    public void ReqCheckRealNameOpenState() {
        new ServerAnswer() {
            // Overrides onText rather than onJson, so the body reaches the game as raw text with
            // no JSON parsing; an empty body is still dropped by ServerAnswer.
            @Override
            void onText(String state) {
                mActivity.OnCheckRealNameOpenStateComplete(state);
            }
        }.get(mActivity, "getRealNameStatus?channelName=" + Uri.encode(channelName) + "&gameName=ZSGZJ");
    }

    public void onRequestAuthenticationQrCode(String uid, String username) {
        // Built locally with no request. Uri.encode turns a space into %20, and the PNG is passed
        // on as one-line Base64.
        String text = ServerAnswer.SERVER + "realName.html?uid=" + Uri.encode(uid) + "&username=" + Uri.encode(username);
        mActivity.OnAuthenticationQrCompleteGenerate(QrCode.base64Png(text));
    }

    public void ReqAuthentication(String uid, String username, String create_time) {
        new ServerAnswer() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                mActivity.OnAuthenticationCallBack(json.getString("ret"), json.getString("message"), json.getString("cardNo"));
            }
        }.get(mActivity, "authentication?uid=" + Uri.encode(uid) + "&username=" + Uri.encode(username)
                + "&create_time=" + Uri.encode(create_time));
    }

    public void RequestAuthenticationQuery(String uid, String type) {
        new ServerAnswer() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                mActivity.OnQueryAuthenticationResultCallBack(json.getString("ret"), json.getString("message"),
                        json.getString("isAuthentication"), json.getString("isAdult"), json.getString("cardNo"));
            }
        }.get(mActivity, "queryAuthentication?uid=" + Uri.encode(uid) + "&type=" + Uri.encode(type));
    }

    public void RequestGetAuthenticationRules(String protocol) {
        new ServerAnswer() {
            @Override
            void onText(String rules) throws JSONException {
                // Parsed only to check that it is JSON. Invalid text throws and is logged instead
                // of reaching the game, and the raw text is what gets passed on.
                new JSONObject(rules);
                mActivity.OnGetAuthenticationRulesCallBack(rules);
            }
        }.get(mActivity, "getAuthenticationRules?protocol=" + Uri.encode(protocol));
    }

    public void RequestRealNameUploadReport(String name, String idNumber, String mobile, String accountNo) {
        new ServerAnswer() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // Only ret and message are logged, with the channel name as the tag; the submitted
                // fields are not logged.
                Log.d(channelName, "实名信息上报 ret:" + json.getString("ret") + " " + json.optString("message"));
            }
        }.get(mActivity, "realNameUploadReport?name=" + Uri.encode(name) + "&idNumber=" + Uri.encode(idNumber)
                + "&mobile=" + Uri.encode(mobile) + "&accountNo=" + Uri.encode(accountNo));
    }
}
