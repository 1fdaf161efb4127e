/*
 * Adapts the platform InputContentInfo to the InputContent interface: each method delegates to the
 * wrapped instance, and getInfo returns that instance as a plain Object. One constructor builds a
 * new InputContentInfo from a content URI, a description and a link URI. The other casts an
 * existing object, so it throws ClassCastException unless the object is an InputContentInfo.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements InputContent {
    public final InputContentInfo info;

    public InputContentInfoWrapper(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.info = new InputContentInfo(uri, clipDescription, uri2);
    }

    @Override // unnamed.InputContent
    public final ClipDescription getDescription() {
        return this.info.getDescription();
    }

    @Override // unnamed.InputContent
    public final Object getInfo() {
        return this.info;
    }

    @Override // unnamed.InputContent
    public final Uri getContentUri() {
        return this.info.getContentUri();
    }

    @Override // unnamed.InputContent
    public final void requestPermission() {
        this.info.requestPermission();
    }

    @Override // unnamed.InputContent
    public final Uri getLinkUri() {
        return this.info.getLinkUri();
    }

    public InputContentInfoWrapper(Object obj) {
        this.info = (InputContentInfo) obj;
    }
}
