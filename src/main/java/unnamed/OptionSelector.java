/*
 * Applies an option index picked from a list. Depending on kind, it stores the value in shared
 * preferences, updates the matching preference row's summary and asks the activity to refresh
 * dependent data. Kind 0 sets kahf_when, 1 sets calc_school, 2 sets calc_method, and any other
 * value sets hijri_offset. The activity and holder are kept as Object and cast in each case, so
 * the caller must pass a MainActivity and a PreferenceItem.
 */
package unnamed;

import android.widget.TextView;

import com.alrerex.app.MainActivity;

/** Applies a chosen option index to the preference selected by {@code kind}. */
public final class OptionSelector implements ItemClickListener {
    public final int kind;
    public final Object activity;
    public final Object holder;

    public OptionSelector(Object activity, int kind, Object holder) {
        this.kind = kind;
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void onItemSelected(int index) {
        switch (kind) {
            case 0: {
                final MainActivity main = (MainActivity) activity;
                final PreferenceItem holder = (PreferenceItem) this.holder;
                // The index is clamped to 0..2 before saving, so 5 is stored as 2. The label is
                // then read back through AdhanSettings rather than taken from the index.
                main.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).edit().putInt("kahf_when", Math.max(0, Math.min(2, index))).apply();
                String lbl = MainActivity.fridayLabels[AdhanSettings.getKahfWhen(main)];
                holder.summary = lbl;
                if (holder.summaryView != null) holder.summaryView.setText(lbl);
                main.refreshSchedules();
                break;
            }
            case 1: {
                final MainActivity main = (MainActivity) activity;
                final PreferenceItem holder = (PreferenceItem) this.holder;
                // The index is stored unclamped; a stored 1 gets the first label and every other
                // value gets the second.
                main.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).edit().putInt("calc_school", index).apply();
                String lbl = AdhanSettings.prefs(main).getInt("calc_school", 0) == 1
                        ? "المذهب الحنفي" : "الجمهور (المالكي/الشافعي/الحنبلي)";
                holder.summary = lbl;
                if (holder.summaryView != null) holder.summaryView.setText(lbl);
                main.refreshPrayerTimes();
                break;
            }
            case 2: {
                final MainActivity main = (MainActivity) activity;
                final PreferenceItem holder = (PreferenceItem) this.holder;
                // The index must be within methodIds, or the lookup throws
                // ArrayIndexOutOfBoundsException.
                int m = AdhanSettings.methodIds[index];
                main.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).edit().putInt("calc_method", m).apply();
                // Reads back the stored id (19 if absent) and scans the first 8 method entries for
                // its name, keeping the fixed default label when none matches.
                int id = AdhanSettings.prefs(main).getInt("calc_method", 19);
                String lbl = "الجزائر";
                for (int i = 0; i < 8; i++) {
                    if (AdhanSettings.methodIds[i] == id) { lbl = AdhanSettings.methodNames[i]; break; }
                }
                holder.summary = lbl;
                if (holder.summaryView != null) holder.summaryView.setText(lbl);
                main.refreshPrayerTimes();
                break;
            }
            default: {
                final MainActivity main = (MainActivity) activity;
                final PreferenceItem holder = (PreferenceItem) this.holder;
                // Indexes 0, 1 and 2 map to offsets -1, 0 and +1; larger values clamp, so 4 gives
                // 3 and then 1.
                int off = index - 1;
                // The static offset is set first, so the saved value, the label and the later view
                // refreshes all use it.
                HijriCalendar.offset = Math.max(-1, Math.min(1, off));
                main.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).edit()
                        .putInt("hijri_offset", HijriCalendar.offset).apply();
                String lbl;
                if (HijriCalendar.offset < 0) lbl = "يوم أقل (\u22121)";
                else if (HijriCalendar.offset > 0) lbl = "يوم أكثر (+1)";
                else lbl = "بدون تعديل (أم القرى)";
                holder.summary = lbl;
                if (holder.summaryView != null) holder.summaryView.setText(lbl);
                main.updateDates();
                MainHelper.refreshHijriViews(main);
                // Any Throwable from rescheduling is ignored; the preference, label and views are
                // already updated by then.
                try { AdhanSettings.rescheduleAlarms(main); } catch (Throwable ignored) {}
                break;
            }
        }
    }
}
