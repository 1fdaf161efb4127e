/*
 * Receives a broadcast carrying the payload as the "json" string extra and hands the parsed object
 * to ShortAdhan.fire; a missing extra or unparsable JSON does nothing.
 */
package com.alrerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortRemind extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        try {
            String js = intent.getStringExtra("json");
            if (js == null) return;
            // يمرّر الحمولة إلى آليّة الأذان القصير
            ShortAdhan.fire(ctx, new org.json.JSONObject(js));
        } catch (Exception e) {}
    }
}
