/*
 * Mutable bundle of settings for building a dialog, such as its title, icon, custom view, list
 * adapter, checked item and click listener, filled in before the dialog is created.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class DialogParams {
    public ListAdapter adapter;
    public boolean checkable;
    public final ContextThemeWrapper context;
    public CharSequence title;
    public View customView = null;
    /**
     * Starts at -1, which is outside any adapter position.
     */
    public int checkedItem = -1;
    public final LayoutInflater inflater;
    public DialogInterface.OnClickListener onClickListener;
    public Drawable icon;
    public DialogList list;

    public DialogParams(ContextThemeWrapper contextThemeWrapper) {
        this.context = contextThemeWrapper;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so the inflater comes
        // from the themed wrapper.
        this.inflater = (LayoutInflater) contextThemeWrapper.getSystemService("layout_inflater");
    }
}
