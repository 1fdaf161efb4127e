/*
 * Passes a touch hotspot position to the view's drawables through View.drawableHotspotChanged.
 */
package unnamed;

import android.view.View;

public abstract class ViewHotspotCompat {
    public static void setHotspot(View view, float f, float f2) {
        view.drawableHotspotChanged(f, f2);
    }
}
