/*
 * Lets the user reorder ListView rows by dragging a bitmap snapshot of one row. startDrag captures
 * the row under a touch, cancels the list's own touch handling and starts the drag. While
 * dragging, dispatchTouchEvent moves the snapshot, and updateDragPosition reports each row change
 * to the ReorderListener. On release, a 160 ms animator settles the snapshot onto the row's slot,
 * and touches are swallowed until it ends. dispatchDraw paints the floating snapshot over the
 * children, and drawChild hides the real row underneath it; both act only while dragging or
 * settling.
 */
package com.alrerex.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import unnamed.AnimatorEndListener;
import unnamed.DragGestureListener;
import unnamed.RefreshTask;
import unnamed.ReorderListener;
import unnamed.ViewUpdateListener;

public class DragListView extends ListView {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    public DragListView(Context context) { this(context, null); }
    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(0x33000000);
        // The detector sees each touch before the list does whenever no drag is active.
        gestureDetector = new GestureDetector(context, new DragGestureListener(this));

    }

    public ReorderListener reorderListener;
    /**
     * Bitmap filtering smooths the snapshot while it is scaled up.
     */
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RefreshTask autoScrollTask = new RefreshTask(5, this);
    public final GestureDetector gestureDetector;

    /**
     * dragging holds while the finger moves the snapshot; settling holds during the release
     * animation.
     */
    public boolean dragging = false;
    public boolean settling = false;
    public Bitmap dragBitmap;
    public int draggedPosition = -1;
    public float touchOffset;
    public float dragY;
    public float lastTouchY;

    public void setOnReorder(ReorderListener l) { this.reorderListener = l; }

    public final void startDrag(MotionEvent e) {
        // Needs a listener, no drag in progress, and a laid-out visible row under the touch.
        if (reorderListener == null || dragging || settling) return;
        int pos = pointToPosition((int) e.getX(), (int) e.getY());
        if (pos == INVALID_POSITION) return;
        View v = getChildAt(pos - getFirstVisiblePosition());
        if (v == null) return;
        if (v.getWidth() == 0) return;

        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        dragBitmap = bmp;
        draggedPosition = pos;
        // Keeps the finger's spot within the row: a touch at y = 130 on a row with top 100 gives
        // 30, so moving to y = 200 places the snapshot at 170.
        touchOffset = e.getY() - v.getTop();
        dragY = v.getTop();
        lastTouchY = e.getY();
        dragging = true;

        // A cancel copy sent to the ListView ends its own press and scroll tracking for this
        // gesture.
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        // Stops a scrolling parent from taking over the gesture.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        postOnAnimation(autoScrollTask);
        invalidate();
    }

    public final void cancelDrag() {
        dragging = false;
        draggedPosition = -1;
        if (dragBitmap != null) { dragBitmap.recycle(); dragBitmap = null; }
        // settling is left untouched here.
        removeCallbacks(autoScrollTask);
        invalidate();
    }

    public final void updateDragPosition() {
        if (dragBitmap == null) return;
        float bmpHeight = dragBitmap.getHeight();
        float viewHeight = getHeight();
        // Keeps at least half the snapshot inside the view; an 80px row in a 600px view limits
        // dragY to -40..560, so the centre point stays within the view.
        dragY = Math.max(-bmpHeight / 2f, Math.min(viewHeight - bmpHeight / 2f, dragY));
        // The row under the snapshot's centre becomes the new position, and the listener moves the
        // item there at once.
        int centerPos = pointToPosition(getWidth() / 2, (int) (dragY + bmpHeight / 2f));
        if (centerPos != INVALID_POSITION && centerPos != draggedPosition && reorderListener != null) {
            int fromPosition = draggedPosition;
            draggedPosition = centerPos;
            // The listener gets the old and the new position, and only when both are inside the
            // adapter's count.
            if (fromPosition >= 0 && centerPos >= 0) {
                if (fromPosition < getCount() && centerPos < getCount()) {
                    reorderListener.onReorder(fromPosition, centerPos);
                }
            }
        }
        invalidate();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap == null) return;
        // Drawn after the children so the snapshot floats above them.
        if (!(dragging || settling)) return;
        int saved = canvas.save();
        float pivotX = getWidth() / 2f;
        float pivotY = dragY + dragBitmap.getHeight() / 2f;
        float shadowDp = 4 * getResources().getDisplayMetrics().density;
        // Scaled 1.03 about its centre while dragging, and back to 1 while settling.
        canvas.scale(dragging ? 1.03f : 1f, dragging ? 1.03f : 1f, pivotX, pivotY);
        canvas.drawRoundRect(0, dragY + shadowDp,
            dragBitmap.getWidth(), dragY + dragBitmap.getHeight() + shadowDp,
            shadowDp * 4, shadowDp * 4, shadowPaint);
        bitmapPaint.setAlpha(240);
        canvas.drawBitmap(dragBitmap, 0, dragY, bitmapPaint);
        canvas.restoreToCount(saved);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent e) {
        // All input is swallowed until the settle animation ends.
        if (settling) return true;

        if (dragging) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    lastTouchY = e.getY();
                    dragY = lastTouchY - touchOffset;
                    updateDragPosition();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragBitmap == null) { cancelDrag(); break; }
                    View target = getChildAt(draggedPosition - getFirstVisiblePosition());
                    // Settles onto the row's top if that row is on screen, otherwise in place.
                    final float targetY = target != null ? target.getTop() : dragY;
                    // settling is set before dragging is cleared, so drawing and touch blocking
                    // carry on without a gap.
                    settling = true;
                    ValueAnimator animator = ValueAnimator.ofFloat(dragY, targetY);
                    animator.setDuration(160);
                    animator.setInterpolator(new DecelerateInterpolator(1.6f));
                    animator.addUpdateListener(new ViewUpdateListener(1, this));
                    animator.addListener(new AnimatorEndListener(2, this));
                    animator.start();
                    dragging = false;
                    break;
            }
            return true;
        }

        gestureDetector.onTouchEvent(e);
        // If the detector just started a drag, this event stays away from the list.
        if (dragging) return true;
        return super.dispatchTouchEvent(e);
    }

    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (dragging || settling) {
            if (draggedPosition != INVALID_POSITION) {
                int childPos = getFirstVisiblePosition() + indexOfChild(child);
                // Skips the real row beneath the snapshot; returning false requests no further
                // invalidation.
                if (childPos == draggedPosition) return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
