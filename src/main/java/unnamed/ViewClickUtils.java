/*
 * Static helper that reports whether a view has any click listeners.
 */
package unnamed;

import android.view.View;

public abstract class ViewClickUtils
{
    public static boolean hasClickListeners(View v)
    {
        return v.hasOnClickListeners();
    }
}
