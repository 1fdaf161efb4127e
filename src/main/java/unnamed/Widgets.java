/*
 * Forwards a widget refresh to AdhanSettings.updateWidgets with the same context.
 */
package unnamed;

import android.content.Context;

/** MainActivity's name for the widget refresh of {@link AdhanSettings}. */
public final class Widgets {
    public static void refresh(Context c) {
        AdhanSettings.updateWidgets(c);
    }
}
