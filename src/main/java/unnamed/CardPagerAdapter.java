package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alrerex.app.CardPager;

/**
 * Exposes CardPager pages as frames for the list.
 */
public final class CardPagerAdapter extends AbstractSource {
   public final CardPager pager;

   public CardPagerAdapter(CardPager pager) {
      this.pager = pager;
   }

   @Override
   public final int count() {
      boolean hintHidden = CardPager.hintHidden;
      return this.pager.getPageCount();
   }

   @Override
   public final Frame resolve(Input list) {
      Context ctx = list.getContext();
      LinearLayout page = new LinearLayout(ctx);
      page.setOrientation(LinearLayout.VERTICAL);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
      page.setLayoutParams(lp);
      CardPager cardPager = this.pager;
      View[] cards = new View[cardPager.cardsPerPage];

      for(int i = 0; i < cardPager.cardsPerPage; ++i) {
         LayoutInflater inflater = LayoutInflater.from(ctx);
         int layoutId = cardPager.pendingPage;
         View card = inflater.inflate(layoutId, page, false);
         LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, 0, 1.0F);
         card.setLayoutParams(clp);
         AccessibilityUtils.apply(card);
         page.addView(card);
         cards[i] = card;
      }

      // cards[i] is the i-th child of page.
      return new Frame(this, page, cards);
   }
}
