/*
 * An immutable event rule. Every field is fixed at construction and read directly, and the
 * constructor does no range checks on the month or the days.
 */
package unnamed;

/** مناسبة هجرية: شهرها (0 لكل شهر) ومدى أيامها واسمها ووصفها. */
public class HijriEvent {
    public final int month;
    public final int startDay;
    public final int endDay;
    public final int type;
    public final String name;
    public final String description;
    public final boolean flag;
    /** يتكرر كل شهر (الأيام البيض)؛ الأعياد الأخرى لشهرها فقط. */
    public final boolean anyMonth;

    public HijriEvent(int month, int startDay, int endDay, int type, String name, String description,
            boolean flag, boolean anyMonth) {
        this.month = month;
        this.startDay = startDay;
        this.endDay = endDay;
        this.type = type;
        this.name = name;
        this.description = description;
        this.flag = flag;
        this.anyMonth = anyMonth;
    }
}
