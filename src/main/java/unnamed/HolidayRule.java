/*
 * Adds nothing to HijriEvent; it forwards all eight constructor arguments in the same order.
 */
package unnamed;

/** The name IslamicHolidays gives HijriEvent. */
public class HolidayRule extends HijriEvent {
    public HolidayRule(int month, int startDay, int endDay, int type, String title, String description,
            boolean flag, boolean anyMonth) {
        super(month, startDay, endDay, type, title, description, flag, anyMonth);
    }
}
