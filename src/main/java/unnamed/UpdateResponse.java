/*
 * LoadCallback that caches each JSON answer with the time given at construction. It then hands on
 * an UpdateInfo only when its versionCode exceeds the installed one. cached rebuilds the same
 * answer from prefs without a request, and both paths go through newer, so they apply the same
 * test.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The answer of updates.example/version.json. It is kept in the prefs (update_json, update_time),
 * and a version newer than the installed one goes to onResult (ActivityCallback 3).
 */
public final class UpdateResponse implements LoadCallback {
    public final SharedPreferences prefs;
    public final long now;
    public final Context context;
    public final ActivityCallback onResult;

    public UpdateResponse(SharedPreferences prefs, long now, Context context, ActivityCallback onResult) {
        this.prefs = prefs;
        this.now = now;
        this.context = context;
        this.onResult = onResult;
    }

    @Override
    public void publish(Object result) {
        // A null or non-JSON result returns before the cache write, so a failed load keeps the
        // earlier cached answer.
        if (!(result instanceof JSONObject)) {
            return;
        }
        // apply writes the prefs in the background and does not report failure.
        prefs.edit().putString("update_json", result.toString()).putLong("update_time", now).apply();
        UpdateInfo info = newer(context, (JSONObject) result);
        if (info != null) {
            onResult.onResult(info);
        }
    }

    /** The cached answer, if it offers a version newer than the installed one. */
    public static UpdateInfo cached(Context c) {
        try {
            // With nothing cached, an empty object gives latest 0, which is not above any positive
            // installed versionCode, so the result is null.
            return newer(c, new JSONObject(AdhanSettings.prefs(c).getString("update_json", "{}")));
        } catch (Exception e) {
            return null;
        }
    }

    public static UpdateInfo newer(Context c, JSONObject json) {
        UpdateInfo info = new UpdateInfo();
        // "latest" as AlrerexAlarms and NewsJob read the same file; 0 when missing.
        info.versionCode = json.optInt("latest", 0);
        info.versionName = json.optString("versionName", "");
        info.notes = json.optString("notes", "");
        info.forced = json.optBoolean("forced", false);
        info.url = json.optString("url", "");
        // The hash is lowercased so that one given in uppercase still matches the lowercase hex
        // the download compares it with.
        info.sha256 = json.optString("sha256", "").toLowerCase();
        try {
            // Example: latest 12 against installed 11 returns info, while 11 or less returns null.
            // A failed package lookup also returns null.
            return info.versionCode > c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode ? info : null;
        } catch (Exception e) {
            return null;
        }
    }
}
