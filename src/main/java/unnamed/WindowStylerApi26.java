/*
 * Adds light navigation bar icons on API 26 to 29 and keeps the status bar handling from the API
 * 23 class.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/** API 26-29: the navigation bar's icons can be set too. */
public final class WindowStylerApi26 extends WindowStylerApi23 {
    public WindowStylerApi26(Window window) {
        super(window);
    }

    @Override
    public void applyNavigationBars() {
        View decor = window.getDecorView();
        // Clears only the light-navigation-bar flag, so the status bar flag cleared by the parent
        // class stays as it is.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
