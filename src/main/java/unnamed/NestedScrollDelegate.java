/*
 * Declares five nested-scroll callbacks, each taking a type argument. Only onStartNestedScroll
 * returns a value, a boolean.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface NestedScrollDelegate {
    void layoutChild(ViewGroup target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);
    boolean onStartNestedScroll(View parent, View child, int nestedScrollAxes, int type);
    void onNestedScrollAccepted(View parent, View child, int nestedScrollAxes, int type);
    void stopNestedScroll(View target, int type);
    void nestedPreScroll(int dx, int dy, int[] consumed, int type);
}
