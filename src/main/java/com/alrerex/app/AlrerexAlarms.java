/*
 * Keeps a time-sorted JSON list of items in SharedPreferences and drives it with one AlarmManager
 * alarm set for the earliest item. setItems and addItem save the list and then call scheduleNext.
 * When the alarm broadcast reaches fire, due items leave storage and handle dispatches each one by
 * its k value to the version check, ShortAdhan, AdhanService or notifyNow. The next alarm is then
 * set. notifyNow creates its channel on demand before posting.
 */
package com.alrerex.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** دورة واحدة: تخزين مواعيد محلّياً + منبّه دقيق + تنبيهات + تكرار تلقائي + فحص تحديث. */
public class AlrerexAlarms {
    /**
     * SharedPreferences file that holds the stored items, the done counts, the streak and the
     * flags read by AlrerexBridge.
     */
    static final String PREF = "alrerex_native";
    static final String VERSION_URL = "https://updates.example/version.json";

    static SharedPreferences sp(Context c) { return c.getSharedPreferences(PREF, Context.MODE_PRIVATE); }

    // ── تخزين المواعيد: [{t,k,ti,b,s,d,id}] ──
    static List<JSONObject> load(Context c) {
        // Returns whatever entries parsed before a failure, so bad stored JSON yields an empty or
        // partial list rather than an exception.
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(sp(c).getString("items", "[]"));
            for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        } catch (Exception ignored) {}
        return out;
    }
    static void save(Context c, List<JSONObject> list) {
        // Sorts the caller's list in place by t, with a missing t counting as 0. scheduleNext
        // relies on this mutation to find the earliest item at index 0.
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(x.optLong("t"), y.optLong("t"));
            }
        });
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.put(o);
        sp(c).edit().putString("items", a.toString()).apply();
    }

    /** استقبال دفعة من الويب (تنظيف المنتهي + جدولة). */
    static void setItems(Context c, String json) {
        try {
            JSONArray a = new JSONArray(json);
            List<JSONObject> keep = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                // Items at most a minute old are kept. An item 59 s past is saved, scheduleNext
                // clamps it to now + 1 s, and fire still treats it as due.
                if (o.optLong("t") > now - 60_000) keep.add(o);
            }
            save(c, keep);
        } catch (Exception ignored) {}
        // Runs even when the JSON fails to parse; in that case the stored list is left as it was
        // and only rescheduled.
        scheduleNext(c);
    }

    static void addItem(Context c, JSONObject o) {
        List<JSONObject> l = load(c);
        l.add(o);
        save(c, l);
        scheduleNext(c);
    }

    /**
     * A fixed action and request code 1 give every call the same PendingIntent identity. Each new
     * alarm therefore replaces the previous one, and cancel removes it, so only one alarm is
     * pending.
     */
    static PendingIntent alarmPi(Context c) {
        Intent i = new Intent(c, AlrerexReceiver.class).setAction("com.alrerex.app.ALARM");
        int f = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(c, 1, i, f);
    }

    static boolean exactOk(Context c) {
        // Below Android 12, exact alarms need no grant, so this reports true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        return am.canScheduleExactAlarms();
    }

    /** منبّه واحد على أقرب موعد — يُعاد ضبطه بعد كل تنفيذ. */
    static void scheduleNext(Context c) {
        NewsJob.ensure(c); // جدولة مهمة الأخبار
        List<JSONObject> l = load(c);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = alarmPi(c);
        // An empty list, including one from a failed load, cancels the pending alarm instead of
        // setting a new one.
        if (l.isEmpty()) { am.cancel(pi); return; }
        save(c, l); // يرتّب القائمة فيصبح أقرب موعد أوّلاً
        long at = l.get(0).optLong("t");
        long min = System.currentTimeMillis() + 1000;
        // Past or near times are pushed to one second ahead. An item with no t sorts first as 0,
        // fires about a second later, and is then dropped by fire's ten-minute window.
        if (at < min) at = min;
        try {
            // When exact alarms are allowed, setAlarmClock fires on time even in idle; otherwise
            // setAndAllowWhileIdle may be delayed. Any exception falls back to a plain RTC_WAKEUP
            // set.
            if (exactOk(c)) am.setAlarmClock(new AlarmManager.AlarmClockInfo(at, pi), pi);
            else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        } catch (Exception e) {
            am.set(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }

    /** يُستدعى عند حلول وقت: ينفّذ ما حان ثم يعيد الجدولة. */
    static void fire(Context c) {
        long now = System.currentTimeMillis();
        List<JSONObject> l = load(c);
        List<JSONObject> remain = new ArrayList<>();
        List<JSONObject> due = new ArrayList<>();
        for (JSONObject o : l) {
            long t = o.optLong("t");
            // With now = 1,000,000 ms, any t up to 1,003,000 counts as reached. Of those, t from
            // 400,000 up is handled and older ones are discarded, since only later items go to
            // remain.
            if (t <= now + 3000) {
                if (t >= now - 10 * 60_000) due.add(o); // فائت لأكثر من 10د يُتجاهل
            } else remain.add(o);
        }
        // Saving the remainder before handling lets handle append items, such as the next update
        // check, without them being overwritten.
        save(c, remain);
        for (JSONObject o : due) {
            try { handle(c, o); } catch (Exception ignored) {}
        }
        scheduleNext(c);
    }

    static void handle(Context c, JSONObject o) throws Exception {
        String k = o.optString("k");
        // Update-check items reschedule themselves a day later. addItemQuiet skips scheduleNext
        // because fire calls it once after all due items.
        if (k.equals("upd")) {
            checkUpdate(c);
            // أعد جدولة فحص التحديث بعد 24 ساعة
            JSONObject n = new JSONObject();
            n.put("t", System.currentTimeMillis() + 24 * 3_600_000L);
            n.put("k", "upd");
            addItemQuiet(c, n);
            return;
        }
        if (k.equals("streak")) {
            String day = o.optString("d");
            SharedPreferences p = sp(c);
            // Reads the count setDone stored under this item's d value.
            if (p.getInt("done_" + day, 0) >= 5) return; // صُلّيت كلّها → لا تذكير
            int streak = p.getInt("streak", 0);
            String b = streak > 0
                ? "سلسلتك الآن " + streak + " يوم. سجّل صلواتك قبل نهاية اليوم حتى لا تنقطع."
                : "سجّل صلواتك اليوم وابدأ سلسلة جديدة.";
            notifyNow(c, "streak", "لا تقطع سلسلة الصلاة", b, o.optInt("id", 0));
            return;
        }
        if (k.equals("short")) { ShortAdhan.fire(c, o); return; }
        if (k.equals("adhan")) {
            // When AdhanService.start returns false, the same title and body are posted on the
            // prayer channel instead.
            boolean svc = AdhanService.start(c, o.optString("ti"), o.optString("b"), o.optString("s", "default"));
            if (!svc) notifyNow(c, "prayer", o.optString("ti"), o.optString("b"), o.optInt("id", 0));
            return;
        }
        // Any other kind uses its k value as the channel id, so unknown kinds get chName's generic
        // name.
        notifyNow(c, k, o.optString("ti"), o.optString("b"), o.optInt("id", 0));
    }

    static void addItemQuiet(Context c, JSONObject o) { List<JSONObject> l = load(c); l.add(o); save(c, l); }

    /** يقرأ version.json ويُنبّه عند توفّر نسخة أحدث. */
    static void checkUpdate(Context c) {
        try {
            java.net.URL u = new java.net.URL(VERSION_URL + "?t=" + System.currentTimeMillis());
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(10000); conn.setReadTimeout(10000);
            StringBuilder sb = new StringBuilder(); String ln;
            try (java.io.BufferedReader r = new java.io.BufferedReader(
                new java.io.InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                while ((ln = r.readLine()) != null) sb.append(ln);
            } finally { conn.disconnect(); }
            JSONObject v = new JSONObject(sb.toString());
            // A missing latest field counts as 0 and never triggers a notice. The comparison is
            // against this package's versionCode.
            int latest = v.optInt("latest", 0);
            int cur = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            if (latest > cur) {
                String vn = v.optString("versionName", "");
                notifyNow(c, "update",
                    "تحديث جديد لأثر" + (vn.length() > 0 ? " " + vn : ""),
                    "فيه نسخة أحدث من أثر. افتح التطبيق ثم قسم التحديثات لتحديثه واستكشاف الجديد.", 9001);
            }
        } catch (Exception ignored) {}
    }

    // ── تنبيهات ──
    static String chName(String k) {
        // adhan_hi shares the prayer name, and any unlisted id gets the generic name.
        if (k.equals("prayer") || k.equals("adhan_hi")) return "أوقات الصلاة";
        if (k.equals("kahf")) return "سورة الكهف يوم الجمعة";
        if (k.equals("azkar")) return "أذكار عشوائية";
        if (k.equals("reading")) return "أذكار الصباح والمساء";
        if (k.equals("wird")) return "ورد القرآن";
        if (k.equals("salawat")) return "الصلاة على النبي";
        if (k.equals("streak")) return "سلسلة الصلاة";
        if (k.equals("update")) return "تحديثات أثر";
        if (k.equals("aya")) return "آية اليوم";
        if (k.equals("news")) return "أخبار أثر";
        if (k.equals("pre")) return "تذكير قبل الأذان";
        return "أثر";
    }
    static void ensureChannel(Context c, String id, int imp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is created only when absent, so the importance passed the first time is kept
        // and later values are ignored.
        if (nm.getNotificationChannel(id) == null)
            nm.createNotificationChannel(new NotificationChannel(id, chName(id), imp));
    }
    static int smallIcon(Context c) {
        int id = c.getResources().getIdentifier("ic_stat", "drawable", c.getPackageName());
        if (id == 0) id = c.getResources().getIdentifier("ic_launcher", "mipmap", c.getPackageName());
        return id;
    }
    static Notification.Builder builder(Context c, String ch) {
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(c, ch) : new Notification.Builder(c);
        b.setSmallIcon(smallIcon(c));
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        if (launch != null) {
            // Every notification uses request code 2, so with FLAG_UPDATE_CURRENT they all share
            // one PendingIntent that opens the launcher activity.
            int f = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            b.setContentIntent(PendingIntent.getActivity(c, 2, launch, f));
        }
        b.setAutoCancel(true);
        return b;
    }
    static void notifyNow(Context c, String ch, String title, String text, int id) {
        ensureChannel(c, ch, ch.equals("prayer") ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
        Notification.Builder b = builder(c, ch);
        b.setContentTitle(title); b.setContentText(text);
        b.setStyle(new Notification.BigTextStyle().bigText(text));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) b.setPriority(Notification.PRIORITY_DEFAULT);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 falls back to the current epoch second, so two such notifications within the same
        // second replace each other.
        nm.notify(id == 0 ? (int) (System.currentTimeMillis() / 1000) : id, b.build());
    }
}
