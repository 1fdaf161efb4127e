/*
 * One item-click listener whose behaviour is chosen by kind. Kind 0 handles a DropdownPopup, kind
 * 1 a ListPopup, and any other kind a SearchView. Kind and target are fixed in the constructor,
 * and the target is cast according to kind, so a mismatched pair throws ClassCastException on the
 * first click.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                DropdownPopup dropdownPopup = (DropdownPopup) obj;
                AdapterView listView = dropdownPopup.listView;
                // Moves the selection first; performItemClick runs only when the list has its own
                // listener, using the adapter's id for that position.
                listView.setSelection(i);
                if (listView.getOnItemClickListener() != null) {
                    listView.performItemClick(view, i, dropdownPopup.adapter.getItemId(i));
                }
                // The dropdown is dismissed whether or not a listener ran.
                dropdownPopup.dismiss();
                return;
            case 1:
                ListPopup listPopup = (ListPopup) obj;
                PopupController popupController = listPopup.controller;
                // For i of 0 or more the text comes from the adapter item; for a negative i it
                // comes from the popup list's selected item while the window is showing, otherwise
                // null.
                listPopup.updateText(i < 0 ? !popupController.window.isShowing() ? null : popupController.list.getSelectedItem() : listPopup.getAdapter().getItem(i));
                AdapterView.OnItemClickListener onItemClickListener = listPopup.getOnItemClickListener();
                if (onItemClickListener != null) {
                    // Fall back to the popup's current selection.
                    if (view == null || i < 0) {
                        view = !popupController.window.isShowing() ? null : popupController.list.getSelectedView();
                        i = !popupController.window.isShowing() ? -1 : popupController.list.getSelectedItemPosition();
                        // With the window hidden the fallback is a null view, position -1 and id
                        // Long.MIN_VALUE.
                        id = !popupController.window.isShowing() ? Long.MIN_VALUE : popupController.list.getSelectedItemId();
                    }
                    // The event is reported against the popup's own list, not the adapterView
                    // argument.
                    onItemClickListener.onItemClick(popupController.list, view, i, id);
                }
                popupController.dismiss();
                return;
            // Any other kind casts the target to SearchView and passes the clicked position to its
            // m method.
            default:
                ((SearchView) obj).m(i);
                return;
        }
    }
}
