/*
 * Adds no behavior: the constructor passes view and kind straight to ViewEndAction.
 */
package unnamed;

import android.view.View;

/** MainActivity's name for {@link ViewEndAction} at the end of a child's stagger. */
public final class ChildEndAction extends ViewEndAction {
    public ChildEndAction(View view, int kind) {
        super(view, kind);
    }
}
