/*
 * Calls SDKUtils, GameUserData, ProgressUtil and Utils directly against the started activity, and
 * checks their results, dialogs and network check.
 */
package com.ixvetia.realsanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SDK.API.GameUserData;
import SDK.API.ProgressUtil;
import SDK.API.SDKUtils;
import SDK.API.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SDKApiTest extends ActivityTest {
    @Test
    public void getHttpUserAsksLoginTest() throws Exception {
        // The value scan returns goes into the lookup URL, which must answer ErrorCode 1 with the
        // scanned openid as Uid.
        String token = GameServer.scan("wx-http");
        SDKUtils.RequestUserData user = user(String.format(SDKUtils.getUserIdUrl, 5, token));
        assertEquals("1 wx-http", user.ErrorCode + " " + user.Uid);
        // An unknown token gives ErrorCode 1001 and no Uid.
        user = user(String.format(SDKUtils.getUserIdUrl, 5, "unknown"));
        assertEquals("1001", user.ErrorCode);
        assertNull(user.Uid);
        // A URL for another endpoint still completes the lookup, with ErrorCode 10000.
        user = user("http://203.0.113.10/DC_GM_ADSDK_WECHAT/api/getAgreementStatus?channelName=SHAFA&gameName=ZSGZJ");
        assertEquals("10000", user.ErrorCode);

        // a second lookup while the first runs: the first dialog goes too
        SDKUtils.GetHttpUser(activity, String.format(SDKUtils.getUserIdUrl, 5, token), u -> { });
        user(String.format(SDKUtils.getUserIdUrl, 5, token));
        // ShadowDialog keeps every dialog that was shown, so this checks all of them, including
        // the dialog of the first lookup.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void payDataAndUserInfoReadTheirJson() {
        // The sign is captured first because SetPayData must leave it unchanged while it reads the
        // other three fields.
        String sign = SDKUtils.sign;
        SDKUtils.SetPayData("{\"productSubject\":\"Gold\",\"createTime\":1700000000,\"payType\":2}");
        assertEquals("Gold 1700000000 2 " + sign, SDKUtils.productSubject + " " + SDKUtils.createTime + " " + SDKUtils.payType + " " + SDKUtils.sign);

        String role = "{\"roleId\":\"7\",\"roleName\":\"Liu\",\"roleLevel\":\"3\",\"serverid\":2,\"serverName\":\"S2\","
                + "\"roleCTime\":100,\"roleLevelMTime\":200,\"uidString\":\"u7\"";
        GameUserData user = GameUserData.GetUserInfo(role + "}");
        // Without key and assountToken in the JSON, the user gets 0 and null for them.
        assertEquals("7 Liu 3 2 S2 100 200 u7 0 null", user.roleId + " " + user.roleName + " " + user.roleLevel + " " + user.serverid + " "
                + user.serverName + " " + user.roleCTime + " " + user.roleLevelMTime + " " + user.uidString + " " + user.key + " " + user.assountToken);
        user = GameUserData.GetUserInfo(role + ",\"key\":9,\"assountToken\":\"t9\"}");
        assertEquals("9 t9", user.key + " " + user.assountToken);
    }

    @Test
    public void exitGameAsksFirst() {
        ProgressUtil.ExitGame(activity, "Quit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The given text becomes the title, and the message is fixed.
        assertEquals("Quit 确认退出游戏？", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
    }

    @Test
    public void netAvailableAnswersFromConnectivityManager() {
        // The started activity reports a network. Replacing the mobile network info with a
        // disconnected one turns the answer to false.
        assertTrue(Utils.isNetAvailable(activity));
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                true, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        assertFalse(Utils.isNetAvailable(activity));
    }
}
