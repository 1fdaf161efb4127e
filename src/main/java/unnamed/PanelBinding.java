/*
 * Copies the views of one activity_main page into MainViews fields, with the page chosen by
 * constructor overload: a FrameLayout root for the expanded player and a LinearLayout root for the
 * Quran page. root always holds the page's root; each constructor fills only its page's fields and
 * leaves the rest null. The player constructor takes more views than it stores.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrerex.app.CardPager;
import com.alrerex.app.DragListView;
import com.alrerex.app.StarPager;

/**
 * The expanded player's page or the Quran page of activity_main, bound by id into
 * {@link MainViews}' names. The player's unlisted ids (ic*, tvRepeat, tvAuto, playerScroll) only
 * have to exist.
 */
public final class PanelBinding extends MainViews {
    /**
     * Typed as ViewGroup so it can hold either page's root.
     */
    public final ViewGroup root;
    /**
     * Set only by the player constructor, where it is the same view as artworkFrame.
     */
    public FrameLayout ayahHolder;

    public PanelBinding(FrameLayout root, LinearLayout ayahBox, FrameLayout ayahHolder, FrameLayout btnBack10,
            FrameLayout btnFwd10, ImageView btnNext, ImageView btnPlay, ImageView btnPlayerClose,
            ImageView btnPlayerCollapse, ImageView btnPlayerOptions, ImageView btnPrev, LinearLayout chipAuto,
            LinearLayout chipRepeat, LinearLayout chipSleep, LinearLayout chipSpeed, ImageView icAuto,
            ImageView icRepeat, ImageView icSleep, ImageView icSpeed, HorizontalScrollView optionsScroll,
            ScrollView playerScroll, SeekBar seekBar, LinearLayout seekRow, TextView tvAuto, TextView tvAyah,
            TextView tvAyahMsg, TextView tvAyahNum, TextView tvLive, TextView tvPlayerSub, TextView tvPlayerTitle,
            TextView tvRepeat, TextView tvSleep, TextView tvSpeed, TextView tvTimeCur, TextView tvTimeDur) {
        this.root = root;
        // On the player page the root also serves as fullPanel.
        this.fullPanel = root;
        // ayahBox is the overlay; its texts are set below, with tvAyah as title, tvAyahNum as
        // subtitle and tvAyahMsg as content.
        this.overlay = ayahBox;
        this.ayahHolder = ayahHolder;
        this.artworkFrame = ayahHolder;
        this.rewindButton = btnBack10;
        this.forwardButton = btnFwd10;
        this.nextButton = btnNext;
        this.playButton = btnPlay;
        this.playerCloseButton = btnPlayerClose;
        this.collapseButton = btnPlayerCollapse;
        this.optionsButton = btnPlayerOptions;
        this.prevButton = btnPrev;
        this.autoNextChip = chipAuto;
        this.repeatChip = chipRepeat;
        this.sleepChip = chipSleep;
        this.speedChip = chipSpeed;
        this.optionsScroll = optionsScroll;
        this.seekBar = seekBar;
        this.seekRow = seekRow;
        this.overlayTitle = tvAyah;
        this.overlayContent = tvAyahMsg;
        this.overlaySubtitle = tvAyahNum;
        this.liveLabel = tvLive;
        // tvPlayerSub is the status line, the same field the Quran page fills with tvQuranStatus.
        this.statusText = tvPlayerSub;
        this.titleText = tvPlayerTitle;
        this.sleepLabel = tvSleep;
        this.speedLabel = tvSpeed;
        this.elapsedText = tvTimeCur;
        this.durationText = tvTimeDur;
    }

    public PanelBinding(LinearLayout root, TextView btnListClear, TextView btnListPlay, TextView btnMoshaf,
            ImageView btnRadioNow, TextView btnReciter, TextView btnSuggest, TextView btnTafsir,
            EditText etRadioSearch, EditText etSurahSearch, EditText etTafsirSearch, StarPager gridSurahs,
            StarPager gridTafsir, DragListView lvList, CardPager pagerRadio, LinearLayout paneList,
            LinearLayout paneRadio, LinearLayout paneReciters, LinearLayout paneTafsir, TextView qtList,
            TextView qtRadio, TextView qtReciters, TextView qtTafsir, LinearLayout radioNow, TextView radioNowSub,
            TextView radioNowTitle, TextView tvListEmpty, TextView tvListInfo, TextView tvQuranStatus) {
        // No fullPanel or ayahHolder here, so the player fields stay null.
        this.root = root;
        this.clearButton = btnListClear;
        this.playAllButton = btnListPlay;
        // btnMoshaf shows the chosen riwaya and fills riwayaValue.
        this.riwayaValue = btnMoshaf;
        // The radio bar's play icon fills the shared playButton field.
        this.playButton = btnRadioNow;
        this.reciterValue = btnReciter;
        this.suggestionView = btnSuggest;
        this.tafsirValue = btnTafsir;
        this.radioSearch = etRadioSearch;
        this.suraSearch = etSurahSearch;
        this.tafsirSearch = etTafsirSearch;
        this.suraGrid = gridSurahs;
        this.tafsirGrid = gridTafsir;
        this.playlistList = lvList;
        this.radioCards = pagerRadio;
        this.playlistPanel = paneList;
        this.radioPanel = paneRadio;
        // paneReciters and qtReciters back the suras panel and its tab.
        this.surasPanel = paneReciters;
        this.tafsirPanel = paneTafsir;
        this.tabPlaylist = qtList;
        this.tabRadio = qtRadio;
        this.tabSuras = qtReciters;
        this.tabTafsir = qtTafsir;
        // The radio bar is radioNow, with radioNowTitle and radioNowSub as its title and status.
        this.nowPlayingBar = radioNow;
        this.nowPlayingStatus = radioNowSub;
        this.nowPlayingTitle = radioNowTitle;
        this.playlistEmpty = tvListEmpty;
        // tvListInfo is the playlist hint and tvListEmpty its empty-state text.
        this.playlistHint = tvListInfo;
        this.statusText = tvQuranStatus;
    }
}
