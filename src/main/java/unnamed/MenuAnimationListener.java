/*
 * Animator update listener that copies the animated fraction into a RadialMenuView's progress and
 * shrinks its offset from maxRadius toward 0, then redraws.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.alrerex.app.RadialMenuView;

public final class MenuAnimationListener implements ValueAnimator.AnimatorUpdateListener {

	public final RadialMenuView menuView;
	public final float maxRadius;

	public MenuAnimationListener(RadialMenuView menuview, float f) {
		this.menuView = menuview;
		this.maxRadius = f;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueanimator) {
		int i = RadialMenuView.animationDuration;
		float f = (Float)valueanimator.getAnimatedValue();
		menuView.progress = f;
		// With f=0.25 and maxRadius 100, offset is 75.
		menuView.offset = (1.0F - f) * maxRadius;
		menuView.invalidate();
	}
}
