/*
 * Static wrapper over Drawable.setTint, which tints every state of the drawable with one ARGB
 * colour.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** API 21: tints a drawable. */
public abstract class TintHelper {
    public static void setTint(Drawable d, int color) {
        d.setTint(color);
    }
}
