/*
 * Adds no state or behaviour; its constructor passes the rule and the day count straight to
 * UpcomingEvent.
 */
package unnamed;

/** The name IslamicHolidays gives UpcomingEvent. */
public class HolidayMatch extends UpcomingEvent {
    public HolidayMatch(HolidayRule rule, int days) {
        super(rule, days);
    }
}
