/*
 * Does the work of setDecorFitsSystemWindows on older releases by switching the layout flags on
 * the decor view.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/** Before API 30: the content is laid out behind the system bars through the decor view's flags. */
public final class DecorFitLegacy {
    public static void apply(Window window, boolean fits) {
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int visibility = decor.getSystemUiVisibility();
        // Only the three layout flags change: masking the current value keeps every other
        // visibility bit as it was.
        decor.setSystemUiVisibility(fits ? visibility & ~flags : visibility | flags);
    }
}
