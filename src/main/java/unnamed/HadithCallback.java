/*
 * Routes a finished API load into HadithPanel's shared state. Index pages add to allHadiths,
 * seenIds and the request queue, update the counters, and always call drainIndexQueue at the end.
 * A single hadith fills hadithCache and is shown only if openHadithId still names it.
 */
package unnamed;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hadith panel API answers; kind chooses the job. 12: a page of the search index (arg = {category
 * id, page}); page 1 of a category queues its other pages. 13: one full hadith (arg = its
 * HadithSummary), cached and shown if it is still the open one.
 */
public final class HadithCallback implements LoadCallback {
    public final HadithPanel panel;
    public final int kind;
    public final Object arg;

    public HadithCallback(HadithPanel panel, int kind, Object arg) {
        this.panel = panel;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void publish(Object result) {
        HadithPanel p = this.panel;
        switch (this.kind) {
            case 12: {
                String[] task = (String[]) this.arg;
                // The count goes down before any parsing, so a failed answer also counts as
                // finished before drainIndexQueue runs.
                p.pendingIndexRequests--;
                JSONObject body = result instanceof JSONObject ? (JSONObject) result : null;
                JSONArray data = body == null ? null : body.optJSONArray("data");
                if (data == null) {
                    // A result that is not an object, or one with no data array, sets the failure
                    // flag; the page is still counted as loaded below.
                    p.indexFailed = true;
                } else {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.optJSONObject(i);
                        // seenIds.add returns false for an id already indexed, so a hadith that
                        // comes back under two categories is added only once.
                        if (o != null && p.seenIds.add(o.optString("id"))) {
                            p.allHadiths.add(new HadithSummary(o.optString("id"), o.optString("title")));
                        }
                    }
                    JSONObject meta = body.optJSONObject("meta");
                    // Only page 1 reads last_page and queues pages 2 to last. For example,
                    // last_page 4 queues pages 2, 3 and 4 and adds 3 to the expected total, and
                    // the later pages queue nothing.
                    if ("1".equals(task[1]) && meta != null) {
                        int last = meta.optInt("last_page", 1);
                        for (int n = 2; n <= last; n++) {
                            p.indexQueue.add(new String[]{task[0], String.valueOf(n)});
                        }
                        p.totalIndexCount += Math.max(0, last - 1);
                    }
                }
                // This count grows for every answer, whether it failed or not, so it can catch up
                // with totalIndexCount.
                p.loadedIndexCount++;
                if (p.isSearching()) {
                    // ready marks a re-filter already posted, so a burst of pages filters once.
                    if (!p.ready) {
                        p.ready = true;
                        p.mainHandler.postDelayed(new ScrollTask(p, 1), 400L);
                    }
                    p.updateCountLabel();
                }
                p.drainIndexQueue();
                return;
            }
            default: {
                final HadithSummary summary = (HadithSummary) this.arg;
                // The id is compared before caching: the answer is cached either way, but shown
                // only if the user has not moved on to another hadith.
                boolean open = summary.id.equals(p.openHadithId);
                if (result instanceof JSONObject) {
                    p.hadithCache.put(summary.id, (JSONObject) result);
                    if (open) {
                        // The index passed is the summary's position in the current list, or -1 if
                        // the list no longer holds it.
                        p.showHadith((JSONObject) result, p.currentList().indexOf(summary));
                    }
                } else if (open) {
                    // The loading line that openHadith put first becomes a retry.
                    TextView line = (TextView) p.viewHolder.contentLayout.getChildAt(0);
                    line.setText("تعذّر تحميل الحديث — اضغط لإعادة المحاولة");
                    // A tap hands the retry to navigateBy with 0.
                    line.setOnClickListener(v -> p.navigateBy(0));
                }
                return;
            }
        }
    }
}
