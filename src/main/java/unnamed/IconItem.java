/*
 * Holds a title, a content intent, an empty extras bundle and an icon built from a fixed drawable
 * resource. The constructor works out the icon's type, and for a resource icon it keeps the
 * resource id. getIcon uses that id to rebuild the IconCompat after icon has been set to null.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.alrerex.app.R;

import java.lang.reflect.InvocationTargetException;

public final class IconItem {
    public final Bundle extras;
    public final PendingIntent contentIntent;
    public IconCompat icon;
    public int iconResId;
    public boolean ongoing;
    public final boolean enabled;
    public final CharSequence title;

    public IconItem(String title, PendingIntent contentIntent) {
        IconCompat compat = IconCompat.b(R.drawable.common_full_open_on_phone);
        Bundle bundle = new Bundle();
        ongoing = true;
        this.icon = compat;
        if (compat != null) {
            int type = compat.a;
            // Only an icon of unknown type is resolved further, and only on API 23+, where a
            // platform icon object backs it.
            if (type == IconCompat.TYPE_UNKNOWN) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 23) {
                    Object platformIcon = compat.b;
                    if (sdk >= 28) {
                        // On API 28+ the lookup is delegated to IconTypeReader.
                        type = IconTypeReader.readType(platformIcon);
                    } else {
                        // Icon.getType() is hidden below API 28, so it is read reflectively.
                        try {
                            type = (Integer) platformIcon.getClass().getMethod("getType").invoke(platformIcon);
                        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                            Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
                            // A failed lookup falls back to unknown, so iconResId stays 0.
                            type = IconCompat.TYPE_UNKNOWN;
                        }
                    }
                }
            }
            if (type == IconCompat.TYPE_RESOURCE) this.iconResId = compat.c();
        }
        this.title = StringCompatHelper.limit(title);
        this.contentIntent = contentIntent;
        this.extras = bundle;
        enabled = true;
        ongoing = true;
    }

    public IconCompat getIcon() {
        IconCompat currentIcon = icon;
        // The rebuild from iconResId happens at most once per null icon, because the result is
        // cached back into icon.
        if (currentIcon == null && iconResId != 0) {
            currentIcon = IconCompat.b(iconResId);
            icon = currentIcon;
        }
        return currentIcon;
    }
}
