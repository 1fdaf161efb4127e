/*
 * One listener class serves several callbacks for a QuranPlayer presenter, and the mode picks the
 * behaviour in each. Search text filters suraRows, filteredRows or the presenter's own rows. A
 * bound row gets a title line limit based on its width. A selected dialog item either plays a sura
 * or queues the tafsir entries for playback. A page change updates the reciter, moshaf or tafsir
 * index and then refreshes. Modes not listed in a callback's switch take that callback's default
 * branch.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.alrerex.app.R;
import com.alrerex.app.StarPager;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListItemListener
        implements TextListener, CardSelectionListener,
        SelectionListener, ItemClickListener {
    /**
     * Each callback switches on this value, except onBindView, which ignores it.
     */
    public final int mode;
    public final QuranPlayer presenter;

    public ListItemListener(QuranPlayer presenter, int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override
    public void onSearchChanged(String text) {
        int mode = this.mode;
        QuranPlayer presenter = this.presenter;
        switch (mode) {
            case 0:
                StarPager pager = (StarPager) presenter.views.suraRows;
                // The query split by splitQuery becomes the pager's filter tags, and
                // populate(false) rebuilds the rows.
                pager.filterTags = ItemListAdapter.splitQuery(text);
                pager.populate(false);
                return;
            case 1:
                StarPager filteredRows = (StarPager) presenter.views.filteredRows;
                filteredRows.filterTags = ItemListAdapter.splitQuery(text);
                filteredRows.populate(false);
                return;
            default:
                // Other modes hand the raw text to the presenter.
                presenter.filterRows(text);
                return;
        }
    }

    @Override
    public void onBindView(View view, int width) {
        TextView textView = (TextView) view.findViewById(R.id.rTitle);
        // Lines = (width - 43dp) / line height, clamped to 1..2, and the inner max avoids division
        // by zero. For example, a width of 400px, with 43dp = 129px at 3x density and a line
        // height of 50, gives 271/50 = 5, so 2 lines.
        textView.setMaxLines(Math.max(1,
                Math.min(2,
                        (width - SheetDialogs.dpToPx(presenter.activity, 43.0f)) /
                                Math.max(1, textView.getLineHeight()))));
    }

    @Override
    public void onSelected(DialogItem item) {
        int index = item.index;
        String prefVal;
        switch (this.mode) {
            case 4:
                // Mode 4 plays the index only if isPlaying reports that it is not already playing
                // for the current reciter key.
                prefVal = presenter.currentReciterKey();
                if (!presenter.isPlaying(0, index, prefVal))
                    presenter.playSura(index);
                // The navigator closes whether or not playback started.
                presenter.navigator.close();
                return;
            default:
                prefVal = presenter.tafsirKey();
                // Other modes make the same check with type 1 and the tafsir key.
                if (!presenter.isPlaying(1, index, prefVal)) {
                    int par = index;
                    ArrayList<ExplanationItem> src = presenter.tafsirs;
                    // An index outside tafsirEntries skips playback, but the navigator still
                    // closes.
                    if (par >= 0) {
                        ArrayList<ItemInfo> pprefVal = presenter.tafsirEntries;
                        if (par < pprefVal.size()) {
                            // With no tafsirs loaded, the navigator closes without queueing;
                            // otherwise tafsirIndex must be a valid index into tafsirs.
                            if (src.isEmpty()) {
                                presenter.navigator.close();
                                return;
                            }
                            String text = src.get(presenter.tafsirIndex).text;
                            ArrayList<ListItem> list = new ArrayList<>();
                            // Every entry is copied into a new ListItem with the current tafsir's
                            // text as its subtitle, so the queue holds all entries and starts at
                            // the selected one.
                            Iterator<ItemInfo> iter = pprefVal.iterator();
                            while (iter.hasNext()) {
                                ItemInfo sv = iter.next();
                                ListItem si = new ListItem();
                                si.value = sv.value;
                                si.label = sv.label;
                                si.subtitle = text;
                                list.add(si);
                            }
                            // The queue, start index, play mode and source key are all set before
                            // playCurrent is called.
                            presenter.queue = list;
                            presenter.queueIndex = par;
                            presenter.playMode = 1;
                            presenter.sourceKey = presenter.tafsirKey();
                            presenter.playCurrent();
                        }
                    }
                }
                presenter.navigator.close();
                return;
        }
    }

    @Override
    public void onPageChanged(int position) {
        switch (this.mode) {
            case 5:
                // Mode 5 keeps the reciter and changes only the moshaf.
                presenter.moshafIndex = position;
                presenter.refreshReciterSurahs();
                return;
            case 6:
                // Mode 6 updates the tafsir view before loading the tafsir for the new index.
                presenter.tafsirIndex = position;
                presenter.updateTafsirView();
                presenter.loadTafsir();
                return;
            default:
                presenter.reciterIndex = position;
                // A new reciter resets the moshaf index to 0 before the sura list refreshes.
                presenter.moshafIndex = 0;
                presenter.refreshReciterSurahs();
                return;
        }
    }
}
