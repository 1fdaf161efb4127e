/*
 * Draws a square star badge centred in its bounds. ShapePathFactory gives the outline, which is
 * filled with a horizontal gradient when selected, or filled and then stroked with the plain
 * colours otherwise. The path is rebuilt on every draw, so a change of bounds needs no extra
 * handling.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The star badge behind a playlist row's number: a gradient fill when selected, otherwise a fill
 * with a stroke.
 */
public final class NumberBadge extends Drawable {
    public final boolean selected;
    public final int fill;
    public final int stroke;
    public final int gradStart;
    public final int gradEnd;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberBadge(boolean selected, int fill, int stroke, int gradStart, int gradEnd) {
        this.selected = selected;
        this.fill = fill;
        this.stroke = stroke;
        this.gradStart = gradStart;
        this.gradEnd = gradEnd;
    }

    /** The outline of reciter art and of this badge, in a square of side {@code size}. */
    public static Path createBorderPath(float size, float inset) {
        return ShapePathFactory.create(size, inset);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The shorter side sets the size, so the badge stays square.
        float size = Math.min(b.width(), b.height());
        // The stroke is 4% of the size with a 1 px floor: 48 px gives 1.92 px and 20 px gives 1
        // px.
        float strokeW = Math.max(1f, size * 0.04f);
        // Insetting by half the stroke keeps the stroke inside the square.
        Path path = createBorderPath(size, strokeW / 2f);
        // Centres the square: 60×48 bounds give size 48 and a 6 px shift to the right.
        path.offset(b.left + (b.width() - size) / 2f, b.top + (b.height() - size) / 2f);
        paint.setStyle(Paint.Style.FILL);
        if (selected) {
            // The gradient spans the full width of the bounds, not just the square.
            paint.setShader(new LinearGradient(b.left, 0, b.right, 0, gradStart, gradEnd, Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            // The shader is cleared so the next draw on this paint uses plain colours.
            paint.setShader(null);
            return;
        }
        paint.setColor(fill);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeW);
        paint.setColor(stroke);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
