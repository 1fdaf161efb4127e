/*
 * Delegates to ContextCompat.getDrawable, as DrawableUtils does; an unknown resource id makes the
 * lookup throw instead of returning null.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** A drawable resource, as ContextCompat loads it. */
public final class Drawables {
    public static Drawable get(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
