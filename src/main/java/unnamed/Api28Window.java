/*
 * Lets the window draw into a display cutout on the short edges; this field exists only from API
 * 28 on.
 */
package unnamed;

import android.view.WindowManager;

/** API 28+: the window may extend into a display cutout on the short edges. */
public final class Api28Window {
    public static void setCutoutMode(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
