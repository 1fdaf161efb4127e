/*
 * Draws a fixed botanical pattern into a tinted alpha-only cache bitmap, then animates up to three
 * small petal sprites falling over it in endless loops. onSizeChanged rebuilds all state for the
 * new size: the PatternLayout, the cache, the particles and one sprite bitmap per particle, at the
 * same index as its particle in mLayout.dispersion. onDraw draws the cache, advances mTime while
 * mRunning and places each sprite from its particle's parameters. Attach, detach and visibility
 * callbacks start or stop the frame loop through syncAnimLoop, which only runs with a layout and a
 * nonzero animator duration scale.
 */
package com.alrerex.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import unnamed.PetalComparator;
import unnamed.Particle;
import unnamed.Petal;
import unnamed.Outline;
import unnamed.DrawState;
import unnamed.PatternLayout;

public class PatternView extends View {

    public static final int DEFAULT_MODE = 0;

    /**
     * Used as the cache tint and as the starting tintColor.
     */
    private static final int DEFAULT_PETAL_COLOR = 0xFFE4E4E9;

    /**
     * ALPHA_8 coverage for stem, outlines and petals; null until onSizeChanged succeeds, and
     * onDraw draws nothing while it is null.
     */
    public Bitmap mBackgroundCache;

    /**
     * Null until onSizeChanged has built it; shouldAnimate refuses to run without it.
     */
    public PatternLayout mLayout;

    public ValueAnimator colorAnimator;

    /**
     * Parallel to mLayout.dispersion. A slot is null when its allocation failed, and onDraw skips
     * it. It starts empty so the draw and recycle loops work before the first size change.
     */
    public Bitmap[] mParticleSprites = new Bitmap[0];

    /**
     * Its color tints the ALPHA_8 cache when onDraw draws it.
     */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Its color is rewritten for every sprite, carrying that sprite's alpha.
     */
    public final Paint mDispersionPaint       = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Reused for every sprite on every frame, so drawing allocates nothing.
     */
    public final Matrix        mSpriteMatrix = new Matrix();
    public final DrawState     mSpriteDs     = new DrawState();
    /**
     * Sprites use only its RGB, and their alpha replaces its own.
     */
    public int                 tintColor          = DEFAULT_PETAL_COLOR;

    public boolean             mRunning           = false;
    public boolean             mReduceMotion      = false;
    /**
     * 0 means no previous frame yet, so the next frame adds no time.
     */
    public long                mLastFrameMillis   = 0L;
    /**
     * Seconds of animation, advanced only while mRunning; a size change does not reset it.
     */
    public float               mTime              = 0f;

    public PatternView(Context ctx) {
        super(ctx);
        paint.setColor(DEFAULT_PETAL_COLOR);
        mDispersionPaint.setColor(tintColor);
        detectAnimationScale();
    }

    public PatternView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        paint.setColor(DEFAULT_PETAL_COLOR);
        mDispersionPaint.setColor(tintColor);
        detectAnimationScale();
    }

    /** Builds a leaf-shaped closed path from the origin to (length, 0). */
    public static void buildPetalPath(Path path, float length, float width) {
        // Rewinding lets one Path be reused. The second curve mirrors the first across the x axis,
        // so the shape is symmetric about +x, and callers rotate it from there.
        path.rewind();
        path.moveTo(0f, 0f);
        path.cubicTo( length * 0.25f, -width * 1.1f,
                length * 0.70f, -width * 0.8f,
                length,          0f);
        path.cubicTo( length * 0.70f,  width * 0.8f,
                length * 0.25f,  width * 1.1f,
                0f,           0f);
        path.close();
    }

    /**
     * Reads the global animator duration scale, falling back to 1 when the setting is absent or
     * the read throws. Only an exact 0 sets mReduceMotion, and that keeps the loop from ever
     * starting.
     */
    public final void detectAnimationScale() {
        float scale = 1f;
        try {
            scale = Settings.Global.getFloat(
                    getContext().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE,
                    1f);
        } catch (Exception ignored) {}
        mReduceMotion = scale == 0f;
    }

    private boolean shouldAnimate() {
        return isAttachedToWindow() && getVisibility() == View.VISIBLE
                && getWindowVisibility() == View.VISIBLE
                && !mReduceMotion && mLayout != null;
    }

    /**
     * Acts only when the wanted state differs from mRunning. Zeroing mLastFrameMillis makes the
     * first frame after a restart add no time, so mTime does not jump by the paused gap. Starting
     * posts one frame, and onDraw reposts from then on. Stopping just lets that chain end.
     */
    public final void syncAnimLoop() {
        boolean shouldRun = shouldAnimate();
        if (shouldRun != mRunning) {
            mRunning = shouldRun;
            mLastFrameMillis = 0L;
            if (shouldRun) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reads the scale so a setting changed while detached takes effect.
        detectAnimationScale();
        syncAnimLoop();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        // With mRunning false, onDraw stops reposting. On reattach syncAnimLoop sees the change
        // and resets the frame clock.
        mRunning = false;
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        syncAnimLoop();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        syncAnimLoop();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Bitmap bg = mBackgroundCache;
        // This returns before the repost at the end, so without a cache the frame chain stops.
        if (bg == null) return;
        canvas.drawBitmap(bg, 0f, 0f, paint);
        if (mLayout == null) return;

        if (mRunning) {
            long now = SystemClock.uptimeMillis();
            long last = mLastFrameMillis;
            // Only adds time when a previous frame exists. Example: frames at 1000 and 1016 ms add
            // 0.016 s.
            if (last != 0L) {
                // Frame step is capped at 50 ms so a stall does not make the particles jump.
                long elapsed = now - last;
                if (elapsed > 50L) elapsed = 50L;
                mTime += elapsed / 1000f;
            }
            mLastFrameMillis = now;
        }

        float vh = getHeight();

        // Keeps the tint's RGB and clears its alpha byte for the per-sprite alpha.
        int base = tintColor & 0x00FFFFFF;
        int len  = mParticleSprites.length;

        for (int i = 0; i < len; i++) {
            Bitmap texture = mParticleSprites[i];
            if (texture == null) continue;

            // Sprite i was built from dispersion entry i after the sort, so they match.
            Particle p = mLayout.dispersion.get(i);
            // Position in the particle's cycle, 0 to 1. Example: mTime 10, period 20, phase 0.1
            // gives 0.6. Java's % keeps the sign, hence the correction below.
            float tc = (mTime / p.period + p.phase) % 1.0f;
            if (tc < 0f) tc += 1f;

            // Eases in over the first tenth of the cycle, then moves linearly.
            float transitTc = tc < 0.1f
                    ? tc * tc / 0.2f
                    : tc - 0.05f;
            // Both branches give 0.05 at tc 0.1, so the curve is continuous. At tc 1 transitTc is
            // 0.95, so dividing by 0.95 makes yTempoT run from 0 to 1.
            float yTempoT   = transitTc / 0.95f;

            // The fall runs from startY to two sprite lengths past the bottom edge, so the sprite
            // has left the view before the cycle wraps.
            float effectiveH = p.length * 2.0f + vh;
            // Example: vh 800, length 20, startY 100 gives effectiveH 840 and a 740 px fall, so ay
            // ends at 840.
            float transitPx  = effectiveH - p.startY;
            // Weights the sway by a smoothstep over the first 0.16 of the cycle.
            float lateralC   = PatternLayout.smoothstep(0.0f, 0.16f, tc);
            // swayCycles full sine periods per cycle, offset by swayPhase.
            float align      = (p.swayCycles * tc + p.swayPhase) * (float)(2.0f * Math.PI);
            float cx         = p.startX + p.swayAmplitude * lateralC * (float) Math.sin(align);
            // Drift adds a horizontal slide in proportion to the distance fallen.
            float ax         = cx + p.drift * transitPx * yTempoT;
            float ay         = p.startY + transitPx * yTempoT;

            mSpriteDs.ax = ax;
            mSpriteDs.ay = ay;

            // Degrees, as postRotate expects. The sway tilt uses cos where the offset uses sin, so
            // the tilt is a quarter period out of step with it.
            mSpriteDs.sqRot = p.baseRotation + p.spin * tc
                    + p.swayRotation * lateralC * (float) Math.cos(align);

            // |cos| over flipCycles·π gives flipCycles flips per cycle, mapped into 0.3 to 1.0 to
            // mimic a petal turning over.
            mSpriteDs.scY  = Math.abs((float) Math.cos((p.flipCycles * tc + p.flipPhase) * (float) Math.PI)) * 0.7f + 0.3f;

            float envIn   = PatternLayout.smoothstep(0.0f, 0.09f, tc);
            float envOut  = 1.0f - PatternLayout.smoothstep(0.8f, 1.0f, tc);
            // Fade-in and fade-out envelopes scale the tier's maxAlpha, then the result is rounded
            // to an integer alpha.
            float pw = p.maxAlpha * envIn * envOut;
            mSpriteDs.alpha = Math.round(pw);

            // 0.62 + 0.38·envIn, reaching 1.0 when envIn is 1.
            mSpriteDs.scX   = 0.62f + 0.38f * envIn;
            // Invisible sprites skip the matrix and draw work.
            if (mSpriteDs.alpha <= 0) continue;

            int srcW = texture.getWidth(), srcH = texture.getHeight();
            float hw = srcW * 0.5f, hh = srcH * 0.5f;

            // Order matters: centre the sprite on the origin, scale, rotate about that centre,
            // then move it to the anchor.
            Matrix m = mSpriteMatrix;
            m.reset();
            m.postTranslate(-hw, -hh);
            float scX = mSpriteDs.scX, scY = mSpriteDs.scY;
            // scX scales both axes, while scY squashes only the height for the flip.
            m.postScale(scX, scY * scX);
            m.postRotate(mSpriteDs.sqRot);
            m.postTranslate(mSpriteDs.ax, mSpriteDs.ay);

            // Alpha is at most maxAlpha (96 for the largest tier), so it fits in the top byte; the
            // RGB comes from tintColor with its own alpha dropped.
            int finalAlpha = (mSpriteDs.alpha << 24) | base;
            mDispersionPaint.setColor(finalAlpha);
            canvas.drawBitmap(texture, m, mDispersionPaint);
        }

        // Keeps the frame chain going; once mRunning is false no further frame is requested.
        if (mRunning) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Clears old state first, so an early return leaves onDraw drawing only what is valid,
        // here nothing.
        mBackgroundCache = null;

        mLayout = null;
        for (Bitmap s : mParticleSprites) {
            if (s != null) s.recycle();
        }
        mParticleSprites = new Bitmap[0];

        // A zero or negative size leaves the view empty.
        if (w <= 0 || h <= 0) return;

        float density = getResources().getDisplayMetrics().density;

        try {
            // ALPHA_8 stores coverage only; the white colors drawn below matter just for their
            // alpha, and the cache is tinted by paint's color in onDraw.
            mBackgroundCache = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        } catch (OutOfMemoryError e) {
            // With no cache and no layout, onDraw draws nothing.
            return;
        }

        PatternLayout layout = new PatternLayout(w, density);

        float fw = w;
        float fh = h;
        // Example: density 2, w 1000, h 600. span is max(180, min(380, 300)) = 300, size is
        // min(300, 204) = 204, and petalSize is max(18, min(36, 30.6)) = 30.6.
        float span = Math.max(90.0f * density, Math.min(190.0f * density, fw * 0.3f));
        float size = Math.min(span, fh * 0.34f);
        layout.petalSize = Math.max(9.0f * density, Math.min(18.0f * density, 0.15f * size));

        float[] stemCurve   = PatternLayout.curvePoints(size, -0.1f, -0.08f, 0.1f, -0.02f, 0.27f, 0.09f, 0.44f, 0.2f);
        float[] upperBranch = PatternLayout.curvePoints(size, 0.44f, 0.2f, 0.58f, 0.225f, 0.75f, 0.215f, 0.93f, 0.31f);
        float[] lowerBranch = PatternLayout.curvePoints(size, 0.44f, 0.2f, 0.51f, 0.3f, 0.55f, 0.44f, 0.49f, 0.62f);
        layout.addPetals(upperBranch, new float[]{0.32f, 0.58f, 0.8f}, 1.0f);
        layout.addPetals(lowerBranch, new float[]{0.38f, 0.7f}, -1.0f);

        float scale = layout.scale;
        float branchWidth = scale * 2.7f;
        Outline stem = PatternLayout.buildOutline(stemCurve, scale * 5.0f, branchWidth, 64, 150);
        layout.outlines.add(stem);
        float tipWidth = 0.7f * scale;
        layout.outlines.add(PatternLayout.buildOutline(upperBranch, branchWidth, tipWidth, 40, 142));
        layout.outlines.add(PatternLayout.buildOutline(lowerBranch, branchWidth, tipWidth, 40, 142));

        // Lowest point reached by the outlines (y values sit at odd indices).
        for (Outline outline : layout.outlines) {
            for (int j = 1; j < outline.p.length; j += 2) {
                layout.maxY = Math.max(layout.maxY, outline.p[j]);
            }
        }
        for (Petal petal : layout.petals) {
            // Petal tip y plus its width as a margin, so the whole petal counts toward maxY.
            float tipY = (float) Math.sin(petal.angle) * petal.length + petal.y + petal.width;
            layout.maxY = Math.max(layout.maxY, tipY);
        }

        // Up to three drifting particles, each spawned near a petal spread across the sorted list.
        if (!layout.petals.isEmpty()) {
            ArrayList<Petal> sorted = new ArrayList<>(layout.petals);
            Collections.sort(sorted, new PetalComparator(0));
            // Example: 7 petals and 3 slots. Each pick divided by count, less 0.5, rounds to 1, 3
            // and 5, spreading the anchors through the sorted list. With one petal the index is 0.
            int count = Math.min(3, sorted.size());
            // Indexed by slot. The middle slot gets the smallest tier and the longest base period.
            int[] tiers = {1, 0, 2};
            float[] periods = {19.0f, 24.0f, 16.0f};
            for (int k = 0; k < count; k++) {
                float slot = k;
                float pick = (slot + 0.5f) * sorted.size();
                float countF = count;
                int index = Math.round(pick / countF - 0.5f);
                Petal anchor = sorted.get(Math.max(0, Math.min(sorted.size() - 1, index)));
                // Starts at the midpoint of the anchor petal's axis.
                float px = (float) Math.cos(anchor.angle) * anchor.length * 0.5f + anchor.x;
                float py = (float) Math.sin(anchor.angle) * anchor.length * 0.5f + anchor.y;
                float width = layout.width;
                // Keeps the start between 2% and 98% of the layout width.
                float clampedX = Math.max(width * 0.02f, Math.min(width * 0.98f, px));
                int tier = tiers[k];
                float sizeMul = tier == 0 ? 0.8f : tier == 1 ? 1.0f : 1.28f;

                Particle p = new Particle();
                p.startX = clampedX;
                p.startY = Math.max(0.0f, py);
                p.tier = tier;
                float baseLen = layout.petalSize * sizeMul;
                Random random = layout.random;
                // Sprite length falls between 0.94 and 1.08 times the tier's base length.
                float spriteLen = p.length = (random.nextFloat() * 0.14f + 0.94f) * baseLen;
                p.width = (random.nextFloat() * 0.06f + 0.34f) * spriteLen;
                float period = periods[k];
                // Seconds, matching mTime: the base period plus up to 3.
                p.period = random.nextFloat() * 3.0f + period;
                // Staggers the cycles. Example: with 3 particles, slot 1 starts between 0.40 and
                // 0.46 of its cycle.
                p.phase = (random.nextFloat() * 0.06f + (slot / countF + 0.07f)) % 1.0f;
                float sway = (tier == 0 ? 14.0f : tier == 1 ? 20.0f : 26.0f) * scale;
                p.swayAmplitude = (random.nextFloat() * 0.3f + 0.85f) * sway;
                p.swayCycles = random.nextFloat() * 1.2f + 2.2f;
                p.swayPhase = random.nextFloat();
                p.drift = random.nextFloat() * 0.05f + 0.02f;
                p.swayRotation = random.nextFloat() * 20.0f + 24.0f;
                float direction = random.nextBoolean() ? 1.0f : -1.0f;
                p.spin = (random.nextFloat() * 140.0f + 80.0f) * direction;
                p.baseRotation = random.nextFloat() * 360.0f;
                p.flipCycles = random.nextFloat() * 1.4f + 1.3f;
                p.flipPhase = random.nextFloat();
                p.maxAlpha = tier == 0 ? 44 : tier == 1 ? 70 : 96;
                layout.dispersion.add(p);
            }
            // Sorted before the sprites are built below, so the sprite indices follow this order.
            Collections.sort(layout.dispersion, new PetalComparator(1));
        }

        mLayout = layout;

        Canvas c2d = new Canvas(mBackgroundCache);

        Paint rr = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White with low alpha. Only the alpha lands in the ALPHA_8 cache, giving soft glows at
        // the top right and bottom left.
        rr.setShader(new RadialGradient(w * 0.9f, 0f, w * 0.95f,
                new int[]{0x2Cffffff, 0x00ffffff}, null, Shader.TileMode.CLAMP));
        c2d.drawRect(0f, 0f, w, h, rr);
        Paint lr = new Paint(Paint.ANTI_ALIAS_FLAG);
        lr.setShader(new RadialGradient(w * 0.05f, h, w * 0.9f,
                new int[]{0x22ffffff, 0x00ffffff}, null, Shader.TileMode.CLAMP));
        c2d.drawRect(0f, 0f, w, h, lr);
        rr.setShader(null);

        Paint drawPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint.setStyle(Paint.Style.FILL);
        Paint strokePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(density * 0.8f);

        Path ps = new Path();
        // Each petal is drawn in local space: moved to its base and rotated from radians to
        // degrees, so the path's +x axis follows p.angle.
        for (Petal p : mLayout.petals) {
            float len = p.length, wid = p.width;
            buildPetalPath(ps, len, wid);

            c2d.save();
            c2d.translate(p.x, p.y);
            c2d.rotate((float) Math.toDegrees(p.angle));

            // Fill at half the petal's alpha, under a stronger outline.
            drawPaint.setColor(Color.argb((int)(p.alpha * 0.5f), 255, 255, 255));
            c2d.drawPath(ps, drawPaint);

            // 1.1 times alpha can exceed 255, so it is clamped to the valid alpha range.
            strokePaint.setColor(Color.argb(Math.min(255, (int)(p.alpha * 1.1f)), 255, 255, 255));
            c2d.drawPath(ps, strokePaint);

            // The midrib stops at 92% of the length, short of the tip.
            c2d.drawLine(0f, 0f, len * 0.92f, 0f, strokePaint);
            c2d.restore();
        }

        Path op = new Path();
        for (Outline outline : mLayout.outlines) {
            op.rewind();
            op.moveTo(outline.p[0], outline.p[1]);
            // The outline is a flat x,y array drawn as one closed polygon; the loop reads i + 1,
            // so it needs an even length.
            for (int i = 2; i < outline.p.length; i += 2)
                op.lineTo(outline.p[i], outline.p[i + 1]);
            op.close();
            drawPaint.setColor(Color.argb(outline.alpha, 255, 255, 255));
            c2d.drawPath(op, drawPaint);
        }

        ArrayList<Particle> particles = mLayout.dispersion;
        // Same size as dispersion, keeping index i paired with particle i.
        mParticleSprites = new Bitmap[particles.size()];

        Paint fillPaint2   = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint2.setStyle(Paint.Style.FILL);
        Paint strokePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint2.setStyle(Paint.Style.STROKE);
        strokePaint2.setStrokeJoin(Paint.Join.ROUND);
        strokePaint2.setStrokeCap(Paint.Cap.ROUND);
        strokePaint2.setStrokeWidth(0.9f * density);

        Path spritePath = new Path();
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            int pad = (int)Math.ceil(2f * density);
            int bmW = (int)Math.ceil(particle.length);
            // The petal path reaches about 0.72·width to each side of its axis, so 2.4·width plus
            // the padding leaves room for the stroke.
            int bmH = (int)Math.ceil(particle.width * 2.4f);
            int texW = bmW + pad * 2;
            int texH = bmH + pad * 2;
            try {
                Bitmap bm = Bitmap.createBitmap(texW, texH, Bitmap.Config.ALPHA_8);
                Canvas sc = new Canvas(bm);

                buildPetalPath(spritePath, particle.length, particle.width);
                // Puts the petal's axis on the vertical centre and its base pad pixels in from the
                // left.
                sc.translate(pad, texH / 2f);

                // Semi-opaque fill under an opaque stroke. When drawn, the coverage is further
                // scaled by mDispersionPaint's alpha.
                fillPaint2.setColor(Color.argb(130, 255, 255, 255));
                sc.drawPath(spritePath, fillPaint2);

                strokePaint2.setColor(Color.argb(255, 255, 255, 255));
                sc.drawPath(spritePath, strokePaint2);
                sc.drawLine(0f, 0f, particle.length * 0.92f, 0f, strokePaint2);

                mParticleSprites[i] = bm;
            } catch (OutOfMemoryError e) {
                // One failed sprite leaves a null slot; the others are still built.
                mParticleSprites[i] = null;
            }
        }
        // The layout is now set, so the loop may start.
        syncAnimLoop();
    }
}
