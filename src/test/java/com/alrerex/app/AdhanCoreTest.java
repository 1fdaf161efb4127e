/*
 * Robolectric tests for the prayer core. They cover times computed from the saved location, method
 * and school, and receiver broadcasts that re-arm the adhan, pre-alert and reminder alarms. They
 * also cover AdhanService starting and stopping, pre-alerts, reminders with snooze, and the
 * countdown notification. Each test drives the app through the same preferences file the app reads
 * and fixes the default time zone so local times are repeatable. The remaining static state, such
 * as AdhanService.running and HijriCalendar.offset, is changed directly by some tests.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.session.MediaSession;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AdhanSettings;
import unnamed.HijriCalendar;
import unnamed.IslamicHolidays;

@RunWith(RobolectricTestRunner.class)
public class AdhanCoreTest {
    /**
     * Read when the instance is built, before setUp replaces it, so tearDown can put back the JVM
     * default for later test classes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // A fixed zone makes day boundaries and local prayer minutes the same on every host that
        // runs the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("alrerex_prefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * SharedPreferences has no double type, so each coordinate is stored as its raw IEEE bits in a
     * long. commit writes at once, so the next call sees it.
     */
    private void saveMecca() {
        prefs.edit().putLong("p_lat", Double.doubleToRawLongBits(21.4225))
                .putLong("p_lon", Double.doubleToRawLongBits(39.8262)).commit();
    }

    private void broadcast(Intent i) {
        // sendBroadcast only queues the intent. Idling the main looper runs the receiver before
        // the caller's assertions.
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Alarms are told apart by the action of the intent saved in each PendingIntent.
     */
    private List<ScheduledAlarm> alarms(String action) {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) out.add(a);
        }
        return out;
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private Notification posted(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    @Test
    public void prayerTimesFollowTheSavedLocationMethodAndSchool() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 20, 12, 0);
        // With no saved location there is nothing to compute, so the result is null.
        assertNull(AdhanSettings.prayerTimes(app, day));
        saveMecca();
        int[] algeria = AdhanSettings.prayerTimes(app, day);
        // Entries 0 to 4 must rise strictly through the day.
        for (int i = 1; i < 5; i++) assertTrue(algeria[i] > algeria[i - 1]);
        // Solar noon in Mecca on the equinox is close to 12:28.
        assertTrue(Math.abs(algeria[1] - (12 * 60 + 28)) <= 5);
        // Umm al-Qura (id 4) puts isha 90 minutes after maghrib; the Algerian default does not.
        assertTrue(algeria[4] - algeria[3] < 90);
        // Method id 4 makes the gap from entry 3 to entry 4 exactly 90 minutes.
        prefs.edit().putInt("calc_method", 4).commit();
        int[] ummAlQura = AdhanSettings.prayerTimes(app, day);
        assertEquals(90, ummAlQura[4] - ummAlQura[3]);
        prefs.edit().putInt("calc_school", 1).commit();
        // Setting calc_school to 1 must move entry 2 more than 30 minutes later than under the
        // default school with the same method.
        assertTrue(AdhanSettings.prayerTimes(app, day)[2] > ummAlQura[2] + 30);
        // Ids and names are parallel arrays, and the first entry's id is 19.
        assertEquals(AdhanSettings.methodIds.length, AdhanSettings.methodNames.length);
        assertEquals(19, AdhanSettings.methodIds[0]);
    }

    @Test
    public void anyOtherBroadcastReArmsAlarmsAndCountdown() {
        // ACTION_TIME_CHANGED is not one of the receiver's own actions, so it takes the re-arm
        // path.
        broadcast(new Intent(app, AdhanReceiver.class).setAction(Intent.ACTION_TIME_CHANGED));
        // No saved location: nothing is armed and no countdown shows.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        // Notification id 10 is the countdown.
        assertNull(posted(10));

        saveMecca();
        broadcast(new Intent(app, AdhanReceiver.class).setAction(Intent.ACTION_TIME_CHANGED));
        // The next occurrence of each prayer, in epoch milliseconds, indexed like prayerTimes.
        long[] next = AdhanSettings.nextPrayerTimes(app);
        List<ScheduledAlarm> adhan = alarms("com.alrerex.app.ADHAN");
        List<ScheduledAlarm> pre = alarms("com.alrerex.app.PRE");
        // Exactly one adhan alarm and one pre-alert alarm exist for each of the five prayers.
        assertEquals(5, adhan.size());
        assertEquals(5, pre.size());
        for (ScheduledAlarm a : adhan) {
            int idx = shadowOf(a.operation).getSavedIntent().getIntExtra("idx", -1);
            // Each adhan alarm fires at the exact next occurrence of the prayer in its idx extra.
            assertEquals(next[idx], a.triggerAtTime);
        }
        for (ScheduledAlarm a : pre) {
            int idx = shadowOf(a.operation).getSavedIntent().getIntExtra("idx", -1);
            long gap = next[idx] - a.triggerAtTime;
            // The pre-alert is normally 10 minutes ahead. When that moment has already passed
            // today it lands 10 minutes before the next day's time. For example, at 12:25 with
            // dhuhr at 12:28, the alarm is set for 12:18 tomorrow, so next minus trigger equals 10
            // minutes minus 24 hours.
            assertTrue(gap == 10 * 60 * 1000L || gap == 10 * 60 * 1000L - 24 * 60 * 60 * 1000L);
        }
        // The Kahf reminder comes every week.
        boolean kahf = false;
        for (ScheduledAlarm a : alarms("com.alrerex.app.REMIND")) {
            // Kind 0 is the weekly reminder.
            kahf |= shadowOf(a.operation).getSavedIntent().getIntExtra("kind", -1) == 0;
        }
        assertTrue(kahf);
        assertNotNull(posted(10));
    }

    @Test
    public void adhanAlarmPlaysTheAdhanUntilStopped() {
        saveMecca();
        // Arms the alarms directly, without any broadcast.
        AdhanSettings.rescheduleAlarms(app);
        ScheduledAlarm asr = null;
        for (ScheduledAlarm a : alarms("com.alrerex.app.ADHAN")) {
            // idx 2 is the prayer whose adhan title the later assertion checks.
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("idx", -1) == 2) asr = a;
        }
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(asr);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the alarm sends its PendingIntent. The receiver then starts AdhanService, and
        // that intent is kept so it can be replayed into a built service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdhanService.class.getName(), started.getComponent().getClassName());

        // The shadow player can only prepare a source that has registered media info. A 600000 ms
        // clip keeps it playing for the whole test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // create, then onStartCommand with flags 0 and startId 1.
        ServiceController<AdhanService> sc = Robolectric.buildService(AdhanService.class, started).create().startCommand(0, 1);
        AdhanService service = sc.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The playing adhan runs in the foreground under id 11, with a stop action as its first
        // action.
        assertEquals(11, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("حان الآن موعد أذان العصر", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("إيقاف الأذان", n.actions[0].title.toString());
        // Preparing completes through the looper, so playback starts only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.player.isPlaying());
        assertTrue(AdhanService.running);

        // Started again while it sounds, it lets the earlier media session go.
        MediaSession first = service.mediaSession;
        // A second start with a new startId while the adhan sounds must release the old session
        // and open a new one.
        service.onStartCommand(started, 0, 2);
        assertFalse(first.isActive());
        assertTrue(service.mediaSession.isActive());

        // The notification's stop action ends it.
        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 3);
        assertFalse(AdhanService.running);
        assertNull(service.player);
        // Stopping ends playback, clears the player and calls stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void adhanStopsOnCompletionErrorTimeoutAndVolumeKey() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // idx 9 is past the last prayer index, 4.
        Intent start = new Intent(app, AdhanService.class).putExtra("idx", 9);
        AdhanService service = Robolectric.buildService(AdhanService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // An out-of-range prayer is clamped to the last one.
        assertEquals("حان الآن موعد أذان العشاء",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Completion, error and timeout each set running back to false.
        shadowOf(service.player).invokeCompletionListener();
        assertFalse(AdhanService.running);

        service.onStartCommand(start, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Error what=1, extra=0: the service treats any error as the end of playback.
        shadowOf(service.player).invokeErrorListener(1, 0);
        assertFalse(AdhanService.running);

        service.onStartCommand(start, 0, 3);
        // Six minutes of looper time run the service's delayed stop, so that timeout must be
        // shorter than six minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(AdhanService.running);

        // A volume key right at the start is ignored; after 700 ms it stops the adhan.
        service.onStartCommand(start, 0, 4);
        AudioManager am = app.getSystemService(AudioManager.class);
        // Sets the music level to 3 if it was 0 and to 0 otherwise, so it differs from the saved
        // level whatever it started at.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ? 3 : 0, 0);
        // The receiver is called directly, with no real broadcast.
        service.volumeReceiver.onReceive(app, new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertTrue(AdhanService.running);
        // Moving the start 1000 ms into the past puts this key press outside the initial 700 ms
        // window.
        service.startTime -= 1000;
        service.volumeReceiver.onReceive(app, new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertFalse(AdhanService.running);

        // A volume key reaches the adhan's media session as the system delivers it.
        service.onStartCommand(start, 0, 5);
        service.startTime -= 1000;
        // CallbackStub feeds the adjust-volume call to the session callback on the looper, as a
        // system volume key would. The idle that follows runs it.
        new MediaSession.CallbackStub(service.mediaSession).onAdjustVolume("android", 0, 1000, AudioManager.ADJUST_LOWER);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdhanService.running);
    }

    @Test
    public void preAlertNotifiesTenMinutesBeforeWhenOn() {
        // idx 3 posts under id 303 on the pre_adhan channel.
        broadcast(new Intent(app, AdhanReceiver.class).setAction("com.alrerex.app.PRE").putExtra("idx", 3));
        Notification n = posted(303);
        assertEquals("اقترب موعد صلاة المغرب", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("pre_adhan", n.getChannelId());
        notifications().cancelAll();
        // With pre_on false the same broadcast posts nothing.
        prefs.edit().putBoolean("pre_on", false).commit();
        broadcast(new Intent(app, AdhanReceiver.class).setAction("com.alrerex.app.PRE").putExtra("idx", 3));
        assertNull(posted(303));
    }

    /**
     * Walks forward up to 400 days, more than one Hijri year, from today. hijriDay 0 matches any
     * day of the month. Fields 1 and 2 are the Hijri month and day.
     */
    private Calendar findDay(int hijriMonth, int hijriDay) {
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 400; i++) {
            int[] h = HijriCalendar.toFields(c);
            if (h[1] == hijriMonth && (hijriDay == 0 || h[2] == hijriDay)) return c;
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        // No match within 400 days fails the test.
        throw new AssertionError();
    }

    /**
     * kind chooses the reminder. when is the day it is for, and at is the scheduled time the
     * receiver uses to judge lateness.
     */
    private void remind(int kind, Calendar when, long at) {
        broadcast(new Intent(app, AdhanReceiver.class).setAction("com.alrerex.app.REMIND")
                .putExtra("kind", kind).putExtra("when", when.getTimeInMillis()).putExtra("at", at));
    }

    @Test
    public void remindersPostEachKindAndSnoozeReArmsAnHourLater() {
        saveMecca();
        long now = System.currentTimeMillis();
        Calendar monday = Calendar.getInstance();
        do monday.add(Calendar.DAY_OF_YEAR, 1);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY || HijriCalendar.toFields(monday)[1] == 9);
        remind(0, Calendar.getInstance(), now);
        // Fasting and occasions fire on the eve: "when" is the day before.
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_YEAR, -1);
        remind(1, sunday, now);
        // Day 8 of month 12 is the eve, so the reminder is for the occasion on the next day.
        remind(2, findDay(12, 8), now);
        // Kind 3 only needs some day in Hijri month 9.
        remind(3, findDay(9, 0), now);
        // Each reminder posts under 500 plus its kind.
        assertEquals("جمعة مباركة · سورة الكهف", posted(500).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("صيام يوم الاثنين", posted(501).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("يوم عرفة", posted(502).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(posted(503).extras.getString(Notification.EXTRA_TEXT).startsWith("الإمساك عند "));
        assertEquals("reminders", posted(500).getChannelId());

        // A reminder more than six hours late is dropped, and a switched-off one is not posted.
        notifications().cancelAll();
        // Seven hours late is past the six-hour limit, so nothing is posted.
        remind(0, Calendar.getInstance(), now - 7 * 60 * 60 * 1000L);
        prefs.edit().putBoolean("fast_on", false).commit();
        remind(1, sunday, now);
        assertNull(posted(500));
        assertNull(posted(501));

        remind(0, Calendar.getInstance(), now);
        Notification kahf = posted(500);
        // Snooze is the last action on the notification.
        Intent snooze = shadowOf(kahf.actions[kahf.actions.length - 1].actionIntent).getSavedIntent();
        assertEquals("com.alrerex.app.SNOOZE", snooze.getAction());
        // Snoozing cancels the posted notification and arms a REMIND alarm with snoozed=true.
        broadcast(snooze);
        assertNull(posted(500));
        boolean found = false;
        for (ScheduledAlarm a : alarms("com.alrerex.app.REMIND")) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getBooleanExtra("snoozed", false)) {
                found = true;
                assertEquals(0, i.getIntExtra("kind", -1));
                // The snoozed alarm must fall within a minute of one hour after now.
                assertTrue(Math.abs(a.triggerAtTime - now - 60 * 60 * 1000L) < 60 * 1000L);
            }
        }
        assertTrue(found);

        // An occasion's reminder snoozed on its eve comes back an hour later: the Hijri offset makes
        // tomorrow, and not today, the first day of an occasion.
        Calendar today = Calendar.getInstance(), tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Raises the static offset until tomorrow has an occasion and today has none, which makes
        // today the eve.
        do HijriCalendar.offset++;
        while (IslamicHolidays.findHolidaysOnDate(HijriCalendar.toFields(tomorrow)).isEmpty()
                || !IslamicHolidays.findHolidaysOnDate(HijriCalendar.toFields(today)).isEmpty());
        remind(2, today, now);
        Notification occasion = posted(502);
        // Replays the occasion notification's snooze action.
        broadcast(shadowOf(occasion.actions[occasion.actions.length - 1].actionIntent).getSavedIntent());
        assertNull(posted(502));
        for (ScheduledAlarm a : alarms("com.alrerex.app.REMIND")) {
            if (shadowOf(a.operation).getSavedIntent().getBooleanExtra("snoozed", false)
                    && shadowOf(a.operation).getSavedIntent().getIntExtra("kind", -1) == 2) {
                // Fires only the snoozed kind-2 alarm. The receiver must still post it, even
                // though today itself has no occasion.
                shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(a);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(posted(502));
    }

    @Test
    public void countdownShowsTheNextPrayerOrIsCancelled() {
        saveMecca();
        unnamed.NotificationHelper.showCountdown(app);
        long[] next = AdhanSettings.nextPrayerTimes(app);
        int first = 0;
        // The soonest of the five next times is the prayer the countdown should show.
        for (int i = 1; i < 5; i++) if (next[i] < next[first]) first = i;
        Notification n = posted(10);
        assertEquals("الصلاة القادمة: " + AdhanSettings.prayerNames[first], n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's when is the target time, shown as a countdown chronometer.
        assertEquals(next[first], n.when);
        assertTrue(n.extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN));

        // With countdown_on false the call cancels id 10.
        prefs.edit().putBoolean("countdown_on", false).commit();
        unnamed.NotificationHelper.showCountdown(app);
        assertNull(posted(10));
    }
}
