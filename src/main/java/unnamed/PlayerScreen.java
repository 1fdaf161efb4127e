/*
 * Drives a two-panel audio player, a compact bar and a full screen, for surah recordings and live
 * radio, and keeps both panels in step with the AudioPlayer from getInstance. The constructor
 * wires buttons, chips, the seek bar and a swipe detector to small handler objects, registers
 * itself as the player's StatusCallback and takes over any state left in
 * BackgroundPlayback.instance. loadTrack starts an item, and loadAyahTimings then fetches verse
 * timings on a background executor. tickPosition maps the playback position to a verse, and
 * showVerse renders that verse on the overlay. The active and expanded flags decide which panel
 * animatePanels shows, and playlist, speedIndex and sleepIndex hold the options read by the chips,
 * the notification and the end-of-item logic.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrerex.app.MainActivity;
import com.alrerex.app.PlaybackService;
import com.alrerex.app.R;

import java.util.Locale;

public final class PlayerScreen implements StatusCallback {
    /**
     * Playback rates picked by speedIndex; index 0 is normal speed, so a fresh screen plays at
     * 1.0, and restoring state matches a saved speed against these exact float values.
     */
    public final float[] speedOpts = {1.0f, 1.25f, 1.5f, 0.75f};
    // -1 stops at the end of the current surah
    public final int[] sleepOpts = {0, 15, 30, 45, 60, -1};
    /**
     * All three PlayerTask timers and the verse-hide delay are posted here, so every callback they
     * run stays on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MainActivity activity;
    public final PlayerViews playerViews;
    public final MainViews mainViews;
    public final AudioPlayer player;
    public Action pendingAction;
    public TickListener tickListener;
    public PlaybackControls playlist;
    public boolean radioMode = false;
    public boolean repeat = false;
    public boolean autoNext = true;
    public boolean userSeeking = false;
    public boolean paused = false;
    public boolean released = false;
    public boolean active = false;
    public boolean expanded = false;
    public int speedIndex = 0;
    public int sleepIndex = 0;
    /**
     * Wall-clock time in epoch milliseconds when a minute-based sleep timer fires; 0 means no such
     * deadline.
     */
    public long sleepEnd = 0L;
    /**
     * Last text written to the sleep label, cached so updateSleepLabel only calls setText when the
     * text changes; null forces the next write.
     */
    public String lastLabel = "";
    public boolean timerLabelOn = false;
    public String artist = "";
    public String statusText = "";
    public String mediaUrl = "";
    public String[] urls;
    public String[] titles;
    public String[] subtitles;
    public int itemIndex = 0;
    public AyahTiming verses;
    /**
     * Index of the verse on screen; -1 means none, so the first real index always differs and is
     * drawn.
     */
    public int lastVerseIndex = -1;
    public Typeface typeface;
    public boolean loaded;
    public boolean durationChecked = false;
    public final PlayerTask uiTick = new PlayerTask(this, 0);
    public String ayahText = "";
    public String ayahNumber = "";
    /**
     * Compared with SystemClock.uptimeMillis, not wall-clock time; tickPosition does nothing
     * before this moment.
     */
    public long nextSeekTime = 0L;
    public final PlayerTask hideVerse = new PlayerTask(this, 1);
    public final PlayerTask periodicUpdate = new PlayerTask(this, 2);
    /**
     * Starts at 0, which matches neither icon, so the first updatePlayIcon call counts as a
     * change.
     */
    public int iconRes = 0;

    public PlayerScreen(MainActivity activity, PlayerViews playerViews, MainViews mainViews) {
        this.activity = activity;
        this.playerViews = playerViews;
        this.mainViews = mainViews;
        this.player = AudioPlayer.getInstance(activity);
        final AudioPlayer player = this.player;
        player.callback = this;
        // The full and mini play buttons share one listener instance, so both trigger the same
        // action.
        View.OnClickListener clickListener = new ClickHandler(this, 6);
        ((ImageView) mainViews.playButton).setOnClickListener(clickListener);
        ((ImageView) playerViews.miniPlayButton).setOnClickListener(clickListener);
        ((FrameLayout) playerViews.miniPanel).setOnClickListener(new ClickHandler(this, 11));
        ((ImageView) mainViews.playerCloseButton)
                .setOnClickListener(new ClickHandler(this, 12));
        ((ImageView) mainViews.prevButton).setOnClickListener(new ClickHandler(this, 13));
        mainViews.nextButton.setOnClickListener(new ClickHandler(this, 0));
        ((FrameLayout) mainViews.rewindButton)
                .setOnClickListener(new ClickHandler(this, 1));
        ((FrameLayout) mainViews.forwardButton)
                .setOnClickListener(new ClickHandler(this, 2));
        ImageView playBtn = (ImageView) mainViews.playButton;
        ImageView miniPlayBtn = (ImageView) playerViews.miniPlayButton;
        ImageView closeBtn = (ImageView) playerViews.closeButton;
        ImageView playerCloseBtn = mainViews.playerCloseButton;
        ImageView optionsBtn = mainViews.optionsButton;
        ImageView collapseBtn = mainViews.collapseButton;
        View repeatChip = mainViews.repeatChip;
        View speedChip = mainViews.speedChip;
        View autoNextChip = mainViews.autoNextChip;
        View sleepChip = mainViews.sleepChip;
        float[] speedOpts = this.speedOpts;
        ViewUtils.applyTouchFeedback(playBtn, miniPlayBtn, closeBtn, playerCloseBtn, optionsBtn, collapseBtn,
                repeatChip, speedChip, autoNextChip, sleepChip);
        ((SeekBar) mainViews.seekBar).setOnSeekBarChangeListener(new SeekListener(this));
        optionsBtn.setOnClickListener(new ClickHandler(this, 3));
        collapseBtn.setOnClickListener(new ClickHandler(this, 4));
        closeBtn.setOnClickListener(new ClickHandler(this, 5));
        repeatChip.setOnClickListener(new ClickHandler(this, 7));
        autoNextChip.setOnClickListener(new ClickHandler(this, 8));
        speedChip.setOnClickListener(new ClickHandler(this, 9));
        sleepChip.setOnClickListener(new ClickHandler(this, 10));
        repeatChip.setBackgroundResource(R.drawable.bg_pchip);
        // Matches the autoNext field's initial true, so the chip starts in its on background.
        boolean autoNextOn = true;
        setToggleBackground(autoNextChip, autoNextOn);
        speedChip.setBackgroundResource(R.drawable.bg_pchip);
        sleepChip.setBackgroundResource(R.drawable.bg_pchip);
        // A swipe must travel 56 dp, converted to pixels for this screen, before the gesture
        // listener treats it as one.
        int threshold = SheetDialogs.dpToPx(activity, 56.0f);
        GestureDetector swipeDetector = new GestureDetector(activity,
                new GestureListener(this, threshold));
        mainViews.overlay.setOnTouchListener(new GestureTouchListener(swipeDetector));
        // Puts the views into the idle state with no panel shown before any persisted state is
        // applied.
        reset();
        // Routes the playback service's controls back to this screen.
        PlaybackService.controls = new PlayerListener(this);
        BackgroundPlayback persistedState = BackgroundPlayback.instance;
        // The persisted state is consumed once, and its pending handler work is cancelled so it no
        // longer runs beside this screen.
        BackgroundPlayback.instance = null;
        if (persistedState != null)
            persistedState.handler.removeCallbacksAndMessages(null);
        if (persistedState != null) {
            long sleepAt = persistedState.sleepEnd;
            // State is restored only while the player still has media. Otherwise the
            // persisted state is discarded.
            if (player.hasMedia) {
                this.urls = persistedState.uris;
                this.titles = persistedState.titles;
                this.subtitles = persistedState.artists;
                this.itemIndex = persistedState.currentIndex;
                // Assumes the saved arrays are parallel and currentIndex is inside them; an
                // out-of-range index throws here.
                this.mediaUrl = this.urls[this.itemIndex];
                this.artist = this.titles[this.itemIndex];
                this.statusText = this.subtitles[this.itemIndex];
                this.radioMode = persistedState.radioMode;
                this.repeat = persistedState.repeat;
                this.autoNext = persistedState.autoAdvance;
                this.playlist = new PlayerListener(this);
                // The last speed equal to the saved one wins; if none matches, speedIndex keeps
                // its current value.
                for (int i = 0; i < 4; ++i) {
                    if (speedOpts[i] == persistedState.speed) {
                        this.speedIndex = i;
                    }
                }
                this.sleepIndex = 0;
                this.sleepEnd = 0L;
                if (persistedState.sleepAtSurahEnd) {
                    // Picks the option stored as a negative value, meaning stop at the end of the
                    // item.
                    for (int i = 0; i < 6; ++i) {
                        if (sleepOpts[i] < 0) {
                            this.sleepIndex = i;
                        }
                    }
                } else if (sleepAt > System.currentTimeMillis()) {
                    // Rounds up, so 90 seconds left counts as 2 minutes.
                    long minutesLeft = (long) Math.ceil((sleepAt - System.currentTimeMillis()) / 60000.0);
                    int bestIndex = -1;
                    for (int i = 0; i < 6; ++i) {
                        int opt = sleepOpts[i];
                        if (opt <= 0) continue;
                        // Chooses the smallest positive option not below minutesLeft, or the
                        // largest option when none reaches it. With 20 minutes left: 15 is taken
                        // first, 30 replaces it because 15 < 20, and 45 and 60 are skipped, so 30
                        // wins. With 70 minutes left, each option replaces the last and 60 wins.
                        if (bestIndex < 0
                                || (sleepOpts[bestIndex] < minutesLeft
                                ? (opt > sleepOpts[bestIndex])
                                : (opt >= minutesLeft && opt < sleepOpts[bestIndex]))) {
                            bestIndex = i;
                        }
                    }
                    if (bestIndex >= 0) {
                        this.sleepIndex = bestIndex;
                        // The original deadline is kept rather than the option's full length, so
                        // the label counts down the real time left.
                        this.sleepEnd = sleepAt;
                    }
                }
                // Clears the cache so the restored sleep label is written even if its text equals
                // the old one.
                this.lastLabel = null;
                updateSleepLabel();
                this.active = true;
                this.expanded = false;
                ViewUtils.setTextSafe(mainViews.titleText, this.artist);
                ViewUtils.setTextSafe((TextView) playerViews.titleLabel, this.artist);
                // Whole rates drop the decimal part: 1.0 gives "1×" and 1.25 gives "1.25×".
                StringBuilder speedLabel = new StringBuilder()
                        .append(speedOpts[this.speedIndex] == (int) speedOpts[this.speedIndex]
                                ? String.valueOf((int) speedOpts[this.speedIndex])
                                : String.valueOf(speedOpts[this.speedIndex]))
                        .append("×");
                mainViews.speedLabel.setText(speedLabel.toString());
                setToggleBackground(repeatChip, this.repeat);
                setToggleBackground(autoNextChip, autoNext);
                setToggleBackground(speedChip, speedOpts[this.speedIndex] != 1.0f);
                updateControlVisibility();
                // Without animation, because the restored panel should appear at once rather than
                // play an entrance.
                animatePanels(false);
                refreshUi();
                updateNavButtons();
                loadAyahTimings(this.mediaUrl);
            }
        }
        // Posted once whether or not state was restored.
        handler.post(periodicUpdate);
    }

    /**
     * Negative input clamps to 0 and gives "0:00". For example, 65000 ms gives "1:05" and 3725000
     * ms gives "1:02:05"; hours appear only when at least one full hour has passed.
     */
    public static String formatTime(int milliseconds) {
        int secs = Math.max(0, milliseconds / 1000);
        int h = secs / 3600;
        int m = secs % 3600 / 60;
        int s = secs % 60;
        if (h > 0)
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    // Replaces Quranic script marks with their common Arabic forms
    public static String normalizeArabic(String text) {
        // Every character not listed below is copied unchanged, so the output is never longer than
        // the input.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '\u0671') sb.append('\u0627');
            else if (c == '\u06dd') {
                // the end-of-ayah sign is dropped
            }
            else if (c == '\u06e1') sb.append('\u0652');
            else if (c == '\u08f0') sb.append('\u064b');
            else if (c == '\u08f1') sb.append('\u064c');
            else if (c == '\u08f2') sb.append('\u064d');
            else sb.append(c);
        }
        return sb.toString();
    }

    public static void setToggleBackground(View view, boolean active) {
        int drawableRes = active ? R.drawable.bg_pchip_on : R.drawable.bg_pchip;
        view.setBackgroundResource(drawableRes);
    }

    public final void updateControlVisibility() {
        // The live label and the seek, progress and chip controls are always opposite: one group
        // shows and the other hides.
        int visibility = radioMode ? View.GONE : View.VISIBLE;
        mainViews.liveLabel.setVisibility(radioMode ? View.VISIBLE : View.GONE);
        playerViews.progressBar.setVisibility(visibility);
        mainViews.seekRow.setVisibility(visibility);
        mainViews.rewindButton.setVisibility(visibility);
        mainViews.forwardButton.setVisibility(visibility);
        mainViews.repeatChip.setVisibility(visibility);
        mainViews.speedChip.setVisibility(visibility);
        mainViews.autoNextChip.setVisibility(visibility);
    }

    @Override
    public final void onCancel() {
        PlayerScreen screen = this;
        // Once the screen is released, errors are ignored and no toast or service stop follows.
        if (screen.released) return;
        // The message depends on radio mode, but the status, icon and service stop are the same
        // for both.
        String msg = screen.radioMode
                ? "تعذّر الاتصال بهذه الإذاعة، جرّب إذاعة أخرى"
                : "تعذّر تحميل هذا الملف، جرّب مرة أخرى";
        SheetDialogs.showToast(screen.activity, msg);
        screen.setStatus("حدث خطأ في التشغيل");
        screen.updatePlayIcon(false);
        PlaybackService.stop(screen.activity);
    }

    public final void animatePanels(boolean animate) {
        FrameLayout fullPanel = mainViews.fullPanel;
        // Both panels' visibility is sampled before any change, so the code can tell whether a
        // panel was already on screen and whether the mini panel should delay behind the full one.
        boolean wasFullVisible = fullPanel.getVisibility() == 0;
        FrameLayout miniPanel = playerViews.miniPanel;
        boolean wasMiniVisible = miniPanel.getVisibility() == 0;
        boolean showFull = isPanelVisible(fullPanel);
        HorizontalScrollView optionsScroll = mainViews.optionsScroll;
        ImageView nextBtn = mainViews.nextButton;
        FrameLayout forwardBtn = mainViews.forwardButton;
        ImageView playBtn = mainViews.playButton;
        FrameLayout rewindBtn = mainViews.rewindButton;
        ImageView prevBtn = mainViews.prevButton;
        // Cancels a running exit animation so its end action cannot fight the state set below.
        fullPanel.animate().cancel();
        if (showFull) {
            fullPanel.setVisibility(0);
            // Views are snapped to their resting state when animation is off or the panel was
            // already showing, so only a real appearance plays the entrance.
            if (!animate || wasFullVisible) {
                fullPanel.setAlpha(1.0f);
                fullPanel.setTranslationY(0.0f);
                fullPanel.setScaleX(1.0f);
                fullPanel.setScaleY(1.0f);
            } else {
                // Child buttons are put in their pre-entrance state before the staggered
                // animations below bring them in.
                ViewUtils.prepareEnter(mainViews.playerCloseButton,
                        mainViews.optionsButton, mainViews.collapseButton);
                ViewUtils.prepareEnter(prevBtn, rewindBtn, playBtn, forwardBtn, nextBtn);
                fullPanel.setAlpha(0.0f);
                fullPanel.setTranslationY(SheetDialogs.dpToPx(activity, 120.0f));
                fullPanel.setScaleX(0.9f);
                fullPanel.setScaleY(0.84f);
                fullPanel.animate().alpha(1.0f).translationY(0.0f).scaleX(1.0f)
                        .scaleY(1.0f).setDuration(440L)
                        .setInterpolator(ViewUtils.smoothInterpolator).start();
                // Each group starts later than the last (150, 200, 260, 300 ms) and steps by its
                // own gap, so the panel's parts arrive in sequence.
                ViewUtils.animateStagger(150L, 55L, true,
                        mainViews.playerCloseButton, mainViews.optionsButton,
                        mainViews.collapseButton);
                ViewUtils.animateSlideIn(200L, 60L, mainViews.artworkFrame,
                        mainViews.titleText, mainViews.statusText, mainViews.seekRow);
                ViewUtils.animateStagger(300L, 60L, false,
                        prevBtn, rewindBtn, forwardBtn, nextBtn);
                ViewUtils.animateStagger(260L, 0L, false, playBtn);
                // The options row only animates when it is open; a hidden row keeps its state.
                if (optionsScroll.getVisibility() == 0) {
                    ViewUtils.animateSlideIn(520L, 0L, optionsScroll);
                }
            }
        } else if (fullPanel.getVisibility() == 0) {
            if (!animate) {
                // The transform is reset along with the hide, so the next entrance starts from the
                // normal size and position.
                fullPanel.setVisibility(8);
                fullPanel.setAlpha(1.0f);
                fullPanel.setTranslationY(0.0f);
                fullPanel.setScaleX(1.0f);
                fullPanel.setScaleY(1.0f);
            } else {
                // The panel's hiding is left to the HideViewRunnable end action after the 260 ms
                // exit.
                fullPanel.animate()
                        .alpha(0.0f)
                        .translationY(SheetDialogs.dpToPx(activity, 110.0f))
                        .scaleX(0.9f).scaleY(0.84f).setDuration(260L)
                        .setInterpolator(new AccelerateInterpolator(1.3f))
                        .withEndAction(new HideViewRunnable(this, fullPanel, 0))
                        .start();
            }
        }
        boolean showMini = isPanelVisible(miniPanel);
        ImageView closeBtn = playerViews.closeButton;
        ImageView miniPlayBtn = playerViews.miniPlayButton;
        miniPanel.animate().cancel();
        if (showMini) {
            miniPanel.setVisibility(0);
            if (!animate || wasMiniVisible) {
                miniPanel.setAlpha(1.0f);
                miniPanel.setTranslationY(0.0f);
                miniPanel.setScaleX(1.0f);
                miniPanel.setScaleY(1.0f);
            } else {
                // When fullPanel was showing, miniPanel waits 150 ms so the two transitions do not start
                // together.
                long startDelay = wasFullVisible ? 150L : 0L;
                ViewUtils.prepareEnter(miniPlayBtn, closeBtn);
                miniPanel.setAlpha(0.0f);
                miniPanel.setTranslationY(SheetDialogs.dpToPx(activity, 46.0f));
                miniPanel.setScaleX(0.92f);
                miniPanel.setScaleY(0.92f);
                miniPanel.animate().alpha(1.0f).translationY(0.0f).scaleX(1.0f)
                        .scaleY(1.0f).setStartDelay(startDelay).setDuration(420L)
                        .setInterpolator(new OvershootInterpolator(1.25f))
                        .withEndAction(new AnimationEndRunnable(miniPanel, 5))
                        .start();
                // The buttons begin 140 ms after the panel's own start delay, so they follow the
                // panel in both cases.
                ViewUtils.animateStagger(startDelay + 140L, 70L, true,
                        miniPlayBtn, closeBtn);
            }
        } else if (miniPanel.getVisibility() == 0) {
            if (!animate) {
                miniPanel.setVisibility(8);
                miniPanel.setAlpha(1.0f);
                miniPanel.setTranslationY(0.0f);
                miniPanel.setScaleX(1.0f);
                miniPanel.setScaleY(1.0f);
            } else {
                // While still active, the mini panel lifts 18 dp and grows 4% in 160 ms. Otherwise it
                // drops 56 dp and shrinks in 240 ms.
                boolean fromResolving = active;
                float targetAlpha = 0.0f;
                float targetTransY = fromResolving
                        ? -SheetDialogs.dpToPx(activity, 18.0f)
                        : SheetDialogs.dpToPx(activity, 56.0f);
                float targetScale = fromResolving ? 1.04f : 0.92f;
                long duration = fromResolving ? 160L : 240L;
                miniPanel.animate().alpha(targetAlpha).translationY(targetTransY)
                        .scaleX(targetScale).scaleY(targetScale).setDuration(duration)
                        .setInterpolator(new AccelerateInterpolator(1.2f))
                        .withEndAction(new HideViewRunnable(this, miniPanel, 1))
                        .start();
            }
        }
    }

    @Override
    public final void onToggle(boolean isPaused) {
        paused = isPaused;
        // The paused flag is saved before the refresh because refreshUi reads it to choose the
        // status text.
        refreshUi();
    }

    public final void checkSleepTimer() {
        // Only positive minute options are checked; the off and end-of-item options are ignored
        // here, and the timer fires once sleepEnd has passed.
        if (sleepOpts[sleepIndex] > 0 && sleepEnd > 0 && System.currentTimeMillis() >= sleepEnd) {
            sleepIndex = 0;
            sleepEnd = 0;
            player.pause();
            updateSleepLabel();
            SheetDialogs.showToast(activity, "تم إيقاف التشغيل بحسب المؤقت");
        }
    }

    public final void resetPlayer() {
        // Advances the shared generation counter, so timing loads started earlier carry an older
        // value than any load started after this.
        ++AyahTimings.generation;
        // The UI tick and any pending verse hide are cancelled before the verse state is cleared,
        // so neither runs against the reset fields.
        handler.removeCallbacks(uiTick);
        handler.removeCallbacks(hideVerse);
        verses = null;
        typeface = null;
        loaded = false;
        lastVerseIndex = -1;
        durationChecked = false;
        ayahText = "";
        ayahNumber = "";
        MainViews mainPlayerViews = mainViews;
        mainPlayerViews.overlay.animate().cancel();
        mainPlayerViews.overlay.setAlpha(1.0f);
        mainPlayerViews.overlayTitle.setText("");
        mainPlayerViews.overlaySubtitle.setText("");
        mainPlayerViews.overlay.setVisibility(8);
    }

    @Override
    public final void onStart() {
        if (released) return;
        // Order matters here: the end-of-item sleep option is checked before repeat and
        // auto-advance, so it stops playback even when repeat is on, and it is used up by being
        // reset to off.
        if (sleepOpts[sleepIndex] < 0) {
            sleepIndex = 0;
            updateSleepLabel();
            SheetDialogs.showToast(activity, "تم إيقاف التشغيل بعد نهاية السورة");
            return;
        }
        // Radio streams never repeat or advance.
        if (radioMode) return;
        if (repeat) {
            // Repeat replays the same item from the start and skips auto-advance.
            player.seekTo(0);
            player.resume();
            return;
        }
        // Moves on only when auto-advance is on and the playlist reports a next item; otherwise
        // playback simply ends.
        if (autoNext && playlist != null && playlist.hasNext()) {
            playlist.next();
        }
    }

    @Override
    public final void onStop() {
        if (released) return;
        refreshUi();
    }

    public final void loadTrack(String url, String itemArtist, String status, boolean radioMode,
                   PlaybackControls controls) {
        // A null or blank URL is rejected with a toast before any state changes, so the current
        // item keeps playing.
        if (url == null || url.trim().isEmpty()) {
            SheetDialogs.showToast(activity, "رابط التشغيل غير متاح");
            return;
        }
        playlist = controls;
        this.radioMode = radioMode;
        artist = itemArtist != null ? itemArtist : "";
        statusText = status != null ? status : "";
        mediaUrl = url;
        // Set before animatePanels, because isPanelVisible needs active to show a panel.
        active = true;
        ViewUtils.setTextSafe(mainViews.titleText, artist);
        ViewUtils.setTextSafe(playerViews.titleLabel, artist);
        setStatus("جارٍ التحميل…");
        // The seek bar, progress bar and time labels are zeroed so no values from the previous
        // item linger while the new one loads.
        mainViews.seekBar.setProgress(0);
        playerViews.progressBar.setProgress(0);
        mainViews.elapsedText.setText("0:00");
        mainViews.durationText.setText("0:00");
        updateControlVisibility();
        animatePanels(true);
        AudioPlayer player = this.player;
        player.startPlayback(url);
        // Radio mode always plays at 1.0. Speed is applied after startPlayback so the choice
        // carries to the new item.
        player.playbackSpeed = radioMode ? 1.0f : speedOpts[speedIndex];
        player.applyPlaybackSpeed();
        updateNavButtons();
        updateNotification();
        // Runs last and clears any verse state from the previous item before timings for this URL
        // load.
        loadAyahTimings(url);
    }

    public final void updateNotification() {
        if (released) return;
        AudioPlayer player = this.player;
        // No notification is posted until the player has media.
        if (!player.hasMedia) return;
        PlaybackControls controls = playlist;
        boolean hasPrev = controls != null && controls.hasPrevious();
        controls = playlist;
        boolean hasNext = controls != null && controls.hasNext();
        // A player still starting counts as playing, so the notification shows the playing state
        // while the item loads.
        boolean isPlaying = player.isPlaying() || player.starting;
        PlaybackService.update(activity, artist, statusText, isPlaying, hasPrev,
                hasNext, radioMode);
    }

    /**
     * expanded is read before it is cleared. pendingAction runs only if the player had been
     * expanded.
     */
    public final void reset() {
        // Saved first, because the lines below clear expanded.
        boolean wasExpanded = expanded;
        active = false;
        expanded = false;
        // Verse state and the overlay are cleared before the panels animate away.
        resetPlayer();
        animatePanels(true);
        MainViews views = mainViews;
        views.optionsScroll.setVisibility(8);
        views.optionsButton.setBackgroundResource(R.drawable.bg_pchip);
        ViewUtils.setTextSafe(views.titleText, "اختر سورة للاستماع");
        ViewUtils.setTextSafe(playerViews.titleLabel, "اختر سورة للاستماع");
        setStatus("المشغّل جاهز");
        views.seekBar.setProgress(0);
        playerViews.progressBar.setProgress(0);
        views.elapsedText.setText("0:00");
        views.durationText.setText("0:00");
        updatePlayIcon(false);
        updateControlVisibility();
        updateNavButtons();
        // The pending action runs only after the UI has reset to its idle text and controls.
        if (wasExpanded && pendingAction != null) {
            pendingAction.run();
        }
    }

    public final void refreshUi() {
        AudioPlayer player = this.player;
        // The icon follows the player's own playing state, not the paused field.
        updatePlayIcon(player.isPlaying());
        TickListener tickListener = this.tickListener;
        if (tickListener != null) {
            tickListener.run();
        }
        // The icon and the tick listener always refresh. The notification and status update only
        // while the player has media.
        if (!player.hasMedia) return;
        updateNotification();
        // The loading text shows while the player is starting and also while paused; otherwise the
        // item's status text shows.
        String stat = player.starting || paused
                ? "جارٍ التحميل…"
                : this.statusText;
        setStatus(stat);
    }

    public final void updateSleepLabel() {
        int opt = sleepOpts[sleepIndex];
        String label;
        if (opt == 0) {
            label = "إيقاف";
        } else if (opt < 0) {
            label = "السورة";
        } else {
            // A deadline in the past counts as 0 minutes. For example, 90 seconds left rounds up
            // to 2, and the label is 2 followed by the minute suffix.
            long minutesLeft = (long) Math.ceil(Math.max(0L, sleepEnd - System.currentTimeMillis()) / 60000.0);
            StringBuilder minLabel = new StringBuilder()
                    .append(minutesLeft)
                    .append("د");
            label = minLabel.toString();
        }
        if (!label.equals(lastLabel)) {
            lastLabel = label;
            mainViews.sleepLabel.setText(label);
        }
        boolean hasTimer = opt != 0;
        // The chip background only changes when the timer switches on or off; timerLabelOn starts
        // false, matching the plain chip set in the constructor.
        if (hasTimer != timerLabelOn) {
            timerLabelOn = hasTimer;
            setToggleBackground(mainViews.sleepChip, hasTimer);
        }
    }

    public final void showVerse(int index) {
        // Repeated calls with the same index do nothing, so each tick only redraws when the verse
        // changes.
        if (verses == null || index == lastVerseIndex)
            return;
        lastVerseIndex = index;
        // An index outside the timings leaves the text and number empty, so the overlay clears
        // instead of throwing.
        boolean validIndex = index >= 0 && index < verses.count;
        String verseText = "";
        if (validIndex) {
            verseText = verses.texts[index];
            // Without a loaded typeface, every listed character is normalized.
            if (typeface == null) {
                verseText = normalizeArabic(verseText);
            } else {
                Paint paint = new Paint();
                paint.setTypeface(typeface);
                StringBuilder sb = new StringBuilder(verseText.length());
                for (int i = 0; i < verseText.length(); ++i) {
                    char ch = verseText.charAt(i);
                    // From API 23 the font is asked directly, and ASCII is always kept. Older
                    // versions cannot ask, so only the characters normalizeArabic replaces are
                    // treated as missing.
                    boolean hasGlyph = Build.VERSION.SDK_INT >= 23
                            ? (ch <= '\u007f' || paint.hasGlyph(String.valueOf(ch)))
                            : (ch != '\u0671' && (ch < '\u08f0' || ch > '\u08f2'));
                    if (hasGlyph) {
                        sb.append(ch);
                    } else {
                        // A character the font lacks is replaced by its normalized form when one
                        // exists. Otherwise it is dropped if it is a non-spacing mark
                        // (Character.getType 6) and kept if it is any other type.
                        String normalized = normalizeArabic(String.valueOf(ch));
                        if (!normalized.equals(String.valueOf(ch))) {
                            sb.append(normalized);
                        } else if (Character.getType(ch) != 6) {
                            sb.append(ch);
                        }
                    }
                }
                verseText = sb.toString();
            }
        }
        ayahText = verseText;
        String ayahNum = "";
        if (validIndex) {
            StringBuilder numberStr = new StringBuilder();
            numberStr.append("\ufd3f");
            // The number is one-based: index 11 gives "12".
            String numStr = String.valueOf(index + 1);
            StringBuilder arabicNum = new StringBuilder();
            for (int i = 0; i < numStr.length(); ++i) {
                // Each decimal digit is shifted to a code point counted from 0x0660, so "12"
                // becomes 0x0661 and 0x0662.
                arabicNum.append((char) (0x0660 + (numStr.charAt(i) - '0')));
            }
            numberStr.append(arabicNum.toString());
            numberStr.append("\ufd3e");
            ayahNum = numberStr.toString();
        }
        ayahNumber = ayahNum;
        mainViews.overlay.animate().cancel();
        // The overlay fades out over 110 ms, and hideVerse is rescheduled for the same delay. The
        // new text waits in ayahText and ayahNumber, and rapid verse changes leave only the last
        // hide pending.
        mainViews.overlay.animate().alpha(0.0f).setDuration(110L).start();
        handler.removeCallbacks(hideVerse);
        handler.postDelayed(hideVerse, 110L);
    }

    public final void updatePlayIcon(boolean isPlaying) {
        int icon = isPlaying ? R.drawable.ic_pause : R.drawable.ic_play;
        // Both panels always get the icon, but they pulse only when the icon actually changes
        // while the player is active, so repeated refreshes do not keep pulsing.
        boolean changed = iconRes != icon;
        iconRes = icon;
        mainViews.playButton.setImageResource(icon);
        playerViews.miniPlayButton.setImageResource(icon);
        if (changed && active) {
            ViewUtils.pulse(mainViews.playButton);
            ViewUtils.pulse(playerViews.miniPlayButton);
        }
    }

    public final void setStatus(String status) {
        mainViews.statusText.setText(status);
        playerViews.statusLabel.setText(status);
    }

    /**
     * Nothing is shown while inactive. fullPanel shows when expanded is set, and any other panel
     * when it is not.
     */
    public final boolean isPanelVisible(View panel) {
        FrameLayout fullPanel = mainViews.fullPanel;
        if (panel == fullPanel) {
            return active && expanded;
        }
        return active && !expanded;
    }

    public final void loadAyahTimings(String mediaUrl) {
        // Verse state is cleared even when the method returns early, so a blank or radio item
        // shows no stale verses.
        resetPlayer();
        if (radioMode || mediaUrl == null || mediaUrl.trim().isEmpty()) {
            return;
        }
        Context appContext = activity.getApplicationContext();
        AyahTimingCallback callback = new AyahTimingCallback(this, 4, mediaUrl);
        // loadAyahTimings has already bumped the counter through resetPlayer, and bumps it again
        // here. The task carries this newest value.
        int gen = ++AyahTimings.generation;
        // The executor thread gets the application context, the URL and the generation, and the
        // callback receives the same URL.
        AyahTimings.FETCH_EXECUTOR.execute(new AyahTimingLoadTask(appContext, mediaUrl, gen, callback));
    }

    public final void stopPlayback() {
        // The player is reset and the playlist and radio mode cleared before reset runs, so its
        // nav-button and control updates see no item: both nav buttons dim and the seek controls
        // reappear.
        player.reset();
        playlist = null;
        radioMode = false;
        PlaybackService.stop(activity);
        reset();
    }

    public final void showFallbackView() {
        MainViews mainPlayerViews = mainViews;
        mainPlayerViews.overlay.animate().cancel();
        View overlay = mainPlayerViews.overlay;
        overlay.setAlpha(1.0f);
        // The overlay is shown at full opacity with its title and subtitle hidden and only the
        // fallback content visible.
        mainPlayerViews.overlayTitle.setVisibility(8);
        mainPlayerViews.overlaySubtitle.setVisibility(8);
        mainPlayerViews.overlayContent.setVisibility(0);
        overlay.setVisibility(0);
    }

    public final void tickPosition() {
        if (verses == null) return;
        AudioPlayer player = this.player;
        // Nothing happens until the player is prepared and the time in nextSeekTime has passed.
        if (!player.prepared || SystemClock.uptimeMillis() < nextSeekTime) return;
        int duration = player.getDuration();
        // The timings are checked against the duration once per item, the first time a positive
        // duration is known. For example, a 300000 ms track with a last timestamp of 306000
        // exceeds 305000, so the verses are dropped and the fallback view shows instead.
        if (!durationChecked && duration > 0) {
            durationChecked = true;
            AyahTiming timing = verses;
            // timings running well past the end of the audio do not fit it
            if (timing.timestamps[timing.count - 1] > duration + 5000L) {
                resetPlayer();
                showFallbackView();
                return;
            }
        }
        // Looks up the verse 80 ms ahead of the current position: at 10000 ms, the verse at 10080
        // ms is shown.
        showVerse(verses.indexAt(player.getPosition() + 80L));
    }

    public final void togglePlayback() {
        AudioPlayer player = this.player;
        // hasMedia is the "media chosen" check. Without it, play shows a hint instead.
        if (!player.hasMedia) {
            SheetDialogs.showToast(activity, "اختر سورة أو إذاعة أولًا");
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.resume();
        }
    }

    public final void updateNavButtons() {
        PlaybackControls controls = playlist;
        boolean hasPrev = controls != null && controls.hasPrevious();
        controls = playlist;
        boolean hasNext = controls != null && controls.hasNext();
        MainViews views = mainViews;
        // Animated, so the dim also replaces the fade to full of the expanded player's entrance.
        views.prevButton.animate().alpha(hasPrev ? 1.0f : 0.3f);
        views.nextButton.animate().alpha(hasNext ? 1.0f : 0.3f);
        updateNotification();
    }
}
