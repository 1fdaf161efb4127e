/*
 * Holds the prayer page's views under field names that differ from the layout ids; each PrayerRow
 * is bound on its own.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** activity_main's prayer page bound by id: the five rows, two buttons and the calendar card. */
public final class PrayerPageBinding {
    public final ScrollView root;
    public final LinearLayout adhanButton;
    public final LinearLayout locationButton;
    public final PrayerRow asrRow;
    public final PrayerRow dhuhrRow;
    public final PrayerRow fajrRow;
    public final PrayerRow ishaRow;
    public final PrayerRow maghribRow;
    public final TextView fastText;
    public final LinearLayout fastRow;
    public final TextView nextText;
    public final TextView todayText;
    public final TextView weekText;

    /**
     * The parameters carry the layout id names (btnAdhan, tvCalFast and so on) and are stored
     * under the field names. The prayer rows arrive in alphabetical order (asr, dhuhr, fajr, isha,
     * maghrib), not in prayer order, so callers must pass them in that order.
     */
    public PrayerPageBinding(ScrollView root, LinearLayout btnAdhan, LinearLayout btnSetLocation, PrayerRow asrRow,
            PrayerRow dhuhrRow, PrayerRow fajrRow, PrayerRow ishaRow, PrayerRow maghribRow, TextView tvCalFast,
            LinearLayout tvCalFastRow, TextView tvCalNext, TextView tvCalToday, TextView tvCalWeek) {
        this.root = root;
        this.adhanButton = btnAdhan;
        this.locationButton = btnSetLocation;
        this.asrRow = asrRow;
        this.dhuhrRow = dhuhrRow;
        this.fajrRow = fajrRow;
        this.ishaRow = ishaRow;
        this.maghribRow = maghribRow;
        this.fastText = tvCalFast;
        this.fastRow = tvCalFastRow;
        this.nextText = tvCalNext;
        this.todayText = tvCalToday;
        this.weekText = tvCalWeek;
    }
}
