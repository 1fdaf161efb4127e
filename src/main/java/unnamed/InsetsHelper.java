/*
 * Forwards to View.setOnApplyWindowInsetsListener, where a new listener replaces any earlier one
 * on the view.
 */
package unnamed;

import android.view.View;

/** Sets the listener that receives a view's window insets. */
public final class InsetsHelper {
    public static void setInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
