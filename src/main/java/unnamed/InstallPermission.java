/*
 * Static helpers for the update file's lifetime: a check on install permission, deletion of stale
 * files named alrerex-<version>.apk, a SHA-256 comparison against the offered hash, and a progress
 * notification. Callers in the download path use them in that order.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alrerex.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** The update APK's helpers: install permission, cache files in cacheDir/updates, check and progress. */
public class InstallPermission {
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean canInstall(Context c) {
        // Before API 26 there is no per-app install permission to request, so the check passes.
        return Build.VERSION.SDK_INT < 26 || c.getPackageManager().canRequestPackageInstalls();
    }

    /** Removes the downloads of other versions than keepVersion (-1: all of them). */
    public static void cleanup(Context c, int keepVersion) {
        File[] files = new File(c.getCacheDir(), "updates").listFiles();
        // listFiles returns null when the folder is absent, for example before any download.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // A keepVersion of -1 matches only the name alrerex--1.apk, so every real download is
            // deleted.
            if (!f.getName().equals("alrerex-" + keepVersion + ".apk")) {
                f.delete();
            }
        }
    }

    /** Null when the file is the one offered (same SHA-256, when one is given), else the message to show. */
    public static String verifyApk(Context c, File f, UpdateInfo info) {
        // An empty hash skips the check and accepts the file.
        if (info.sha256.isEmpty()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[32768];
            // Reads in 32 KB chunks, so a large APK is hashed without being held in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            // toHex yields lowercase digits, so the offered hash must be lowercase to match.
            if (info.sha256.equals(toHex(digest.digest()))) {
                return null;
            }
        } catch (Exception e) {
        }
        // Reached on a mismatch and also on any read or digest error, so an unreadable file is
        // reported the same way.
        return "ملف التحديث لا يطابق النسخة المعروضة، أعد المحاولة.";
    }

    /** The download in notification 13: percent, -1 while unknown; 100 or more removes it. */
    public static void setProgress(Context c, int percent) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any value of 100 or above cancels the notification instead of drawing a full bar.
        if (percent >= 100) {
            nm.cancel(13);
            return;
        }
        // The channels are created before every post, so the updates channel exists even the first
        // time.
        NotificationHelper.createChannels(c);
        // 45 shows a bar at 45 of 100, while -1 shows an indeterminate bar, with the value clamped
        // to 0.
        nm.notify(13, NotificationHelper.createBuilder(c, "updates").setSmallIcon(R.drawable.ic_stat_alrerex)
                .setContentTitle("جارٍ تنزيل تحديث أثر").setOngoing(true)
                .setProgress(100, Math.max(0, percent), percent < 0).build());
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps leading zeros and formats a negative byte as unsigned, so 0x0a gives 0a,
            // -1 gives ff, and the result is twice the byte count.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
