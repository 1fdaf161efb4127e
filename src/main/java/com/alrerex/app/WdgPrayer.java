/*
 * Fills a next-prayer widget from the JSON array saved under "wd" in shared preferences, where
 * each entry holds a time "t" in epoch milliseconds and a name "n". The first entry later than now
 * supplies the name, clock time and a live countdown. Up to five chips then show the block of five
 * entries containing it. With no future entry, an update prompt replaces the countdown.
 */
package com.alrerex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ويدجت "الصلاة التالية": اسم الصلاة + عد تنازلي حي + شبكة مواقيت اليوم.
 */
public class WdgPrayer extends WdgBase {

    @Override String type() { return "prayer"; }

    @Override
    void fill(Context ctx, RemoteViews v, int widgetId, JSONObject data, boolean stale) throws Exception {
        SharedPreferences sp = ctx.getSharedPreferences("alrerex_native", Context.MODE_PRIVATE);
        JSONArray wd = new JSONArray(sp.getString("wd", "[]"));
        long now = System.currentTimeMillis();

        int next = -1;
        for (int i = 0; i < wd.length(); i++) {
            // Taking the first later entry assumes ascending times; entries without "t" read as 0
            // and never qualify.
            if (wd.getJSONObject(i).optLong("t") > now) { next = i; break; }
        }
        txt(ctx, v, "g_t1", "الصلاة القادمة");
        int cdId = rid(ctx, "g_cd", "id");
        if (next < 0) {
            txt(ctx, v, "g_t2", "أثر");
            txt(ctx, v, "g_t3", "افتح أثر لتحديث المواقيت");
            if (cdId != 0) v.setViewVisibility(cdId, View.GONE);
            return;
        }
        JSONObject p = wd.getJSONObject(next);
        long t = p.optLong("t");
        txt(ctx, v, "g_t2", p.optString("n"));
        txt(ctx, v, "g_t3", clock(t));
        if (cdId != 0) {
            // عد تنازلي حي حتى موعد الصلاة
            v.setViewVisibility(cdId, View.VISIBLE);
            v.setChronometerCountDown(cdId, true);
            // The chronometer counts on the elapsedRealtime clock, so the wall-clock gap is added:
            // a prayer 90 seconds away gives elapsedRealtime plus 90000.
            v.setChronometer(cdId, SystemClock.elapsedRealtime() + (t - now), null, true);
        }

        // شبكة المواقيت: صلوات الفترة الحالية
        int group = (next / 5) * 5;
        // The group start rounds next down to a multiple of five, so next 7 shows entries 5
        // through 9.
        for (int i = 0; i < 5; i++) {
            int idx = group + i;
            if (idx >= wd.length()) break;
            JSONObject pr = wd.getJSONObject(idx);
            boolean isNext = idx == next;
            boolean past = pr.optLong("t") <= now;
            txt(ctx, v, "g_p" + i, pr.optString("n") + "\n" + clock(pr.optLong("t")));
            bg(ctx, v, "g_p" + i, isNext ? "wg_chip_on" : "wg_chip_off");
            color(ctx, v, "g_p" + i,
                    isNext ? 0xFF14110A : (past ? 0x99FFFFFF : 0xFFFFFFFF));
        }
    }
}
