/*
 * Starts the app on a Robolectric runtime with a stored Hijri offset and a file in the cache, then
 * checks what onCreate leaves behind: the offset is clamped into HijriCalendar.offset, the cache
 * directory is emptied but kept, cache_clean_ver is recorded and both notification channels exist.
 * A second onCreate, with the version already stored, must leave a new cache file alone.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.HijriCalendar;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startClampsHijriOffsetEmptiesCachesOnceAndCreatesChannels() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("alrerex_prefs", Context.MODE_PRIVATE);
        // Removing cache_clean_ver makes the first onCreate treat the cache as not yet cleaned.
        // The stored offset 5 is expected back as 1.
        sp.edit().putInt("hijri_offset", 5).remove("cache_clean_ver").commit();
        File stale = new File(app.getCacheDir(), "stale.tmp");
        assertTrue(stale.createNewFile());

        app.onCreate();

        assertEquals(1, HijriCalendar.offset);
        assertFalse(stale.exists());
        assertTrue(app.getCacheDir().exists());
        assertEquals(8, sp.getInt("cache_clean_ver", 0));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("adhan_v3"));
        assertNotNull(nm.getNotificationChannel("reminders"));

        // The cleanup runs once: a later start keeps the cache.
        assertTrue(stale.createNewFile());
        // -4 is expected back as -1, so the clamp holds on the negative side too.
        sp.edit().putInt("hijri_offset", -4).commit();
        app.onCreate();
        assertTrue(stale.exists());
        assertEquals(-1, HijriCalendar.offset);
    }
}
