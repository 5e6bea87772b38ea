/*
 * Asks a remote HTTP endpoint whether the user agreement is enabled for the channel and hands the
 * raw response body back to UnityPlayerNativeActivity. onCreate(activity) must run first, because
 * it stores the activity used for the callback and copies the channel name used as the query
 * parameter and log tag. Each request runs on a new thread, and the completion callback is invoked
 * on that thread.
 */
package com.ixvetia.realsanguo;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UserAgreementActivity extends Activity {


    private String channelName = "";

    private UnityPlayerNativeActivity mActivity;

    /**
     * Takes the host activity as an argument, so it is an ordinary method rather than the Android
     * lifecycle callback.
     */
    protected void onCreate(UnityPlayerNativeActivity activity) {
        mActivity = activity;
        channelName = activity.GetChannelName();
    }

    static final int DELAY = 1000;
    static final int PERIOD = 1000;

    public void ReqCheckUserAgreementOpenState(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                BufferedReader reader = null;
//              get请求
                String url = "http://203.0.113.10/DC_GM_ADSDK_WECHAT/api/getAgreementStatus?channelName="+ channelName +"&gameName=ZSGZJ";

                Log.d(channelName, "url" + url);

                // Connecting and reading each time out after 5000 ms, which surfaces as an
                // IOException.
                try {
                    URL url1 = new URL(url);
                    con = (HttpURLConnection) url1.openConnection();
                    con.setRequestMethod("GET");
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);

                    InputStream in = con.getInputStream();

                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so a multi-line body arrives as one
                    // string without line breaks.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String state = response.toString();
                    Log.d(channelName, "state:"+state+"!");
                    // Only reached on success. On a malformed URL or an IOException, including an
                    // HTTP error status, the stack trace is printed and no callback is made.
                    mActivity.OnCheckUserAgreementStateComplete(state);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the reader is closed and the connection released even
                    // after a failure.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }


}
