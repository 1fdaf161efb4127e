/*
 * Runs the whole picking round trip under Robolectric with native graphics, so JPEG encoding, EXIF
 * handling and decoding really take place. setUp gives each test a fresh Activity whose content is
 * a WebView. pick() drives the bridge call, the launched PickActivity and the picker's answer,
 * then waits until that activity finishes. delivered() reads the script the WebView was last asked
 * to run. jpeg() and offer() build the image a content URI serves, and decode() turns the returned
 * data URL back into a Bitmap whose size is checked.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The page's background picker: FocusBridge.pickImage -> PickActivity -> window.axBgPicked(...). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickImageTest {
    Activity host;
    WebView page;

    @Before public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        page = new WebView(host);
        root.addView(page);
        host.setContentView(root);
    }

    /** The page calls pickImage(); the system picker answers with (res, data). */
    PickActivity pick(int res, Intent data) {
        new FocusBridge(host).pickImage();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities but never launches them, so the test builds
        // PickActivity itself from the very intent the bridge started.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PickActivity.class.getName(), started.getComponent().getClassName());
        PickActivity p = Robolectric.buildActivity(PickActivity.class, started).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        assertTrue(chooser.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        // The result is fed back against the same request intent, the way the system answers from
        // the chooser.
        shadowOf(p).receiveResult(chooser.intent, res, data);
        // The image is shrunk on a worker thread, then the page is called on its own thread.
        long until = System.currentTimeMillis() + 10000;
        // The wait is bounded by real time because the worker thread runs outside the paused main
        // looper. Each pass runs what the worker posted to the main thread, and yield lets the
        // worker go on. Ten seconds without finishing makes the assertion below fail.
        while (!p.isFinishing() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Runs whatever is still queued once the loop stops, whether it stopped on finishing or at
        // the deadline.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
        return p;
    }

    /** The picked data URL the page received, or "" when nothing was picked. */
    String delivered() throws Exception {
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertNotNull(js);
        String prefix = "window.axBgPicked&&window.axBgPicked(\"";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("\")"));
        // Strips the prefix and the closing quote and parenthesis, then turns each escaped slash
        // back into a plain one, since base64 text holds slashes. A cancel ends in the call with
        // an empty string, which gives "".
        return js.substring(prefix.length(), js.length() - 2).replace("\\/", "/");
    }

    Uri offer(byte[] jpeg) {
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // The supplier makes a new stream on every open, so each read of the URI starts at byte 0.
        // Every call registers the same URI, so the last offer wins.
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        return uri;
    }

    static Bitmap decode(String dataUrl) {
        assertTrue(dataUrl.startsWith("data:image/jpeg;base64,"));
        byte[] b = Base64.decode(dataUrl.substring("data:image/jpeg;base64,".length()), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    byte[] jpeg(int w, int h, String orientation) throws Exception {
        // The bitmap goes through a temp file because ExifInterface saves attributes into a file
        // named by path.
        File f = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With null no orientation tag is written, and the image is read as stored.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return Files.readAllBytes(f.toPath());
    }

    @Test public void largePhotoIsShrunkToTheLongestSide1280() throws Exception {
        pick(Activity.RESULT_OK, new Intent().setData(offer(jpeg(3000, 2000, null))));
        Bitmap got = decode(delivered());
        // 3000 by 2000 is scaled by 1280/3000: the width becomes 1280 and the height 2000 × 1280 /
        // 3000 = 853.3, kept as 853.
        assertEquals(1280, got.getWidth());
        assertEquals(853, got.getHeight());
    }

    @Test public void exifRotationIsApplied() throws Exception {
        pick(Activity.RESULT_OK, new Intent().setData(offer(jpeg(1500, 1000,
                String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)))));
        Bitmap got = decode(delivered());
        // The stored 1500 by 1000 is turned upright to 1000 by 1500 before shrinking. The long
        // side 1500 becomes 1280 and the other becomes 1000 × 1280 / 1500 = 853.
        assertEquals(853, got.getWidth());
        assertEquals(1280, got.getHeight());
    }

    @Test public void smallPhotoIsNotEnlarged() throws Exception {
        pick(Activity.RESULT_OK, new Intent().setData(offer(jpeg(400, 300, null))));
        Bitmap got = decode(delivered());
        // Both sides are already under 1280, so the size is kept.
        assertEquals(400, got.getWidth());
        assertEquals(300, got.getHeight());
    }

    @Test public void cancelOrUnreadableGivesEmpty() throws Exception {
        // A cancel and bytes no decoder reads both end with the page called with an empty string.
        // The second pick uses the same host and page, so delivered() then reads the newer call.
        pick(Activity.RESULT_CANCELED, null);
        assertEquals("", delivered());
        pick(Activity.RESULT_OK, new Intent().setData(offer("not an image".getBytes())));
        assertEquals("", delivered());
    }
}
