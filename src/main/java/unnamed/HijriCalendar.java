/*
 * Only forwards to the inherited fromGregorian, so both names return the same fields for the same
 * day.
 */
package unnamed;

import java.util.Calendar;

/** The name IslamicHolidays and the settings give Hijri. */
public class HijriCalendar extends Hijri {
    public static int[] toFields(Calendar day) {
        return fromGregorian(day);
    }
}
