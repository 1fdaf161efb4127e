/*
 * Before API 23 there is nothing to override, so both apply methods do nothing.
 */
package unnamed;

import android.view.Window;

/** Before API 23 the bars' icons are always light. */
public class WindowStylerBase extends WindowStyler {
    public WindowStylerBase(Window window) {
        super(window);
    }
}
