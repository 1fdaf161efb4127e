/*
 * Builder for a SessionAction: set a URI, limit and extras, then call build.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public interface SessionActionBuilder {
    SessionAction build();

    void setExtras(Bundle bundle);

    void setLimit(int i);

    void setUri(Uri uri);
}
