/*
 * Turns a click into one player command, chosen by the action code fixed at construction. Every
 * command works on the shared QuranPlayer state: its playlist, reciter, tafsir and sura lists, the
 * selected indexes and the views. Codes 0, 1, 11 and any unlisted code switch tabs. Codes 2 to 5
 * drive the playlist, the navigator and the player. Codes 6 to 8 open search dialogs whose choice
 * comes back through a ListItemListener carrying its own code, code 9 bulk-adds the selected
 * suras, and code 10 runs the retry hook. An empty list shows a toast instead of opening a dialog
 * or playing.
 */
package unnamed;

import android.view.View;

import com.alrerex.app.MainActivity;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    public final QuranPlayer owner;
    /**
     * Selects which switch branch onClick runs, so one listener instance always performs the same
     * command.
     */
    public final int action;

    public ActionClickListener(QuranPlayer owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Loop counter shared by the list-copy loops in cases 6, 7 and 8; only one case runs per
        // click, so it always starts at 0.
        int i = 0;
        QuranPlayer owner = this.owner;
        switch (action) {
            case 0:
                owner.selectTab(0);
                break;
            case 1:
                owner.selectTab(3);
                break;
            case 2:
                // An empty playlist has no item 0 to play, so a toast is shown instead.
                if (owner.playlist.isEmpty()) {
                    SheetDialogs.showToast(owner.activity, "القائمة فارغة");
                    return;
                } else {
                    // Playback starts from the first playlist entry, and then the navigator is
                    // asked to play.
                    owner.playPlaylistItem(0);
                    owner.navigator.play();
                    return;
                }
            case 3:
                // Clearing an already empty playlist falls through to break, with no refresh and
                // no toast.
                if (!owner.playlist.isEmpty()) {
                    owner.playlist.clear();
                    // refreshAll runs before the toast, so the views already show the cleared
                    // list.
                    owner.refreshAll();
                    SheetDialogs.showToast(owner.activity, "تم تفريغ القائمة");
                    return;
                }
                break;
            case 4:
                owner.navigator.play();
                break;
            case 5:
                owner.player.togglePlayback();
                break;
            case 6:
                if (owner.reciters.isEmpty()) {
                    SheetDialogs.showToast(owner.activity, "جارٍ تحميل القرّاء، حاول بعد لحظة");
                    return;
                } else {
                    // Names are copied in list order, so dialog row i matches owner.reciters index
                    // i.
                    ArrayList names = new ArrayList();
                    int size2 = owner.reciters.size();
                    while (i < size2) {
                        NamedItem namedItem = (NamedItem) owner.reciters.get(i);
                        i++;
                        names.add(namedItem.name);
                    }

                    MainActivity activity = owner.activity;
                    // Artwork is loaded in the same order as names, one ReciterArtCache entry per
                    // name, so each row lines up with its image.
                    ArrayList arts = new ArrayList(names.size());
                    int nameCount = names.size();
                    int j = 0;
                    while (j < nameCount) {
                        Object name = names.get(j);
                        j++;
                        arts.add(ReciterArtCache.load(activity, (String) name));
                    }

                    // Opens the reciter picker with the current reciterIndex preselected; the pick
                    // is handled by a ListItemListener with code 7.
                    SheetDialogs.showSearchDialog(activity, "اختر القارئ", names, arts, null, owner.reciterIndex, true, false, 2, new ListItemListener(owner, 7));
                    return;
                }
            case 7:
                // Lists the moshaf names of the reciter at reciterIndex. With no reciters loaded,
                // nothing opens and no toast is shown.
                if (!owner.reciters.isEmpty()) {
                    NamedItem reciter = (NamedItem) owner.reciters.get(owner.reciterIndex);
                    ArrayList rewayat = new ArrayList();
                    int size3 = reciter.moshafs.size();
                    while (i < size3) {
                        Moshaf moshaf = (Moshaf) reciter.moshafs.get(i);
                        i++;
                        rewayat.add(moshaf.name);
                    }

                    // The current moshafIndex is preselected and no artwork is passed; the choice
                    // goes to a ListItemListener with code 5.
                    SheetDialogs.showSearchDialog(owner.activity, "اختر الرواية", rewayat, null, null, owner.moshafIndex, false, true, 2, new ListItemListener(owner, 5));
                    return;
                }
                break;
            case 8:
                // When no tafsirs are loaded, a load is started and the dialog is not opened, so
                // the user has to click again once loading finishes.
                if (owner.tafsirs.isEmpty()) {
                    SheetDialogs.showToast(owner.activity, "جارٍ تحميل التفاسير…");
                    owner.loadTafasir();
                    return;
                } else {
                    ArrayList names2 = new ArrayList();
                    int size4 = owner.tafsirs.size();
                    while (i < size4) {
                        ExplanationItem explanation = (ExplanationItem) owner.tafsirs.get(i);
                        i++;
                        names2.add(explanation.name);
                    }

                    // The current tafsirIndex is preselected; the choice goes to a
                    // ListItemListener with code 6.
                    SheetDialogs.showSearchDialog(owner.activity, "اختر التفسير", names2, null, null, owner.tafsirIndex, true, true, 2, new ListItemListener(owner, 6));
                }
                return;
            case 9:
                // The sura list view carries the selected sura numbers as an int[] tag; any other
                // tag, including null, makes this case do nothing.
                Object selected = owner.views.suraList.getTag();
                if (selected instanceof int[]) {
                    int[] selectedSuras = (int[]) selected;
                    MainActivity activity = owner.activity;
                    if (owner.reciters.isEmpty()) {
                        SheetDialogs.showToast(activity, "جارٍ تحميل القرّاء، حاول بعد لحظة");
                        return;
                    } else {
                        int playable = 0;
                        int added = 0;
                        for (int suraNumber : selectedSuras) {
                            // Linear search that maps a sura number to its position in
                            // availableSuwar by matching IndexedLabel.index; -1 means the current
                            // selection does not offer that sura.
                            int position = -1;
                            int i2 = 0;
                            while (true) {
                                if (i2 >= owner.availableSuwar.size()) {
                                    break;
                                }

                                if (((IndexedLabel) owner.availableSuwar.get(i2)).index == suraNumber) {
                                    position = i2;
                                    break;
                                }
                                i2++;
                            }

                            if (position >= 0) {
                                playable++;
                                // A sura whose URL is already in the playlist counts as playable
                                // but is not added again.
                                if (owner.indexInPlaylist(owner.urlForSura(position)) < 0) {
                                    owner.addToPlaylist(position);
                                    added++;
                                }
                            }
                        }
                        // Example: selecting suras 1, 2 and 3, where 3 is unavailable and 1 is
                        // already queued, gives playable 2 and added 1. The list is then refreshed
                        // and the single-sura message is shown.
                        if (playable == 0) {
                            SheetDialogs.showToast(activity, "هذه السور غير متاحة برواية القارئ الحالي");
                            return;
                        } else if (added == 0) {
                            SheetDialogs.showToast(activity, playable == 1 ? "السورة مضافة مسبقًا في قائمتك" : "السور مضافة مسبقًا في قائمتك");
                            return;
                        } else {
                            owner.refreshAll();
                            String str;
                            if (added == 1) {
                                str = "أُضيفت سورة إلى قائمتك";
                            } else {
                                // The count goes into the plural message, so adding 4 suras gives
                                // a message that contains 4.
                                str = "أُضيفت " + added + " سور إلى قائمتك";
                            }
                            SheetDialogs.showToast(activity, str);
                            return;
                        }
                    }
                }
                break;
            case 10:
                // Read once into a local, so the null check and the call see the same Runnable.
                Runnable currentRetry = owner.onRetry;
                if (currentRetry != null) currentRetry.run();
                break;
            // default is written before case 11, but Java still sends 11 to its own case; only
            // codes outside 0 to 11 reach here.
            default:
                owner.selectTab(2);
                break;
            case 11:
                owner.selectTab(1);
                break;

        }
    }
}
