/*
 * Turns a horizontal swipe anywhere in the layout into a tab change in MainActivity, unless the
 * touch starts over a horizontally scrollable descendant. onInterceptTouchEvent records the down
 * point and takes the stream once the move is clearly horizontal. onTouchEvent then drags and
 * fades the optional dragTarget. On release it either navigates or springs the target back through
 * resetDrag. Both touch methods share downX, downY and the tracking, dragging and touchBlocked
 * flags.
 */
package com.alrerex.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.ActivitySwipeListener;
import unnamed.SwipeListener;
import unnamed.ViewUtils;

public class SwipeFrameLayout extends FrameLayout {
    public final int touchSlop;
    /**
     * Minimum horizontal distance, 72 dp, that a release must cover to count as a swipe.
     */
    public final int swipeThreshold;
    public SwipeListener swipeListener;
    public View dragTarget;
    public float downX;
    public float downY;
    public boolean tracking;
    public boolean dragging;
    public boolean touchBlocked;
    /**
     * Set once dragTarget has been moved, so resetDrag only animates when there is something to
     * undo.
     */
    public boolean translated;

    public SwipeFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeThreshold = (int) (context.getResources().getDisplayMetrics().density * 72.0f);
    }

    public void setOnSwipe(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setDragTarget(View dragTarget) {
        this.dragTarget = dragTarget;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                dragging = false;
                // Decided once per gesture at the down point, using screen coordinates so views at
                // any depth can be tested.
                touchBlocked = hitsHorizontalScroller(this, ev.getRawX(), ev.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !touchBlocked && isHorizontalDrag(ev)) {
                    dragging = true;
                    // Once intercepted, the rest of the gesture goes to onTouchEvent.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                tracking = false;
                break;
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                dragging = false;
                touchBlocked = hitsHorizontalScroller(this, ev.getRawX(), ev.getRawY());
                // Claims the down event so later events reach this layout even when no child took
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !touchBlocked && isHorizontalDrag(ev)) {
                    dragging = true;
                }
                if (dragging) {
                    float dx = ev.getX() - downX;
                    if (dragTarget != null && getWidth() > 0) {
                        float width = getWidth();
                        float elasticity = 0.85f;
                        float resistance = 0.30f;
                        float progress = Math.min(1f, Math.abs(dx) / width);
                        // Damped drag: a 200 px pull on a 1080 px layout gives 0.185^0.85 * 1080 *
                        // 0.3 ≈ 77 px, and alpha drops to 1 - 0.204 ≈ 0.80. Alpha never goes below
                        // 0.45.
                        float resisted = (float) (Math.signum(dx) * Math.pow(progress, elasticity) * width * resistance);
                        translated = true;
                        dragTarget.setTranslationX(resisted);
                        dragTarget.setAlpha(1f - Math.min(0.55f, Math.abs(dx) / width * 1.1f));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                dragging = false;
                resetDrag();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // A release can still count as a swipe without earlier move events if the
                // down-to-up motion is horizontal enough.
                boolean shouldHandle = tracking && !touchBlocked && (dragging || isHorizontalDrag(ev));
                tracking = false;
                dragging = false;
                if (shouldHandle && Math.abs(dx) >= swipeThreshold && swipeListener != null) {
                    translated = false;
                    boolean toRight = dx > 0;
                    // The listener must be an ActivitySwipeListener, because its activity field is
                    // used directly.
                    MainActivity activity = ((ActivitySwipeListener) swipeListener).activity;
                    activity.pendingDirection = toRight ? 1 : -1;
                    // From tab 1, a right swipe goes to (1 + 1) % 4 = 2 and a left swipe to (1 +
                    // 3) % 4 = 0; adding 3 instead of subtracting 1 keeps the result non-negative.
                    int tab = activity.currentTab;
                    // Tab 4 is outside the cycle, and any swipe from it returns to tab 0.
                    if (tab == 4) {
                        activity.navigateTo(0);
                        return true;
                    }
                    // Cycle through the four main tabs
                    activity.navigateTo((tab + (toRight ? 1 : 3)) % 4);
                    return true;
                }
                // A short, blocked or unhandled release springs the target back.
                resetDrag();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public final boolean isHorizontalDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Stricter than StarPager's test: more than twice the slop, and 1.8 times the vertical
        // distance.
        return Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(dy) * 1.8f;
    }

    /**
     * Depth-first hit test of the view tree at a screen point; views that are not visible or not
     * under the point are skipped together with their subtrees.
     */
    public static boolean hitsHorizontalScroller(View view, float rawX, float rawY) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (rawX < location[0] || rawX > location[0] + view.getWidth() || rawY < location[1] || rawY > location[1] + view.getHeight()) {
            return false;
        }
        // Matches seek bars, horizontal scroll views, pagers with more than one page, and
        // non-group views other than plain TextViews that can scroll sideways.
        if (view instanceof SeekBar
                || view instanceof HorizontalScrollView
                || view instanceof StarPager && ((StarPager) view).pageCount > 1
                || view instanceof CardPager && ((CardPager) view).getPageCount() > 1
                || (!(view instanceof TextView) || view instanceof EditText)
                && !(view instanceof ViewGroup)
                && (view.canScrollHorizontally(-1) || view.canScrollHorizontally(1))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Groups whose simple class name contains RecyclerView count only when they can scroll
            // horizontally.
            if (group.getClass().getSimpleName().contains("RecyclerView") && (group.canScrollHorizontally(-1) || group.canScrollHorizontally(1))) {
                return true;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hitsHorizontalScroller(group.getChildAt(i), rawX, rawY)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void resetDrag() {
        if (dragTarget == null || !translated) {
            return;
        }
        translated = false;
        // Cancels any running animation first, so the 260 ms return starts from the current
        // translation and alpha.
        dragTarget.animate().cancel();
        dragTarget.animate().translationX(0f).alpha(1f).setDuration(260L).setInterpolator(ViewUtils.interpolator).start();
    }
}
