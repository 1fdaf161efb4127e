/*
 * Adds nothing to RadialMenuOpener; it only forwards the activity to its constructor.
 */
package unnamed;

import com.alrerex.app.MainActivity;

/** MainActivity's name for {@link RadialMenuOpener}. */
public class NavHost extends RadialMenuOpener {
    public NavHost(MainActivity activity) {
        super(activity);
    }
}
