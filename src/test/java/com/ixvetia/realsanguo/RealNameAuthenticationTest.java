/*
 * Checks the real-name requests end to end, from the activity's entry points to the callback text
 * the game receives, with GameServer answering.
 */
package com.ixvetia.realsanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import javax.imageio.ImageIO;

public class RealNameAuthenticationTest extends ActivityTest {
    @Test
    public void openStateAndRulesReachUnity() throws Exception {
        activity.OnCheckRealNameOpenState();
        assertEquals("SDKMgr.CheckRealNameOpenStateCallBack(1)", awaitUnity("SDKMgr.CheckRealNameOpenStateCallBack"));
        activity.OnGetAuthenticationRules("v2");
        String rules = awaitUnity("SDKMgr.GetAuthenticationRulesCallBack");
        assertTrue(rules, rules.contains("\"protocol\":\"v2\""));
    }

    @Test
    public void qrCodeCarriesUidAndUsername() throws Exception {
        activity.OnShowRealNameQr("u1", "Zhang San");
        String message = awaitUnity("SDKMgr.AuthenticationQrCompleteGenerateCallBack(");
        // The Base64 PNG sits between the first '(' and the closing ')'. It is decoded with
        // ImageIO and then read back as a QR code.
        byte[] png = Base64.getDecoder().decode(message.substring(message.indexOf('(') + 1, message.length() - 1));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        assertEquals("http://203.0.113.10/DC_GM_ADSDK_WECHAT/realName.html?uid=u1&username=Zhang%20San",
                decodeQr(image.getWidth(), image.getHeight(), pixels));
    }

    private void report(String account, String idNumber) throws Exception {
        // The only visible effect of the upload is a log line under the channel name, so the
        // helper waits for that count to grow.
        int reports = logs("SHAFA").size();
        activity.OnRealNameUploadReport("Zhang", idNumber, "13800000000", account);
        await(() -> logs("SHAFA").size() > reports);
    }

    @Test
    public void uploadThenAuthenticateThenQuery() throws Exception {
        report("adult", "110101199001011234");
        activity.OnAuthentication("adult", "Zhang", "1700000000");
        // The 18-digit id is masked down to its first 3 and last 4 digits: 3 + 11 asterisks + 4 =
        // 18.
        assertEquals("SDKMgr.AuthenticationCallBack(1|T_T|authenticated|T_T|110***********1234)", awaitUnity("SDKMgr.AuthenticationCallBack"));
        activity.OnQueryAuthenticationResult("adult");
        assertEquals("SDKMgr.QueryAuthenticationResultCallBack(1|T_T|authenticated|T_T|1|T_T|1|T_T|110***********1234)",
                awaitUnity("SDKMgr.QueryAuthenticationResultCallBack"));

        // A birth date exactly 17 years back, in yyyyMMdd form, makes the minor's id 6 + 8 + 4 =
        // 18 digits.
        String birth = LocalDate.now().minusYears(17).format(DateTimeFormatter.BASIC_ISO_DATE);
        report("minor", "110101" + birth + "5678");
        activity.OnQueryAuthenticationResult("minor");
        // The longer prefix with isAdult 0 skips the adult's earlier query message, which is still
        // in the log.
        assertEquals("SDKMgr.QueryAuthenticationResultCallBack(1|T_T|authenticated|T_T|1|T_T|0|T_T|110***********5678)",
                awaitUnity("SDKMgr.QueryAuthenticationResultCallBack(1|T_T|authenticated|T_T|1|T_T|0"));
        // The last digits of neither id may appear in any log under the channel tag.
        assertTrue(logs("SHAFA").stream().noneMatch(m -> m.contains("1234") || m.contains("5678")));
    }

    @Test
    public void authenticateWithoutReportFails() throws Exception {
        activity.OnAuthentication("nobody", "Li", "1700000000");
        assertEquals("SDKMgr.AuthenticationCallBack(0|T_T|no real-name report for nobody|T_T|)", awaitUnity("SDKMgr.AuthenticationCallBack"));
    }
}
