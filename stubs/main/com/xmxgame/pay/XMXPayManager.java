// Stand-in for the channel's pay SDK, which can't be had here. Like any billing stand-in it
// answers unpaid: every order ends with status 12 (order closed), unless a test's own call to
// setStatus asks for another status.
package com.xmxgame.pay;

import android.content.Context;

public class XMXPayManager {
    public interface PayCallback {
        void OnStatusCallback(int code, PayInfo payInfo);
    }

    private static XMXPayManager instance;
    private static int status = 12;
    private int orders;
    public PayInfo last;

    public static synchronized XMXPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new XMXPayManager();
        }
        return instance;
    }

    public static void setStatus(int code) {
        status = code;
    }

    public void pay(PayInfo payInfo, PayCallback callback) {
        payInfo.orderId = "XMX" + (++orders);
        last = payInfo;
        callback.OnStatusCallback(status, payInfo);
    }
}
