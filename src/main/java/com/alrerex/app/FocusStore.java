package com.alrerex.app;

import android.content.Context;
import android.content.SharedPreferences;

// حالة تركيز وقت الصلاة
public class FocusStore {
    /**
     * endAt is stored in epoch ms; 0 means no session.
     */
    static SharedPreferences sp(Context c){ return c.getSharedPreferences("alrerex_focus", Context.MODE_PRIVATE); }
    static long endAt(Context c){ return sp(c).getLong("endAt", 0); }
    static void setEnd(Context c, long t){ sp(c).edit().putLong("endAt", t).apply(); }
    /**
     * Active only while the end time is strictly in the future.
     */
    static boolean active(Context c){ return endAt(c) > System.currentTimeMillis(); }
    // تطبيقات مسموحة أثناء التركيز: قائمة packages مفصولة بفاصلة
    static String allow(Context c){ return sp(c).getString("allow", ""); }
}
