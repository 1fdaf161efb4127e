/*
 * Raises the short prayer-call alert from a JSON payload. It fills in a missing prayer name or id
 * from the title, drops the alert when PrayStore already has that prayer for the given day, and
 * posts a high-priority notification whose tap and full-screen intents open PrayActivity. It then
 * starts ShortSoundService for the audio and, when the app may draw over other apps, also launches
 * the activity directly. Any exception is swallowed, so a bad payload shows nothing.
 */
package com.alrerex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

public class ShortAdhan {

    static final String CH = "alrerex_short2";
    /**
     * One fixed notification id, also the PendingIntent request code, so each new alert replaces
     * the previous one.
     */
    static final int NID = 7411;
    /**
     * Pairs of prayer id and Arabic name, used to infer one from the other.
     */
    static final String[][] PN = {{"fajr","الفجر"},{"dhuhr","الظهر"},{"asr","العصر"},{"maghrib","المغرب"},{"isha","العشاء"}};

    public static void fire(android.content.Context ctx, org.json.JSONObject o) {
        try {
            String ti = o.optString("ti","");
            String prId = o.optString("p","");
            String prName = o.optString("n","");
            String day = o.optString("d","");
            String sub = o.optString("sub","");
            // An empty day or "test" marks a repeat alert: its day is blanked and the done-check
            // below is skipped.
            boolean repeat = (day.length()==0 || day.equals("test"));
            if (repeat) day = "";
            // استنتاج اسم الصلاة ومعرّفها من العنوان عند غيابهما
            for (String[] k : PN) {
                // The first pair in PN order whose name occurs in the title wins. With no "n" or
                // "p" and a title holding the noon prayer's name, this sets the name and, in the
                // same pass, the id "dhuhr".
                if (prName.length()==0 && ti.contains(k[1])) prName = k[1];
                if (prId.length()==0 && prName.equals(k[1])) prId = k[0];
            }
            // إن سُجّلت الصلاة مُؤدّاة فلا إخطار
            if (!repeat && prId.length() > 0 && PrayStore.has(ctx, day, prId)) return;
            if (ti.length()==0) ti = "حان الآن موعد صلاة "+prName;
            // A copy of the payload carrying the resolved fields, handed to the activity as
            // "json".
            org.json.JSONObject payload = new org.json.JSONObject(o.toString());
            payload.put("p", prId); payload.put("n", prName); payload.put("d", day); payload.put("ti", ti);

            Intent front = new Intent(ctx, PrayActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP with
            // SINGLE_TOP reuses a running PrayActivity instead of stacking another.
            front.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP
                    |Intent.FLAG_ACTIVITY_SINGLE_TOP);
            front.putExtra("p",prId); front.putExtra("n",prName); front.putExtra("d",day);
            front.putExtra("sub",sub); front.putExtra("json",payload.toString());
            // With the fixed request code, FLAG_UPDATE_CURRENT replaces the extras of the previous
            // alert's intent.
            PendingIntent pi = PendingIntent.getActivity(ctx, NID, front,
                    PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

            NotificationManager nm = (NotificationManager) ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            Notification.Builder b;
            if (Build.VERSION.SDK_INT >= 26) {
                // قناة بلا صوت: الصوت تُشغّله ShortSoundService أدناه
                NotificationChannel ch = new NotificationChannel(CH, "أذان قصير", NotificationManager.IMPORTANCE_HIGH);
                ch.enableVibration(true); ch.setSound(null,null);
                ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Re-creating an existing channel does not reset its sound or importance.
                nm.createNotificationChannel(ch);
                b = new Notification.Builder(ctx, CH);
            } else {
                b = new Notification.Builder(ctx);
                // Before API 26 there is no channel, so DEFAULT_ALL here includes the default
                // sound.
                b.setPriority(Notification.PRIORITY_HIGH); b.setDefaults(Notification.DEFAULT_ALL);
            }
            // The icon is looked up in the running package, then in com.alrerex.app, then the app
            // icon is used.
            int icon = ctx.getResources().getIdentifier("ic_stat","drawable",ctx.getPackageName());
            if (icon == 0) icon = ctx.getResources().getIdentifier("ic_stat","drawable","com.alrerex.app");
            b.setSmallIcon(icon != 0 ? icon : ctx.getApplicationInfo().icon);
            b.setContentTitle(ti);
            // Body text is "sub" when present, otherwise "b" from the incoming payload.
            b.setContentText(sub.length()>0 ? sub : o.optString("b",""));
            b.setCategory(Notification.CATEGORY_ALARM);
            b.setVisibility(Notification.VISIBILITY_PUBLIC);
            b.setAutoCancel(true);
            b.setContentIntent(pi);
            b.setFullScreenIntent(pi, true);   // يفتح الشاشة فوق القفل تلقائياً
            nm.notify(NID, b.build());

            // الصوت عبر خدمة أمامية تبدأ مع الإخطار
            try {
                Intent svc = new Intent(ctx, ShortSoundService.class);
                // Without an "s" key, "default" is sent, which ShortSoundService.file maps to the
                // default asset.
                svc.putExtra("s", o.optString("s","default"));
                if (Build.VERSION.SDK_INT >= 26) ctx.startForegroundService(svc);
                else ctx.startService(svc);
            } catch (Exception ignored) {}

            // Runs after the service try block, so a failure to start the sound does not stop this
            // launch.
            if (android.provider.Settings.canDrawOverlays(ctx)) ctx.startActivity(front);
        } catch (Exception e) {}
    }
}
