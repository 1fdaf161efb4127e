package com.alrerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** إعادة جدولة المنبّه بعد إعادة تشغيل الجهاز. */
public class AlrerexBoot extends BroadcastReceiver {
    @Override public void onReceive(Context c, Intent i) {
        // Alarms are cleared by a reboot, so the single alarm is re-armed from the stored list.
        AlrerexAlarms.scheduleNext(c);
    }
}
