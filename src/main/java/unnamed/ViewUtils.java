/*
 * Static helpers around each view's ViewPropertyAnimator. The entry helpers first force a start
 * state, such as alpha 0, a scale or an offset, then animate to rest with a start delay that grows
 * by step per index. pulse and swapText cancel any running animation before starting their own.
 * Touch feedback uses a listener that never consumes events.
 */
package unnamed;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

/**
 * The app's motion curves and small view helpers: press feedback, staggered entries, text swaps.
 * {@link Motion} and {@link Interpolators} are other names for this class.
 */
public class ViewUtils {
    /** Material's emphasised curve: a fast start and a long, soft landing. */
    public static final PathInterpolator EMPHASIS = new PathInterpolator(0.2f, 0f, 0f, 1f);
    /** Material's standard curve. */
    public static final PathInterpolator STANDARD = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    /** A small overshoot, for icons that pop back to size. */
    public static final Interpolator SPRING = new OvershootInterpolator(1.6f);
    /** Slides, settles and scrolls. */
    public static final Interpolator interpolator = new DecelerateInterpolator(1.6f);
    /** Panels that grow into place. */
    public static final Interpolator smoothInterpolator = new DecelerateInterpolator(2.0f);
    /** List rows coming in. */
    public static final Interpolator ENTER_INTERPOLATOR = new DecelerateInterpolator(1.2f);
    /** The quick scale-down of a pressed view. */
    public static final Interpolator pressInterpolator = new DecelerateInterpolator();

    /** Pressed views shrink a little and spring back on release; the click still goes through. */
    public static void applyTouchFeedback(View... views) {
        for (View view : views) {
            // setOnTouchListener replaces any touch listener the view already had.
            view.setOnTouchListener(ViewUtils::onPress);
        }
    }

    /**
     * Same as applyTouchFeedback.
     */
    public static void addPressFeedback(View... views) {
        applyTouchFeedback(views);
    }

    private static boolean onPress(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(90L).setInterpolator(pressInterpolator).start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cancel is handled like up, so a press that slides off or is taken by a scrolling
            // parent still returns to full size.
            view.animate().scaleX(1f).scaleY(1f).setDuration(200L).setInterpolator(SPRING).start();
        }
        // Returning false leaves the event to the view itself, so clicks and long clicks still
        // fire.
        return false;
    }

    /** Tells accessibility services and the keyboard that the views act as buttons. */
    public static void markClickable(View... views) {
        for (View view : views) {
            view.setClickable(true);
            // A focusable view can also take keyboard or D-pad focus.
            view.setFocusable(true);
        }
    }

    public static void setupAccessibility(View view) {
        // Forces the view to be reported to accessibility services even when the system would
        // otherwise leave it out.
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /** Sets the text only when it differs, so an unchanged label is not laid out again. */
    public static void setTextSafe(TextView view, String text) {
        // TextUtils.equals compares characters, so styled text with the same characters counts as
        // equal and keeps its spans.
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    /** Hides views that an entry animation will bring in. */
    public static void prepareEnter(View... views) {
        for (View view : views) {
            // Only alpha is reset; scale and translation keep their current values.
            view.setAlpha(0f);
        }
    }

    /** Fades the views in one after another, every step ms from delay, growing from 80% if scale. */
    public static void animateStagger(long delay, long step, boolean scale, View... views) {
        // Example: delay 100 and step 50 start view 0 at 100 ms, view 1 at 150 ms and view 2 at
        // 200 ms.
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setAlpha(0f);
            if (scale) {
                view.setScaleX(0.8f);
                view.setScaleY(0.8f);
            }
            // Scale is animated to 1 even when scale is false, which does nothing for a view
            // already at full size.
            view.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(delay + i * step).setDuration(320L)
                    .setInterpolator(SPRING).start();
        }
    }

    /** Slides the views up 16 dp into place while they fade in, one after another. */
    public static void animateSlideIn(long delay, long step, View... views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setAlpha(0f);
            // This is 16 dp in pixels: a density of 2.75 gives 44 px.
            view.setTranslationY(16f * view.getResources().getDisplayMetrics().density);
            view.animate().alpha(1f).translationY(0f).setStartDelay(delay + i * step).setDuration(360L)
                    .setInterpolator(EMPHASIS).start();
        }
    }

    public static void fadeIn(long delay, long step, View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setAlpha(0f);
            // No interpolator is set here, so the one last set on this view's animator, such as
            // SPRING, stays in effect.
            views[i].animate().alpha(1f).setStartDelay(delay + i * step).setDuration(220L).start();
        }
    }

    /** A short pop, for a button whose icon just changed. */
    public static void pulse(View view) {
        // Cancelling first stops a running scale so that it cannot overwrite the jump to 85%.
        view.animate().cancel();
        view.setScaleX(0.85f);
        view.setScaleY(0.85f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(240L).setInterpolator(SPRING).start();
    }

    /** Fades the old text out; BackgroundTask 3 then sets the new one and slides it up into place. */
    public static void swapText(TextView view, String text) {
        // A cancelled ViewPropertyAnimator skips its end action, so an earlier swap that is still
        // fading never sets its older text.
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(120L).withEndAction(new BackgroundTask(view, 3, text)).start();
    }
}
