/*
 * End-of-animation listener for a ListItemAnimator change animation. Kind 0 finishes the change's
 * old holder, and any other kind finishes the new holder. On end it detaches itself from the
 * ViewPropertyAnimator and resets the view's alpha and translation. It then reports the holder
 * finished, removes it from the animator's animations and calls dispatchFinishedWhenDone.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewAnimationListener extends AnimatorListenerAdapter {
    public final ViewPropertyAnimator animator;
    public final ListItemAnimator owner;
    public final int kind;
    public final HolderChange holder;
    public final View view;

    public ViewAnimationListener(ListItemAnimator itemAnimator, HolderChange holderChange, ViewPropertyAnimator viewPropertyAnimator, View view, int i) {
        this.kind = i;
        this.owner = itemAnimator;
        this.holder = holderChange;
        this.animator = viewPropertyAnimator;
        this.view = view;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        int i = this.kind;
        HolderChange holderChange = this.holder;
        ListItemAnimator itemAnimator = this.owner;
        View view = this.view;
        ViewPropertyAnimator viewPropertyAnimator = this.animator;
        switch (i) {
            case 0:
                // Detaching first keeps this listener from firing again if the same view animator
                // is used for a later animation.
                viewPropertyAnimator.setListener(null);
                // The view returns to full opacity and zero offset, so a reused view is not left
                // faded or shifted.
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                // Order matters here: the finished notice comes first, then removal from
                // animations, then the overall completion check.
                itemAnimator.dispatchFinished(holderChange.oldHolder);
                itemAnimator.animations.remove(holderChange.oldHolder);
                itemAnimator.dispatchFinishedWhenDone();
                return;
            default:
                viewPropertyAnimator.setListener(null);
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                // Same steps as kind 0, applied to the new holder.
                itemAnimator.dispatchFinished(holderChange.newHolder);
                itemAnimator.animations.remove(holderChange.newHolder);
                itemAnimator.dispatchFinishedWhenDone();
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
    }
}
