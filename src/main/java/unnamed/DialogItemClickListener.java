package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Maps a list tap to the tapped item's index in the list it was built from and closes the dialog.
 */
public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final ItemListAdapter adapter;
    public final Dialog dialog;
    public final ItemClickListener callback;

    public DialogItemClickListener(ItemListAdapter itemListAdapter, Dialog dialog, ItemClickListener itemClickListener) {
        this.adapter = itemListAdapter;
        this.dialog = dialog;
        this.callback = itemClickListener;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        DialogItem info = this.adapter.getItem(position);
        // The dialog is dismissed before the callback runs and even when no item exists at that
        // position.
        this.dialog.dismiss();
        if (info != null) {
            int index = info.position;
            // The callback receives the item's index in the full list, not its position in the
            // filtered list.
            this.callback.onItemSelected(index);
        }
    }
}
