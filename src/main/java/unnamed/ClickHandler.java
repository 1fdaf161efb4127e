/*
 * Shared click listener for the main menu and the player. The constructor used fixes the mode.
 * With an activity, onClick runs one menu action picked by action: a dialog, a link, a location
 * request, a settings sheet or a tab. With a PlayerScreen, every click goes to onPlayerClick,
 * which drives playback, panels and option sheets on that screen, and the same numbers mean
 * different things there. Settings sheets seed their rows from shared preferences and hand
 * PagerHost, Action and SettingChoiceOpener objects the job of reacting to changes.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alrerex.app.MainActivity;
import com.alrerex.app.R;

import java.util.ArrayList;

/**
 * Each instance performs one menu action chosen by action, so one listener class serves every menu
 * entry. Built with a PlayerScreen, it serves the player's buttons instead (onPlayerClick).
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Holds a menu action code or a player button code, depending on which constructor ran.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * Non-null only after the PlayerScreen constructor; onClick uses it alone to choose player
     * mode.
     */
    public final PlayerScreen screen;

    public ClickHandler(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        this.screen = null;
    }

    public ClickHandler(PlayerScreen screen, int action) {
        this.action = action;
        // The activity is taken from the screen, so player mode also has one to show option sheets
        // on.
        this.activity = screen.activity;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        // Checked first, so player codes never reach the menu switch, where 0 to 9 mean other
        // actions.
        if (screen != null) {
            onPlayerClick();
            return;
        }
        // Tab actions: 3 opens tab 4, 7 opens tab 0, 8 tab 1, 9 tab 2, and any other unlisted
        // value (negative or above 9) falls to default and opens tab 3.
        switch (action) {
            case 0: {
                Context context = this.activity;
                // A null positive-button listener still gives a button that dismisses the dialog.
                Dialog dialog = new AlertDialog.Builder(context).setTitle("سياسة الخصوصية").setMessage(context.getString(R.string.privacy_policy)).setPositiveButton("إغلاق", null).create();
                dialog.show();
                // Styling is applied after show() and skipped, not failed, when the dialog has no
                // window.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setWindowAnimations(R.style.AlrerexDialogAnim);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
                }
                break;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                // Starting a VIEW intent throws when no installed app can handle it, so the
                // failure becomes a toast instead of a crash.
                try {
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://developer.example/")));
                    break;
                } catch (Exception e) {
                    mainActivity.toast("تعذر فتح الرابط");
                    break;
                }
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                // Action 5 runs the same location check as this one.
                mainActivity.requestLocation();
                break;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                mainActivity.navigateTo(4);
                break;
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                ArrayList items = new ArrayList();
                items.add(PreferenceItem.header("\u0627\u0644\u0645\u0638\u0647\u0631"));
                // Toggles read "alrerex_prefs" with a default of true, so a switch the user never
                // touched shows as on.
                PreferenceItem radialNavToggle = PreferenceItem.toggle("\u0627\u0644\u0634\u0631\u064a\u0637 \u0627\u0644\u0633\u0641\u0644\u064a \u0627\u0644\u062f\u0627\u0626\u0631\u064a", mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("nav_radial", true), new PagerHost(mainActivity, 9));
                radialNavToggle.summary = "\u0623\u0648\u0642\u0641\u0647 \u0644\u0644\u0639\u0648\u062f\u0629 \u0625\u0644\u0649 \u0627\u0644\u0634\u0631\u064a\u0637 \u0627\u0644\u0643\u0644\u0627\u0633\u064a\u0643\u064a";
                radialNavToggle.iconRes = R.drawable.ic_tune;
                items.add(radialNavToggle);
                SheetDialogs.show(mainActivity, "\u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u062a\u0637\u0628\u064a\u0642", items, null);
                break;
            }
            case 5: {
                MainActivity mainActivity = this.activity;
                mainActivity.requestLocation();
                break;
            }
            case 6: {
                MainActivity mainActivity = this.activity;
                ArrayList items = new ArrayList();
                items.add(PreferenceItem.header("\u0627\u0644\u0635\u0644\u0627\u0629"));
                // Each toggle gets its own PagerHost id (9 for the nav toggle, 10 to 17 here), so
                // the ids must stay distinct and in this pairing.
                PreferenceItem adhanToggle = PreferenceItem.toggle("\u0627\u0644\u0623\u0630\u0627\u0646", mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("adhan_on", true), new PagerHost(mainActivity, 10));
                adhanToggle.iconRes = R.drawable.ic_bell;
                items.add(adhanToggle);
                // Stored volume clamped to 0..100
                int volume = Math.max(0, Math.min(100, mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getInt("adhan_volume", 100)));
                PagerHost volumeListener = new PagerHost(mainActivity, 11);
                // This 13 is an Action id, not a PagerHost id, so it is a different object from
                // the countdown toggle's PagerHost 13.
                Action volumeAction = new Action(mainActivity, 13);
                PreferenceItem volumeSlider = new PreferenceItem("\u0635\u0648\u062a \u0627\u0644\u0623\u0630\u0627\u0646", null, false);
                volumeSlider.isSlider = true;
                // percent gets the clamped value, so a stored 150 shows as 100 and -5 as 0; the
                // stored value itself is not rewritten here.
                volumeSlider.percent = volume;
                volumeSlider.sliderListener = volumeListener;
                volumeSlider.sliderCallback = volumeAction;
                volumeSlider.iconRes = R.drawable.ic_set_volume;
                items.add(volumeSlider);
                items.add(PreferenceItem.header("\u0627\u0644\u062a\u0646\u0628\u064a\u0647\u0627\u062a"));
                PreferenceItem preAlertToggle = PreferenceItem.toggle("\u062a\u0646\u0628\u064a\u0647 \u0642\u0628\u0644 \u0627\u0644\u0623\u0630\u0627\u0646 \u0628\u0640 10 \u062f\u0642\u0627\u0626\u0642", mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("pre_on", true), new PagerHost(mainActivity, 12));
                preAlertToggle.iconRes = R.drawable.ic_timer;
                items.add(preAlertToggle);
                PreferenceItem countdownToggle = PreferenceItem.toggle("\u0639\u062f\u0651\u0627\u062f \u0627\u0644\u0635\u0644\u0627\u0629 \u0641\u064a \u0627\u0644\u0625\u0634\u0639\u0627\u0631\u0627\u062a", mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("countdown_on", true), new PagerHost(mainActivity, 13));
                countdownToggle.iconRes = R.drawable.ic_clock;
                items.add(countdownToggle);
                items.add(PreferenceItem.header("\u0627\u0644\u062a\u0630\u0643\u064a\u0631\u0627\u062a"));
                PreferenceItem kahfToggle = PreferenceItem.toggle("\u062a\u0630\u0643\u064a\u0631 \u0633\u0648\u0631\u0629 \u0627\u0644\u0643\u0647\u0641 \u064a\u0648\u0645 \u0627\u0644\u062c\u0645\u0639\u0629", mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("kahf_on", true), new PagerHost(mainActivity, 14));
                kahfToggle.iconRes = R.drawable.ic_quran;
                items.add(kahfToggle);
                // getKahfWhen must return a valid index into fridayLabels, or building the sheet
                // throws.
                String kahfTime = MainActivity.fridayLabels[AdhanSettings.getKahfWhen(mainActivity)];
                // The label is looked up from the stored Friday choice, and the item itself is
                // handed to its opener below.
                PreferenceItem kahfTimeItem = new PreferenceItem("\u0648\u0642\u062a \u062a\u0630\u0643\u064a\u0631 \u0627\u0644\u0643\u0647\u0641", kahfTime, false);
                kahfTimeItem.iconRes = R.drawable.ic_replay;
                // The last argument tells the shared SettingChoiceOpener which setting it edits:
                // 0, 1, 2 and 3 are used once each.
                kahfTimeItem.clickListener = new SettingChoiceOpener(mainActivity, kahfTimeItem, 3);
                items.add(kahfTimeItem);
                PreferenceItem fastToggle = PreferenceItem.toggle("\u062a\u0630\u0643\u064a\u0631 \u0635\u064a\u0627\u0645 \u0627\u0644\u0627\u062b\u0646\u064a\u0646 \u0648\u0627\u0644\u062e\u0645\u064a\u0633", mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("fast_on", true), new PagerHost(mainActivity, 15));
                fastToggle.iconRes = R.drawable.ic_set_moon;
                items.add(fastToggle);
                PreferenceItem occasionsToggle = PreferenceItem.toggle("\u062a\u0646\u0628\u064a\u0647 \u0627\u0644\u0645\u0646\u0627\u0633\u0628\u0627\u062a \u0627\u0644\u0647\u062c\u0631\u064a\u0629", mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("occasions_on", true), new PagerHost(mainActivity, 16));
                occasionsToggle.iconRes = R.drawable.ic_set_calendar;
                items.add(occasionsToggle);
                PreferenceItem suhoorToggle = PreferenceItem.toggle("\u062a\u0630\u0643\u064a\u0631 \u0627\u0644\u0633\u062d\u0648\u0631 \u0641\u064a \u0631\u0645\u0636\u0627\u0646", mainActivity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("suhoor_on", true), new PagerHost(mainActivity, 17));
                suhoorToggle.iconRes = R.drawable.ic_prayer_fajr;
                items.add(suhoorToggle);
                items.add(PreferenceItem.header("\u062d\u0633\u0627\u0628 \u0627\u0644\u0645\u0648\u0627\u0642\u064a\u062a"));
                // With no stored method, id 19 is looked up.
                int methodId = AdhanSettings.prefs(mainActivity).getInt("calc_method", 19);
                // For example, if the stored id sits at index 3, the loop stops there with
                // methodName from entry 3. An id at none of indices 0 to 7 ends the loop at 8 with
                // the fallback label.
                int index = 0;
                // Label of the stored calculation method, falling back to the default one
                String methodName = "الجزائر";
                // Only the first 8 entries are scanned: methodIds and methodNames must each hold
                // at least 8 items and stay index-aligned, or an unmatched id throws.
                while (true) {
                    if (index >= 8) {
                        break;
                    } else if (AdhanSettings.methodIds[index] == methodId) {
                        methodName = AdhanSettings.methodNames[index];
                        break;
                    } else {
                        index++;
                    }
                }
                PreferenceItem methodItem = new PreferenceItem("\u0637\u0631\u064a\u0642\u0629 \u062d\u0633\u0627\u0628 \u0627\u0644\u0645\u0648\u0627\u0642\u064a\u062a", methodName, false);
                methodItem.iconRes = R.drawable.ic_tune;
                // Opener kinds follow the rows: 0 method, 1 Asr school, 2 Hijri offset, 3 Kahf
                // time.
                methodItem.clickListener = new SettingChoiceOpener(mainActivity, methodItem, 0);
                items.add(methodItem);
                // Only a stored 1 picks the first label; 0, a missing key or any other value picks
                // the second.
                String asrLabel = AdhanSettings.prefs(mainActivity).getInt("calc_school", 0) == 1 ? "\u0627\u0644\u0645\u0630\u0647\u0628 \u0627\u0644\u062d\u0646\u0641\u064a" : "\u0627\u0644\u062c\u0645\u0647\u0648\u0631 (\u0627\u0644\u0645\u0627\u0644\u0643\u064a/\u0627\u0644\u0634\u0627\u0641\u0639\u064a/\u0627\u0644\u062d\u0646\u0628\u0644\u064a)";
                PreferenceItem asrItem = new PreferenceItem("\u0648\u0642\u062a \u0627\u0644\u0639\u0635\u0631", asrLabel, false);
                asrItem.iconRes = R.drawable.ic_prayer_asr;
                asrItem.clickListener = new SettingChoiceOpener(mainActivity, asrItem, 1);
                items.add(asrItem);
                // Read from the static field, unlike the other rows, which read preferences.
                int dayOffset = HijriCalendar.offset;
                // Only the sign of dayOffset matters here, so an offset of -3 still shows the -1
                // label and +2 the +1 label.
                String hijriLabel = dayOffset < 0 ? "\u064a\u0648\u0645 \u0623\u0642\u0644 (\u22121)" : dayOffset > 0 ? "\u064a\u0648\u0645 \u0623\u0643\u062b\u0631 (+1)" : "\u0628\u062f\u0648\u0646 \u062a\u0639\u062f\u064a\u0644 (\u0623\u0645 \u0627\u0644\u0642\u0631\u0649)";
                PreferenceItem hijriItem = new PreferenceItem("\u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u062a\u0627\u0631\u064a\u062e \u0627\u0644\u0647\u062c\u0631\u064a", hijriLabel, false);
                hijriItem.iconRes = R.drawable.ic_set_calendar;
                hijriItem.clickListener = new SettingChoiceOpener(mainActivity, hijriItem, 2);
                items.add(hijriItem);
                items.add(PreferenceItem.header("\u0627\u0644\u062c\u0647\u0627\u0632"));
                // The device row runs Action 12 on click instead of opening a choice sheet.
                Action backgroundAction = new Action(mainActivity, 12);
                PreferenceItem backgroundItem = new PreferenceItem("\u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u062e\u0644\u0641\u064a\u0629 \u0644\u0644\u062c\u0647\u0627\u0632", "\u0627\u0644\u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u062a\u0644\u0642\u0627\u0626\u064a \u0644\u0636\u0645\u0627\u0646 \u0648\u0635\u0648\u0644 \u0627\u0644\u0623\u0630\u0627\u0646", false);
                backgroundItem.clickListener = backgroundAction;
                backgroundItem.iconRes = R.drawable.ic_set_phone;
                items.add(backgroundItem);
                // Unlike the appearance sheet, this sheet passes a non-null final Action.
                SheetDialogs.show(mainActivity, "\u0627\u0644\u0623\u0630\u0627\u0646 \u0648\u0627\u0644\u062a\u0646\u0628\u064a\u0647\u0627\u062a", items, new Action(mainActivity, 11));
                break;
            }
            case 7: {
                MainActivity mainActivity = this.activity;
                mainActivity.navigateTo(0);
                break;
            }
            case 8: {
                MainActivity mainActivity = this.activity;
                mainActivity.navigateTo(1);
                break;
            }
            case 9: {
                MainActivity mainActivity = this.activity;
                mainActivity.navigateTo(2);
                break;
            }
            default: {
                MainActivity mainActivity = this.activity;
                mainActivity.navigateTo(3);
                break;
            }
        }
    }

    /**
     * 0 next, 13 previous, 1 and 2 ten seconds back and forward, 3 the options row, 4 collapse,
     * 11 expand (the mini player), 5 and 12 close, 6 play or pause, 7 repeat, 8 auto-next, 9 speed,
     * 10 sleep timer.
     */
    public final void onPlayerClick() {
        PlayerScreen s = this.screen;
        MainViews views = s.mainViews;
        switch (action) {
            case 0:
                // The playlist buttons do nothing when there is no playlist or no track in that
                // direction, so they cannot step past either end.
                if (s.playlist != null && s.playlist.hasNext()) {
                    s.playlist.next();
                }
                break;
            case 13:
                if (s.playlist != null && s.playlist.hasPrevious()) {
                    s.playlist.previous();
                }
                break;
            case 1:
            case 2:
                // Only the lower bound is clamped. At 4,000 ms, back gives max(0, -6,000) = 0,
                // while forward passes position + 10,000 to seekTo as is.
                s.player.seekTo(Math.max(0, s.player.getPosition() + (action == 1 ? -10000 : 10000)));
                s.refreshUi();
                break;
            case 3: {
                View row = views.optionsScroll;
                // Anything but VISIBLE, GONE or INVISIBLE, counts as hidden, so the tap opens the
                // row.
                boolean show = row.getVisibility() != View.VISIBLE;
                row.setVisibility(show ? View.VISIBLE : View.GONE);
                PlayerScreen.setToggleBackground(views.optionsButton, show);
                break;
            }
            case 4:
                // expanded is set before animating, then pendingAction, if present, runs after the
                // animation has started.
                s.expanded = false;
                s.animatePanels(true);
                if (s.pendingAction != null) {
                    s.pendingAction.run();
                }
                break;
            case 11:
                // Expanding also refreshes the nav buttons and the activity's back callback;
                // collapsing does neither here.
                s.expanded = true;
                s.animatePanels(true);
                s.updateNavButtons();
                s.activity.updateBackCallback();
                break;
            case 6:
                s.togglePlayback();
                break;
            case 7:
                // Repeat and auto-next only flip the screen's flags and chip backgrounds; the
                // player is not told here.
                s.repeat = !s.repeat;
                PlayerScreen.setToggleBackground(views.repeatChip, s.repeat);
                break;
            case 8:
                s.autoNext = !s.autoNext;
                PlayerScreen.setToggleBackground(views.autoNextChip, s.autoNext);
                break;
            case 9: {
                ArrayList<String> labels = new ArrayList<>();
                // Whole speeds drop the fraction: 1.0 gives "1×" and 1.25 gives "1.25×".
                for (float speed : s.speedOpts) {
                    labels.add((speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed)) + "×");
                }
                // labels was built from speedOpts in order, so one picked index addresses both;
                // the sheet opens on the current speedIndex.
                SheetDialogs.showOptionSheet(s.activity, "سرعة التلاوة", labels, s.speedIndex, index -> {
                    // The pick is saved first, so the next opening of the sheet starts on it.
                    s.speedIndex = index;
                    s.player.playbackSpeed = s.speedOpts[index];
                    s.player.applyPlaybackSpeed();
                    views.speedLabel.setText(labels.get(index));
                    // The chip is highlighted for any speed other than 1.0.
                    PlayerScreen.setToggleBackground(views.speedChip, s.speedOpts[index] != 1.0f);
                });
                break;
            }
            case 10: {
                ArrayList<String> labels = new ArrayList<>();
                // 0 is off and a negative entry is end of surah; any positive entry shows its
                // minutes.
                for (int minutes : s.sleepOpts) {
                    labels.add(minutes == 0 ? "إيقاف" : minutes < 0 ? "نهاية السورة" : minutes + " دقيقة");
                }
                SheetDialogs.showOptionSheet(s.activity, "مؤقّت النوم", labels, s.sleepIndex, index -> {
                    s.sleepIndex = index;
                    int minutes = s.sleepOpts[index];
                    // Only positive minutes set a deadline; for example, 30 gives now + 1,800,000
                    // ms, computed in long. Off and end-of-surah both store 0.
                    s.sleepEnd = minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0L;
                    s.updateSleepLabel();
                });
                break;
            }
            default:
                // Codes 5 and 12 land here, as does any code not listed above, and all of them
                // stop playback.
                s.stopPlayback();
        }
    }
}
