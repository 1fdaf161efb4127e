/*
 * Draws a translucent rounded track, then an accent bar anchored at the right edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.alrerex.app.R;

/** The splash's thin progress bar; it fills from the right, as the screen reads. */
public final class SplashProgress extends View {
    public float progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplashProgress(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(0x33FFFFFF);
        canvas.drawRoundRect(0f, 0f, w, h, h / 2f, h / 2f, paint);
        paint.setColor(getContext().getColor(R.color.accent));
        // progress is a fraction. At 0.25 on a 400 px bar, the fill spans x 300 to 400; 0 draws a
        // zero-width fill and 1 fills the track.
        canvas.drawRoundRect(w * (1f - progress), 0f, w, h, h / 2f, h / 2f, paint);
    }
}
