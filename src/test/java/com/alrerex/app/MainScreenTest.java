/*
 * Robolectric tests of MainActivity's frame: launch with the splash, tab switching by bar, radial
 * menu, orb drag and swipe, the order in which back closes things, and tab survival across
 * recreation. launch, settle and await are static and package-visible, and HomeSettingsTest reuses
 * them. Touches are built at screen points and shifted into each view's own frame before dispatch.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.Ui;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Past the first-run dialogs.
        app.getSharedPreferences("alrerex_prefs", 0).edit().putBoolean("onboard_done", true).commit();
    }

    /**
     * Built from the launcher intent as the system would; setup runs create through visible, then
     * settle lets delayed work finish.
     */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
        settle();
        return c;
    }

    static void settle() {
        // Four seconds of looper time, enough for the delayed work these tests wait on, such as
        // the splash leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void launcherOpensHomeWithDatesClockAndLocationPrompt() {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create runs first, so the test can see the splash still attached before start.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).create();
        MainActivity a = c.get();
        View splash = a.splashOverlay.overlay;
        assertNotNull(splash.getParent());
        c.start().postCreate(null).resume().visible();
        settle();
        assertNull(splash.getParent());
        assertEquals(0, a.currentTab);
        assertTrue(text(a.binding.pageHome.dateText).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertTrue(text(a.binding.pageHome.hijriText).endsWith("هـ"));
        // No location is saved, so the home pill prompts for one.
        assertEquals("اضغط لتحديد موقعك", text(a.binding.pageHome.locationText));
        assertEquals(View.VISIBLE, a.binding.pageHome.clock.getVisibility());
    }

    /**
     * Converts a screen point into the view's frame, e.g. a view at (100, 200) turns the point
     * (150, 260) into (50, 60). The event is recycled after dispatch.
     */
    private static void touch(View v, int action, float screenX, float screenY) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, screenX, screenY, 0);
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Screen point in the middle of the radial menu's segment for the tab. */
    private static float[] segmentPoint(RadialMenuView menu, int tab) {
        // Runs past the end, throwing, if no item has that id.
        int i = 0;
        while (menu.items[i].id != tab) i++;
        // Each index spans 45°, so its middle is at 45·i + 22.5, e.g. 112.5° for index 2. The
        // radius is midway between the inner and outer edges. y is subtracted because screen y
        // grows downward.
        double angle = Math.toRadians(45 * i + 22.5);
        float r = (menu.innerRadius + menu.outerRadius) / 2f;
        int[] at = new int[2];
        menu.getLocationOnScreen(at);
        return new float[]{at[0] + menu.centerX + (float) (r * Math.cos(angle)), at[1] + menu.centerY - (float) (r * Math.sin(angle))};
    }

    @Test
    public void tabsChangeByBarOrbMenuAndSwipe() {
        // Written before launch, which reads it for the bottom bar.
        app.getSharedPreferences("alrerex_prefs", 0).edit().putBoolean("nav_radial", false).commit();
        MainActivity a = launch().get();
        assertEquals(View.VISIBLE, a.binding.navBar.getVisibility());
        assertEquals(View.GONE, a.binding.navDock.getVisibility());
        a.binding.navPrayer.performClick();
        settle();
        assertEquals(1, a.currentTab);
        assertEquals(View.VISIBLE, a.pageFor(1).getVisibility());
        assertEquals(View.GONE, a.pageFor(0).getVisibility());
        // The orb's colour and label follow the current tab.
        assertEquals(Ui.prayer, a.binding.navOrb.color);
        assertEquals("المواقيت", text(a.binding.lblNavOrb));

        app.getSharedPreferences("alrerex_prefs", 0).edit().putBoolean("nav_radial", true).commit();
        a = launch().get();
        assertEquals(View.GONE, a.binding.navBar.getVisibility());
        assertEquals(View.VISIBLE, a.binding.navDock.getVisibility());
        // A tap on the orb opens the menu; a tap on a segment opens its tab.
        a.binding.navOrb.performClick();
        settle();
        RadialMenuView menu = a.radialMenu;
        // State 1 is the open menu.
        assertEquals(1, menu.state);
        float[] quran = segmentPoint(menu, 2);
        touch(menu, android.view.MotionEvent.ACTION_DOWN, quran[0], quran[1]);
        touch(menu, android.view.MotionEvent.ACTION_UP, quran[0], quran[1]);
        settle();
        assertEquals(2, a.currentTab);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(Ui.quran, a.binding.navOrb.color);
        // A drag from the orb released on a segment opens that tab.
        View orb = a.binding.navOrb;
        int[] at = new int[2];
        orb.getLocationOnScreen(at);
        float ox = at[0] + orb.getWidth() / 2f, oy = at[1] + orb.getHeight() / 2f;
        float[] hadith = segmentPoint(menu, 3);
        touch(orb, android.view.MotionEvent.ACTION_DOWN, ox, oy);
        touch(orb, android.view.MotionEvent.ACTION_MOVE, hadith[0], hadith[1]);
        touch(orb, android.view.MotionEvent.ACTION_MOVE, hadith[0], hadith[1]);
        touch(orb, android.view.MotionEvent.ACTION_UP, hadith[0], hadith[1]);
        settle();
        assertEquals(3, a.currentTab);
        // A horizontal swipe on the pages moves to the neighbouring tab.
        View pages = a.binding.pagesHost;
        pages.getLocationOnScreen(at);
        float y = at[1] + pages.getHeight() / 2f;
        // A rightward drag across 60% of the width, starting from tab 3; the test expects tab 0.
        touch(pages, android.view.MotionEvent.ACTION_DOWN, at[0] + pages.getWidth() * 0.2f, y);
        touch(pages, android.view.MotionEvent.ACTION_MOVE, at[0] + pages.getWidth() * 0.8f, y);
        touch(pages, android.view.MotionEvent.ACTION_UP, at[0] + pages.getWidth() * 0.8f, y);
        settle();
        assertEquals(0, a.currentTab);
    }

    @Test
    public void backClosesTheMenuLeavesAboutAndOtherwiseLeavesTheApp() {
        MainActivity a = launch().get();
        a.binding.navOrb.performClick();
        settle();
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertEquals(View.GONE, a.radialMenu.getVisibility());
        assertFalse(a.isFinishing());
        a.binding.pageHome.aboutButton.performClick();
        settle();
        // About is tab 4; back returns to home before a further back leaves the app.
        assertEquals(4, a.currentTab);
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertEquals(0, a.currentTab);
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Polls for up to 20 s of wall-clock time. Each round runs 100 ms of looper time and then
     * sleeps 20 ms, so work on other threads can progress; the assert fails once the deadline
     * passes.
     */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * The first view, in pre-order, that is shown and has a click listener; null if there is none.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners() && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = clickable(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void backCollapsesThePlayerAndClosesAnOpenHadith() throws Exception {
        MainActivity a = launch().get();
        a.selectTab(2);
        // Playback starts only once the Quran data has loaded.
        await(() -> a.quranPlayer.dataLoaded);
        a.quranPlayer.playSuraById(1);
        settle();
        a.binding.playerMini.miniPanel.performClick();
        settle();
        assertTrue(a.playerScreen.expanded);
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertFalse(a.playerScreen.expanded);
        assertEquals(2, a.currentTab);

        a.selectTab(3);
        // Polls until the hadith cards are shown and can be clicked.
        await(() -> clickable((View) a.hadithPanel.viewHolder.cardPager) != null);
        clickable((View) a.hadithPanel.viewHolder.cardPager).performClick();
        settle();
        assertTrue(a.hadithSelected);
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertFalse(a.hadithSelected);
        assertEquals(3, a.currentTab);
        assertFalse(a.isFinishing());
    }

    @Test
    public void recreateKeepsTheTab() {
        ActivityController<MainActivity> c = launch();
        c.get().selectTab(2);
        settle();
        // The tab survives recreation, and no splash is created the second time.
        c.recreate();
        settle();
        assertEquals(2, c.get().currentTab);
        assertNull(c.get().splashOverlay);
    }
}
