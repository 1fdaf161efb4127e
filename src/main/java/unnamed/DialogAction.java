/*
 * Adapts a Runnable to DialogInterface.OnClickListener; onClick ignores which, so the same action
 * runs whatever button index the dialog reports.
 */
package unnamed;

import android.content.DialogInterface;

/** A dialog button that runs the next step: kind 0 is the positive button, 1 the negative one. */
public final class DialogAction implements DialogInterface.OnClickListener {
    public final Runnable next;
    public final int kind;

    public DialogAction(Runnable next, int kind) {
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        next.run();
    }
}
