/*
 * Drives focus mode end to end on Robolectric. FocusBridge starts, stops and schedules sessions,
 * and FocusStore holds the end time that every part reads. The receivers FocusEnd and FocusAuto
 * end or start sessions, FocusBoot re-arms them after a reboot, and FocusService shows a
 * foreground notification and an overlay over apps that come to the front. Permissions are faked
 * through the app-ops and settings shadows, usage events are fed to the UsageStatsManager shadow,
 * and the main looper is advanced so the service sees them.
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
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

/** Focus mode as the page (FocusBridge), the alarms (FocusEnd, FocusAuto) and a reboot drive it. */
@RunWith(RobolectricTestRunner.class)
public class FocusModeTest {
    Application app;
    FocusBridge page;
    ShadowAlarmManager alarms;

    @Before public void setUp() {
        app = RuntimeEnvironment.getApplication();
        page = new FocusBridge(Robolectric.buildActivity(Activity.class).setup().get());
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Sets the usage-stats app op for this uid and package, and the overlay flag, so either
     * permission can be granted or withdrawn on its own mid-test.
     */
    void grant(boolean usage, boolean overlay) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), usage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /** The alarm armed for the given receiver, or null. */
    ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Matches on the class name saved in each alarm's PendingIntent. Alarms with no operation
        // are skipped, and the first match wins.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (a.operation != null && receiver.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        return null;
    }

    /**
     * Drains the started-service queue until a FocusService start, dropping other services on the
     * way. Because the queue is consumed, a second call only sees starts made after the first.
     */
    Intent nextFocusServiceStart() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (FocusService.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** pkg came to the front a moment ago; later calls are later moments. */
    long moment = System.currentTimeMillis() - 10000;
    /**
     * Each event is stamped 100 ms after the previous one, starting 10 s in the past. The latest
     * call is therefore always the newest event, and none lies in the future.
     */
    void resumed(String pkg) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, moment += 100,
                UsageEvents.Event.ACTIVITY_RESUMED);
    }

    /**
     * Advances the main looper 700 ms per tick. The tests treat one tick as enough time for the
     * service to act on a new event or a changed permission.
     */
    void ticks(int n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700L * n)); }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; returns null
     * if none does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
            View r = find(((ViewGroup) v).getChildAt(j), text); if (r != null) return r;
        }
        return null;
    }

    @Test public void pageOpensPermissionScreensAndListsOtherApps() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FocusBridge bridge = new FocusBridge(a);
        assertEquals(2, bridge.version());
        bridge.askUsage();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        bridge.askOverlay();
        Intent overlay = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay settings screen is opened for this package only, through a package: URI.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        bridge.askBattery();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // The same package is registered twice and the app's own package once. apps() must list
        // one entry, so duplicates collapse and the app itself is left out; each entry has keys p
        // (package) and l (label).
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : new String[]{"com.example.quran", "com.example.quran", app.getPackageName()}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            ri.nonLocalizedLabel = "Quran";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);
        }
        JSONArray apps = new JSONArray(bridge.apps());
        assertEquals(1, apps.length());
        assertEquals("com.example.quran", apps.getJSONObject(0).getString("p"));
        assertEquals("Quran", apps.getJSONObject(0).getString("l"));
    }

    @Test public void startNeedsBothPermissions() {
        // Either permission alone is refused. A refused start leaves no end time, no end alarm and
        // no service start.
        grant(true, false);
        assertFalse(page.start(30));
        grant(false, true);
        assertFalse(page.start(30));
        assertEquals(0, page.endAt());
        assertNull(alarmFor(FocusEnd.class));
        assertNull(nextFocusServiceStart());
    }

    @Test public void sessionCoversBlockedAppsUntilEndedTwice() {
        grant(true, true);
        assertTrue(page.usageOk() && page.overlayOk());
        long before = System.currentTimeMillis();
        assertTrue(page.start(30));
        long end = page.endAt();
        // The end is the start time plus 30 minutes, so it must fall between the clock read before
        // start and the clock read after it.
        assertTrue(end >= before + 30 * 60000L && end <= System.currentTimeMillis() + 30 * 60000L);
        assertEquals(end, alarmFor(FocusEnd.class).triggerAtTime);
        Intent start = nextFocusServiceStart();
        assertNotNull(start);

        ServiceController<FocusService> sc = Robolectric.buildService(FocusService.class, start).create().startCommand(0, 1);
        FocusService svc = sc.get();
        assertEquals(7711, shadowOf(svc).getLastForegroundNotificationId());
        Notification n = shadowOf(svc).getLastForegroundNotification();
        assertEquals("تركيز وقت الصلاة", n.extras.getString(Notification.EXTRA_TITLE));
        // A few seconds may pass before the notification is built, so the remaining time may read
        // 29:5x or 30:00.
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).matches("تنتهي بعد (29:5\\d|30:00)"));

        // Another app comes to the front: the overlay covers it.
        resumed("com.example.game");
        ticks(1);
        assertNotNull(svc.overlay);
        assertNotNull(find(svc.overlay, "وقت الصلاة"));
        assertTrue(svc.countdown.getText().toString().matches("متبقي (29:5\\d|30:00)"));

        // An app the page allows is left alone.
        page.setAllow("com.example.quran,com.example.notes");
        // setAllow takes a comma-separated package list, and allow() returns it unchanged.
        assertEquals("com.example.quran,com.example.notes", page.allow());
        resumed("com.example.quran");
        ticks(1);
        assertNull(svc.overlay);

        // "Back to the app" hides the overlay and opens the app.
        resumed("com.example.game");
        ticks(1);
        find(svc.overlay, "العودة إلى أثر").performClick();
        assertNull(svc.overlay);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Ending early takes two taps.
        resumed("com.example.game");
        ticks(1);
        View endBtn = find(svc.overlay, "إنهاء التركيز مبكرًا");
        // The first tap only turns the button label into a confirmation prompt, and the service
        // keeps running until the second tap.
        endBtn.performClick();
        assertEquals("اضغط مرة أخرى خلال ٥ ثوانٍ للتأكيد", ((TextView) endBtn).getText().toString());
        assertFalse(shadowOf(svc).isStoppedBySelf());
        endBtn.performClick();
        // Stopping ends the whole session: the overlay is gone, the stored end is 0 and the end
        // alarm is cancelled.
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertNull(svc.overlay);
        assertEquals(0, page.endAt());
        assertNull(alarmFor(FocusEnd.class));
    }

    @Test public void sessionEndsWhenAPermissionIsWithdrawn() {
        grant(true, true);
        page.start(10);
        FocusService svc = Robolectric.buildService(FocusService.class, nextFocusServiceStart()).create().startCommand(0, 1).get();
        resumed("com.example.game");
        ticks(1);
        assertNotNull(svc.overlay);
        // Withdrawing the overlay permission mid-session makes the service stop itself on the next
        // tick and clear FocusStore.
        grant(true, false);
        ticks(1);
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertNull(svc.overlay);
        assertEquals(0, FocusStore.endAt(app));
    }

    @Test public void endAlarmStopsTheSessionAndPageStopClearsIt() {
        grant(true, true);
        page.start(1);
        ShadowAlarmManager.ScheduledAlarm endAlarm = alarmFor(FocusEnd.class);
        // A later session set after this alarm was armed is left alone.
        alarms.fireAlarm(endAlarm);
        // Firing the alarm while the stored end is still ahead must leave the session running.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.endAt() > 0);

        // The end time comes.
        FocusStore.setEnd(app, System.currentTimeMillis() - 1);
        // start(1) arms a fresh end alarm but also overwrites the end, so the end is pushed into
        // the past again before that alarm fires. The receiver then clears the end and stops the
        // service.
        page.start(1);
        FocusStore.setEnd(app, System.currentTimeMillis() - 1);
        alarms.fireAlarm(alarmFor(FocusEnd.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FocusStore.endAt(app));
        assertEquals(FocusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A service started with no active session stops at once.
        FocusService late = Robolectric.buildService(FocusService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(late).isStoppedBySelf());

        page.start(5);
        page.stop();
        assertEquals(0, page.endAt());
        assertNull(alarmFor(FocusEnd.class));
    }

    @Test public void autoScheduleStartsASessionAtTheNextSlot() throws Exception {
        long now = System.currentTimeMillis();
        // The slots are unordered: 3 h ahead, 1 h ahead and 1 min past. The armed alarm must be
        // the earliest future slot, now + 1 h.
        String sched = "[{\"t\":" + (now + 3 * 3600000L) + "},{\"t\":" + (now + 3600000L) + "},{\"t\":" + (now - 60000L) + "}]";
        page.setAuto(true, 20, sched);
        JSONObject auto = new JSONObject(page.auto());
        assertTrue(auto.getBoolean("on"));
        assertEquals(20, auto.getInt("min"));
        ShadowAlarmManager.ScheduledAlarm slot = alarmFor(FocusAuto.class);
        assertEquals(now + 3600000L, slot.triggerAtTime);

        // Without the permissions the slot passes, and the next one stays armed.
        grant(true, false);
        alarms.fireAlarm(slot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FocusStore.endAt(app));
        assertNotNull(alarmFor(FocusAuto.class));

        grant(true, true);
        alarms.fireAlarm(alarmFor(FocusAuto.class));
        shadowOf(Looper.getMainLooper()).idle();
        long end = FocusStore.endAt(app);
        // The session lasts the stored 20 minutes from the firing time. The lower bound allows a
        // minute of slack after now.
        assertTrue(end > now + 19 * 60000L && end <= System.currentTimeMillis() + 20 * 60000L);
        assertNotNull(nextFocusServiceStart());
        assertEquals(end, alarmFor(FocusEnd.class).triggerAtTime);
        // Starting a session does not disarm the schedule.
        assertNotNull(alarmFor(FocusAuto.class));

        page.setAuto(false, 20, sched);
        assertNull(alarmFor(FocusAuto.class));
        // A schedule that is not JSON arms nothing.
        page.setAuto(true, 20, "not json");
        assertNull(alarmFor(FocusAuto.class));
    }

    @Test public void rebootRestoresAnActiveSessionAndClearsAnEndedOne() {
        grant(true, true);
        long end = System.currentTimeMillis() + 15 * 60000L;
        FocusStore.setEnd(app, end);
        page.setAuto(true, 15, "[{\"t\":" + (end + 3600000L) + "}]");
        // A reboot loses every alarm.
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // These cancels match the armed alarms because FocusAlarm.pi builds the same
        // PendingIntent, keyed by receiver class and request code 7701 or 7702.
        am.cancel(FocusAlarm.pi(app, FocusEnd.class, 7701));
        am.cancel(FocusAlarm.pi(app, FocusAuto.class, 7702));
        // FocusBoot must re-arm both alarms from FocusStore and the saved schedule, and restart
        // the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, FocusBoot.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(end, alarmFor(FocusEnd.class).triggerAtTime);
        assertEquals(end + 3600000L, alarmFor(FocusAuto.class).triggerAtTime);
        assertNotNull(nextFocusServiceStart());

        // An end already past at boot is cleared rather than restored, and no service starts.
        FocusStore.setEnd(app, System.currentTimeMillis() - 1000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, FocusBoot.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FocusStore.endAt(app));
        assertNull(nextFocusServiceStart());
    }
}
