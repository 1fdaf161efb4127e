/*
 * A thin wrapper over ContextCompat.getDrawable, which loads a drawable resource with the
 * context's theme.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class DrawableUtils {
    public static Drawable getDrawable(Context c, int id) {
        return ContextCompat.getDrawable(c, id);
    }
}
