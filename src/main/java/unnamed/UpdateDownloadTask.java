/*
 * Blocking network and file work for one update, where every outcome reaches the
 * UpdateDownloadCallback only as a Runnable posted to PermissionChecker.handler. Every kind runs
 * the download branch, with first, second and third cast to a Context, an UpdateInfo and an
 * UpdateDownloadCallback. Files live in an updates folder under the cache dir, with one final apk
 * and one part file per versionCode. A final file that still verifies skips the network entirely.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/** Background work keyed by {@code kind}: download, verify and offer an APK update. */
public final class UpdateDownloadTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public UpdateDownloadTask(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override public void run() {
        switch (this.kind) {
            default: { // APK update download
                final Context ctx = (Context) first;
                final UpdateInfo info = (UpdateInfo) this.second;
                final UpdateDownloadCallback listener = (UpdateDownloadCallback) this.third;
                final Handler mainHandler = PermissionChecker.handler;
                final int version = info.versionCode;
                final File dir = new File(ctx.getCacheDir(), "updates");
                // mkdirs returns false when the folder already exists, so its result is not
                // checked. A folder that cannot be made shows up later as the FileOutputStream
                // failure caught below.
                dir.mkdirs();
                // Example: versionCode 42 gives a name ending in -42.apk, and the part file adds
                // .part to that name.
                final File f = new File(dir, "alrerex-" + version + ".apk");
                // Bytes go to ".part", so the final name only appears after a complete download
                // that passes verification.
                final File partFile = new File(f.getParentFile(), f.getName() + ".part");
                // A complete earlier download of the same version that still verifies is offered directly.
                if (!f.exists() || PermissionChecker.verifyApk(ctx, f, info) != null) {
                    // Progress is reset to -1 before the connection opens.
                    PermissionChecker.setProgress(ctx, -1);
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(info.url).openConnection();
                        // Allows up to 10 s to connect and 20 s per read. Caches are off so that
                        // an earlier response is not reused.
                        conn.setConnectTimeout(10_000); conn.setReadTimeout(20_000); conn.setUseCaches(false);
                        conn.setRequestProperty("User-Agent", "AlrerexAndroid/1.0");
                        final int code = conn.getResponseCode();
                        // Any status outside 200 to 299 becomes a failure that ends in result 0.
                        if (code < 200 || code >= 300) throw new Exception("HTTP " + code);
                        // The length is -1 when the server does not send one; the 200 MiB cap
                        // (209,715,200 bytes) is then enforced only on the bytes read.
                        final long total = conn.getContentLength();
                        // A declared length over the cap fails before any byte is read.
                        if (total > 200L * 1024 * 1024) throw new Exception("size");
                        final MessageDigest dg = MessageDigest.getInstance("SHA-256");
                        // last starts at -2, a value p never takes, so the first chunk always
                        // posts a progress value.
                        long got = 0; int last = -2;
                        try (InputStream in = conn.getInputStream();
                             OutputStream out = new FileOutputStream(partFile)) {
                            // Each 32 KiB chunk is written, hashed and counted before the size and
                            // progress checks.
                            final byte[] buf = new byte[32768]; int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n); dg.update(buf, 0, n); got += n;
                                // The cap is checked per chunk, so at most one buffer past the cap
                                // reaches the part file before the throw.
                                if (got > 200L * 1024 * 1024) throw new Exception("size");
                                // Whole percent: 52,428,800 of 104,857,600 bytes gives 50. A post
                                // is made only when the value changes, and an unknown length posts
                                // -1 once.
                                final int p = total > 0 ? (int) (100 * got / total) : -1;
                                // 100 * got is long arithmetic. At the cap it is about 2.1e10, far
                                // inside the range of long, so the percent cannot overflow.
                                if (p != last) { last = p; mainHandler.post(new ProgressPost(listener, p)); }
                            }
                        }
                        // Bodies under 102,400 bytes fail as a generic error.
                        if (got < 100 * 1024) throw new Exception("tiny");
                        // An empty expected hash skips the digest check; otherwise the strings
                        // must match exactly. A mismatch reports result 1, while other failures
                        // report 0.
                        if (!info.sha256.isEmpty() && !info.sha256.equals(PermissionChecker.toHex(dg.digest()))) {
                            // The rejected part file is deleted, so the next attempt starts from
                            // nothing.
                            partFile.delete(); mainHandler.post(new ResultPost(listener, 1));
                        } else {
                            // The old APK is removed before the rename puts the new file in its
                            // place.
                            f.delete(); if (!partFile.renameTo(f)) throw new Exception("rename");
                            // The saved APK is verified again before it is offered for install.
                            final String mismatch = PermissionChecker.verifyApk(ctx, f, info);
                            // The verifyApk message travels to the callback through BackgroundTask
                            // 7 after the file is removed.
                            if (mismatch != null) { f.delete(); mainHandler.post(new BackgroundTask(listener, 7, mismatch)); }
                            else mainHandler.post(new InstallPost(listener, f, 0));
                        }
                    } catch (final Exception e) {
                        // Any failure removes the partial file.
                        partFile.delete(); mainHandler.post(new ResultPost(listener, 0));
                    } finally { if (conn != null) conn.disconnect(); }
                    // Returning here leaves the reuse post below to the case of an existing file
                    // that verified.
                    return;
                }
                // Flag 1 marks an APK reused from an earlier download; 0 marks a fresh one.
                mainHandler.post(new InstallPost(listener, f, 1));
            }
            break;
        }
    }
}
