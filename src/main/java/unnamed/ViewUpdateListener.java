package unnamed;

import android.animation.ValueAnimator;

import com.alrerex.app.DigitalClockView;
import com.alrerex.app.DragListView;

/** Writes a Float animator value into a view and redraws it: 0 clock fade-in, 1 dragged row, 5 star pop. */
public final class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ViewUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        switch (kind) {
            case 0:
                ((DigitalClockView) target).animProgress = value;
                ((DigitalClockView) target).invalidate();
                return;
            case 1:
                ((DragListView) target).dragY = value;
                ((DragListView) target).invalidate();
                return;
            case 5:
                ((StarPagerItemView) target).scale = value;
                ((StarPagerItemView) target).invalidate();
        }
    }
}
