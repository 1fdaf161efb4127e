/*
 * One click listener class for three jobs. The kind fixes the types of owner and arg, and each
 * case casts them without checks, so a mismatched pair throws ClassCastException only when
 * clicked. Every kind other than 0 and 1 takes the list-row branch.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alrerex.app.R;

/**
 * Click actions; kind chooses the job. 0: copies the text (arg) of a hadith (owner = HadithPanel).
 * 1: a section header toggles its body (owner) and turns its chevron (arg). 2: the action button
 * of a list row (owner = ItemListAdapter, arg = the row's DialogItem).
 */
public final class TextActionClick implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public TextActionClick(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // The panel's activity serves as the Context for both the clipboard service and
                // the toast.
                Context c = ((HadithPanel) this.owner).activity;
                ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("hadith", (String) this.arg));
                SheetDialogs.showToast(c, "تم نسخ الحديث");
                return;
            }
            case 1: {
                View body = (View) this.owner;
                // The body opens whenever it is not VISIBLE, so an INVISIBLE body opens too. A
                // VISIBLE body closes to GONE, which also frees its layout space.
                boolean open = body.getVisibility() != View.VISIBLE;
                body.setVisibility(open ? View.VISIBLE : View.GONE);
                ((ImageView) this.arg).setImageResource(open ? R.drawable.ic_expand_more : R.drawable.ic_chevron_left);
                return;
            }
            default: {
                // The row's own position field, not the clicked view, tells the handler which row
                // acted.
                DialogItem item = (DialogItem) this.arg;
                ((ItemListAdapter) this.owner).actionHandler.onAction(item, item.position);
                return;
            }
        }
    }
}
