/*
 * Holds plain public view references that controllers read by name. PanelBinding fills them from
 * one of two layouts: either the expanded player's group or the Quran page's group. Fields of the
 * other group stay null, so a controller must read only its own page's group. playButton and
 * statusText are filled on both pages.
 */
package unnamed;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrerex.app.CardPager;
import com.alrerex.app.DragListView;
import com.alrerex.app.StarPager;

/**
 * The views of a full page under the names its controller reads: the expanded player's (PlayerScreen)
 * or the Quran page's (QuranPlayer). MainActivity binds them as {@link PanelBinding}.
 */
public class MainViews {
    // The expanded player.
    public FrameLayout fullPanel;
    /**
     * On the player page this is the same view PanelBinding also stores as ayahHolder.
     */
    public FrameLayout artworkFrame;
    public LinearLayout overlay;
    public TextView overlayTitle;
    public TextView overlaySubtitle;
    public TextView overlayContent;
    public TextView titleText;
    public TextView liveLabel;
    public LinearLayout seekRow;
    public TextView elapsedText;
    public SeekBar seekBar;
    public TextView durationText;
    public ImageView prevButton;
    public FrameLayout rewindButton;
    public FrameLayout forwardButton;
    public ImageView nextButton;
    public ImageView collapseButton;
    public ImageView optionsButton;
    public ImageView playerCloseButton;
    public HorizontalScrollView optionsScroll;
    public LinearLayout repeatChip;
    public LinearLayout speedChip;
    public LinearLayout autoNextChip;
    public LinearLayout sleepChip;
    public TextView speedLabel;
    public TextView sleepLabel;

    // Both: the play button (the radio bar's on the Quran page) and the status line.
    public ImageView playButton;
    /**
     * Holds tvPlayerSub on the player page and tvQuranStatus on the Quran page.
     */
    public TextView statusText;

    // The Quran page.
    public TextView tabSuras;
    public TextView tabTafsir;
    public TextView tabRadio;
    public TextView tabPlaylist;
    /**
     * Bound to paneReciters, as tabSuras is to qtReciters, so the suras tab is the reciters pane.
     */
    public LinearLayout surasPanel;
    public LinearLayout tafsirPanel;
    public LinearLayout radioPanel;
    public LinearLayout playlistPanel;
    /**
     * These three are the btnReciter, btnMoshaf and btnTafsir labels.
     */
    public TextView reciterValue;
    public TextView riwayaValue;
    public TextView tafsirValue;
    public TextView suggestionView;
    public EditText suraSearch;
    public EditText tafsirSearch;
    public EditText radioSearch;
    public StarPager suraGrid;
    public StarPager tafsirGrid;
    public CardPager radioCards;
    /**
     * The radio bar's play button goes into playButton, not here.
     */
    public LinearLayout nowPlayingBar;
    public TextView nowPlayingTitle;
    public TextView nowPlayingStatus;
    public DragListView playlistList;
    public TextView playlistHint;
    public TextView playlistEmpty;
    public TextView playAllButton;
    public TextView clearButton;
}
