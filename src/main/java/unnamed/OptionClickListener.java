/*
 * Closes the option sheet, then passes the row's fixed index to the listener; the sheet closes
 * first, so anything the listener opens appears after it is gone.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * An option sheet's row: closes the sheet, then reports the row's index.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ItemClickListener listener;
    public final int index;

    public OptionClickListener(Dialog dialog, ItemClickListener listener, int index) {
        this.dialog = dialog;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        listener.onItemSelected(index);
    }
}
