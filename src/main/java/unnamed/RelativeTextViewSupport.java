/*
 * Static pass-throughs to the start/end-relative drawable, direction and text locale calls on View
 * and TextView.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public abstract class RelativeTextViewSupport {
    public static Drawable[] getRelativeDrawables(TextView textView) {
        return textView.getCompoundDrawablesRelative();
    }

    public static int getLayoutDirectionCompat(View view) {
        return view.getLayoutDirection();
    }

    public static int getTextDirectionCompat(View view) {
        return view.getTextDirection();
    }

    public static Locale getTextLocaleCompat(TextView textView) {
        return textView.getTextLocale();
    }

    /**
     * Keeps the drawables' current bounds; start and end resolve to left or right by layout
     * direction, and null leaves a slot empty.
     */
    public static void setRelativeDrawables(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        textView.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    /**
     * Takes resource ids, with 0 for none; each drawable's bounds are set to its intrinsic size.
     */
    public static void setRelativeDrawablesWithIntrinsicBounds(TextView textView, int start, int top, int end, int bottom) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * Same as above, but with drawables given directly instead of resource ids.
     */
    public static void setRelativeDrawablesWithIntrinsicBounds(TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    public static void setTextDirectionCompat(View view, int direction) {
        view.setTextDirection(direction);
    }
}
