/*
 * Added to a page's ViewTreeObserver; it runs once and animates a circular reveal starting at (cx,
 * cy).
 */
package unnamed;

import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

/** Before the page's next frame, reveals it in a circle growing from (cx, cy) to its far corner. */
public final class RevealListener implements ViewTreeObserver.OnPreDrawListener {
    public final View page;
    public final int cx;
    public final int cy;

    public RevealListener(View page, int cx, int cy) {
        this.page = page;
        this.cx = cx;
        this.cy = cy;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first, so later frames do not start the reveal again.
        page.getViewTreeObserver().removeOnPreDrawListener(this);
        // On a 1080x1920 page with centre (200, 300), dx 880 and dy 1620 give a radius of about
        // 1844, reaching the farthest corner.
        float dx = Math.max(cx, page.getWidth() - cx);
        float dy = Math.max(cy, page.getHeight() - cy);
        ViewAnimationUtils.createCircularReveal(page, cx, cy, 0f, (float) Math.hypot(dx, dy)).start();
        return true;
    }
}
