/*
 * Checks the home-screen widgets through Robolectric's AppWidgetManager shadow. Widget data is
 * stored through WdgBridge or written straight into preferences. Widgets are placed and resized
 * with dp options, and the views the host inflates from their RemoteViews are read for texts,
 * colours, visibility and bounds. Prayer times come from the JSON list under wd, written by
 * AlrerexBridge.setWidget or directly into AlrerexAlarms preferences. Further tests cover the
 * refresh alarm, the native next-prayer widget and the manifest declarations a launcher needs.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import unnamed.AdhanSettings;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
    final ShadowAppWidgetManager host = shadowOf(awm);
    /**
     * A live MainActivity for the bridges to be built on; JUnit makes a fresh instance, and so a
     * fresh activity, for every test.
     */
    final Activity page = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Places a widget (onUpdate replaces the host's first layout), then resizes it as a launcher does (dp). */
    int place(Class<? extends AppWidgetProvider> c, int w, int h) {
        // The provider's own layout replaces alrerex_widget once it updates. The min width and
        // height options then choose the size variant: 110 by 110 is small, 250 by 110 medium and
        // 250 by 200 large.
        int id = host.createWidget(c, R.layout.alrerex_widget);
        Bundle o = new Bundle();
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, w);
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, h);
        awm.updateAppWidgetOptions(id, o);
        return id;
    }
    /**
     * Null when the layout chosen for that size has no such view.
     */
    View view(int id, int v) { return host.getViewFor(id).findViewById(v); }
    String text(int id, int v) { return ((TextView) view(id, v)).getText().toString(); }
    int color(int id, int v) { return ((TextView) view(id, v)).getCurrentTextColor(); }

    /**
     * The week holds three entries and td lists fajr and asr. The ayah text is 50 repeats of a
     * four-letter word plus a space, 250 chars, keyed by ayahDay, so an empty or other day leaves
     * no ayah for today. Azkar stands at 1 of a goal of 3.
     */
    static String data(String day, String ayahDay) {
        return "{\"day\":\"" + day + "\",\"streak\":{\"cur\":12,\"best\":30,\"today\":3,"
                + "\"week\":[{\"c\":5},{\"c\":2,\"t\":1},{\"f\":1}],\"td\":[\"fajr\",\"asr\"]},"
                + "\"ayah\":{\"" + ayahDay + "\":{\"t\":\"" + "كلمة ".repeat(50) + "\",\"n\":\"البقرة\",\"v\":255}},"
                + "\"azkar\":{\"n\":1,\"goal\":3,\"chapter\":\"أذكار الصباح\"}}";
    }

    @Test
    public void bridgeDataFillsEachWidgetForItsSizeAndTapOpensTheApp() {
        WdgBridge bridge = new WdgBridge(page);
        // The bridge reports version 1.
        assertEquals(1, bridge.ver());
        bridge.set(data(WdgBase.today(), WdgBase.today()));
        int small = place(WdgStreak.class, 110, 110), large = place(WdgStreak.class, 250, 200);
        // Counts appear in Arabic-Indic digits, and the small layout has no best-streak view at
        // all.
        assertEquals("١٢", text(small, R.id.g_t2));
        assertNull(view(small, R.id.g_best));
        assertEquals("أفضل سلسلة: ٣٠ يوم", text(large, R.id.g_best));
        assertEquals("صلوات اليوم: ٣ من ٥", text(large, R.id.g_t4));
        assertEquals(0xFF14110A, color(large, R.id.g_p2));
        assertEquals("س", text(large, R.id.g_d0));
        // The ayah is cut at a word for the small size (120 chars) and the medium one (190).
        int ayahS = place(WdgAyah.class, 110, 110), ayahM = place(WdgAyah.class, 250, 110),
                ayahL = place(WdgAyah.class, 250, 200);
        // Each word takes 5 chars. 23 whole words plus one without its space is 119 chars, the
        // longest cut within 120; 37 plus one is 189, within 190. The large size shows all 250
        // chars.
        assertEquals("﴿" + "كلمة ".repeat(23) + "كلمة…﴾", text(ayahS, R.id.g_t2));
        assertEquals("﴿" + "كلمة ".repeat(37) + "كلمة…﴾", text(ayahM, R.id.g_t2));
        assertEquals("﴿" + "كلمة ".repeat(50) + "﴾", text(ayahL, R.id.g_t2));
        assertEquals("سورة البقرة · آية ٢٥٥", text(ayahL, R.id.g_t3));
        int azkar = place(WdgAzkar.class, 250, 110);
        // 1 of 3 is 33.3 percent, shown and set on the bar as 33.
        assertEquals("٣٣٪", text(azkar, R.id.g_t2));
        assertEquals(33, ((ProgressBar) view(azkar, R.id.g_bar)).getProgress());
        assertEquals("أذكار الصباح", text(azkar, R.id.g_t4));

        // A tap anywhere on the root opens MainActivity.
        view(small, R.id.g_root).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** The sizes the medium and large layouts are chosen for (sizeOf) hold every view that fill sets. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mediumAndLargeLayoutsShowEveryFilledViewWithinTheirSize() {
        // A full seven-day week and five upcoming prayers an hour apart give every view content,
        // so the check covers each layout at its fullest.
        String week = "[{\"c\":5},{\"c\":2},{\"c\":0},{\"c\":5},{\"c\":1},{\"c\":3},{\"f\":1}]";
        new WdgBridge(page).set(data(WdgBase.today(), WdgBase.today()).replace("[{\"c\":5},{\"c\":2,\"t\":1},{\"f\":1}]", week));
        long now = System.currentTimeMillis(), h = 3_600_000;
        StringBuilder wd = new StringBuilder("[");
        for (int i = 0; i < 5; i++)
            wd.append(i > 0 ? "," : "").append("{\"t\":").append(now + (i + 1) * h)
                    .append(",\"n\":\"").append(AdhanSettings.prayerNames[i]).append("\"}");
        AlrerexAlarms.sp(ctx).edit().putString("wd", wd.append("]").toString()).commit();
        // Options are in dp while layout is in pixels, so sizes are converted with the density;
        // native graphics mode gives real text measurements.
        float dp = ctx.getResources().getDisplayMetrics().density;
        for (Class<?> c : WdgBase.ALL) {
            for (int height : new int[] {110, 150}) {
                View root = host.getViewFor(place((Class<? extends AppWidgetProvider>) c, 250, height));
                int w = Math.round(250 * dp), hp = Math.round(height * dp);
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(hp, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, hp);
                assertInside(c.getSimpleName() + " " + height + "dp", root, root, w, hp);
            }
        }
    }

    /**
     * Walks the visible tree, skipping views that are not VISIBLE together with their children.
     * For each view with an id, other than the root, it checks that its rectangle, mapped into
     * root coordinates, lies inside w by h, then that its laid-out height covers the height it
     * wants at its own width.
     */
    static void assertInside(String where, View root, View v, int w, int h) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v != root && v.getId() != View.NO_ID) {
            Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
            ((ViewGroup) root).offsetDescendantRectToMyCoords(v, r);
            String name = where + " " + v.getResources().getResourceEntryName(v.getId());
            assertTrue(name + " " + r, r.left >= 0 && r.top >= 0 && r.right <= w && r.bottom <= h);
            // Its whole height, as it measures with no limit at its width.
            v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), 0);
            // The re-measure uses an exact width and a height spec of 0, which is UNSPECIFIED, so
            // it yields the natural height; a smaller laid-out height means content is cut off.
            assertTrue(name + " needs " + v.getMeasuredHeight(), v.getHeight() >= v.getMeasuredHeight());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                assertInside(where, root, ((ViewGroup) v).getChildAt(i), w, h);
        }
    }

    @Test
    public void staleMissingOrNonJsonDataShowsThePrompts() {
        // Data dated 2000-01-01 is stale, so each widget shows its prompt instead of values and
        // the first prayer cell stays white. With no wd stored, the prayer widget prompts and
        // hides its countdown.
        WdgBridge bridge = new WdgBridge(page);
        bridge.set(data("2000-01-01", "2000-01-01"));
        int streak = place(WdgStreak.class, 250, 200), ayah = place(WdgAyah.class, 250, 200),
                azkar = place(WdgAzkar.class, 250, 200), prayer = place(WdgPrayer.class, 250, 200);
        assertEquals("افتح أثر لتحديث البيانات", text(streak, R.id.g_t4));
        assertEquals(0xFFFFFFFF, color(streak, R.id.g_p0));
        assertEquals("افتح أثر لتحديث آية اليوم", text(ayah, R.id.g_t2));
        assertEquals("٠ من ٣ ذكر اليوم", text(azkar, R.id.g_t3));
        assertEquals("افتح أثر لتحديث البيانات", text(azkar, R.id.g_t4));
        assertEquals("افتح أثر لتحديث المواقيت", text(prayer, R.id.g_t3));
        assertEquals(View.GONE, view(prayer, R.id.g_cd).getVisibility());
        // Data that is not JSON counts as none.
        bridge.set("not json");
        // Setting data redraws the widgets already placed. Text that is not JSON gives the
        // first-use prompt rather than the stale one.
        assertEquals("افتح أثر لتبدأ", text(streak, R.id.g_t3));
        assertEquals("—", text(azkar, R.id.g_t2));
    }

    @Test
    public void refreshAlarmIsArmedAndItsBroadcastRedrawsEveryWidget() throws Exception {
        // One prayer a minute ahead.
        long t = System.currentTimeMillis() + 60_000;
        AlrerexAlarms.sp(ctx).edit().putString("wd", "[{\"t\":" + t + ",\"n\":\"العصر\"}]").commit();
        int streak = place(WdgStreak.class, 110, 110), prayer = place(WdgPrayer.class, 110, 110);
        // No streak data is stored yet, so a dash is shown.
        assertEquals("—", text(streak, R.id.g_t2));
        ShadowAlarmManager am = shadowOf(ctx.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
        // The refresh is a plain RTC alarm, not a wakeup one, set for whichever comes first: 2 s
        // after the next prayer or 00:00:05 tomorrow. With the prayer 60 s away, the prayer time
        // wins unless the test runs within about a minute of midnight.
        Calendar mid = Calendar.getInstance();
        mid.add(Calendar.DAY_OF_YEAR, 1);
        mid.set(Calendar.HOUR_OF_DAY, 0); mid.set(Calendar.MINUTE, 0); mid.set(Calendar.SECOND, 5);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(Math.min(t + 2000, mid.getTimeInMillis()), alarm.triggerAtTime, 1000.0);

        // Writing straight to preferences redraws nothing by itself; only the alarm's broadcast
        // makes both widgets read the new streak and the next prayer name.
        ctx.getSharedPreferences(WdgBase.PREF, 0).edit().putString("d", data(WdgBase.today(), "")).commit();
        AlrerexAlarms.sp(ctx).edit().putString("wd", "[{\"t\":" + (t + 1000) + ",\"n\":\"المغرب\"}]").commit();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("١٢", text(streak, R.id.g_t2));
        assertEquals("المغرب", text(prayer, R.id.g_t2));
    }

    @Test
    public void bridgeSetWidgetKeepsPrayerTimesThatWdgPrayerShows() {
        int prayer = place(WdgPrayer.class, 250, 200);
        // Before any times are stored, the prayer widget shows a placeholder title.
        assertEquals("أثر", text(prayer, R.id.g_t2));
        long now = System.currentTimeMillis(), h = 3_600_000;
        StringBuilder wd = new StringBuilder("[");
        // Ten entries an hour apart, from five hours ago to four hours ahead, named in prayer
        // order; entry 5 is at the current time and entry 6 one hour later.
        for (int i = 0; i < 10; i++)
            wd.append(i > 0 ? "," : "").append("{\"t\":").append(now + (i - 5) * h)
                    .append(",\"n\":\"").append(AdhanSettings.prayerNames[i % 5]).append("\"}");
        new AlrerexBridge(page).setWidget(wd.append("]").toString());
        // setWidget stores the string unchanged under wd.
        assertEquals(wd.toString(), AlrerexAlarms.sp(ctx).getString("wd", null));
        // Entry 6 is next: the second block of five shows, entry 5 dimmed as past.
        assertEquals("الظهر", text(prayer, R.id.g_t2));
        assertEquals(WdgBase.clock(now + h), text(prayer, R.id.g_t3));
        assertEquals(View.VISIBLE, view(prayer, R.id.g_cd).getVisibility());
        // The next prayer's cell shows its name and clock in the dark colour, while the earlier
        // cell in its block is white at 0x99 alpha.
        assertEquals("الظهر\n" + WdgBase.clock(now + h), text(prayer, R.id.g_p1));
        assertEquals(0xFF14110A, color(prayer, R.id.g_p1));
        assertEquals(0x99FFFFFF, color(prayer, R.id.g_p0));
    }

    @Test
    public void nativeWidgetShowsTheNextPrayerOnEveryCallbackAndBroadcast() {
        // The native widget prompts for a location until coordinates exist; they are stored as the
        // raw long bits of doubles.
        int id = host.createWidget(AlrerexWidget.class, R.layout.alrerex_widget);
        assertEquals("افتح أثر لتحديد موقعك", text(id, R.id.w_name));
        AdhanSettings.prefs(ctx).edit().putLong("p_lat", Double.doubleToLongBits(21.4225))
                .putLong("p_lon", Double.doubleToLongBits(39.8262)).commit();
        // A time-change broadcast redraws the widget.
        ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        long[] t = AdhanSettings.nextPrayerTimes(ctx);
        // The expected next prayer is the earliest of the five times nextPrayerTimes returns.
        int next = 0;
        for (int i = 1; i < 5; i++) if (t[i] < t[next]) next = i;
        assertEquals("الصلاة القادمة: " + AdhanSettings.prayerNames[next], text(id, R.id.w_name));
        assertEquals("عند الساعة " + DateFormat.format("h:mm a", t[next]), text(id, R.id.w_time));

        // Removing the latitude alone brings the prompt back, and it shows on the next
        // options-changed callback.
        AdhanSettings.prefs(ctx).edit().remove("p_lat").commit();
        awm.updateAppWidgetOptions(id, new Bundle());
        assertEquals("افتح أثر لتحديد موقعك", text(id, R.id.w_name));
    }

    @Test
    public void everyWidgetIsDeclaredWithAProviderALauncherCanPlace() throws Exception {
        // Every receiver in the package that handles widget updates, with its meta-data; five are
        // expected.
        List<ResolveInfo> rs = ctx.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(ctx.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(5, rs.size());
        String ns = "http://schemas.android.com/apk/res/android";
        for (ResolveInfo r : rs) {
            assertTrue(AppWidgetProvider.class.isAssignableFrom(Class.forName(r.activityInfo.name)));
            XmlResourceParser p = ctx.getResources().getXml(
                    r.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Skips the prolog to reach the root element.
            while (p.next() != XmlPullParser.START_TAG) { }
            assertEquals("appwidget-provider", p.getName());
            // Each provider needs a minWidth, and its initialLayout must inflate as RemoteViews.
            // apply throws if the layout is missing or cannot be built, so a launcher can show
            // each widget before its first update.
            assertNotEquals(null, p.getAttributeValue(ns, "minWidth"));
            new RemoteViews(ctx.getPackageName(), p.getAttributeResourceValue(ns, "initialLayout", 0))
                    .apply(ctx, new FrameLayout(ctx));
        }
    }
}
