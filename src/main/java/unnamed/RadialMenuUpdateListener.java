/*
 * Forwards each frame of a value animator into one of two progress fields on a RadialMenuView and
 * invalidates the view, so its next draw reads the new value. The kind passed at construction
 * selects the field, which lets one listener class serve two animators.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.alrerex.app.RadialMenuView;

public final class RadialMenuUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final RadialMenuView radialMenu;

    public RadialMenuUpdateListener(RadialMenuView radialMenuView, int kind) {
        this.kind = kind;
        this.radialMenu = radialMenuView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Kind 0 drives menuProgress and any other kind highlightProgress. Both need Float animator
        // values and redraw on every frame.
        switch (kind) {
            case 0: {
                this.radialMenu.menuProgress = (Float) valueAnimator.getAnimatedValue();
                this.radialMenu.invalidate();
                return;
            }
            default: {
                this.radialMenu.highlightProgress = (Float) valueAnimator.getAnimatedValue();
                this.radialMenu.invalidate();
                return;
            }
        }
    }
}
