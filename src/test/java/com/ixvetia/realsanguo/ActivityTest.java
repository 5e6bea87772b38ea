/*
 * Base of the Robolectric tests: each test starts GameServer and builds the activity through
 * setup. The helpers wait on the main looper and background threads, and read what was logged or
 * drawn.
 */
package com.ixvetia.realsanguo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SDK.API.SDKUtils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

// The activity as Android starts it, with the game-server stand-in behind every request.
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTest {
    protected ActivityController<UnityPlayerNativeActivity> controller;
    protected UnityPlayerNativeActivity activity;

    @Before
    public void startActivity() throws Exception {
        // Started before the activity is built, so it is already up while the activity is created.
        GameServer.start();
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
    }

    protected static List<String> logs(String tag) {
        // Returns the message texts logged under the tag, in the order they were logged; messages
        // to the game are read under the tag "Unity".
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    // Runs the main looper (its clock too) and the background work until done.
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds, each advancing the looper clock by 100 ms and sleeping 20 ms so
        // AsyncTask threads can finish. That allows up to 30 s of looper time and about 6 s of
        // real time before the assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // The first message to the game that starts with prefix, once it came.
    protected static String awaitUnity(String prefix) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // filter comes before peek and findFirst stops at the first match, so found gets exactly
        // one element, in the round that succeeds.
        await(() -> logs("Unity").stream().filter(m -> m.startsWith(prefix)).peek(found::add).findFirst().isPresent());
        return found.get(0);
    }

    protected SDKUtils.RequestUserData user(String url) throws InterruptedException {
        List<SDKUtils.RequestUserData> users = new ArrayList<>();
        SDKUtils.GetHttpUser(activity, url, users::add);
        await(() -> !users.isEmpty());
        return users.get(0);
    }

    protected static String decodeQr(int width, int height, int[] pixels) throws Exception {
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // decode throws when no QR code is found, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    // The text of the QR code that a screen or dialog shows as its content.
    protected static String qrOnScreen(ViewGroup content) throws Exception {
        // Expects an ImageView holding a BitmapDrawable as the first child, which is what
        // QrCode.view() gives when it is set as content.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return decodeQr(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }
}
