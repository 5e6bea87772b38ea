/*
 * Drives the WeChat QR-code sign-in, bind and refresh flows against GameServer and checks the
 * message the activity sends to the game each time. Each flow opens a code on screen, reads it
 * back from the shown URL, waits until the activity has polled the server for it, then calls
 * GameServer.scan in place of the phone. The scan must come after that poll, because
 * GameServer.scan attaches the openid to whichever code was polled last. Sign-in uses full-screen
 * pages that report back through an activity result, while binding uses a dialog.
 */
package com.ixvetia.realsanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import SDK.API.SDKUtils;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class WechatQrCodeTest extends ActivityTest {
    private static final String SCAN = "http://203.0.113.10/DC_GM_ADSDK_WECHAT/api/wechatScan?qrcode=";

    // The phone scans the QR code on screen once the server has been asked about it.
    private String scan(ViewGroup screen, String expected, String openid) throws Exception {
        // The code is read from the displayed URL, so the following assertion only pins the fixed
        // prefix and the expected suffix of bind flag, channel and optional userId.
        String qrcode = Uri.parse(qrOnScreen(screen)).getQueryParameter("qrcode");
        assertEquals(SCAN + qrcode + expected, qrOnScreen(screen));
        // Scanning before this poll would attach the openid to a stale or null code, and the
        // activity's poll would never see it.
        await(() -> qrcode.equals(GameServer.lastPolled()));
        GameServer.scan(openid);
        return qrcode;
    }

    private String signIn(Class<? extends Activity> page, String expected, String openid) throws Exception {
        activity.showQrcode(false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Page class and request code 1 are joined into one string, so a failure shows both.
        assertEquals(page.getName() + " 1", started.intent.getComponent().getClassName() + " " + started.requestCode);
        // Robolectric only records the started activity, so the page is built from that intent,
        // and its result is handed back by hand once it finishes.
        Activity shown = Robolectric.buildActivity(page, started.intent).setup().get();
        scan(shown.findViewById(android.R.id.content), expected, openid);
        await(shown::isFinishing);
        shadowOf(activity).receiveResult(started.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return awaitUnity("SDKMgr.LoginCallBack(0|T_T|" + openid);
    }

    @Test
    public void signInPages() throws Exception {
        // With no user id the callback carries the scanned token, token-wx-ann-1, the first one
        // issued; after setUserId the token slot is empty and userId joins the QR URL.
        assertEquals("SDKMgr.LoginCallBack(0|T_T|wx-ann|T_T|token-wx-ann-1|T_T|session|T_T|5)",
                signIn(WechatLandingActivity.class, "&isBind=false&channelName=SHAFA", "wx-ann"));
        activity.setUserId("u42");
        assertEquals("SDKMgr.LoginCallBack(0|T_T|wx-ben|T_T||T_T|session|T_T|5)",
                signIn(PublicOfficialAccountsWechatActivity.class, "&isBind=false&channelName=SHAFA&userId=u42", "wx-ben"));
    }

    @Test
    public void bindInGameThenRefresh() throws Exception {
        activity.showQrcode(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String qrcode = scan(dialog.findViewById(android.R.id.content), "&isBind=true&channelName=SHAFA", "wx-cat");
        assertEquals("SDKMgr.BindCallBack(0|T_T|wx-cat|T_T|token-wx-cat-1|T_T|session|T_T|5|T_T|" + qrcode + ")",
                awaitUnity("SDKMgr.BindCallBack"));
        assertEquals("SDKMgr.FinishShowQrCodeCallBack(0)", awaitUnity("SDKMgr.FinishShowQrCodeCallBack"));
        assertFalse(dialog.isShowing());

        // Refreshing replaces token-wx-cat-1 with token-wx-cat-2, so the lookup then gives error
        // code 1 for the new token and 1001 for the old one.
        activity.refreshAuth();
        assertEquals("SDKMgr.RefreshLoginCallBack(wx-cat|T_T|0|T_T|token-wx-cat-2|T_T|session|T_T|5|T_T|0)",
                awaitUnity("SDKMgr.RefreshLoginCallBack"));
        assertEquals("1", user(String.format(SDKUtils.getUserIdUrl, 5, "token-wx-cat-2")).ErrorCode);
        assertEquals("1001", user(String.format(SDKUtils.getUserIdUrl, 5, "token-wx-cat-1")).ErrorCode);
    }

    @Test
    public void refreshWithNothingBound() throws Exception {
        activity.refreshAuth();
        // With nothing scanned, openid and token are empty and the last field is 1, where a bound
        // refresh gives 0.
        assertEquals("SDKMgr.RefreshLoginCallBack(|T_T|0|T_T||T_T|session|T_T|5|T_T|1)", awaitUnity("SDKMgr.RefreshLoginCallBack"));
    }

    @Test
    public void bindForKnownUserThenCloseUnscanned() throws Exception {
        activity.setUserId("u7");
        activity.showQrcode(true);
        String qrcode = scan(ShadowDialog.getLatestDialog().findViewById(android.R.id.content),
                "&isBind=true&channelName=SHAFA&userId=u7", "wx-dan");
        assertEquals("SDKMgr.BindCallBack(0|T_T|wx-dan|T_T||T_T|session|T_T|5|T_T|" + qrcode + ")", awaitUnity("SDKMgr.BindCallBack"));
        // A second dialog is cancelled without a scan, which must end with
        // FinishShowQrCodeCallBack(1), unlike the 0 after a completed bind.
        activity.showQrcode(true);
        ShadowDialog.getLatestDialog().cancel();
        awaitUnity("SDKMgr.FinishShowQrCodeCallBack(1)");
    }
}
