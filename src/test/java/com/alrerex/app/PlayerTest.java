/*
 * Exercises the player the way a user reaches it. play() launches MainActivity from the launcher
 * intent, opens the Quran tab and taps the first sura; each test then drives the mini panel, the
 * full panel in MainViews, the option chips, media errors, audio focus, the PlaybackService
 * notification and session, and playback after the activity is gone. Looper time is moved with
 * idle(), while loads from the server StubServer starts are awaited in real time. setUp clears the
 * static instances of AudioPlayer, BackgroundPlayback and PlaybackService. It also gives every
 * recording the current length, so a test that changes length must do so before the player
 * prepares.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AudioPlayer;
import unnamed.MainViews;
import unnamed.BackgroundPlayback;
import unnamed.PlayerScreen;

/** The player's jobs, each started from MainActivity with a sura or a radio played from the Quran tab. */
@RunWith(RobolectricTestRunner.class)
// The app's code reads the device's clock (the host's), which the tests move on.
@Config(instrumentedPackages = {"unnamed", "com.alrerex.app"})
public class PlayerTest {
    // The URL the first tapped sura plays. Tests compare the screen's mediaUrl against it to tell
    // whether the queue moved.
    private static final String SURA1 = "https://www.mp3quran.net/stub/audio/yasin_warsh/001.mp3";
    private Application app;
    private ActivityController<MainActivity> c;
    private MainActivity a;
    private PlayerScreen p;
    private MainViews v;
    /** Length of every recording the host's media player plays. */
    private int length = 60000;

    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("alrerex_prefs", 0).edit().putBoolean("onboard_done", true).commit();
        // The lambda reads the length field each time a data source is prepared, not once. A new
        // value therefore applies to players prepared afterwards, as in the ayah test's second
        // play().
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(length, 0));
        // A fresh process: no player, background playback or service left from another test.
        AudioPlayer.instance = null;
        BackgroundPlayback.instance = null;
        PlaybackService.instance = null;
        PlaybackService.controls = null;
    }

    // Moves the main looper's clock on by ms and runs every task that falls due. This is how timed
    // fades, progress updates, sleep timers and track ends happen in these tests.
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 20 s of real time (the clock the app reads is the host's) for the network. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        MainScreenTest.await(done);
    }

    /** The first shown view with a click listener, or with the text, under v. */
    private static View find(View v, String text) {
        // Searches depth first in child order, checking a view before its children. With null text
        // it returns the first shown view with a click listener; otherwise it returns the first
        // shown TextView whose text equals text exactly. A view counts as shown only while it and
        // all its ancestors are visible.
        if (v.isShown() && (text == null ? v.hasOnClickListeners()
                : v instanceof TextView && text.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private MediaPlayer media() {
        // The MediaPlayer behind the screen's player, so its shadow can raise info and error
        // callbacks and report volume.
        return p.player.player;
    }

    /** Opens the app from the launcher, then the Quran tab, and taps its first sura. */
    private void play() throws InterruptedException {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        c = Robolectric.buildActivity(MainActivity.class, i).setup();
        a = c.get();
        p = a.playerScreen;
        v = p.mainViews;
        idle(4000);
        a.selectTab(2);
        // dataLoaded depends on the network, so it is awaited in real time. One looper second then
        // runs what was posted meanwhile, before the grid's first clickable view is tapped.
        await(() -> a.quranPlayer.dataLoaded);
        idle(1000);
        find(a.binding.pageQuran.suraGrid, null).performClick();
    }

    private static boolean on(View chip) {
        // A chip counts as on when its background was created from bg_pchip_on.
        return shadowOf(chip.getBackground()).getCreatedFromResId() == R.drawable.bg_pchip_on;
    }

    /** Taps the chip, then the row of the option sheet it opens. */
    private static void choose(View chip, String label) {
        chip.performClick();
        // The row is taken to be the label's direct parent and is clicked. The half-second idle
        // lets the choice take effect before the test reads the chip.
        View row = (View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).getParent();
        row.performClick();
        idle(500);
    }

    @Test
    public void miniPlayerShowsPlaysPausesExpandsAndCloses() throws Exception {
        play();
        View mini = p.playerViews.miniPanel;
        assertEquals(View.VISIBLE, mini.getVisibility());
        // Right after the tap the mini panel is shown but not yet opaque and reads the loading
        // text. Three looper seconds later it is opaque and shows the title, the reciter line and
        // at least 2500 of progress.
        assertTrue(mini.getAlpha() < 1f);
        assertEquals("جارٍ التحميل…", text(p.playerViews.statusLabel));
        idle(3000);
        assertEquals(1f, mini.getAlpha(), 0f);
        assertEquals("سورة الفاتحة", text(p.playerViews.titleLabel));
        assertEquals("ياسين الجزائري — رواية ورش عن نافع - مرتل", text(p.playerViews.statusLabel));
        assertTrue(p.playerViews.progressBar.getProgress() >= 2500);
        // The same mini button pauses and then resumes.
        p.playerViews.miniPlayButton.performClick();
        assertFalse(p.player.isPlaying());
        p.playerViews.miniPlayButton.performClick();
        assertTrue(p.player.isPlaying());
        mini.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, v.fullPanel.getVisibility());
        assertEquals(View.GONE, mini.getVisibility());
        v.collapseButton.performClick();
        idle(1000);
        assertEquals(View.GONE, v.fullPanel.getVisibility());
        assertEquals(View.VISIBLE, mini.getVisibility());
        // Closing hides the mini panel only after looper time passes. It leaves no media loaded
        // and puts the ready text in the status.
        p.playerViews.closeButton.performClick();
        assertEquals(View.VISIBLE, mini.getVisibility());
        idle(1000);
        assertEquals(View.GONE, mini.getVisibility());
        assertFalse(p.player.hasMedia);
        assertEquals("المشغّل جاهز", text(p.playerViews.statusLabel));
    }

    @Test
    public void fullPlayerSteersTheQueueSeeksAndShowsTimes() throws Exception {
        play();
        idle(3000);
        p.playerViews.miniPanel.performClick();
        idle(1000);
        // At the first queue item previous is dimmed to 0.3 while next is at full alpha; after
        // moving on both are at 1. The 1:00 duration is the 60000 ms length from setUp.
        assertEquals(0.3f, v.prevButton.getAlpha(), 0f);
        assertEquals(1f, v.nextButton.getAlpha(), 0f);
        assertEquals("1:00", text(v.durationText));
        v.nextButton.performClick();
        idle(2000);
        assertTrue(p.mediaUrl.endsWith("/002.mp3"));
        assertEquals("سورة البقرة", text(v.titleText));
        assertEquals(1f, v.prevButton.getAlpha(), 0f);
        v.prevButton.performClick();
        idle(2000);
        assertEquals(SURA1, p.mediaUrl);
        v.playButton.performClick();
        assertFalse(p.player.isPlaying());
        SeekBar seek = (SeekBar) v.seekBar;
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        // The listener is driven by hand in the order a drag produces. While tracking, a user
        // change only updates the elapsed text to 0:30; the player moves to 30000 only on stop.
        l.onStartTrackingTouch(seek);
        seek.setProgress(30000);
        l.onProgressChanged(seek, 30000, true);
        assertEquals("0:30", text(v.elapsedText));
        l.onStopTrackingTouch(seek);
        idle(100);
        assertEquals(30000, p.player.getPosition());
        // Forward adds 10 s, taking 30000 to 40000, and each rewind takes 10 s off. Two rewinds
        // therefore leave 20000, shown as 0:20.
        v.forwardButton.performClick();
        idle(100);
        assertEquals(40000, p.player.getPosition());
        v.rewindButton.performClick();
        idle(100);
        v.rewindButton.performClick();
        idle(600);
        assertEquals("0:20", text(v.elapsedText));
        v.playButton.performClick();
        assertTrue(p.player.isPlaying());
        // The options button toggles the options scroll between visible and gone.
        v.optionsButton.performClick();
        assertEquals(View.VISIBLE, v.optionsScroll.getVisibility());
        v.optionsButton.performClick();
        assertEquals(View.GONE, v.optionsScroll.getVisibility());
        v.playerCloseButton.performClick();
        idle(1000);
        assertEquals(View.GONE, v.fullPanel.getVisibility());
        assertFalse(p.player.hasMedia);
    }

    @Test
    public void optionsShowOnTheirChipsAndApplyToPlayback() throws Exception {
        // Twenty-minute recordings let the 15-minute timer at the end fire before the track runs
        // out.
        length = 20 * 60000;
        play();
        idle(3000);
        // Auto-advance starts on without any tap.
        assertTrue(on(v.autoNextChip));
        choose(v.speedChip, "1.25×");
        assertEquals("1.25×", text(v.speedLabel));
        assertTrue(on(v.speedChip));
        assertEquals(1.25f, p.player.playbackSpeed, 0f);
        v.repeatChip.performClick();
        assertTrue(on(v.repeatChip));
        // Seeking 500 ms before the end and idling 1.5 s lets the track finish. With repeat on,
        // the same sura starts again and keeps playing.
        p.player.seekTo(length - 500);
        idle(1500);
        assertEquals(SURA1, p.mediaUrl);
        assertTrue(p.player.isPlaying());
        // With repeat and auto-advance both off, the end stops on the same sura. Turning
        // auto-advance back on moves to the second sura and keeps the 1.25 speed.
        v.repeatChip.performClick();
        v.autoNextChip.performClick();
        assertFalse(on(v.autoNextChip));
        p.player.seekTo(length - 500);
        idle(1500);
        assertEquals(SURA1, p.mediaUrl);
        assertFalse(p.player.isPlaying());
        v.autoNextChip.performClick();
        p.player.seekTo(length - 500);
        p.player.resume();
        idle(1500);
        assertTrue(p.mediaUrl.endsWith("/002.mp3"));
        assertEquals(1.25f, p.player.playbackSpeed, 0f);
        // The end-of-sura option lets the second sura finish and then stops with its toast,
        // without moving on, even though auto-advance is on.
        choose(v.sleepChip, "نهاية السورة");
        assertEquals("السورة", text(v.sleepLabel));
        assertTrue(on(v.sleepChip));
        p.player.seekTo(length - 500);
        idle(1500);
        assertEquals("تم إيقاف التشغيل بعد نهاية السورة", ShadowToast.getTextOfLatestToast());
        assertTrue(p.mediaUrl.endsWith("/002.mp3"));
        assertFalse(p.player.isPlaying());
        // The timer is set while stopped, then playback restarts from 0. After 15 looper minutes
        // playback stops with the timer's own toast, and the chip's label no longer shows 15د.
        choose(v.sleepChip, "15 دقيقة");
        p.player.seekTo(0);
        p.player.resume();
        idle(1000);
        assertEquals("15د", text(v.sleepLabel));
        idle(15 * 60000);
        assertFalse(p.player.isPlaying());
        assertEquals("تم إيقاف التشغيل بحسب المؤقت", ShadowToast.getTextOfLatestToast());
        assertEquals("إيقاف", text(v.sleepLabel));
    }

    @Test
    public void radioShowsLiveWithoutSeekOrSpeedAndItsOwnError() throws Exception {
        play();
        idle(2000);
        // The 1.5 speed chosen for suras does not carry over to radio: it plays at 1. The seek row
        // and the speed, repeat and auto-advance chips are hidden, and the live label is shown.
        choose(v.speedChip, "1.5×");
        a.binding.pageQuran.tabRadio.performClick();
        idle(500);
        find(a.binding.pageQuran.radioCards, null).performClick();
        idle(2000);
        assertEquals(View.VISIBLE, v.liveLabel.getVisibility());
        assertEquals(View.GONE, v.seekRow.getVisibility());
        assertEquals(View.GONE, v.speedChip.getVisibility());
        assertEquals(View.GONE, v.repeatChip.getVisibility());
        assertEquals(View.GONE, v.autoNextChip.getVisibility());
        assertEquals(1f, p.player.playbackSpeed, 0f);
        // A media error during radio gives the radio's own toast, which differs from the file
        // error in the buffering test.
        shadowOf(media()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("تعذّر الاتصال بهذه الإذاعة، جرّب إذاعة أخرى", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ayahFollowsThePositionSwipesAndFallsBack() throws Exception {
        play();
        // The ayah timings come over the network, so they are awaited in real time before any
        // seek.
        await(() -> p.verses != null);
        p.player.seekTo(5000);
        idle(1000);
        assertEquals(View.VISIBLE, v.overlay.getVisibility());
        // At 5 s the subtitle holds ayah 1 between ornate brackets, and at 10 s ayah 2; the title
        // text changes with it.
        assertEquals("\ufd3f١\ufd3e", text(v.overlaySubtitle));
        String first = text(v.overlayTitle);
        assertFalse(first.isEmpty());
        p.player.seekTo(10000);
        idle(1000);
        assertEquals("\ufd3f٢\ufd3e", text(v.overlaySubtitle));
        assertFalse(first.equals(text(v.overlayTitle)));
        p.playerViews.miniPanel.performClick();
        idle(1000);
        int[] at = new int[2];
        v.overlay.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        float y = at[1] + 5, x = at[0] + 5;
        // Down 5 px inside the overlay's corner, a move 150 px along x and the up at 300 px. Event
        // times are t plus a tenth of the distance, so 0, 15 and 30 ms. The swipe moves on to the
        // second sura.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 300}}) {
            MotionEvent e = MotionEvent.obtain(t, t + step[1] / 10, step[0], x + step[1], y, 0);
            v.overlay.dispatchTouchEvent(e);
        }
        idle(1000);
        assertTrue(p.mediaUrl.endsWith("/002.mp3"));

        // A second play() with 20 s recordings: the overlay content becomes visible, but its title
        // stays gone.
        length = 20000;
        play();
        await(() -> v.overlayContent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.overlayTitle.getVisibility());
    }

    @Test
    public void bufferingAndErrorsShowTheirStatusAndPlayWithNothingLoadedSaysSo() throws Exception {
        play();
        idle(2000);
        // Buffering start puts the loading text in the full panel's status, and buffering end
        // brings back the reciter line. A file error then shows its toast and the error status.
        // Afterwards a play tap only gets the toast asking to choose something first.
        shadowOf(media()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals("جارٍ التحميل…", text(v.statusText));
        shadowOf(media()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals("ياسين الجزائري — رواية ورش عن نافع - مرتل", text(v.statusText));
        shadowOf(media()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("تعذّر تحميل هذا الملف، جرّب مرة أخرى", ShadowToast.getTextOfLatestToast());
        assertEquals("حدث خطأ في التشغيل", text(p.playerViews.statusLabel));
        p.playerViews.miniPlayButton.performClick();
        assertEquals("اختر سورة أو إذاعة أولًا", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioFocusPausesDucksAndResumes() throws Exception {
        play();
        idle(2000);
        // The player's focus listener is taken from the last focus request the AudioManager shadow
        // recorded.
        AudioManager am = (AudioManager) app.getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // Ducking lowers the volume to 0.3 and keeps playing; a transient loss pauses and the next
        // gain resumes. After a permanent loss, a gain does not resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.3f, shadowOf(media()).getLeftVolume(), 0f);
        assertTrue(p.player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(media()).getLeftVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(p.player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(p.player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(p.player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(p.player.isPlaying());
    }

    // Built by deliver() from the first PlaybackService intent and kept for the rest of the test.
    // Later intents therefore reach the same instance, with its notification and session.
    private PlaybackService service;

    /** Runs the intents the app sent to PlaybackService through the service, as the system does. */
    private void deliver() {
        Intent i;
        // Drains every service start the app recorded and drops intents for other services. Each
        // one goes to onStartCommand with start id 1, and the half-second idle afterwards runs
        // what the service posted.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (!i.getComponent().getClassName().equals(PlaybackService.class.getName())) continue;
            if (service == null) service = Robolectric.buildService(PlaybackService.class, i).create().get();
            service.onStartCommand(i, 0, 1);
        }
        idle(500);
    }

    private int session() {
        // Reads the state last set on the service's MediaSession from a private field, by
        // reflection.
        return ((PlaybackState) ReflectionHelpers.getField(service.mediaSession, "mPlaybackState")).getState();
    }

    @Test
    public void notificationAndSessionFollowPlaybackAndTheirActionsReachThePlayer() throws Exception {
        play();
        idle(2000);
        deliver();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses the "player" channel and has four actions and a large
        // icon. Traced below through deliver(): action 1 pauses, 2 moves to the second sura, 0
        // goes back to the first and 3 unloads the media.
        assertEquals("player", n.getChannelId());
        assertEquals(4, n.actions.length);
        assertNotNull(n.getLargeIcon());
        assertEquals(PlaybackState.STATE_PLAYING, session());
        n.actions[1].actionIntent.send();
        deliver();
        assertFalse(p.player.isPlaying());
        assertEquals(PlaybackState.STATE_PAUSED, session());
        n.actions[2].actionIntent.send();
        deliver();
        idle(2000);
        assertTrue(p.mediaUrl.endsWith("/002.mp3"));
        n.actions[0].actionIntent.send();
        deliver();
        idle(2000);
        assertEquals(SURA1, p.mediaUrl);
        n.actions[3].actionIntent.send();
        deliver();
        assertFalse(p.player.hasMedia);
    }

    @Test
    public void playbackGoesOnWithoutTheActivityAndComesBackWithIt() throws Exception {
        // With twenty-minute recordings, 20 looper minutes after the activity is destroyed the
        // background queue is at index 1 at speed 0.75. The 30-minute sleep timer stops it 10
        // minutes later.
        length = 20 * 60000;
        play();
        idle(2000);
        choose(v.speedChip, "0.75×");
        choose(v.sleepChip, "30 دقيقة");
        // After pause, stop and destroy, BackgroundPlayback must hold the current URL, title, mode
        // flags and speed the screen had, and AudioPlayer keeps playing on its own.
        c.pause().stop().destroy();
        BackgroundPlayback bg = BackgroundPlayback.instance;
        assertEquals(SURA1, bg.uris[bg.currentIndex]);
        assertEquals("سورة الفاتحة", bg.titles[bg.currentIndex]);
        assertFalse(bg.radioMode);
        assertFalse(bg.repeat);
        assertTrue(bg.autoAdvance);
        assertEquals(0.75f, bg.speed, 0f);
        AudioPlayer engine = AudioPlayer.instance;
        idle(20 * 60000);
        assertEquals(1, bg.currentIndex);
        assertTrue(engine.isPlaying());
        assertEquals(0.75f, engine.playbackSpeed, 0f);
        idle(10 * 60000);
        assertFalse(engine.isPlaying());

        // A new MainActivity, built without the launcher intent, takes up where background
        // playback left off: the second sura, the 0.75× label and the visible mini panel. Next
        // then goes on to the third sura.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(2000);
        p = c.get().playerScreen;
        assertTrue(p.urls[p.itemIndex].endsWith("/002.mp3"));
        assertEquals("سورة البقرة", text(p.playerViews.titleLabel));
        assertEquals("0.75×", text(p.mainViews.speedLabel));
        assertEquals(View.VISIBLE, p.playerViews.miniPanel.getVisibility());
        p.mainViews.nextButton.performClick();
        idle(1000);
        assertTrue(p.mediaUrl.endsWith("/003.mp3"));
    }
}
