/*
 * Input connection wrapper that offers rich content committed by a keyboard to a callback before
 * passing it on to the wrapped connection.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final ContentCommitCallback callback;

    public ContentCommitConnection(InputConnection ic, ContentCommitCallback callback) {
        super(ic, false);
        this.callback = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo contentInfo, int flags, Bundle opts) {
        // The wrapped info is built only on API 25+ with non-null content; otherwise the callback
        // receives null.
        final ContentInfoHolder info = (contentInfo != null && Build.VERSION.SDK_INT >= 25) ?
                new ContentInfoHolder(17, new ContentInfoWrapper(contentInfo)) : null;
        if (callback.onCommitContent(info, flags, opts)) return true;
        // Reached only when the callback returns false.
        return super.commitContent(contentInfo, flags, opts);
    }
}
