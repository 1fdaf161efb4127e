/*
 * Static pass-through to the PopupWindow showAsDropDown overload that takes offsets and gravity.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupHelper {
    public static void showAsDropDown(PopupWindow pw, View anchor, int xOff, int yOff, int gravity) {
        pw.showAsDropDown(anchor, xOff, yOff, gravity);
    }
}
