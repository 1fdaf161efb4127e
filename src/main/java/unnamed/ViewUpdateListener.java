/*
 * kind selects the cast of both the target and the value. The animator must therefore yield Float
 * values for kinds 0, 1 and 5 and Integer values for kinds 2 and 4, or the cast throws. Each frame
 * stores the value and invalidates the view, except kind 2, which only sets the drawable's alpha.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import com.alrerex.app.DigitalClockView;
import com.alrerex.app.DragListView;
import com.alrerex.app.PatternView;

/**
 * Writes an animator value into its target and redraws it: 0 clock fade-in, 1 dragged row, 2 nav
 * pill fade-in (Integer alpha), 4 tab tint of the pattern (Integer colour), 5 star pop. AnimUpdate
 * is the same listener under MainActivity's name.
 */
public class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ViewUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        // Kinds without a case, such as 3, leave the target untouched.
        switch (kind) {
            case 0:
                ((DigitalClockView) target).animProgress = (Float) value;
                ((DigitalClockView) target).invalidate();
                return;
            case 1:
                ((DragListView) target).dragY = (Float) value;
                ((DragListView) target).invalidate();
                return;
            case 2:
                ((Drawable) target).setAlpha((Integer) value);
                return;
            case 4:
                PatternView pattern = (PatternView) target;
                pattern.tintColor = (Integer) value;
                // The paint takes the new colour too, so the invalidated draw uses it.
                pattern.paint.setColor(pattern.tintColor);
                pattern.invalidate();
                return;
            case 5:
                ((StarPagerItemView) target).scale = (Float) value;
                ((StarPagerItemView) target).invalidate();
        }
    }
}
