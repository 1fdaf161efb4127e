/*
 * Process-wide cache of ColorStateLists, keyed weakly by ColorCacheKey and then by resource id.
 * Each entry records the configuration and theme it was built with, and one lock guards all
 * access.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.SparseArray;

import java.util.WeakHashMap;

public abstract class ColorStateListCache {
    public static final ThreadLocal typedValue = new ThreadLocal();
    public static final WeakHashMap cache = new WeakHashMap(0);
    public static final Object lock = new Object();

    public static void addToCache(ColorCacheKey key, int resId, ColorStateList colorStateList, Resources.Theme themeKey) {
        synchronized (lock) {
            SparseArray themedCache = (SparseArray) cache.get(key);
            if (themedCache == null) {
                themedCache = new SparseArray();
                cache.put(key, themedCache);
            }
            // append is fastest when ids arrive in increasing order, but any order still works.
            themedCache.append(resId, new ColorStateListEntry(colorStateList, key.resources.getConfiguration(), themeKey));
        }
    }
}
