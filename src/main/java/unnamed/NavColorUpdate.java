/*
 * Applies each frame of a colour animation to a nav item: the icon is tinted through a colour
 * filter and the label text gets the same value.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.TextView;

/** Colours a nav item's icon and label with the animated colour (kind 2, the only kind). */
public final class NavColorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final ImageView icon;
    public final TextView label;
    public final int kind;

    public NavColorUpdate(ImageView icon, TextView label, int kind) {
        this.icon = icon;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be a boxed int colour, as ValueAnimator.ofArgb gives; any other
        // type throws ClassCastException.
        int color = (Integer) animation.getAnimatedValue();
        icon.setColorFilter(color);
        label.setTextColor(color);
    }
}
