/*
 * Dispatches alarm broadcasts by action. ADHAN starts AdhanService for the prayer index in "idx".
 * PRE posts a ten-minute warning notification. REMIND shows one of four reminder kinds through
 * MainHelper. SNOOZE dismisses a reminder and re-arms it as a REMIND an hour later. Each branch
 * checks its own on/off preference, which defaults to enabled. After any non-null action,
 * including unrecognised ones, alarms are rescheduled and the countdown is refreshed.
 */
package com.alrerex.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import java.util.Calendar;

import unnamed.AdhanSettings;
import unnamed.ServiceStarter;
import unnamed.MainHelper;
import unnamed.NotificationHelper;

public class AdhanReceiver extends BroadcastReceiver {
    @Override public final void onReceive(Context c, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // A null intent or action returns here, so it skips the rescheduling and countdown refresh
        // at the end of this method.
        if (action == null) {
            return;
        }
        // Read once for all branches; a missing extra falls back to 0, the first entry of
        // prayerNames.
        int idx = intent.getIntExtra("idx", 0);
        if ("com.alrerex.app.ADHAN".equals(action)) {
            if (AdhanSettings.prefs(c).getBoolean("adhan_on", true)) {
                try {
                    Intent svc = new Intent(c, AdhanService.class).putExtra("idx", idx);
                    // From API 26 the start goes through ServiceStarter; the catch absorbs a
                    // failed start so the rescheduling below still runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ServiceStarter.start(c, svc);
                    else c.startService(svc);
                } catch (Exception e) { e.printStackTrace(); }
            }
        } else if ("com.alrerex.app.PRE".equals(action)) {
            if(AdhanSettings.prefs(c).getBoolean("pre_on", true)) {
                Context ctx = c.getApplicationContext();
                try {
                    NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        // Channels are created before building so the "pre_adhan" channel id
                        // exists on API 26+.
                        NotificationHelper.createChannels(ctx);
                        Notification.Builder b = NotificationHelper.createBuilder(ctx, "pre_adhan")
                            .setSmallIcon(R.drawable.ic_stat_alrerex)
                            .setLargeIcon(NotificationHelper.loadLargeIcon(ctx))
                            .setContentTitle("اقترب موعد صلاة " + AdhanSettings.prayerNames[idx])
                            .setContentText("بقي 10 دقائق على أذان " + AdhanSettings.prayerNames[idx])
                            .setContentIntent(NotificationHelper.createContentIntent(ctx))
                            .setAutoCancel(true)
                            .setColor(0xFF1FD1DC);
                        // Below API 26 there are no channels, so sound and priority are set on the
                        // notification itself.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            b.setPriority(Notification.PRIORITY_HIGH);
                        }
                        // The id 300 + idx gives each prayer its own slot, so a newer warning for
                        // the same prayer replaces the older one.
                        nm.notify(300 + idx, b.build());
                    }
                } catch (Exception ignored) {}
            }
        } else if ("com.alrerex.app.REMIND".equals(action)) {
            // تذكيرات: الكهف يوم الجمعة، الصيام، المناسبات، السحور.
            // يُتجاهَل التذكير المتأخر أكثر من 6 ساعات ما لم يكن مؤجَّلاً.
            int kind = intent.getIntExtra("kind", -1);
            long when = intent.getLongExtra("when", 0);
            long at = intent.getLongExtra("at", 0);
            boolean wasSnoozed = intent.getBooleanExtra("snoozed", false);
            Context ctx = c.getApplicationContext();
            try {
                // A reminder is fresh if it was snoozed, carries no scheduled time, or is at most
                // six hours late; e.g. at = 08:00 delivered at 15:00 is seven hours late and is
                // dropped.
                boolean fresh = wasSnoozed || at <= 0
                        || (System.currentTimeMillis() - at) <= 6L * 60 * 60 * 1000;
                if (fresh) {
                    Calendar cal = Calendar.getInstance();
                    // when, if set, is the day the reminder concerns; a snoozed delivery sends 0,
                    // so the current time is used.
                    if (when > 0) cal.setTimeInMillis(when);
                    if (kind == 0) {
                        if (AdhanSettings.prefs(ctx).getBoolean("kahf_on", true)) {
                            String note = "من قرأها يوم الجمعة أضاء له من النور ما بين الجمعتين.";
                            String big = note + "\n" + "رواه الحاكم والبيهقي، وصححه الألباني.\nويمتد وقتها من مغرب الخميس إلى مغرب الجمعة.";
                            // The same PendingIntent serves as both the tap target and the listen
                            // button.
                            PendingIntent listen = MainHelper.buildPendingIntent(ctx, 0, true);
                            MainHelper.showReminder(ctx, 0, "جمعة مباركة · سورة الكهف", note, big, listen, true, "استمع الآن", listen);
                        }
                    } else if (kind == 1) {
                        if (AdhanSettings.prefs(ctx).getBoolean("fast_on", true)) MainHelper.remindFast(ctx, cal);
                    } else if (kind == 2) {
                        if (AdhanSettings.prefs(ctx).getBoolean("occasions_on", true)) MainHelper.remindOccasions(ctx, cal);
                    } else if (kind == 3) {
                        if (AdhanSettings.prefs(ctx).getBoolean("suhoor_on", true)) MainHelper.remindSuhoor(ctx, cal);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        } else if ("com.alrerex.app.SNOOZE".equals(action)) {
            // kind is passed unchanged into the rescheduled REMIND, so the snoozed reminder
            // replays the same type.
            int kind = intent.getIntExtra("kind", -1);
            int nid = intent.getIntExtra("nid", 0);
            Context ctx = c.getApplicationContext();
            try {
                NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) nm.cancel(nid);
                AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    // One hour from now. It is also sent as "at", although "snoozed" already
                    // bypasses the six-hour check.
                    long trigger = System.currentTimeMillis() + 60L * 60 * 1000;
                    Intent rem = new Intent(ctx, AdhanReceiver.class).setAction("com.alrerex.app.REMIND")
                            .putExtra("kind", kind).putExtra("when", 0L)
                            .putExtra("at", trigger).putExtra("snoozed", true);
                    // Request code 520 + kind keeps one pending snooze per kind;
                    // FLAG_UPDATE_CURRENT lets a second snooze of the same kind overwrite the
                    // first one's extras.
                    PendingIntent pi = PendingIntent.getBroadcast(ctx, 520 + kind, rem, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    MainHelper.setExactAlarm(am, trigger, pi);
                }
            } catch (Exception ignored) {}
        }
        // Runs after every non-null action, once its branch has finished.
        AdhanSettings.rescheduleAlarms(c);
        NotificationHelper.showCountdown(c);
    }
}
