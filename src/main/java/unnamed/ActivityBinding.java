/*
 * Gathers activity_main's views into one immutable object, so the activity reaches them through
 * fields instead of repeated lookups. It covers the window root, the background pattern, the
 * bottom navigation (four tab rows with their icons and labels, plus the orb, its label and its
 * dock), the swipeable pages host, the page bindings, the mini player and the radial menu overlay.
 * The constructor only assigns, storing every argument as given.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.app.NavOrbView;
import com.alrerex.app.PatternView;
import com.alrerex.app.RadialMenuView;
import com.alrerex.app.SwipeFrameLayout;

/** activity_main bound by id, each field named after its id; the pages hold their own bindings. */
public final class ActivityBinding {
    /**
     * The top-level FrameLayout of the layout.
     */
    public final FrameLayout root;
    public final PatternView bgPattern;
    public final ImageView icNavHadith;
    public final ImageView icNavHome;
    public final ImageView icNavPrayer;
    public final ImageView icNavQuran;
    public final TextView lblNavHadith;
    public final TextView lblNavHome;
    public final TextView lblNavOrb;
    public final TextView lblNavPrayer;
    public final TextView lblNavQuran;
    public final LinearLayout mainColumn;
    public final LinearLayout navBar;
    public final FrameLayout navDock;
    public final LinearLayout navHadith;
    public final LinearLayout navHome;
    /**
     * The NavOrbView that the radial menu overlay opens from.
     */
    public final NavOrbView navOrb;
    public final LinearLayout navPrayer;
    public final LinearLayout navQuran;
    public final AboutPageBinding pageAbout;
    /**
     * The hadith and home pages share PageBinding, so both expose the same set of views.
     */
    public final PageBinding pageHadith;
    public final PageBinding pageHome;
    /**
     * The player and Quran pages share PanelBinding.
     */
    public final PanelBinding pagePlayer;
    public final PrayerPageBinding pagePrayer;
    public final PanelBinding pageQuran;
    /**
     * The SwipeFrameLayout that holds the pages.
     */
    public final SwipeFrameLayout pagesHost;
    public final MiniPlayerBinding playerMini;
    /**
     * The overlay drawn above the rest of the layout.
     */
    public final RadialMenuView radialMenu;

    public ActivityBinding(FrameLayout root, PatternView bgPattern, ImageView icNavHadith, ImageView icNavHome,
            ImageView icNavPrayer, ImageView icNavQuran, TextView lblNavHadith, TextView lblNavHome, TextView lblNavOrb,
            TextView lblNavPrayer, TextView lblNavQuran, LinearLayout mainColumn, LinearLayout navBar,
            FrameLayout navDock, LinearLayout navHadith, LinearLayout navHome, NavOrbView navOrb, LinearLayout navPrayer,
            LinearLayout navQuran, AboutPageBinding pageAbout, PageBinding pageHadith, PageBinding pageHome,
            PanelBinding pagePlayer, PrayerPageBinding pagePrayer, PanelBinding pageQuran, SwipeFrameLayout pagesHost,
            MiniPlayerBinding playerMini, RadialMenuView radialMenu) {
        this.root = root;
        this.bgPattern = bgPattern;
        this.icNavHadith = icNavHadith;
        this.icNavHome = icNavHome;
        this.icNavPrayer = icNavPrayer;
        this.icNavQuran = icNavQuran;
        this.lblNavHadith = lblNavHadith;
        this.lblNavHome = lblNavHome;
        this.lblNavOrb = lblNavOrb;
        this.lblNavPrayer = lblNavPrayer;
        this.lblNavQuran = lblNavQuran;
        this.mainColumn = mainColumn;
        this.navBar = navBar;
        this.navDock = navDock;
        this.navHadith = navHadith;
        this.navHome = navHome;
        this.navOrb = navOrb;
        this.navPrayer = navPrayer;
        this.navQuran = navQuran;
        this.pageAbout = pageAbout;
        this.pageHadith = pageHadith;
        this.pageHome = pageHome;
        this.pagePlayer = pagePlayer;
        this.pagePrayer = pagePrayer;
        this.pageQuran = pageQuran;
        this.pagesHost = pagesHost;
        this.playerMini = playerMini;
        this.radialMenu = radialMenu;
    }
}
