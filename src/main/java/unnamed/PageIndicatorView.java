/*
 * Draws a row of page dots in which the current page's dot stretches into a wider pill in the
 * accent colour. A fractional position blends two neighbouring dots during a swipe. When even
 * shrunk dots cannot fit the width, it draws a thin track with a sliding thumb instead. The
 * setters store count, position or accent and invalidate, and nothing is drawn for a count of one
 * or less.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class PageIndicatorView extends View {
    public final RectF bounds = new RectF();
    public int accentColor = -1;
    public int count = 0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fractional page index; values outside 0 to count minus 1 are clamped in onDraw.
     */
    public float position = 0.0f;

    public PageIndicatorView(Context context) {
        super(context, null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float dotWidth;
        boolean compact;
        float spacing;
        if (this.count > 1) {
            float density = getResources().getDisplayMetrics().density;
            float baseDotWidth = 9.0f * density;
            float activeWidth = 22.0f * density;
            float thickness = 4.0f * density;
            // Four dp of width are held back. At density 2 and a 400 px width, dots are 18 px, the
            // pill 44, the spacing 8 and the available width 384, so five dots need 4 × 26 + 44 =
            // 148 px and draw at full size.
            float available = ((float) getWidth()) - (8.0f * density);
            float step = baseDotWidth + thickness;
            float required = step * ((float) (this.count - 1));
            // Shrink the dots to fit; below a minimum size fall back to a thin track with a sliding thumb.
            if (required + activeWidth > available) {
                // The scale fits everything but the pill into the remaining width. With 40 pages,
                // density 2 and a 200 px width, (184 − 44) / 1014 ≈ 0.138 gives 2.5 px dots, under
                // the 6 px floor, so compact mode is chosen.
                float scale = Math.max(0.0f, (available - activeWidth) / required);
                dotWidth = baseDotWidth * scale;
                spacing = scale * thickness;
                compact = dotWidth < 3.0f * density;
            } else {
                spacing = thickness;
                compact = false;
                dotWidth = baseDotWidth;
            }
            float clamped = Math.max(0.0f, Math.min((float) (this.count - 1), this.position));
            float top = (((float) getHeight()) - thickness) / 2.0f;
            float centerX = ((float) getWidth()) / 2.0f;
            int argb = Color.argb(46, 255, 255, 255);
            if (compact) {
                float right = (available / 2.0f) + centerX;
                float middle = top + (thickness / 2.0f);
                float halfLine = density / 2.0f;
                bounds.set(right - available, middle - halfLine, right, middle + halfLine);
                paint.setColor(argb);
                canvas.drawRoundRect(bounds, density, density, paint);
                // The thumb travels from the right end at position 0 to the left end at the last
                // page, over the track length minus its own width.
                float thumbRight = right - ((available - activeWidth) * (clamped / ((float) (this.count - 1))));
                bounds.set(thumbRight - activeWidth, top, thumbRight, thickness + top);
                paint.setColor(this.accentColor);
                canvas.drawRoundRect(bounds, thickness / 2.0f, thickness / 2.0f, paint);
                return;
            }
            // The total row width is the pill plus count − 1 dots and gaps, halved to centre it.
            // Drawing starts at the right edge and moves left, so page 0 is rightmost.
            float halfSpan = (((dotWidth + spacing) * ((float) (this.count - 1))) + activeWidth) / 2.0f;
            float cursor = halfSpan + centerX;
            int total = this.count;
            int index = 0;
            while (index < total) {
                // The weight is 1 at the current page and falls linearly to 0 one page away. At
                // position 1.5, pages 1 and 2 each get 0.5, giving a width of (44 − 18) × 0.5 + 18
                // = 31 px at density 2.
                float weight = Math.max(0.0f, 1.0f - Math.abs(clamped - ((float) index)));
                float width = ((activeWidth - dotWidth) * weight) + dotWidth;
                bounds.set(cursor - width, top, cursor, top + thickness);
                int accent = this.accentColor;
                // Each ARGB channel is mixed by the same weight between the translucent white base
                // and the accent.
                int alpha = Math.round((((float) Color.alpha(argb)) * (1.0f - weight)) + (((float) Color.alpha(accent)) * weight));
                int red = Math.round((((float) Color.red(argb)) * (1.0f - weight)) + (((float) Color.red(accent)) * weight));
                int green = Math.round((((float) Color.green(argb)) * (1.0f - weight)) + (((float) Color.green(accent)) * weight));
                float blue = (((float) Color.blue(argb)) * (1.0f - weight)) + (((float) Color.blue(accent)) * weight);
                paint.setColor(Color.argb(alpha, red, green, Math.round(blue)));
                canvas.drawRoundRect(bounds, thickness / 2.0f, thickness / 2.0f, paint);
                cursor -= width + spacing;
                index++;
            }
        }
    }

    public void setAccent(int color) {
        this.accentColor = color;
        invalidate();
    }

    public void setCount(int count) {
        if (count != this.count) {
            this.count = count;
            invalidate();
        }
    }

    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }
}
