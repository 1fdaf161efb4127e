/*
 * Wraps one inflated item_prayer row; bind looks up the four child views by id and casts them.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.app.R;

/** One row of layout item_prayer: a prayer's icon, name, "next" badge and time. */
public final class PrayerRow {
    public final LinearLayout root;
    public final ImageView icon;
    public final TextView nameText;
    public final TextView nextBadge;
    public final TextView timeText;

    public PrayerRow(LinearLayout root, ImageView icon, TextView nameText, TextView nextBadge, TextView timeText) {
        this.root = root;
        this.icon = icon;
        this.nameText = nameText;
        this.nextBadge = nextBadge;
        this.timeText = timeText;
    }

    /**
     * rowRoot must be a LinearLayout, and each found id must be a view of the cast type, or a
     * ClassCastException follows; a missing id leaves a null field rather than an error.
     */
    public static PrayerRow bind(View rowRoot) {
        return new PrayerRow((LinearLayout) rowRoot, (ImageView) rowRoot.findViewById(R.id.prayerIcon),
                (TextView) rowRoot.findViewById(R.id.prayerName), (TextView) rowRoot.findViewById(R.id.prayerNext),
                (TextView) rowRoot.findViewById(R.id.prayerTime));
    }
}
