package com.alrerex.app;

import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ويدجت السلسلة: السلسلة الحالية + صف الأيام السبعة + صلوات اليوم + أفضل سلسلة.
 */
public class WdgStreak extends WdgBase {

    // حروف أيام الأسبوع: سبت→جمعة
    static final String[] DAY_LETTERS = {"س", "ح", "ن", "ث", "ر", "خ", "ج"};
    /**
     * PRAYER_KEYS and PRAYER_NAMES are parallel and in the same order; PRAYER_KEYS holds the keys
     * matched against the td entries.
     */
    static final String[] PRAYER_KEYS = {"fajr", "dhuhr", "asr", "maghrib", "isha"};
    static final String[] PRAYER_NAMES = {"الفجر", "الظهر", "العصر", "المغرب", "العشاء"};

    @Override String type() { return "streak"; }

    @Override
    void fill(Context ctx, RemoteViews v, int size, JSONObject data, boolean stale) throws Exception {
        JSONObject streak = data.optJSONObject("streak");
        if (streak == null) {
            txt(ctx, v, "g_t2", "—");
            txt(ctx, v, "g_t3", "افتح أثر لتبدأ");
            return;
        }
        int cur = streak.optInt("cur");
        int best = streak.optInt("best");
        // Stale data shows no prayers done today.
        int todayN = stale ? 0 : streak.optInt("today");

        txt(ctx, v, "g_t1", "سلسلة الصلاة");
        txt(ctx, v, "g_t2", ar(cur));
        txt(ctx, v, "g_t3", "يوم متتالٍ");
        txt(ctx, v, "g_t4", stale ? "افتح أثر لتحديث البيانات"
                : "صلوات اليوم: " + ar(todayN) + " من ٥");
        txt(ctx, v, "g_best", "أفضل سلسلة: " + ar(best) + " يوم");

        JSONArray week = streak.optJSONArray("week");
        if (week != null) {
            // At most seven days, since DAY_LETTERS has seven letters.
            for (int i = 0; i < 7 && i < week.length(); i++) {
                JSONObject d = week.getJSONObject(i);
                int c = d.optInt("c");
                boolean fut = d.optInt("f") == 1;
                boolean frz = d.optInt("t") == 1;
                // With stale data, a day flagged t loses its count and draws as empty.
                if (frz && stale) c = 0;
                // Future wins; otherwise 5 or more is full, 1 to 4 partial and 0 none, each with a
                // _t variant when t is 1.
                String bg = fut ? "wg_dot_future"
                        : (c >= 5 ? (frz ? "wg_dot_full_t" : "wg_dot_full")
                                : (c > 0 ? (frz ? "wg_dot_part_t" : "wg_dot_part")
                                        : (frz ? "wg_dot_none_t" : "wg_dot_none")));
                bg(ctx, v, "g_d" + i, bg);
                txt(ctx, v, "g_d" + i, DAY_LETTERS[i]);
                color(ctx, v, "g_d" + i, (c >= 5 && !fut) ? 0xFF14110A : 0xFFFFFFFF);
            }
        }

        // صلوات اليوم خمسة شرائح
        JSONArray today = streak.optJSONArray("td");
        for (int i = 0; i < 5; i++) {
            boolean done = false;
            // A prayer counts as done only when its key appears in td and the data is not
            // stale.
            if (today != null && !stale) {
                for (int j = 0; j < today.length(); j++)
                    if (PRAYER_KEYS[i].equals(today.optString(j))) { done = true; break; }
            }
            bg(ctx, v, "g_p" + i, done ? "wg_chip_on" : "wg_chip_off");
            txt(ctx, v, "g_p" + i, PRAYER_NAMES[i]);
            color(ctx, v, "g_p" + i, done ? 0xFF14110A : 0xFFFFFFFF);
        }
    }
}
