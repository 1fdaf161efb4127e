/*
 * Parses one page answer and merges it into HadithPanel's shared state: pages, failedPages,
 * pageQueue, totalCount and activeRequests. Each answer, success or failure, ends with
 * onPagesLoaded and its request id so the panel can continue.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes one page of a category's hadith list ({data: [{id, title}], meta: {last_page,
 * total_items}}) for the load requestId. Answers of an older load are dropped. Page 1 queues the
 * remaining pages and gives the category's hadith count (kept in totalCount).
 */
public final class PageCallback implements LoadCallback {
    public final HadithPanel panel;
    public final int requestId;
    public final int page;

    public PageCallback(HadithPanel panel, int requestId, int page) {
        this.panel = panel;
        this.requestId = requestId;
        this.page = page;
    }

    @Override
    public final void publish(Object result) {
        HadithPanel p = this.panel;
        // The stale check comes before the decrement, so an old load's answers never touch the
        // current counter.
        if (this.requestId != p.requestId) {
            return;
        }
        p.activeRequests--;
        JSONObject body = result instanceof JSONObject ? (JSONObject) result : null;
        JSONArray data = body == null ? null : body.optJSONArray("data");
        // A null result, a result that is not an object, or a body without a data array all record
        // the page as failed.
        if (data == null) {
            p.failedPages.add(this.page);
        } else {
            ArrayList<HadithSummary> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.optJSONObject(i);
                if (o != null) {
                    list.add(new HadithSummary(o.optString("id"), o.optString("title")));
                }
            }
            // Pads with nulls so set works for any page number; index 0 stays null because pages
            // start at 1, and if page 3 arrives first, 0 to 2 stay null.
            while (p.pages.size() <= this.page) {
                p.pages.add(null);
            }
            p.pages.set(this.page, list);
            JSONObject meta = body.optJSONObject("meta");
            if (this.page == 1 && meta != null) {
                p.totalCount = meta.optInt("total_items");
                // With last_page 4 this queues 2, 3 and 4; a missing last_page gives 1, so nothing
                // is queued, and a missing total_items gives 0.
                for (int n = 2; n <= meta.optInt("last_page", 1); n++) {
                    p.pageQueue.add(n);
                }
            }
        }
        p.onPagesLoaded(this.requestId);
    }
}
