/*
 * Drives the Quran audio screen: it loads reciters, suwar and radio stations through three
 * parallel JSON requests, loads tafsir lists on demand, and turns each into rows for the sura
 * grid, tafsir grid, radio cards and playlist. Starting playback from any source builds a queue of
 * ListItem, sets playMode (0 suwar, 1 tafsir, 2 radio, 3 playlist) and a sourceKey naming that
 * source, and then calls playCurrent, which hands the queue to PlayerScreen. Highlighting in each
 * list comes from comparing playMode, sourceKey and queueIndex, so all three are set together
 * before playCurrent runs. Playlist edits go through refreshAll, which first re-anchors the
 * playing queue on the edited playlist.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.app.CardPager;
import com.alrerex.app.MainActivity;
import com.alrerex.app.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the PlaybackControls argument of loadTrack, so the player screen steps through this
 * object's queue with hasNext, next, hasPrevious and previous.
 */
public final class QuranPlayer implements PlaybackControls {

    public final MainActivity activity;
    public final MainViews views;
    public final PlayerScreen player;
    public final RadialMenuOpener navigator;
    /**
     * Bound to the main looper; used to post the delayed automatic retries of loadReciters.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final ArrayList<Reciter> reciters = new ArrayList<>();
    /**
     * Every sura from the suwar response, in response order. availableSuwar is the subset the
     * selected moshaf lists, and sura grid positions index availableSuwar, not this list.
     */
    public final ArrayList<IndexedLabel> suwar = new ArrayList<>();
    public final ArrayList<Radio> radios = new ArrayList<>();
    public final ArrayList<ExplanationItem> tafsirs = new ArrayList<>();
    /**
     * Replaced, not cleared, by refreshReciterSurahs, so a reference taken earlier keeps the
     * previous moshaf's suwar.
     */
    public ArrayList<IndexedLabel> availableSuwar = new ArrayList<>();

    /**
     * reciterIndex indexes reciters after they are sorted by name; moshafIndex is clamped by
     * currentMoshaf and reset by refreshReciterSurahs when it runs past the reciter's moshaf list.
     */
    public int reciterIndex = 0, moshafIndex = 0, tafsirIndex = 0;
    public int tabIndex = 0;

    /**
     * loadingReciters stops loadReciters from starting a second set of requests while one is in
     * flight; dataLoaded is set only after parseData finds reciters and suwar.
     */
    public boolean loadingReciters = false, dataLoaded = false;
    public boolean loadingTafasir = false;
    public boolean tafsirLoaded = false;
    /**
     * Counts consecutive failed loads; it sets the automatic retry delay and is reset to 0 after a
     * successful parse.
     */
    public int retryCount = 0;
    /**
     * Action for a tap on the status text. setStatus replaces it, and the click handler clears it
     * before running it, so one tap runs it at most once.
     */
    public Runnable onRetry;
    public String statusText = "";

    /**
     * radioRows holds one row per radio, with position set to the index into radios;
     * filteredRadioRows is the subset that matches the search, and a card's index is its index in
     * this subset.
     */
    public final ArrayList<DialogItem> radioRows = new ArrayList<>(), filteredRadioRows = new ArrayList<>();

    public final ArrayList<ListItem> playlist = new ArrayList<>();

    /**
     * Parallel to the tafsir grid rows: the row at position i plays entry i.
     */
    public ArrayList<ListItem> tafsirEntries = new ArrayList<>();

    public final ItemListAdapter playlistAdapter;

    /**
     * The list being played. Every source copies its items into a new list, so later changes to
     * the source lists do not shift it until syncPlaylist rebuilds it.
     */
    public ArrayList<ListItem> queue = new ArrayList<>();
    public int queueIndex = -1;
    /**
     * -1 when nothing is queued. Radio (2) wraps around at both ends; the other modes stop at the
     * ends.
     */
    public int playMode = -1;
    /**
     * "q.<reciter id>.<moshaf id>", "t.<tafsir id>", "r", "pl" or "". It lets a grid tell whether
     * the playing queue came from the selection it shows now.
     */
    public String sourceKey = "";

    /**
     * Sura id to start playing once parseData succeeds; 0 means none.
     */
    public int pendingSura = 0;

    public QuranPlayer(MainActivity activity, MainViews views, PlayerScreen player, RadialMenuOpener navigator) {
        this.activity = activity;
        this.views = views;
        this.player = player;
        this.navigator = navigator;

        playlistAdapter = new ItemListAdapter(activity);
        playlistAdapter.reciterMode = true;
        playlistAdapter.notifyDataSetChanged();

        CardPager radioCards = views.radioCards;
        radioCards.dotIndicator.setAccent(SheetDialogs.colorBlue);
        radioCards.hintView.setTextColor(SheetDialogs.colorMuted);
        // Five radio cards share a page; the card source below binds them from filteredRadioRows.
        radioCards.cardsPerPage = 5;
        radioCards.itemLayout = R.layout.item_radio;
        // A card shows a radio row of filteredRadioRows: name, "بث مباشر", and the playing station lit.
        radioCards.cardSource = new CardSource() {
            @Override
            public int count() {
                return filteredRadioRows.size();
            }

            @Override
            public void bind(View card, int index) {
                DialogItem row = filteredRadioRows.get(index);
                ((TextView) card.findViewById(R.id.rTitle)).setText(row.title);
                ((TextView) card.findViewById(R.id.rSub)).setText(row.subtitle);
                // Lit only when radio mode is playing the station whose index into radios equals
                // this row's position.
                card.setBackgroundResource(isPlaying(2, row.position, "r") ? R.drawable.bg_qrow_sel : R.drawable.bg_qrow);
            }
        };
        // Converts the card index, which counts within the filtered list, into the index into
        // radios.
        radioCards.selectionListener = index -> playRadio(filteredRadioRows.get(index).position);
        radioCards.pagerAdapter.notifyDataSetChanged();
        views.nowPlayingBar.setOnClickListener(v -> navigator.expandPlayer());
        views.playButton.setOnClickListener(v -> player.togglePlayback());
        ViewUtils.markClickable(views.nowPlayingBar, views.playButton);
        // The player calls updateNowPlaying through this listener, so the radio now-playing bar
        // follows play and pause changes made outside this screen.
        player.tickListener = this::updateNowPlaying;

        views.playlistList.setAdapter(playlistAdapter);

        // The gem on a sura row toggles it in the playlist.
        views.suraGrid.setGem(new PlaylistGem(this, (item, pos) -> {
            // Membership is tested by audio URL, so the same sura in another moshaf counts as a
            // separate playlist entry.
            int at = indexInPlaylist(urlForSura(item.position));
            if (at >= 0) {
                playlist.remove(at);
            } else {
                addToPlaylist(item.position);
            }
            // Goes through refreshAll so a playing playlist queue is re-anchored before the rows
            // are rebuilt.
            refreshAll();
        }));
        playlistAdapter.actionIcon = R.drawable.ic_close;
        playlistAdapter.actionHandler = (item, pos) -> {
            // item.position is the row's index in playlist, set in updatePlaylistView, so the
            // matching entry is removed.
            playlist.remove(item.position);
            refreshAll();
        };
        playlistAdapter.notifyDataSetChanged();

        SheetDialogs.setLabeledText(views.reciterValue, "القارئ", "جارٍ التحميل…");
        SheetDialogs.setLabeledText(views.riwayaValue, "الرواية", "—");
        SheetDialogs.setLabeledText(views.tafsirValue, "التفسير", "—");
        ViewUtils.markClickable(views.tabSuras, views.tabTafsir, views.tabRadio, views.tabPlaylist,
                views.reciterValue, views.riwayaValue, views.tafsirValue, views.playAllButton, views.clearButton);
        views.tabSuras.setOnClickListener(v -> selectTab(0));
        views.tabTafsir.setOnClickListener(v -> selectTab(1));
        views.tabRadio.setOnClickListener(v -> selectTab(2));
        views.tabPlaylist.setOnClickListener(v -> selectTab(3));

        views.playlistList.setOnItemClickListener((parent, item, pos, id) -> playPlaylistItem(pos));
        views.playlistList.setOnReorder((from, to) -> {
            // Remove, then insert at the target index. Example: [A, B, C] moved from 0 to 2
            // becomes [B, C, A].
            playlist.add(to, playlist.remove(from));
            refreshAll();
        });
        // playPlaylistItem ignores index 0 when the playlist is empty, so the button does nothing
        // then.
        views.playAllButton.setOnClickListener(v -> playPlaylistItem(0));
        views.clearButton.setOnClickListener(v -> {
            playlist.clear();
            refreshAll();
        });

        views.suraSearch.addTextChangedListener(
                new TextWatcherAdapter(1, s -> views.suraGrid.setFilter(s)));
        views.tafsirSearch.addTextChangedListener(
                new TextWatcherAdapter(1, s -> views.tafsirGrid.setFilter(s)));
        views.radioSearch.addTextChangedListener(
                new TextWatcherAdapter(1, s -> filterRows(s)));

        // The grid position is an index into availableSuwar.
        views.suraGrid.setListener((v, pos) -> playSura(pos));
        views.tafsirGrid.setListener((v, pos) -> {
            // The grid is cleared while a new tafsir loads, and this bound check drops any stale
            // position that lies past tafsirEntries.
            if (pos < 0 || pos >= tafsirEntries.size()) return;
            // Copied, so a later load that replaces tafsirEntries does not change the queue being
            // played.
            queue = new ArrayList<>(tafsirEntries);
            queueIndex = pos;
            playMode = 1;
            sourceKey = tafsirKey();
            playCurrent();
        });
        views.reciterValue.setOnClickListener(v -> {
            if (reciters.isEmpty()) return;
            ArrayList<DialogItem> rows = new ArrayList<>();
            for (int i = 0; i < reciters.size(); i++) {
                DialogItem row = new DialogItem();
                row.id = String.valueOf(reciters.get(i).id);
                row.title = reciters.get(i).name;
                row.position = i;
                rows.add(row);
            }
            SheetDialogs.showPlainSheet(activity, "القارئ", rows, pos -> {
                // A new reciter has its own moshaf list, so moshafIndex goes back to its first
                // moshaf before the suwar are rebuilt.
                reciterIndex = pos;
                moshafIndex = 0;
                refreshReciterSurahs();
            });
        });
        views.riwayaValue.setOnClickListener(v -> {
            if (reciters.isEmpty()) return;
            // Lists only the moshafs of the reciter selected now.
            ArrayList<Moshaf> moshafs = reciters.get(reciterIndex).moshafs;
            ArrayList<DialogItem> rows = new ArrayList<>();
            for (int i = 0; i < moshafs.size(); i++) {
                DialogItem row = new DialogItem();
                row.id = String.valueOf(moshafs.get(i).id);
                row.title = moshafs.get(i).name;
                row.position = i;
                rows.add(row);
            }
            SheetDialogs.showPlainSheet(activity, "الرواية", rows, pos -> {
                moshafIndex = pos;
                refreshReciterSurahs();
            });
        });
        views.tafsirValue.setOnClickListener(v -> {
            if (tafsirs.isEmpty()) return;
            ArrayList<DialogItem> rows = new ArrayList<>();
            for (int i = 0; i < tafsirs.size(); i++) {
                DialogItem row = new DialogItem();
                row.id = String.valueOf(tafsirs.get(i).id);
                row.title = tafsirs.get(i).name;
                row.position = i;
                rows.add(row);
            }
            SheetDialogs.showPlainSheet(activity, "التفسير", rows, pos -> {
                // The label is updated first; loadTafsir then clears the grid and fetches the
                // chosen tafsir's entries.
                tafsirIndex = pos;
                updateTafsirView();
                loadTafsir();
            });
        });

        // Sizes from 9 to 12 in steps of 1, unit 2 (TypedValue.COMPLEX_UNIT_SP). API 27 and later
        // use the platform call; older versions do it only when the view is an AutoSizingText.
        if (Build.VERSION.SDK_INT >= 27) {
            AutoSizeApi27.setUniform(views.suggestionView, 9, 12, 1, 2);
        } else if (views.suggestionView instanceof AutoSizingText) {
            ((AutoSizingText) views.suggestionView).setAutoSizeTextTypeUniformWithConfiguration(9, 12, 1, 2);
        }
        ViewUtils.markClickable(views.suggestionView);
        // Adds the suggested suwar that are not yet in the playlist.
        views.suggestionView.setOnClickListener(v -> {
            // The tag is the int[] of sura ids set by updateAzkarSuggestion. Ids are matched
            // against availableSuwar, so suwar the current moshaf lacks are skipped.
            Object tag = views.suggestionView.getTag();
            if (!(tag instanceof int[]) || reciters.isEmpty()) return;
            for (int id : (int[]) tag) {
                for (int i = 0; i < availableSuwar.size(); i++) {
                    if (availableSuwar.get(i).index == id && indexInPlaylist(urlForSura(i)) < 0) {
                        addToPlaylist(i);
                    }
                }
            }
            refreshAll();
        });
        // Copies and clears onRetry before running it, so a retry that calls setStatus can set a
        // new action without it being erased.
        views.statusText.setOnClickListener(v -> { if (onRetry != null) { Runnable r = onRetry; onRetry = null; r.run(); } });

        // Shows the suwar tab first, then starts the data load; the reciter label shows the
        // loading text until parseData finishes.
        selectTab(0);
        loadReciters();
    }

    @Override
    public final boolean hasNext() {
        // Nothing is queued when playMode is negative or the queue is empty.
        if (playMode < 0 || queue.isEmpty()) {
            return false;
        }
        if (playMode == 2) {
            // Radio wraps, so any queue of two or more stations has a next one. In the other
            // modes, a queue of 3 at index 2 has none.
            return queue.size() > 1;
        }
        return queueIndex < queue.size() - 1;
    }

    @Override
    public final boolean hasPrevious() {
        if (playMode < 0 || queue.isEmpty()) {
            return false;
        }
        if (playMode == 2) {
            return queue.size() > 1;
        }
        return queueIndex > 0;
    }

    @Override
    public final void next() {
        if (!hasNext()) return;
        int size = queue.size();
        // Example for radio with 4 stations: index 3 wraps to 0. The other modes just add one,
        // which hasNext has kept within range.
        queueIndex = playMode == 2 ? (queueIndex + 1) % size : queueIndex + 1;
        playCurrent();
    }

    @Override
    public final void previous() {
        if (!hasPrevious()) return;
        int size = queue.size();
        // Adding size before the modulo keeps the index non-negative. Example: size 4, index 0
        // gives (0 - 1 + 4) % 4 = 3.
        queueIndex = playMode == 2 ? (queueIndex - 1 + size) % size : queueIndex - 1;
        playCurrent();
    }

    public final boolean isPlaying(int mode, int queuePos, String key) {
        // True only when the player is active and mode, source key and queue position all match,
        // so the same position in another source never counts.
        return player.active && playMode == mode && sourceKey.equals(key) && queueIndex == queuePos;
    }

    public final String urlForSura(int suraPos) {
        // Returns "" when no reciter is loaded or the position is outside availableSuwar;
        // otherwise the URL for the current moshaf.
        return reciters.isEmpty() || suraPos < 0 || suraPos >= availableSuwar.size()
                ? "" : buildAudioUrl(currentMoshaf(), availableSuwar.get(suraPos).index);
    }

    public static JSONObject toJsonObject(Object o) {
        // Anything that is not a JSONObject, null included, becomes an empty object, so
        // optJSONArray on it yields null and the parse loops are skipped.
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    public final int indexInPlaylist(String url) {
        // Linear scan comparing keys; the first matching entry wins.
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).key.equals(url)) {
                return i;
            }
        }
        return -1;
    }

    public final void playCurrent() {
        // A queueIndex outside the queue leaves the player untouched.
        if (queueIndex < 0 || queueIndex >= queue.size()) return;
        ListItem current = queue.get(queueIndex);
        int size = queue.size();
        // The player gets the whole queue as three parallel arrays plus the current index, along
        // with the current track itself; the boolean passed to loadTrack is true only for radio.
        String[] urls = new String[size];
        String[] titles = new String[size];
        String[] subtitles = new String[size];
        for (int i = 0; i < size; i++) {
            urls[i] = queue.get(i).key;
            titles[i] = queue.get(i).title;
            subtitles[i] = queue.get(i).subtitle;
        }
        player.urls = urls;
        player.titles = titles;
        player.subtitles = subtitles;
        player.itemIndex = queueIndex;
        player.loadTrack(current.key, current.title, current.subtitle, playMode == 2, this);
        updateSelection();
        // Any exception from scrolling is caught here, so a view error does not undo the playback
        // started above.
        try {
            // Grids are scrolled only when they still show the source that is playing; after a
            // reciter or tafsir change, nothing is scrolled.
            if (playMode == 0 && currentReciterKey().equals(sourceKey)) {
                views.suraGrid.scrollToTag(queueIndex);
            } else if (playMode == 1 && tafsirKey().equals(sourceKey)) {
                views.tafsirGrid.scrollToTag(queueIndex);
            } else if (playMode == 2) {
                // Radio cards are searched through filteredRadioRows, because row.position is the index
                // into radios while the card index is the position within the filtered list.
                for (int i = 0; i < filteredRadioRows.size(); i++) {
                    if (filteredRadioRows.get(i).position == queueIndex) {
                        views.radioCards.showCard(i);
                        break;
                    }
                }
            } else if (playMode == 3) {
                // filteredItems may be filtered, so the list row whose position equals the playing
                // playlist index is searched for.
                int pos = -1;
                for (int i = 0; i < playlistAdapter.filteredItems.size(); i++) {
                    if (playlistAdapter.filteredItems.get(i).position == queueIndex) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    views.playlistList.smoothScrollToPosition(pos);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void playSura(int suraPos) {
        // availableSuwar is empty until a reciter is loaded, so this check also covers the empty
        // reciters list used below.
        if (suraPos < 0 || suraPos >= availableSuwar.size()) return;
        Reciter reciter = reciters.get(reciterIndex);
        Moshaf moshaf = currentMoshaf();
        ArrayList<ListItem> items = new ArrayList<>();
        // Queues every available sura, so next and previous walk the whole moshaf starting from
        // the tapped one.
        for (IndexedLabel s : availableSuwar) {
            ListItem item = new ListItem();
            item.key = buildAudioUrl(moshaf, s.index);
            item.title = "سورة " + s.label;
            item.subtitle = reciter.name + " — " + moshaf.name;
            items.add(item);
        }
        queue = items;
        queueIndex = suraPos;
        playMode = 0;
        sourceKey = currentReciterKey();
        playCurrent();
    }

    public final void playRadio(int i) {
        if (i < 0 || i >= radios.size()) return;
        ArrayList<ListItem> items = new ArrayList<>();
        // Queues every station; queueIndex is therefore an index into radios, as row.position
        // expects.
        for (Radio radio : radios) {
            ListItem item = new ListItem();
            item.key = radio.url;
            item.title = radio.name;
            item.subtitle = "بث مباشر";
            items.add(item);
        }
        queue = items;
        queueIndex = i;
        playMode = 2;
        sourceKey = "r";
        playCurrent();
    }

    public final void playPlaylistItem(int pos) {
        if (pos < 0 || pos >= playlist.size()) return;
        // A snapshot: playlist edits reach the queue only through syncPlaylist.
        queue = new ArrayList<>(playlist);
        queueIndex = pos;
        playMode = 3;
        sourceKey = "pl";
        playCurrent();
    }

    public final void syncPlaylist() {
        // Only a playlist queue depends on the playlist, so other modes are left as they are.
        if (playMode != 3) {
            return;
        }
        // Finds the playing URL in the edited playlist; the first matching key wins. Example:
        // playing B at 1 in [A, B, C] and removing A gives [B, C] with newPos 0.
        String url = queueIndex >= 0 && queueIndex < queue.size() ? queue.get(queueIndex).key : null;
        int newPos = -1;
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).key.equals(url)) {
                newPos = i;
                break;
            }
        }
        // The playing entry was removed, so this object stops tracking it and the player's arrays
        // are emptied; no stop call is made on the player here.
        if (newPos < 0) {
            playMode = -1;
            queue = new ArrayList<>();
            queueIndex = -1;
            sourceKey = "";
            String[] urls = new String[0];
            String[] titles = new String[0];
            String[] subtitles = new String[0];
            player.urls = urls;
            player.titles = titles;
            player.subtitles = subtitles;
            player.itemIndex = 0;
            player.updateNavButtons();
        } else {
            // The queue is rebuilt from the edited playlist so next and previous follow the new
            // order, and the player's arrays and index are refreshed to match.
            queue = new ArrayList<>(playlist);
            queueIndex = newPos;
            int size = queue.size();
            String[] urls = new String[size];
            String[] titles = new String[size];
            String[] subtitles = new String[size];
            for (int i = 0; i < size; i++) {
                urls[i] = queue.get(i).key;
                titles[i] = queue.get(i).title;
                subtitles[i] = queue.get(i).subtitle;
            }
            player.urls = urls;
            player.titles = titles;
            player.subtitles = subtitles;
            player.itemIndex = queueIndex;
            player.updateNavButtons();
        }
    }

    public final String tafsirKey() {
        // "" when no tafsir list is loaded yet.
        return tafsirs.isEmpty() ? "" : "t." + tafsirs.get(tafsirIndex).id;
    }

    public final String currentReciterKey() {
        if (reciters.isEmpty()) return "";
        Reciter r = reciters.get(reciterIndex);
        // moshafIndex is clamped to the last moshaf, so a stale index still builds a key.
        // Precondition: the reciter has at least one moshaf, which parseData ensures.
        Moshaf m = r.moshafs.get(Math.min(moshafIndex, r.moshafs.size() - 1));
        return "q." + r.id + "." + m.id;
    }

    public final void updateSelection() {
        updateNowPlaying();
        if (reciters.isEmpty()) return;
        // A grid gets the playing index only when it shows the playing source; otherwise -1 clears
        // its selection.
        views.suraGrid.setSelectedTag(playMode == 0 && currentReciterKey().equals(sourceKey) ? queueIndex : -1);
        views.tafsirGrid.setSelectedTag(playMode == 1 && tafsirKey().equals(sourceKey) ? queueIndex : -1);
        int selected = playMode == 3 ? queueIndex : -1;
        // The playlist adapter is notified only when the selected index really changes.
        if (playlistAdapter.selectedIndex != selected) {
            playlistAdapter.selectedIndex = selected;
            playlistAdapter.notifyDataSetChanged();
        }
    }

    public final void updateNowPlaying() {
        // Returns at once while the radio tab is hidden; selectTab calls this again when that tab
        // is shown.
        if (views.radioPanel.getVisibility() != View.VISIBLE) return;
        // The index is checked against radios because radios may be rebuilt by parseData while a
        // radio queue is still set.
        boolean active = player.active && playMode == 2 && sourceKey.equals("r")
                && queueIndex >= 0 && queueIndex < radios.size();
        views.nowPlayingBar.setVisibility(active ? View.VISIBLE : View.GONE);
        if (active) {
            AudioPlayer engine = player.player;
            // A stream that is still starting counts as playing, so the pause icon shows during
            // buffering.
            boolean playing = engine.isPlaying() || engine.starting;
            views.nowPlayingTitle.setText(radios.get(queueIndex).name);
            views.nowPlayingStatus.setText(playing ? "تعمل الآن · بث مباشر" : "متوقفة مؤقتًا · بث مباشر");
            views.playButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        }
        // Redraws the cards without resetting them, so the lit card follows the playing station.
        views.radioCards.refresh(false);
    }

    public final void addToPlaylist(int suraPos) {
        // Precondition: suraPos lies inside availableSuwar and a reciter is loaded; the key is the
        // same URL the gem and suggestion use to find duplicates.
        Reciter reciter = reciters.get(reciterIndex);
        Moshaf moshaf = currentMoshaf();
        ListItem item = new ListItem();
        item.key = urlForSura(suraPos);
        item.title = "سورة " + availableSuwar.get(suraPos).label;
        item.subtitle = reciter.name + " — " + moshaf.name;
        playlist.add(item);
    }

    public final void addSuraOnce(ArrayList<int[]> out, int suraId, int flags) {
        // Ids absent from suwar are ignored, and an id already in out keeps its first flags.
        boolean inDataset = false;
        for (IndexedLabel s : suwar) {
            if (s.index == suraId) {
                inDataset = true;
            }
        }
        if (!inDataset) {
            return;
        }
        for (int[] e : out) {
            if (e[0] == suraId) {
                return;
            }
        }
        out.add(new int[]{suraId, flags});
    }

    public final void updateAzkarSuggestion() {
        if (suwar.isEmpty()) {
            views.suggestionView.setVisibility(View.GONE);
            return;
        }
        Calendar now = Calendar.getInstance();
        // Minutes since midnight. Example: 07:30 gives 7 * 60 + 30 = 450.
        int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int dow = now.get(Calendar.DAY_OF_WEEK);
        int fj, dz, as, mg, ish;
        try {
            // Prayer times in minutes since midnight, in the order fajr, dhuhr, asr, maghrib,
            // isha. A null or short result, or an exception, falls back to the fixed defaults
            // below.
            int[] pt = AdhanSettings.prayerTimes(activity, now);
            if (pt == null || pt.length < 5) {
                pt = new int[]{5 * 60, 12 * 60, 15 * 60 + 30, 18 * 60, 19 * 60 + 30};
            }
            fj = pt[0];
            dz = pt[1];
            as = pt[2];
            mg = pt[3];
            ish = pt[4];
        } catch (Exception e) {
            fj = 5 * 60;
            dz = 12 * 60;
            as = 15 * 60 + 30;
            mg = 18 * 60;
            ish = 19 * 60 + 30;
        }
        Dhikr s;
        // The first matching branch wins: the Thursday-evening and Friday checks come before the
        // time windows. Example with the default times on a Monday at 450: 450 is not below fj +
        // 120 = 420 but is below dz - 20 = 700, so suwar 93 and 94 are suggested.
        if (dow == Calendar.THURSDAY && cur >= mg) {
            s = new Dhikr("ليلة الجمعة", new int[]{18}, 16, false);
        } else if (dow == Calendar.FRIDAY && cur < mg) {
            s = new Dhikr("سنّة يوم الجمعة", new int[]{18}, 16, false);
        } else if (cur < fj) {
            s = new Dhikr("لقيام آخر الليل", new int[]{73}, 16, false);
        } else if (cur < fj + 2 * 60) {
            s = new Dhikr("من أذكار الصباح", new int[]{112, 113, 114}, 16, false);
        } else if (cur < dz - 20) {
            s = new Dhikr("لوقت الضحى", new int[]{93, 94}, 16, false);
        } else if (cur < as) {
            s = new Dhikr("لما بعد الظهر", new int[]{36}, 16, false);
        } else if (cur < mg) {
            s = new Dhikr("من أذكار المساء", new int[]{112, 113, 114}, 16, false);
        } else if (cur < ish) {
            s = new Dhikr("لما بين المغرب والعشاء", new int[]{55}, 16, false);
        } else {
            s = new Dhikr("من هدي النبي ﷺ قبل النوم", new int[]{32, 67}, 16, false);
        }
        int[] ids = s.ids;
        ArrayList<String> names = new ArrayList<>();
        // Names follow the order of ids, and ids missing from suwar are left out; if none are
        // found, the suggestion is hidden.
        for (int id : ids) {
            for (IndexedLabel su : suwar) {
                if (su.index == id) {
                    names.add(su.label);
                }
            }
        }
        if (names.isEmpty()) {
            views.suggestionView.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder(names.size() == 1 ? "سورة " : "سور ");
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(" · ");
            }
            sb.append(names.get(i));
        }
        final TextView view = views.suggestionView;
        // The fade runs only when the view was not already showing the same ids, so repeated
        // refreshes do not flash it.
        boolean animate = !(view.getVisibility() == View.VISIBLE
                && view.getTag() instanceof int[] && Arrays.equals((int[]) view.getTag(), ids));
        // The click handler reads this tag to know which suwar to add.
        view.setTag(ids);
        view.setText("اقتراح لهذا الوقت · " + s.text + ": " + sb);
        // True only when every suggested sura available for this reciter is already in the playlist.
        boolean allAdded = false;
        if (!reciters.isEmpty() && availableSuwar != null) {
            // Ids the moshaf lacks are skipped. Any available id not in the playlist ends the loop
            // with false, and the result stays false when none of the ids is available. Example:
            // 112, 113 and 114 all available, only 112 and 113 queued, gives false.
            for (int id : ids) {
                int suraPos = -1;
                for (int i = 0; i < availableSuwar.size(); i++) {
                    if (availableSuwar.get(i).index == id) {
                        suraPos = i;
                        break;
                    }
                }
                if (suraPos >= 0) {
                    if (indexInPlaylist(urlForSura(suraPos)) < 0) {
                        allAdded = false;
                        break;
                    }
                    allAdded = true;
                }
            }
        }
        SheetDialogs.setIconDrawable(view, allAdded ? R.drawable.ic_pl_check : R.drawable.ic_pl_add, SheetDialogs.colorBlue, 16, true);
        view.setVisibility(View.VISIBLE);
        if (animate) {
            ViewUtils.fadeIn(60L, 0L, view);
        }
    }

    // MainActivity calls this each time the Quran tab is shown; the suggestion follows the clock.
    public final void onShown() {
        updateAzkarSuggestion();
    }

    public final void updateTafsirView() {
        // Does nothing until the tafsir list has loaded.
        if (tafsirs.isEmpty()) return;
        SheetDialogs.setLabeledText(views.tafsirValue, "التفسير", tafsirs.get(tafsirIndex).name);
        views.tafsirValue.setContentDescription("التفسير " + tafsirs.get(tafsirIndex).name);
    }

    public final void refreshReciterSurahs() {
        Reciter reciter = reciters.get(reciterIndex);
        // A new reciter may have fewer moshafs than the old index assumes, so an index past the
        // end goes back to 0.
        if (moshafIndex >= reciter.moshafs.size()) {
            moshafIndex = 0;
        }
        Moshaf moshaf = reciter.moshafs.get(moshafIndex);
        availableSuwar = new ArrayList<>();
        for (IndexedLabel s : suwar) {
            // Keeps suwar order and drops suwar the moshaf's surah_list lacks.
            if (moshaf.surahIds.contains(s.index)) {
                availableSuwar.add(s);
            }
        }
        SheetDialogs.setLabeledText(views.reciterValue, "القارئ", reciter.name);
        views.reciterValue.setContentDescription("القارئ " + reciter.name);
        String shortName = moshaf.name == null ? "" : moshaf.name.trim();
        // Shortens the label to the text before " عن " and then before " - "; a separator at index
        // 0 is left alone. Example: "X عن Y - Z" becomes "X". The content description keeps the
        // full name.
        int riwStart = shortName.indexOf(" عن ");
        if (riwStart > 0) shortName = shortName.substring(0, riwStart);
        int riwEnd = shortName.indexOf(" - ");
        if (riwEnd > 0) shortName = shortName.substring(0, riwEnd);
        shortName = shortName.trim();
        SheetDialogs.setLabeledText(views.riwayaValue, "الرواية", shortName);
        views.riwayaValue.setContentDescription("الرواية " + moshaf.name);
        // Recomputed because the added-or-not icon depends on the moshaf's URLs.
        updateAzkarSuggestion();
        ArrayList<DialogItem> rows = new ArrayList<>();
        for (int i = 0; i < availableSuwar.size(); i++) {
            DialogItem item = new DialogItem();
            item.id = String.valueOf(availableSuwar.get(i).index);
            item.title = availableSuwar.get(i).label;
            item.subtitle = SuraInfo.revelationInfo(availableSuwar.get(i).index);
            int suraId = availableSuwar.get(i).index;
            // Badges are given only for ids 1 to 114, the range medinanFlags is indexed by here;
            // other ids get "".
            item.badge = suraId >= 1 && suraId <= 114 ? (SuraInfo.medinanFlags[suraId] ? "مدنية" : "مكية") : "";
            item.position = i;
            rows.add(item);
        }
        views.suraGrid.setRows(rows);
        // Reselects the playing sura only if sourceKey still matches the new reciter and moshaf
        // key.
        updateSelection();
    }

    public final void updatePlaylistView() {
        ArrayList<DialogItem> rows = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            DialogItem row = new DialogItem();
            // The id is the 1-based number shown for the row; position is the index into playlist
            // that the close action and playback use.
            row.id = String.valueOf(i + 1);
            row.title = playlist.get(i).title;
            row.subtitle = playlist.get(i).subtitle;
            row.position = i;
            rows.add(row);
        }
        playlistAdapter.allItems.clear();
        playlistAdapter.allItems.addAll(rows);
        playlistAdapter.lastAnimatedPosition = Integer.MAX_VALUE;
        playlistAdapter.applyFilter();
        int selected = playMode == 3 ? queueIndex : -1;
        if (playlistAdapter.selectedIndex != selected) {
            playlistAdapter.selectedIndex = selected;
            playlistAdapter.notifyDataSetChanged();
        }
        boolean empty = playlist.isEmpty();
        // The empty view fades in only when it changes from hidden to visible.
        if (empty && views.playlistEmpty.getVisibility() != View.VISIBLE) {
            views.playlistEmpty.setVisibility(View.VISIBLE);
            ViewUtils.fadeIn(60L, 0L, views.playlistEmpty);
        }
        views.playlistEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while it is empty.
        views.playlistList.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        views.playAllButton.setAlpha(empty ? 0.4f : 1.0f);
        views.clearButton.setAlpha(empty ? 0.4f : 1.0f);
        views.playlistHint.setText(empty ? "" : playlist.size() + " من السور · اضغط مطولًا واسحب للترتيب");
    }

    public final void filterRows(CharSequence query) {
        // A null query is treated as "", and the resulting terms are matched against every radio
        // row.
        String[] terms = ItemListAdapter.splitQuery(query == null ? "" : query.toString());
        filteredRadioRows.clear();
        for (DialogItem row : radioRows) {
            if (ItemListAdapter.matchesQuery(row, terms)) {
                filteredRadioRows.add(row);
            }
        }
        views.radioCards.refresh(true);
    }

    public final void refreshAll() {
        // syncPlaylist runs first so updatePlaylistView selects the re-anchored queueIndex and not
        // a stale one.
        syncPlaylist();
        updatePlaylistView();
        views.suraGrid.refreshItems();
        updateAzkarSuggestion();
    }

    public final void selectTab(int tab) {
        int previousTab = tabIndex;
        tabIndex = tab;
        LinearLayout suraPanel = views.surasPanel;
        LinearLayout tafsirPanel = views.tafsirPanel;
        LinearLayout radioPanel = views.radioPanel;
        LinearLayout playlistPanel = views.playlistPanel;
        suraPanel.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        tafsirPanel.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        radioPanel.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
        playlistPanel.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
        styleTab(views.tabSuras, tab == 0);
        styleTab(views.tabTafsir, tab == 1);
        styleTab(views.tabRadio, tab == 2);
        styleTab(views.tabPlaylist, tab == 3);
        if (tab == 3) {
            updatePlaylistView();
        }
        if (tab == 2) {
            updateNowPlaying();
        }

        if (previousTab != tab) {
            // Animated only when the tab really changes. A tab to the right of the previous one
            // (higher index) slides in from 28dp to the left (dir -1), and a lower one from the
            // right.
            final View shown = tab == 0 ? suraPanel : tab == 1 ? tafsirPanel : tab == 2 ? radioPanel : playlistPanel;
            float dir = tab > previousTab ? -1f : 1f;
            shown.animate().cancel();
            shown.setAlpha(0f);
            shown.setTranslationX(SheetDialogs.dpToPx(activity, 28.0f) * dir);
            shown.animate().alpha(1f).translationX(0f).setStartDelay(30L).setDuration(320L)
                    .setInterpolator(ViewUtils.interpolator).withEndAction(() -> shown.setLayerType(View.LAYER_TYPE_NONE, null)).start();
        }
        // Tafsir lists load lazily on the first visit to that tab; tafsirLoaded stays true
        // afterwards, even for an empty list.
        if (tab == 1 && !tafsirLoaded) {
            loadTafasir();
        }
    }

    public final void loadReciters() {
        if (loadingReciters) return;
        loadingReciters = true;
        setStatus("جارٍ تحميل القرّاء والسور…", null);
        // The three requests share these arrays: each response fills its own slot in parts, and
        // onDataPart acts when received reaches 3.
        Object[] parts = new Object[3];
        int[] received = {0};
        boolean[] failed = {false};
        fetchJson("/reciters?language=ar", 0, parts, received, failed);
        fetchJson("/suwar?language=ar", 1, parts, received, failed);
        fetchJson("/radios?language=ar", 2, parts, received, failed);
    }

    // Runs once per finished request; acts when all three parts have arrived.
    public final void onDataPart(Object[] parts, int[] received, boolean[] failed) {
        received[0]++;
        if (received[0] < 3) return;
        // Cleared before the activity check so a later load can start even when this result is
        // dropped.
        loadingReciters = false;
        if (isActivityGone()) return;
        if (failed[0]) {
            SheetDialogs.setLabeledText(views.reciterValue, "القارئ", "تعذّر التحميل");
            setStatus("تعذّر تحميل البيانات، تحقق من الاتصال", this::loadReciters);
            // Automatic retries wait retryCount * 4 s: 4 s, 8 s, then 12 s. After the fourth
            // failure in a row, only a tap on the status text retries.
            retryCount++;
            if (retryCount < 4) {
                Runnable retry = this::loadReciters;
                handler.postDelayed(retry, retryCount * 4000L);
            }
            return;
        }
        try {
            parseData(parts);
        } catch (Exception ex) {
            ex.printStackTrace();
            setStatus("حدث خطأ أثناء معالجة البيانات", this::loadReciters);
        }
    }

    public final void loadTafasir() {
        // Ignores calls while a tafsir list request is in flight.
        if (loadingTafasir) return;
        loadingTafasir = true;
        setStatus("جارٍ تحميل التفاسير…", null);
        ApiClient.get("https://www.mp3quran.net/api/v3/tafasir?language=ar", response -> {
            loadingTafasir = false;
            if (isActivityGone()) {
                return;
            }
            tafsirs.clear();
            JSONArray items = toJsonObject(response).optJSONArray("tafasir");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject entry = items.optJSONObject(i);
                    if (entry != null) {
                        ExplanationItem tafsir = new ExplanationItem();
                        tafsir.name = "";
                        tafsir.id = entry.optInt("id");
                        tafsir.name = entry.optString("name", "").trim();
                        tafsirs.add(tafsir);
                    }
                }
            }
            Collator collator = Collator.getInstance(new Locale("ar"));
            // Sorted with an Arabic collator, so tafsirIndex 0 is the first name in that order.
            Collections.sort(tafsirs, (a, b) -> collator.compare(a.name, b.name));
            tafsirIndex = 0;
            updateTafsirView();
            setStatus("", null);
            tafsirLoaded = true;
            if (tafsirs.isEmpty()) {
                views.tafsirGrid.setRows(new ArrayList<>());
            } else {
                // Loads the entries of the first tafsir at once; for an empty list, the grid is
                // just cleared.
                loadTafsir();
            }
        });
    }

    public final void loadTafsir() {
        if (tafsirs.isEmpty()) return;
        int tafsirId = tafsirs.get(tafsirIndex).id;
        // Cleared right away so taps on the old grid find no entries while the new ones load.
        tafsirEntries = new ArrayList<>();
        views.tafsirGrid.setRows(new ArrayList<>());
        setStatus("جارٍ تحميل التفسير…", null);
        ApiClient.get("https://www.mp3quran.net/api/v3/tafsir?tafsir=" + tafsirId + "&language=ar",
                response -> {
                    // The id captured at request time is compared with the tafsir selected now, so
                    // a slow response for an earlier choice is dropped.
                    if (isActivityGone() || tafsirs.isEmpty() || tafsirs.get(tafsirIndex).id != tafsirId) {
                        return;
                    }
                    ArrayList<ItemInfo> found = new ArrayList<>();
                    parseSuras(response, found);
                    String tafsirName = tafsirs.get(tafsirIndex).name;
                    ArrayList<ListItem> entries = new ArrayList<>();
                    ArrayList<DialogItem> rows = new ArrayList<>();
                    for (int i = 0; i < found.size(); i++) {
                        ItemInfo info = found.get(i);
                        ListItem item = new ListItem();
                        item.key = info.value;
                        item.title = info.label;
                        item.subtitle = tafsirName;
                        entries.add(item);
                        DialogItem row = new DialogItem();
                        // Row id and subtitle come from the entry's sura_id; suraNameById falls
                        // back to the number when suwar lacks it.
                        row.id = String.valueOf(info.type);
                        row.title = info.label;
                        row.subtitle = suraNameById(info.type);
                        row.position = i;
                        rows.add(row);
                    }
                    tafsirEntries = entries;
                    views.tafsirGrid.setRows(rows);
                    setStatus("", null);
                    updateSelection();
                });
    }

    public static String buildAudioUrl(Moshaf moshaf, int suraId) {
        String base = moshaf.server == null ? "" : moshaf.server.trim().replaceFirst("^http:", "https:");
        if (!base.endsWith("/")) {
            base += "/";
        }
        return base + String.format(Locale.US, "%03d.mp3", suraId);
    }

    // Walks any JSON tree and collects every object that carries both "url" and "sura_id".
    public static void parseSuras(Object node, ArrayList<ItemInfo> out) {
        if (node instanceof JSONObject) {
            JSONObject items = (JSONObject) node;
            // A matching object is taken whole and not searched further; objects with an empty url
            // are dropped. The order follows the JSONObject key iteration order and the array
            // order.
            if (items.has("url") && items.has("sura_id")) {
                ItemInfo info = new ItemInfo();
                info.label = "";
                info.value = "";
                info.type = items.optInt("sura_id");
                info.label = items.optString("name", "").trim();
                String url = items.optString("url", "");
                info.value = url == null ? "" : url.trim().replaceFirst("^http:", "https:");
                if (!info.value.isEmpty()) {
                    out.add(info);
                }
                return;
            }
            Iterator<String> keys = items.keys();
            while (keys.hasNext()) {
                parseSuras(items.opt(keys.next()), out);
            }
        } else if (node instanceof JSONArray) {
            JSONArray items = (JSONArray) node;
            for (int i = 0; i < items.length(); i++) {
                parseSuras(items.opt(i), out);
            }
        }
    }

    public final void parseData(Object[] parts) {
        reciters.clear();
        suwar.clear();
        radios.clear();
        // Slots that failed or hold no object parse as empty lists.
        JSONArray items = toJsonObject(parts[0]).optJSONArray("reciters");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.optJSONObject(i);
                JSONArray recitations = entry == null ? null : entry.optJSONArray("moshaf");

                // Reciters without a moshaf array, or with an empty one, are skipped, and a
                // reciter is kept only if at least one moshaf entry is an object.
                if (recitations != null && recitations.length() != 0) {
                    Reciter reciter = new Reciter();
                    reciter.name = "";
                    reciter.moshafs = new ArrayList<>();
                    reciter.id = entry.optInt("id");
                    reciter.name = entry.optString("name", "").trim();
                    for (int j = 0; j < recitations.length(); j++) {
                        JSONObject entry2 = recitations.optJSONObject(j);
                        if (entry2 != null) {
                            Moshaf m = new Moshaf();
                            m.name = "";
                            m.server = "";
                            m.surahIds = new HashSet<>();
                            m.id = entry2.optInt("id");
                            m.name = entry2.optString("name", "مصحف");
                            m.server = entry2.optString("server", "");
                            // surah_list is comma-separated; blank or non-numeric parts are
                            // skipped, so "" gives an empty set.
                            for (String surahNumStr : entry2.optString("surah_list", "").split(",")) {
                                try {
                                    int surahNum1 = Integer.parseInt(surahNumStr.trim());
                                    m.surahIds.add(surahNum1);
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            reciter.moshafs.add(m);
                        }
                    }
                    if (!reciter.moshafs.isEmpty()) {
                        reciters.add(reciter);
                    }
                }
            }
        }
        // Sorting happens before any index is chosen, so reciterIndex refers to the sorted order.
        java.text.Collator collator = java.text.Collator.getInstance(new java.util.Locale("ar"));
        Collections.sort(reciters, new java.util.Comparator<Reciter>() {
            @Override
            public int compare(Reciter a, Reciter b) {
                return collator.compare(a.name, b.name);
            }
        });

        items = toJsonObject(parts[1]).optJSONArray("suwar");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.optJSONObject(i);
                if (entry != null) {
                    IndexedLabel s = new IndexedLabel();
                    s.label = "";
                    s.index = entry.optInt("id");
                    s.label = entry.optString("name", "").trim();
                    suwar.add(s);
                }
            }
        }

        items = toJsonObject(parts[2]).optJSONArray("radios");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.optJSONObject(i);
                if (entry != null) {
                    Radio radio = new Radio();
                    radio.name = "";
                    radio.url = "";
                    entry.optInt("id");
                    radio.name = entry.optString("name", "").trim();
                    String url = entry.optString("url", "");
                    // Radios are kept only with a non-empty URL, so radios indexes can differ from
                    // the response order.
                    radio.url = url == null ? "" : url.trim().replaceFirst("^http:", "https:");
                    if (!radio.url.isEmpty()) {
                        radios.add(radio);
                    }
                }
            }
        }

        // Without reciters or suwar, parsing stops before dataLoaded, the default reciter and the
        // status are updated.
        if (reciters.isEmpty() || suwar.isEmpty()) {
            Logger.info("empty");
            return;
        }
        // Default reciter: the first whose name contains both words, then the first containing the
        // required word, then the one with id 123, and finally index 0.
        reciterIndex = findReciterIndex("الجزائري");
        if (reciterIndex < 0) {
            reciterIndex = findReciterIndex(null);
        }

        if (reciterIndex < 0) {
            for (int i = 0; i < reciters.size(); i++) {
                if (reciters.get(i).id == 123) {
                    reciterIndex = i;
                    break;
                }
            }
        }
        if (reciterIndex < 0) {
            reciterIndex = 0;
        }
        moshafIndex = 0;
        dataLoaded = true;

        retryCount = 0;
        refreshReciterSurahs();

        radioRows.clear();
        // A radio row's position is the index into radios, which playRadio and
        // playCurrent rely on.
        for (int i = 0; i < radios.size(); i++) {
            DialogItem row = new DialogItem();
            row.id = String.valueOf(i + 1);
            row.title = radios.get(i).name;
            row.subtitle = "بث مباشر";
            row.position = i;
            radioRows.add(row);
        }
        // Re-applies the current search text so the radio cards match what the search box shows.
        filterRows(views.radioSearch.getText());
        updateAzkarSuggestion();
        setStatus("", null);
        // pendingSura is cleared before playing, so it is handled once.
        if (pendingSura > 0) {
            int suraId = pendingSura;
            pendingSura = 0;
            playSuraById(suraId);
        }
    }

    // Index of the first reciter whose normalized name contains "ياسين" and, if given, containsName.
    public final int findReciterIndex(String containsName) {
        String required = ArabicNormalizer.normalize("ياسين");
        // A null argument means only the required word must match.
        String want = containsName == null ? null : ArabicNormalizer.normalize(containsName);
        for (int i = 0; i < reciters.size(); i++) {
            String name = ArabicNormalizer.normalize(reciters.get(i).name);
            if (name.contains(required) && (want == null || name.contains(want))) {
                return i;
            }
        }
        return -1;
    }

    public final void fetchJson(String path, final int part, final Object[] parts, final int[] received, final boolean[] failed) {
        ApiClient.get("https://www.mp3quran.net/api/v3".concat(path), (Object result) -> {
            // A null result marks the whole load as failed and leaves its slot empty; the part is
            // still counted so the count reaches 3.
            if (result == null) {
                failed[0] = true;
            } else {
                parts[part] = result;
            }
            onDataPart(parts, received, failed);
        });
    }

    public static void styleTab(TextView tab, boolean selected) {
        int color = selected ? SheetDialogs.colorNavy : SheetDialogs.colorMuted;
        if (selected) {
            tab.setBackgroundResource(R.drawable.bg_qtab_on);
        } else {
            tab.setBackground(null);
        }
        tab.setTextColor(color);
        // Clears any compound drawables the tab had.
        tab.setCompoundDrawablesRelative(null, null, null, null);
    }

    public final String suraNameById(int suraId) {
        for (IndexedLabel s : suwar) {
            if (s.index == suraId) {
                return s.label;
            }
        }
        // Falls back to the id as text when suwar has no such sura.
        return String.valueOf(suraId);
    }

    public final void setStatus(String text, Runnable retry) {
        onRetry = retry;
        statusText = text;
        // Empty text hides the status view; onRetry is still replaced, so an old retry never
        // outlives its message.
        if (text.isEmpty()) {
            views.statusText.setVisibility(View.GONE);
            return;
        }
        views.statusText.setText(retry != null ? text.concat(" — اضغط لإعادة المحاولة") : text);
        views.statusText.setVisibility(View.VISIBLE);
    }

    public final boolean isActivityGone() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    public final Moshaf currentMoshaf() {
        // Precondition: reciters is not empty. moshafIndex is clamped to the last moshaf.
        Reciter reciter = reciters.get(reciterIndex);
        return reciter.moshafs.get(Math.min(moshafIndex, reciter.moshafs.size() - 1));
    }

    public final void playSuraById(int suraId) {
        // Before the data has loaded, the request is not stored; a toast is shown instead.
        if (reciters.isEmpty()) {
            SheetDialogs.showToast(activity, "جارٍ تحميل القرّاء، حاول بعد لحظة");
            return;
        }
        int pos = -1;
        // Matches the sura id against the current moshaf's suwar; a sura that moshaf lacks only
        // gets a toast.
        for (int i = 0; i < availableSuwar.size(); i++) {
            if (availableSuwar.get(i).index == suraId) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            SheetDialogs.showToast(activity, "هذه السورة غير متاحة برواية القارئ الحالي");
            return;
        }
        navigator.activity.navigateTo(2);
        selectTab(0);
        // A sura that is already playing from this reciter and moshaf is not restarted; the player
        // is expanded either way.
        if (!isPlaying(0, pos, currentReciterKey())) {
            playSura(pos);
        }
        navigator.expandPlayer();
    }
}
