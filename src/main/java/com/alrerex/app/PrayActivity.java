/*
 * Shows a full-screen prayer alert over the lock screen, built in code from the intent extras `n`,
 * `p`, `d`, `sub` and `json`. The "done" button records the prayer with `PrayStore.add`, silences
 * the alert and closes after a short thank-you. The remind button schedules a `ShortRemind`
 * broadcast 10 minutes later and closes. The close button only silences. The `closing` flag stops
 * repeated taps from acting twice, and `onNewIntent` resets it and rebuilds the screen for a new
 * alert.
 */
package com.alrerex.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrayActivity extends Activity {
    static final int GOLD = 0xFFD9B45A, GOLD_L = 0xFFE6C46E, INK = 0xFFEEF6F2;
    Typeface ruqaa, amiri, naskh;
    /**
     * This is set by the first tap on done or remind, and cleared only in `onNewIntent`.
     */
    boolean closing = false;

    /**
     * The value is rounded to the nearest pixel: 16 dp at density 2.75 gives 44 + 0.5, which
     * truncates to 44.
     */
    int dp(float v){ return (int)(v * getResources().getDisplayMetrics().density + 0.5f); }
    Typeface font(String n, Typeface fb){
        // Any loading failure returns the given fallback typeface.
        try { return Typeface.createFromAsset(getAssets(), "assets/"+n); } catch(Exception e){ return fb; }
    }
    TextView tv(String s, float sp, int color, Typeface f){
        TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(color);
        t.setTypeface(f); t.setGravity(Gravity.CENTER); t.setIncludeFontPadding(false); return t;
    }
    /**
     * A `fill` or `stroke` of 0 skips that part of the background.
     */
    TextView btn(String text, int fill, int stroke, int color, float sp, final Runnable r){
        TextView b = tv(text, sp, color, naskh);
        GradientDrawable g = new GradientDrawable(); g.setCornerRadius(dp(16));
        if (fill != 0) g.setColor(fill);
        if (stroke != 0) g.setStroke(dp(1.5f), stroke);
        b.setBackground(g); b.setMinHeight(dp(54)); b.setPadding(dp(8),dp(14),dp(8),dp(14));
        // The `Runnable` must be non-null unless this listener is replaced, as the done button
        // does.
        b.setClickable(true); b.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){ r.run(); }});
        return b;
    }

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // تظهر فوق شاشة القفل وتُشغّل الشاشة وتبقيها مضاءة:
        if (Build.VERSION.SDK_INT >= 27) { setShowWhenLocked(true); setTurnScreenOn(true); }
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try { getWindow().setStatusBarColor(0xFF0F3433); getWindow().setNavigationBarColor(0xFF06201F); } catch (Exception e) {}
        ruqaa = font("ArefRuqaa-Bold.ttf", Typeface.DEFAULT_BOLD);
        amiri = font("Amiri-Regular.ttf", Typeface.SERIF);
        naskh = font("NotoNaskhArabic-DCglz3Pf.ttf", Typeface.DEFAULT);
        build();
    }

    // تنبيه جديد والشاشة مفتوحة ⇒ أعد بناء الواجهة ببياناته.
    @Override protected void onNewIntent(Intent i) { super.onNewIntent(i); setIntent(i); closing = false; build(); }

    void build() {
        Intent it = getIntent();
        // Missing extras become empty strings; `json` alone may stay null and is passed on to the
        // reminder.
        final String name = it.getStringExtra("n") == null ? "" : it.getStringExtra("n");
        final String prayer = it.getStringExtra("p") == null ? "" : it.getStringExtra("p");
        final String date = it.getStringExtra("d") == null ? "" : it.getStringExtra("d");
        String sub = it.getStringExtra("sub") == null ? "" : it.getStringExtra("sub");
        final String json = it.getStringExtra("json");

        FrameLayout root = new FrameLayout(this);
        GradientDrawable bg = new GradientDrawable();
        bg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        bg.setColors(new int[]{0xFF1B5A53, 0xFF0F3433, 0xFF06201F});
        // The radial glow is centred at 50% of the width and 30% of the height, with a radius of
        // 560 dp.
        bg.setGradientCenter(0.5f, 0.3f); bg.setGradientRadius(dp(560));
        root.setBackground(bg); root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL); col.setGravity(Gravity.CENTER_HORIZONTAL);
        col.setPadding(dp(28), dp(36), dp(28), dp(28));

        // شارة علوية
        TextView badge = tv("أثر · تنبيه الصلاة", 13, 0xAAEEF6F2, naskh);
        // -1 and -2 are `MATCH_PARENT` and `WRAP_CONTENT`.
        col.addView(badge, new LinearLayout.LayoutParams(-1, -2));

        // This spacer (weight 1) and the one below (weight 1.2) split the leftover height, so the
        // content sits slightly above centre.
        col.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 1f));

        col.addView(new Moon(this), new LinearLayout.LayoutParams(dp(130), dp(130)));
        col.addView(new View(this), new LinearLayout.LayoutParams(-1, dp(26)));

        col.addView(tv("حان الآن موعد صلاة", 28, 0xDDEEF6F2, ruqaa), new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(-1, -2); pr.topMargin = dp(10);
        TextView pn = tv(name, 70, GOLD_L, ruqaa); pn.setShadowLayer(dp(14), 0, 0, 0x55D9B45A);
        col.addView(pn, pr);
        if (sub.length() > 0) {
            LinearLayout.LayoutParams sp2 = new LinearLayout.LayoutParams(-1, -2); sp2.topMargin = dp(14);
            col.addView(tv(sub, 15, 0xAAEEF6F2, naskh), sp2);
        }
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(-1, -2); vp.topMargin = dp(26);
        TextView verse = tv("«إِنَّ الصَّلَاةَ كَانَتْ عَلَى الْمُؤْمِنِينَ كِتَابًا مَوْقُوتًا»", 19, 0xCCEEF6F2, amiri);
        verse.setLineSpacing(0, 1.4f); col.addView(verse, vp);

        col.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 1.2f));

        // الأزرار
        TextView done = btn("تمّت الصلاة ✓", GOLD, 0, 0xFF06201F, 20, null);
        done.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){
            // ضغطة واحدة فقط: تسجّل الصلاة وتسكّت ثم تغلق.
            if (closing) return; closing = true;
            // The prayer is recorded only when both the prayer key and the date were supplied.
            if (prayer.length() > 0 && date.length() > 0) {
                PrayStore.add(PrayActivity.this, date, prayer);
            }
            clearRemind();
            done.setText("تقبّل الله طاعتك");
            // The 900 ms delay lets the thank-you text show; `Handler()` uses the main thread's
            // looper here.
            new Handler().postDelayed(new Runnable(){ public void run(){ finish(); }}, 900);
        }});
        done.setTypeface(naskh, Typeface.BOLD); col.addView(done, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL);
        TextView remind = btn("ذكّرني لاحقًا", 0x0AFFFFFF, 0x99D9B45A, 0xFFE6C46E, 17, new Runnable(){ public void run(){
            remind(json); }});
        // Close neither sets `closing` nor records anything.
        TextView close = btn("إغلاق", 0x08FFFFFF, 0x3AEEF6F2, 0xCCEEF6F2, 17, new Runnable(){ public void run(){ clearRemind(); finish(); }});
        // In the RTL row, remind sits on the right; its end margin and close's start margin
        // together leave a 16 dp gap.
        LinearLayout.LayoutParams ra = new LinearLayout.LayoutParams(0, -2, 1f); ra.setMarginEnd(dp(8));
        LinearLayout.LayoutParams ca = new LinearLayout.LayoutParams(0, -2, 1f); ca.setMarginStart(dp(8));
        row.addView(remind, ra); row.addView(close, ca);
        LinearLayout.LayoutParams rowp = new LinearLayout.LayoutParams(-1, -2); rowp.topMargin = dp(12);
        col.addView(row, rowp);

        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(-1, -2); hp.topMargin = dp(18);
        col.addView(tv("«تمّت الصلاة» تُسجَّل تلقائيًا في سلسلة الصلاة", 12, 0x77EEF6F2, naskh), hp);

        // `fillViewport` lets the column fill the screen so the weighted spacers work, while still
        // allowing scrolling on short screens.
        ScrollView sc = new ScrollView(this); sc.setFillViewport(true); sc.addView(col, new ViewGroup.LayoutParams(-1,-1));
        root.addView(sc, new FrameLayout.LayoutParams(-1, -1));
        // Rebuilding replaces the whole previous view tree.
        setContentView(root);
    }

    String today() { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()); }

    PendingIntent remindPi(String json) {
        // يُمرَّر json مع المنبّه.
        Intent i = new Intent(this, ShortRemind.class);
        if (json != null) i.putExtra("json", json);
        // A fixed request code with `FLAG_UPDATE_CURRENT` reuses one `PendingIntent` and refreshes
        // its extras, so a new reminder replaces any earlier pending one. `FLAG_IMMUTABLE` is
        // required from API 31.
        return PendingIntent.getBroadcast(this, 7412, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    /** يحذف الإشعار + يوقف الصوت (ShortSoundService). لا يلمس المؤجّل. */
    void clearRemind() {
        ShortSoundService.stop(this);
        // Cancels notification 7411; any exception is ignored.
        try { ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(7411); } catch (Exception e) {}
    }
    void remind(String json) {
        // نُسكّت الآن ونجدول تذكيرًا بعد ١٠ دقائق. لا حفظ.
        if (closing) return; closing = true;
        try {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // 600,000 ms is 10 minutes.
            long at = System.currentTimeMillis() + 600000L;
            PendingIntent pi = remindPi(json);
            // On API 31 and later without exact-alarm permission, this falls back to an inexact
            // alarm that may fire late; otherwise an exact alarm clock is set.
            if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
            else am.setAlarmClock(new AlarmManager.AlarmClockInfo(at, pi), pi);
        } catch (Exception e) {}
        // Silencing and finishing happen even if scheduling threw.
        clearRemind();
        finish();
    }

    class Moon extends View {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * A software layer is used because hardware-accelerated canvases before API 28 ignore
         * shadow layers on shapes.
         */
        Moon(Context c) { super(c); setLayerType(LAYER_TYPE_SOFTWARE, null);
            p.setColor(GOLD); p.setShadowLayer(dp(18), 0, 0, 0x66D9B45A); }
        @Override protected void onDraw(Canvas cv) {
            // The radius is 38% of the smaller side, for example about 49.4 dp in the 130 dp view.
            float cx = getWidth()/2f, cy = getHeight()/2f, r = Math.min(getWidth(), getHeight())*0.38f;
            Path full = new Path(); full.addCircle(cx, cy, r, Path.Direction.CW);
            // Subtracting a circle of 86% radius shifted left and up leaves a crescent on the
            // lower right side.
            Path cut = new Path(); cut.addCircle(cx - r*0.40f, cy - r*0.16f, r*0.86f, Path.Direction.CW);
            Path moon = new Path(); moon.op(full, cut, Path.Op.DIFFERENCE);
            cv.drawPath(moon, p);
        }
    }
}
