package com.alrerex.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import unnamed.AdhanSettings;

/**
 * Every callback redraws all widgets through the same call, whatever ids changed.
 */
public class AlrerexWidget extends AppWidgetProvider {
    @Override public final void onEnabled(Context c) { AdhanSettings.updateWidgets(c);}
    @Override public final void onDisabled(Context c) { AdhanSettings.updateWidgets(c);}
    @Override public final void onUpdate(Context c, AppWidgetManager m, int[] ids) { AdhanSettings.updateWidgets(c); }

    // تغيير حجم الأداة يطلق هذا الحدث فيُعاد رسمها.
    @Override public final void onAppWidgetOptionsChanged(Context c, AppWidgetManager m, int id, Bundle opts) {
        AdhanSettings.updateWidgets(c);
    }

    /** يحفظ مواقيت ودجة الصلاة [{t,n}] كما تمرّرها الواجهة، ثم يُحدّث الودجات. */
    public static void save(Context c, String j) {
        AlrerexAlarms.sp(c).edit().putString("wd", j).apply();
        WdgBase.refreshAll(c);
    }
}
