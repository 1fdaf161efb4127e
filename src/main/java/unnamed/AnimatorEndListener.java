package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.alrerex.app.DragListView;

/** Animator listener keyed by `kind`; a cancel is recorded so the following end counts as interrupted.
 *  - 2 = DragListView settle: ends the settle and the drag, even after a cancel.
 *  - other kinds: run the captured Runnable on a clean end. */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;
    public boolean cancelled;

    /**
     * cancelled starts false.
     */
    public AnimatorEndListener(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public void onAnimationCancel(final Animator animation) {
        switch (kind) {
            // Every kind only records the cancel; the following end decides what to do.
            case 0 -> cancelled = true;
            case 1 -> cancelled = true;
            default -> cancelled = true;
        }
    }

    @Override public void onAnimationEnd(final Animator animation) {
        // Arrow cases do not fall through, and a break inside a case leaves the switch.
        switch (kind) {
            case 2 -> {
                final DragListView d = (DragListView) owner;
                d.settling = false;
                d.cancelDrag();
            }
            default -> {
                if (!cancelled) ((Runnable) owner).run();
            }
        }
    }
}
