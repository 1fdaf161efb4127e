/*
 * Static holder of reciter art. fileNameFor finds an asset, cache keeps composed bitmaps, and
 * cachedName with cachedBitmap remember one more image, shared by every caller.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;

/** Reciter art from assets/reciters/: the composed list-row images and the notification's last image. */
public final class ReciterArtCache {
    /** Composed row art keyed "file#color[#s]", up to 4 MiB. */
    public static final BitmapCache cache = new BitmapCache(4 * 1024 * 1024);
    /**
     * cachedName and cachedBitmap act as a one-entry memo held in static fields.
     */
    public static String cachedName;
    public static Bitmap cachedBitmap;

    /** The selected mark on row art: a dot of {@code color} near the bottom. */
    public static void drawBadge(Canvas canvas, int px, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // For px 100 the dot sits at (50, 84) with radius 9, so it scales with the art.
        canvas.drawCircle(px / 2f, px * 0.84f, px * 0.09f, paint);
    }

    /**
     * The file under assets/reciters/ named after the reciter (any extension), or "" if none. As
     * asset file names must be short ASCII, the name is the hex String.hashCode of the reciter's.
     */
    public static String fileNameFor(Context c, String reciterName) {
        // Trimming first makes "Name" and " Name " map to the same file; toHexString gives
        // lower-case hex without leading zeros.
        String name = Integer.toHexString(reciterName.trim().hashCode());
        try {
            String[] files = c.getAssets().list("reciters");
            if (files != null) {
                for (String f : files) {
                    int dot = f.lastIndexOf('.');
                    // Only the last dot is stripped, so a.b.png matches the name a.b; a file
                    // without a dot must match whole.
                    if ((dot < 0 ? f : f.substring(0, dot)).equals(name)) return f;
                }
            }
        } catch (IOException ignored) {
        }
        // A failed asset listing is treated the same as no match.
        return "";
    }
}
