package com.alrerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** إعادة ضبط التركيز بعد إعادة التشغيل: يستعيد المؤقّت أو يصفّر الجلسات المنتهية. */
public class FocusBoot extends BroadcastReceiver {
    @Override public void onReceive(Context c, Intent i) {
        try {
            if (FocusStore.active(c)) {
                // The end alarm is lost on reboot, so it is re-armed at the stored end time.
                FocusAlarm.scheduleEnd(c, FocusStore.endAt(c));
                FocusBridge.launch(c); // يستعيد جلسة التركيز
            } else FocusStore.setEnd(c, 0);
            // The auto-start alarm is also cleared by reboot and is re-armed here.
            FocusAlarm.scheduleNext(c);
        } catch (Exception ignored) {}
    }
}
