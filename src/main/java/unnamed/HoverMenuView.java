/*
 * Extends the list popup so that its menu view reports item hover. createMenuView builds a
 * HoverListView with this popup as its hover listener, and each enter or exit is passed on to
 * menuListener when one is set. A class-level lookup also keeps PopupWindow's setTouchModal
 * method, found by reflection.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public final class HoverMenuView extends ListPopup implements ItemHoverListener {
    public static final Method SET_TOUCH_MODAL_METHOD;
    public Config menuListener;

    static {
        Method method = null;
        try {
            // The lookup is tried only on API level 28 and below, so on newer releases the field
            // holds null.
            if (Build.VERSION.SDK_INT <= 28) {
                method = PopupWindow.class.getDeclaredMethod("setTouchModal", new Class[]{Boolean.TYPE});
            }
        } catch (NoSuchMethodException e) {
        }
        // A missing method is swallowed and leaves null here, so any use of the field has to check
        // for null before invoking it.
        SET_TOUCH_MODAL_METHOD = method;
    }

    public HoverMenuView(Context context, AttributeSet set, int i, int i1) {
        super(context, set, i, i1);
    }

    @Override
    public final PopupListView createMenuView(Context context, boolean focusable) {
        HoverListView menuView = new HoverListView(context, focusable);
        menuView.setHoverListener(this);
        return menuView;
    }

    @Override
    public final void onItemHoverEnter(MenuBuilder menuBuilder, MenuItem menuItem) {
        Config listener = this.menuListener;
        if (listener != null) {
            listener.onItemHoverEnter(menuBuilder, menuItem);
        }
    }

    @Override
    public final void onItemHoverExit(MenuBuilder menuBuilder, CollapsibleActionView collapsibleActionView) {
        Config listener = this.menuListener;
        if (listener != null) {
            listener.onItemHoverExit(menuBuilder, collapsibleActionView);
        }
    }
}
