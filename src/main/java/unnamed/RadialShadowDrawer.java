/*
 * Paints the soft shadow around one arc of a shape as a radial gradient fading through the
 * painter's start, middle and end colours across a band shadowSize wide. Positive sweeps grow the
 * bounds by the shadow size and clip out the arc's own pie shape, so only the outside ring is
 * drawn. Negative sweeps reverse the colour order and draw without clipping.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public final class RadialShadowDrawer extends ShadowOperation {
    public final ArcSegment shadowState;

    public RadialShadowDrawer(ArcSegment arcSegment) {
        this.shadowState = arcSegment;
    }

    @Override
    public final void drawShadow(Matrix matrix, ShadowPainter painter, int shadowSize, Canvas canvas) {
        RectF tempRect = ArcSegment.tempRect;
        ArcSegment segment = this.shadowState;
        float startAngle = segment.startAngle;
        float sweepAngle = segment.sweepAngle;
        RectF bounds = new RectF(segment.left, segment.top, segment.right, segment.bottom);
        Paint paint = painter.shadowPaint;
        boolean negativeSweep = sweepAngle < 0.0f;
        Path path = painter.scratchPath;
        // The colour and position arrays are static on ShadowPainter and rewritten on every call,
        // just before the gradient is built from them.
        int[] colors = ShadowPainter.cornerColors;
        if (negativeSweep) {
            colors[0] = 0;
            colors[1] = painter.endColor;
            colors[2] = painter.middleColor;
            colors[3] = painter.startColor;
        } else {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();
            // A negative inset enlarges the rectangle by shadowSize on every side.
            float inset = -shadowSize;
            bounds.inset(inset, inset);
            colors[0] = 0;
            colors[1] = painter.startColor;
            colors[2] = painter.middleColor;
            colors[3] = painter.endColor;
        }
        float radius = bounds.width() / 2.0f;
        // A zero-width rectangle would divide by zero below, so nothing is drawn.
        if (radius > 0.0f) {
            // The gradient stops sit where the shadow band begins and halfway through it; radius
            // 20 with shadowSize 4 gives 0.8 and 0.9.
            float edge = 1.0f - (((float) shadowSize) / radius);
            float[] positions = ShadowPainter.cornerPositions;
            positions[1] = edge;
            positions[2] = ((1.0f - edge) / 2.0f) + edge;
            paint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(), radius, colors, positions, Shader.TileMode.CLAMP));
            canvas.save();
            canvas.concat(matrix);
            // Scaling y by height over width stretches the circular gradient to fit an elliptical
            // arc.
            canvas.scale(1.0f, bounds.height() / bounds.width());
            if (!negativeSweep) {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawPath(path, painter.clearPaint);
            }
            canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
            canvas.restore();
        }
    }
}
