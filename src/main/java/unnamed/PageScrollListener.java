/*
 * Mirrors a CardPager's scrolling into its dot indicator and its scrollMode field.
 */
package unnamed;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.alrerex.app.CardPager;

/**
 * Keeps a CardPager's indicator on the page being scrolled to and records the scroll state in
 * scrollMode. The first swipe by the user hides the swipe hint for every CardPager.
 */
public final class PageScrollListener extends ViewPager2.OnPageChangeCallback {
    public final CardPager pager;

    public PageScrollListener(CardPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pager.scrollMode = state;
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            // Only a user drag hides the hint. hintHidden is static, so every CardPager sees it,
            // while only this pager's hint view is hidden here.
            CardPager.hintHidden = true;
            pager.hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // The indicator gets a fractional position: page 2 scrolled a quarter of the way toward 3
        // gives 2.25.
        pager.dotIndicator.setPosition(position + offset);
    }
}
