/*
 * Runs MainActivity against a local stub server and checks the hadith tab. The chapter tree loads
 * once, and two chapter pickers load the chosen chapter into a paged card grid. A tapped card
 * opens a detail view, and search filters across every chapter. HadithPanel p holds the state the
 * checks read (lists, selection, cache, request id, retry action), while HadithViewHolder v holds
 * the views that are tapped. Loads run in the background, so helpers wait with await, which polls
 * a condition and then idles the main looper so the resulting UI updates land.
 */
package com.alrerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import unnamed.AudioPlayer;
import unnamed.ClickTrackingTextView;
import unnamed.Frame;
import unnamed.HadithPanel;
import unnamed.HadithViewHolder;
import unnamed.ItemListAdapter;
import unnamed.SheetDialogs;

/** The hadith tab's jobs, from MainActivity against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HadithTabTest {
    private MainActivity a;
    private HadithPanel p;
    private HadithViewHolder v;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity so its first loads can succeed. onboard_done
        // is set in alrerex_prefs before the launch.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("alrerex_prefs", 0).edit().putBoolean("onboard_done", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        p = a.hadithPanel;
        v = p.viewHolder;
        idle(2000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Delegates the polling to MainScreenTest.await, then idles 500 ms so work posted once the
     * condition holds is run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        MainScreenTest.await(done);
        idle(500);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The first view under root of the type, or the first TextView whose text is the string. */
    private static View find(View root, Object what) {
        // A Class argument matches by instance type, and anything else by exact TextView text. The
        // search is depth-first and returns null when nothing matches.
        if (what instanceof Class ? ((Class<?>) what).isInstance(root)
                : root instanceof TextView && text(root).equals(what)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View detail(Object what) {
        return find(v.contentLayout, what);
    }

    private void listLoaded() throws InterruptedException {
        await(() -> !p.loading && !p.hadiths.isEmpty());
    }

    private void openTab() throws InterruptedException {
        a.selectTab(3);
        listLoaded();
    }

    /** Taps a chapter picker, reads its dialog's rows and picks one. */
    private List<String> pick(View picker, int row) {
        // The picker opens a dialog whose ListView uses ItemListAdapter. Its row titles are
        // gathered before a row is picked.
        picker.performClick();
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        ItemListAdapter rows = (ItemListAdapter) list.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) labels.add(rows.getItem(i).title);
        list.performItemClick(null, row, row);
        return labels;
    }

    private Frame page(int n) {
        // The pager's first child is its RecyclerView. The holder is null when position n is not
        // bound.
        RecyclerView list = (RecyclerView) v.cardPager.viewPager.getChildAt(0);
        return (Frame) list.findViewHolderForAdapterPosition(n);
    }

    /** Taps card i of the page on screen and waits for that hadith. */
    private void tapCard(int i) throws InterruptedException {
        page(v.cardPager.viewPager.getCurrentItem()).cards[i].performClick();
        shown();
    }

    private void shown() throws InterruptedException {
        // Looks up the selection through currentList(), so search results count too, and waits
        // until that hadith's detail is in hadithCache.
        await(() -> p.selectedIndex >= 0 && p.hadithCache.containsKey(p.currentList().get(p.selectedIndex).id));
    }

    /** The top row: index chip, counter, previous, next. */
    private View top(int i) {
        return ((ViewGroup) v.contentLayout.getChildAt(0)).getChildAt(i);
    }

    private void nav(View button) throws InterruptedException {
        button.performClick();
        shown();
    }

    /** Runs step with the server down, checks the retry line it leaves, then taps it with the server up. */
    private void failThenRetry(Runnable step, String failure) throws Exception {
        // The server is restarted in finally so a failed check does not leave later tests without
        // it. The retry is then made by tapping the status line.
        StubServer.stop();
        try {
            step.run();
            await(() -> p.retryAction != null);
            assertEquals(failure + " — اضغط لإعادة المحاولة", text(v.statusView));
        } finally {
            StubServer.start();
        }
        v.statusView.performClick();
        listLoaded();
        assertEquals(View.GONE, v.statusView.getVisibility());
    }

    @Test
    public void firstVisitLoadsTheTreeOnceAndAFailureRetries() throws Exception {
        failThenRetry(() -> {
            a.selectTab(3);
            assertEquals("جارٍ تحميل الفهرس…", text(v.statusView));
        }, "تعذّر تحميل الفهرس");
        assertEquals(3, p.categories.size());
        assertEquals("الباب الرئيسي\nالقرآن الكريم وعلومه (12)", text(v.mainLabel));
        // An unchanged requestId after leaving and re-entering the tab shows the tree was not
        // fetched again.
        int load = p.requestId;
        a.selectTab(0);
        a.selectTab(3);
        idle(1000);
        assertEquals(load, p.requestId);
    }

    @Test
    public void chapterPickersListTheTreeAndLoadThePick() throws Exception {
        openTab();
        assertEquals(Arrays.asList("القرآن الكريم وعلومه (12)", "العقيدة (29)", "الفضائل والآداب (82)"), pick(v.mainLabel, 2));
        listLoaded();
        assertEquals("الباب الرئيسي\nالفضائل والآداب (82)", text(v.mainLabel));
        // The sub-chapter list starts with a row for the whole chapter, then its children, with
        // nested ones prefixed by a dash. Row 3 is a nested child and sets categoryId 521.
        assertEquals(Arrays.asList("كل أحاديث الباب (82)", "فضائل الأعمال (4)", "الأذكار (74)",
                "— أذكار الصباح والمساء (14)", "الأخلاق الحميدة (7)"), pick(v.subLabel, 3));
        listLoaded();
        assertEquals("521", p.categoryId);
        assertEquals("الباب الفرعي\n— أذكار الصباح والمساء (14)", text(v.subLabel));
        assertEquals("عدد الأحاديث في هذا الباب: 14", text(v.countLabel));
    }

    @Test
    public void listPagesCardsAndRetriesFailedPages() throws Exception {
        openTab();
        failThenRetry(() -> {
            pick(v.mainLabel, 2);
            assertEquals("جارٍ التحميل…", text(v.countLabel));
        }, "تعذّر تحميل بعض الأحاديث");
        // With three cards per page, 82 hadiths need 28 pages. Pages 0 to 26 hold 81 of them, and
        // page 27 holds only hadith 82, so its second card is invisible.
        assertEquals(82, p.hadiths.size());
        assertEquals("عدد الأحاديث في هذا الباب: 82", text(v.countLabel));
        CardPager pager = v.cardPager;
        assertEquals(28, pager.dotIndicator.count);
        assertEquals(View.VISIBLE, pager.hintView.getVisibility());
        assertEquals(View.LAYOUT_DIRECTION_RTL, pager.viewPager.getLayoutDirection());
        pager.viewPager.setCurrentItem(27, false);
        idle(500);
        assertEquals(27f, pager.dotIndicator.position, 0f);
        View[] cards = page(27).cards;
        assertEquals(p.hadiths.get(81).title, text(cards[0].findViewById(R.id.hadithTitle)));
        assertEquals("82", text(cards[0].findViewById(R.id.hadithNum)));
        assertEquals(View.INVISIBLE, cards[1].getVisibility());
    }

    @Test
    public void aTappedCardOpensTheHadithWithItsParts() throws Exception {
        openTab();
        pick(v.mainLabel, 1);
        listLoaded();
        tapCard(0);
        assertTrue(a.hadithSelected);
        assertEquals(View.VISIBLE, v.scrollView.getVisibility());
        assertEquals(View.GONE, v.categoryPanel.getVisibility());
        assertEquals("1001", p.openHadithId);
        ClickTrackingTextView body = (ClickTrackingTextView) detail(ClickTrackingTextView.class);
        String t = text(body);
        assertTrue(t.startsWith("عن أمير المؤمنين"));
        int at = t.indexOf("النيات");
        assertEquals(1, ((Spanned) body.getText()).getSpans(at, at + 6, UnderlineSpan.class).length);
        // A long press on the underlined word shows its meaning.
        Layout l = body.getLayout();
        // The touch point is midway across the word's third character, 4 px above its line's
        // baseline, offset by the view's padding. Only ACTION_DOWN is sent, and the 1 s idle lets
        // the long press fire.
        float x = body.getTotalPaddingLeft() + (l.getPrimaryHorizontal(at + 2) + l.getPrimaryHorizontal(at + 3)) / 2;
        float y = body.getTotalPaddingTop() + l.getLineBaseline(l.getLineForOffset(at + 2)) - 4;
        body.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        AlertDialog meaning = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(p.dialog, meaning);
        assertEquals("النيات", shadowOf(meaning).getTitle().toString());
        assertEquals("جمع نية، وهي قصد القلب وعزمه على الفعل.", shadowOf(meaning).getMessage().toString());
        assertEquals(SheetDialogs.colorGreen, ((TextView) detail("صحيح")).getCurrentTextColor());
        assertNotNull(detail("متفق عليه"));
        // Each section header is the parent of its label, and the section body is the second child
        // of the header's parent. Only the first section starts open, and a header tap toggles it.
        for (String name : new String[]{"الشرح", "الفوائد", "معاني الكلمات", "المرجع", "الأبواب"}) {
            View header = (View) detail(name).getParent();
            View section = ((ViewGroup) header.getParent()).getChildAt(1);
            boolean open = name.equals("الشرح");
            assertEquals(name, open ? View.VISIBLE : View.GONE, section.getVisibility());
            header.performClick();
            assertEquals(name, open ? View.GONE : View.VISIBLE, section.getVisibility());
        }
        assertNotNull(detail("أعمال القلوب  •  الإيمان"));
    }

    @Test
    public void topAndBottomRowsMoveThroughTheListOrTheResults() throws Exception {
        openTab();
        tapCard(0);
        // The counter reads position / list size. Previous at index 0 leaves the selection at 0.
        assertEquals("1 / 12", text(top(1)));
        top(2).performClick();
        assertEquals(0, p.selectedIndex);
        // Top next then bottom next move from 0 to 2, giving 3 / 12. Bottom then top previous
        // return to 0.
        nav(top(3));
        nav(detail("التالي"));
        assertEquals("3 / 12", text(top(1)));
        assertEquals(p.hadiths.get(2).id, p.openHadithId);
        nav(detail("السابق"));
        nav(top(2));
        assertEquals("1 / 12", text(top(1)));
        // While searching, the moves follow the results.
        detail("الفهرس").performClick();
        // A search with two results becomes the list the moves follow: next from the first result
        // lands on the second, 2 / 2.
        v.searchField.setText("صدقة");
        await(() -> p.indexState == 2);
        tapCard(0);
        nav(detail("التالي"));
        assertEquals("2 / 2", text(top(1)));
        assertEquals("1020", p.openHadithId);
    }

    @Test
    public void indexChipAndBackReturnToTheCardsPage() throws Exception {
        openTab();
        v.cardPager.viewPager.setCurrentItem(1, false);
        idle(500);
        // Card 2 of page 1 is index 1 × 3 + 2 = 5, and next makes it 6.
        tapCard(2);
        nav(detail("التالي"));
        assertEquals(6, p.selectedIndex);
        // Back returns to the card page holding the selection: 6 / 3 = page 2.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        assertFalse(a.hadithSelected);
        assertEquals(View.VISIBLE, v.categoryPanel.getVisibility());
        assertEquals(2, v.cardPager.viewPager.getCurrentItem());
        tapCard(2);
        nav(detail("التالي"));
        // Card 2 of page 2 is index 8, and next makes 9. The index chip must then show page 3.
        detail("الفهرس").performClick();
        idle(500);
        assertEquals(View.GONE, v.scrollView.getVisibility());
        assertEquals(3, v.cardPager.viewPager.getCurrentItem());
    }

    @Test
    public void copyChipCopiesTheHadithWithItsSource() throws Exception {
        openTab();
        tapCard(0);
        detail("نسخ").performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy is the body text, a blank line, the source and grade lines, a blank line and a
        // closing line.
        assertEquals(text(detail(ClickTrackingTextView.class)) + "\n\nرواه البخاري\nالدرجة: صحيح\n\n— تطبيق أثر",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void searchFiltersEveryCategoryByAllTerms() throws Exception {
        openTab();
        // Diacritics and the double space must not matter, and a term may match inside a word, as
        // طيبة within الطيبة.
        v.searchField.setText("الكَلِمَةُ  طيبة");
        assertEquals(View.VISIBLE, v.searchPanel.getVisibility());
        // The query applies only after a 350 ms wait; until then the search panel stays visible.
        idle(350);
        assertEquals(View.GONE, v.searchPanel.getVisibility());
        assertTrue(text(v.countLabel), text(v.countLabel).contains(" — جارٍ فهرسة كل الأحاديث… "));
        await(() -> p.indexState == 2);
        assertEquals("النتائج: 1 من 121 حديث", text(v.countLabel));
        assertEquals("الكلمة الطيبة صدقة", text(page(0).cards[0].findViewById(R.id.hadithTitle)));
        // Every term must match, so one matching term and one missing term give no results.
        v.searchField.setText("الكلمة غضب");
        idle(350);
        assertEquals("لا نتائج", text(v.countLabel));
        v.searchField.setText("");
        idle(350);
        assertEquals(View.VISIBLE, v.searchPanel.getVisibility());
        assertEquals("عدد الأحاديث في هذا الباب: 12", text(v.countLabel));
    }

    @Test
    public void relatedSurahChipPlaysTheSurah() throws Exception {
        // Waits for the Quran player's data before opening the tab, so urlForSura can be used
        // below.
        await(() -> a.quranPlayer.dataLoaded);
        openTab();
        tapCard(1);
        assertNotNull(detail("سورة البقرة"));
        // ShadowMediaPlayer can only prepare a data source once media info is registered for it;
        // this one is 60 s long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.quranPlayer.urlForSura(2)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        detail("سورة آل عمران").performClick();
        idle(1000);
        // Tapping the chip switches to tab 2, and the player reports sura 2 playing with the
        // current reciter.
        assertEquals(2, a.currentTab);
        assertTrue(a.quranPlayer.isPlaying(0, 2, a.quranPlayer.currentReciterKey()));
        assertTrue(AudioPlayer.getInstance(a).isPlaying());
    }
}
