package com.alrerex.app;

import android.app.Application;

import unnamed.HijriCalendar;
import unnamed.NotificationHelper;

public class App extends Application {

    // حذف تكراري لمحتوى المجلد، مع حذف المجلد نفسه عند deleteSelf.
    public static void rm(java.io.File f, boolean deleteSelf) {
        if (f == null || !f.exists()) return;
        java.io.File[] kids = f.listFiles();
        if (kids != null) for (java.io.File k : kids) rm(k, true);
        if (deleteSelf) f.delete();
    }

    @Override public final void onCreate() {
        super.onCreate();
        // الإزاحة الهجرية (بين -1 و1) تُحمَّل مرة عند البدء.
        HijriCalendar.offset = Math.max(-1, Math.min(1,
                getApplicationContext().getSharedPreferences("alrerex_prefs", MODE_PRIVATE).getInt("hijri_offset", 0)));
        try {
            android.content.SharedPreferences sp = getSharedPreferences("alrerex_prefs", MODE_PRIVATE);
            // One-time cleanup that runs while the stored marker is below 8. Raising both numbers
            // runs it once more.
            if (sp.getInt("cache_clean_ver", 0) < 8) {
                // ذاكرات التطبيق المؤقتة فقط (ليست بيانات محفوظة).
                rm(getCacheDir(), false);
                rm(getCodeCacheDir(), false);
                rm(getExternalCacheDir(), false);
                sp.edit().putInt("cache_clean_ver", 8).apply();
            }
        } catch (Exception ignored) {}
        NotificationHelper.createChannels(this);
    }
}
