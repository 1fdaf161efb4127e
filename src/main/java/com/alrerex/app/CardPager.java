/*
 * Pages right-to-left through cards from cardSource in groups of cardsPerPage, with a dot
 * indicator and a swipe hint stacked beneath the pager. pagerAdapter and PageScrollListener both
 * receive this view. refresh must be called after the source or cardsPerPage changes, so that
 * pages are recounted, the current page is clamped and the indicator is resized. hintHidden is
 * static, so hiding the hint affects every CardPager.
 */
package com.alrerex.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import unnamed.AdhanSettings;
import unnamed.PageScrollListener;
import unnamed.CardSource;
import unnamed.CardSelectionListener;
import unnamed.CardPagerAdapter;
import unnamed.PageIndicatorView;
import unnamed.SheetDialogs;

/**
 * Horizontal card pager with dot indicator for hadith / quran cards.
 * Each page shows up to {@code cardsPerPage} cards.
 */
public class CardPager extends LinearLayout {

    public static boolean hintHidden = false;

    public final CardPagerAdapter pagerAdapter = new CardPagerAdapter(this);
    public final ViewPager2 viewPager;
    public final PageIndicatorView dotIndicator;
    public final TextView hintView;

    public CardSource cardSource;
    public CardSelectionListener selectionListener;
    public int cardsPerPage = 3;
    /**
     * Only 0 lets refresh set the dot position.
     */
    public int scrollMode = 0;
    public int itemLayout;

    public CardPager(Context ctx) { this(ctx, null); }

    public CardPager(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setOrientation(VERTICAL);
        setLayoutDirection(LAYOUT_DIRECTION_RTL);

        viewPager = new ViewPager2(ctx);
        viewPager.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        // Keeps one neighbouring page built on each side so a swipe shows it ready.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Height 0 with weight 1 gives the pager whatever height the indicator and hint leave.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        dotIndicator = new PageIndicatorView(ctx);
        dotIndicator.setAccent(AdhanSettings.getColor(ctx, R.color.hadith));
        addView(dotIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, SheetDialogs.dpToPx(ctx, 20f)));

        hintView = new TextView(ctx);
        hintView.setText("اسحب يمينًا ويسارًا للانتقال بين الصفحات");
        hintView.setTextSize(11);
        hintView.setTextColor(SheetDialogs.colorBrown);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, 0, 0, SheetDialogs.dpToPx(ctx, 6f));
        hintView.setVisibility(GONE);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Listener for scroll
        PageScrollListener l = new PageScrollListener(this);
        viewPager.registerOnPageChangeCallback(l);
    }

    // Total pages given current total cards and cards-per-page.
    public final int getPageCount() {
        if (cardSource == null) return 0;
        int total = cardSource.count();
        // Ceiling division: 7 cards at 3 per page gives (7+2)/3 = 3; no cards gives 0.
        return (total + cardsPerPage - 1) / cardsPerPage;
    }

    /** Rebuild all pages. Call after data change or cards-per-page change. */
    public final void refresh(boolean resetToFirst) {
        pagerAdapter.notifyDataSetChanged();
        int pages = getPageCount();
        // Keeps the current page unless it no longer exists, e.g. page 4 with 2 pages moves to 1;
        // with 0 pages it goes to 0.
        int selected = resetToFirst ? 0 : Math.min(viewPager.getCurrentItem(), Math.max(0, pages - 1));
        if (viewPager.getCurrentItem() != selected)
            viewPager.setCurrentItem(selected, false);

        dotIndicator.setCount(pages);
        if (scrollMode == 0) dotIndicator.setPosition(selected);

        // The hint shows only with more than one page while not hidden.
        hintView.setVisibility(pages <= 1 || hintHidden ? GONE : VISIBLE);
    }

    /** Jumps to the page holding the given card. */
    public final void showCard(int cardIndex) {
        int targetPage = cardIndex / cardsPerPage;
        // e.g. card 7 at 3 per page gives page 2; with no pages the min gives -1 and the max lifts
        // it to 0.
        targetPage = Math.max(0, Math.min(getPageCount() - 1, targetPage));
        if (viewPager.getCurrentItem() != targetPage) viewPager.setCurrentItem(targetPage, false);
        // Set regardless of scrollMode, unlike in refresh.
        dotIndicator.setPosition(targetPage);
    }

}
