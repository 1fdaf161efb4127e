/*
 * Adds only a name: the constructor passes activity and kind unchanged to ActivitySwipeListener,
 * and so to PagerHost.
 */
package unnamed;

import com.alrerex.app.MainActivity;

/** MainActivity's name for {@link PagerHost}. */
public class ActivityCallback extends ActivitySwipeListener {
    public ActivityCallback(MainActivity activity, int kind) {
        super(activity, kind);
    }
}
