/*
 * Base for one-shot requests to the game server: get sends api/ plus the query through
 * SdkHttpTask. onResponse feeds the body to onText, which by default parses it and calls onJson,
 * and subclasses override one of the two.
 */
package com.ixvetia.realsanguo;

import SDK.API.SdkHttpListener;
import SDK.API.SdkHttpTask;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

// 游戏服务器的应答：不是预期的 JSON 时只记录日志，不再往下传
abstract class ServerAnswer implements SdkHttpListener {
    static final String SERVER = "http://203.0.113.10/DC_GM_ADSDK_WECHAT/";

    private String query;

    // 请求 api/query（参数已编码）
    void get(Context context, String query) {
        this.query = query;
        new SdkHttpTask(context).doGet(this, SERVER + "api/" + query);
    }

    void onText(String body) throws JSONException {
        onJson(new JSONObject(body));
    }

    void onJson(JSONObject json) throws JSONException {
    }

    @Override
    public void onResponse(String response) {
        try {
            // SdkHttpTask reports a failure as an empty body, so that case goes down the same
            // logging path as bad JSON.
            if (response.isEmpty()) {
                throw new JSONException("no answer");
            }
            onText(response);
        } catch (JSONException e) {
            Log.e("ServerAnswer", query + " -> " + response, e);
        }
    }

    @Override
    public void onCancelled() {
    }
}
