/*
 * Computes the daily prayer times from the stored coordinates, method and madhab with the adhan
 * library, and uses them for the home screen widget and for exact alarms sent to AdhanReceiver.
 * prayerTimes gives minutes after local midnight for one day; nextPrayerTimes turns today's and
 * tomorrow's times into the next epoch time of each prayer, which updateWidgets and
 * rescheduleAlarms consume. Alarms hold times computed when they were set, so rescheduleAlarms has
 * to run again after the location, the method, the madhab or a reminder option changes. Stored
 * settings are read through prefs.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.alrerex.app.AdhanReceiver;
import com.alrerex.app.AlrerexWidget;
import com.alrerex.app.MainActivity;
import com.alrerex.app.R;
import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.util.Calendar;
import java.util.Date;

/**
 * إعدادات الأذان ومواقيت الصلاة (ملف alrerex_prefs): المواقيت للموقع المحفوظ، وجدولة منبّهات
 * الأذان وما قبله والتذكيرات في AdhanReceiver.
 */
public abstract class AdhanSettings {

    /**
     * The order matches the arrays from prayerTimes and nextPrayerTimes: index 0 is fajr, through
     * index 4, isha.
     */
    public static final String[] prayerNames = {"الفجر", "الظهر", "العصر", "المغرب", "العشاء"};

    // طرق الحساب بترقيمها المعروف؛ 19 (الجزائر) هي الافتراضية.
    public static final int[] methodIds = {19, 3, 5, 4, 2, 1, 9, 10};
    public static final String[] methodNames = {
            "الجزائر", "رابطة العالم الإسلامي", "الهيئة المصرية العامة للمساحة", "أم القرى",
            "أمريكا الشمالية (ISNA)", "جامعة العلوم الإسلامية بكراتشي", "الكويت", "قطر"
    };

    public static SharedPreferences prefs(Context c) {
        // The application context makes the same preferences file come back whatever context the
        // caller passes.
        return c.getApplicationContext().getSharedPreferences("alrerex_prefs", Context.MODE_PRIVATE);
    }

    public static boolean hasLocation(Context c) {
        // Both keys must exist; a half-saved location counts as none.
        return prefs(c).contains("p_lat") && prefs(c).contains("p_lon");
    }

    /**
     * Ids without a case, 19 included, take the default branch.
     */
    public static CalculationParameters parameters(int methodId) {
        CalculationParameters p;
        switch (methodId) {
            case 3: p = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters(); break;
            case 5: p = CalculationMethod.EGYPTIAN.getParameters(); break;
            case 4: p = CalculationMethod.UMM_AL_QURA.getParameters(); break;
            case 2: p = CalculationMethod.NORTH_AMERICA.getParameters(); break;
            case 1: p = CalculationMethod.KARACHI.getParameters(); break;
            case 9: p = CalculationMethod.KUWAIT.getParameters(); break;
            case 10: p = CalculationMethod.QATAR.getParameters(); break;
            // الجزائر: الفجر 18°، العشاء 17°.
            default: p = new CalculationParameters(18, 17.0); break;
        }
        return p;
    }

    /** المواقيت الخمس بالدقائق منذ منتصف الليل المحلي لليوم المعطى، أو null دون موقع محفوظ. */
    public static int[] prayerTimes(Context c, Calendar day) {
        if (!hasLocation(c)) return null;
        SharedPreferences sp = prefs(c);
        // Coordinates are stored as the raw bits of a double in long preferences, so they come
        // back exactly as saved.
        Coordinates where = new Coordinates(Double.longBitsToDouble(sp.getLong("p_lat", 0L)),
                Double.longBitsToDouble(sp.getLong("p_lon", 0L)));
        CalculationParameters params = parameters(sp.getInt("calc_method", 19));
        // calc_school 1 picks Hanafi, and any other value picks Shafi.
        params.madhab = sp.getInt("calc_school", 0) == 1 ? Madhab.HANAFI : Madhab.SHAFI;
        PrayerTimes pt = new PrayerTimes(where, new DateComponents(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)), params);
        Date[] all = {pt.fajr, pt.dhuhr, pt.asr, pt.maghrib, pt.isha};
        int[] minutes = new int[5];
        // The clone keeps the day's time zone while leaving the caller's Calendar unchanged by
        // setTime.
        Calendar local = (Calendar) day.clone();
        for (int i = 0; i < 5; i++) {
            local.setTime(all[i]);
            // Example: a prayer at 13:05 local time becomes 13 * 60 + 5 = 785.
            minutes[i] = local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE);
        }
        return minutes;
    }

    /** الموعد القادم لكل صلاة (اليوم، أو غدًا لما مضى)، أو null دون موقع محفوظ. */
    public static long[] nextPrayerTimes(Context c) {
        Calendar today = Calendar.getInstance();
        // Null means no location; tomorrow's times are then never computed.
        int[] todayTimes = prayerTimes(c, today);
        if (todayTimes == null) return null;
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        int[] tomorrowTimes = prayerTimes(c, tomorrow);
        long now = System.currentTimeMillis();
        long[] out = new long[5];
        for (int i = 0; i < 5; i++) {
            out[i] = MainActivity.minutesToMillis(today, todayTimes[i]);
            // The <= means a prayer falling at this very millisecond counts as past.
            if (out[i] <= now) out[i] = MainActivity.minutesToMillis(tomorrow, tomorrowTimes[i]);
        }
        return out;
    }

    /** يعيد رسم ودجات AlrerexWidget: الصلاة القادمة من المواقيت المحسوبة هنا. */
    public static void updateWidgets(Context c) {
        Context ctx = c.getApplicationContext();
        AppWidgetManager m = AppWidgetManager.getInstance(ctx);
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.alrerex_widget);
        long[] times = nextPrayerTimes(ctx);
        if (times == null) {
            v.setTextViewText(R.id.w_name, "افتح أثر لتحديد موقعك");
            v.setTextViewText(R.id.w_time, "");
        } else {
            int i = 0;
            // The earliest of the five next times is the coming prayer; ties keep the lower index.
            for (int j = 1; j < 5; j++) if (times[j] < times[i]) i = j;
            v.setTextViewText(R.id.w_name, "الصلاة القادمة: " + prayerNames[i]);
            v.setTextViewText(R.id.w_time, "عند الساعة " + DateFormat.format("h:mm a", times[i]));
        }
        // One RemoteViews is pushed to every placed instance of the widget at once; with none
        // placed, the id array is empty.
        m.updateAppWidget(m.getAppWidgetIds(new ComponentName(ctx, AlrerexWidget.class)), v);
    }

    /** لا يُختار صوت أذان في هذا الإصدار: null يجعل AdhanService يستعمل رنّة المنبّه. */
    public static Uri adhanUri(Context c, int idx) {
        return null;
    }

    public static void rescheduleAlarms(Context c) {
        Context ctx = c.getApplicationContext();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        long[] next = nextPrayerTimes(ctx);
        if (next == null) {
            // دون موقع لا مواقيت: تُلغى المنبّهات السابقة.
            for (int i = 0; i < 5; i++) {
                // PendingIntent matching uses the request code and the intent's action and
                // component, not its extras, so these rebuilt intents find the ones scheduled
                // below.
                am.cancel(alarm(ctx, "com.alrerex.app.ADHAN", 100 + i, i));
                am.cancel(alarm(ctx, "com.alrerex.app.PRE", 200 + i, i));
            }
            for (int k = 0; k < 4; k++) am.cancel(alarm(ctx, "com.alrerex.app.REMIND", 400 + k, k));
            return;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            // Request codes 100 + i, 200 + i and 400 + k keep every prayer and reminder a separate
            // alarm; scheduling again with the same code replaces the earlier alarm.
            MainHelper.setExactAlarm(am, next[i], alarm(ctx, "com.alrerex.app.ADHAN", 100 + i, i));
            // Ten minutes earlier: a 13:00 prayer gives 12:50.
            long pre = next[i] - 10 * 60 * 1000L;
            // فات وقت التنبيه المسبق لهذه الصلاة: يُؤخذ موعد اليوم التالي.
            if (pre <= now) pre += 24 * 60 * 60 * 1000L;
            MainHelper.setExactAlarm(am, pre, alarm(ctx, "com.alrerex.app.PRE", 200 + i, i));
        }
        for (int k = 0; k < 4; k++) scheduleRemind(ctx, am, k, now);
    }

    public static PendingIntent alarm(Context ctx, String action, int request, int idx) {
        Intent i = new Intent(ctx, AdhanReceiver.class).setAction(action).putExtra("idx", idx).putExtra("kind", idx);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching intent; idx is sent both as idx
        // and as kind.
        return PendingIntent.getBroadcast(ctx, request, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * أقرب موعد لتذكير من النوع kind خلال ثمانية أيام: 0 الكهف (حسب kahf_when)، 1 صيام الاثنين
     * والخميس (ليلته بعد العشاء)، 2 المناسبات الهجرية (ليلتها بعد العشاء)، 3 السحور في رمضان (قبل
     * الفجر بـ 45 دقيقة). "when" هو يوم التنبيه نفسه (الليلة السابقة للنوعين 1 و2).
     */
    public static void scheduleRemind(Context ctx, AlarmManager am, int kind, long now) {
        Calendar today = Calendar.getInstance();
        // Days 0 to 8 are tried in order and the first future time wins, so each kind has at most
        // one alarm pending.
        for (int d = 0; d <= 8; d++) {
            Calendar day = IslamicHolidays.addDays(today, d);
            // rescheduleAlarms calls this only after nextPrayerTimes has found a location, so t is
            // not null there.
            int[] t = prayerTimes(ctx, day);
            long at = -1;
            if (kind == 0) {
                int when = getKahfWhen(ctx);
                int dow = day.get(Calendar.DAY_OF_WEEK);
                // when 0 fires Thursday at maghrib (t[3]), 1 Friday at fajr + 30 minutes, 2 Friday
                // at asr + 30 minutes.
                if (when == 0 && dow == Calendar.THURSDAY) at = MainActivity.minutesToMillis(day, t[3]);
                else if (when == 1 && dow == Calendar.FRIDAY) at = MainActivity.minutesToMillis(day, t[0] + 30);
                else if (when == 2 && dow == Calendar.FRIDAY) at = MainActivity.minutesToMillis(day, t[2] + 30);
            } else if (kind == 1 || kind == 2) {
                // Example: isha at 19:40 on the day before the target day gives an alert at 20:10.
                Calendar target = IslamicHolidays.addDays(day, 1);
                int[] hijri = HijriCalendar.toFields(target);
                boolean due = kind == 1
                        ? IslamicHolidays.isMondayOrThursday(target) && !IslamicHolidays.isSpecialDay(hijri)
                        : !IslamicHolidays.findHolidaysOnDate(hijri).isEmpty();
                if (due) at = MainActivity.minutesToMillis(day, t[4] + 30);
            } else if (HijriCalendar.toFields(day)[1] == 9) {
                at = MainActivity.minutesToMillis(day, t[0] - 45);
            }
            // A time that has already passed today falls through, and the search moves on to the
            // next day.
            if (at > now) {
                Intent i = new Intent(ctx, AdhanReceiver.class).setAction("com.alrerex.app.REMIND")
                        .putExtra("kind", kind).putExtra("when", day.getTimeInMillis()).putExtra("at", at);
                MainHelper.setExactAlarm(am, at, PendingIntent.getBroadcast(ctx, 400 + kind, i,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                // Stops at the first match; the extras carry the day and the exact time to
                // AdhanReceiver.
                return;
            }
        }
        // With no match in the window, any reminder of this kind left from earlier scheduling is
        // removed.
        am.cancel(alarm(ctx, "com.alrerex.app.REMIND", 400 + kind, kind));
    }

    public static int getKahfWhen(Context c) {
        // Clamped to 0..2, so any stored value still maps to a kahf option.
        return Math.max(0, Math.min(2, prefs(c).getInt("kahf_when", 0)));
    }

    public static int getColor(Context c, int res) {
        return c.getColor(res);
    }
}
