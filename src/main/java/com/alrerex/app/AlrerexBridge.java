/*
 * Exposes JavaScript-callable methods to a WebView and turns them into Android calls. Item storage
 * and scheduling go through AlrerexAlarms, widget state goes through AlrerexWidget, and flags and
 * prayer counts go into the shared preferences file. Permission queries read the activity's grants
 * directly. Permission requests and the share sheet are posted to the UI thread because bridge
 * calls arrive off it. The constructor records the activity in the static act so the static onPerm
 * can check the camera grant.
 */
package com.alrerex.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;

/** جسر ويب↔أندرويد. */
public class AlrerexBridge {
    /** آخر نشاط أُنشئ له الجسر — يُستعمل في onPerm لفحص إذن الكاميرا. */
    static Activity act;
    final Activity activity;
    public AlrerexBridge(Activity activity) { this.activity = activity; act = activity; }

    /** إذن الكاميرا للعارض: يُمنح لالتقاط الفيديو فقط لأصول التطبيق وعند منح إذن النظام. */
    public static void onPerm(PermissionRequest r) {
        try {
            // A missing activity is treated as granted at the system level.
            boolean sys = act == null || act.checkSelfPermission(android.Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED;
            // The request's origin host must match the app's asset host exactly.
            boolean org = r.getOrigin() != null
                && "appassets.androidplatform.net".equals(r.getOrigin().getHost());
            boolean cam = true;
            String[] res = r.getResources();
            // Every requested resource must be video capture, so any other resource, such as
            // audio, denies the whole request. An empty list leaves cam true.
            for (String s : res) if (!PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(s)) cam = false;
            // All three checks must pass to grant, and any exception is answered with deny.
            if (sys && org && cam) r.grant(res); else r.deny();
        } catch (Exception e) { try { r.deny(); } catch (Exception ignored) {} }
    }

    @JavascriptInterface public int version() {
        // Returns 0 when the package lookup fails.
        try { return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode; } catch (Exception e) { return 0; }
    }

    /** jobJson: [{t,k,ti,b,s,d,id}] — استبدال المواعيد المحلّية + جدولة أقرب واحد. */
    @JavascriptInterface public void setItems(String jobJson) { AlrerexAlarms.setItems(activity, jobJson); }

    /** تفضيلات التنبيهات العامة: {upd:bool,news:bool}. */
    @JavascriptInterface public void setFlags(String j) {
        try {
            // Missing keys default to enabled, and malformed JSON leaves both stored flags
            // unchanged.
            org.json.JSONObject o = new org.json.JSONObject(j);
            AlrerexAlarms.sp(activity).edit()
                .putBoolean("news_on", o.optBoolean("news", true))
                .putBoolean("upd_on", o.optBoolean("upd", true)).apply();
        } catch (Exception ignored) {}
    }

    /** حفظ حالة الودجة. */
    @JavascriptInterface public void setWidget(String j) { AlrerexWidget.save(activity, j); }

    /**
     * Counts every stored item, including past ones that fire has not yet removed.
     */
    @JavascriptInterface public int pending() { return AlrerexAlarms.load(activity).size(); }

    /** إرسال تنبيه تجريبي بعد sec ثانية بنفس منطق الحالة الواقعية. */
    @JavascriptInterface public void test(int sec, String kind, String title, String body, String snd) {
        try {
            org.json.JSONObject o = new org.json.JSONObject();
            // Casting sec to long keeps the product from overflowing int. For example, sec = 10
            // gives an item ten seconds ahead with d set to test and no id, so notifyNow picks a
            // timestamp id.
            o.put("t", System.currentTimeMillis() + (long) sec * 1000L);
            o.put("k", kind); o.put("ti", title); o.put("b", body); o.put("s", snd); o.put("d", "test");
            AlrerexAlarms.addItem(activity, o);
        } catch (Exception ignored) {}
    }

    /** يحفظ عدد صلوات اليوم المسجّلة والسلسلة؛ لا يُرسَل تذكير السلسلة إذا بلغ العدد 5. */
    @JavascriptInterface public void setDone(String ds, int total, int streak) {
        // Writes done_<ds>, the key handle reads for streak items, so ds must match the d value
        // those items carry.
        AlrerexAlarms.sp(activity).edit().putInt("done_" + ds, total).putInt("streak", streak).apply();
    }

    @JavascriptInterface public boolean notifOk() {
        // From Android 13, the runtime grant is required before the app-level notification switch
        // is consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int g = activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS);
            if (g != android.content.pm.PackageManager.PERMISSION_GRANTED) return false;
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm.areNotificationsEnabled();
    }

    @JavascriptInterface public void askNotif() {
        activity.runOnUiThread(new Runnable() { public void run() {
            // Below Android 13 there is no runtime notification permission, so this does nothing;
            // 21 is the request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 21);
        }});
    }

    /** هل المنبّه الدقيق مسموح؟ (مهم للأذان في وقته على أندرويد 12+ حتى عند القفل). */
    @JavascriptInterface public boolean exactOk() { return AlrerexAlarms.exactOk(activity); }

    /** يفتح شاشة النظام لمنح إذن "المنبّهات والتذكيرات". */
    @JavascriptInterface public void askExact() {
        activity.runOnUiThread(new Runnable() { public void run() {
            try {
                // The settings screen exists only from Android 12, and a failure to open it is
                // ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Intent it = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    it.setData(android.net.Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(it);
                }
            } catch (Exception ignored) {}
        }});
    }

    /** يطلب إذني الموقع الدقيق والتقريبي على مستوى أندرويد. */
    @JavascriptInterface public void askLoc() {
        activity.runOnUiThread(new Runnable() { public void run() {
            // Asks for both location levels under request code 22, though locOk checks only the
            // fine one.
            activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}, 22);
        }});
    }

    @JavascriptInterface public boolean locOk() {
        return activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
            == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** إذن الكاميرا على مستوى النظام. */
    @JavascriptInterface public boolean camOk() {
        return activity.checkSelfPermission(android.Manifest.permission.CAMERA)
            == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
    @JavascriptInterface public void askCam() {
        activity.runOnUiThread(new Runnable() { public void run() {
            activity.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 23);
        }});
    }

    /** إيقاف الأذان فوراً. */
    @JavascriptInterface public void stopAdhan() {
        try {
            // The stop is sent as an action to AdhanService through startService, and any failure
            // is ignored.
            Intent i = new Intent(activity, AdhanService.class); i.setAction("com.alrerex.app.ADHAN_STOP");
            activity.startService(i);
        } catch (Exception ignored) {}
    }

    /** مشاركة صورة عبر نافذة مشاركة النظام: PNG base64 + نص. */
    @JavascriptInterface public boolean shareImage(String b64, final String text) {
        try {
            // Malformed base64 throws here and is reported as false.
            final byte[] png = Base64.decode(b64, Base64.DEFAULT);
            // The MediaStore path and pending flag used below need Android 10, so older versions
            // return false before anything is written.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.DISPLAY_NAME, "alrerex-aya-" + System.currentTimeMillis() + ".png");
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            cv.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Alrerex");
            // The entry stays pending until the bytes are written. IS_PENDING is then cleared so
            // the entry becomes readable.
            cv.put(MediaStore.Images.Media.IS_PENDING, 1);
            final Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            if (uri == null) return false;
            java.io.OutputStream os = activity.getContentResolver().openOutputStream(uri);
            // A failed write closes the stream and drops the pending entry.
            try { os.write(png); }
            catch (Exception e) { activity.getContentResolver().delete(uri, null, null); return false; }
            finally { os.close(); }
            ContentValues done = new ContentValues(); done.put(MediaStore.Images.Media.IS_PENDING, 0);
            activity.getContentResolver().update(uri, done, null, null);
            activity.runOnUiThread(new Runnable() { public void run() {
                try {
                    Intent si = new Intent(Intent.ACTION_SEND);
                    si.setType("image/png");
                    si.putExtra(Intent.EXTRA_STREAM, uri);
                    si.putExtra(Intent.EXTRA_TEXT, text);
                    // The read grant lets the chosen target open the content uri.
                    si.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(si, "مشاركة الآية"));
                } catch (Exception ignored) {}
            }});
            // True means the image was saved. The chooser opens later on the UI thread, and its
            // failures are not reported back.
            return true;
        } catch (Exception e) { return false; }
    }
}
