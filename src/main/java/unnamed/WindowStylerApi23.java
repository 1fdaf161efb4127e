/*
 * On API 23 to 25, keeps the status bar icons light by clearing the light-status-bar flag on the
 * decor view.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/** API 23-25: light status bar icons through the decor view's flags. */
public class WindowStylerApi23 extends WindowStylerBase {
    public WindowStylerApi23(Window window) {
        super(window);
    }

    @Override
    public void applyStatusBars() {
        View decor = window.getDecorView();
        // Only the one flag is cleared, and every other system UI flag already set is kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
