/*
 * Pairs a HijriEvent with its distance in days and turns that distance into an Arabic relative
 * label. A value of 0 or less gives today and 1 gives tomorrow; a larger value such as 5 gives a
 * phrase reading after 5 days.
 */
package unnamed;

/** مناسبة قادمة بعد days يومًا. */
public class UpcomingEvent {
    public final HijriEvent event;
    public final int days;

    public UpcomingEvent(HijriEvent event, int days) {
        this.event = event;
        this.days = days;
    }

    public String relativeText() {
        if (days <= 0) return "اليوم";
        if (days == 1) return "غدًا";
        return "بعد " + days + " يوم";
    }
}
