/*
 * Opens the system image picker, shrinks the chosen image off the main thread into a JPEG data
 * URL, and hands it to `FocusBridge.deliver` before finishing. Cancelling, a missing URI, a failed
 * launch, or any decoding error delivers an empty string instead.
 */
package com.alrerex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * تفتح منتقي الصور ثم تُنهي نفسها، وتُسلّم الصورة مصغّرة (data:URL) عبر FocusBridge،
 * أو "" عند الإلغاء أو الفشل.
 */
public class PickActivity extends Activity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Recreated with a saved state, the picker from the first start is still showing.
        if (b != null) return;
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // `onActivityResult` does not check the request code, since this is the only request
            // this activity starts.
            startActivityForResult(i, 77);
        } catch (Exception e) { FocusBridge.deliver(""); finish(); }
    }

    @Override protected void onActivityResult(int req, int res, final Intent data) {
        super.onActivityResult(req, res, data);
        final Uri uri = (res == RESULT_OK && data != null) ? data.getData() : null;
        if (uri == null) { FocusBridge.deliver(""); finish(); return; }
        new Thread(new Runnable() { public void run() {     // التصغير في الخلفية (لا يجمّد الشاشة)
            String dataUrl = "";
            // Catching `Throwable` also covers `OutOfMemoryError` from decoding large images.
            try { dataUrl = shrink(uri); } catch (Throwable e) { dataUrl = ""; }
            FocusBridge.deliver(dataUrl);                   // data:مصغّر أو "" عند الفشل
            // `finish` is posted to the UI thread because this runs on the worker thread.
            runOnUiThread(new Runnable() { public void run() { finish(); } });
        }}).start();
    }

    /** يُصغّر الصورة لأقصى 1280px ويضغطها JPEG ثم يُرجعها data:URL. */
    String shrink(Uri uri) throws Exception {
        // The first pass reads only the dimensions and allocates no pixels.
        BitmapFactory.Options ob = new BitmapFactory.Options(); ob.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, ob); in.close();
        int inSample = 1, MAX = 1280;
        while (ob.outWidth / inSample > MAX * 2 || ob.outHeight / inSample > MAX * 2) inSample *= 2;
        BitmapFactory.Options op = new BitmapFactory.Options(); op.inSampleSize = inSample;
        in = getContentResolver().openInputStream(uri);
        Bitmap bmp;
        try { bmp = BitmapFactory.decodeStream(in, null, op); } finally { in.close(); }
        // An undecodable image yields `""`, which is delivered as a failure.
        if (bmp == null) return "";

        int rot = 0;                                        // لف حسب EXIF (صور الهاتف)
        try {
            InputStream ei = getContentResolver().openInputStream(uri);
            int o = new ExifInterface(ei).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            ei.close();
            if (o == ExifInterface.ORIENTATION_ROTATE_90) rot = 90;
            else if (o == ExifInterface.ORIENTATION_ROTATE_180) rot = 180;
            else if (o == ExifInterface.ORIENTATION_ROTATE_270) rot = 270;
        } catch (Throwable ignored) {}

        int mx = Math.max(bmp.getWidth(), bmp.getHeight());
        // The scale never exceeds 1, so images are never enlarged. For 1500×1000, 1280/1500 ≈
        // 0.853 gives about 1280×853.
        float scale = Math.min(1f, (float) MAX / mx);
        Matrix m = new Matrix(); m.postScale(scale, scale);
        // The rotation is applied after scaling, so for 90 or 270 degrees the output's width and
        // height swap.
        if (rot != 0) m.postRotate(rot);
        Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        // `NO_WRAP` keeps the Base64 on one line, as a data URL needs.
        String b64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        return "data:image/jpeg;base64," + b64;
    }
}
