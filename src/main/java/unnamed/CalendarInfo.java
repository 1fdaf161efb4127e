/*
 * Static aliases onto IslamicHolidays methods; each passes its argument straight through and
 * returns that method's result unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

/** MainActivity's names for {@link IslamicHolidays}. */
public abstract class CalendarInfo extends IslamicHolidays {
    public static String dayName(Calendar day) {
        return weekdayName(day);
    }

    /**
     * hijri is the date array that findMatchingHolidays expects; the result is its raw ArrayList.
     */
    public static ArrayList eventsFor(int[] hijri) {
        return findMatchingHolidays(hijri);
    }

    /** Monday or Thursday. */
    public static boolean isFastingDay(Calendar day) {
        return isMondayOrThursday(day);
    }

    /**
     * Delegates to isSpecialDay, so the forbidden-fast answer is whatever that day check returns.
     */
    public static boolean isFastForbidden(int[] hijri) {
        return isSpecialDay(hijri);
    }

    public static ArrayList upcoming(Calendar from) {
        return findUpcomingHolidays(from);
    }
}
