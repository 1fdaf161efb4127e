/*
 * Checks a news feed and a version file every 30 minutes when a network is available, and posts
 * notifications for unseen news items or a newer app version. `ensure` registers the periodic job
 * once. `onStartJob` runs `check` on a background thread and asks for a retry whenever `check`
 * fails. `check` calls `KhPoll.run`, then the news check, then the version check. Shared state
 * lives in the preferences returned by `AlrerexAlarms.sp`, under the keys `upd_on`,
 * `upd_notified`, `news_on` and `news_seen`.
 */
package com.alrerex.app;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** أخبار الموقع + تحديث أثر، كل ~30 د مع توفر الشبكة. */
public class NewsJob extends JobService {
    static final int JOB_ID = 7301;
    static final String NEWS_URL = "https://news-host.example/api/news";

    /** سجّل الفحص (دوري 30 د، مع شبكة) إن لم يكن مسجّلاً. */
    static void ensure(Context c) {
        try {
            JobScheduler js = (JobScheduler) c.getSystemService(JOB_SCHEDULER_SERVICE);
            // A job already pending under this ID is left alone, because scheduling the same ID
            // again would replace it.
            if (js.getPendingJob(JOB_ID) != null) return;
            JobInfo ji = new JobInfo.Builder(JOB_ID,
                    new ComponentName(c, NewsJob.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(30 * 60 * 1000L)
                    .setPersisted(true)
                    .build();
            js.schedule(ji);
        } catch (Exception ignored) {}
    }

    /**
     * Returning true tells the system that the work continues on the new thread, so `jobFinished`
     * must be called when it ends.
     */
    @Override public boolean onStartJob(final JobParameters p) {
        new Thread(new Runnable() { public void run() {
            boolean ok = check(NewsJob.this);
            // The second argument is needsReschedule: any failed check asks the scheduler for a
            // backoff retry.
            jobFinished(p, !ok);
        }}).start();
        return true;
    }
    @Override public boolean onStopJob(JobParameters p) { return true; }

    static boolean check(Context c) {
        // فحص المحتوى ثم الأخبار والتحديثات
        KhPoll.run(c);
        // Each result is stored before the `&&`, so the version check still runs when the news
        // check fails.
        boolean newsOk = checkNews(c);
        boolean versionOk = checkVersion(c);
        return newsOk && versionOk;
    }

    /** فحص version.json وإشعار بتحديث جديد (مرة واحدة لكل نسخة). */
    static boolean checkVersion(Context c) {
        try {
            SharedPreferences sp = AlrerexAlarms.sp(c);
            // Turning updates off counts as success, so it does not trigger a retry.
            if (!sp.getBoolean("upd_on", true)) return true;   // إيقاف التحديثات
            HttpURLConnection cx = (HttpURLConnection) new URL(
                    "https://news-host.example/version.json?t=" + System.currentTimeMillis()).openConnection();
            cx.setConnectTimeout(10000); cx.setReadTimeout(15000);
            if (cx.getResponseCode() != 200) { cx.disconnect(); return false; }
            StringBuilder sb = new StringBuilder(); String ln;
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(cx.getInputStream(), "UTF-8"))) {
                while ((ln = r.readLine()) != null) sb.append(ln);
            } finally { cx.disconnect(); }
            JSONObject o = new JSONObject(sb.toString());
            // A missing `latest` yields 0, which is not greater than any non-negative version
            // code.
            int latestCode = o.optInt("latest", 0);
            int curCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            if (latestCode > curCode) {
                // نُخطر مرة واحدة لهذا الـ latestCode
                if (sp.getInt("upd_notified", 0) != latestCode) {
                    String ver = o.optString("versionName", "");
                    AlrerexAlarms.notifyNow(c, "update",
                            "تحديث جديد لأثر" + (ver.length() > 0 ? " " + ver : ""),
                            "فيه نسخة أحدث من أثر. افتح التطبيق ثم قسم التحديثات لتحديثه واستكشاف الجديد.",
                            9001);
                    // The code is saved only after `notifyNow` returns; if that throws, the catch
                    // returns false and the next run tries again.
                    sp.edit().putInt("upd_notified", latestCode).apply();
                }
            }
            return true;
        } catch (Exception e) { return false; }
    }

    /** خبر واحد = إشعار صريح باسم الخبر+السطر الأول؛ خبران أو أكثر = إشعار واحد يعدّهم. */
    static boolean checkNews(Context c) {
        try {
            HttpURLConnection cx = (HttpURLConnection) new URL(
                    NEWS_URL + "?t=" + System.currentTimeMillis()).openConnection();
            cx.setConnectTimeout(10000); cx.setReadTimeout(15000);
            if (cx.getResponseCode() != 200) { cx.disconnect(); return false; }
            StringBuilder sb = new StringBuilder(); String ln;
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(cx.getInputStream(), "UTF-8"))) {
                while ((ln = r.readLine()) != null) sb.append(ln);
            } finally { cx.disconnect(); }
            JSONObject o = new JSONObject(sb.toString());
            // If `items` is missing, this throws, so the method returns false and `news_seen`
            // stays unchanged.
            JSONArray items = o.getJSONArray("items");
            SharedPreferences sp = AlrerexAlarms.sp(c);
            // A first run is detected by the key being absent, not by an empty list: after one
            // successful run, even `[]` marks later runs as normal.
            boolean firstRun = !sp.contains("news_seen");
            Set<String> seen = new HashSet<String>();
            if (!firstRun) {
                JSONArray prev = new JSONArray(sp.getString("news_seen", "[]"));
                for (int i = 0; i < prev.length(); i++) seen.add(prev.getString(i));
            }
            // كل معرّفات الأخبار الحالية تصير «مرئية».
            JSONArray cur = new JSONArray();
            JSONObject newest = null;   // أول خبر جديد في القائمة
            int newCount = 0;
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                String id = it.optString("id");
                // Items without an ID are neither counted nor remembered.
                if (id.length() == 0) continue;
                // `cur` holds only the current IDs, so an ID that drops out of the feed and later
                // returns counts as new again.
                cur.put(id);
                if (!seen.contains(id)) {
                    newCount++;
                    if (newest == null) newest = it;
                }
            }
            // التشغيل الأول = تسجيل صامت بلا إشعار.
            if (!firstRun && newCount > 0 && sp.getBoolean("news_on", true)) {
                String title, body;
                if (newCount == 1 && newest != null) {
                    title = newest.optString("title", "خبر جديد في أثر");
                    body = newest.optString("body", "").replace("\n", " ").trim();
                    // An example: a 200-character body becomes its first 160 characters plus "…".
                    // Newlines are replaced and the text trimmed first; the empty-body fallback is
                    // applied afterwards.
                    if (body.length() > 160) body = body.substring(0, 160) + "…";
                    if (body.length() == 0) body = "افتح أثر لقراءة الخبر.";
                } else {
                    title = "أخبار جديدة في أثر";
                    // With 3 new items, the body is "3", the fixed text, then the title of the
                    // first new item.
                    body = newCount + " أخبار جديدة. أحدثها: "
                            + (newest != null ? newest.optString("title", "") : "");
                }
                AlrerexAlarms.notifyNow(c, "news", title, body, 9100);
            }
            // The list is written on every successful parse, including the silent first run.
            sp.edit().putString("news_seen", cur.toString()).apply();
            return true;
        } catch (Exception e) { return false; }
    }
}
