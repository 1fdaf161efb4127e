/*
 * Robolectric tests that launch MainActivity with MainScreenTest's launch and await helpers, then
 * drive its views and dialogs. Each test checks what the app leaves behind: the "alrerex_prefs"
 * preferences, toasts, started intents, alarms and notifications. setUp starts
 * stubserver.StubServer and marks onboarding as done, so the first-run dialogs stay away unless a
 * test removes that flag. The helpers find a view by its exact text inside a dialog, climb to the
 * ancestor that holds the click listener, and idle the main looper after each action so that
 * posted work has run before the asserts. Location, geocoding, package installs and media playback
 * come from Robolectric shadows that each test sets up before it acts.
 */
package com.alrerex.app;

import static com.alrerex.app.MainScreenTest.await;
import static com.alrerex.app.MainScreenTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.InstallController;

/** The home and prayer tabs, the location lookup, onboarding, the settings sheets, about and the update. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
    /**
     * The two location permissions, passed back through onRequestPermissionsResult and granted on
     * the application shadow.
     */
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * Preferences the app itself reads; tests seed keys before launch and inspect them afterwards.
     */
    private Application app;
    private SharedPreferences prefs;

    /** The device's geocoder: every point is in Makkah. */
    @Implements(Geocoder.class)
    public static class MakkahGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ROOT);
            address.setLocality("مكة المكرمة");
            return Collections.singletonList(address);
        }
    }

    /**
     * commit rather than apply, so the flag is on disk before launch reads it.
     */
    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("alrerex_prefs", 0);
        prefs.edit().putBoolean("onboard_done", true).commit();
    }

    /**
     * Runs the tasks already due on the paused main looper; delayed tasks still wait for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the update check's answer, saved by the app with the time it asked. */
    private void awaitUpdateCheck() throws InterruptedException {
        // The check answers asynchronously, so await polls for the saved time (for up to 20 s);
        // idle then runs the UI work the answer posted.
        await(() -> prefs.contains("update_time"));
        idle();
    }

    /**
     * Throws ClassCastException if the view isn't a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Depth-first, pre-order search that can match v itself and returns the first hit, or null.
     * The loop condition tests instanceof on every pass, so a leaf has no children to visit.
     */
    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(Dialog d, String text) {
        // The text must match the whole label exactly. The result is the TextView itself, not the
        // row around it.
        return find(d.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(text(v)));
    }

    /** Taps the row of the latest dialog that shows the text. */
    private static void tap(String text) {
        // The latest dialog is the one shown last, so after a tap opens a picker, the next call
        // targets that picker.
        tap(ShadowDialog.getLatestDialog(), text);
    }

    private static void tap(Dialog dialog, String text) {
        // An unknown text gives null here and the loop throws, so a missing label fails the test
        // rather than doing nothing.
        View v = find(dialog, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static void answer(String title, int button) {
        // The title is checked before any button is pressed, so a flow that shows a different
        // dialog fails at this step.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle().toString());
        d.getButton(button).performClick();
        idle();
    }

    private static Location fix(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Stamped with the current wall-clock time, so it reads as a current reading.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private double saved(String key) {
        // The app stores coordinates as the raw long bits of a double; a missing key gives 0 bits,
        // which decode to 0.0.
        return Double.longBitsToDouble(prefs.getLong(key, 0));
    }

    private void saveMakkah() {
        // Same bit encoding as saved(), so the app has a location and computes times without a
        // lookup.
        prefs.edit().putLong("p_lat", Double.doubleToRawLongBits(21.4225))
                .putLong("p_lon", Double.doubleToRawLongBits(39.8262)).commit();
    }

    /** The seconds an "HH:MM:SS" countdown shows. */
    private static long seconds(View v) {
        String[] p = text(v).split(":");
        // For example "01:02:03" gives 3600 + 120 + 3 = 3723.
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    @Test
    @Config(shadows = MakkahGeocoder.class)
    public void locationAsksPermissionThenServiceThenSavesTheFixAndCity() throws Exception {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        // The pill asks for the permission; a refusal only says so.
        a.binding.pageHome.container.performClick();
        // Request code 100 is the one handed back in the result below.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED for both permissions.
        a.onRequestPermissionsResult(100, new String[]{FINE, COARSE}, new int[]{-1, -1});
        assertEquals("يرجى السماح بالوصول إلى الموقع لتحديد موقعك", ShadowToast.getTextOfLatestToast());
        // Granted with the location service off: "set location" offers to turn it on.
        shadowOf(app).grantPermissions(FINE, COARSE);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a.binding.pagePrayer.locationButton.performClick();
        // Emptied so the next started activity is the one the positive button launches.
        shadowOf(a).clearNextStartedActivities();
        answer("تفعيل الموقع", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Back with GPS on, the lookup runs and a fix arrives.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming stands in for coming back from the settings screen; the resume
        // starts the lookup.
        c.pause().resume();
        idle();
        assertTrue(a.locating);
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 21.4225, 39.8262));
        idle();
        assertFalse(a.locating);
        assertEquals(21.4225, saved("p_lat"), 1e-9);
        assertEquals(39.8262, saved("p_lon"), 1e-9);
        assertEquals("تم حفظ موقعك", ShadowToast.getTextOfLatestToast());
        // The first row shows hour, minute and the morning marker.
        assertTrue(a.prayerRows[0].timeText.getText().toString().matches("\\d{1,2}:\\d\\d ص"));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // The city name arrives after the coordinates are saved, so the test polls for it instead
        // of asserting at once.
        await(() -> "مكة المكرمة".equals(a.binding.pageHome.locationText.getText().toString()));
        assertEquals("مكة المكرمة", prefs.getString("p_city", ""));
        // A lookup that gets no fix ends after 10 s with the newest last-known one.
        lm.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 24.4672, 39.6111));
        a.binding.pageHome.container.performClick();
        // 9 s and then 2 s more place the timeout between 9 and 11 s. The saved latitude
        // afterwards shows that the network reading won over the empty passive one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(a.locating);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(a.locating);
        assertEquals(24.4672, saved("p_lat"), 1e-9);
    }

    @Test
    public void prayerTabShowsTheTimesAndTheHomeCountdownTicks() throws Exception {
        saveMakkah();
        MainActivity a = launch().get();
        // Exactly one row may show the badge. If none shows it, next stays -1 and the index below
        // throws.
        int next = -1;
        for (int i = 0; i < 5; i++) {
            assertTrue(text(a.prayerRows[i].timeText).matches("\\d{1,2}:\\d\\d [صم]"));
            if (a.prayerRows[i].nextBadge.getVisibility() == View.VISIBLE) {
                assertEquals(-1, next);
                next = i;
            }
        }
        assertEquals(text(a.prayerRows[next].nameText), text(a.binding.pageHome.nextName));
        String when = text(a.binding.pageHome.nextTime);
        // Either today with that row's time, or, after the last prayer, tomorrow with the first
        // row.
        assertTrue(when, when.startsWith("اليوم · ") ? when.endsWith(text(a.prayerRows[next].timeText))
                : next == 0 && when.startsWith("غدًا · "));
        long left = seconds(a.binding.pageHome.countdown);
        // The clock's bar shows how far the time has gone from the previous prayer to the next.
        float progress = a.binding.pageHome.clock.progress;
        assertTrue(progress > 0 && progress < 1);
        // Both real time and looper time are let pass. The count must drop, but by less than a
        // minute, e.g. 3723 to 3721.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long later = seconds(a.binding.pageHome.countdown);
        assertTrue(left + " " + later, later < left && later > left - 60);
    }

    @Test
    public void calendarCardShowsTodayTheWeekAndTheNextOccasionAndFollowsTheHijriOffset() {
        saveMakkah();
        MainActivity a = launch().get();
        String[] days = {"الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"};
        Calendar today = Calendar.getInstance();
        String hijri = text(a.binding.pageHome.hijriText);
        String[] h = hijri.split(" ");
        // The Hijri text ends with the year and a short suffix. Searching back from four
        // characters before the end skips the suffix's space and stops at the one before the year,
        // which leaves day and month even for a two-word month.
        String dayMonth = hijri.substring(0, hijri.lastIndexOf(' ', hijri.length() - 4));
        assertTrue(text(a.binding.pagePrayer.todayText).startsWith(days[today.get(Calendar.DAY_OF_WEEK) - 1] + " " + dayMonth));
        // Friday brings al-Kahf; Monday and Thursday bring fasting unless it is forbidden then.
        String week = text(a.binding.pagePrayer.weekText);
        int dow = today.get(Calendar.DAY_OF_WEEK);
        for (String entry : week.split(" · ")) {
            // The "today" label is swapped for today's weekday name so it can be compared with the
            // day list.
            String day = entry.split(": ")[0].replace("اليوم", days[dow - 1]);
            assertTrue(entry, entry.endsWith(": الكهف") ? day.equals("الجمعة")
                    : entry.endsWith(": صيام") && (day.equals("الاثنين") || day.equals("الخميس")));
        }
        // Whatever the start day, the listed week always contains a Friday.
        assertTrue(week, week.contains(": الكهف"));
        assertTrue(text(a.binding.pagePrayer.nextText).matches(".+ · (اليوم|غدًا|بعد \\d+ يوم.*)"));
        // The fasting row: in Ramadan, or on a Monday or Thursday fast, with its start and end.
        int d = Integer.parseInt(h[0]);
        // h[0] is the day number and h[1] the month's first word; fasting is barred on 1 Shawwal
        // and on 10–13 Dhu al-Hijjah.
        boolean forbidden = hijri.startsWith("1 شوّال") || hijri.contains("ذو الحجة") && d >= 10 && d <= 13;
        boolean fast = h[1].equals("رمضان") || (dow == Calendar.MONDAY || dow == Calendar.THURSDAY) && !forbidden;
        assertEquals(fast ? View.VISIBLE : View.GONE, a.binding.pagePrayer.fastRow.getVisibility());
        if (fast) {
            // Start and end are the first and fourth rows' times.
            assertTrue(text(a.binding.pagePrayer.fastText).endsWith("الإمساك " + text(a.prayerRows[0].timeText)
                    + " · الإفطار " + text(a.prayerRows[3].timeText)));
        }
        // One day more in the Hijri offset setting moves the Hijri dates on.
        a.binding.pagePrayer.adhanButton.performClick();
        idle();
        tap("تعديل التاريخ الهجري");
        tap("يوم أكثر (+1)");
        assertEquals(1, prefs.getInt("hijri_offset", 0));
        int moved = Integer.parseInt(text(a.binding.pageHome.hijriText).split(" ")[0]);
        // The day moves on by one, or wraps to 1 at the end of a month.
        assertTrue(hijri, moved == d + 1 || moved == 1);
        assertTrue(text(a.binding.pagePrayer.todayText).contains(" " + moved + " "));
    }

    @Test
    public void firstRunWalksThroughTheAllowLaterDialogsThenLooksUpTheLocation() {
        // Without the flag, launch runs the first-run dialogs in the order answered below.
        prefs.edit().remove("onboard_done").commit();
        // The manufacturer is set before launch; the flow this test expects includes an autostart
        // dialog.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        answer("الإشعارات", DialogInterface.BUTTON_NEGATIVE);
        answer("الموقع", DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(FINE, COARSE);
        // The grant comes first so that permission checks agree with the result, where 0 is
        // PERMISSION_GRANTED.
        a.onRequestPermissionsResult(100, new String[]{FINE, COARSE}, new int[]{0, 0});
        idle();
        shadowOf(a).clearNextStartedActivities();
        answer("تشغيل GPS", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        c.pause().resume();
        idle();
        answer("العمل في الخلفية", DialogInterface.BUTTON_NEGATIVE);
        // After declining the background dialog, onboarding still isn't done; the flag is set only
        // once the autostart step has returned.
        assertFalse(prefs.getBoolean("onboard_done", false));
        answer("التشغيل التلقائي", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        c.pause().resume();
        idle();
        assertTrue(prefs.getBoolean("onboard_done", false));
        assertTrue(a.locating);
    }

    @Test
    public void appSettingsSwitchTogglesTheOrbDockAndTheBottomBar() {
        MainActivity a = launch().get();
        a.binding.pageHome.settingsButton.performClick();
        idle();
        tap("الشريط السفلي الدائري");
        // The default is the opposite of the expected value, so a missing key fails.
        assertFalse(prefs.getBoolean("nav_radial", true));
        assertEquals(View.VISIBLE, a.binding.navBar.getVisibility());
        assertEquals(View.GONE, a.binding.navDock.getVisibility());
        tap("الشريط السفلي الدائري");
        assertTrue(prefs.getBoolean("nav_radial", false));
        assertEquals(View.GONE, a.binding.navBar.getVisibility());
        assertEquals(View.VISIBLE, a.binding.navDock.getVisibility());
    }

    @Test
    public void adhanSheetSavesItsSwitchesVolumeAndChoicesAndReArmsTheAlarms() {
        saveMakkah();
        MainActivity a = launch().get();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        a.binding.pagePrayer.adhanButton.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        String[][] switches = {{"الأذان", "adhan_on"}, {"تنبيه قبل الأذان بـ 10 دقائق", "pre_on"},
                {"عدّاد الصلاة في الإشعارات", "countdown_on"}, {"تذكير سورة الكهف يوم الجمعة", "kahf_on"},
                {"تذكير صيام الاثنين والخميس", "fast_on"}, {"تنبيه المناسبات الهجرية", "occasions_on"},
                {"تذكير السحور في رمضان", "suhoor_on"}};
        for (String[] sw : switches) {
            // Drains every alarm already scheduled, since getNextScheduledAlarm removes what it
            // returns. The peek after each tap then sees only alarms that this switch re-armed.
            while (alarms.getNextScheduledAlarm() != null) {
            }
            tap(sw[0]);
            // Default true, so only a saved false passes.
            assertFalse(sw[1], prefs.getBoolean(sw[1], true));
            assertNotNull(sw[1], alarms.peekNextScheduledAlarm());
        }
        // The countdown switch brings notification 10 back at once, and takes it away.
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        // The loop has turned the countdown off, so notification 10 is absent until the switch is
        // turned back on.
        assertNull(nm.getNotification(10));
        tap("عدّاد الصلاة في الإشعارات");
        assertNotNull(nm.getNotification(10));
        tap("عدّاد الصلاة في الإشعارات");
        assertNull(nm.getNotification(10));
        // The volume: saved while it moves, a short preview when it is let go.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        SeekBar volume = (SeekBar) find(sheet.getWindow().getDecorView(), v -> v instanceof SeekBar);
        SeekBar.OnSeekBarChangeListener slider = shadowOf(volume).getOnSeekBarChangeListener();
        // The listener is called directly, in the order a real drag would call it.
        slider.onStartTrackingTouch(volume);
        slider.onProgressChanged(volume, 40, true);
        slider.onStopTrackingTouch(volume);
        assertEquals(40, prefs.getInt("adhan_volume", 100));
        assertTrue(a.mediaPlayer.isPlaying());
        // After 5 s the preview has ended and the activity has dropped its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(a.mediaPlayer);
        // The choices save and recompute the times.
        String asr = text(a.prayerRows[2].timeText), isha = text(a.prayerRows[4].timeText);
        tap("طريقة حساب المواقيت");
        tap("أم القرى");
        // The default 19 differs from 4, so a missing key fails.
        assertEquals(4, prefs.getInt("calc_method", 19));
        assertFalse(isha.equals(text(a.prayerRows[4].timeText)));
        // The sheet is named here because the latest dialog is the picker just used, not the
        // sheet.
        tap(sheet, "وقت العصر");
        tap("المذهب الحنفي");
        assertEquals(1, prefs.getInt("calc_school", 0));
        assertFalse(asr.equals(text(a.prayerRows[2].timeText)));
        tap(sheet, "وقت تذكير الكهف");
        tap("الجمعة بعد العصر");
        assertEquals(2, prefs.getInt("kahf_when", 0));
        // The sheet's row now shows the chosen option as its summary.
        assertNotNull(find(sheet, "الجمعة بعد العصر"));
        // The background entry opens the app's page in the device settings.
        tap(sheet, "إعدادات الخلفية للجهاز");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutShowsThePrivacyPolicyTheWebsiteAndTheCopyright() {
        MainActivity a = launch().get();
        a.binding.pageHome.aboutButton.performClick();
        idle();
        assertTrue(text(a.binding.pageAbout.copyrightText).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        a.binding.pageAbout.privacyText.performClick();
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("سياسة الخصوصية", shadowOf(policy).getTitle().toString());
        assertEquals(a.getString(R.string.privacy_policy), shadowOf(policy).getMessage().toString());
        a.binding.pageAbout.websiteButton.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The site opens as ACTION_VIEW on the fixed address.
        assertEquals("https://developer.example/", web.getDataString());
    }

    @Test
    public void newerVersionOffersTheUpdateWhichDownloadsChecksAndInstallsAfterThePermission() throws Exception {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        awaitUpdateCheck();
        InstallController installer = a.updateChecker;
        // The offer appears from the server's answer: version name 1.1, not forced, so "later" is
        // shown.
        assertTrue(installer.isShowing());
        assertNotNull(find(installer.dialog, "يتوفر تحديث أثر 1.1"));
        assertNull(find(installer.dialog, "تحديث إجباري"));
        assertEquals(View.VISIBLE, installer.laterButton.getVisibility());
        // Without the install permission the settings open; back with it, the download starts.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        installer.installButton.performClick();
        // State 2 is waiting for the install permission, 3 is downloading, and 4 means the APK was
        // saved and the install intent was sent.
        assertEquals(2, installer.state);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The resume checks the permission again; once allowed, the download starts and the
        // progress bar shows.
        c.pause().resume();
        assertEquals(3, installer.state);
        assertEquals(View.VISIBLE, installer.progressBar.getVisibility());
        await(() -> installer.state == 4);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is kept under the cache's updates folder, named after version 2.
        assertTrue(new File(app.getCacheDir(), "updates/alrerex-2.apk").isFile());
        installer.laterButton.performClick();
        assertFalse(installer.isShowing());
    }

    @Test
    public void versionThatIsNotNewerIsNotOfferedAndOnStartAsksAtMostEveryTenMinutes() throws Exception {
        // The lookup comes first so the package's info exists before its version code is raised to
        // 2, the latest on offer, which leaves nothing newer.
        app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        awaitUpdateCheck();
        assertFalse(a.updateChecker.isShowing());
        long asked = a.lastUpdateCheck;
        // A restart inside the ten-minute gap doesn't ask again.
        c.stop().start();
        assertEquals(asked, a.lastUpdateCheck);
        // Ten minutes later the next start asks again.
        a.lastUpdateCheck -= 600001L;
        prefs.edit().remove("update_time").commit();
        c.stop().start();
        awaitUpdateCheck();
    }

    @Test
    public void forcedUpdateBlocksLaterAndBackAndRejectsADownloadWithAnotherHash() throws Exception {
        // Granted up front, so install goes straight to the download.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The answer of an earlier check, kept by the app: a forced update whose file has another hash.
        prefs.edit().putString("update_json", "{\"latest\":2,\"versionName\":\"1.1\",\"forced\":true,"
                + "\"url\":\"https://updates.example/apk/alrerex-2.apk\",\"sha256\":\"" + "0".repeat(64) + "\"}").commit();
        MainActivity a = launch().get();
        InstallController installer = a.updateChecker;
        assertTrue(installer.isShowing());
        assertNotNull(find(installer.dialog, "تحديث إجباري"));
        assertEquals(View.GONE, installer.laterButton.getVisibility());
        // Both back events are swallowed while the update is forced.
        installer.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        installer.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(installer.isShowing());
        // After the live check, info is still marked forced.
        awaitUpdateCheck();
        assertTrue(installer.info.forced);
        installer.installButton.performClick();
        // State 5 is the failed download; the rejected file is deleted and not kept.
        await(() -> installer.state == 5);
        assertEquals("ملف التحديث لا يطابق النسخة المعروضة، أعد المحاولة.", text(installer.statusText));
        assertFalse(new File(app.getCacheDir(), "updates/alrerex-2.apk").exists());
    }

    @Test
    public void volumeKeyStopsThePlayingAdhan() {
        MainActivity a = launch().get();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // With nothing playing, the key isn't consumed and the system handles the volume.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Started with idx 1, the service begins playing the registered sound and sets its static
        // running flag.
        AdhanService adhan = Robolectric.buildService(AdhanService.class, new Intent(app, AdhanService.class).putExtra("idx", 1))
                .create().startCommand(0, 1).get();
        idle();
        assertTrue(AdhanService.running);
        // The key is consumed, and a stop intent is sent to the service. Robolectric only records
        // that intent, so the test hands it to the same instance itself.
        assertTrue(a.dispatchKeyEvent(down));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.alrerex.app.ADHAN_STOP", stop.getAction());
        adhan.onStartCommand(stop, 0, 2);
        assertFalse(AdhanService.running);
    }
}
