/*
 * Checks the activity's own duties: the Unity view and crash-report setup at start, lifecycle and
 * key forwarding, channel values, the pay mapping and the agreement state.
 */
package com.ixvetia.realsanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.XMXPayManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class UnityPlayerNativeActivityTest extends ActivityTest {
    @Test
    public void startShowsUnityViewAndInitialisesBugly() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // The crash reporter is set up during start with this app id and channel.
        assertEquals("BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("欢网", CrashReport.getAppChannel());
    }

    @Test
    public void lifecycleAndRemoteKeysReachUnity() {
        // The log is cleared so that only the calls below are counted.
        ShadowLog.clear();
        controller.pause().resume();
        activity.onWindowFocusChanged(false);
        activity.onConfigurationChanged(new Configuration());
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        List<String> view = logs("UnityPlayer");
        assertEquals(List.of("pause", "resume", "windowFocusChanged false", "configurationChanged 0"), view.subList(0, 4));
        // Five entries in all means only Back (code 4) reaches the UnityPlayer view, while both
        // keys reach the game as keyCode messages.
        assertTrue(view.get(4), view.get(4).contains("keyCode=4"));
        assertEquals(5, view.size());
        assertEquals(List.of("Game Main.RomoteConcrollerOperation({\"keyCode\":\"19\"})",
                "Game Main.RomoteConcrollerOperation({\"keyCode\":\"4\"})"), logs("Unity"));
    }

    @Test
    public void channelAndDebugToast() {
        assertEquals(5, activity.GetChannel());
        assertEquals("SHAFA", activity.GetChannelName());
        activity.nativeDebugLog("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payMapsTheSdkStatus() throws Exception {
        // The order id and product id go into customData and the amount into price with quantity
        // 1. The callback reports 1 under the status in force at that point.
        activity.Pay("order-1", 600, "Gold", "gold.600", "http://203.0.113.10/notify");
        PayInfo info = XMXPayManager.getInstance(activity).last;
        assertEquals("{\"orderId\":\"order-1\",\"ProductId\":\"gold.600\"}", info.customData.toString());
        assertEquals("http://203.0.113.10/notify Gold 1 600", info.notifyUrl + " " + info.name + " " + info.quantity + " " + info.price);
        assertEquals(List.of("SDKMgr.PayCallback(1)"), logs("Unity"));
        ShadowLog.clear();
        // Status 11 turns the callback to 0. The finally block sets status 12 again even if Pay
        // throws, so later tests see status 12.
        XMXPayManager.setStatus(11);
        try {
            activity.Pay("order-2", 600, "Gold", "gold.600", "");
        } finally {
            XMXPayManager.setStatus(12);
        }
        assertEquals(List.of("SDKMgr.PayCallback(0)"), logs("Unity"));
    }

    @Test
    public void userAgreementStateReachesUnity() throws Exception {
        // The state comes back as a game message only after the request finishes, which is why
        // awaitUnity is used.
        activity.OnCheckUserAgreementState();
        assertEquals("SDKMgr.CheckUserAgreementStateCallBack(1)", awaitUnity("SDKMgr.CheckUserAgreementStateCallBack"));
    }
}
