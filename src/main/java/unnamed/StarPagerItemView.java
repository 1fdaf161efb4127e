/*
 * Draws one card of a StarPager and handles its touches, using the shape path, region, paints,
 * shaders and icons the pager owns, so the pager must have set those before this view lays out or
 * draws. When the pager's gem is non-null, a circular badge is drawn below the text:
 * refreshStarred mirrors whether gem contains the item into starred, which drives the badge look
 * and, through updateAccessibility, the spoken description and custom action. A press is
 * hit-tested on down into badge or card, and a matching release toggles the star or performs the
 * click.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.alrerex.app.StarPager;

import androidx.core.R;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import java.util.ArrayList;

public final class StarPagerItemView extends View {
    public DialogItem item;
    public boolean dark;
    public boolean starred;
    /**
     * Badge centre in view pixels, recomputed in onSizeChanged and used by both drawing and
     * hit-testing.
     */
    public float centerX;
    public float centerY;
    /**
     * Animator for the badge pop started by toggleStarred, kept so a new toggle or detaching can
     * cancel it.
     */
    public ValueAnimator animator;
    /**
     * Zone from hitTestZone at the last ACTION_DOWN: 2 for badge, 1 for card; the release must
     * match it.
     */
    public int pressState;
    /**
     * True from a down that hit a zone until resetPress runs on the next up or cancel.
     */
    public boolean pressed;
    /**
     * Multiplies the badge radius and icon size in onDraw; reset to 1 on detach.
     */
    public float scale = 1.0f;
    public final StarPager pager;
    public String title = "";
    public String text = "";
    /**
     * An empty detail string drops that line from the layout and the matching part of the spoken
     * description.
     */
    public String firstDetail = "";
    public String secondDetail = "";

    public StarPagerItemView(StarPager pager, Context context) {
        super(context);
        this.pager = pager;
        setClickable(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        // performClick from a card release in onTouchEvent reaches this listener.
        setOnClickListener(new ChevronClickListener(0, this));
    }

    /**
     * Reads item fields without a null check, so it may only run once an item is bound.
     */
    public final void updateAccessibility() {
        StringBuilder content = new StringBuilder("سورة ").append(this.item.title);
        if (!this.firstDetail.isEmpty()) {
            content.append("، ").append(this.item.subtitle);
        }
        if (!this.secondDetail.isEmpty()) {
            content.append("، ").append(this.item.badge);
        }
        if (this.starred) {
            content.append("، مضافة إلى القائمة");
        }
        setContentDescription(content);
        // The add/remove action exists only when the pager has a gem; its label follows starred,
        // so this runs again whenever starred changes.
        if (this.pager.gem != null) {
            ViewCompat.replaceAccessibilityAction(this, new AccessibilityActionCompat(R.id.accessibility_custom_action_0, null), this.starred ? "إزالة من القائمة" : "إضافة إلى القائمة", new ContentCommitCallback(this));
        }
    }

    public final void resetPress() {
        // Only card presses scaled the view down, so only they need the overshooting return to
        // full size; badge presses just clear the flag.
        if (this.pressed) {
            this.pressed = false;
            if (this.pressState == 1) {
                animate().cancel();
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(260L).setInterpolator(new OvershootInterpolator(2.2f)).start();
            }
        }
    }

    public final void refreshStarred() {
        if (this.item != null) {
            // Starred only when a gem exists and contains the item; accessibility and redraw run
            // only on a real change, so repeated calls cost little.
            boolean isStarred = (this.pager.gem == null || !this.pager.gem.contains(this.item)) ? false : true;
            if (isStarred != this.starred) {
                this.starred = isStarred;
                updateAccessibility();
                invalidate();
            }
        }
    }

    public final void toggleStarred() {
        // Does nothing without a gem or item; a running pop is cancelled first so rapid taps
        // restart the 0.6-to-1.0 overshoot from the beginning.
        if (this.pager.gem != null && this.item != null) {
            this.pager.gem.toggle(this.item);
            refreshStarred();
            if (this.animator != null) {
                this.animator.cancel();
            }
            this.animator = ValueAnimator.ofFloat(0.6f, 1.0f);
            this.animator.setDuration(320L);
            this.animator.setInterpolator(new OvershootInterpolator(2.6f));
            this.animator.addUpdateListener(new ViewUpdateListener(5, this));
            this.animator.start();
        }
    }

    /** Returns 2 for the star badge, 1 for the card shape and 0 for neither. */
    public final int hitTestZone(float x, float y) {
        // The badge is tested first, so where its touch circle overlaps the card shape the touch
        // counts as the badge.
        if (this.pager.gem != null) {
            // The touch radius is 22dp, wider than the 14dp drawn badge; at density 2 that is
            // 44px, and squared distances are compared so no square root is needed.
            float radius = (getResources().getDisplayMetrics().density * 44.0f) / 2.0f;
            float dx = x - this.centerX;
            float dy = y - this.centerY;
            if ((dy * dy) + (dx * dx) <= radius * radius) {
                return 2;
            }
        }
        // The region works on integer pixels, so the point is rounded; a miss returns 0, and
        // onTouchEvent then declines the gesture.
        return this.pager.shapeRegion.contains(Math.round(x), Math.round(y)) ? 1 : 0;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.animator != null) {
            this.animator.cancel();
        }
        // Scale is reset so a reattached view draws the badge at full size even if the pop was cut
        // short.
        this.scale = 1.0f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Path path = this.pager.shapePath;
        Paint fillPaint = this.pager.fillPaint;
        Paint strokePaint = this.pager.strokePaint;
        Paint shapePaint = this.pager.shapePaint;
        // Nothing is drawn until an item is bound.
        if (this.item == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = getWidth();
        // Dark mode first paints the pager's glow over a width-by-width square, then clears the
        // shader because the fill paint is shared.
        if (this.dark) {
            fillPaint.setShader(this.pager.dotGlow);
            canvas.drawRect(0.0f, 0.0f, (float) width, (float) width, fillPaint);
            fillPaint.setShader(null);
        }
        if (this.dark) {
            // With a shader set, the paint colour supplies only alpha, so opaque black leaves the
            // gradient fully opaque.
            shapePaint.setShader(this.pager.highlightGradient);
            shapePaint.setColor(Color.BLACK);
        } else {
            shapePaint.setShader(null);
            shapePaint.setColor(this.pager.containerColor);
        }
        canvas.drawPath(path, shapePaint);
        // Light mode adds an outline of 1.2dp or 1.1% of itemSize, whichever is wider: density 2
        // and itemSize 200 give max(2.4, 2.2) = 2.4px.
        if (!this.dark) {
            strokePaint.setColor(SheetDialogs.colorBlue);
            strokePaint.setStrokeWidth(Math.max(1.2f * density, this.pager.itemSize * 0.011f));
            canvas.drawPath(path, strokePaint);
        }
        float itemSize = this.pager.itemSize;
        Paint textPaint = this.pager.textPaint;
        // Text scales with the card against a 116dp card, clamped to 0.78 to 1.15, then by the
        // pager's textScale: density 2 and itemSize 290 give 290/232 = 1.25, clamped to 1.15.
        float fontScale = Math.max(0.78f, Math.min(1.15f, itemSize / (116.0f * density))) * this.pager.textScale;
        float halfWidth = ((float) getWidth()) / 2.0f;
        float maxLineWidth = this.pager.itemSize * 0.66f;
        int bodyColor = this.dark ? SheetDialogs.colorNavy : SheetDialogs.colorText;
        // Dark mode keeps navy's RGB and replaces its alpha with 0xcc or 0xb3, giving translucent
        // navy for muted and dim text.
        int muted = this.dark ? SheetDialogs.colorNavy & 0xffffff | 0xcc000000 : SheetDialogs.colorMuted;
        int dim = this.dark ? SheetDialogs.colorNavy & 0xffffff | 0xb3000000 : SheetDialogs.colorDim;
        float titleSize = 10.5f * density * fontScale;
        float detailSize = density * 10.0f * fontScale;
        float bodySize = 15.5f * density * fontScale;
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float bodyTextSize = bodySize;
        String[] lines = null;
        // Try one, two and three lines, shrinking the text until it fits.
        for (int maxLines = 1; maxLines <= 3 && lines == null; maxLines++) {
            // One line starts at full body size and may shrink to 78%; two and three lines start
            // at 92% and may shrink to 66% and 55%.
            float minFactor = maxLines == 1 ? 0.78f : maxLines == 2 ? 0.66f : 0.55f;
            float trialSize = maxLines == 1 ? bodySize : 0.92f * bodySize;
            while (true) {
                textPaint.setTextSize(trialSize);
                // Right-to-left marks are stripped before measuring, and exactly one is prefixed
                // to each output line, whatever the input held.
                String plainText = this.text.replace("\u200f", "").trim();
                String[] fitted = null;
                if (textPaint.measureText(plainText) <= maxLineWidth) {
                    fitted = new String[]{"\u200f" + plainText};
                } else if (maxLines != 1) {
                    // Greedy wrap: words join the current line while it fits, and a single word
                    // wider than the line abandons this size so it shrinks; since each word fits
                    // alone, no empty line is added.
                    String[] words = plainText.split("\\s+");
                    ArrayList<String> lineList = new ArrayList<>();
                    StringBuilder candidate = new StringBuilder();
                    boolean wordTooWide = false;
                    int length = words.length;
                    int wordIndex = 0;
                    while (true) {
                        if (wordIndex >= length) {
                            break;
                        }
                        String word = words[wordIndex];
                        if (textPaint.measureText(word) > maxLineWidth) {
                            wordTooWide = true;
                            break;
                        }
                        String withCandidate = candidate.length() == 0 ? word : candidate + " " + word;
                        if (textPaint.measureText(withCandidate) <= maxLineWidth) {
                            candidate.setLength(0);
                            candidate.append(withCandidate);
                        } else {
                            lineList.add(candidate.toString());
                            candidate.setLength(0);
                            candidate.append(word);
                        }
                        wordIndex++;
                    }
                    if (!wordTooWide) {
                        if (candidate.length() > 0) {
                            lineList.add(candidate.toString());
                        }
                        // Too many lines also leaves fitted null, so the size shrinks and wrapping
                        // is tried again.
                        if (lineList.size() <= maxLines) {
                            String[] builtLines = new String[lineList.size()];
                            for (int lineIndex = 0; lineIndex < builtLines.length; lineIndex++) {
                                builtLines[lineIndex] = "\u200f" + lineList.get(lineIndex);
                            }
                            fitted = builtLines;
                        }
                    }
                }
                if (fitted != null) {
                    lines = fitted;
                    bodyTextSize = trialSize;
                    break;
                }
                // Sizes drop by 0.5dp down to the floor: with density 2 and bodySize 31 on one
                // line, 31, 30 down to 24 are tried, and once 24 fails, 24 <= 24.18 ends this line
                // count.
                if (trialSize <= bodySize * minFactor) {
                    break;
                }
                trialSize -= density * 0.5f;
            }
        }
        // If three lines at 55% still fail, the unstripped text is cut to one line with an ending
        // ellipsis at that size.
        if (lines == null) {
            float fallbackSize = bodySize * 0.55f;
            textPaint.setTextSize(fallbackSize);
            lines = new String[]{TextUtils.ellipsize(this.text, new TextPaint(textPaint), maxLineWidth, TextUtils.TruncateAt.END).toString()};
            bodyTextSize = fallbackSize;
        }
        float titleLineHeight = titleSize * 1.28f;
        float bodyLineHeight = bodyTextSize * 1.28f;
        float detailLineHeight = detailSize * 1.28f;
        boolean noFirstDetail = this.firstDetail.isEmpty();
        boolean noSecondDetail = this.secondDetail.isEmpty();
        // Block height adds 1.28x line heights: density 2, fontScale 1, one body line and both
        // details give 26.88 + 39.68 + 25.6 + 25.6 = 117.76px.
        float blockHeight = titleLineHeight + (((float) lines.length) * bodyLineHeight) + (noFirstDetail ? 0.0f : detailLineHeight) + (noSecondDetail ? 0.0f : detailLineHeight);
        // The block is centred at 44% of itemSize when the badge is shown, otherwise 50%, and
        // shifted down by the pager's shadow offset.
        float blockCenter = this.pager.itemSize * (this.pager.gem != null ? 0.44f : 0.5f) + this.pager.shadowOffset;
        float top = blockCenter - (blockHeight / 2.0f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(titleSize);
        textPaint.setColor(this.dark ? SheetDialogs.colorNavy : SheetDialogs.colorBlue);
        // Each baseline sits one text size below the top of its line slot, 1.05 for the title.
        canvas.drawText(this.title, halfWidth, top + (1.05f * titleSize), textPaint);
        float y = top + titleLineHeight;
        textPaint.setTextSize(bodyTextSize);
        textPaint.setColor(bodyColor);
        for (String line : lines) {
            canvas.drawText(line, halfWidth, y + (1.0f * bodyTextSize), textPaint);
            y += bodyLineHeight;
        }
        // Details use the regular face, and an empty detail takes no space.
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(detailSize);
        if (!noFirstDetail) {
            textPaint.setColor(muted);
            canvas.drawText(this.firstDetail, halfWidth, y + (detailSize * 1.0f), textPaint);
            y += detailLineHeight;
        }
        if (!noSecondDetail) {
            textPaint.setColor(dim);
            canvas.drawText(this.secondDetail, halfWidth, y + (detailSize * 1.0f), textPaint);
        }
        if (this.pager.gem != null) {
            // The drawn badge radius is 14dp times scale, so any change to scale resizes the
            // badge.
            float badgeRadius = ((density * 28.0f) / 2.0f) * this.scale;
            shapePaint.setShader(null);
            if (this.starred) {
                shapePaint.setColor(SheetDialogs.colorBlue);
                canvas.drawCircle(this.centerX, this.centerY, badgeRadius, shapePaint);
            } else {
                // An unstarred badge is filled, then ringed in blue, with the ring inset by half
                // its 1.5dp stroke so it stays inside the radius.
                shapePaint.setColor(-16050926);
                canvas.drawCircle(this.centerX, this.centerY, badgeRadius, shapePaint);
                strokePaint.setColor(SheetDialogs.colorBlue);
                strokePaint.setStrokeWidth(density * 1.5f);
                canvas.drawCircle(this.centerX, this.centerY, badgeRadius - (density * 0.75f), strokePaint);
            }
            Drawable drawable = this.starred ? this.pager.checkIcon : this.pager.addIcon;
            if (drawable != null) {
                // The icon is 16dp times scale, tinted to contrast with the badge fill and centred
                // on it with rounded bounds.
                int iconSize = Math.round((16.0f * density) * this.scale);
                DrawableCompat.setTint(drawable, this.starred ? SheetDialogs.colorNavy : SheetDialogs.colorBlue);
                float halfIcon = ((float) iconSize) / 2.0f;
                drawable.setBounds(Math.round(this.centerX - halfIcon), Math.round(this.centerY - halfIcon), Math.round(this.centerX + halfIcon), Math.round(this.centerY + halfIcon));
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        this.centerX = ((float) w) / 2.0f;
        // The badge centre sits 14dp above shadowOffset + itemSize, plus 3dp: density 2,
        // shadowOffset 8 and itemSize 200 give 6 + 8 + 200 - 28 = 186px.
        this.centerY = density * 3.0f + (this.pager.shadowOffset + this.pager.itemSize - 28.0f * density * 0.5f);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.pressState = hitTestZone(motionEvent.getX(), motionEvent.getY());
                if (this.pressState == 0) {
                    // Returning false for a miss leaves the gesture unconsumed, so this view gets
                    // no further events from it.
                    return false;
                }
                this.pressed = true;
                // Only card presses shrink the view to 95%; badge presses only set the flag.
                if (this.pressState == 1) {
                    animate().cancel();
                    animate().scaleX(0.95f).scaleY(0.95f).setDuration(90L).setInterpolator(MotionCurves.pressInterpolator).start();
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release must land in the same zone as the press, and the press visuals are
                // reset before acting on it.
                boolean sameZone = this.pressed && hitTestZone(motionEvent.getX(), motionEvent.getY()) == this.pressState;
                resetPress();
                if (sameZone) {
                    if (this.pressState == 2) {
                        toggleStarred();
                        break;
                    } else {
                        performClick();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPress();
                break;
        }
        // All other events, moves included, are consumed once a press has begun.
        return true;
    }
}
