package com.alrerex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

/**
 * جسر JS لنافذة الصلاة العائمة.
 *   canOverlay() / askOverlay() : فحص/طلب إذن العرض فوق التطبيقات (overlay).
 *   take()            : يُسلّم ما يُرجعه PrayStore.take.
 * @JavascriptInterface لأنه يعمل داخل الـ WebView.
 */
public class PrayBridge {
    private final Context ctx;
    /**
     * Keeps the application context, not the activity.
     */
    public PrayBridge(Activity a) { this.ctx = a.getApplicationContext(); }

    @JavascriptInterface
    public boolean canOverlay() {
        // Any exception reads as no permission.
        try { return Settings.canDrawOverlays(ctx); } catch (Exception e) { return false; }
    }

    @JavascriptInterface
    public void askOverlay() {
        try {
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + ctx.getPackageName()));
            // Starting an activity from a non-activity context requires NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (Exception e) {}
    }

    /**
     * WebView calls these on a background thread, not the UI thread.
     */
    @JavascriptInterface
    public String take() { return PrayStore.take(ctx); }
}
