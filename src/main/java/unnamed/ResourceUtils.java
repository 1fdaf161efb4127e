/*
 * Reads a colour through Context.getColor, added in API 23.
 */
package unnamed;

import android.content.Context;

/** API 23: a colour resource. */
public abstract class ResourceUtils {
    public static int getColor(Context c, int id) {
        return c.getColor(id);
    }
}
