/*
 * Bridges HadithPanel's category data and its pager. As a CardSource it reads host.currentList on
 * every count and bind, so the pager always shows whatever list the panel holds at that moment. As
 * a LoadCallback, publish parses the categories answer into categoryNames, the root list and
 * childrenByParent, then selects the first root. A failed load clears categoriesRequested and
 * shows a status with a retry task.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.alrerex.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two jobs for one hadith panel (host): it is the card source of the hadith pager (the current
 * list, one item_hadith card each), and it takes the categories/list answer, a JSON array of
 * {id, title, hadeeths_count, parent_id}, into the category tree. Roots have a null parent_id.
 */
public final class CategoryCallback implements CardSource, LoadCallback {
    public final HadithPanel host;

    public CategoryCallback(HadithPanel host) {
        this.host = host;
    }

    @Override
    public final int count() {
        return this.host.currentList().size();
    }

    @Override
    public final void bind(View card, int index) {
        // Numbers are 1-based, so index 0 shows 1.
        HadithSummary summary = this.host.currentList().get(index);
        ((TextView) card.findViewById(R.id.hadithNum)).setText(String.valueOf(index + 1));
        ((TextView) card.findViewById(R.id.hadithTitle)).setText(summary.title);
    }

    @Override
    public final void publish(Object result) {
        HadithPanel p = this.host;
        // Anything other than a JSONArray, null included, is treated as a failed load.
        if (!(result instanceof JSONArray)) {
            // Lets loadCategories send again, from the retry line or the chapter button.
            p.categoriesRequested = false;
            p.setStatus("تعذّر تحميل الفهرس", new UiTask(6, this));
            return;
        }
        JSONArray list = (JSONArray) result;
        for (int i = 0; i < list.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and such an entry is
            // skipped.
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            CategoryItem item = new CategoryItem();
            // The opt getters default instead of throwing, so a missing hadeeths_count becomes 0.
            item.id = o.optString("id");
            item.name = o.optString("title");
            item.count = o.optInt("hadeeths_count");
            // Every category, root or child, is named here; a repeated id overwrites the earlier
            // name.
            p.categoryNames.put(item.id, item.name);
            // optString would give "null" for a JSON null.
            if (o.isNull("parent_id")) {
                p.categories.add(item);
            } else {
                // Children are grouped under the parent id as a string, so lookups must use the
                // same string form as item.id.
                String parent = o.optString("parent_id");
                ArrayList<CategoryItem> children = p.childrenByParent.get(parent);
                if (children == null) {
                    children = new ArrayList<>();
                    p.childrenByParent.put(parent, children);
                }
                children.add(item);
            }
        }
        // With no roots, the status is cleared and categoryIndex reset, but nothing is selected.
        p.setStatus("", null);
        p.categoryIndex = 0;
        if (!p.categories.isEmpty()) {
            p.selectCategory();
        }
    }
}
