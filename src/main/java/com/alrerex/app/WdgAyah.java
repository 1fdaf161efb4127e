/*
 * Widget for the verse of the day: it reads the "ayah" map keyed by date, taking today's entry or,
 * when the data is not stale, the entry under the data's own "day". With no entry it shows a
 * prompt to open the app.
 */
package com.alrerex.app;

import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONObject;

public class WdgAyah extends WdgBase {
    String type() { return "ayah"; }
    void fill(Context ctx, RemoteViews v, int size, JSONObject d, boolean stale) throws Exception {
        JSONObject all = d.optJSONObject("ayah");
        JSONObject day = (all == null) ? null : all.optJSONObject(today());
        if (day == null && all != null && !stale) day = all.optJSONObject(d.optString("day"));
        txt(ctx, v, "g_t1", "آية اليوم");
        if (day == null) {
            txt(ctx, v, "g_t2", "افتح أثر لتحديث آية اليوم"); txt(ctx, v, "g_t3", ""); return;
        }
        String t = day.optString("t");
        // A limit of 120 characters at size 0 and 190 at size 1; at size 2 the limit is length +
        // 1, so nothing is cut.
        int lim = (size == 0) ? 120 : (size == 1 ? 190 : t.length()+1);
        // A 130-character verse at size 0 is cut to 120, then back to its last space, and "…" is
        // appended; with no space, lastIndexOf gives -1 and Math.max keeps one character.
        if (t.length() > lim) { t = t.substring(0, lim); t = t.substring(0, Math.max(1, t.lastIndexOf(' '))) + "…"; }
        txt(ctx, v, "g_t2", "﴿" + t + "﴾");
        txt(ctx, v, "g_t3", "سورة " + day.optString("n") + " · آية " + ar(day.optInt("v")));
    }
}
