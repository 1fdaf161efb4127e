/*
 * Draws a round navigation button through GlowMarker and turns touches into radial-menu actions. A
 * tap calls performClick, which shows the menu; a press that moves far enough also shows it and
 * then forwards pointer moves and the release, in raw screen coordinates, to the activity's radial
 * menu. Every listener use casts it to RadialMenuOpener, so the listener must be one.
 * pressProgress animates the press state for the renderer, and a delayed task is scheduled 320 ms
 * after touch-down and dropped on any move past the thresholds, on release or on detach.
 */
package com.alrerex.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;

import unnamed.GlowMarker;
import unnamed.NavOrbUpdateListener;
import unnamed.OrbListener;
import unnamed.RadialMenuOpener;
import unnamed.UiTask;

public class NavOrbView extends View {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    public NavOrbView(Context context) {
        this(context, null);
    }

    public NavOrbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
        setContentDescription("قائمة التنقل بين الصفحات");
        setClickable(true);
    }

    public final GlowMarker renderer = new GlowMarker();
    public OrbListener listener;
    public int color = 0xFFE4E4E9;
    public boolean hidden;
    public float pressProgress = 0f;
    public ValueAnimator pressAnimator;
    public ValueAnimator colorAnimator;
    public final UiTask longPressTask = new UiTask(7, this);
    public final int touchSlop;
    public final float density;
    public boolean dragging;
    public float downRawX, downRawY;

    public void setListener(OrbListener l) {
        this.listener = l;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (hidden) return;
        float minDim = Math.min(getWidth(), getHeight());
        // The core radius is 0.315 of the smaller side; a 120x100 view gives 31.5.
        float coreR = minDim * 0.315f;
        renderer.draw(canvas, (float) getWidth() / 2f, (float) getHeight() / 2f, coreR, color, 0f, pressProgress, density);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = false;
                animatePress(1f);
                // Removed on release, on a drag start and on detach.
                postDelayed(longPressTask, 320L);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // An upward move trips sooner than other directions: with a 16px slop, 25.6px
                    // up or 48px any way.
                    if (dy < -touchSlop * 1.6f || Math.hypot(dx, dy) > touchSlop * 3f) {
                        removeCallbacks(longPressTask);
                        // A drag starts only when a listener exists to receive it.
                        if (listener != null) {
                            dragging = true;
                            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            ((RadialMenuOpener) listener).showRadialMenu();
                        }
                    }
                }
                // Once dragging, every move goes to the radial menu in screen coordinates.
                if (dragging && listener != null)
                    ((RadialMenuOpener) listener).activity.radialMenu.onDrag(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressTask);
                animatePress(0f);
                // A cancelled gesture that never dragged does not count as a click.
                boolean cancelled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                if (dragging) {
                    dragging = false;
                    if (listener != null)
                        ((RadialMenuOpener) listener).activity.radialMenu.onRelease(event.getRawX(), event.getRawY(), cancelled);
                } else if (!cancelled) {
                    performClick();
                }
                return true;
        }
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        if (listener != null) ((RadialMenuOpener) listener).showRadialMenu();
        return true;
    }

    public final void animatePress(float target) {
        if (pressAnimator != null) pressAnimator.cancel();
        // Starts from the current pressProgress, so reversing mid-animation does not jump.
        pressAnimator = ValueAnimator.ofFloat(pressProgress, target);
        // The press takes 110 ms; the release takes 320 ms with an overshoot, so the orb bounces
        // past rest.
        pressAnimator.setDuration(target > 0f ? 110 : 320);
        if (target == 0f) pressAnimator.setInterpolator(new OvershootInterpolator(2.5f));
        pressAnimator.addUpdateListener(new NavOrbUpdateListener(this, 0));
        pressAnimator.start();
    }

    public void setHidden(boolean isHidden) {
        this.hidden = isHidden;
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(longPressTask);
        super.onDetachedFromWindow();
    }
}
