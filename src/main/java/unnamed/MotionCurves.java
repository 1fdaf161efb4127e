package unnamed;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public final class MotionCurves {
    /** The quick scale-down of a pressed card. */
    public static final Interpolator pressInterpolator = new DecelerateInterpolator();
}
