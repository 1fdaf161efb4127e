/*
 * Sets AlarmManager alarms for the end of a focus session and for the next automatic start, each
 * as a broadcast to FocusEnd or FocusAuto under its own fixed request code. Exact alarm clocks are
 * used when permitted, otherwise an inexact idle-allowed alarm, with a plain set as the last
 * fallback.
 */
package com.alrerex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONArray;

/** جدولة دقيقة (حتى عند القفل) لنهاية التركيز وللجدولة التلقائية. */
public class FocusAlarm {
    /**
     * With no action, the intent is identified by its class and request code, so rescheduling
     * replaces the earlier alarm and cancel finds it.
     */
    static PendingIntent pi(Context c, Class<?> cls, int req) {
        Intent i = new Intent(c, cls);
        int fl = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(c, req, i, fl);
    }

    static void set(Context c, long at, PendingIntent pi) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
            else am.setAlarmClock(new AlarmManager.AlarmClockInfo(at, pi), pi);
        } catch (Exception e) { try { am.set(AlarmManager.RTC_WAKEUP, at, pi); } catch (Exception ignored) {} }
    }

    static void scheduleEnd(Context c, long at) { set(c, at, pi(c, FocusEnd.class, 7701)); }
    static void cancelEnd(Context c) { ((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).cancel(pi(c, FocusEnd.class, 7701)); }

    /** الجدولة التلقائية: أقرب موعد مستقبلي مخزّن (t). */
    static void scheduleNext(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent p = pi(c, FocusAuto.class, 7702);
        // Cancelling first means a disabled auto mode or an empty schedule leaves no alarm.
        am.cancel(p);
        try {
            if (!FocusStore.sp(c).getBoolean("auto", false)) return;
            JSONArray sched = new JSONArray(FocusStore.sp(c).getString("sched", "[]"));
            long now = System.currentTimeMillis(), best = 0;
            for (int i = 0; i < sched.length(); i++) {
                long t = sched.getJSONObject(i).getLong("t");
                // With now = 100,000, times 101,000, 150,000 and 120,000 give best = 120,000,
                // since 101,000 is not beyond now + 2 s; a best of 0 means none.
                if (t > now + 2000 && (best == 0 || t < best)) best = t;
            }
            if (best > 0) set(c, best, p);
        } catch (Exception ignored) {}
    }
}
