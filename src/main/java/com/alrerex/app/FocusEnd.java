/*
 * Alarm receiver that ends the session only when the stored end is at most 1.5 s away, so a
 * slightly early alarm still ends it but a later end is kept.
 */
package com.alrerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// يُنهي التركيز عند حلول موعد انتهائه
public class FocusEnd extends BroadcastReceiver {
    @Override public void onReceive(Context c, Intent i){
        if(FocusStore.endAt(c) <= System.currentTimeMillis()+1500){
            FocusStore.setEnd(c, 0);
            c.stopService(new Intent(c, FocusService.class));
        }
    }
}
