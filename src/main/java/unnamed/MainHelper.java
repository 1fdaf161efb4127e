/*
 * Posts reminder notifications on the reminders channel and schedules alarms. Each remind method
 * checks the next day or the month of the given Calendar, builds its text and calls showReminder
 * with a fixed kind (1, 2 or 3). The kind fixes the notification id 500 + kind and the snooze
 * request code 540 + kind, so a new reminder of one kind replaces the previous one. setExactAlarm
 * chooses exact or inexact wake-up alarms by what the platform allows.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alrerex.app.AdhanReceiver;
import com.alrerex.app.MainActivity;
import com.alrerex.app.R;

import java.util.ArrayList;
import java.util.Calendar;

/** تذكيرات السنن والمناسبات على قناة reminders، وضبط المنبّهات الدقيقة. */
public abstract class MainHelper {

    /** يفتح التطبيق؛ مع openKahf يفتح سورة الكهف في تبويب القرآن. */
    public static PendingIntent buildPendingIntent(Context ctx, int request, boolean openKahf) {
        Intent i = new Intent(ctx, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("open_kahf", openKahf);
        // The request code 600 + request keeps intents that differ only in extras apart, since
        // PendingIntent matching ignores extras; FLAG_UPDATE_CURRENT rewrites open_kahf on an
        // existing one.
        return PendingIntent.getActivity(ctx, 600 + request, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * إشعار تذكير من النوع kind (المعرّف 500 + kind). مع snooze يُضاف زر «ذكّرني بعد ساعة»
     * (SNOOZE إلى AdhanReceiver)، ومع actionLabel زر ثانٍ يرسل action.
     */
    public static void showReminder(Context ctx, int kind, String title, String text, String bigText,
            PendingIntent content, boolean snooze, String actionLabel, PendingIntent action) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // Channels are created before building, so the reminders channel exists when the first
        // reminder posts.
        NotificationHelper.createChannels(ctx);
        int nid = 500 + kind;
        // A null content intent falls back to NotificationHelper's default one.
        Notification.Builder b = NotificationHelper.createBuilder(ctx, "reminders")
                .setSmallIcon(R.drawable.ic_stat_alrerex)
                .setLargeIcon(NotificationHelper.loadLargeIcon(ctx))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(bigText))
                .setContentIntent(content != null ? content : NotificationHelper.createContentIntent(ctx))
                .setAutoCancel(true)
                .setColor(0xFF1FD1DC);
        // The extra action is added only when both label and intent are given, and before snooze,
        // so it shows first.
        if (actionLabel != null && action != null) b.addAction(R.drawable.ic_stat_alrerex, actionLabel, action);
        if (snooze) {
            // The broadcast carries the kind and the notification id: kind 3 sends nid 503 under
            // request code 543.
            Intent s = new Intent(ctx, AdhanReceiver.class).setAction("com.alrerex.app.SNOOZE")
                    .putExtra("kind", kind).putExtra("nid", nid);
            b.addAction(R.drawable.ic_stat_alrerex, "ذكّرني بعد ساعة", PendingIntent.getBroadcast(ctx, 540 + kind, s,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(nid, b.build());
    }

    /** في ليلة cal: تذكير بصيام الغد إن كان الاثنين أو الخميس، ما لم يحرم صيامه. */
    public static void remindFast(Context ctx, Calendar cal) {
        // The checks use the next day, so a call for Sunday night reminds about Monday.
        Calendar next = IslamicHolidays.addDays(cal, 1);
        if (!IslamicHolidays.isMondayOrThursday(next) || IslamicHolidays.isSpecialDay(HijriCalendar.toFields(next))) return;
        String day = IslamicHolidays.weekdayName(next);
        showReminder(ctx, 1, "صيام يوم " + day, "تذكير بصيام يوم " + day + " غدًا إن شاء الله.",
                "«تُعرض الأعمال يوم الاثنين والخميس، فأحب أن يُعرض عملي وأنا صائم». رواه الترمذي.",
                null, true, null, null);
    }

    /** في ليلة cal: تذكير بمناسبات اليوم الهجري التالي. */
    public static void remindOccasions(Context ctx, Calendar cal) {
        // Only the first of the next day's events is shown, and its description fills both the
        // short and the expanded text.
        ArrayList events = IslamicHolidays.findHolidaysOnDate(HijriCalendar.toFields(IslamicHolidays.addDays(cal, 1)));
        if (events.isEmpty()) return;
        HijriEvent e = (HijriEvent) events.get(0);
        showReminder(ctx, 2, e.name, e.description, e.description, null, true, null, null);
    }

    /** تذكير السحور في رمضان، مع وقت الإمساك (الفجر). */
    public static void remindSuhoor(Context ctx, Calendar cal) {
        // Index 1 of the Hijri fields is the month; outside month 9 nothing is posted.
        if (HijriCalendar.toFields(cal)[1] != 9) return;
        int[] t = AdhanSettings.prayerTimes(ctx, cal);
        // Without prayer times the text drops the imsak time; otherwise t[0] is formatted into it.
        String text = t == null ? "تسحّروا فإن في السحور بركة."
                : "الإمساك عند " + IslamicHolidays.formatTime(t[0]) + ". تسحّروا فإن في السحور بركة.";
        showReminder(ctx, 3, "وقت السحور", text, text, null, true, null, null);
    }

    /** بعد تعديل التاريخ الهجري: تُحدَّث ويدجت الصلاة القادمة (لا ويدجت تعرض التاريخ الهجري). */
    public static void refreshHijriViews(Context ctx) {
        AdhanSettings.updateWidgets(ctx);
    }

    /** منبّه دقيق يعمل في وضع السكون، وغير دقيق حين لا يُسمح بالدقيق. */
    public static void setExactAlarm(AlarmManager am, long at, PendingIntent pi) {
        try {
            // From API 31 exact alarms need permission; without it an inexact alarm that may still
            // fire while idle is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
            }
        } catch (Exception e) {
            // Any exception from the calls above falls back to a plain set, which gives up the
            // idle allowance.
            am.set(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }
}
