/*
 * Widget for today's remembrance progress: the count n from the "azkar" object against its goal,
 * as a percentage, text and progress bar. Stale data shows a count of 0 and a prompt to open the
 * app in place of the chapter line.
 */
package com.alrerex.app;

import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONObject;

public class WdgAzkar extends WdgBase {
    String type() { return "azkar"; }
    void fill(Context ctx, RemoteViews v, int size, JSONObject d, boolean stale) throws Exception {
        JSONObject azkar = d.optJSONObject("azkar");
        txt(ctx, v, "g_t1", "تقدّم الأذكار");
        if (azkar == null) { txt(ctx, v, "g_t2", "—"); txt(ctx, v, "g_t3", "افتح أثر لتبدأ"); return; }
        // A goal of at least 1 avoids dividing by zero; the percentage is capped, so n=45 with
        // goal=30 gives 150, shown as 100.
        int n = stale ? 0 : azkar.optInt("n"), goal = Math.max(1, azkar.optInt("goal", 1));
        int pct = Math.min(100, (n * 100) / goal);
        txt(ctx, v, "g_t2", ar(pct) + "٪");
        txt(ctx, v, "g_t3", ar(n) + " من " + ar(goal) + " ذكر اليوم");
        txt(ctx, v, "g_t4", stale ? "افتح أثر لتحديث البيانات"
            : (pct >= 100 ? "ما شاء الله، أتممت أذكار اليوم" : azkar.optString("chapter")));
        int bar = rid(ctx, "g_bar", "id");
        // The bar is set only when the layout has a g_bar view.
        if (bar != 0) v.setProgressBar(bar, 100, pct, false);
    }
}
