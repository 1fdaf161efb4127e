/*
 * Only kind 1 does any work; for the other kinds the view keeps whatever the finished animation
 * set.
 */
package unnamed;

import android.view.View;

/**
 * The end of a tab switch's animations: 0 the incoming page and 4 a staggered child rest where they
 * landed; 1 hides the outgoing page and puts it back in place for its next entry.
 */
public class ViewEndAction implements Runnable {
    public final View view;
    public final int kind;

    public ViewEndAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            // The view is hidden before the reset, so its jump back to x 0 and full alpha is not
            // seen.
            view.setVisibility(View.GONE);
            view.setTranslationX(0.0F);
            view.setAlpha(1.0F);
        }
    }
}
