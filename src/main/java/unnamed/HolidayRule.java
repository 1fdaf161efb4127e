package unnamed;

/** The name IslamicHolidays gives HijriEvent. */
public class HolidayRule extends HijriEvent {
    public HolidayRule(int month, int startDay, int endDay, int type, String title, String description,
            boolean anyMonth, boolean last) {
        super(month, startDay, endDay, type, title, description, anyMonth, last);
    }
}
