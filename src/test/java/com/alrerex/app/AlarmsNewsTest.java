/*
 * Robolectric tests for the item list behind the alarms, for NewsJob, and for the two page
 * bridges. The tests check that items stored in preferences arm one alarm at the soonest time and
 * are re-armed after boot. They check that firing posts or starts something for each kind and
 * drops late items. They also cover the periodic news job, the khatma rooms saved by KhBridge, and
 * AlrerexBridge's flag, permission, adhan and share calls. A stub server is started before each
 * test, and the job's network results come from it. Job and alarm work finishes off the main
 * thread, so await polls for it.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmsNewsTest {
    private Application app;
    private SharedPreferences sp;
    /**
     * Shadow of the system alarm manager, used to look at, cancel and fire the single item alarm.
     */
    private ShadowAlarmManager alarms;
    private long now;

    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        sp = AlrerexAlarms.sp(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        now = System.currentTimeMillis();
    }

    /**
     * Fields: t is the fire time in milliseconds, k the kind, ti the title, b the body and id the
     * notification id.
     */
    private static JSONObject item(long t, String k, String ti, int id) throws Exception {
        return new JSONObject().put("t", t).put("k", k).put("ti", ti).put("b", "نص").put("id", id);
    }

    /**
     * Polls every 20 ms and idles the main looper each pass so background work can hand results
     * back. It fails after 20 seconds. The last idle flushes the final callbacks.
     */
    private void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /**
     * Asks for video capture from the given host and reports whether grant was called.
     */
    private static boolean camera(String host) {
        boolean[] granted = {false};
        AlrerexBridge.onPerm(new android.webkit.PermissionRequest() {
            @Override public android.net.Uri getOrigin() { return android.net.Uri.parse("https://" + host + "/index.html"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = true; }
            @Override public void deny() {}
        });
        return granted[0];
    }

    private static String title(Notification n) { return n.extras.getString(Notification.EXTRA_TITLE); }

    /** Runs the job as the JobScheduler would and returns whether it asked to be retried. */
    private boolean runJob() throws Exception {
        NewsJob job = Robolectric.buildService(NewsJob.class).create().get();
        // true means the job's work goes on asynchronously, so the test waits for jobFinished and
        // then returns its reschedule flag.
        assertTrue(job.onStartJob(null));
        await(() -> shadowOf(job).getIsJobFinished());
        return shadowOf(job).getIsRescheduleNeeded();
    }

    @Test
    public void itemsArmOneAlarmAtTheSoonestAndBootReArmsIt() throws Exception {
        // Item 1 is five minutes past, item 2 is due in two hours, and item 3 is due in one hour.
        JSONArray a = new JSONArray().put(item(now - 5 * 60_000, "azkar", "فات", 1))
                .put(item(now + 7_200_000, "azkar", "بعد ساعتين", 2)).put(item(now + 3_600_000, "kahf", "بعد ساعة", 3));
        AlrerexAlarms.setItems(app, a.toString());
        List<JSONObject> kept = AlrerexAlarms.load(app);
        // The past item is dropped and the rest are ordered by time, so id 3 comes first.
        assertEquals(2, kept.size());
        assertEquals(3, kept.get(0).getInt("id"));
        // Only one alarm is kept, set at the soonest item.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm al = alarms.peekNextScheduledAlarm();
        assertEquals(now + 3_600_000, al.triggerAtTime);
        assertEquals(AlrerexReceiver.class.getName(), shadowOf(al.operation).getSavedIntent().getComponent().getClassName());

        // A malformed batch keeps the stored list and its alarm.
        AlrerexAlarms.setItems(app, "[{\"t\":");
        assertEquals(2, AlrerexAlarms.load(app).size());

        // A reboot clears the alarm; the boot broadcast arms it again.
        app.getSystemService(AlarmManager.class).cancel(AlrerexAlarms.alarmPi(app));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AlrerexBoot.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(now + 3_600_000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // An empty list leaves no alarm at all.
        AlrerexAlarms.setItems(app, "[]");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmFiresDueItemsByKindDropsLateOnesAndReArms() throws Exception {
        // Done counts for d1 and d2, and a streak of 4, that the streak items read.
        sp.edit().putInt("done_d1", 3).putInt("done_d2", 5).putInt("streak", 4).commit();
        JSONArray a = new JSONArray()
                .put(item(now - 11 * 60_000, "azkar", "متأخر", 11))
                .put(item(now - 60_000, "azkar", "ذكر", 12))
                .put(item(now - 30_000, "streak", "", 13).put("d", "d1"))
                .put(item(now - 30_000, "streak", "", 14).put("d", "d2"))
                .put(item(now, "short", "حان الآن موعد صلاة المغرب", 0).put("d", "test"))
                .put(item(now, "adhan", "أذان العصر", 16))
                .put(new JSONObject().put("t", now).put("k", "upd"))
                .put(item(now + 3_600_000, "azkar", "لاحقاً", 15));
        // Written straight to preferences, so only scheduleNext arms the alarm.
        sp.edit().putString("items", a.toString()).commit();
        AlrerexAlarms.scheduleNext(app);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing is handled off the main thread, so the test waits until the next alarm is armed
        // again.
        await(() -> alarms.peekNextScheduledAlarm() != null);

        assertNull(posted(11));
        assertEquals("ذكر", title(posted(12)));
        assertEquals("أذكار عشوائية", app.getSystemService(NotificationManager.class).getNotificationChannel("azkar").getName());
        // Only the d1 streak item posts, and its text carries the streak count of 4.
        assertTrue(posted(13).extras.getString(Notification.EXTRA_TEXT).contains("4 يوم"));
        assertNull(posted(14));
        assertEquals("حان الآن موعد صلاة المغرب", title(posted(7411)));
        assertEquals(ShortSoundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent adhan = shadowOf(app).getNextStartedService();
        assertEquals(AdhanService.class.getName(), adhan.getComponent().getClassName());
        assertEquals(2, adhan.getIntExtra("idx", -1));
        assertEquals("تحديث جديد لأثر 1.1", title(posted(9001)));

        // Left: the later item and the update check a day on; the alarm is at the later item.
        List<JSONObject> left = AlrerexAlarms.load(app);
        assertEquals(2, left.size());
        assertEquals(15, left.get(0).getInt("id"));
        assertEquals("upd", left.get(1).getString("k"));
        assertTrue(Math.abs(left.get(1).getLong("t") - now - 86_400_000L) < 60_000);
        assertEquals(now + 3_600_000, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void newsJobIsScheduledOnceAndNotifiesNewNewsAndEachVersionOnce() throws Exception {
        NewsJob.ensure(app);
        // Calling ensure a second time must not add a second job.
        NewsJob.ensure(app);
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(NewsJob.JOB_ID, jobs.get(0).getId());
        assertEquals(30 * 60_000L, jobs.get(0).getIntervalMillis());

        // First run: the news ids are only recorded; version 2 is newer than 1.
        assertFalse(runJob());
        assertNull(posted(9100));
        // On the first run all three news ids are only recorded, with nothing posted under 9100.
        assertEquals(3, new JSONArray(sp.getString("news_seen", "")).length());
        assertEquals("تحديث جديد لأثر 1.1", title(posted(9001)));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.cancelAll();
        // Leaving one id unseen makes it post under 9100. The version notice is not posted again
        // once it has been notified.
        sp.edit().putString("news_seen", "[\"n-2024-02\",\"n-2024-01\"]").commit();
        assertFalse(runJob());
        assertEquals("ختمة رمضان الجماعية", title(posted(9100)));
        assertNull(posted(9001));

        // News switched off; and an installed version as new as version.json's is not told of.
        nm.cancelAll();
        // News is turned off, the version record is cleared, and the installed versionCode is set
        // to 2 to match the server's.
        sp.edit().putString("news_seen", "[\"n-2024-01\"]").putBoolean("news_on", false).remove("upd_notified").commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertFalse(runJob());
        assertNull(posted(9100));
        assertNull(posted(9001));
        // The seen list still fills up while news is off.
        assertEquals(3, new JSONArray(sp.getString("news_seen", "")).length());
    }

    @Test
    public void khatmaRoomsSavedByThePageArePolledForReminders() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        KhBridge bridge = new KhBridge(page);
        String rooms = "[{\"code\":\"KH7Q2A\",\"mid\":\"m1\",\"tok\":\"t-a1f3\",\"name\":\"ختمة العائلة\"},"
                + "{\"code\":\"RMD24X\",\"mid\":\"m1\",\"tok\":\"t-r1x1\"}]";
        bridge.save(rooms);
        // A single object is not saved, and neither is an array with a 20000-character element, so
        // the stored value is unchanged.
        bridge.save("{\"code\":\"KH7Q2A\"}");
        bridge.save("[\"" + "x".repeat(20000) + "\"]");
        SharedPreferences kh = app.getSharedPreferences("alrerex_kh", Context.MODE_PRIVATE);
        assertEquals(rooms, kh.getString("rooms", ""));

        // Runs the job that polls the saved rooms.
        runJob();
        Set<String> from = new HashSet<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (!"news".equals(n.getChannelId())) continue;
            from.add(title(n));
            // Each room reminder sits on the news channel, and its text names the room.
            assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("«ختمة"));
        }
        assertEquals(Set.of("تذكير لطيف من مريم", "تذكير لطيف من يوسف", "تذكير لطيف من خالد"), from);
    }

    @Test
    public void bridgeCallsReachTheAlarmsFlagsPermissionsAdhanAndShare() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AlrerexBridge b = new AlrerexBridge(page);
        assertEquals(1, b.version());
        // Keys left out of the JSON still come out true.
        b.setFlags("{\"news\":false}");
        assertFalse(sp.getBoolean("news_on", true));
        assertTrue(sp.getBoolean("upd_on", false));
        b.setItems(new JSONArray().put(item(now + 60000, "kahf", "الكهف", 1)).toString());
        // The test item sorts ahead of the kahf item one minute away, so both are pending.
        b.test(30, "streak", "سلسلة", "نص", "default");
        assertEquals(2, b.pending());
        assertEquals("test", AlrerexAlarms.load(app).get(0).getString("d"));
        // Stores the day's done count under done_ plus the date, and the streak.
        b.setDone("2026-12-15", 3, 4);
        assertEquals(3, sp.getInt("done_2026-12-15", 0));
        assertEquals(4, sp.getInt("streak", 0));

        assertFalse(b.notifOk() || b.locOk() || b.camOk());
        b.askNotif();
        b.askLoc();
        b.askCam();
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 23 belongs to the last of the three requests.
        assertEquals(23, shadowOf(page).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
        assertTrue(b.notifOk() && b.locOk() && b.camOk());
        // The web view gets the camera only for the app's own pages, not a host that merely holds their name.
        assertTrue(camera("appassets.androidplatform.net"));
        // A host that only starts with the app's own host name is refused.
        assertFalse(camera("appassets.androidplatform.net.example.com"));
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(b.exactOk());
        b.askExact();
        shadowOf(Looper.getMainLooper()).idle();
        // With exact alarms denied, askExact opens the system screen that grants them.
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(page).getNextStartedActivity().getAction());

        b.stopAdhan();
        assertEquals("com.alrerex.app.ADHAN_STOP", shadowOf(page).getNextStartedService().getAction());

        // The bytes begin with the PNG signature. The image is saved to MediaStore, and a chooser
        // shares it with the given text.
        assertTrue(b.shareImage(android.util.Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, 0), "آية"));
        android.content.ContentValues row = shadowOf(page.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/Alrerex", row.getAsString(android.provider.MediaStore.Images.Media.RELATIVE_PATH));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("آية", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
