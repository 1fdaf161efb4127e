/*
 * Holds a fixed table of day-range rules over Hijri month and day numbers, and answers which rules
 * cover a given date or begin on it. Dates arrive as int arrays whose index 1 is the month and
 * index 2 is the day; for a Gregorian Calendar they come from HijriCalendar.toFields. matchesDate
 * is the base test, and isOnDate narrows it to a rule's first day. The two list methods filter
 * HOLIDAYS with these tests, in table order. findUpcomingHolidays combines them: it reports ranges
 * already running, or else the nearest day on which any rule starts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

// قاعدة بيانات الأعياد
public abstract class IslamicHolidays {
    /**
     * Seven entries indexed from zero in Calendar.DAY_OF_WEEK order, Sunday first, so weekdayName
     * only subtracts one from the field.
     */
    public static final String[] WEEKDAY_NAMES = {
        "\u0627\u0644\u0623\u062d\u062f", "\u0627\u0644\u0627\u062b\u0646\u064a\u0646", "\u0627\u0644\u062b\u0644\u0627\u062b\u0627\u0621",
        "\u0627\u0644\u0623\u0631\u0628\u0639\u0627\u0621", "\u0627\u0644\u062e\u0645\u064a\u0633", "\u0627\u0644\u062c\u0645\u0639\u0629", "\u0627\u0644\u0633\u0628\u062a"
    };

    /**
     * Entries are tested in array order, which is also the order of every list returned below.
     * Months are 1-based, and the start and end days are inclusive bounds checked by matchesDate.
     */
    public static final HolidayRule[] HOLIDAYS = {
        // رأس السنة الهجرية — محرّم / أول يوم
        createHoliday(1, 1, 1, 3, "\u0631\u0623\u0633 \u0627\u0644\u0633\u0646\u0629 \u0627\u0644\u0647\u062c\u0631\u064a\u0629", "\u0628\u062f\u0627\u064a\u0629 \u0627\u0644\u0639\u0627\u0645 \u0627\u0644\u0647\u062c\u0631\u064a \u0627\u0644\u062c\u062f\u064a\u062f.", true),
        // يوم عاشوراء — 10 محرّم مع تاسوعاء
        createHoliday(1, 9, 10, 0, "\u062a\u0627\u0633\u0648\u0639\u0627\u0621 \u0648\u0639\u0627\u0634\u0648\u0631\u0627\u0621", "\u0635\u064a\u0627\u0645 \u0639\u0627\u0634\u0648\u0631\u0627\u0621 \u064a\u0643\u0641\u0651\u0631 \u0627\u0644\u0633\u0646\u0629 \u0627\u0644\u0645\u0627\u0636\u064a\u0629\u060c \u0648\u064a\u064f\u0633\u062a\u062d\u0628 \u0635\u064a\u0627\u0645 \u0627\u0644\u062a\u0627\u0633\u0639 \u0645\u0639\u0647.", true),
        // بداية رمضان — شهره ٩
        createHoliday(9, 1, 1, 2, "\u0628\u062f\u0627\u064a\u0629 \u0634\u0647\u0631 \u0631\u0645\u0636\u0627\u0646", "\u0634\u0647\u0631 \u0627\u0644\u0635\u064a\u0627\u0645 \u0648\u0627\u0644\u0642\u0631\u0622\u0646. \u062a\u062d\u0631\u064e\u0651 \u0627\u0644\u0647\u0644\u0627\u0644 \u0645\u0633\u0627\u0621 \u0627\u0644\u062a\u0627\u0633\u0639 \u0648\u0627\u0644\u0639\u0634\u0631\u064a\u0646 \u0645\u0646 \u0634\u0639\u0628\u0627\u0646.", true),
        // العشر الأواخر — 21..30
        createHoliday(9, 21, 30, 2, "\u0627\u0644\u0639\u0634\u0631 \u0627\u0644\u0623\u0648\u0627\u062e\u0631 \u0645\u0646 \u0631\u0645\u0636\u0627\u0646", "\u0641\u064a\u0647\u0627 \u0644\u064a\u0644\u0629 \u0627\u0644\u0642\u062f\u0631\u060c \u0648\u062a\u064f\u0644\u062a\u0645\u0633 \u0641\u064a \u0627\u0644\u0648\u062a\u0631\u060c \u0648\u064a\u064f\u0631\u062c\u0649 \u0623\u0646 \u062a\u0643\u0648\u0646 \u0644\u064a\u0644\u0629 \u0627\u0644\u0633\u0627\u0628\u0639 \u0648\u0627\u0644\u0639\u0634\u0631\u064a\u0646.", true),
        // عيد الفطر — 1 شوال
        createHoliday(10, 1, 1, 1, "\u0639\u064a\u062f \u0627\u0644\u0641\u0637\u0631 \u0627\u0644\u0645\u0628\u0627\u0631\u0643", "\u064a\u062d\u0631\u0645 \u0635\u064a\u0627\u0645 \u0647\u0630\u0627 \u0627\u0644\u064a\u0648\u0645. \u062a\u0642\u0628\u0651\u0644 \u0627\u0644\u0644\u0647 \u0637\u0627\u0639\u062a\u0643\u0645.", true),
        // عشر ذي الحجة — 1 إلى 10
        createHoliday(12, 1, 10, 2, "\u0639\u0634\u0631 \u0630\u064a \u0627\u0644\u062d\u062c\u0629", "\u0623\u0641\u0636\u0644 \u0623\u064a\u0627\u0645 \u0627\u0644\u0633\u0646\u0629\u061b \u0623\u0643\u062b\u0650\u0631 \u0641\u064a\u0647\u0627 \u0645\u0646 \u0627\u0644\u0630\u0643\u0631 \u0648\u0627\u0644\u0635\u064a\u0627\u0645 \u0648\u0627\u0644\u0635\u062f\u0642\u0629.", true),
        // يوم عرفة — 9 ذي الحجة
        createHoliday(12, 9, 9, 0, "\u064a\u0648\u0645 \u0639\u0631\u0641\u0629", "\u0635\u064a\u0627\u0645\u0647 \u064a\u0643\u0641\u0651\u0631 \u0633\u0646\u062a\u064a\u0646 \u0644\u063a\u064a\u0631 \u0627\u0644\u062d\u0627\u062c.", true),
        // عيد الأضحى — 10 ذي الحجة
        createHoliday(12, 10, 10, 1, "\u0639\u064a\u062f \u0627\u0644\u0623\u0636\u062d\u0649 \u0627\u0644\u0645\u0628\u0627\u0631\u0643", "\u064a\u062d\u0631\u0645 \u0635\u064a\u0627\u0645 \u0647\u0630\u0627 \u0627\u0644\u064a\u0648\u0645. \u0648\u0642\u062a \u0627\u0644\u0623\u0636\u0627\u062d\u064a \u0648\u0646\u062d\u0631\u0647\u0627.", true),
        // أيام التشريق — 11 إلى 13
        createHoliday(12, 11, 13, 2, "\u0623\u064a\u0627\u0645 \u0627\u0644\u062a\u0634\u0631\u064a\u0642", "\u0623\u064a\u0627\u0645 \u0623\u0643\u0644 \u0648\u0634\u0631\u0628 \u0648\u0630\u0643\u0631 \u0644\u0644\u0647\u060c \u0648\u064a\u062d\u0631\u0645 \u0635\u064a\u0627\u0645\u0647\u0627.", false),
        // الأيام البيض — 13, 14, 15 من كل شهر
        new HolidayRule(0, 13, 15, 0, "\u0627\u0644\u0623\u064a\u0627\u0645 \u0627\u0644\u0628\u064a\u0636", "\u0635\u064a\u0627\u0645 \u062b\u0644\u0627\u062b\u0629 \u0623\u064a\u0627\u0645 \u0645\u0646 \u0643\u0644 \u0634\u0647\u0631: \u0627\u0644\u062b\u0627\u0644\u062b \u0639\u0634\u0631 \u0648\u0627\u0644\u0631\u0627\u0628\u0639 \u0639\u0634\u0631 \u0648\u0627\u0644\u062e\u0627\u0645\u0633 \u0639\u0634\u0631.", true, true)
    };

    // هل يطابق اليوم القاعدة؟
    public static boolean matchesDate(HolidayRule rule, int[] hijri) {
        // A rule matches when its month condition holds and the day lies between startDay and
        // endDay inclusive. The local startDay can be raised without altering the shared rule
        // object.
        boolean anyMonth = rule.anyMonth;
        int startDay = rule.startDay;
        
        if (anyMonth) {
            // شهر رمضان مستثنى من القواعد المتكررة
            if (hijri[1] == 9) {
                return false;
            }
            // Only the lower bound moves and endDay stays, so a 13..15 rule matches just days 14
            // and 15 in month 12. isOnDate mirrors this shift.
            if (hijri[1] == 12) {
                // في ذي الحجة تبدأ المطابقة من اليوم الرابع عشر
                startDay = 14;
            }
        } else {
            // في الأعياد الثابتة، نطابق الشهر فقط
            if (hijri[1] != rule.month) {
                return false;
            }
        }
        
        // Both bounds are inclusive. Example: rule (9, 21, 30) with month 9 and day 25 matches,
        // while day 20 does not.
        return hijri[2] >= startDay && hijri[2] <= rule.endDay;
    }

    /**
     * Returns a new Calendar count days after source, going back for a negative count. Source is
     * left untouched because the arithmetic runs on a clone. findUpcomingHolidays calls it with 0
     * purely to get a normalized copy.
     */
    public static Calendar addDays(Calendar source, int count) {
        Calendar result = (Calendar) source.clone();
        result.add(Calendar.DAY_OF_YEAR, count);
        // Setting the time fields after add keeps the day that add chose. Pinning the time to noon
        // means a one-hour shift either way cannot cross midnight.
        result.set(Calendar.HOUR_OF_DAY, 12);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * True only for Calendar.MONDAY and Calendar.THURSDAY, read from the calendar's own
     * DAY_OF_WEEK field.
     */
    public static boolean isMondayOrThursday(Calendar cal) {
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.MONDAY || dow == Calendar.THURSDAY;
    }

    public static HolidayRule createHoliday(
        int month, int startDay, int endDay, int type,
        String title, String description, boolean flag
    ) {
        // Builds a single-month rule. The final constructor argument is always false here, unlike
        // the last HOLIDAYS entry, which passes true directly.
        return new HolidayRule(month, startDay, endDay, type, title, description, flag, false);
    }

    /**
     * Collects every rule whose range covers the date, in HOLIDAYS order. When nothing matches it
     * returns an empty list, not null.
     */
    public static ArrayList findMatchingHolidays(int[] hijri) {
        ArrayList result = new ArrayList();
        for (HolidayRule holiday : HOLIDAYS) {
            if (matchesDate(holiday, hijri)) {
                result.add(holiday);
            }
        }
        return result;
    }

    /**
     * Independent of HOLIDAYS: it hard-codes all of month 9, day 1 of month 10, and days 10
     * through 13 of month 12. Example: month 10 day 2 returns false.
     */
    public static boolean isSpecialDay(int[] hijri) {
        // رمضان كاملاً
        if (hijri[1] == 9) return true;
        // عيد الفطر (شوال 1)
        if (hijri[1] == 10 && hijri[2] == 1) return true;
        // ذي الحجة 10-13
        if (hijri[1] == 12 && hijri[2] >= 10 && hijri[2] <= 13) return true;
        return false;
    }

    /**
     * Like findMatchingHolidays, but keeps only rules whose first day is this date, so a multi-day
     * range appears once, on its opening day.
     */
    public static ArrayList findHolidaysOnDate(int[] hijri) {
        ArrayList holidays = new ArrayList();
        for (HolidayRule holiday : HOLIDAYS) {
            if (isOnDate(holiday, hijri)) {
                holidays.add(holiday);
            }
        }
        return holidays;
    }

    /**
     * Requires a full match first, then compares the day with the rule's effective first day.
     * Example: for a 9..10 rule in month 12, day 9 is on date and day 10 is not. For an any-month
     * rule in month 12, day 14 counts, matching matchesDate's raised start.
     */
    public static boolean isOnDate(HolidayRule rule, int[] hijri) {
        if (!matchesDate(rule, hijri)) {
            return false;
        }
        int startDay = rule.startDay;
        
        if (rule.anyMonth) {
            // في ذي الحجة يكون أول أيام القاعدة هو الرابع عشر
            int firstDay = (hijri[1] == 12) ? 14 : startDay;
            return hijri[2] == firstDay;
        }
        return hijri[2] == startDay;
    }

    // تنسيق وقت من دقائق منذ منتصف الليل
    public static String formatTime(int totalMinutes) {
        // Wraps any int, negative included, into 0..1439 before splitting into hours and minutes.
        // Example: -30 gives (-30 + 1440) % 1440 = 1410, which is hour 23 minute 30 and displays
        // as 11:30 with the second marker. An input of 1440 wraps to 0.
        int normalized = ((totalMinutes % 1440) + 1440) % 1440;
        int minutesVal = normalized % 60;
        int hours = normalized / 60;
        // The first one-character marker is used for hours 0 through 11, the second for hours 12
        // through 23.
        String period = hours < 12 ? "\u0635" : "\u0645";
        int displayHours = hours % 12;
        // Twelve-hour display: hour 0 shows as 12 with the first marker, and hour 12 as 12 with
        // the second.
        if (displayHours == 0) displayHours = 12;
        // Locale.US keeps the digits ASCII whatever the default locale is. Minutes are zero-padded
        // to two places, as in 9:05.
        return String.format(Locale.US, "%d:%02d %s", displayHours, minutesVal, period);
    }

    /**
     * The first pass adds rules already running today but not starting today, each with offset 0.
     * The forward loop only runs while the result is empty, so any such rule ends the search.
     * Otherwise it walks offsets 0 to 400 and stops after the first day on which some rule starts,
     * adding every rule starting that day with its offset. The result is empty if no rule starts
     * within those 401 days.
     */
    public static ArrayList findUpcomingHolidays(Calendar calendar) {
        ArrayList result = new ArrayList();
        Calendar today = addDays(calendar, 0);
        int[] todayHijri = HijriCalendar.toFields(today);
        
        // ابحث عن العيد الحالي
        ArrayList todayHolidays = findMatchingHolidays(todayHijri);
        for (Object item : todayHolidays) {
            HolidayRule rule = (HolidayRule) item;
            // Rules starting today are left to the forward loop, which reports them at offset 0
            // only when no ongoing rule was found.
            if (!isOnDate(rule, todayHijri)) {
                result.add(new HolidayMatch(rule, 0));
            }
        }

        // أضف الأعياد القادمة
        for (int i = 0; i <= 400 && result.size() < 1; i++) {
            // Each candidate is derived from the original calendar rather than chained from the
            // previous one, so offset i is exactly i days after the start.
            Calendar cand = addDays(calendar, i);
            int[] hijri = HijriCalendar.toFields(cand);
            ArrayList holidays = findHolidaysOnDate(hijri);
            for (Object item : holidays) {
                HolidayRule rule = (HolidayRule) item;
                result.add(new HolidayMatch(rule, i));
            }
        }

        return result;
    }

    public static String weekdayName(Calendar cal) {
        int dow = cal.get(Calendar.DAY_OF_WEEK); // 1=Sunday..7=Saturday
        // Maps DAY_OF_WEEK 1..7 onto indices 0..6. For example, Calendar.MONDAY (2) selects index
        // 1.
        return WEEKDAY_NAMES[dow - 1];
    }
}
