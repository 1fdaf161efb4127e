/*
 * Runs a hadith browsing tab. It loads a category tree from a remote JSON API and flattens the
 * chosen top-level category's subtree into labelled entries. It then pages that category's hadith
 * summaries into the card pager, with at most four page requests in flight. A separate index pass
 * queues page 1 of every top-level category, three requests at a time, and search filters the
 * collected allHadiths locally; currentList switches between search results and the category list,
 * and the count label, navigation and opening all go through it. Opening a hadith cross-fades from
 * the category panel to a scroll view, then shows a cached or freshly fetched JSON record as views
 * built in code: underlined word meanings, a grade badge, linked suras and collapsible sections.
 * The public counters, queues and lists here are the state shared with the callback and listener
 * objects that receive this panel.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrerex.app.CardPager;
import com.alrerex.app.MainActivity;
import com.alrerex.app.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HadithPanel {

    /**
     * Base of every request URL built below; each request appends an endpoint path, LANG_QS and
     * its own query parameters.
     */
    private static final String API = "https://hadeethenc.com/api/v1/";
    private static final String LANG_QS = "language=ar";
    /**
     * Sent as per_page by both the category paging and the index pass.
     */
    private static final int PAGE_SIZE = 50;

    public final MainActivity activity;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PagerHost pagerHost;
    public final QuranPlayer quranPlayer;
    public final HadithViewHolder viewHolder;
    /**
     * Key of the list the pager last showed, compared in updateCountLabel to tell a switch to
     * another list from growth of the same one; every real key starts with "q:" or "c:", so the
     * empty start value makes the first call count as fresh.
     */
    public String lastViewKey = "";

    /**
     * Children of each category keyed by parent id, walked depth-first by appendCategoryTree.
     */
    public final HashMap<String, ArrayList<CategoryItem>> childrenByParent = new HashMap<>();
    /**
     * Category id to display name, used when showHadith lists the categories a hadith belongs to;
     * ids missing from this map are skipped there.
     */
    public final HashMap<String, String> categoryNames = new HashMap<>();
    public final ArrayList<CategoryItem> categories = new ArrayList<>();
    /**
     * flatCategories and flatCategoryLabels are parallel: entry i of each describes the same
     * sub-category, entry 0 is the synthetic whole-category item, and subIndex points into both.
     */
    public final ArrayList<CategoryItem> flatCategories = new ArrayList<>();
    public final ArrayList<String> flatCategoryLabels = new ArrayList<>();
    /**
     * Index into categories of the selected top-level category; selectCategory reads it without a
     * bounds check, so it must be valid before that call.
     */
    public int categoryIndex = 0;
    public int subIndex = 0;
    /**
     * Only the contiguous run of loaded pages from page 1, rebuilt by onPagesLoaded, so its order
     * always follows page order.
     */
    public ArrayList<HadithSummary> hadiths = new ArrayList<>();
    public int nextPage = 1;
    /**
     * Category size reported for the current load; 0 means not known yet, and then the counter and
     * count label fall back to the loaded size or skip the total.
     */
    public int totalCount = 0;
    public boolean loading = false;
    /**
     * Loaded pages indexed by page number; slot 0 is never read, and a null slot marks a page that
     * has not arrived, which stops the merge in onPagesLoaded.
     */
    public final ArrayList<ArrayList<HadithSummary>> pages = new ArrayList<>();
    /**
     * Page numbers waiting for one of the four request slots in fetchNextPages.
     */
    public final ArrayDeque<Integer> pageQueue = new ArrayDeque<>();
    /**
     * Pages whose request failed; onPagesLoaded copies them into the retry action once nothing is
     * pending.
     */
    public final ArrayList<Integer> failedPages = new ArrayList<>();
    public int activeRequests = 0;
    /**
     * Generation number, raised by each startCategoryLoad and handed to every PageCallback, so
     * responses can be tied to the load that sent them.
     */
    public int requestId = 0;
    /**
     * Action attached to the status view by setStatus, or null when the status has no retry.
     */
    public Runnable retryAction;
    public String categoryId = "";
    public final ArrayList<HadithSummary> allHadiths = new ArrayList<>();
    public final HashSet<String> seenIds = new HashSet<>();
    public ArrayList<HadithSummary> searchResults = new ArrayList<>();
    public String query = "";
    /**
     * 0 means not indexed, or the last pass failed and may be restarted; 1 means a pass is
     * running; 2 means it finished without failures.
     */
    public int indexState = 0;
    public boolean indexFailed = false;
    public int pendingIndexRequests = 0;
    /**
     * Progress of the index pass: loadedIndexCount out of totalIndexCount queued tasks, shown as a
     * percentage while searching.
     */
    public int loadedIndexCount = 0;
    public int totalIndexCount = 0;
    /**
     * Pending index tasks, each a pair of category id and page number as strings.
     */
    public ArrayDeque<String[]> indexQueue = new ArrayDeque<>();
    public Dialog dialog;
    public boolean ready = false;
    /**
     * Position in currentList of the open hadith, or -1 when none is open.
     */
    public int selectedIndex = -1;
    /**
     * Id of the open hadith, empty when the category panel is showing; selectCategory and
     * startCategoryLoad test it to decide whether closeHadith is needed.
     */
    public String openHadithId = "";
    /**
     * Full hadith records keyed by id, so reopening a hadith skips the network; nothing in this
     * class removes entries.
     */
    public final HashMap<String, JSONObject> hadithCache = new HashMap<>();
    public boolean paused = false;
    /**
     * Set once the category request has been sent, so repeat calls to loadCategories do not send
     * it again.
     */
    public boolean categoriesRequested = false;
    public boolean loaded;

    public final RefreshTask throttle = new RefreshTask(10, this);

    public HadithPanel(MainActivity activity, HadithViewHolder viewHolder, QuranPlayer quranPlayer, PagerHost pagerHost) {
        this.activity = activity;
        this.viewHolder = viewHolder;
        this.quranPlayer = quranPlayer;
        this.pagerHost = pagerHost;
        // The pager is set up before any data exists: three cards per page, the hadith item
        // layout, a CategoryCallback as card source and a PagerHost as selection listener.
        CardPager pager = viewHolder.cardPager;
        int color = ThemeColors.colorFor(activity, R.color.hadith);
        int hintColor = SheetDialogs.colorBrown;
        pager.dotIndicator.setAccent(color);
        pager.hintView.setTextColor(hintColor);
        CategoryCallback cardBinder = new CategoryCallback(this);
        PagerHost cardHost = new PagerHost(activity, 0);
        pager.cardsPerPage = 3;
        pager.itemLayout = R.layout.item_hadith;
        pager.cardSource = cardBinder;
        pager.selectionListener = cardHost;
        // The adapter is told to rebind after layout, source and listener were replaced, so it
        // builds from the new settings.
        pager.pagerAdapter.notifyDataSetChanged();
        EditText editText = viewHolder.searchField;
        SheetDialogs.setIconDrawable(editText, R.drawable.ic_search, SheetDialogs.colorBrown, 20, false);
        TextView mainLabel = viewHolder.mainLabel;
        // The main label shows a loading text until selectCategory writes the chosen category's
        // name and count.
        SheetDialogs.setLabeledMultilineText(mainLabel, "الباب الرئيسي", "جارٍ التحميل…");
        TextView subLabel = viewHolder.subLabel;
        SheetDialogs.setLabeledMultilineText(subLabel, "الباب الفرعي", "—");
        // The two labels and the status view share ClickActionListener with modes 1, 2 and 3;
        // showHadith uses mode 0 for its index button.
        mainLabel.setOnClickListener(new ClickActionListener(this, 1));
        subLabel.setOnClickListener(new ClickActionListener(this, 2));
        ViewAction update = new ViewAction(this, 1);
        // Every edit of the search field runs ViewAction mode 1 through the watcher adapter; focus
        // changes go to their own listener.
        editText.addTextChangedListener(new TextWatcherAdapter(1, update));
        editText.setOnFocusChangeListener(new FocusListener(this));
        viewHolder.statusView.setOnClickListener(new ClickActionListener(this, 3));
    }

    /**
     * Walks the subtree under parentId in pre-order, so each category is listed directly before
     * its descendants. Every level adds one "— " prefix; a child at depth 2 named X with 5 hadiths
     * becomes "— — X (5)". The parent map must form a tree, because a cycle would recurse without
     * end.
     */
    public final void appendCategoryTree(int depth, String parentId) {
        ArrayList list = childrenByParent.get(parentId);
        if (list != null) {
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object child = list.get(i);
                i++;
                CategoryItem categoryItem = (CategoryItem) child;
                StringBuilder indent = new StringBuilder();
                for (int level = 0; level < depth; level++) {
                    indent.append("— ");
                }
                flatCategories.add(categoryItem);
                String label = indent + categoryItem.name + " (" + categoryItem.count + ")";
                flatCategoryLabels.add(label);
                // Recursing right after adding the child places its whole subtree before the next
                // sibling.
                appendCategoryTree(depth + 1, categoryItem.id);
            }
        }
    }

    /**
     * Merges pages from page 1 until the first gap, so a later page that arrives early stays
     * hidden until the pages before it are in. For example, with pages 1, 2 and 4 loaded, only 1
     * and 2 reach hadiths. It then refills free request slots and, when nothing is active or
     * queued, ends loading and shows either no status or a retry status.
     */
    public final void onPagesLoaded(int generation) {
        ArrayList<HadithSummary> combined = new ArrayList<>();
        int i = 1;
        while (i < pages.size()) {
            ArrayList<HadithSummary> page = pages.get(i);
            if (page == null) {
                break;
            }
            combined.addAll(page);
            i++;
        }
        hadiths = combined;
        // Topping up the request slots here lets queued pages start as soon as an earlier response
        // frees a slot.
        fetchNextPages(generation);
        // Loading ends only when both the active count and the queue are empty; otherwise the
        // label keeps showing progress.
        if (activeRequests == 0 && pageQueue.isEmpty()) {
            loading = false;
            if (failedPages.isEmpty()) {
                setStatus("", null);
            } else {
                // A copy is handed to the retry action, so clearing failedPages on the next
                // category load does not empty the list the retry will use.
                ArrayList<Integer> retryPages = new ArrayList<>(failedPages);
                setStatus("تعذّر تحميل بعض الأحاديث", new BackgroundTask(this, 1, retryPages));
            }
        }
        updateCountLabel();
    }

    /**
     * Rebuilds the sub-category list for the category at categoryIndex, resets both labels and the
     * search, closes any open hadith and starts paging the whole category.
     */
    public final void selectCategory() {
        CategoryItem category = categories.get(categoryIndex);
        flatCategories.clear();
        flatCategoryLabels.clear();
        // The synthetic first entry reuses the parent's id and count, so picking it pages every
        // hadith of the top-level category.
        CategoryItem all = new CategoryItem();
        all.id = category.id;
        all.name = "كل أحاديث الباب";
        all.count = category.count;
        flatCategories.add(all);
        flatCategoryLabels.add("كل أحاديث الباب (" + category.count + ")");
        appendCategoryTree(0, category.id);
        // subIndex returns to the synthetic entry, matching the label written just below.
        subIndex = 0;
        HadithViewHolder vh = viewHolder;
        SheetDialogs.setLabeledMultilineText(vh.mainLabel, "الباب الرئيسي", category.name + " (" + category.count + ")");
        SheetDialogs.setLabeledMultilineText(vh.subLabel, "الباب الفرعي", flatCategoryLabels.get(0));
        vh.searchField.setText("");
        if (!openHadithId.isEmpty()) {
            closeHadith();
        }
        startCategoryLoad(category.id);
    }

    /**
     * Builds the detail view for one hadith record. index is its position in currentList, or a
     * negative value when it has no list position; then the counter stays empty, both neighbours
     * count as absent and the bottom navigation row is left out. Word meanings are matched into
     * the text as underlined, non-overlapping spans. A concatenated search text is scanned for
     * sura names and fixed phrases to offer up to four sura chips.
     */
    public final void showHadith(JSONObject hadith, int index) {
        HadithViewHolder vh = viewHolder;
        LinearLayout container = vh.contentLayout;
        container.removeAllViews();
        ArrayList<HadithSummary> list = currentList();
        boolean hasPrev = index > 0;
        // For example, index 4 in a list of 5 gives hasPrev true and hasNext false.
        boolean hasNext = index >= 0 && index < list.size() - 1;
        MainActivity activity = this.activity;
        LinearLayout navRow = new LinearLayout(activity);
        navRow.setOrientation(LinearLayout.HORIZONTAL);
        navRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView indexButton = createChip("الفهرس", false);
        SheetDialogs.setIconDrawable(indexButton, R.drawable.ic_chevron_right, SheetDialogs.colorAmber, 18, false);
        indexButton.setOnClickListener(new ClickActionListener(this, 0));
        navRow.addView(indexButton, new LinearLayout.LayoutParams(-2, -2));
        TextView counter = createText("", 13, SheetDialogs.colorBrown);
        counter.setGravity(Gravity.CENTER);
        if (index >= 0) {
            // Outside search, a known totalCount is used as the denominator instead of the loaded
            // list size. This is the same figure the count label shows as the category's hadith
            // count, so the counter stays steady while pages are still arriving.
            int total = (isSearching() || totalCount <= 0) ? list.size() : totalCount;
            counter.setText((index + 1) + " / " + total);
        }
        navRow.addView(counter, new LinearLayout.LayoutParams(0, -2, 1.0f));
        View prevButton = createNavButton(R.drawable.ic_chevron_right, "الحديث السابق", hasPrev);
        View nextButton = createNavButton(R.drawable.ic_chevron_left, "الحديث التالي", hasNext);
        // NavClick modes 0 and 1 belong to the top icons and modes 2 and 3 to the bottom chips;
        // each also gets the flag saying whether that neighbour exists.
        prevButton.setOnClickListener(new NavClick(this, hasPrev, 0));
        nextButton.setOnClickListener(new NavClick(this, hasNext, 1));
        LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(SheetDialogs.dpToPx(activity, 40), SheetDialogs.dpToPx(activity, 40));
        prevParams.setMarginStart(SheetDialogs.dpToPx(activity, 0));
        navRow.addView(prevButton, prevParams);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(SheetDialogs.dpToPx(activity, 40), SheetDialogs.dpToPx(activity, 40));
        nextParams.setMarginStart(SheetDialogs.dpToPx(activity, 8));
        navRow.addView(nextButton, nextParams);
        container.addView(navRow, topMarginParams(0));
        // The text falls back to the title and then to an empty string, so it is never null here.
        String hadeeth = hadith.optString("hadeeth", hadith.optString("title", ""));
        JSONArray wordsMeanings = hadith.optJSONArray("words_meanings");
        // Pairs are kept even when word or meaning is empty; the highlight matching and the
        // meanings section each filter them.
        ArrayList<String[]> wordMeanings = new ArrayList<>();
        if (wordsMeanings != null) {
            for (int i = 0; i < wordsMeanings.length(); i++) {
                JSONObject wm = wordsMeanings.optJSONObject(i);
                if (wm != null) {
                    wordMeanings.add(new String[]{wm.optString("word", ""), wm.optString("meaning", "")});
                }
            }
        }
        Pattern prefixPattern = ArabicTextUtils.prefixPattern;
        ArrayList<Highlight> highlights = new ArrayList<>();
        if (hadeeth != null && !hadeeth.isEmpty()) {
            if (!wordMeanings.isEmpty()) {
                // Split the hadith text into runs of Arabic letters with their normalized form
                ArrayList<WordMatch> hTokens = new ArrayList<>();
                // Splits the text into maximal runs of characters that ArabicNormalizer counts as
                // Arabic; for example, letters at 0–2 and 5–7 separated by a colon and a space
                // give tokens [0,3) and [5,8). Offsets refer to the raw text, which the spans
                // need, while the normalized form is used for comparison.
                int len = hadeeth.length();
                int pos = 0;
                while (pos < len) {
                    while (pos < len && !ArabicNormalizer.isArabicChar(hadeeth.charAt(pos))) {
                        pos++;
                    }
                    int start = pos;
                    while (pos < len && ArabicNormalizer.isArabicChar(hadeeth.charAt(pos))) {
                        pos++;
                    }
                    if (pos > start) {
                        WordMatch word = new WordMatch();
                        word.start = start;
                        word.end = pos;
                        String rawWord = hadeeth.substring(start, pos);
                        word.normalized = ArabicNormalizer.normalize(rawWord);
                        // Tokens that normalize to nothing are dropped, so a phrase can match
                        // across them as if they were not there.
                        if (!word.normalized.isEmpty()) {
                            hTokens.add(word);
                        }
                    }
                }
                if (!hTokens.isEmpty()) {
                    ArrayList<Highlight> raw = new ArrayList<>();
                    int meaningCount = wordMeanings.size();
                    int meaningIndex = 0;
                    while (meaningIndex < meaningCount) {
                        String[] entry = wordMeanings.get(meaningIndex);
                        meaningIndex++;
                        if (entry != null && entry.length >= 2) {
                            String rawMeaning = entry[1];
                            String meaning = (rawMeaning == null ? "" : rawMeaning.trim());
                            if (!meaning.isEmpty()) {
                                String wordStr = entry[0];
                                if (wordStr != null) {
                                    // One word field can hold several alternatives split by
                                    // separatorPattern; each is stripped of punctuationPattern
                                    // matches and matched on its own, but all share the same
                                    // meaning.
                                    String[] slashParts = ArabicTextUtils.separatorPattern.split(wordStr);
                                    int partIndex = 0;
                                    while (partIndex < slashParts.length) {
                                        String part = ArabicTextUtils.punctuationPattern.matcher(slashParts[partIndex]).replaceAll("").trim();
                                        partIndex++;
                                        String norm = ArabicNormalizer.normalize(part);
                                        String[] phrase = norm.isEmpty() ? new String[0] : norm.split("\\s+");
                                        // Only phrases of one to four normalized words are
                                        // matched, and a single word needs at least three
                                        // characters, so very short words are never underlined.
                                        if (phrase.length != 0 && phrase.length <= 4) {
                                            int pLen = phrase.length;
                                            if (pLen != 1 || phrase[0].length() >= 3) {
                                                int tokenIndex = 0;
                                                // The window slides over every start position, so a
                                                // phrase of 2 words over 10 tokens is tried at
                                                // starts 0 to 8, and every occurrence is recorded.
                                                while (tokenIndex + pLen <= hTokens.size()) {
                                                    int ok = 1;
                                                    int k = 0;
                                                    while (k < pLen) {
                                                        String token = hTokens.get(tokenIndex + k).normalized;
                                                        String phraseWord = phrase[k];
                                                        boolean first = k == 0;
                                                        boolean last = k == pLen - 1;
                                                        // The outer words of a phrase are checked with
                                                        // containsWord, whose two flags depend on whether
                                                        // the word is first, last or both; inner words must
                                                        // equal the token exactly.
                                                        if (first && last) {
                                                            ok = ArabicTextUtils.containsWord(token, phraseWord, true, true) ? 1 : 0;
                                                        } else if (first) {
                                                            ok = ArabicTextUtils.containsWord(token, phraseWord, true, false) ? 1 : 0;
                                                        } else if (last) {
                                                            ok = ArabicTextUtils.containsWord(token, phraseWord, false, true) ? 1 : 0;
                                                        } else {
                                                            ok = token.equals(phraseWord) ? 1 : 0;
                                                        }
                                                        if (ok == 0) {
                                                            break;
                                                        }
                                                        k++;
                                                    }
                                                    if (ok != 0) {
                                                        WordMatch firstToken = hTokens.get(tokenIndex);
                                                        WordMatch lastToken = hTokens.get((tokenIndex + pLen) - 1);
                                                        // The span runs from the first token's start to the
                                                        // last token's end, so it also covers the spaces or
                                                        // marks between them; tokens [5,8) and [9,14) give
                                                        // [5,14).
                                                        Highlight hSpan = new Highlight(firstToken.start, lastToken.end, part, meaning);
                                                        raw.add(hSpan);
                                                    }
                                                    tokenIndex++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // After this sort, the first candidate in comparator order wins any overlap
                    // below, so the comparator decides which of two competing matches is kept.
                    Collections.sort(raw, new SortComparator(4));
                    // Keep only matches that do not overlap an already accepted one
                    int rawCount = raw.size();
                    int rawIndex = 0;
                    while (rawIndex < rawCount) {
                        Highlight candidate = raw.get(rawIndex);
                        boolean conflict = false;
                        int acceptedCount = highlights.size();
                        int acceptedIndex = 0;
                        while (true) {
                            if (acceptedIndex >= acceptedCount) {
                                break;
                            }
                            Highlight accepted = highlights.get(acceptedIndex);
                            acceptedIndex++;
                            // Half-open ranges overlap only when each starts before the other
                            // ends; [5,10) and [10,14) touch but do not conflict, so both are
                            // kept.
                            if (candidate.start < accepted.end && accepted.start < candidate.end) {
                                conflict = true;
                                break;
                            }
                        }
                        if (!conflict) {
                            highlights.add(candidate);
                        }
                        rawIndex++;
                    }
                    // Accepted spans are sorted again with a different comparator before the text
                    // view receives them.
                    Collections.sort(highlights, new SortComparator(5));
                }
            }
        }
        LinearLayout textContainer = new LinearLayout(activity);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setBackgroundResource(R.drawable.bg_hadith_text);
        textContainer.setPadding(SheetDialogs.dpToPx(activity, 20), SheetDialogs.dpToPx(activity, 16), SheetDialogs.dpToPx(activity, 20), SheetDialogs.dpToPx(activity, 16));
        ImageView quote = new ImageView(activity);
        quote.setImageResource(R.drawable.ic_quote);
        quote.setColorFilter(SheetDialogs.colorBrown);
        quote.setAlpha(0.7f);
        textContainer.addView(quote, new LinearLayout.LayoutParams(SheetDialogs.dpToPx(activity, 28), SheetDialogs.dpToPx(activity, 28)));
        ClickTrackingTextView textView = new ClickTrackingTextView(activity);
        textView.setLongClickable(true);
        textView.setOnLongClickListener(new MeaningLongClick(textView));
        textView.setTextSize(22.0f);
        textView.setTextColor(SheetDialogs.colorCream);
        textView.setLineSpacing(0.0f, 1.75f);
        int underlineColor = SheetDialogs.colorAmber;
        ViewAction clickAction = new ViewAction(this, 0);
        // The text view gets the same highlight list that produces the underlines, plus a tap
        // handler, so its touch handling and the drawn spans refer to the same offsets.
        textView.spans = highlights;
        textView.tapHandler = clickAction;
        SpannableString spannable = new SpannableString(hadeeth);
        int spanCount = highlights.size();
        int spanIndex = 0;
        while (spanIndex < spanCount) {
            Highlight span = highlights.get(spanIndex);
            spanIndex++;
            int spanStart = span.start;
            int spanEnd = span.end;
            // Spans outside the text or empty are skipped, so setSpan never receives offsets it
            // would reject.
            if (spanStart >= 0 && spanEnd <= hadeeth.length() && spanStart < spanEnd) {
                spannable.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(underlineColor), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
        textContainer.addView(textView, topMarginParams(6));
        String grade = hadith.optString("grade", "").trim();
        String attribution = hadith.optString("attribution", "").trim();
        // The divider and the grade/attribution row appear only when at least one of the two is
        // present.
        if (!grade.isEmpty() || !attribution.isEmpty()) {
            View divider = new View(activity);
            divider.setBackgroundColor(1079658275);
            textContainer.addView(divider, new LinearLayout.LayoutParams(-1, SheetDialogs.dpToPx(activity, 1)));
            ((LinearLayout.LayoutParams) divider.getLayoutParams()).topMargin = SheetDialogs.dpToPx(activity, 16);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            if (!grade.isEmpty()) {
                int badgeColor = SheetDialogs.colorCream;
                // The red check comes first, so a grade that contains both "صحيح" and "ضعيف" is
                // shown red; a grade with none of the listed words keeps the cream colour.
                if (grade.contains("ضعيف") || grade.contains("موضوع") || grade.contains("منكر")) {
                    badgeColor = SheetDialogs.colorRed;
                } else if (grade.contains("صحيح")) {
                    badgeColor = SheetDialogs.colorGreen;
                } else if (grade.contains("حسن")) {
                    badgeColor = SheetDialogs.colorGold;
                }
                TextView gradeBadge = createText(grade, 13, badgeColor);
                gradeBadge.setTypeface(null, Typeface.BOLD);
                gradeBadge.setBackgroundResource(R.drawable.bg_hadith_pill);
                gradeBadge.setPadding(SheetDialogs.dpToPx(activity, 12), SheetDialogs.dpToPx(activity, 4), SheetDialogs.dpToPx(activity, 12), SheetDialogs.dpToPx(activity, 4));
                row.addView(gradeBadge, new LinearLayout.LayoutParams(-2, -2));
            }
            if (!attribution.isEmpty()) {
                TextView attrText = createText(attribution, 13, SheetDialogs.colorBrown);
                LinearLayout.LayoutParams attrParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                // The attribution gets a start margin only when a grade badge sits before it.
                attrParams.setMarginStart(SheetDialogs.dpToPx(activity, grade.isEmpty() ? 0 : 12));
                row.addView(attrText, attrParams);
            }
            textContainer.addView(row, topMarginParams(12));
        }
        container.addView(textContainer, topMarginParams(12));
        if (!highlights.isEmpty()) {
            // Offsets 8 to 16 cover the eight characters of the second word, "المسطّرة", so the
            // hint shows that word in the same underline and colour as the spans it describes.
            SpannableString hintSpannable = new SpannableString("الكلمات المسطّرة لها شرح — اضغط عليها مطوّلًا لعرض معناها");
            hintSpannable.setSpan(new UnderlineSpan(), 8, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintSpannable.setSpan(new ForegroundColorSpan(SheetDialogs.colorAmber), 8, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView hint = createText("", 12, SheetDialogs.colorBrown);
            hint.setText(hintSpannable);
            hint.setGravity(Gravity.CENTER);
            container.addView(hint, topMarginParams(8));
        }
        LinearLayout actionsRow = new LinearLayout(activity);
        actionsRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView copyButton = createChip("نسخ", false);
        SheetDialogs.setIconDrawable(copyButton, R.drawable.ic_copy, SheetDialogs.colorAmber, 18, false);
        // The copied text is the hadith, then the attribution and grade when present, then a fixed
        // closing line.
        StringBuilder copyBuilder = new StringBuilder(hadeeth);
        if (!attribution.isEmpty()) {
            copyBuilder.append("\n\n").append(attribution);
        }
        if (!grade.isEmpty()) {
            copyBuilder.append("\nالدرجة: ").append(grade);
        }
        copyBuilder.append("\n\n— تطبيق أثر");
        String copyText = copyBuilder.toString();
        copyButton.setOnClickListener(new TextActionClick(this, 0, copyText));
        actionsRow.addView(copyButton, startMarginParams(0));
        container.addView(actionsRow, topMarginParams(10));
        // The sura search looks at the text, title, explanation and hints together, so a sura
        // named only in the explanation still yields a chip.
        StringBuilder searchText = new StringBuilder();
        searchText.append(hadeeth).append(' ');
        searchText.append(hadith.optString("title", "")).append(' ');
        searchText.append(hadith.optString("explanation", "")).append(' ');
        JSONArray hintsSearch = hadith.optJSONArray("hints");
        if (hintsSearch != null) {
            for (int hintIndex = 0; hintIndex < hintsSearch.length(); hintIndex++) {
                searchText.append(hintsSearch.optString(hintIndex)).append(' ');
            }
        }
        String searchTextStr = searchText.toString();
        ArrayList<int[]> matchedSurahs = new ArrayList<>();
        // With an empty sura list the whole detection is skipped, and no sura section is built.
        ArrayList suras = quranPlayer.suwar;
        if (!suras.isEmpty()) {
            String normalizedText = ArabicNormalizer.normalize(searchTextStr);
            String suraPrefix = ArabicNormalizer.normalize("سورة ");
            int surasCount = suras.size();
            int suraIndex = 0;
            while (suraIndex < surasCount) {
                IndexedLabel sura = (IndexedLabel) suras.get(suraIndex);
                suraIndex++;
                // Both the prefix and the name go through the same normalizer as the text, so
                // spelling variants it unifies still match.
                String needle = suraPrefix + ArabicNormalizer.normalize(sura.label);
                int pos = 0;
                while (true) {
                    pos = normalizedText.indexOf(needle, pos);
                    if (pos <= -1) {
                        break;
                    }
                    int after = needle.length() + pos;
                    // At the end of the text the next character is taken as a space, which passes
                    // the word-boundary check.
                    char next = after < normalizedText.length() ? normalizedText.charAt(after) : ' ';
                    // Only count the name when it is not the start of a longer Arabic word
                    if (next < '\u0621' || next > '\u064a') {
                        // Only the first occurrence followed by a boundary is recorded, with its
                        // position, and the search for this sura stops there.
                        quranPlayer.addSuraOnce(matchedSurahs, sura.index, pos);
                        break;
                    }
                    // Moving one character past a rejected occurrence lets indexOf find a later
                    // one, including one that overlaps it.
                    pos++;
                }
            }
            String[] phrases = {"آية الكرسي", "المعوذتين", "المعوذات", "قل هو الله أحد", "فاتحة الكتاب", "أم الكتاب"};
            int[][] phraseSuras = {{2}, {113, 114}, {113, 114}, {112}, {1}, {1}};
            // The bound 6 matches the length of both phrases and phraseSuras, which must stay
            // index-aligned; a phrase can add more than one sura, as the two-sura entries do.
            for (int phraseIndex = 0; phraseIndex < 6; phraseIndex++) {
                int found = normalizedText.indexOf(ArabicNormalizer.normalize(phrases[phraseIndex]));
                if (found > -1) {
                    int[] suraNumbers = phraseSuras[phraseIndex];
                    for (int suraNumber : suraNumbers) {
                        quranPlayer.addSuraOnce(matchedSurahs, suraNumber, found);
                    }
                }
            }
            Collections.sort(matchedSurahs, new SortComparator(3));
            // The sorted list is cut to its first four entries, so at most four chips are shown.
            if (matchedSurahs.size() > 4) {
                matchedSurahs = new ArrayList<>(matchedSurahs.subList(0, 4));
            }
        }
        if (!matchedSurahs.isEmpty()) {
            LinearLayout surahSection = new LinearLayout(activity);
            surahSection.setOrientation(LinearLayout.VERTICAL);
            surahSection.setBackgroundResource(R.drawable.bg_hadith_row);
            surahSection.setPadding(SheetDialogs.dpToPx(activity, 14), SheetDialogs.dpToPx(activity, 12), SheetDialogs.dpToPx(activity, 14), SheetDialogs.dpToPx(activity, 12));
            TextView title = createText("سور مرتبطة بالحديث — اضغط للاستماع", 12, SheetDialogs.colorBrown);
            surahSection.addView(title, topMarginParams(0));
            HorizontalScrollView hScroll = new HorizontalScrollView(activity);
            hScroll.setHorizontalScrollBarEnabled(false);
            LinearLayout chipsRow = new LinearLayout(activity);
            chipsRow.setOrientation(LinearLayout.HORIZONTAL);
            int chipIndex = 0;
            while (chipIndex < matchedSurahs.size()) {
                int[] suggestion = matchedSurahs.get(chipIndex);
                chipIndex++;
                // Element 0 of each entry is read as the sura id, used for both the label and the
                // click.
                int suraId = suggestion[0];
                TextView chip = createText("سورة " + quranPlayer.suraNameById(suraId), 13, SheetDialogs.colorAmber);
                chip.setBackgroundResource(R.drawable.bg_hadith_chip_on);
                chip.setGravity(Gravity.CENTER);
                chip.setPadding(SheetDialogs.dpToPx(activity, 14), SheetDialogs.dpToPx(activity, 9), SheetDialogs.dpToPx(activity, 14), SheetDialogs.dpToPx(activity, 9));
                SheetDialogs.setIconDrawable(chip, R.drawable.ic_play_small, SheetDialogs.colorAmber, 16, false);
                chip.setOnClickListener(new SurahClick(this, suraId, 0));
                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, -2);
                // chipIndex has already been incremented at this point, so the value 1 marks the
                // first chip, which gets no start margin.
                int marginStart = chipIndex == 1 ? 0 : 8;
                chipParams.setMarginStart(SheetDialogs.dpToPx(activity, marginStart));
                chipsRow.addView(chip, chipParams);
            }
            hScroll.addView(chipsRow);
            surahSection.addView(hScroll, topMarginParams(8));
            container.addView(surahSection, topMarginParams(10));
        }
        String explanation = hadith.optString("explanation", "").trim();
        if (!explanation.isEmpty()) {
            TextView text = createText(explanation, 15.5f, SheetDialogs.colorCream);
            text.setLineSpacing(0.0f, 1.6f);
            // Only the explanation section starts expanded; the others start collapsed.
            container.addView(createSection("الشرح", text, true), topMarginParams(14));
        }
        JSONArray hints = hadith.optJSONArray("hints");
        if (hints != null && hints.length() > 0) {
            LinearLayout hintsLayout = new LinearLayout(activity);
            hintsLayout.setOrientation(LinearLayout.VERTICAL);
            // n counts only non-empty hints, so badge numbers stay consecutive when blank hints
            // are skipped.
            int n = 0;
            for (int i = 0; i < hints.length(); i++) {
                String h = hints.optString(i).trim();
                if (!h.isEmpty()) {
                    n++;
                    LinearLayout hintRow = new LinearLayout(activity);
                    hintRow.setOrientation(LinearLayout.HORIZONTAL);
                    TextView badge = createText(String.valueOf(n), 12, SheetDialogs.colorAmber);
                    badge.setTypeface(null, Typeface.BOLD);
                    badge.setGravity(Gravity.CENTER);
                    badge.setBackgroundResource(R.drawable.bg_hadith_btn);
                    hintRow.addView(badge, new LinearLayout.LayoutParams(SheetDialogs.dpToPx(activity, 26), SheetDialogs.dpToPx(activity, 26)));
                    TextView hintText = createText(h, 15, SheetDialogs.colorCream);
                    hintText.setLineSpacing(0.0f, 1.5f);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    textParams.setMarginStart(SheetDialogs.dpToPx(activity, 10));
                    hintRow.addView(hintText, textParams);
                    hintsLayout.addView(hintRow, topMarginParams(n == 1 ? 0 : 12));
                }
            }
            if (n > 0) {
                container.addView(createSection("الفوائد", hintsLayout, false), topMarginParams(8));
            }
        }
        // The section is gated on the raw JSON array but lists the parsed pairs, showing only
        // those with both a word and a meaning.
        if (wordsMeanings != null && wordsMeanings.length() > 0) {
            LinearLayout meaningsLayout = new LinearLayout(activity);
            meaningsLayout.setOrientation(LinearLayout.VERTICAL);
            int shownCount = 0;
            int meaningCount = wordMeanings.size();
            int meaningIndex = 0;
            while (meaningIndex < meaningCount) {
                String[] pair = wordMeanings.get(meaningIndex);
                meaningIndex++;
                // A trailing ASCII or full-width colon and any spaces after it are removed, so
                // "word:" is shown as "word".
                String wordText = pair[0].replaceAll("[:：]\\s*$", "").trim();
                String meaningText = pair[1].trim();
                if (!wordText.isEmpty() && !meaningText.isEmpty()) {
                    // Separators go between entries only, never before the first one.
                    if (shownCount > 0) {
                        View separator = new View(activity);
                        separator.setBackgroundColor(1079658275);
                        meaningsLayout.addView(separator, new LinearLayout.LayoutParams(-1, SheetDialogs.dpToPx(activity, 1)));
                        ((LinearLayout.LayoutParams) separator.getLayoutParams()).topMargin = SheetDialogs.dpToPx(activity, 10);
                    }
                    TextView word = createText(wordText, 15, SheetDialogs.colorAmber);
                    word.setTypeface(null, Typeface.BOLD);
                    meaningsLayout.addView(word, topMarginParams(shownCount == 0 ? 0 : 10));
                    TextView meaning = createText(meaningText, 14.5f, SheetDialogs.colorCream);
                    meaning.setLineSpacing(0.0f, 1.45f);
                    meaningsLayout.addView(meaning, topMarginParams(2));
                    shownCount++;
                }
            }
            if (shownCount > 0) {
                container.addView(createSection("معاني الكلمات", meaningsLayout, false), topMarginParams(8));
            }
        }
        String reference = hadith.optString("reference", "").trim();
        if (!reference.isEmpty()) {
            TextView refText = createText(reference, 14, SheetDialogs.colorCream);
            refText.setLineSpacing(0.0f, 1.4f);
            container.addView(createSection("المرجع", refText, false), topMarginParams(8));
        }
        JSONArray categoryIds = hadith.optJSONArray("categories");
        if (categoryIds != null && categoryIds.length() > 0) {
            StringBuilder catBuilder = new StringBuilder();
            // Category ids are turned into names through categoryNames; unknown ids are skipped,
            // and the section appears only if at least one name was found.
            for (int i = 0; i < categoryIds.length(); i++) {
                String catName = categoryNames.get(categoryIds.optString(i));
                if (catName != null) {
                    if (catBuilder.length() > 0) {
                        catBuilder.append("  •  ");
                    }
                    catBuilder.append(catName);
                }
            }
            if (catBuilder.length() > 0) {
                TextView catText = createText(catBuilder.toString(), 14, SheetDialogs.colorAmber);
                container.addView(createSection("الأبواب", catText, false), topMarginParams(8));
            }
        }
        // The bottom row appears only for a hadith opened from a list position that has at least
        // one neighbour; a missing side is dimmed to 0.35 but still gets its listener with the
        // false flag.
        if (index >= 0 && (hasPrev || hasNext)) {
            LinearLayout navButtonsRow = new LinearLayout(activity);
            navButtonsRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView prevNav = createChip("السابق", false);
            SheetDialogs.setIconDrawable(prevNav, R.drawable.ic_chevron_right, SheetDialogs.colorAmber, 18, false);
            prevNav.setAlpha(hasPrev ? 1.0f : 0.35f);
            prevNav.setOnClickListener(new NavClick(this, hasPrev, 2));
            TextView nextNav = createChip("التالي", true);
            SheetDialogs.setIconDrawable(nextNav, R.drawable.ic_chevron_left, SheetDialogs.colorAmber, 18, true);
            nextNav.setAlpha(hasNext ? 1.0f : 0.35f);
            nextNav.setOnClickListener(new NavClick(this, hasNext, 3));
            navButtonsRow.addView(prevNav, startMarginParams(0));
            navButtonsRow.addView(nextNav, startMarginParams(10));
            container.addView(navButtonsRow, topMarginParams(18));
        }
        // The scroll task is posted instead of run directly, so it runs after this method returns
        // and the new children have been added.
        vh.scrollView.post(new ScrollTask(this, 0));
    }

    /**
     * Active chips use amber text on the "on" background and inactive ones use cream on the plain
     * background; both get 14dp horizontal and 10dp vertical padding.
     */
    public final TextView createChip(String text, boolean active) {
        TextView chip = createText(text, 14, active ? SheetDialogs.colorAmber : SheetDialogs.colorCream);
        chip.setBackgroundResource(active ? R.drawable.bg_hadith_chip_on : R.drawable.bg_hadith_chip);
        chip.setGravity(Gravity.CENTER);
        MainActivity c = activity;
        int hp = SheetDialogs.dpToPx(c, 14);
        int vp = SheetDialogs.dpToPx(c, 10);
        chip.setPadding(hp, vp, hp, vp);
        return chip;
    }

    /**
     * Returns from the detail view to the category panel and clears the open-hadith state.
     */
    public final void closeHadith() {
        // The index is saved before it is reset to -1, so the pager can return to the card of the
        // hadith just closed.
        int savedIndex = selectedIndex;
        openHadithId = "";
        selectedIndex = -1;
        HadithViewHolder vh = viewHolder;
        ScrollView scrollView = vh.scrollView;
        LinearLayout categoryPanel = vh.categoryPanel;
        // Direction 1 slides the panel in from the opposite side to openHadith, which uses -1.
        crossFade(scrollView, categoryPanel, 1);
        if (savedIndex >= 0) {
            vh.cardPager.showCard(savedIndex);
        }
        MainActivity pagerActivity = pagerHost.activity;
        pagerActivity.hadithSelected = false;
        pagerActivity.updateBackCallback();
    }

    /**
     * Keeps each hadith whose searchText contains every whitespace-separated term of query, a
     * logical AND matched as substrings. With a leading space, the split yields an empty first
     * term, which every text contains, so it filters nothing. Only allHadiths is searched, so
     * results cover only what the index pass has collected so far.
     */
    public final void filterSearch() {
        String[] terms = query.split("\\s+");
        ArrayList<HadithSummary> results = new ArrayList<>();
        ArrayList<HadithSummary> source = allHadiths;
        int size = source.size();
        int i = 0;
        while (i < size) {
            HadithSummary summary = source.get(i);
            i++;
            boolean allMatch = true;
            int termsLen = terms.length;
            int j = 0;
            while (j < termsLen) {
                String term = terms[j];
                j++;
                if (!summary.searchText.contains(term)) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                results.add(summary);
            }
        }
        searchResults = results;
    }

    /**
     * Every count, navigation and open call reads this, so a non-empty query switches all of them
     * to searchResults at once.
     */
    public final ArrayList<HadithSummary> currentList() {
        return isSearching() ? searchResults : hadiths;
    }

    /**
     * Checked before showing a toast, since the activity may be finishing or destroyed by the time
     * a callback runs.
     */
    public final boolean isActivityGone() {
        Activity a = activity;
        return a.isFinishing() || a.isDestroyed();
    }

    /**
     * Steps that fall outside the current list are ignored; for example, selectedIndex 0 with
     * delta -1 gives -1 and does nothing.
     */
    public final void navigateBy(int delta) {
        int newIndex = selectedIndex + delta;
        if (newIndex >= 0 && newIndex < currentList().size()) {
            openHadith(newIndex);
        }
    }

    public final boolean isSearching() {
        return !query.isEmpty();
    }

    /**
     * Does nothing while categoriesRequested is true or categories already exist, so load and
     * reloadCategories send a request only when both conditions allow.
     */
    public final void loadCategories() {
        if (!categoriesRequested && categories.isEmpty()) {
            categoriesRequested = true;
            setStatus("جارٍ تحميل الفهرس…", null);
            ApiClient.get(API + "categories/list/?" + LANG_QS, new CategoryCallback(this));
        }
    }

    /** The first visit of the tab: loads the category tree. */
    public final void load() {
        loadCategories();
    }

    /** The retry after the category tree failed to load (UiTask 6). */
    public final void reloadCategories() {
        loadCategories();
    }

    /**
     * Resets the paging state for a new category and starts with page 1. requestId is raised
     * before the page state is cleared, and the new value goes to every request of this load.
     */
    public final void startCategoryLoad(String catId) {
        categoryId = catId;
        hadiths = new ArrayList<>();
        nextPage = 1;
        totalCount = 0;
        HadithViewHolder vh = viewHolder;
        vh.searchField.setText("");
        query = "";
        // Clearing the field and query ends any search, so currentList goes back to the category's
        // hadiths before the label is updated.
        vh.searchPanel.setVisibility(View.VISIBLE);
        if (!openHadithId.isEmpty()) {
            closeHadith();
        }
        int rid = ++requestId;
        pages.clear();
        pageQueue.clear();
        failedPages.clear();
        activeRequests = 0;
        hadiths = new ArrayList<>();
        nextPage = 1;
        loading = true;
        setStatus("", null);
        updateCountLabel();
        // Only page 1 is queued here; fetchNextPages is the only place in this class that sends
        // page requests.
        pageQueue.add(1);
        fetchNextPages(rid);
    }

    /**
     * Full width and wrapped height, with the given top margin converted from dp.
     */
    public final LinearLayout.LayoutParams topMarginParams(int dp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = SheetDialogs.dpToPx(activity, dp);
        return lp;
    }

    /**
     * Opens the hadith at index in currentList; out-of-range indexes are ignored. It records the
     * selection, swaps the category panel for the scroll view, shows a loading placeholder and
     * marks the activity state. A cached record is shown at once; otherwise the record is
     * requested by id, with the summary passed to the callback.
     */
    public final void openHadith(int index) {
        ArrayList<HadithSummary> list = currentList();
        if (index >= 0 && index < list.size()) {
            final HadithSummary summary = list.get(index);
            selectedIndex = index;
            openHadithId = summary.id;
            HadithViewHolder vh = viewHolder;
            LinearLayout categoryPanel = vh.categoryPanel;
            LinearLayout contentLayout = vh.contentLayout;
            crossFade(categoryPanel, vh.scrollView, -1);
            contentLayout.removeAllViews();
            TextView loading = createText("جارٍ التحميل…", 14, SheetDialogs.colorMuted);
            loading.setGravity(Gravity.CENTER);
            loading.setPadding(0, SheetDialogs.dpToPx(activity, 40), 0, 0);
            contentLayout.addView(loading, topMarginParams(0));
            MainActivity pagerActivity = pagerHost.activity;
            pagerActivity.hadithSelected = true;
            pagerActivity.updateBackCallback();
            // A cache hit returns before any request is made.
            JSONObject cached = hadithCache.get(summary.id);
            if (cached != null) {
                showHadith(cached, index);
                return;
            }
            ApiClient.get(API + "hadeeths/one/?" + LANG_QS + "&id=" + summary.id, new HadithCallback(this, 13, summary));
        }
    }

    /**
     * Starts queued index requests until three are pending, then checks whether the pass has
     * finished. A pass ends only when nothing is pending or queued and the state is still 1. A
     * failed pass resets the state to 0, so the next startIndexLoad runs the whole pass again, and
     * a toast asks the user to search again.
     */
    public final void drainIndexQueue() {
        while (pendingIndexRequests < 3 && !indexQueue.isEmpty()) {
            final String[] task = indexQueue.poll();
            pendingIndexRequests++;
            // Each task holds a category id and a page number, both kept as strings.
            String url = API + "hadeeths/list/?" + LANG_QS + "&category_id=" + task[0] + "&page=" + task[1] + "&per_page=" + PAGE_SIZE;
            ApiClient.get(url, new HadithCallback(this, 12, task));
        }
        if (pendingIndexRequests == 0 && indexQueue.isEmpty() && indexState == 1) {
            indexState = indexFailed ? 0 : 2;
            if (indexFailed && !isActivityGone()) {
                SheetDialogs.showToast(activity, "تعذّرت فهرسة بعض الأحاديث، أعد البحث للمحاولة مجددًا");
            }
            // A running search is filtered again once the pass completes, so results include
            // everything indexed.
            if (isSearching()) {
                filterSearch();
                updateCountLabel();
            }
        }
    }

    /**
     * Sends queued page requests until four are counted as active; the rest wait in pageQueue for
     * a later call, such as the one in onPagesLoaded.
     */
    public final void fetchNextPages(int rid) {
        while (activeRequests < 4 && !pageQueue.isEmpty()) {
            final int pageNum = pageQueue.poll();
            activeRequests++;
            String url = API + "hadeeths/list/?" + LANG_QS + "&category_id=" + categoryId + "&page=" + pageNum + "&per_page=" + PAGE_SIZE;
            ApiClient.get(url, new PageCallback(this, rid, pageNum));
        }
    }

    /**
     * Refreshes the pager and sets the count text for the current mode. The key tells the pager
     * whether the list changed ("q:" plus the query, or "c:" plus both indexes), so growth of the
     * same list passes false. Browsing shows loading, the category size, or progress such as "120
     * / 340" while pages arrive.
     */
    public final void updateCountLabel() {
        ArrayList<HadithSummary> list = currentList();
        String key = isSearching()
                ? "q:" + query
                : "c:" + categoryIndex + ":" + subIndex;
        HadithViewHolder vh = viewHolder;
        boolean fresh = !key.equals(lastViewKey);
        vh.cardPager.refresh(fresh);
        lastViewKey = key;
        String text;
        if (isSearching()) {
            text = "النتائج: " + list.size();
            if (indexState != 2) {
                // The percentage is rounded and guarded against a zero total; for example, 3 of 12
                // tasks gives 25.
                int pct = totalIndexCount == 0 ? 0 : Math.round((loadedIndexCount * 100.0f) / totalIndexCount);
                text = text + " — جارٍ فهرسة كل الأحاديث… " + pct + "%";
            } else {
                text = text + " من " + allHadiths.size() + " حديث";
            }
        } else if (loading && hadiths.isEmpty()) {
            text = "جارٍ التحميل…";
        } else if (!loading || totalCount <= 0) {
            text = totalCount > 0
                    ? "عدد الأحاديث في هذا الباب: " + totalCount
                    : "";
        } else {
            text = "جارٍ تحميل الأحاديث… " + hadiths.size() + " / " + totalCount;
        }
        // "لا نتائج" (no results) replaces the text only when the list is empty and loading is
        // over, and during search only after the index pass completed.
        String finalText = (list.isEmpty() && !loading && (!isSearching() || indexState == 2)) ? "لا نتائج" : text;
        vh.countLabel.setText(finalText);
    }

    /**
     * Disabled buttons keep their icon and content description but are drawn at 0.35 opacity.
     */
    public final ImageView createNavButton(int icon, String description, boolean enabled) {
        MainActivity c = activity;
        ImageView btn = new ImageView(c);
        btn.setImageResource(icon);
        btn.setColorFilter(SheetDialogs.colorAmber);
        btn.setBackgroundResource(R.drawable.bg_hadith_btn);
        int p = SheetDialogs.dpToPx(c, 9);
        btn.setPadding(p, p, p, p);
        btn.setContentDescription(description);
        btn.setAlpha(enabled ? 1.0f : 0.35f);
        return btn;
    }

    /**
     * Builds a section with a header (accent bar, bold title and chevron) above the given body.
     * The expanded flag picks the chevron icon and the body's initial visibility. Header clicks go
     * to TextActionClick with the body and chevron, and the body's padding is overwritten here.
     */
    public final LinearLayout createSection(String title, View body, boolean expanded) {
        MainActivity activity = this.activity;
        LinearLayout section = new LinearLayout(activity);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setBackgroundResource(R.drawable.bg_hadith_row);
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(SheetDialogs.dpToPx(activity, 16), SheetDialogs.dpToPx(activity, 14), SheetDialogs.dpToPx(activity, 14), SheetDialogs.dpToPx(activity, 14));
        View accent = new View(activity);
        accent.setBackgroundColor(SheetDialogs.colorAmber);
        header.addView(accent, new LinearLayout.LayoutParams(SheetDialogs.dpToPx(activity, 4), SheetDialogs.dpToPx(activity, 18)));
        TextView label = createText(title, 16, SheetDialogs.colorAmber);
        label.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        labelParams.setMarginStart(SheetDialogs.dpToPx(activity, 10));
        header.addView(label, labelParams);
        ImageView chevron = new ImageView(activity);
        chevron.setImageResource(expanded ? R.drawable.ic_expand_more : R.drawable.ic_chevron_left);
        chevron.setColorFilter(SheetDialogs.colorBrown);
        header.addView(chevron, new LinearLayout.LayoutParams(SheetDialogs.dpToPx(activity, 22), SheetDialogs.dpToPx(activity, 22)));
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
        int pad = SheetDialogs.dpToPx(activity, 16);
        body.setPadding(pad, 0, pad, pad);
        header.setOnClickListener(new TextActionClick(body, 1, chevron));
        section.addView(header);
        section.addView(body);
        return section;
    }

    /**
     * Starts an index pass only when no pass is running or complete and categories are loaded. It
     * queues page 1 of each top-level category, so 12 categories give totalIndexCount 12, and
     * resets the failure flag and counters.
     */
    public final void startIndexLoad() {
        if (indexState == 0 && !categories.isEmpty()) {
            indexState = 1;
            indexFailed = false;
            pendingIndexRequests = 0;
            loadedIndexCount = 0;
            indexQueue = new ArrayDeque<>();
            int i = 0;
            int size = categories.size();
            while (i < size) {
                CategoryItem cat = categories.get(i);
                i++;
                indexQueue.add(new String[]{cat.id, "1"});
            }
            totalIndexCount = indexQueue.size();
            drainIndexQueue();
        }
    }

    /**
     * An empty message hides the status view. The retry action is replaced on every call, so a
     * later empty status also removes any earlier retry. The retry suffix is added only when a
     * click action is given.
     */
    public final void setStatus(String message, Runnable onClick) {
        retryAction = onClick;
        HadithViewHolder vh = viewHolder;
        if (message.isEmpty()) {
            vh.statusView.setVisibility(View.GONE);
            return;
        }
        String text = onClick != null ? message.concat(" — اضغط لإعادة المحاولة") : message;
        vh.statusView.setText(text);
        vh.statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides outgoing at once and fades incoming in from an offset of 34dp times direction, which
     * then slides back to 0; direction 1 and -1 start it on opposite sides. Running animations on
     * both views are cancelled first, and outgoing is reset to full alpha and no offset, so a
     * quick open and close does not leave either view half-faded.
     */
    public final void crossFade(View outgoing, View incoming, int direction) {
        MainActivity c = activity;
        float distance = SheetDialogs.dpToPx(c, 34) * direction;
        outgoing.animate().cancel();
        incoming.animate().cancel();
        outgoing.setVisibility(View.GONE);
        outgoing.setAlpha(1.0f);
        outgoing.setTranslationX(0.0f);
        incoming.setVisibility(View.VISIBLE);
        incoming.setAlpha(0.0f);
        incoming.setTranslationX(distance);
        incoming.animate()
                .alpha(1.0f)
                .translationX(0.0f)
                .setStartDelay(40L)
                .setDuration(340L)
                .setInterpolator(ViewUtils.interpolator)
                .withEndAction(new AnimationEndRunnable(incoming, 0))
                .start();
    }

    /**
     * The size is passed to setTextSize without a unit, so it is read as scaled pixels.
     */
    public final TextView createText(String string, float size, int color) {
        TextView textView = new TextView(activity);
        textView.setText(string);
        textView.setTextSize(size);
        textView.setTextColor(color);
        return textView;
    }

    /**
     * Zero width with weight 1 makes every view added this way share the row equally; the dp value
     * becomes the start margin.
     */
    public final LinearLayout.LayoutParams startMarginParams(int dp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        lp.setMarginStart(SheetDialogs.dpToPx(activity, dp));
        return lp;
    }
}
