package unnamed;

/** مناسبة هجرية: شهرها (0 لكل شهر) ومدى أيامها واسمها ووصفها. */
public class HijriEvent {
    public final int month;
    public final int startDay;
    public final int endDay;
    public final int type;
    public final String name;
    public final String description;
    public final boolean anyMonth;
    public final boolean last;

    public HijriEvent(int month, int startDay, int endDay, int type, String name, String description,
            boolean anyMonth, boolean last) {
        this.month = month;
        this.startDay = startDay;
        this.endDay = endDay;
        this.type = type;
        this.name = name;
        this.description = description;
        this.anyMonth = anyMonth;
        this.last = last;
    }
}
