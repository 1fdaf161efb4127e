/*
 * Plain Switch subclass with only the Context constructor, so it is created in code rather than
 * inflated from a layout.
 */
package unnamed;

import android.content.Context;
import android.widget.Switch;

/** The switch of a settings row. */
public final class ToggleSwitch extends Switch {
    public ToggleSwitch(Context context) {
        super(context);
    }
}
