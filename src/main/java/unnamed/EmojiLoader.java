/*
 * Delegates to DrawableCompat.wrap, so callers should draw and tint the returned drawable rather
 * than the original.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/** Prepares a drawable for tinting. */
public final class EmojiLoader {
    public static Drawable tint(Drawable d) {
        return DrawableCompat.wrap(d);
    }
}
