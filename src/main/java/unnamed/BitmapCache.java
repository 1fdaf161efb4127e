/*
 * An LruCache of bitmaps by string key that counts each entry by its byte count, so maxSize is a
 * byte budget.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {
    @Override // android.util.LruCache
    public final int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }
}
