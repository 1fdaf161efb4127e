/*
 * Binds one of two pages of activity_main, chosen by constructor overload. The hadith-page
 * constructor fills the inherited HadithViewHolder fields plus container. The home-page
 * constructor fills scroll and the clock, date, location and prayer fields. Fields of the other
 * page stay null, so each binding serves only the page it was built for.
 */
package unnamed;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrerex.app.CardPager;
import com.alrerex.app.DigitalClockView;

/**
 * A page of activity_main bound by id: the hadith page (HadithPanel's {@link HadithViewHolder}) or
 * the home page. {@code container} is the hadith page's root, or the home page's location pill.
 */
public final class PageBinding extends HadithViewHolder {
    public LinearLayout container;
    public ScrollView scroll;
    public ImageView aboutButton;
    public ImageView settingsButton;
    public DigitalClockView clock;
    public TextView countdown;
    public TextView dateText;
    public TextView hijriText;
    public TextView locationText;
    public TextView nextName;
    public TextView nextTime;

    public PageBinding(LinearLayout root, TextView btnHRoot, TextView btnHSub, EditText etHadithSearch,
            LinearLayout hadithDetail, ScrollView hadithDetailScroll, LinearLayout hadithIndex, CardPager hadithPager,
            LinearLayout hadithPickers, TextView tvHadithCount, TextView tvHadithStatus) {
        // The names differ from the ids: hadithIndex becomes categoryPanel, hadithPickers
        // searchPanel and hadithDetail contentLayout.
        this.container = root;
        this.mainLabel = btnHRoot;
        this.subLabel = btnHSub;
        this.searchField = etHadithSearch;
        this.contentLayout = hadithDetail;
        this.scrollView = hadithDetailScroll;
        this.categoryPanel = hadithIndex;
        this.cardPager = hadithPager;
        this.searchPanel = hadithPickers;
        // The home constructor leaves every HadithViewHolder field, these included, null.
        this.countLabel = tvHadithCount;
        this.statusView = tvHadithStatus;
    }

    /**
     * The home page's root is a ScrollView and goes into scroll, while container here holds the
     * location pill.
     */
    public PageBinding(ScrollView root, ImageView btnAbout, ImageView btnSettings, DigitalClockView clock,
            LinearLayout locationPill, TextView tvCountdown, TextView tvGregDate, TextView tvHijriDate,
            TextView tvLocation, TextView tvNextPrayer, TextView tvNextTime) {
        this.scroll = root;
        this.aboutButton = btnAbout;
        this.settingsButton = btnSettings;
        this.clock = clock;
        this.container = locationPill;
        this.countdown = tvCountdown;
        this.dateText = tvGregDate;
        this.hijriText = tvHijriDate;
        this.locationText = tvLocation;
        this.nextName = tvNextPrayer;
        this.nextTime = tvNextTime;
    }
}
