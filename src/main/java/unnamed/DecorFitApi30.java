/*
 * Delegates edge-to-edge layout to Window.setDecorFitsSystemWindows, which exists only from API
 * 30.
 */
package unnamed;

import android.view.Window;

/** API 30+: whether the decor view fits the content inside the system bars. */
public final class DecorFitApi30 {
    public static void apply(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }
}
