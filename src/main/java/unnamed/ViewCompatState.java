/*
 * Static map from views to arbitrary values. As a WeakHashMap it drops an entry once its view is
 * otherwise unreachable, and it is not synchronized.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/** Per-view state kept beside the views; MainActivity reads the map once and keeps nothing in it. */
public final class ViewCompatState {
    public static final WeakHashMap<View, Object> TAGS = new WeakHashMap<>();
}
