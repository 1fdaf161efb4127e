/*
 * Both contrast calls exist only from API 29 on.
 */
package unnamed;

import android.view.Window;

/** API 29+: no contrast scrim behind transparent system bars. */
public final class Api29Window {
    public static void disableContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
