package com.alrerex.app;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * جسر الودجات — الواجهة تُسلسل بياناتها ([d]) وتناديها.
 * set(json) يحفظ البيانات في SharedPreferences ويُحدّث الودجات على الشاشة.
 */
public class WdgBridge {
    private final Activity activity;

    public WdgBridge(Activity activity) { this.activity = activity; }

    @JavascriptInterface
    public void set(String json) {
        try {
            Context ctx = activity.getApplicationContext();
            ctx.getSharedPreferences(WdgBase.PREF, Context.MODE_PRIVATE)
                    .edit().putString("d", json).apply();
            WdgBase.refreshAll(ctx);
        } catch (Throwable ignored) {}
    }

    @JavascriptInterface
    public int ver() { return 1; }
}
