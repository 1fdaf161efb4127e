/*
 * Draws a dimmed overlay with four ring segments around a centre point and turns touches on them
 * into tab navigation. Two input paths end in pick or close: onDrag and onRelease take screen
 * coordinates from a drag tracked elsewhere, while onTouchEvent handles the view's own taps; both
 * map points to a segment through segmentAt. menuProgress, driven by animateTo, scales and fades
 * everything in onDraw, and highlightProgress eases in the selected segment. The state field gates
 * input: only states 1 and 3 accept touches or a close, and close moves to 2 while its animation
 * runs.
 */
package com.alrerex.app;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import unnamed.AnimatorEndListener;
import unnamed.GlowMarker;
import unnamed.MenuListener;
import unnamed.MenuSegment;
import unnamed.RadialItem;
import unnamed.RadialMenuOpener;
import unnamed.RadialMenuUpdateListener;
import unnamed.UiTask;

/**
 * Overlay opened from the navigation orb: four arc segments in the upper half circle around it
 * (home, prayer times, Quran, hadith, from right to left). Releasing a drag from the orb over a
 * segment, or tapping a segment, opens its tab; a release or tap elsewhere closes the menu. While
 * open it draws the orb in place of the hidden one. RadialMenuOpener sets the geometry on each
 * opening.
 */
public class RadialMenuView extends View {
    // 0 closed, 1 open, 2 closing, 3 open while a drag from the orb goes on.
    public int state;
    /**
     * Index i of items and of segments describes the same arc; segmentAt and onDraw both assume
     * exactly four, with index 0 at the right.
     */
    public final RadialItem[] items = {new RadialItem(), new RadialItem(), new RadialItem(), new RadialItem()};
    /**
     * Each segment carries its drawn path plus hoverProgress and pressProgress, which onDraw
     * blends into one lit amount.
     */
    public final MenuSegment[] segments = {new MenuSegment(), new MenuSegment(), new MenuSegment(), new MenuSegment()};
    public MenuListener menuListener;
    /**
     * The tab whose item colour tints the orb; onDraw clamps it to 0..3 before indexing items.
     */
    public int selectedTab;
    /**
     * The segment given the eased highlight by selectTab; -1 means none.
     */
    public int selectedIndex = -1;
    /**
     * The segment under the finger from either input path; -1 when the finger is outside the band.
     */
    public int hoveredIndex = -1;
    // Open progress (0 closed, 1 open) and the ease-in of the highlighted segment.
    public float menuProgress;
    public float highlightProgress;
    /**
     * Geometry in this view's pixels; segmentAt accepts points up to 24 dp past outerRadius and
     * none below centerY.
     */
    public float centerX, centerY, orbRadius, outerRadius, innerRadius;
    public final float density;
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Shader backgroundShader, glowShader;
    public final GlowMarker orb = new GlowMarker();
    /**
     * animator drives menuProgress and highlightAnimator drives highlightProgress; each is
     * cancelled before it is replaced.
     */
    public ValueAnimator animator, highlightAnimator;
    // The menu's own touch: its pointer and where it went down.
    public int activePointer;
    public float startX, startY;

    public RadialMenuView(Context context) {
        this(context, null);
    }

    public RadialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels for the stroke, the text, the icon size and the hit slop.
        density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStrokeWidth(density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12f * density);
    }

    public void setHost(MenuListener host) {
        menuListener = host;
    }

    public void setCurrentTab(int tab) {
        selectedTab = tab;
    }

    /** Highlights a segment; immediate skips the 200 ms ease-in. */
    public void selectTab(int index, boolean immediate) {
        selectedIndex = index;
        // Cancelling first keeps an older ease-in from overwriting the progress reset below.
        if (highlightAnimator != null) highlightAnimator.cancel();
        highlightProgress = immediate ? 1f : 0f;
        invalidate();
        if (!immediate) {
            highlightAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200L);
            highlightAnimator.addUpdateListener(new RadialMenuUpdateListener(this, 1));
            highlightAnimator.start();
        }
    }

    /** Animates the open progress from where it is; a running animation is cancelled and its end action skipped. */
    public void animateTo(float target, long duration, TimeInterpolator interpolator, Runnable endAction) {
        if (animator != null) animator.cancel();
        // Starting from the current menuProgress lets a close interrupt an opening midway without
        // a jump.
        animator = ValueAnimator.ofFloat(menuProgress, target).setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new RadialMenuUpdateListener(this, 0));
        if (endAction != null) animator.addListener(new AnimatorEndListener(1, endAction));
        animator.start();
    }

    public void close() {
        // Only an open menu closes; calls while closing or closed do nothing, so the close
        // animation and its end task run once.
        if (state != 1 && state != 3) return;
        state = 2;
        // Clearing the hover lets the hovered arc fade out while the menu shrinks.
        hoveredIndex = -1;
        animateTo(0f, 240L, new AccelerateInterpolator(1.2f), new UiTask(11, this));
    }

    /** The segment under a point of this view, or -1: 45 degrees of the band each, segment 0 on the right. */
    public final int segmentAt(float x, float y) {
        // dy is flipped so that positive means above the centre, the convention atan2 expects.
        float dx = x - centerX, dy = centerY - y;
        double r = Math.hypot(dx, dy);
        // Points below the centre line, inside the inner hole or beyond the slop are misses.
        if (dy < 0f || r < innerRadius || r > outerRadius + 24f * density) return -1;
        // Example: a point straight above the centre gives 90 degrees, and 90 / 45 = 2; a point at
        // exactly 180 degrees would give 4, so min clamps it to segment 3.
        return Math.min(3, (int) (Math.toDegrees(Math.atan2(dy, dx)) / 45.0));
    }

    /**
     * Subtracts the view's on-screen offset so that drags tracked in screen coordinates can be
     * hit-tested here.
     */
    public final int segmentAtRaw(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return segmentAt(rawX - location[0], rawY - location[1]);
    }

    /** A drag from the orb, in screen coordinates: hovers the segment under the finger. */
    public void onDrag(float rawX, float rawY) {
        // State 3 still counts as open for touches and close, so hovering keeps working.
        if (state == 1) state = 3;
        int index = segmentAtRaw(rawX, rawY);
        // Haptics and the redraw happen only when the segment changes, not on every move.
        if (index != hoveredIndex) {
            hoveredIndex = index;
            if (index >= 0) performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            invalidate();
        }
    }

    /** The end of a drag from the orb: opens the segment under the finger, else closes. */
    public void onRelease(float rawX, float rawY, boolean cancelled) {
        // A cancelled drag never picks, even if the finger ends over a segment.
        int index = cancelled ? -1 : segmentAtRaw(rawX, rawY);
        if (index >= 0) pick(index); else close();
    }

    /** Closes the menu and opens the item's tab with the reveal from the orb. */
    public final void pick(int index) {
        // The highlight starts before close, so the chosen arc eases in while the menu shrinks.
        selectTab(index, false);
        close();
        // The listener passed to setHost must be a RadialMenuOpener for this cast to hold.
        MainActivity activity = ((RadialMenuOpener) menuListener).activity;
        // The flag is already set while navigateTo runs.
        activity.radialPending = true;
        activity.navigateTo(items[index].id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A closing or closed menu lets touches through.
        if (state != 1 && state != 3) return false;
        // Every action is hit-tested first; UP compares this index with the one at the down
        // position.
        int index = segmentAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointer = event.getPointerId(0);
                // The down position is kept so that UP picks only when the touch began and ended
                // on the same arc; a finger that slides across arcs closes instead.
                startX = event.getX();
                startY = event.getY();
                // The pressed arc lights fully at once; UP and CANCEL clear every arc.
                if (index >= 0) segments[index].pressProgress = 1f;
                hoveredIndex = index;
                break;
            case MotionEvent.ACTION_MOVE:
                hoveredIndex = index;
                break;
            case MotionEvent.ACTION_UP:
                for (MenuSegment segment : segments) segment.pressProgress = 0f;
                // A tap opens the segment it went down and up on; any other tap closes.
                if (index >= 0 && index == segmentAt(startX, startY)) pick(index); else close();
                break;
            case MotionEvent.ACTION_CANCEL:
                for (MenuSegment segment : segments) segment.pressProgress = 0f;
                hoveredIndex = -1;
                break;
        }
        invalidate();
        // Consuming every event while open keeps touches from reaching the views beneath the
        // overlay.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float p = menuProgress;
        // Nothing is drawn while fully closed, so the view shows nothing without changing its
        // visibility.
        if (p <= 0f) return;
        // Alpha tracks progress: at p = 0.5 the content draws at 127 and the backdrop at 75 of
        // 255.
        int alpha = (int) (255 * Math.min(1f, p));
        canvas.drawColor(Color.argb((int) (150 * Math.min(1f, p)), 0, 0, 0));
        paint.setShader(glowShader);
        // The glow is a sixth as strong as the rest, for example 42 when fully open.
        paint.setAlpha(alpha / 6);
        canvas.drawCircle(centerX, centerY, outerRadius * 1.5f, paint);
        paint.setShader(null);
        int save = canvas.save();
        // The segments grow out of the orb as the menu opens.
        float scale = 0.6f + 0.4f * p;
        canvas.scale(scale, scale, centerX, centerY);
        segmentPaint.setShader(backgroundShader);
        segmentPaint.setAlpha(alpha);
        // The radius halfway through the band, where the icon and the label sit.
        float mid = (innerRadius + outerRadius) / 2f;
        int iconHalf = (int) (12f * density);
        for (int i = 0; i < 4; i++) {
            MenuSegment segment = segments[i];
            RadialItem item = items[i];
            // Hover eases toward the hovered segment a third of the way each frame.
            float hoverTarget = i == hoveredIndex ? 1f : 0f;
            // onDraw itself drives this easing and keeps requesting frames until it is within 0.01
            // of the target; the gap shrinks to 0.65 of itself each frame, so 0 to 1 takes about
            // eleven frames.
            segment.hoverProgress += (hoverTarget - segment.hoverProgress) * 0.35f;
            if (Math.abs(hoverTarget - segment.hoverProgress) > 0.01f) postInvalidateOnAnimation();
            canvas.drawPath(segment.path, segmentPaint);
            // Lit is the strongest of selection, hover capped at 0.7, and press; a hovered arc
            // that is neither selected nor pressed peaks at 0.7.
            float lit = Math.max(i == selectedIndex ? highlightProgress : 0f,
                    Math.max(segment.hoverProgress * 0.7f, segment.pressProgress));
            if (lit > 0f) {
                highlightPaint.setColor(item.color);
                // The fill reaches at most 55 percent of the overall alpha, for example 140 of 255
                // when fully lit and open.
                highlightPaint.setAlpha((int) (alpha * lit * 0.55f));
                canvas.drawPath(segment.path, highlightPaint);
            }
            strokePaint.setColor(item.color);
            // The stroke never falls below 30 percent, so unlit arcs keep a visible outline.
            strokePaint.setAlpha((int) (alpha * (0.3f + 0.7f * lit)));
            canvas.drawPath(segment.path, strokePaint);
            // Icon above the label, at the middle of the segment.
            double angle = Math.toRadians(i * 45 + 22.5);
            float x = centerX + (float) Math.cos(angle) * mid;
            float y = centerY - (float) Math.sin(angle) * mid;
            if (item.icon != null) {
                // The icon box is 2 * iconHalf square, with its bottom edge at the arc midpoint,
                // so it sits above the label.
                item.icon.setBounds((int) x - iconHalf, (int) y - iconHalf * 2, (int) x + iconHalf, (int) y);
                item.icon.setAlpha(alpha);
                item.icon.draw(canvas);
            }
            if (item.label != null) {
                // Labels turn white once lit passes one half.
                paint.setColor(lit > 0.5f ? Color.WHITE : 0xFFB4B8C2);
                paint.setAlpha(alpha);
                canvas.drawText(item.label, x, y + paint.getTextSize() * 1.3f, paint);
            }
        }
        // Restoring before the orb keeps the orb out of the opening scale.
        canvas.restoreToCount(save);
        // The clamp keeps an out-of-range tab from indexing past the items array.
        orb.draw(canvas, centerX, centerY, orbRadius, items[Math.max(0, Math.min(3, selectedTab))].color, p, 0f, density);
    }
}
