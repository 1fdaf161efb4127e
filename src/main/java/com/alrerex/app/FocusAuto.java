/*
 * When the automatic-focus alarm arrives, starts a session of autoMin minutes (15 by default) if
 * auto mode is on, no session is active and FocusBridge.permsOk passes, then sets the next alarm.
 */
package com.alrerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** الجدولة التلقائية: يبدأ التركيز تلقائياً عند الموعد المجدول. */
public class FocusAuto extends BroadcastReceiver {
    @Override public void onReceive(Context c, Intent i) {
        try {
            int min = FocusStore.sp(c).getInt("autoMin", 15);
            if (FocusStore.sp(c).getBoolean("auto", false) && !FocusStore.active(c)
                && FocusBridge.permsOk(c)) FocusBridge.begin(c, min);
        } catch (Exception ignored) {}
        FocusAlarm.scheduleNext(c); // جدولة الموعد التالي
    }
}
