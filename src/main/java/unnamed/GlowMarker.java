/*
 * Draws an animated circular marker centred on a screen point: a soft coloured halo, a dark shaded
 * disc, three rings, and a rotating 3x3 dot grid. The two radial gradients are cached between
 * calls and reused while the radius and colour stay the same. The caller drives the animation
 * through ringPhase, scalePulse and strokeScale. All drawing happens between save and
 * restoreToCount, so the canvas transform is left as it was found.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public final class GlowMarker {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RadialGradient glowShader;
    public RadialGradient shadowShader;
    /**
     * Cache key for the shaders; together with a null glowShader it forces a build on the first
     * draw.
     */
    public float radius = -1f;
    public int color;

    public final void draw(Canvas canvas, float sx, float sy, float baseRadius, int color,
              float ringPhase, float scalePulse, float strokeScale) {
        // Shaders are rebuilt only when radius or color change
        if (glowShader == null || radius != baseRadius || this.color != color) {
            radius = baseRadius;
            this.color = color;
            // The halo holds alpha 120 out to 60% of its 1.55-radius span, then fades through 46
            // to 0 at the edge; it is centred on 0,0 because the canvas is translated before
            // drawing.
            glowShader = new RadialGradient(0, 0, baseRadius * 1.55f,
                    new int[]{
                            Color.argb(120, Color.red(color), Color.green(color), Color.blue(color)),
                            Color.argb(46, Color.red(color), Color.green(color), Color.blue(color)),
                            Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))
                    },
                    new float[]{0.6f, 0.82f, 1f}, Shader.TileMode.CLAMP);
            // The shadow gradient is centred 0.35 radius above the marker centre, so its first
            // colour sits toward the top of the body disc.
            shadowShader = new RadialGradient(0, -baseRadius * 0.35f, baseRadius * 1.25f,
                    new int[]{0xFF252C38, 0xFF0B0E13}, null, Shader.TileMode.CLAMP);
        }
        int c = canvas.save();
        canvas.translate(sx, sy);
        // scalePulse shrinks the whole marker; at scalePulse 1 it is drawn at 94% of its size.
        float bs = 1.0f - 0.06f * scalePulse;
        canvas.scale(bs, bs);
        Paint p = paint;
        // The Paint is shared across calls, so reset clears the shader, style and alpha left from
        // the previous draw.
        p.reset();
        p.setAntiAlias(true);

        p.setShader(glowShader);
        // The halo grows with ringPhase; at 1 its radius is 1.63 times baseRadius, past the 1.55
        // gradient edge, so the clamped outer band stays transparent.
        canvas.drawCircle(0, 0, baseRadius * (1.55f + 0.08f * ringPhase), p);
        p.setShader(null);

        p.setShader(shadowShader);
        canvas.drawCircle(0, 0, baseRadius, p);
        p.setShader(null);

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5f * strokeScale);
        p.setColor(color);
        // Setting alpha after the colour overrides that colour's own alpha.
        p.setAlpha(36);
        canvas.drawCircle(0, 0, baseRadius + 1.5f * strokeScale, p);
        p.setStrokeWidth(2.2f * strokeScale);
        p.setColor(color);
        p.setAlpha(240);
        canvas.drawCircle(0, 0, baseRadius, p);
        p.setStrokeWidth(1f * strokeScale);
        p.setColor(0xFFFFFFFF);
        p.setAlpha(30);
        canvas.drawCircle(0, 0, baseRadius * 0.8f, p);

        // 3x3 dot grid: corners and center grow, edge dots fade out as ringPhase rises
        p.setStyle(Paint.Style.FILL);
        p.setColor(0xFFF5F5F7);
        float step = baseRadius * 0.30f;
        float dotR = baseRadius * 0.085f;
        canvas.rotate(90f * ringPhase);
        for (int gy = -1; gy <= 1; gy++) {
            for (int gx = -1; gx <= 1; gx++) {
                // The centre dot also passes this test (0 equals 0), so it grows with the corners.
                boolean corner = Math.abs(gx) == Math.abs(gy);
                float spread = corner ? (1 + 0.30f * ringPhase) : (1 - ringPhase);
                // Edge dots are skipped once they shrink below 2% of their size; for example,
                // ringPhase 0.99 gives spread 0.01.
                if (spread <= 0.02f) continue;
                int alpha = corner ? 255 : (int) (255 * (1 - ringPhase));
                p.setAlpha(alpha);
                canvas.drawCircle(gx * step, gy * step, dotR * spread, p);
            }
        }
        canvas.restoreToCount(c);
    }
}
