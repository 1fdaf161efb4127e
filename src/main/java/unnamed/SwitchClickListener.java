/*
 * Click listener whose work depends on kind. Only kind 1 calls toggle(), and Switch.toggle flips
 * the checked state and so fires the switch's OnCheckedChangeListener; other kinds leave the
 * switch alone.
 */
package unnamed;

import android.view.View;

/**
 * A tap on a settings row (kind 1) flips its switch; the switch (kind 0) has already flipped
 * itself.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final ToggleSwitch toggle;
    public final int kind;

    public SwitchClickListener(ToggleSwitch toggle, int kind) {
        this.toggle = toggle;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            toggle.toggle();
        }
    }
}
