package com.alrerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** عند كل منبّه: ينفّذ ويُعيد الجدولة — يعمل حتى عند إغلاق التطبيق. */
public class AlrerexReceiver extends BroadcastReceiver {
    @Override public void onReceive(final Context c, Intent i) {
        // goAsync keeps the broadcast alive while fire runs off the main thread. finish() in
        // finally releases it even if fire throws.
        final PendingResult pr = goAsync();
        new Thread(new Runnable() { public void run() {
            try { AlrerexAlarms.fire(c); } catch (Exception ignored) {}
            finally { pr.finish(); }
        }}).start();
    }
}
