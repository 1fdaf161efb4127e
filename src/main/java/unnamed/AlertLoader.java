package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

import com.alrerex.app.StarPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Plays several roles depending on the constructor. It can be a fixed-size object pool (host is an
 * Object array) or a dialog builder (host is DialogParams, size a theme). It can also be a load or
 * download callback, where size is the id of the request it serves.
 */
public final class AlertLoader implements LoadCallback
{
    public int size;

    public final Object host;

    /**
     * Pool constructor; n is the largest number of idle objects kept.
     */
    public AlertLoader(final int n) {
        if (n <= 0) {
            Logger.illegalArgument("The max pool size must be > 0");
            throw null;
        }
        this.host = new Object[n];
    }

    /**
     * Returns the most recently released object (LIFO) and clears its slot so the pool no longer
     * references it. Returns null when the pool is empty.
     */
    public Object pop() {
        if (this.size > 0) {
            --this.size;
            final Object o = ((Object[])this.host)[this.size];
            ((Object[])this.host)[this.size] = null;
            return o;
        }
        return null;
    }

    public AppAlertDialog build() {
        final DialogParams params = (DialogParams) this.host;
        final ContextThemeWrapper context = params.context;
        // Here size is the theme resolved in the Context constructor.
        final AppAlertDialog dialog = new AppAlertDialog(context, this.size);
        final DialogController controller = dialog.controller;
        // A custom title view replaces both the plain title and the icon.
        if (params.customView != null) {
            controller.customTitleView = params.customView;
        }
        else {
            if (params.title != null) {
                controller.title = params.title;
                if (controller.titleView != null) {
                    controller.titleView.setText(params.title);
                }
            }
            if (params.icon != null) {
                controller.icon = params.icon;
                if (controller.iconView != null) {
                    controller.iconView.setVisibility(0);
                    controller.iconView.setImageDrawable(params.icon);
                }
            }
        }
        if (params.adapter != null) {
            final AlertController$RecycleListView alertController$RecycleListView = (AlertController$RecycleListView)params.inflater.inflate(controller.listLayout, null);
            // Checkable lists use the single-choice row layout.
            final int itemLayout = params.checkable ? controller.singleChoiceItemLayout : controller.listItemLayout;
            final ListAdapter adapter = params.adapter;
            controller.adapter = adapter == null ? new DialogItemAdapter(context, itemLayout, android.R.id.text1, null) : adapter;
            controller.checkedItem = params.checkedItem;
            if (params.onClickListener != null) {
                alertController$RecycleListView.setOnItemClickListener(new DialogItemClickListener(params, controller));
            }
            if (params.checkable) {
                // 1 is ListView.CHOICE_MODE_SINGLE.
                alertController$RecycleListView.setChoiceMode(1);
            }
            controller.listView = alertController$RecycleListView;
        }
        // Every built dialog can be cancelled, including by touching outside, and has no cancel or
        // dismiss listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        final DialogKeyListener keyListener = params.list;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    public AlertLoader(final int size, final Object host) {
        this.host = host;
        this.size = size;
    }

    @Override
    public void publish(Object parseSuras) {
        QuranPlayer player = (QuranPlayer) host;
        if (player.isActivityGone()) {
            return;
        }
        // Results for a tafsir that is no longer selected are dropped; size is the id the request
        // was made for. An empty tafsir list drops them as well.
        if (!player.tafsirs.isEmpty()) {
            TafsirEntry item = (TafsirEntry) player.tafsirs.get(player.tafsirIndex);
            if (item.id != size) {
                return;
            }
        } else {
            return;
        }
        ArrayList parsed = new ArrayList();
        QuranPlayer.parseSuras(parseSuras, parsed);
        HashSet seen = new HashSet();
        ArrayList unique = new ArrayList();

        int i = 0;
        while (true) {
            int len = parsed.size();

            if (!(i < len)) {
                break;
            }
            SuraEntry e = (SuraEntry) parsed.get(i);
            // Entries are deduplicated by sura number plus section, keeping the first one seen.
            // For example, two entries for sura 2 section 1 yield one entry.
            String key = e.suraNumber + "|" + e.section;
            if (seen.add(key)) {
                unique.add(e);
            }

            i++;
        }
        // Sorting happens after deduplication. An empty result is reported as a load error and
        // leaves tafsirEntries unchanged.
        Collections.sort(unique, new SortComparator(2));
        if (unique.isEmpty()) {
            showLoadError();
            return;
        }

        i = 0;
        while (true) {
            int len = unique.size();

            if (!(i < len)) {
                break;
            }
            SuraEntry e = (SuraEntry) unique.get(i);
            if (e.label.isEmpty()) {
                // Entries with an empty label get a default label built from the sura name.
                e.label = "سورة " + player.suraNameById(e.suraNumber);
            }
            i++;
        }

        player.tafsirEntries = unique;
        ArrayList<DialogItem> items = new ArrayList<>();

        i = 0;
        for (; ; ) {
            int len = unique.size();

            if (!(i < len)) {
                break;
            }
            SuraEntry se = (SuraEntry) unique.get(i);

            DialogItem di = new DialogItem();
            di.id = String.valueOf(se.suraNumber);
            di.title = se.label;
            di.description = SuraInfo.describe(se.suraNumber);
            int id = se.suraNumber;
            // Only ids 1 to 114 are looked up in medinan. Any other id gets an empty revelation
            // type instead of an out-of-range index.
            if (id >= 1 && id <= 114) {
                if (SuraInfo.medinan[id]) {
                    di.revelationType = "مدنية";
                } else {
                    di.revelationType = "مكية";
                }
            } else {
                di.revelationType = "";
            }
            // position is the index in the sorted unique list, so it matches tafsirEntries.
            di.position = i;
            items.add(di);

            i++;
        }

        ((StarPager) player.views.pager).setRows(items);
        // The status is cleared only while it still starts with this fixed prefix; any other
        // status text is kept.
        if (player.statusText != null && player.statusText.startsWith("\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062a\u0641\u0633\u064a\u0631")) {
            player.setStatus("", null);
        }
        player.updateSelection();
    }

    public void showError(String message) {
        InstallController c= (InstallController) host;

        if (!c.isShowing())
            return;
        // Ignored unless the dialog is showing and the pending update still has the id this
        // request was made for.
        if (c.pendingUpdate == null || c.pendingUpdate.id != size)
            return;
        c.state = 5;
        c.refreshViews();
        c.statusView.setText(message);

    }

    @Override
    public void showLoadError() {
        QuranPlayer player = (QuranPlayer) host;
        if (player.isActivityGone()) {
            return;
        }
        player.setStatus("تعذّر تحميل هذا التفسير", new DispatchRunnable(10 ,this));
    }

    public void onFileDownloaded(File file) {
        InstallController c = (InstallController) host;

        Activity act = c.activity;
        // A download for a cleared or different pending update is ignored.
        if (c.pendingUpdate == null || c.pendingUpdate.id != size)
            return;

        // The file and state are recorded even when hidden. The install prompt needs the dialog
        // showing and the activity neither finishing nor destroyed.
        c.downloadedFile = file;
        c.state = 4;
        if(c.isShowing() ){
            if(!act.isFinishing() && !act.isDestroyed()){
                c.refreshViews();
                c.promptInstall();
            }
        }
    }

    public void release(final Object o) {
        // Releasing an object already idle in the pool is reported and ignored. The check compares
        // identity, not equals.
        for (int i = 0; i < this.size; ++i) {
            if (((Object[])this.host)[i] == o) {
                Logger.illegalState("Already in the pool!");
                return;
            }
        }
        // When the pool is full, the object is silently dropped.
        if (this.size < ((Object[])this.host).length) {
            ((Object[])this.host)[this.size] = o;
            ++this.size;
        }
    }

    public AlertLoader(final int size, final DataEntry[] host) {
        this.size = size;
        this.host = host;
    }

    public AlertLoader(Context context) {
        // The theme is resolved twice. size keeps the first result, while the context wraps a
        // theme resolved again from that result.
        int i = AppAlertDialog.resolveDialogTheme(context, 0);
        this.host = new DialogParams(new ContextThemeWrapper(context, AppAlertDialog.resolveDialogTheme(context, i)));
        this.size = i;
    }


}
