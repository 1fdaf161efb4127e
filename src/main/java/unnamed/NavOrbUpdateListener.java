/*
 * Forwards each animator frame to a NavOrbView and redraws it. Type 0 writes the animated Float
 * into pressProgress; any other type writes the animated Integer into color.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.alrerex.app.NavOrbView;

public final class NavOrbUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final NavOrbView orbView;

    public NavOrbUpdateListener(NavOrbView view, int type) {
        this.type = type;
        this.orbView = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        NavOrbView v = this.orbView;
        switch (type) {
            case 0:
                // The cast needs Float values for type 0 and Integer values otherwise, or a
                // ClassCastException follows.
                v.pressProgress = (Float) animation.getAnimatedValue();
                v.invalidate();
                return;
            default:
                v.getClass();
                v.color = (Integer) animation.getAnimatedValue();
                v.invalidate();
                return;
        }
    }
}
