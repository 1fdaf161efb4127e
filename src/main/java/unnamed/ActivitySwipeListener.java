/*
 * Adds no behaviour; the constructor forwards activity and kind unchanged to PagerHost.
 */
package unnamed;

import com.alrerex.app.MainActivity;

/** SwipeFrameLayout's name for {@link PagerHost}. */
public class ActivitySwipeListener extends PagerHost {
    public ActivitySwipeListener(MainActivity activity, int kind) {
        super(activity, kind);
    }
}
