/*
 * Converts a Gregorian day to Umm al-Qura Hijri fields through ICU, shifted by a shared whole-day
 * offset that every caller sees.
 */
package unnamed;

import android.icu.util.IslamicCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/** التاريخ الهجري بتقويم أم القرى، مع إزاحة المستخدم (hijri_offset، بين -1 و1). */
public class Hijri {
    /**
     * The offset is mutable static state, and a change applies to every conversion that follows.
     */
    public static int offset = 0;

    public static final String[] MONTHS = {
            "محرّم", "صفر", "ربيع الأول", "ربيع الآخر", "جمادى الأولى", "جمادى الآخرة",
            "رجب", "شعبان", "رمضان", "شوّال", "ذو القعدة", "ذو الحجة"
    };

    /** {السنة، الشهر 1..12، اليوم} لليوم المعطى في منطقته الزمنية. */
    public static int[] fromGregorian(Calendar day) {
        // Rebuilds an ICU time zone from the java.util zone's id, so the day boundary follows the
        // caller's zone.
        IslamicCalendar ic = new IslamicCalendar(TimeZone.getTimeZone(day.getTimeZone().getID()));
        ic.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
        // The offset is applied in milliseconds: an offset of 1 adds 86,400,000, and the 24L keeps
        // the product in long arithmetic.
        ic.setTimeInMillis(day.getTimeInMillis() + offset * 24L * 60 * 60 * 1000);
        // ICU months are 0-based, hence the +1.
        return new int[]{ic.get(IslamicCalendar.YEAR), ic.get(IslamicCalendar.MONTH) + 1, ic.get(IslamicCalendar.DAY_OF_MONTH)};
    }
}
