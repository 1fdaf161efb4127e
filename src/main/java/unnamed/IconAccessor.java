/*
 * Static getters that cast an Object to the platform Icon and read its resource package, resource
 * id, type or URI; a non-Icon argument throws ClassCastException.
 */
package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

public abstract class IconAccessor {
    public static String getResPackage(Object obj) {
        return ((Icon) obj).getResPackage();
    }

    public static int getResId(Object obj) {
        return ((Icon) obj).getResId();
    }

    public static int getType(Object obj) {
        return ((Icon) obj).getType();
    }

    public static Uri getUri(Object obj) {
        return ((Icon) obj).getUri();
    }
}
