package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.alrerex.app.MainActivity;
import com.alrerex.app.RadialMenuView;

/** Animator listener keyed by `kind`; a cancel is recorded so the following end counts as interrupted.
 *  - 0 = scrollbar show/hide: after a cancel only the flag is reset; at 0 it goes to the hidden state, otherwise it is marked visible and redrawn.
 *  - 1 = RadialMenuView close: on a clean end resets the menu state, hides the view and shows the activity's navigation again.
 *  - other kinds: run the captured Runnable on a clean end. */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;
    public boolean cancelled;

    public AnimatorEndListener(final ScrollbarDecoration owner) {
        kind = 0;
        this.owner = owner;
        cancelled = false;
    }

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
            case 0 -> {
                final ScrollbarDecoration it = (ScrollbarDecoration) owner;
                // Only kind 0 resets the flag, so its next run ends normally. Other kinds never
                // reset it, so once cancelled they do nothing on any later end.
                if (cancelled) { cancelled = false; return; }
                // 0 means fully hidden; any other end value leaves the scrollbar shown.
                if (((Float) it.showHideAnimator.getAnimatedValue()).floatValue() == 0f) {
                    it.animationState = 0; it.setState(0);
                } else {
                    it.animationState = 2; it.recyclerView.invalidate();
                }
            }
            case 1 -> {
                if (cancelled) break;
                final RadialMenuView v = (RadialMenuView) owner;
                v.openEase = 0; v.travel = v.opacity = 0f;
                v.selection = -1;
                v.setVisibility(View.GONE);
                final MenuListener cb = v.closeCallback;
                if (cb != null) {
                    final MainActivity act = ((RadialMenuOpener) cb).activity;
                    act.navOrb.setHidden(false);
                    act.refreshNavigation();
                }
            }
            default -> {
                if (!cancelled) ((Runnable) owner).run();
            }
        }
    }
}
