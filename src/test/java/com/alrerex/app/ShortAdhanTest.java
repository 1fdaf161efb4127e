/*
 * Drives the short-adhan path end to end under Robolectric. A "short" item is stored through
 * AlrerexAlarms and its scheduled alarm is fired into AlrerexReceiver. The tests then read the
 * posted ShortAdhan notification, run ShortSoundService by hand, and open PrayActivity from the
 * notification's full-screen intent. The helpers share the application, notification manager and
 * shadow alarm manager set before each test, and played logs every data source the shadow media
 * player prepares. The alarm must fire first, because the alert, the started-service intent and
 * any started activity exist only afterwards; the helpers then consume those queued intents in
 * order.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

/**
 * The short adhan as the page schedules it (k "short" items), the alarm fires it, the system shows
 * its full-screen prayer screen and plays its sound, and the user answers on that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortAdhanTest {
    /**
     * Day written into each item's d field, and the day under which PrayStore must record the
     * prayer.
     */
    static final String DAY = "2026-12-15";
    Application app;
    NotificationManager nm;
    ShadowAlarmManager alarms;
    final List<String> played = new ArrayList<>();

    @Before public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Every data source gets a 4000 ms duration, so a started sound completes after 4 s; the
        // voice test relies on that and later swaps in a 120000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { played.add(ds.toString()); return new ShadowMediaPlayer.MediaInfo(4000, 0); });
    }

    /**
     * Builds one due item. t is the current time, k "short" routes it to the short adhan, ti
     * becomes the notification title and sub its text, d is the recorded day, and s is the voice
     * key handed to ShortSoundService.
     */
    static JSONObject item(String title, String day, String sound) throws Exception {
        return new JSONObject().put("t", System.currentTimeMillis()).put("k", "short").put("ti", title)
                .put("b", "body").put("sub", "قم إلى صلاتك").put("d", day).put("s", sound).put("id", 5);
    }

    /** The page hands the item over; its alarm goes off and the receiver's worker handles it. */
    void alarmFires(JSONObject o) throws Exception {
        // Clears the earlier alert so that alert() reports only what this firing posts; the repeat
        // firing in the first test needs this to see null.
        nm.cancel(ShortAdhan.NID);
        AlrerexAlarms.setItems(app, "[" + o + "]");
        // The receiver works on a new thread. Threads alive before the alarm are remembered, so
        // only newly created ones with the default Thread- name are joined, for up to 10 s each,
        // before any assertion reads the results.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        alarmGoesOff(AlrerexReceiver.class);
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        // The stored item list is empty once the item is handled, so one firing consumes it.
        assertTrue(AlrerexAlarms.load(app).isEmpty());
        // Runs whatever the worker posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fires the first scheduled alarm whose PendingIntent targets the given receiver class, then
     * drains the main looper; if there is no such alarm the test fails instead of passing
     * silently.
     */
    void alarmGoesOff(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.fireAlarm(a);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /**
     * Null once the alert under ShortAdhan.NID has been cancelled.
     */
    Notification alert() { return shadowOf(nm).getNotification(ShortAdhan.NID); }

    /**
     * Pops started-service intents until one targets cls and drops the others. The queue is
     * consumed, so a later call never sees the same intent again, and null means none is left.
     */
    Intent nextStarted(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** The system opens the alert's full-screen intent. */
    ActivityController<PrayActivity> screen(Notification n) {
        // The intent wrapped by the full-screen PendingIntent, launched as the system would; setup
        // runs the activity through create, start and resume.
        Intent i = shadowOf(n.fullScreenIntent).getSavedIntent();
        return Robolectric.buildActivity(PrayActivity.class, i).setup();
    }

    /**
     * Depth-first search, in child order, for the first TextView whose whole text equals text; a
     * partial match does not count, and null means none was found.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
            View r = find(((ViewGroup) v).getChildAt(j), text); if (r != null) return r;
        }
        return null;
    }

    static View find(Activity a, String text) { return find(a.getWindow().getDecorView(), text); }

    /**
     * Checks the alert's channel, texts, category and full-screen intent, then the sound service,
     * then the done button, then that a second firing for an already recorded prayer posts
     * nothing.
     */
    @Test public void alarmAlertsPlaysAndDoneRecordsThePrayer() throws Exception {
        alarmFires(item("حان الآن موعد صلاة العصر", DAY, "hussary"));

        Notification n = alert();
        assertNotNull(n);
        assertEquals(ShortAdhan.CH, n.getChannelId());
        assertEquals("حان الآن موعد صلاة العصر", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("قم إلى صلاتك", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.CATEGORY_ALARM, n.category);
        assertNotNull(n.fullScreenIntent);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(ShortAdhan.CH).getImportance());
        // Without the overlay permission only the full-screen intent opens the screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The sound: a foreground service playing the chosen voice from the app's assets.
        Intent snd = nextStarted(ShortSoundService.class);
        // The voice key reaches the service unchanged as extra s.
        assertEquals("hussary", snd.getStringExtra("s"));
        // Robolectric does not run a started service by itself, so create and start are driven by
        // hand.
        ShortSoundService svc = Robolectric.buildService(ShortSoundService.class, snd).create().startCommand(0, 1).get();
        assertEquals(ShortSoundService.FID, shadowOf(svc).getLastForegroundNotificationId());
        assertTrue(svc.mp.isPlaying());
        // Exactly one data source was prepared for the one alert.
        assertEquals(1, played.size());

        ActivityController<PrayActivity> c = screen(n);
        PrayActivity a = c.get();
        // The screen splits the title: the leading phrase and the prayer name appear as separate
        // texts.
        assertNotNull(find(a, "حان الآن موعد صلاة"));
        assertNotNull(find(a, "العصر"));
        assertNotNull(find(a, "قم إلى صلاتك"));
        // Its fonts load from the assets, not the fallbacks.
        assertTrue(a.ruqaa != android.graphics.Typeface.DEFAULT_BOLD && a.amiri != android.graphics.Typeface.SERIF
                && a.naskh != android.graphics.Typeface.DEFAULT);
        View done = find(a, "تمّت الصلاة ✓");
        // One click changes the button's text in place, records the prayer under the day with key
        // asr, cancels the alert and stops the sound service. The screen stays open at first and
        // finishes within 900 ms.
        done.performClick();
        assertEquals("تقبّل الله طاعتك", ((TextView) done).getText().toString());
        assertTrue(PrayStore.has(app, DAY, "asr"));
        assertNull(alert());
        assertEquals(ShortSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(a.isFinishing());

        // The page collects the prayers marked on the screen once.
        PrayBridge bridge = new PrayBridge(a);
        // take returns the marks the screen recorded as a JSON array of day|prayer strings and
        // clears them, so a second call gives an empty array.
        assertEquals("[\"" + DAY + "|asr\"]", bridge.take());
        assertEquals("[]", bridge.take());
        // Without the overlay permission canOverlay is false, and askOverlay opens the system
        // overlay-permission settings.
        assertFalse(bridge.canOverlay());
        bridge.askOverlay();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        // The same prayer again that day: already prayed, no alert.
        alarmFires(item("حان الآن موعد صلاة العصر", DAY, "hussary"));
        // PrayStore already holds asr for this day, so nothing is posted.
        assertNull(alert());
    }

    /**
     * Remind-later closes the screen and cancels the alert without recording the prayer, and arms
     * a ShortRemind alarm that reposts the same alert.
     */
    @Test public void remindLaterComesBackInTenMinutes() throws Exception {
        alarmFires(item("موعد صلاة المغرب", DAY, "default"));
        PrayActivity a = screen(alert()).get();
        assertNotNull(find(a, "المغرب"));
        // Timestamps on both sides of the click bound the reminder. Its trigger must fall between
        // before plus 600000 ms and now plus 600000 ms, which is ten minutes after the click.
        long before = System.currentTimeMillis();
        find(a, "ذكّرني لاحقًا").performClick();
        assertTrue(a.isFinishing());
        assertNull(alert());
        assertFalse(PrayStore.has(app, DAY, "maghrib"));
        ShadowAlarmManager.ScheduledAlarm later = null;
        // If several ShortRemind alarms are listed, the last one is checked.
        for (ShadowAlarmManager.ScheduledAlarm x : alarms.getScheduledAlarms())
            if (ShortRemind.class.getName().equals(shadowOf(x.operation).getSavedIntent().getComponent().getClassName())) later = x;
        assertTrue(later.triggerAtTime >= before + 600000L && later.triggerAtTime <= System.currentTimeMillis() + 600000L);

        // The reminder carries the prayer key and the day through to the new full-screen intent as
        // extras p and d.
        alarmGoesOff(ShortRemind.class);
        Notification again = alert();
        assertNotNull(again);
        assertEquals("موعد صلاة المغرب", again.extras.getString(Notification.EXTRA_TITLE));
        Intent shown = shadowOf(again.fullScreenIntent).getSavedIntent();
        assertEquals("maghrib", shown.getStringExtra("p"));
        assertEquals(DAY, shown.getStringExtra("d"));

        // Close only silences.
        PrayActivity b = screen(again).get();
        find(b, "إغلاق").performClick();
        assertTrue(b.isFinishing());
        assertNull(alert());
        assertFalse(PrayStore.has(app, DAY, "maghrib"));
    }

    /**
     * With overlay drawing allowed, the receiver starts PrayActivity directly. A later alert goes
     * to the open screen, which rebuilds its content from the new intent.
     */
    @Test public void overlayPermissionOpensTheScreenAndANewAlertRebuildsIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // A day of "test" and a voice key with no sound asset exercise the repeat path and the
        // silent path.
        alarmFires(item("حان الآن موعد صلاة الفجر", "test", "x_none"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("fajr", opened.getStringExtra("p"));
        // A test alert is a repeat: no day, so "done" records nothing.
        assertEquals("", opened.getStringExtra("d"));

        // A voice with no sound file: the service gives up quietly.
        ShortSoundService svc = Robolectric.buildService(ShortSoundService.class, nextStarted(ShortSoundService.class)).create().startCommand(0, 1).get();
        // The service stops itself without preparing any data source.
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertTrue(played.isEmpty());

        ActivityController<PrayActivity> c = Robolectric.buildActivity(PrayActivity.class, opened).setup();
        assertNotNull(find(c.get(), "الفجر"));
        alarmFires(item("حان الآن موعد صلاة العشاء", DAY, "default"));
        // Delivering the second started intent as a new intent replaces the earlier prayer's
        // texts, and done then records isha under the day.
        c.newIntent(shadowOf(app).getNextStartedActivity());
        assertNull(find(c.get(), "الفجر"));
        assertNotNull(find(c.get(), "العشاء"));
        find(c.get(), "تمّت الصلاة ✓").performClick();
        assertTrue(PrayStore.has(app, DAY, "isha"));
    }

    @Test public void everyVoiceHasItsSoundAndPlaybackStops() throws Exception {
        // openFd throws for a missing asset, so ShortSoundService.file must map every listed key,
        // the unrecognised one included, to a file that exists.
        for (String s : new String[]{"default", "refaat", "hussary", "abdulbasit", "mala", "naqshbandi", "dosari", "unknown"})
            app.getAssets().openFd(ShortSoundService.file(s)).close();

        ShortSoundService done = Robolectric.buildService(ShortSoundService.class,
                new Intent().putExtra("s", "refaat")).create().startCommand(0, 1).get();
        // The 4000 ms sound ends within 4100 ms, and on completion the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertTrue(shadowOf(done).isStoppedBySelf());

        // A stalled or long sound is cut after 25 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        ShortSoundService longOne = Robolectric.buildService(ShortSoundService.class,
                new Intent().putExtra("s", "dosari")).create().startCommand(0, 1).get();
        // A 120 s sound would outlast the cut. idleFor advances the clock cumulatively, so the
        // service must still run at 24 s and be stopped by 26 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertFalse(shadowOf(longOne).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(longOne).isStoppedBySelf());

        // Started again while it sounds, it stops the earlier sound and frees its wake lock.
        ShortSoundService twice = Robolectric.buildService(ShortSoundService.class,
                new Intent().putExtra("s", "dosari")).create().startCommand(0, 1).get();
        MediaPlayer first = twice.mp;
        PowerManager.WakeLock lock = twice.wl;
        // A second start on the same instance must release the first player, which reaches END,
        // and free the first wake lock before creating and holding new ones.
        twice.onStartCommand(new Intent().putExtra("s", "mala"), 0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(lock.isHeld());
        assertTrue(twice.mp.isPlaying() && twice.wl.isHeld());
    }

    /**
     * A ShortRemind broadcast with no extras posts no alert.
     */
    @Test public void remindBroadcastWithoutPayloadIsIgnored() {
        app.sendBroadcast(new Intent(app, ShortRemind.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alert());
    }
}
