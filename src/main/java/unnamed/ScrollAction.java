/*
 * Pending scroll request that apply hands to a view: either an instant jump to a position or a
 * timed smooth scroll by dx and dy.
 */
package unnamed;

import android.util.Log;
import android.view.animation.Interpolator;

public final class ScrollAction {
    public int dx;
    public int dy;
    public int duration;
    public Interpolator interpolator;
    public int jumpTo;
    public boolean changed;
    public int updateCount;

    public final void apply(MenuItem2 recyclerView) {
        // A jump wins over a smooth scroll and is consumed by resetting jumpTo to -1 before
        // scrolling.
        if (jumpTo >= 0) {
            int jumpToPosition = jumpTo;
            jumpTo = -1;
            recyclerView.scrollToPosition(jumpToPosition);
            changed = false;
            return;
        }

        if (changed) {
            if (interpolator != null && duration < 1) {
                Logger.warn("If you provide an interpolator, you must set a positive duration");
                return;
            }

            if (duration < 1) {
                Logger.warn("Scroll duration must be a positive number");
                return;
            }

            recyclerView.viewFlinger.smoothScrollBy(dx, dy, duration, interpolator);
            // Counts consecutive applies that found a change. An apply with no change resets the
            // count, so the error is logged only after more than 10 changes in a row.
            ++updateCount;
            if (updateCount > 10) {
                Log.e("RecyclerView", "Smooth Scroll action is being updated too frequently. Make sure you are not changing it unless necessary");
            }
            changed = false;
        } else {
            updateCount = 0;
        }
    }
}
