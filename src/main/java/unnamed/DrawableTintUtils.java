/*
 * Returns the drawable unchanged, so callers tint the same instance they passed in.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** From API 21 a drawable takes a tint itself, so it needs no wrapper. */
public abstract class DrawableTintUtils {
    public static Drawable wrap(Drawable d) {
        return d;
    }
}
