/*
 * On API 30 and later, keeps both bars' icons light through the insets controller, not the older
 * decor view flags.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/** API 30+: the window's insets controller sets the bars' appearance. */
public final class WindowStylerApi30 extends WindowStyler {
    public WindowStylerApi30(Window window) {
        super(window);
    }

    @Override
    public void applyStatusBars() {
        // A value of 0 under the light-status mask turns that appearance bit off and leaves the
        // other appearance bits alone.
        window.getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void applyNavigationBars() {
        // Works the same way for the navigation bar: value 0 under its mask clears only that bit.
        window.getInsetsController().setSystemBarsAppearance(0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
