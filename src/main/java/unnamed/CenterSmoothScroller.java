/*
 * Smooth scroller that moves a target view by the distances ScrollHelper computes for it. Its
 * duration comes from a base time capped at 100 ms.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public final class CenterSmoothScroller extends LinearScroller {
    public final ScrollHelper helper;

    public CenterSmoothScroller(ScrollHelper helper, Context context) {
        super(context);
        this.helper = helper;
    }

    @Override
    public final void onTargetFound(View view, ScrollAction action) {
        final int[] distances = helper.getDistances(helper.recyclerView.getLayoutManager(), view);
        final int dx = distances[0];
        final int dy = distances[1];
        // Example: a base time of 100 ms gives ceil(100 / 0.3356) = 298 ms. A zero distance gives
        // 0, so the action is left unchanged.
        final int dt = (int) Math.ceil(calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356);
        if (dt <= 0) return;
        action.dx = dx;
        action.dy = dy;
        action.duration = dt;
        action.interpolator = interpolator;
        action.changed = true;
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics metrics) {
        // Milliseconds per pixel; at 480 dpi this is about 0.21 ms per pixel.
        return 100f / metrics.densityDpi;
    }

    @Override
    public final int calculateTimeForScrolling(int distance) {
        return Math.min(100, super.calculateTimeForScrolling(distance));
    }
}
