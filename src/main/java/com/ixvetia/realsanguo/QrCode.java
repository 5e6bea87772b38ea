/*
 * Builds the URL a phone scans from a random id, isBind, the channel name and an optional userId,
 * draws it as a 256-pixel QR bitmap with ZXing, and polls checkQrCode with that id. start, stop
 * and run share the polling flag. All of them run on the main thread, because the handler and the
 * HTTP callback both use the main looper. The first answer with status 1 stops polling and calls
 * the Scanned listener once.
 */
package com.ixvetia.realsanguo;

import SDK.API.SDKUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

// 二维码：ZXing 画出（白底黑码）；微信扫码登录的二维码在 DELAY 之后每 PERIOD 查询一次 checkQrCode，直到手机扫码
class QrCode implements Runnable {
    interface Scanned {
        void onScanned(QrCode qrCode, JSONObject answer) throws JSONException;
    }

    private static final int SIZE = 256;

    final String id = UUID.randomUUID().toString();
    final String text;
    private final Context context;
    private final Scanned scanned;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean polling;

    QrCode(Context context, boolean isBind, String userId, Scanned scanned) {
        this.context = context;
        this.scanned = scanned;
        // Requires SDKUtils.SDKAPI to be a UnityPlayerNativeActivity, or the cast throws
        // ClassCastException.
        String channelName = ((UnityPlayerNativeActivity) SDKUtils.SDKAPI).GetChannelName();
        text = ServerAnswer.SERVER + "api/wechatScan?qrcode=" + id + "&isBind=" + isBind + "&channelName=" + Uri.encode(channelName)
                + (userId == null ? "" : "&userId=" + Uri.encode(userId));
    }

    ImageView view() {
        ImageView view = new ImageView(context);
        view.setImageBitmap(draw(text));
        return view;
    }

    void start() {
        polling = true;
        handler.postDelayed(this, UserAgreementActivity.DELAY);
    }

    // 停止轮询；返回之前是否还在轮询
    boolean stop() {
        boolean was = polling;
        polling = false;
        handler.removeCallbacks(this);
        return was;
    }

    @Override
    public void run() {
        // The next poll is scheduled before this one asks, so polling keeps its PERIOD while an
        // answer is pending; removeCallbacks in stop cancels it.
        handler.postDelayed(this, UserAgreementActivity.PERIOD);
        new ServerAnswer() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // stop() returns true only for the first status-1 answer, so overlapping polls
                // cannot call onScanned twice.
                if (json.getInt("status") == 1 && stop()) {
                    scanned.onScanned(QrCode.this, json);
                }
            }
        }.get(context, "checkQrCode?qrcode=" + id);
    }

    static Bitmap draw(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int i = 0; i < pixels.length; i++) {
                // Pixels are row-major: index i is column i % SIZE and row i / SIZE, so i = 257 is
                // column 1, row 1.
                pixels[i] = matrix.get(i % SIZE, i / SIZE) ? Color.BLACK : Color.WHITE;
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    static String base64Png(String text) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        draw(text).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }
}
