/*
 * Shared base for the home-screen widgets. A subclass supplies type and fill. build picks a small,
 * medium or large layout, wg_<type>_<s|m|l>, from the widget's minimum size. It reads the JSON
 * stored under "d" in the "alrerex_wdg" preferences, marks it stale when its "day" is not today,
 * lets fill set the views and makes the root open the app. refreshAll rebuilds every placed widget
 * of the classes in ALL, then schedule arms one alarm that sends ACT back, so each refresh arms
 * the next one.
 */
package com.alrerex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/** قاعدة مشتركة للودجات — تبني RemoteViews من البيانات المكتوبة من الواجهة */
public abstract class WdgBase extends AppWidgetProvider {
    static final String PREF = "alrerex_wdg";
    static final String ACT = "com.alrerex.app.WDG_REFRESH";
    /**
     * The classes refreshAll rebuilds; each needs a no-argument constructor because it is created
     * with newInstance.
     */
    static final Class<?>[] ALL = {WdgStreak.class, WdgAyah.class, WdgAzkar.class, WdgPrayer.class};

    /** يُحوّل أرقام العدد إلى أرقام عربية-هندية */
    static String ar(long n) {
        String s = String.valueOf(n); StringBuilder b = new StringBuilder();
        // Adds 0x660 to the digit's value, so '7' becomes U+0667; a minus sign passes through, so
        // -42 gives "-٤٢".
        for (char c : s.toCharArray()) b.append((c >= '0' && c <= '9') ? (char)(c - '0' + 0x660) : c);
        return b.toString();
    }
    /* نوع الودجة، يدخل في اسم التخطيط wg_<type>_<size> */
    abstract String type();
    static int rid(Context ctx, String name, String type) {
        // Returns 0 when the name is not found; every helper below checks for 0 and skips, so a
        // layout lacking a view is left as it is.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    static JSONObject data(Context ctx) {
        try {
            String s = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("d", "{}");
            // Missing or unparsable data becomes an empty object, so fill sees no keys and stale
            // comes out true.
            return new JSONObject(s);
        } catch (Exception e) { return new JSONObject(); }
    }
    static String today() {
        // US locale keeps the digits ASCII, so the date compares with the stored "day" as plain
        // text.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
    static void txt(Context ctx, RemoteViews v, String name, CharSequence text) {
        int id = rid(ctx, name, "id");
        if (id != 0) v.setTextViewText(id, text);
    }
    static void vis(Context ctx, RemoteViews v, String name, boolean visible) {
        int id = rid(ctx, name, "id");
        if (id != 0) v.setViewVisibility(id, visible ? View.VISIBLE : View.GONE);
    }
    /** يضبط خلفية العنصر من drawable بالاسم */
    static void bg(Context ctx, RemoteViews v, String viewName, String drawableName) {
        int viewId = rid(ctx, viewName, "id");
        int resId = rid(ctx, drawableName, "drawable");
        if (viewId != 0 && resId != 0) v.setInt(viewId, "setBackgroundResource", resId);
    }
    static void color(Context ctx, RemoteViews v, String name, int color) {
        int id = rid(ctx, name, "id");
        if (id != 0) v.setTextColor(id, color);
    }

    /** 0 = ضيق جداً (سطر)، 1 = متوسط، 2 = كبير */
    static int sizeOf(Bundle opts) {
        int w = opts != null ? opts.getInt("appWidgetMinWidth", 110) : 110;
        int h = opts != null ? opts.getInt("appWidgetMinHeight", 110) : 110;
        // Width is checked first: 150x400 gives 0, 250x120 gives 1, and 250x200 gives 2; missing
        // options count as 110x110, giving 0.
        if (w < 190) return 0;
        if (h < 150) return 1;
        return 2;
    }

    RemoteViews build(Context ctx, int appWidgetId, AppWidgetManager mgr) {
        Bundle opts = mgr.getAppWidgetOptions(appWidgetId);
        int size = sizeOf(opts);
        String tag = size == 0 ? "s" : (size == 1 ? "m" : "l");
        RemoteViews v = new RemoteViews(ctx.getPackageName(),
                rid(ctx, "wg_" + type() + "_" + tag, "layout"));
        JSONObject d = data(ctx);
        boolean stale = !today().equals(d.optString("day", ""));
        // Exceptions from fill are swallowed, so a partly filled view still gets its click intent
        // and is shown.
        try { fill(ctx, v, size, d, stale); } catch (Exception ignore) {}
        // الضغط يفتح التطبيق دائماً
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null) {
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, launch,
                    PendingIntent.FLAG_IMMUTABLE);
            int root = rid(ctx, "g_root", "id");
            if (root != 0) v.setOnClickPendingIntent(root, pi);
        }
        return v;
    }

    abstract void fill(Context ctx, RemoteViews v, int size, JSONObject d, boolean stale) throws Exception;

    @Override public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        // Each widget is built in its own try, so one failure does not block the rest; schedule
        // then re-arms the alarm.
        for (int id : ids) { try { mgr.updateAppWidget(id, build(ctx, id, mgr)); } catch (Exception ignore) {} }
        schedule(ctx);
    }
    @Override public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle o) {
        // A resize rebuilds only this widget, which can switch it to another layout size.
        try { mgr.updateAppWidget(id, build(ctx, id, mgr)); } catch (Exception ignore) {}
    }
    @Override public void onEnabled(Context ctx) { refreshAll(ctx); }
    @Override public void onReceive(Context ctx, Intent intent) {
        // The refresh action is handled here before AppWidgetProvider's own dispatch; any other
        // action goes to super.
        if (intent != null && ACT.equals(intent.getAction())) { refreshAll(ctx); return; }
        super.onReceive(ctx, intent);
    }

    static void refreshAll(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        for (Class<?> c : ALL) {
            try {
                int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, c));
                if (ids == null || ids.length == 0) continue;
                // A fresh instance is made just to call build; it is not the receiver the system
                // created.
                WdgBase inst = (WdgBase) c.newInstance();
                for (int id : ids) mgr.updateAppWidget(id, inst.build(ctx, id, mgr));
            } catch (Exception ignore) {}
        }
        schedule(ctx);
    }

    /* منبّه واحد: بعد منتصف الليل أو بعد مرور الأذان القادم، أيّهما أقرب */
    static void schedule(Context ctx) {
        try {
            long now = System.currentTimeMillis();
            // نقطة تحديث ليلية: بعد منتصف الليل بخمس ثوانٍ
            Calendar mid = Calendar.getInstance();
            // Moves to tomorrow and then sets 00:00:05 local time; milliseconds keep their current
            // value.
            mid.add(Calendar.DAY_OF_YEAR, 1);
            mid.set(Calendar.HOUR_OF_DAY, 0); mid.set(Calendar.MINUTE, 0);
            mid.set(Calendar.SECOND, 5);
            long next = mid.getTimeInMillis();
            // + نقطة بعد ثانيتين من الأذان القادم
            SharedPreferences sp = ctx.getSharedPreferences("alrerex_native", Context.MODE_PRIVATE);
            // The "wd" array in "alrerex_native" holds objects with a time "t" in epoch ms. The
            // first entry more than one second ahead is taken and the loop stops, so the array's
            // order decides which one. With now at 1,000,000, t=1,000,500 is skipped and
            // t=1,300,000 sets next to 1,302,000 if that is before midnight.
            org.json.JSONArray wd = new org.json.JSONArray(sp.getString("wd", "[]"));
            for (int i = 0; i < wd.length(); i++) {
                long t = wd.getJSONObject(i).optLong("t", 0);
                if (t > now + 1000) { if (t + 2000 < next) next = t + 2000; break; }
            }
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // The alarm goes to WdgPrayer with ACT, whose inherited onReceive calls refreshAll and
            // so schedule again; request code 7 with FLAG_UPDATE_CURRENT replaces any earlier
            // alarm.
            Intent i = new Intent(ctx, WdgPrayer.class).setAction(ACT);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 7, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // RTC does not wake the device; the alarm is delivered once the device is awake, and
            // this call is inexact.
            am.setAndAllowWhileIdle(AlarmManager.RTC, next, pi);
        } catch (Exception ignore) {}
    }
    static String clock(long ms) {
        Calendar c = Calendar.getInstance(); c.setTimeInMillis(ms);
        int h = c.get(Calendar.HOUR_OF_DAY), m = c.get(Calendar.MINUTE);
        // 12-hour time with ASCII digits: 13:05 gives "1:05 م" and 00:30 gives "12:30 ص".
        String ap = h < 12 ? "ص" : "م"; h = h % 12; if (h == 0) h = 12;
        return h + ":" + (m < 10 ? "0" : "") + m + " " + ap;
    }
}
