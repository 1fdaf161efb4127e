/*
 * Refreshes the app widgets through AdhanSettings on any broadcast, without reading the intent.
 */
package com.alrerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AdhanSettings;

public class WidgetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        AdhanSettings.updateWidgets(context);
    }
}
