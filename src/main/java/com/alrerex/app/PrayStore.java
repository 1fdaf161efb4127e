/*
 * Keeps a record of prayers marked as done, as JSON string arrays of "day|prayer" keys in a
 * private preferences file. add appends a key both to a rolling "done" list and to a "pend" list,
 * has searches "done", and take returns the pending list and empties it. The three methods are
 * static synchronized, so they lock on the class and their read-modify-write of the stored arrays
 * does not interleave within the process.
 */
package com.alrerex.app;

/** تخزين الصلوات المُعلَّمة محليّاً */
public class PrayStore {
    static android.content.SharedPreferences sp(android.content.Context ctx) {
        return ctx.getSharedPreferences("alrerex_pray", android.content.Context.MODE_PRIVATE);
    }
    /**
     * Stored text that fails to parse is swallowed and reported as not found.
     */
    static synchronized boolean has(android.content.Context ctx, String day, String prayer) {
        try {
            org.json.JSONArray arr = new org.json.JSONArray(sp(ctx).getString("done", "[]"));
            String key = day + "|" + prayer;
            for (int i = 0; i < arr.length(); i++) if (key.equals(arr.optString(i))) return true;
        } catch (Exception ignored) {}
        return false;
    }
    static synchronized void add(android.content.Context ctx, String day, String prayer) {
        try {
            String key = day + "|" + prayer;
            android.content.SharedPreferences sp = sp(ctx);
            // done: آخر 60 فقط إبقاءً على الحجم
            org.json.JSONArray d = new org.json.JSONArray(sp.getString("done", "[]"));
            org.json.JSONArray nd = new org.json.JSONArray();
            // Copies only the last 60 stored entries, so the list holds at most 61 once the new
            // key is added; with 75 stored, indexes 15 to 74 are kept.
            for (int i = Math.max(0, d.length() - 60); i < d.length(); i++) nd.put(d.optString(i));
            nd.put(key);
            // pend: يُستهلَك بـ take()
            org.json.JSONArray p = new org.json.JSONArray(sp.getString("pend", "[]"));
            p.put(key);
            // Both keys go in one synchronous commit, so "done" and "pend" are written together.
            sp.edit().putString("done", nd.toString()).putString("pend", p.toString()).commit();
        } catch (Exception ignored) {}
    }
    /** يُرجع الصلوات المُعلَّمة منذ آخر استهلاك ويُفرّغها */
    static synchronized String take(android.content.Context ctx) {
        try {
            android.content.SharedPreferences sp = sp(ctx);
            String p = sp.getString("pend", "[]");
            // The write is skipped when nothing is pending; the raw stored JSON text is returned
            // either way.
            if (!"[]".equals(p)) sp.edit().putString("pend", "[]").commit();
            return p;
        } catch (Exception e) { return "[]"; }
    }
}
