/*
 * Draws fast-scroll bars over a scrolling list view. A vertical thumb and track sit on the
 * trailing edge, mirrored for right-to-left layouts, and a horizontal pair runs along the bottom.
 * The constructor sizes the drawables and registers this object as the view's decoration, item
 * touch listener and scroll listener. setState moves between states 0, 1 and 2, starts the fade
 * through show and posts a delayed hide task. onDrawOver draws only while the animation state is
 * non-zero. The hit tests check whether a point lands on a thumb, and computeScrollDelta scales a
 * distance onto the thumb's track.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ScrollbarDecoration extends ItemDecorator {
    public static final int[] STATE_PRESSED_SET = {android.R.attr.state_pressed};
    public static final int[] EMPTY_STATE_SET = new int[0];
    public final int margin;
    public final int minLength;
    public final StateListDrawable horizontalThumbDrawable;
    public final int horizontalThumbHeight;
    public final Drawable horizontalTrackDrawable;
    public final int horizontalTrackHeight;
    public final StateListDrawable verticalThumbDrawable;
    public final int verticalThumbWidth;
    public final Drawable verticalTrackDrawable;
    public final int verticalTrackWidth;
    public Input recyclerView;
    public int horizontalThumbCenterX;
    public float horizontalScrollFraction;
    public int verticalThumbCenterY;
    public float verticalScrollFraction;
    public int viewWidth = 0;
    public boolean horizontalVisible = false;
    public boolean verticalVisible = false;
    public int viewHeight = 0;
    /**
     * Holds the last value passed to setState; while it is 2 the vertical thumb drawable is in its
     * pressed state.
     */
    public int scrollState = 0;
    public final int[] locationX = new int[2];
    public final int[] locationY = new int[2];
    public final ValueAnimator showHideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    /**
     * A value of 0 skips drawing in onDrawOver. show restarts only from 0 or 3.
     */
    public int animationState = 0;
    /**
     * Posted by setState after 1200 or 1500 ms and removed before each repost, so only one copy is
     * pending at a time.
     */
    public final RefreshTask hideRunnable = new RefreshTask(8, this);
    public int previousState = 0;
    public int verticalThumbHeight;
    public int horizontalThumbWidth;

    /**
     * Maps the distance between the two offsets onto the track by the ratio of track length to
     * scrollable range. It returns 0 for an empty range, or when the result would push
     * scrollOffset outside the track. For example, range [0, 1000], offsets 100 and 150, view 500
     * and thumb 100 give a track of 400 and a delta of 20; with scrollOffset 390 the sum 410
     * reaches 400, so the result is 0.
     */
    public static int computeScrollDelta(float offsetRange, float crossOffset, int[] scrollRange, int viewLength, int scrollOffset, int thumbLength) {
        int scrollableRange = scrollRange[1] - scrollRange[0];
        if (scrollableRange == 0) {
            return 0;
        }
        int trackLength = viewLength - thumbLength;
        // The float division happens before the cast, so fractions of the range survive until the
        // final truncation toward zero.
        int delta = (int) (((crossOffset - offsetRange) / scrollableRange) * trackLength);
        if (scrollOffset + delta >= trackLength || scrollOffset + delta < 0) {
            return 0;
        }
        return delta;
    }

    @Override
    public final void onDrawOver(Canvas canvas, MenuItem2 recyclerView) {
        int parentWidth = this.viewWidth;
        View view = this.recyclerView;
        // A size change records the new size and draws nothing this frame. setState(0) invalidates
        // the view, so the next frame draws at the new size.
        if (parentWidth != view.getWidth() || this.viewHeight != this.recyclerView.getHeight()) {
            this.viewWidth = this.recyclerView.getWidth();
            this.viewHeight = this.recyclerView.getHeight();
            setState(0);
            return;
        }
        if (this.animationState != 0) {
            if (this.verticalVisible) {
                int verticalThumbX = this.viewWidth - this.verticalThumbWidth;
                int verticalThumbY = this.verticalThumbCenterY - (this.verticalThumbHeight / 2);
                Drawable drawable = this.verticalThumbDrawable;
                drawable.setBounds(0, 0, this.verticalThumbWidth, this.verticalThumbHeight);
                this.verticalTrackDrawable.setBounds(0, 0, this.verticalTrackWidth, this.viewHeight);
                WeakHashMap animators = ViewCompatCache.propertyAnimators;
                // Layout direction 1 is right-to-left. The track stays at x 0, and the thumb is
                // flipped by translating by its width and scaling x by −1; both steps are undone
                // afterwards so later drawing sees the original canvas.
                if (LayoutDirections.getLayoutDirection(view) == 1) {
                    this.verticalTrackDrawable.draw(canvas);
                    canvas.translate((float) this.verticalThumbWidth, (float) verticalThumbY);
                    canvas.scale(-1.0f, 1.0f);
                    this.verticalThumbDrawable.draw(canvas);
                    canvas.scale(-1.0f, 1.0f);
                    canvas.translate((float) (-this.verticalThumbWidth), (float) (-verticalThumbY));
                } else {
                    // Left-to-right draws at the right edge; each translate is reversed at the end
                    // so the canvas is left where it started.
                    canvas.translate((float) verticalThumbX, 0.0f);
                    this.verticalTrackDrawable.draw(canvas);
                    canvas.translate(0.0f, (float) verticalThumbY);
                    this.verticalThumbDrawable.draw(canvas);
                    canvas.translate((float) (-verticalThumbX), (float) (-verticalThumbY));
                }
            }
            if (this.horizontalVisible) {
                // The horizontal pair sits in a bottom band. The canvas moves down by the view
                // height less the thumb height, then right to the thumb's left edge, which is
                // centred on horizontalThumbCenterX.
                int horizontalThumbX = this.viewHeight - this.horizontalThumbHeight;
                int horizontalThumbY = this.horizontalThumbCenterX - (this.horizontalThumbWidth / 2);
                this.horizontalThumbDrawable.setBounds(0, 0, this.horizontalThumbWidth, this.horizontalThumbHeight);
                this.horizontalTrackDrawable.setBounds(0, 0, this.viewWidth, this.horizontalTrackHeight);
                canvas.translate(0.0f, (float) horizontalThumbX);
                this.horizontalTrackDrawable.draw(canvas);
                canvas.translate((float) horizontalThumbY, 0.0f);
                this.horizontalThumbDrawable.draw(canvas);
                canvas.translate((float) (-horizontalThumbY), (float) (-horizontalThumbX));
            }
        }
    }

    public final boolean isPointOnHorizontalThumb(float x, float y) {
        int horizontalThumbStartX = this.horizontalThumbCenterX - (this.horizontalThumbWidth / 2);
        int horizontalThumbEndX = this.horizontalThumbCenterX + (this.horizontalThumbWidth / 2);
        // A hit needs the bottom band and the thumb's span, inclusive; a centre of 200 with a
        // width of 60 accepts x from 170 to 230.
        if (y < this.viewHeight - this.horizontalThumbHeight || x < horizontalThumbStartX || x > horizontalThumbEndX) {
            return false;
        }
        return true;
    }

    public final boolean isPointOnVerticalThumb(float x, float y) {
        boolean isRtl;
        WeakHashMap animators = ViewCompatCache.propertyAnimators;
        if (LayoutDirections.getLayoutDirection(this.recyclerView) == 1) {
            isRtl = true;
        } else {
            isRtl = false;
        }
        int verticalThumbStartY = this.verticalThumbCenterY - (this.verticalThumbHeight / 2);
        int verticalThumbEndY = this.verticalThumbCenterY + (this.verticalThumbHeight / 2);
        // Left-to-right layouts accept only the right-edge band. Right-to-left layouts accept only
        // the left-edge band of the same width.
        if (!isRtl ? x < this.viewWidth - this.verticalThumbWidth : x > this.verticalThumbWidth) {
            return false;
        }
        // Both ends of the thumb's vertical span count as hits.
        if (y < verticalThumbStartY || y > verticalThumbEndY) {
            return false;
        }
        return true;
    }

    public final void setState(int state) {
        View view = this.recyclerView;
        RefreshTask refreshTask = this.hideRunnable;
        // Entering state 2 presses the thumb and cancels any pending hide task, so it cannot run
        // while in that state.
        if (state == 2 && this.scrollState != 2) {
            this.verticalThumbDrawable.setState(STATE_PRESSED_SET);
            view.removeCallbacks(refreshTask);
        }
        // State 0 only requests a redraw; any other state calls show to animate towards fully
        // shown.
        if (state == 0) {
            view.invalidate();
        } else {
            show();
        }
        // Leaving state 2 releases the pressed look and schedules the hide after 1200 ms; entering
        // state 1 schedules it after 1500 ms. Removing the task first keeps a single pending copy.
        if (this.scrollState == 2 && state != 2) {
            this.verticalThumbDrawable.setState(EMPTY_STATE_SET);
            view.removeCallbacks(refreshTask);
            view.postDelayed(refreshTask, 1200);
        } else if (state == 1) {
            view.removeCallbacks(refreshTask);
            view.postDelayed(refreshTask, 1500);
        }
        // Updated last, so the checks above compare against the previous state.
        this.scrollState = state;
    }

    public final void show() {
        int state = this.animationState;
        ValueAnimator valueAnimator = this.showHideAnimator;
        // The animation starts only from 0, or from 3 after cancelling the running animation; any
        // other value returns so the animation in progress is not restarted.
        if (state != 0) {
            if (state != 3) {
                return;
            }
            valueAnimator.cancel();
        }
        this.animationState = 1;
        // Starting from the current animated value lets an interrupted animation continue smoothly
        // to 1 instead of jumping back to 0.
        valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 1.0f);
        valueAnimator.setDuration(500);
        valueAnimator.setStartDelay(0);
        valueAnimator.start();
    }

    public ScrollbarDecoration(Input newRecyclerView, StateListDrawable verticalThumbDrawable, Drawable verticalTrackDrawable, StateListDrawable horizontalThumbDrawable, Drawable horizontalTrackDrawable, int defaultWidth, int margin, int minLength) {
        ScrollbarScrollListener scrollListener = new ScrollbarScrollListener(this);
        this.verticalThumbDrawable = verticalThumbDrawable;
        this.verticalTrackDrawable = verticalTrackDrawable;
        this.horizontalThumbDrawable = horizontalThumbDrawable;
        this.horizontalTrackDrawable = horizontalTrackDrawable;
        // Each dimension is at least defaultWidth, and larger when the drawable's intrinsic width
        // is bigger.
        this.verticalThumbWidth = Math.max(defaultWidth, verticalThumbDrawable.getIntrinsicWidth());
        this.verticalTrackWidth = Math.max(defaultWidth, verticalTrackDrawable.getIntrinsicWidth());
        this.horizontalThumbHeight = Math.max(defaultWidth, horizontalThumbDrawable.getIntrinsicWidth());
        this.horizontalTrackHeight = Math.max(defaultWidth, horizontalTrackDrawable.getIntrinsicWidth());
        this.margin = margin;
        this.minLength = minLength;
        verticalThumbDrawable.setAlpha(255);
        verticalTrackDrawable.setAlpha(255);
        // The end and update listeners are attached once here, since the animator is final and
        // reused for every show.
        this.showHideAnimator.addListener(new AnimatorEndListener(this));
        this.showHideAnimator.addUpdateListener(new AnimatorUpdateHandler(1, this));
        Input oldRecyclerView = this.recyclerView;
        if (oldRecyclerView != newRecyclerView) {
            if (oldRecyclerView != null) {
                ArrayList oldDecorations = oldRecyclerView.itemDecorations;
                LayoutController oldLayoutManager = oldRecyclerView.layoutManager;
                if (oldLayoutManager != null) {
                    oldLayoutManager.assertNotInLayoutOrScroll("Cannot remove item decoration during a scroll  or layout");
                }
                oldDecorations.remove(this);
                if (oldDecorations.isEmpty()) {
                    oldRecyclerView.setWillNotDraw(oldRecyclerView.getOverScrollMode() == 2);
                }
                oldRecyclerView.markItemDecorInsetsDirty();
                oldRecyclerView.requestLayout();
                MenuItem2 attachedView = this.recyclerView;
                attachedView.itemTouchListeners.remove(this);
                if (attachedView.interceptingTouchListener == this) {
                    attachedView.interceptingTouchListener = null;
                }
                ArrayList oldScrollListeners = this.recyclerView.scrollListeners;
                if (oldScrollListeners != null) {
                    oldScrollListeners.remove(scrollListener);
                }
                this.recyclerView.removeCallbacks(this.hideRunnable);
            }
            this.recyclerView = newRecyclerView;
            ArrayList decorations = newRecyclerView.itemDecorations;
            LayoutController layoutManager = newRecyclerView.layoutManager;
            if (layoutManager != null) {
                // The layout manager is asked to assert that it is not mid-layout or mid-scroll
                // before the decoration list changes.
                layoutManager.assertNotInLayoutOrScroll("Cannot add item decoration during a scroll  or layout");
            }
            // The first decoration clears the will-not-draw flag so that the view's own drawing
            // runs.
            if (decorations.isEmpty()) {
                newRecyclerView.setWillNotDraw(false);
            }
            decorations.add(this);
            // Insets are marked stale and a layout is requested, so item offsets are recomputed
            // with this decoration included.
            newRecyclerView.markItemDecorInsetsDirty();
            newRecyclerView.requestLayout();
            this.recyclerView.itemTouchListeners.add(this);
            MenuItem2 attachedView = this.recyclerView;
            ArrayList scrollListeners = attachedView.scrollListeners;
            // The scroll listener list is created on first use.
            if (scrollListeners == null) {
                scrollListeners = new ArrayList<>();
                attachedView.scrollListeners = scrollListeners;
            }
            scrollListeners.add(scrollListener);
        }
    }
}
