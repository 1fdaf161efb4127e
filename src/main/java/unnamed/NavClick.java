/*
 * Moves the hadith panel one step back or forward, as set by the kind fixed at construction.
 */
package unnamed;

import android.view.View;

/**
 * Previous / next hadith buttons: kinds 0 and 2 step back, 1 and 3 forward. A disabled button
 * does nothing.
 */
public final class NavClick implements View.OnClickListener {
    public final HadithPanel panel;
    public final boolean enabled;
    public final int kind;

    public NavClick(HadithPanel panel, boolean enabled, int kind) {
        this.panel = panel;
        this.enabled = enabled;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // enabled is final, so a disabled button needs a new listener to become active.
        if (!this.enabled) {
            return;
        }
        switch (this.kind) {
            case 0:
            case 2:
                this.panel.navigateBy(-1);
                return;
            // Every kind except 0 and 2 lands here, unexpected values included.
            default:
                this.panel.navigateBy(1);
                return;
        }
    }
}
