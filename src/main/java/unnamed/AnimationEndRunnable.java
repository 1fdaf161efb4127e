/*
 * Finishes one view's entrance after its animation, with the action picked by kind; a kind without
 * a case does nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Runs at the end of an entrance, chosen by kind: 0 snaps a slid-in view to rest, 1 brings in the
 * children of a settings dialog's container one after another; the others (5 the mini player,
 * 6 a list row) end at their rest values and need nothing more.
 */
public final class AnimationEndRunnable implements Runnable {
    public final View view;
    public final int kind;

    public AnimationEndRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Sets the rest values outright, whatever the animation left.
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                return;
            case 1: {
                ViewGroup group = (ViewGroup) view;
                // The children are gathered in layout order and passed together to animateSlideIn
                // with the values 0 and 40.
                View[] children = new View[group.getChildCount()];
                for (int i = 0; i < children.length; i++) {
                    children[i] = group.getChildAt(i);
                }
                ViewUtils.animateSlideIn(0L, 40L, children);
                return;
            }
        }
    }
}
