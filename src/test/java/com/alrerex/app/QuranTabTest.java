/*
 * Drives the Quran tab of MainActivity. open() launches from the launcher intent, with optional
 * extras, and switches to tab 2. The tests then use the reciter, riwaya and tafsir sheets, the
 * search fields, the StarPager sura grid, the playlist's DragListView, the radio CardPager, and
 * the intents and chips that jump to a sura. Data comes from the server StubServer starts: network
 * results are awaited in real time through MainScreenTest.await, while looper time moves with
 * idle(). Touches enter at the window root in screen-relative coordinates, so the views' own touch
 * handling runs. The fixed 411 by 891 dp xxhdpi screen sets the sizes the gestures and the pixel
 * read work from.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.MainViews;
import unnamed.QuranPlayer;
import unnamed.SheetDialogs;
import unnamed.StarPagerItemView;
import unnamed.SurahClick;

/** The Quran tab's jobs, driven from MainActivity against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class QuranTabTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    private QuranPlayer q;
    private MainViews v;

    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("alrerex_prefs", 0).edit().putBoolean("onboard_done", true).commit();
    }

    private void open(Intent extra) throws Exception {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras are merged onto the launcher intent, so a test can launch with open_kahf and
        // still start the way the launcher does.
        if (extra != null) i.putExtras(extra);
        controller = Robolectric.buildActivity(MainActivity.class, i).setup();
        a = controller.get();
        q = a.quranPlayer;
        v = q.views;
        a.selectTab(2);
        idle(1000);
    }

    private void openLoaded() throws Exception {
        open(null);
        await(() -> q.dataLoaded);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        MainScreenTest.await(done);
    }

    /** Picks the row with this text in the latest option sheet. */
    private static void pick(String text) {
        // Searches the newest dialog's whole window, so the sheet must have been opened just
        // before.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, text).performClick();
        idle(500);
    }

    private static View find(View root, String text) {
        // Matches a TextView by exact text, then climbs to the nearest ancestor with a click
        // listener. That ancestor is what gets clicked, and it may be the TextView itself. The
        // search goes depth first and returns the first match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View p = root;
            while (p != null && !p.hasOnClickListeners()) p = (View) p.getParent();
            return p;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = find(((ViewGroup) root).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** One touch at (x, y) of v, sent through the window as the system does. */
    private static void touch(View v, long down, long t, int action, float x, float y) {
        View root = v.getRootView();
        int[] at = new int[2], r = new int[2];
        v.getLocationOnScreen(at);
        root.getLocationOnScreen(r);
        // The point is moved from v's own space into the root's by the difference of their screen
        // positions. The root then routes it to v as it would a real touch.
        MotionEvent e = MotionEvent.obtain(down, t, action, x + at[0] - r[0], y + at[1] - r[1], 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Down, moves and up at points {x, y} of v, stepMs apart. */
    private static void gesture(View v, long stepMs, float... xy) {
        long t0 = SystemClock.uptimeMillis();
        // xy holds {x, y} pairs. The first pair is the down, the last is the up and any between
        // are moves, all sharing the down time, with event times k × stepMs after it. Two equal
        // pairs make a tap. The 600 ms idle afterwards lets a fling or settle finish.
        int n = xy.length / 2;
        for (int k = 0; k < n; k++) {
            touch(v, t0, t0 + k * stepMs, k == 0 ? MotionEvent.ACTION_DOWN : k == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[2 * k], xy[2 * k + 1]);
        }
        idle(600);
    }

    /** Draws the grid's pane as a frame does (which runs the page scroll) and reads the rightmost indicator spot. */
    private static int frame(StarPager grid) {
        // The pixel lies near the grid's bottom centre, offset by fixed dp amounts scaled by
        // density. Tests compare its colour with SheetDialogs.colorBlue.
        View pane = (View) grid.getParent();
        Bitmap b = Bitmap.createBitmap(pane.getWidth(), pane.getHeight(), Bitmap.Config.ARGB_8888);
        pane.draw(new Canvas(b));
        float d = grid.getResources().getDisplayMetrics().density;
        return b.getPixel(Math.round(grid.getLeft() + grid.getWidth() / 2f + 117 * d), Math.round(grid.getTop() + grid.getHeight() - 13 * d));
    }

    private ArrayList<String> playlistTitles() {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < q.playlist.size(); i++) out.add(q.playlist.get(i).title);
        return out;
    }

    private String playing() {
        return a.playerScreen.mediaUrl;
    }

    private StarPagerItemView card(StarPager grid, int i) {
        return grid.itemViews.get(i);
    }

    @Test
    public void loadFillsTheListsAndRetriesAfterAFailedRequest() throws Exception {
        stubserver.StubServer.stop();
        open(null);
        // With the server stopped, the first load fails and the status shows the retry message.
        await(() -> q.retryCount == 1);
        assertEquals("تعذّر تحميل البيانات، تحقق من الاتصال — اضغط لإعادة المحاولة", v.statusText.getText().toString());
        assertEquals(View.VISIBLE, v.statusText.getVisibility());
        // The app tries again by itself 4 s later, then 8 s after that.
        idle(4000);
        await(() -> q.retryCount == 2);
        // The 7850 ms idle stops just short of the 8 s delay, so no load is running yet; 150 ms
        // more brings the third try.
        idle(7850);
        assertFalse(q.loadingReciters);
        idle(150);
        await(() -> q.retryCount == 3);
        assertFalse(q.dataLoaded);
        // A tap on the status retries at once.
        stubserver.StubServer.start();
        v.statusText.performClick();
        await(() -> q.dataLoaded);
        assertEquals(5, q.reciters.size());
        assertEquals(114, q.suwar.size());
        assertEquals(6, q.radios.size());
        assertEquals("ياسين الجزائري", q.reciters.get(q.reciterIndex).name);
        assertEquals(View.GONE, v.statusText.getVisibility());
    }

    @Test
    public void reciterAndMoshafSheetsChangeTheGrid() throws Exception {
        openLoaded();
        v.reciterValue.performClick();
        pick("مشاري العفاسي");
        assertTrue(v.reciterValue.getText().toString().endsWith(" مشاري العفاسي"));
        v.riwayaValue.performClick();
        pick("حفص عن عاصم - المصحف المعلم");
        // The label is cut at " عن ".
        assertTrue(v.riwayaValue.getText().toString().endsWith(" حفص"));
        // That moshaf holds al-Fatiha and 78-114.
        assertEquals(38, v.suraGrid.filtered.size());
        assertEquals("الفاتحة", v.suraGrid.filtered.get(0).title);
        assertEquals("النبأ", v.suraGrid.filtered.get(1).title);
    }

    @Test
    public void suraGridPagesAndPlaysTheTappedSura() throws Exception {
        openLoaded();
        StarPager grid = v.suraGrid;
        // 114 suwar fill 12 pages. An empty search result later still counts as 1 page.
        assertEquals(12, grid.pageCount);
        StarPager.hintDismissed = false;
        // hintDismissed is static, so the test resets it itself. Before any swipe the spot reads
        // blue.
        assertEquals(SheetDialogs.colorBlue, frame(grid));
        float w = grid.getWidth(), y = grid.getHeight() / 2f;
        // A slow drag over most of the width goes to the next page (to the left in RTL).
        gesture(grid, 300, w * 0.1f, y, w * 0.2f, y, w * 0.3f, y, w * 0.4f, y, w * 0.5f, y, w * 0.6f, y, w * 0.7f, y, w * 0.8f, y, w * 0.8f, y);
        // Each step covers a tenth of the width, 300 ms apart, so the page turns on distance.
        // Afterwards the spot is no longer blue and the hint flag is set.
        assertNotEquals(SheetDialogs.colorBlue, frame(grid));
        assertEquals(1, grid.currentPage);
        // In RTL, page k sits at scrollX (pageCount − 1 − k) × width, so page 1 of 12 is at 11 − 1
        // = 10 widths.
        assertEquals(10 * w, grid.getScrollX(), 1);
        assertTrue(StarPager.hintDismissed);
        // A short fast flick turns one page too; a short slow drag does not.
        gesture(grid, 12, w * 0.4f, y, w * 0.43f, y, w * 0.46f, y, w * 0.49f, y, w * 0.52f, y, w * 0.52f, y);
        // The flick covers 0.12 of the width in 60 ms and turns to page 2. The slow drag below
        // covers 0.1 in 600 ms, springs back and leaves page 2 at 12 − 1 − 2 = 9 widths. frame()
        // is called after each gesture so the scroll runs.
        frame(grid);
        assertEquals(2, grid.currentPage);
        gesture(grid, 300, w * 0.5f, y, w * 0.55f, y, w * 0.6f, y);
        frame(grid);
        assertEquals(2, grid.currentPage);
        assertEquals(9 * w, grid.getScrollX(), 1);

        // Card 22 is the 23rd sura. A tap plays its file, queues all 114 suwar and darkens only
        // that card.
        StarPagerItemView c = card(grid, 22);
        gesture(c, 50, c.getWidth() / 2f, c.getHeight() / 2f, c.getWidth() / 2f, c.getHeight() / 2f);
        assertTrue(playing().endsWith("/yasin_warsh/023.mp3"));
        assertEquals(114, q.queue.size());
        assertEquals(22, grid.selectedTag);
        assertTrue(card(grid, 22).dark);
        assertFalse(card(grid, 21).dark);
    }

    @Test
    public void searchFiltersByNormalizedTitleAndNumber() throws Exception {
        openLoaded();
        // Typing the bare alef still finds the title written with hamza below it. A number finds
        // the sura with that number. A query with no match leaves zero cards on one page, and an
        // empty query brings all 114 back.
        v.suraSearch.setText("الاخلاص");
        assertEquals(1, v.suraGrid.filtered.size());
        assertEquals("الإخلاص", v.suraGrid.filtered.get(0).title);
        v.suraSearch.setText("36");
        assertEquals("يس", v.suraGrid.filtered.get(0).title);
        v.suraSearch.setText("لا توجد");
        assertEquals(0, v.suraGrid.filtered.size());
        assertEquals(1, v.suraGrid.pageCount);
        v.suraSearch.setText("");
        assertEquals(114, v.suraGrid.filtered.size());

        v.tabTafsir.performClick();
        await(() -> !v.tafsirGrid.items.isEmpty());
        // The first tafsir in Arabic order is al-Muyassar.
        v.tafsirSearch.setText("سوره الملك");
        // Typing ه where the title has ة still matches exactly one entry.
        assertEquals(1, v.tafsirGrid.filtered.size());
    }

    @Test
    public void playlistAddsPlaysRemovesAndReorders() throws Exception {
        openLoaded();
        StarPager grid = v.suraGrid;
        // The gem badges of al-Fatiha, al-Baqara and Al Imran.
        for (int i = 0; i < 3; i++) {
            StarPagerItemView c = card(grid, i);
            // Three taps at each card's centerX, centerY put three entries in the playlist and
            // star the cards.
            gesture(c, 50, c.centerX, c.centerY, c.centerX, c.centerY);
        }
        assertEquals(3, q.playlist.size());
        assertTrue(card(grid, 0).starred);
        v.tabPlaylist.performClick();
        idle(1000);
        DragListView list = v.playlistList;
        assertEquals(3, list.getCount());
        assertEquals("3 من السور · اضغط مطولًا واسحب للترتيب", v.playlistHint.getText().toString());
        assertEquals(View.GONE, v.playlistEmpty.getVisibility());

        // Tapping the second row plays from there; reordering and removing keep that track.
        View row1 = list.getChildAt(1);
        gesture(row1, 50, 20, 20, 20, 20);
        assertTrue(playing().endsWith("/002.mp3"));
        View row0 = list.getChildAt(0);
        float x = list.getWidth() / 2f, y0 = row0.getTop() + row0.getHeight() / 2f, h = row0.getHeight();
        long t0 = SystemClock.uptimeMillis();
        // The down is at the middle of row 0. Once the drag has started, moves of one and then two
        // row heights and the up carry al-Fatiha below the other two rows.
        touch(list, t0, t0, MotionEvent.ACTION_DOWN, x, y0);
        // The long press starts the drag; from then on the list polls every frame until release.
        for (int k = 0; k < 1000 && !list.dragging; k++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(list.dragging);
        touch(list, t0, t0 + 1100, MotionEvent.ACTION_MOVE, x, y0 + h);
        touch(list, t0, t0 + 1200, MotionEvent.ACTION_MOVE, x, y0 + 2 * h);
        touch(list, t0, t0 + 1300, MotionEvent.ACTION_UP, x, y0 + 2 * h);
        idle(1000);
        assertFalse(list.settling);
        assertEquals(Arrays.asList("سورة البقرة", "سورة آل عمران", "سورة الفاتحة"), playlistTitles());
        // The playing al-Baqara moved from index 1 to 0, and queueIndex follows it. Removing the
        // middle row, Al Imran, keeps it at 0 while playback goes on.
        assertEquals(0, q.queueIndex);
        list.getChildAt(1).findViewById(R.id.rowAction).performClick();
        idle(500);
        assertEquals(Arrays.asList("سورة البقرة", "سورة الفاتحة"), playlistTitles());
        assertEquals(0, q.queueIndex);
        assertTrue(playing().endsWith("/002.mp3"));

        v.playAllButton.performClick();
        idle(500);
        // Play all sets playMode to 3. Clear empties the list, shows the empty view, blanks the
        // hint and unstars the grid card.
        assertEquals(3, q.playMode);
        v.clearButton.performClick();
        idle(500);
        assertEquals(0, q.playlist.size());
        assertEquals(View.VISIBLE, v.playlistEmpty.getVisibility());
        assertEquals("", v.playlistHint.getText().toString());
        assertFalse(card(grid, 0).starred);
    }

    @Test
    public void suggestionAddsTheSuggestedSuwarTheMoshafHas() throws Exception {
        openLoaded();
        assertEquals(View.VISIBLE, v.suggestionView.getVisibility());
        // The suggested sura ids are stored as the view's tag.
        int[] ids = (int[]) v.suggestionView.getTag();
        // This moshaf has all 114; a second tap adds nothing twice.
        v.suggestionView.performClick();
        v.suggestionView.performClick();
        ArrayList<String> want = new ArrayList<>();
        for (int id : ids) want.add("سورة " + q.suraNameById(id));
        // That one lacks al-Kahf, al-Muzzammil and as-Sajda.
        v.reciterValue.performClick();
        pick("عبد الباسط عبد الصمد");
        // With the second reciter only ids its moshaf has are appended. The expected list is
        // therefore the first full batch followed by the filtered ids, in tag order.
        v.suggestionView.performClick();
        for (int id : ids) if (q.currentMoshaf().surahIds.contains(id)) want.add("سورة " + q.suraNameById(id));
        assertEquals(want, playlistTitles());
    }

    @Test
    public void tafsirLoadsSwitchesAndPlaysEntries() throws Exception {
        openLoaded();
        v.tabTafsir.performClick();
        await(() -> !v.tafsirGrid.items.isEmpty());
        // Three tafsirs load, and the first one's name is on the value. Choosing another reloads
        // the grid with four items. Tapping the third plays it with a four-item queue and sets
        // playMode to 1.
        assertEquals(3, q.tafsirs.size());
        assertTrue(v.tafsirValue.getText().toString().contains(q.tafsirs.get(0).name));
        v.tafsirValue.performClick();
        pick("تفسير السعدي");
        await(() -> v.tafsirGrid.items.size() == 4);
        v.tafsirGrid.itemViews.get(2).performClick();
        idle(500);
        assertEquals(4, q.queue.size());
        assertTrue(playing().endsWith("/stub/tafsir/3/055_3.mp3"));
        assertEquals(1, q.playMode);
    }

    @Test
    public void radioPlaysFilteredStationsAndWraps() throws Exception {
        openLoaded();
        // Gives ShadowMediaPlayer media info for each of the six radio URLs, so their players can
        // prepare.
        for (int i = 1; i <= 6; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.mp3quran.net/stub/radio/" + i),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        v.tabRadio.performClick();
        idle(1000);
        CardPager pager = v.radioCards;
        // Six stations take two card pages; the search leaves one.
        assertEquals(2, pager.getPageCount());
        v.radioSearch.setText("الحصري");
        idle(500);
        assertEquals(1, pager.getPageCount());
        find(pager, "إذاعة محمود خليل الحصري").performClick();
        idle(500);
        assertTrue(playing().endsWith("/stub/radio/2"));
        assertEquals(View.VISIBLE, v.nowPlayingBar.getVisibility());
        assertEquals("إذاعة محمود خليل الحصري", v.nowPlayingTitle.getText().toString());
        assertEquals("تعمل الآن · بث مباشر", v.nowPlayingStatus.getText().toString());
        // The player's play button pauses, and the bar switches to the paused live text.
        v.playButton.performClick();
        idle(500);
        assertEquals("متوقفة مؤقتًا · بث مباشر", v.nowPlayingStatus.getText().toString());
        // The player's previous and next wrap around all six stations.
        View prev = a.binding.pagePlayer.prevButton, next = a.binding.pagePlayer.nextButton;
        // Starting from station 2, two previous taps go 2 → 1 → 6. Next from 6 wraps to 1, whose
        // title the bar then shows.
        prev.performClick();
        prev.performClick();
        idle(500);
        assertTrue(playing().endsWith("/stub/radio/6"));
        next.performClick();
        idle(500);
        assertTrue(playing().endsWith("/stub/radio/1"));
        assertEquals("إذاعة مشاري العفاسي", v.nowPlayingTitle.getText().toString());
    }

    @Test
    public void openKahfExtraAndHadithChipsPlayASuraById() throws Exception {
        // The extra arrives before the lists load; once they have, tab 2 is current, sura 18 plays
        // and the player is expanded.
        open(new Intent().putExtra("open_kahf", true));
        await(() -> q.dataLoaded);
        idle(500);
        assertEquals(2, a.currentTab);
        // The switch came in onCreate, before layout, yet home is hidden.
        assertEquals(View.GONE, a.pageFor(0).getVisibility());
        assertTrue(playing().endsWith("/yasin_warsh/018.mp3"));
        assertTrue(a.playerScreen.expanded);

        // A surah chip under a hadith takes the same path; this moshaf lacks al-Kahf.
        v.reciterValue.performClick();
        pick("عبد الباسط عبد الصمد");
        a.selectTab(3);
        // SurahClick is run directly against the hadith panel. A sura the current moshaf lacks
        // gives a toast and leaves tab 3 current; one it has switches to tab 2 and plays.
        new SurahClick(a.hadithPanel, 18, 0).onClick(null);
        assertEquals("هذه السورة غير متاحة برواية القارئ الحالي", ShadowToast.getTextOfLatestToast());
        assertEquals(3, a.currentTab);
        new SurahClick(a.hadithPanel, 36, 0).onClick(null);
        idle(500);
        assertEquals(2, a.currentTab);
        assertTrue(playing().endsWith("/basit_mjwd/036.mp3"));

        // Once the lists have loaded, the intent plays it at once.
        v.reciterValue.performClick();
        pick("مشاري العفاسي");
        // On the running activity after the lists have loaded, the same extra plays sura 18 of the
        // newly chosen reciter.
        controller.newIntent(new Intent().putExtra("open_kahf", true));
        idle(500);
        assertTrue(playing().endsWith("/afs/018.mp3"));
    }

    @Test
    public void ayahTimingsOfAPlayedSuraAreCachedAndHandedToThePlayer() throws Exception {
        openLoaded();
        // Playing the first sura writes reads.json and t_7_1.json under ayah_sync in the cache
        // dir. verses then reports riwaya warsh and 7 ayat.
        card(v.suraGrid, 0).performClick();
        await(() -> a.playerScreen.verses != null);
        assertEquals("warsh", a.playerScreen.verses.riwaya);
        assertEquals(7, a.playerScreen.verses.count);
        File dir = new File(app.getCacheDir(), "ayah_sync");
        assertTrue(new File(dir, "reads.json").isFile());
        assertTrue(new File(dir, "t_7_1.json").isFile());
        // Offline, the next play of it reads them from the disk.
        stubserver.StubServer.stop();
        // Each play clears verses before new timings arrive. With the server stopped they still
        // arrive, read from the cache, and the server is then started again.
        card(v.suraGrid, 0).performClick();
        assertEquals(null, a.playerScreen.verses);
        await(() -> a.playerScreen.verses != null);
        stubserver.StubServer.start();
    }
}
