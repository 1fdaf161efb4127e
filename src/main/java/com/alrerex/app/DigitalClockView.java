/*
 * Draws a 12-hour seven-segment clock with a blinking colon, a two-dot AM/PM marker with letters
 * beside it, and a 36-tick progress bar under the digits. onSizeChanged derives every size from a
 * single digit height and builds the seven segment paths once, in coordinates local to one digit's
 * box. onDraw reads the current time on each pass and reuses those paths for all four digits by
 * translating the canvas. layoutValid blocks drawing until a usable layout exists. animProgress
 * staggers the digits' fade-in and scales the bar fill; startAnimation resets it to 0 and runs a
 * 1.3 s animator from 0 to 1.
 */
package com.alrerex.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Calendar;

import unnamed.AdhanSettings;
import unnamed.RefreshTask;
import unnamed.ViewUpdateListener;

public class DigitalClockView extends View {

    /**
     * Scratch paint reset before each colon dot, AM/PM dot, letter and tick in onDraw, so settings
     * from one shape never carry into the next.
     */
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * offPaint fills unlit segments at a fixed alpha, onPaint strokes a widened glow under lit
     * segments, and gradientPaint fills lit segments with the vertical shade.
     */
    public final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // bit i of a mask lights segment i
    public static final int[] segmentMasks = {
        0b0111111, // 0
        0b0000110, // 1
        0b1011011, // 2
        0b1001111, // 3
        0b1100110, // 4
        0b1101101, // 5
        0b1111101, // 6
        0b0000111, // 7
        0b1111111, // 8
        0b1101111  // 9
    };

    /**
     * One path per segment index, in digit-local coordinates (segmentLength wide, digitHeight
     * tall), shared by all four digits: 0 top, 1 upper right, 2 lower right, 3 bottom, 4 lower
     * left, 5 upper left, 6 middle.
     */
    public final Path[] segments = new Path[7];
    public float segmentLength;
    public float segmentThickness;
    public float digitHeight;
    public float colonWidth;
    public float digitSpacing;
    public float offsetX;
    public float offsetY;
    public float barY;
    public float barThickness;
    public float tickSpacing;
    public float tickGap;
    public boolean layoutValid;

    public final int textColor;
    public final int baseColor;
    public final int highlightColor;

    public final Calendar calendar = Calendar.getInstance();
    /**
     * Removed before every post, so at most one copy is ever queued.
     */
    public final RefreshTask refreshTask = new RefreshTask(4, this);

    /**
     * Bar fill fraction in 0..1, changed only through setProgress; animProgress at 1 means the
     * entrance animation is finished or not running.
     */
    public float progress = 0f;
    public float animProgress = 1f;
    public ValueAnimator animator;
    public final RectF barRect = new RectF();

    public DigitalClockView(Context context) {
        this(context, null);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < segments.length; i++) segments[i] = new Path();

        offPaint.setStyle(Paint.Style.FILL);
        // The stroke (its width is set in onSizeChanged) with round joins makes lit segments draw
        // slightly fatter with rounded corners, which forms the glow layer.
        onPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        onPaint.setStrokeJoin(Paint.Join.ROUND);
        gradientPaint.setStyle(Paint.Style.FILL);

        textColor = AdhanSettings.getColor(context, R.color.text);
        baseColor = AdhanSettings.getColor(context, R.color.hero_gold);
        highlightColor = AdhanSettings.getColor(context, R.color.accent);

        setContentDescription("الساعة");
    }

    public final float dpToPx(float dp) {
        // For example, density 2 turns 4dp into 8px.
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cleared first so that the early return below leaves the view drawing nothing.
        layoutValid = false;
        if (w < dpToPx(40) || h < dpToPx(30)) return;

        float gapWidth = dpToPx(4);

        // digit height is limited by the view height and by the width the whole row needs
        float heightByH = Math.min(h * 0.62f, dpToPx(96));
        float maxAvailableWidth = w * 0.94f - gapWidth;

        // Row width per unit of digit height, so rowWidth == aspectFactor * digitHeight. 0.2024
        // is 0.115 * 0.55 * 3.2 from arabicWidth. 3.23232 is 0.1768 * 5.4 + 0.52 * 4 + 0.1976, the
        // spacing, segment and colon ratios below. Change these constants together with those
        // ratios.
        float aspectFactor = getGlyphScale() + 0.20240001f + 3.2323198f;
        // The width limit keeps rowWidth within w * 0.94 - 4dp. For example, h = 300 and density
        // 2 give heightByH = min(186, 192) = 186.
        digitHeight = Math.min(heightByH, maxAvailableWidth / aspectFactor);

        // Every other size is a ratio of digitHeight; at digitHeight 100 this gives length 52,
        // thickness 11.5, spacing 17.68 and colon 19.76.
        segmentLength = digitHeight * 0.52f;
        segmentThickness = digitHeight * 0.115f;
        digitSpacing = segmentLength * 0.34f;
        colonWidth = segmentLength * 0.38f;

        // Mirrors onDraw: the letters start amR * 3.2 past the dots' x, with amR = thickness *
        // 0.55, and then take up the widest letter's width at 0.17 of the digit height.
        float arabicWidth = getGlyphScale() * digitHeight + segmentThickness * 0.55f * 3.2f;
        // The 5.4 spacings are one after each hour digit, one after the colon, one after the
        // minute tens and 1.4 before the AM/PM dots. With digitHeight 100 and glyph scale 0.1:
        // 95.47 + 208 + 19.76 + 30.24 = 353.47, which equals aspectFactor 3.53472 times 100.
        float rowWidth = digitSpacing * 5.4f + (segmentLength * 4f + colonWidth) + arabicWidth;
        // digits, a gap of 0.3 digit heights, then the progress bar
        float totalHeight = digitHeight + digitHeight * 0.3f + Math.max(dpToPx(5), digitHeight * 0.075f);
        // Centres the digit row horizontally and the digits-plus-bar block vertically.
        offsetX = (w - rowWidth) / 2f;
        offsetY = (h - totalHeight) / 2f;

        barThickness = Math.max(dpToPx(5), digitHeight * 0.075f);
        barY = offsetY + digitHeight + digitHeight * 0.3f;
        tickGap = dpToPx(2.5f);
        float barWidth = Math.min(w * 0.94f, rowWidth);
        // 36 ticks and 35 gaps share the bar width; a 360px bar with 5px gaps gives (360 - 175) /
        // 36 ≈ 5.14px per tick.
        tickSpacing = (barWidth - tickGap * (ticks - 1)) / ticks;

        // The gradient spans 0..digitHeight in digit-local space, and drawDigit translates each
        // digit to offsetY, so every digit gets the same top-to-bottom shade.
        Shader vertGradient = new LinearGradient(
            0, 0, 0, digitHeight,
            new int[]{textColor, 0xFFC9CAD1},
            null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(vertGradient);

        offPaint.setColor(baseColor);
        // Alpha is set after setColor because setColor replaces the alpha too.
        offPaint.setAlpha(22);
        onPaint.setColor(baseColor);
        onPaint.setStrokeWidth(segmentThickness * 0.9f);

        for (int i = 0; i < segments.length; i++) {
            float t = segmentThickness;
            float halfT = t / 2f;
            // The gap trims both ends of each segment so that neighbours meeting at a corner stay
            // apart.
            float gap = t * 0.12f;
            float midY = digitHeight / 2f;
            // The add methods write into segmentPath, so it must point at the current path before
            // they are called.
            segmentPath = segments[i];
            segmentPath.rewind();
            switch (i) {
            case 0:
                // Top bar, centred halfT below the box top; segments 1 and 2 below split the right
                // edge at midY.
                addHorizontalSegment(halfT + gap, segmentLength - halfT - gap, halfT, halfT);
                break;
            case 1:
                addVerticalSegment(segmentLength - halfT, halfT + gap, midY - gap, halfT);
                break;
            case 2:
                addVerticalSegment(segmentLength - halfT, midY + gap, digitHeight - halfT - gap, halfT);
                break;
            case 3:
                addHorizontalSegment(halfT + gap, segmentLength - halfT - gap, digitHeight - halfT, halfT);
                break;
            case 4:
                // Lower left and upper left verticals mirror segments 2 and 1 on the left edge.
                addVerticalSegment(halfT, midY + gap, digitHeight - halfT - gap, halfT);
                break;
            case 5:
                addVerticalSegment(halfT, halfT + gap, midY - gap, halfT);
                break;
            case 6:
                addHorizontalSegment(halfT + gap, segmentLength - halfT - gap, midY, halfT);
                break;
            }
        }
        // Drawing needs ticks over half a pixel wide; narrower layouts stay blank.
        layoutValid = tickSpacing > 0.5f;
    }

    // Widest AM/PM letter relative to the digit height (letters are drawn at 0.17 of it)
    public final float getGlyphScale() {
        float textSize = 100f;
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        float maxWidth = Math.max(
            textPaint.measureText("ص"),
            textPaint.measureText("م"));
        return maxWidth / textSize * 0.17f;
    }

    /**
     * Appends a hexagon with pointed ends at x1 - halfThickness and x2 + halfThickness and flat
     * edges at y ± halfThickness.
     */
    public final void addHorizontalSegment(float x1, float x2, float y, float halfThickness) {
        segmentPath.moveTo(x1 - halfThickness, y);
        segmentPath.lineTo(x1, y - halfThickness);
        segmentPath.lineTo(x2, y - halfThickness);
        segmentPath.lineTo(x2 + halfThickness, y);
        segmentPath.lineTo(x2, y + halfThickness);
        segmentPath.lineTo(x1, y + halfThickness);
        segmentPath.close();
    }

    public Path segmentPath;

    /**
     * Vertical counterpart of addHorizontalSegment, pointed at y1 - halfThickness and y2 +
     * halfThickness.
     */
    public final void addVerticalSegment(float x, float y1, float y2, float halfThickness) {
        segmentPath.moveTo(x, y1 - halfThickness);
        segmentPath.lineTo(x + halfThickness, y1);
        segmentPath.lineTo(x + halfThickness, y2);
        segmentPath.lineTo(x, y2 + halfThickness);
        segmentPath.lineTo(x - halfThickness, y2);
        segmentPath.lineTo(x - halfThickness, y1);
        segmentPath.close();
    }

    public void setProgress(float p) {
        // Redraws only when the clamped value moves more than 0.0005, far below one tick's 1/36 ≈
        // 0.028.
        float clamped = Math.max(0f, Math.min(1f, p));
        if (Math.abs(clamped - progress) > 0.0005f) {
            progress = clamped;
            invalidate();
        }
    }

    public final void startAnimation() {
        // Cancels any earlier run so two animators never overlap.
        if (animator != null) animator.cancel();
        animProgress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1300);
        animator.setInterpolator(new DecelerateInterpolator(1.4f));
        animator.addUpdateListener(new ViewUpdateListener(0, this));
        animator.start();
    }

    /**
     * Each digit runs 0.25 later and about 1.9 times faster than the whole animation; at
     * animProgress 0.5, digit 3 gets 0.95 - 0.75 = 0.2, and it reaches 1 at about 0.92.
     */
    public final float getStaggerProgress(int index) {
        float staggerDelay = 0.25f;
        float localProgress = animProgress * 1.9f - index * staggerDelay;
        return Math.max(0f, Math.min(1f, localProgress));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (!layoutValid) return;
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        // HOUR runs 0..11, so midnight and noon read 0 and are shown as 12.
        int hour = calendar.get(Calendar.HOUR);
        if (hour == 0) hour = 12;
        int minute = calendar.get(Calendar.MINUTE);
        boolean isPm = calendar.get(Calendar.AM_PM) == Calendar.PM;
        int second = calendar.get(Calendar.SECOND);
        boolean blinkOn = second % 2 == 0;
        int hTen = hour / 10;
        if (hTen == 0) hTen = -1; // a leading zero of the hour stays unlit
        int hOne = hour % 10;
        int mTen = minute / 10;
        int mOne = minute % 10;

        // left to right: hour tens, hour units, colon, minute tens, minute units, AM/PM
        float x = offsetX;
        drawDigit(canvas, x, hTen, getStaggerProgress(0));

        x += digitSpacing + segmentLength;
        drawDigit(canvas, x, hOne, getStaggerProgress(1));

        x += digitSpacing + segmentLength;
        // colon dots light up on even seconds
        float blinkR = segmentThickness * 0.62f;
        float colonCenter = x + colonWidth / 2f;
        for (int i = 0; i < 2; i++) {
            // Upper and lower dots sit at 32% and 68% of the digit height.
            float baseY = offsetY + digitHeight * (i == 0 ? 0.32f : 0.68f);
            dotPaint.reset();
            dotPaint.setAntiAlias(true);
            dotPaint.setColor(baseColor);
            // Lit: a faint halo of 1.9 radii at alpha 36 behind a full-alpha highlight dot. Unlit:
            // one base-colour dot at alpha 24.
            if (blinkOn) {
                dotPaint.setAlpha(36);
                canvas.drawCircle(colonCenter, baseY, blinkR * 1.9f, dotPaint);
                dotPaint.setColor(highlightColor);
                dotPaint.setAlpha(255);
            } else {
                dotPaint.setAlpha(24);
            }
            canvas.drawCircle(colonCenter, baseY, blinkR, dotPaint);
        }

        x += colonWidth + digitSpacing;
        drawDigit(canvas, x, mTen, getStaggerProgress(2));

        x += digitSpacing + segmentLength;
        drawDigit(canvas, x, mOne, getStaggerProgress(3));

        // dot-based am/pm: two small dots stack like a colon, lit dot = current period
        x += digitSpacing * 1.4f + segmentLength;
        float amR = segmentThickness * 0.55f;
        // Dots are centred 1.2 radii right of x, inside the 3.2-radius space set aside before the
        // letters.
        float centerX = x + 1.2f * amR;
        for (int i = 0; i < 2; i++) {
            // The top dot is lit in AM, the bottom one in PM.
            boolean isLit = (i == 1) == isPm;
            float dotY = offsetY + digitHeight * (i == 0 ? 0.2f : 0.8f);
            dotPaint.reset();
            dotPaint.setAntiAlias(true);
            if (isLit) {
                dotPaint.setColor(baseColor);
                dotPaint.setAlpha(36);
                canvas.drawCircle(centerX, dotY, amR * 1.9f, dotPaint);
            }
            dotPaint.setColor(isLit ? highlightColor : baseColor);
            dotPaint.setAlpha(isLit ? 255 : 24);
            canvas.drawCircle(centerX, dotY, amR, dotPaint);
        }

        // Arabic AM/PM letters beside the dots, shrunk to fit the remaining space
        float letterRight = x + amR * 3.2f;
        // Space from the letters' left edge to the view's right edge, less a 4dp margin.
        float availableWidth = getWidth() - letterRight - dpToPx(4);
        dotPaint.reset();
        dotPaint.setAntiAlias(true);
        dotPaint.setFakeBoldText(true);
        dotPaint.setTextAlign(Paint.Align.LEFT);
        float letterSize = digitHeight * 0.17f;
        dotPaint.setTextSize(letterSize);
        float letterWidth = Math.max(
            dotPaint.measureText("ص"),
            dotPaint.measureText("م"));
        // The letters only shrink, never grow, by the ratio of space to width: 20px letters with
        // 15px free scale by 0.75. Skipped when 1px or less is free, so the size never collapses
        // toward zero.
        if (availableWidth > 1 && letterWidth > availableWidth) {
            letterSize *= availableWidth / letterWidth;
            dotPaint.setTextSize(letterSize);
        }
        for (int i = 0; i < 2; i++) {
            boolean isLit = (i == 1) == isPm;
            dotPaint.setColor(isLit ? highlightColor : baseColor);
            dotPaint.setAlpha(isLit ? 255 : 40);
            String letter = i == 0 ? "ص" : "م";
            float cy = offsetY + digitHeight * (i == 0 ? 0.2f : 0.8f);
            // The baseline sits 0.34 of the text size below the dot centre, so each letter lines
            // up with its dot.
            canvas.drawText(letter, letterRight, cy + letterSize * 0.34f, dotPaint);
        }

        // Progress 0.5 with animProgress 1 lights 18 ticks; during the entrance the count grows
        // from 0.
        int lit = Math.round(progress * ticks * animProgress);
        float totalWidth = tickSpacing * ticks + tickGap * (ticks - 1);
        // startX is the right edge of the centred bar; tick 0 is the rightmost, so the bar fills
        // from right to left.
        float startX = (getWidth() + totalWidth) / 2f;

        for (int i = 0; i < ticks; i++) {
            float rightX = startX - (tickSpacing + tickGap) * i;
            float barTop = barY;
            float barBottom = barY + barThickness;
            barRect.set(rightX - tickSpacing, barTop, rightX, barBottom);

            boolean isLitTick = i < lit;
            // The lead tick is the last lit one; with lit at 0 there is none.
            boolean isLead = i == lit - 1;
            dotPaint.reset();
            dotPaint.setAntiAlias(true);
            if (isLitTick) {
                dotPaint.setColor(highlightColor);
                // Lit ticks brighten toward the lead: alpha 120 at i = 0 and 175 at i = 18.
                dotPaint.setAlpha(isLead ? 255 : 120 + (int) (110f * i / ticks));
            } else {
                dotPaint.setColor(baseColor);
                dotPaint.setAlpha(26);
            }
            canvas.drawRoundRect(barRect, barThickness / 2f, barThickness / 2f, dotPaint);
            if (isLead) {
                dotPaint.setColor(baseColor);
                dotPaint.setAlpha(40);
                // The halo grows the rectangle by tickGap on every side; the next loop pass calls
                // set again, so the inset never carries over.
                barRect.inset(-tickGap, -tickGap);
                canvas.drawRoundRect(barRect, barThickness, barThickness, dotPaint);
            }
        }
    }

    private final int ticks = 36;

    public final void drawDigit(Canvas canvas, float digitX, int value, float opacity) {
        // A negative value draws a blank digit with all segments unlit; any other value must be
        // 0..9 to index segmentMasks.
        int mask = value < 0 ? 0 : segmentMasks[value];
        canvas.save();
        // Moves the digit-local segment paths into this digit's slot.
        canvas.translate(digitX, offsetY);
        // Unlit segments ignore opacity; offAlpha only fades the glow of lit ones. Opacity 0.5
        // gives glow alpha 17 and fill alpha 127.
        int offAlpha = (int) (34f * opacity);
        int onAlpha = (int) (255f * opacity);
        for (int i = 0; i < 7; i++) {
            boolean isOn = (mask & (1 << i)) != 0;
            if (!isOn) {
                canvas.drawPath(segments[i], offPaint);
            } else {
                onPaint.setAlpha(offAlpha);
                canvas.drawPath(segments[i], onPaint);
                gradientPaint.setAlpha(onAlpha);
                canvas.drawPath(segments[i], gradientPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(refreshTask);
        post(refreshTask);
        startAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(refreshTask);
        // animProgress is set to 1 so that any later draw shows full digits and bar without an
        // animation.
        if (animator != null) animator.cancel();
        animProgress = 1f;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Replays the entrance animation when the view becomes visible while attached.
        if (visibility == VISIBLE && isAttachedToWindow()) startAnimation();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Stops refreshing while the window is hidden and resumes once it is shown.
        removeCallbacks(refreshTask);
        if (visibility == VISIBLE) post(refreshTask);
    }
}
