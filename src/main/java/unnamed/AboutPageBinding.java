/*
 * Holds the about page's scroll root and three of its views, so callers reach them without
 * lookups; the constructor only stores them.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** activity_main's about page bound by id. */
public final class AboutPageBinding {
    public final ScrollView root;
    public final LinearLayout websiteButton;
    public final TextView copyrightText;
    public final TextView privacyText;

    public AboutPageBinding(ScrollView root, LinearLayout btnWebsite, TextView tvCopyright, TextView tvPrivacy) {
        this.root = root;
        this.websiteButton = btnWebsite;
        this.copyrightText = tvCopyright;
        this.privacyText = tvPrivacy;
    }
}
