/*
 * Mutable data for one radial menu entry, filled field by field.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** One entry of the radial menu: the tab it opens, its label, colour and icon. */
public final class RadialItem {
    public int id;
    public String label;
    public int color;
    public Drawable icon;
}
