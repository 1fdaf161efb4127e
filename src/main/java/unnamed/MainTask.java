/*
 * Adds nothing to Action; its constructor passes the activity and kind straight through.
 */
package unnamed;

import com.alrerex.app.MainActivity;

/** MainActivity's name for {@link Action}. */
public class MainTask extends Action {
    public MainTask(MainActivity activity, int kind) {
        super(activity, kind);
    }
}
