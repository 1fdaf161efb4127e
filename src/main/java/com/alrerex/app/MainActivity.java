/*
 * Hosts the whole app screen: it builds five pages (home, prayer times, Quran, hadith and about)
 * plus a player panel from one inflated layout, then switches between them with animated tab
 * changes driven by a bottom bar, a nav orb, a radial menu and swipes. The activity also runs a
 * chain of permission dialogs on first launch, and finds the user's location, which it stores in
 * the shared preferences file "alrerex_prefs". From that location it computes and shows the day's
 * prayer times. It can check for app updates, and when destroyed it hands a running audio stream
 * to a background player. Most methods share state through the public fields and the `binding`,
 * which exists from `onCreate` until `onDestroy`. Startup work waits for the splash overlay to
 * finish.
 */
package com.alrerex.app;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.widget.NestedScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import unnamed.AboutPageBinding;
import unnamed.ActivityBinding;
import unnamed.ActivityCallback;
import unnamed.AnimUpdate;
import unnamed.Api28Window;
import unnamed.Api29Window;
import unnamed.ApiSettings;
import unnamed.AutoStartHelp;
import unnamed.BackKeyBlocker;
import unnamed.BoolConsumer;
import unnamed.CalendarInfo;
import unnamed.ChildEndAction;
import unnamed.ClickHandler;
import unnamed.DecorFitApi30;
import unnamed.DecorFitLegacy;
import unnamed.BackgroundTask;
import unnamed.DialogAction;
import unnamed.Drawables;
import unnamed.GeocodeTask;
import unnamed.HadithPanel;
import unnamed.Hijri;
import unnamed.HijriEvent;
import unnamed.Http;
import unnamed.InsetsHelper;
import unnamed.InsetsRequest;
import unnamed.InstallController;
import unnamed.InstallPermission;
import unnamed.LastLocationBuilder;
import unnamed.LifecycleHook;
import unnamed.ListenerQueue;
import unnamed.LocationCancelListener;
import unnamed.LocationClient;
import unnamed.LocationDialogAction;
import unnamed.LocationRequest;
import unnamed.MainExecutor;
import unnamed.MainTask;
import unnamed.MiniPlayerBinding;
import unnamed.Motion;
import unnamed.NavColorUpdate;
import unnamed.NavHost;
import unnamed.NoApiOptions;
import unnamed.NavOrbUpdateListener;
import unnamed.PageBinding;
import unnamed.PanelBinding;
import unnamed.PendingTask;
import unnamed.AudioPlayer;
import unnamed.AyahTimings;
import unnamed.BackgroundPlayback;
import unnamed.PlayerScreen;
import unnamed.UiTask;
import unnamed.PrayerPageBinding;
import unnamed.PrayerRow;
import unnamed.QuranPlayer;
import unnamed.RadialItem;
import unnamed.RadialMenuController;
import unnamed.RefreshTask;
import unnamed.RevealListener;
import unnamed.SplashOverlay;
import unnamed.SplashProgress;
import unnamed.StartupTask;
import unnamed.TaskExecutors;
import unnamed.TaskListenerEntry;
import unnamed.ThemeColors;
import unnamed.Ui;
import unnamed.UpcomingEvent;
import unnamed.UpdateButtonClick;
import unnamed.UpdateInfo;
import unnamed.UpdateResponse;
import unnamed.ViewCompatState;
import unnamed.ViewEndAction;
import unnamed.Widgets;
import unnamed.WindowStyler;
import unnamed.WindowStylerApi23;
import unnamed.WindowStylerApi26;
import unnamed.WindowStylerApi30;
import unnamed.WindowStylerBase;
import unnamed.WorkSources;

/**
 * Fields are public and are read or written by helper objects that are given this activity; for
 * example `PlayerScreen`, `InstallController` and the Quran navigator each hold an `activity`
 * field that points back here.
 */
public class MainActivity extends ComponentActivity {
    /**
     * Player released by `releaseMedia`, which nulls the field afterwards, so a second call finds
     * nothing to release.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Index of the page on screen, as mapped by `pageFor`: 0 home, 1 prayer, 2 Quran, 3 hadith, 4
     * about. It stays -1 until the first `selectTab`, which treats -1 as "nothing shown yet" and
     * skips the slide. `onSaveInstanceState` stores it and `onCreate` restores it.
     */
    public int currentTab = -1;
    /**
     * Written by `selectTab` just before it restyles the nav items. `styleNavItem` animates color
     * changes only while this is true, so the first selection sets colors directly.
     */
    public boolean animatingTabs = false;
    /**
     * When true, the next animated `selectTab` adds a circular reveal that grows from the nav
     * orb's center. `navigateTo` clears it only after `selectTab` has read it.
     */
    public boolean radialPending = false;
    /**
     * One-shot slide direction for the next tab change. `selectTab` reads it and resets it to 0,
     * and 0 means the direction comes from comparing the old and new tab indices.
     */
    public int pendingDirection = 0;
    public int pendingTab = -1;
    /**
     * Keeps the back callback enabled on the hadith tab; `updateBackCallback` reads it for tab 3
     * only.
     */
    public boolean hadithSelected = false;
    /**
     * Main-looper handler that carries the clock ticker, the location timeout and the media
     * release task. `onDestroy` removes every callback and message from it.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 10 seconds after `locateUser` starts an attempt and removed when `onLocationResult`
     * ends it, so it only runs if no result came in time.
     */
    public final MainTask locationTimeoutTask = new MainTask(this, 10);

    /**
     * Built in `onCreate` and set to null in `onDestroy`. Methods that can still be reached
     * afterwards (`updateDates`, `updateLocationLabel`, `applyLayout`, `onLocationResult`,
     * `refreshPrayerTimes`) return early on null.
     */
    public ActivityBinding binding;

    /**
     * True between `onStart` and `onStop`; `refreshPrayerTimes` restarts the clock ticker only
     * while it is set.
     */
    public boolean started = false;
    /**
     * A one-shot flag that `onResume` consumes by calling `requestLocation` once.
     */
    public boolean resumeLocationCheck = false;
    /**
     * `requestLocation` builds the "turn on location" alert only while this is false, and sets it
     * as it shows the alert, so repeated calls do not stack dialogs.
     */
    public boolean locationDialogShown = false;
    /**
     * While true, permission results in `onRequestPermissionsResult` continue the onboarding chain
     * instead of the normal location flow. The last onboarding step clears it.
     */
    public boolean onboardingPending = false;
    /**
     * Holds an onboarding step number that `onResume` runs once and then resets to -1; -1 means
     * nothing to resume.
     */
    public int resumeTab = -1;
    /**
     * True from `locateUser` until `onLocationResult` runs. It blocks a second attempt from
     * starting, and makes late results from an attempt that already ended be ignored.
     */
    public boolean locating = false;
    /**
     * `locateUser` resets this to null at the start of each attempt.
     */
    public Location lastLocation;

    /**
     * Created in `onCreate`; `locateUser` and `requestCurrentLocation` ask it for last-known and
     * current locations.
     */
    public LocationClient locationClient;
    /**
     * The newest current-location request. Its token task is given a null result when a newer
     * request replaces it and again in `onDestroy`.
     */
    public LocationRequest locationTask;

    public final String[] prayerNames = ThemeColors.PRAYER_NAMES;
    /**
     * Five rows in the order Fajr, Dhuhr, Asr, Maghrib, Isha. Index i here matches index i in
     * `prayerNames`, `prayerIcons`, `prayerTimes` and `prayerMillis`.
     */
    public PrayerRow[] prayerRows;
    public NavOrbView navOrb;
    public RadialMenuView radialMenu;
    public RadialMenuController backCallback;
    public QuranPlayer quranPlayer;
    public HadithPanel hadithPanel;
    public PlayerScreen playerScreen;
    /**
     * 24-hour strings from `WindowStyler.formatMinutes`, one per prayer in row order. The rows
     * show the 12-hour form made by `formatPrayerTime`.
     */
    public final String[] prayerTimes = new String[5];
    /**
     * Epoch milliseconds of each of today's five prayers, computed by `minutesToMillis` in
     * `refreshPrayerTimes`.
     */
    public final long[] prayerMillis = new long[5];
    /**
     * Tomorrow's first prayer as epoch milliseconds and as a formatted string, plus the epoch
     * milliseconds of tomorrow at 00:00. All three are filled together by `refreshPrayerTimes`.
     */
    public long tomorrowFajrMillis = 0L;
    public String tomorrowFajrTime = "";
    public long tomorrowMidnight = 0L;
    /**
     * Becomes true after the first successful `refreshPrayerTimes`; stays false while no location
     * is stored.
     */
    public boolean timesReady = false;
    /**
     * Created lazily by `onStart` or `refreshPrayerTimes`, and removed in `onStop`. Each start
     * removes it before posting it, so only one copy is ever queued on `uiHandler`.
     */
    public RefreshTask clockTicker;
    /**
     * Reset to -2 each time the prayer times are recomputed.
     */
    public int lastCountdownIndex = -2;
    public boolean nextIsTomorrow = false;
    // The minute and the day of the year the clock ticker last saw.
    public int lastMinute = -1;
    public int dayOfYear = -1;
    /**
     * Created only on a fresh start (no saved state). Work queued in its `pendingActions` list
     * runs when the overlay is done. `onDestroy` tears it down and nulls it.
     */
    public SplashOverlay splashOverlay;
    /**
     * Created in `onCreate` before the first update check. `showUpdateDialog` returns at once
     * while it is null. It owns the update dialog and its widgets.
     */
    public InstallController updateChecker;
    /**
     * Time of the last `checkForUpdate`. `onStart` checks again only when more than 600000 ms (10
     * minutes) have passed and no update dialog is showing.
     */
    public long lastUpdateCheck;
    public boolean updateChecked = false;
    public int pendingIntentTab = -1;
    /**
     * `releaseMedia` removes this from `uiHandler` before releasing the player.
     */
    public final MainTask mediaReleaseTask = new MainTask(this, 11);

    /**
     * Turns "HH:mm" into 12-hour text with a suffix. The first suffix is used for hours 12 to 23,
     * the second for 0 to 11. Example: "13:05" gives h 13 → 1, printed "1:05 " plus the first
     * suffix; "00:30" gives h 0 → 12, printed "12:30" with the second. Input without a colon or
     * with non-digits throws inside the try, and the input comes back unchanged. `Locale.US` keeps
     * the digits Latin.
     */
    public static String formatPrayerTime(String hhmm) {
        try {
            String[] parts = hhmm.split(":");
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            String ampm = (h >= 12) ? "م" : "ص";
            h = h % 12;
            if (h == 0) {
                h = 12;
            }
            return String.format(java.util.Locale.US, "%d:%02d %s", h, m, ampm);
        } catch (Exception e) {
            return hhmm;
        }
    }

    /**
     * Gives the epoch time of a minutes-since-midnight value on `base`'s date. The clone leaves
     * the caller's `Calendar` untouched. Example: 750 sets 12:30:00.000. A value of 1440 or more
     * sets an hour of 24 or above, which a lenient `Calendar` rolls into the next day.
     */
    public static long minutesToMillis(Calendar base, int minutes) {
        Calendar cal = (Calendar) base.clone();
        cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
        cal.set(Calendar.MINUTE, minutes % 60);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Row icons in the same order as `prayerRows`; `onCreate` assigns `prayerIcons[i]` to
     * `prayerRows[i]`.
     */
    public static final int[] prayerIcons = {
            R.drawable.ic_prayer_fajr,
            R.drawable.ic_prayer_dhuhr,
            R.drawable.ic_prayer_asr,
            R.drawable.ic_prayer_maghrib,
            R.drawable.ic_prayer_isha
    };

    public static final String[] fridayLabels = {
            "ليلة الجمعة بعد المغرب",
            "صباح الجمعة بعد الفجر",
            "الجمعة بعد العصر"
    };

    // Looks up a view of a generated layout and fails like view binding does when it is missing.
    private static View requireView(View parent, int id) {
        View found = WindowStyler.findChildView(parent, id);
        if (found == null) {
            // Resolving the resource name puts the full id name into the exception message, not
            // just the number.
            String resourceName = parent.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return found;
    }

    /**
     * Collapses an expanded full-screen player before switching tabs, and runs its `pendingAction`
     * (set in `onCreate`) right after starting the collapse animation. `radialPending` is cleared
     * only after `selectTab`, so the radial reveal for this navigation still happens.
     */
    public final void navigateTo(int tab) {
        PlayerScreen playback = this.playerScreen;
        if (playback != null && playback.expanded) {
            playback.expanded = false;
            playback.animatePanels(true);
            Runnable onCollapse = playback.pendingAction;
            if (onCollapse != null) {
                onCollapse.run();
            }
        }
        selectTab(tab);
        radialPending = false;
    }

    /**
     * Runs the first-launch permission chain. Step 0 checks notifications (API 33+), 1 location
     * permission, 2 the location service, 3 battery optimisation (API 23+), and 4 gives a vendor
     * auto-start hint. Any other value finishes. A step whose condition needs the user shows a
     * dialog and returns, and its two `MainTask` buttons decide what runs next. A step that needs
     * nothing recurses straight into the next number. Finishing marks onboarding done and may
     * start locating the user.
     */
    public final void onboardingStep(int step) {
        // The chain can be resumed from `onResume` or a permission result after the activity began
        // closing, so it stops before showing any dialog.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (step == 0) {
            // `checkPermission` returning anything other than 0 (`PERMISSION_GRANTED`) means
            // notifications are not allowed yet; below API 33 the step is skipped.
            if (Build.VERSION.SDK_INT >= 33
                    && ThemeColors.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                showPermissionDialog("\u0627\u0644\u0625\u0634\u0639\u0627\u0631\u0627\u062a",
                        "\u0644\u0644\u062a\u0646\u0628\u064a\u0647 \u0642\u0628\u0644 \u0627\u0644\u0623\u0630\u0627\u0646 \u0628\u0640 10 \u062f\u0642\u0627\u0626\u0642 \u0648\u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u0623\u0630\u0627\u0646 \u0648\u0639\u0631\u0636 \u0627\u0644\u0645\u0634\u063a\u0651\u0644 \u0648\u0627\u0644\u0639\u062f\u0651\u0627\u062f\u060c \u064a\u0644\u0632\u0645 \u0627\u0644\u0633\u0645\u0627\u062d \u0628\u0627\u0644\u0625\u0634\u0639\u0627\u0631\u0627\u062a.",
                        new MainTask(this, 0), new MainTask(this, 2));
                return;
            }
            onboardingStep(1);
            return;
        }
        if (step == 1) {
            if (!hasLocationPermission()) {
                showPermissionDialog("\u0627\u0644\u0645\u0648\u0642\u0639",
                        "\u0644\u062a\u062d\u062f\u064a\u062f \u0645\u062f\u064a\u0646\u062a\u0643 \u0648\u062d\u0633\u0627\u0628 \u0645\u0648\u0627\u0642\u064a\u062a \u0627\u0644\u0635\u0644\u0627\u0629 \u0628\u062f\u0642\u0629\u060c \u064a\u0644\u0632\u0645 \u0627\u0644\u0633\u0645\u0627\u062d \u0628\u0627\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u0627\u0644\u0645\u0648\u0642\u0639. \u0633\u064a\u064f\u062d\u0641\u0638 \u0645\u0648\u0642\u0639\u0643 \u0639\u0644\u0649 \u062c\u0647\u0627\u0632\u0643 \u0641\u0642\u0637.",
                        new MainTask(this, 3), new MainTask(this, 4));
                return;
            }
            onboardingStep(2);
            return;
        }
        if (step == 2) {
            if (!isLocationEnabled()) {
                showPermissionDialog("\u062a\u0634\u063a\u064a\u0644 GPS",
                        "\u062e\u062f\u0645\u0629 \u0627\u0644\u0645\u0648\u0642\u0639 (GPS) \u0645\u063a\u0644\u0642\u0629. \u0634\u063a\u0651\u0644\u0647\u0627 \u0644\u064a\u062a\u0645\u0643\u0646 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u0646 \u062a\u062d\u062f\u064a\u062f \u0645\u0648\u0642\u0639\u0643.",
                        new MainTask(this, 5), new MainTask(this, 6));
                return;
            }
            onboardingStep(3);
            return;
        }
        if (step == 3) {
            // "power" is the `POWER_SERVICE` name. When the manager is missing, or the app is
            // already exempt from battery optimisation, step 3 passes straight to step 4.
            PowerManager powerManager = (PowerManager) getSystemService("power");
            if (Build.VERSION.SDK_INT >= 23 && powerManager != null
                    && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                showPermissionDialog("\u0627\u0644\u0639\u0645\u0644 \u0641\u064a \u0627\u0644\u062e\u0644\u0641\u064a\u0629",
                        "\u0644\u0643\u064a \u064a\u0635\u0644\u0643 \u0627\u0644\u0623\u0630\u0627\u0646 \u0641\u064a \u0648\u0642\u062a\u0647 \u0648\u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u063a\u0644\u0642\u060c \u0627\u0633\u0645\u062d \u0644\u0644\u062a\u0637\u0628\u064a\u0642 \u0628\u0627\u0644\u0639\u0645\u0644 \u0641\u064a \u0627\u0644\u062e\u0644\u0641\u064a\u0629 \u062f\u0648\u0646 \u0642\u064a\u0648\u062f \u062a\u0648\u0641\u064a\u0631 \u0627\u0644\u0637\u0627\u0642\u0629.",
                        new MainTask(this, 7), new MainTask(this, 8));
                return;
            }
            onboardingStep(4);
            return;
        }
        if (step == 4) {
            String manufacturer = Build.MANUFACTURER;
            // A null manufacturer becomes an empty string, which matches no vendor below, so the
            // chain goes on to completion.
            String maker = manufacturer == null ? "" : manufacturer.toLowerCase(Locale.ROOT);
            // Vendors known to kill background apps get an extra hint about auto-start.
            if (!maker.contains("xiaomi") && !maker.contains("redmi") && !maker.contains("poco")
                    && !maker.contains("huawei") && !maker.contains("honor") && !maker.contains("samsung")
                    && !maker.contains("oppo") && !maker.contains("realme") && !maker.contains("oneplus")
                    && !maker.contains("vivo") && !maker.contains("tecno") && !maker.contains("infinix")) {
                onboardingStep(5);
                return;
            }
            showPermissionDialog("\u0627\u0644\u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u062a\u0644\u0642\u0627\u0626\u064a",
                    AutoStartHelp.message(), new MainTask(this, 9), new MainTask(this, 1));
            return;
        }
        // Completion: reached for step 5 or any other number not handled above.
        onboardingPending = false;
        // Saving "onboard_done" keeps `onCreate` from starting onboarding again on later launches.
        getApplicationContext().getSharedPreferences("alrerex_prefs", 0).edit().putBoolean("onboard_done", true)
                .apply();
        // Locating starts automatically only when no location is stored yet and both the
        // permission and the location service are available; otherwise the user must ask for it.
        if (!ThemeColors.hasLocation(this) && hasLocationPermission() && isLocationEnabled()) {
            locateUser();
        }
    }

    /**
     * Maps a tab index to its page container. Any value other than 0 to 3, including 4, gives the
     * about page. `selectTab` relies on this for the clamped range 0 to 4.
     */
    public final ViewGroup pageFor(int tab) {
        if (tab == 0) {
            return binding.pageHome.scroll;
        }
        if (tab == 1) {
            return binding.pagePrayer.root;
        }
        ActivityBinding b = this.binding;
        if (tab == 2) {
            return b.pageQuran.root;
        }
        if (tab == 3) {
            return b.pageHadith.container;
        }
        return b.pageAbout.root;
    }

    /**
     * Reschedules the prayer alarms and refreshes home-screen widgets without recomputing the
     * times shown on screen; `refreshPrayerTimes` ends with the same two calls.
     */
    public final void refreshSchedules() {
        ThemeColors.scheduleAlarms(this);
        Widgets.refresh(this);
    }

    /**
     * Second stage of a location attempt, asking for a fresh fix. It does nothing unless an
     * attempt is active. It registers success, failure and cancel listeners, as `ActivityCallback`
     * kinds 4, 5 and 6, on the main executor, and ties each one to this activity's lifecycle
     * through `LifecycleHook`.
     */
    public final void requestCurrentLocation() {
        if (!locating) {
            return;
        }
        LocationRequest previous = this.locationTask;
        // Before a new request replaces it in `locationTask`, the earlier request's token task is
        // given a null result.
        if (previous != null) {
            previous.token.task.setResult(null);
        }
        LocationRequest request = this.locationTask = new LocationRequest(8);
        try {
            PendingTask task = locationClient.currentLocation(request.token);
            ActivityCallback onSuccess = new ActivityCallback(this, 4);
            ListenerQueue listeners = task.listeners;
            MainExecutor executor = TaskExecutors.MAIN;
            TaskListenerEntry successEntry = new TaskListenerEntry((Executor) executor, onSuccess);
            listeners.add(successEntry);
            LifecycleHook.of(this).track(successEntry);
            task.flush();
            ActivityCallback onFailure = new ActivityCallback(this, 5);
            TaskListenerEntry failureEntry = new TaskListenerEntry(executor, onFailure, (byte) 0);
            listeners.add(failureEntry);
            LifecycleHook.of(this).track(failureEntry);
            task.flush();
            ActivityCallback onCanceled = new ActivityCallback(this, 6);
            TaskListenerEntry cancelEntry = new TaskListenerEntry(executor, onCanceled);
            listeners.add(cancelEntry);
            LifecycleHook.of(this).track(cancelEntry);
            task.flush();
        } catch (Exception e) {
            // If the current-location lookup cannot even be started, the attempt finishes with
            // whatever lastLocation holds. locateUser resets it to null, which leads
            // onLocationResult to the last-known-provider fallback.
            onLocationResult(lastLocation);
        }
    }

    /**
     * Starts a location attempt unless one is already running. It first asks for the last known
     * location, with success and failure handled by `ActivityCallback` kinds 1 and 2. If that call
     * throws, it moves straight to `requestCurrentLocation`. The attempt ends in
     * `onLocationResult` or when the timeout fires.
     */
    public final void locateUser() {
        if (locating) {
            return;
        }
        locating = true;
        lastLocation = null;
        // The "locating" text replaces the label only when no location is stored, so a saved city
        // or coordinates stay visible during a refresh.
        if (!ThemeColors.hasLocation(this)) {
            binding.pageHome.locationText
                    .setText("\u062c\u0627\u0631\u064d \u062a\u062d\u062f\u064a\u062f \u0645\u0648\u0642\u0639\u0643\u2026");
        }
        toast("\u062c\u0627\u0631\u064d \u062a\u062d\u062f\u064a\u062f \u0645\u0648\u0642\u0639\u0643\u2026");
        Handler handler = uiHandler;
        MainTask timeout = locationTimeoutTask;
        // Removing before posting keeps a single timeout queued even if an earlier one was still
        // pending.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, 10000L);
        try {
            LocationClient client = this.locationClient;
            LastLocationBuilder builder = new LastLocationBuilder();
            builder.enabled = true;
            builder.source = WorkSources.EMPTY;
            builder.mode = 2414;
            PendingTask task = client.lastLocation(0, builder.build());
            ActivityCallback onSuccess = new ActivityCallback(this, 1);
            ListenerQueue listeners = task.listeners;
            MainExecutor executor = TaskExecutors.MAIN;
            TaskListenerEntry successEntry = new TaskListenerEntry((Executor) executor, onSuccess);
            listeners.add(successEntry);
            LifecycleHook.of(this).track(successEntry);
            task.flush();
            ActivityCallback onFailure = new ActivityCallback(this, 2);
            TaskListenerEntry failureEntry = new TaskListenerEntry(executor, onFailure, (byte) 0);
            listeners.add(failureEntry);
            LifecycleHook.of(this).track(failureEntry);
            task.flush();
        } catch (Exception e) {
            // Falls back to the current-location lookup. requestCurrentLocation proceeds because
            // locating was already set to true above.
            requestCurrentLocation();
        }
    }

    /**
     * Switches a child of a `LinearLayout` between a fixed 200 dp height (weight 0) and filling
     * the remaining space (height 0, weight 1). Other parent types are left alone. `applyLayout`
     * passes its compact flag, so on short screens the view gets the fixed size. Layout params are
     * reassigned only when height or weight actually changes, which avoids an extra layout pass.
     */
    public final void fitHeight(View view, boolean fixed) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            int height = fixed ? Ui.dp(this, 200.0F) : 0;
            float weight = fixed ? 0.0F : 1.0F;
            if (params.height != height || params.weight != weight) {
                params.height = height;
                params.weight = weight;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Fills the date lines on the home page and the calendar summary on the prayer page.
     * `Hijri.fromGregorian` returns {year, month 1–12, day}. Everything on the prayer page sits in
     * one try block, so any exception leaves those texts as they were and hides nothing.
     */
    public final void updateDates() {
        if (binding == null) {
            return;
        }
        Calendar today = Calendar.getInstance();
        binding.pageHome.dateText
                .setText(new SimpleDateFormat("EEEE d MMMM yyyy", Locale.forLanguageTag("ar-u-nu-latn"))
                        .format(today.getTime()));
        TextView hijriText = binding.pageHome.hijriText;
        int[] hijri = Hijri.fromGregorian(today);
        String[] months = Hijri.MONTHS;
        hijriText.setText(hijri[2] + " " + months[hijri[1] - 1] + " " + hijri[0] + " \u0647\u0640");
        try {
            Calendar start = CalendarInfo.addDays(today, 0);
            int[] startHijri = Hijri.fromGregorian(start);
            StringBuilder todayLine = new StringBuilder(CalendarInfo.dayName(start) + " " + startHijri[2] + " "
                    + months[Math.max(1, Math.min(12, startHijri[1])) - 1]);
            // Only the first event of the day is shown, appended after a separator.
            ArrayList events = CalendarInfo.eventsFor(startHijri);
            if (!events.isEmpty()) {
                todayLine.append(" \u00b7 ");
                todayLine.append(((HijriEvent) events.get(0)).name);
            }
            binding.pagePrayer.todayText.setText(todayLine.toString());
            ArrayList<String> week = new ArrayList<>();
            // Builds labels for today and the next six days. A Friday always gets its own label,
            // and that wins over fasting. Any other day is listed only when it is a fasting day
            // and not a day on which fasting is forbidden. Example: a Friday that is also a
            // fasting day is listed once, with the Friday label.
            for (int day = 0; day < 7; day++) {
                Calendar date = CalendarInfo.addDays(start, day);
                int weekday = date.get(Calendar.DAY_OF_WEEK);
                String label = day == 0 ? "\u0627\u0644\u064a\u0648\u0645" : CalendarInfo.dayName(date);
                if (weekday == Calendar.FRIDAY) {
                    week.add(label + ": \u0627\u0644\u0643\u0647\u0641");
                } else if (CalendarInfo.isFastingDay(date) && !CalendarInfo.isFastForbidden(Hijri.fromGregorian(date))) {
                    week.add(label + ": \u0635\u064a\u0627\u0645");
                }
            }
            binding.pagePrayer.weekText.setText(week.isEmpty()
                    ? "\u0644\u0627 \u0633\u0646\u0646 \u0645\u062e\u0635\u0648\u0635\u0629"
                    : TextUtils.join(" \u00b7 ", week));
            // Only the nearest upcoming event is shown, with a relative time from
            // `UpcomingEvent.relativeText`; an empty list shows a dash.
            ArrayList upcoming = CalendarInfo.upcoming(today);
            if (upcoming.isEmpty()) {
                binding.pagePrayer.nextText.setText("\u2014");
            } else {
                UpcomingEvent next = (UpcomingEvent) upcoming.get(0);
                binding.pagePrayer.nextText.setText(next.event.name + " \u00b7 " + next.relativeText());
            }
            // Hijri month 9 counts as a fasting day by itself. Otherwise the fast row appears only
            // for an allowed fasting day, and on every other day it is hidden and the method
            // returns.
            boolean ramadan = startHijri[1] == 9;
            boolean fastDay = CalendarInfo.isFastingDay(start) && !CalendarInfo.isFastForbidden(startHijri);
            if (!ramadan && !fastDay) {
                binding.pagePrayer.fastRow.setVisibility(View.GONE);
                return;
            }
            StringBuilder fastLine = new StringBuilder(ramadan
                    ? "\u0635\u064a\u0627\u0645 \u0631\u0645\u0636\u0627\u0646"
                    : "\u0635\u064a\u0627\u0645 " + CalendarInfo.dayName(start));
            // The two fasting times are added only when a location is stored. They use entries 0
            // and 3 of `prayerMinutes`, the same indices that fill the Fajr and Maghrib rows in
            // `refreshPrayerTimes`.
            int[] times = ThemeColors.hasLocation(this) ? ThemeColors.prayerMinutes(this, start) : null;
            if (times != null) {
                fastLine.append("\n\u0627\u0644\u0625\u0645\u0633\u0627\u0643 ");
                fastLine.append(CalendarInfo.formatTime(times[0]));
                fastLine.append(" \u00b7 \u0627\u0644\u0625\u0641\u0637\u0627\u0631 ");
                fastLine.append(CalendarInfo.formatTime(times[3]));
            }
            binding.pagePrayer.fastText.setText(fastLine.toString());
            binding.pagePrayer.fastRow.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the home-page location label. With no stored location it shows a prompt. Otherwise
     * it shows the saved city name, or the coordinates when the city is empty. Coordinates are
     * stored as raw long bits of doubles by `onLocationResult` and decoded here. Example: 12.3456
     * and 45.6789 print as "12.35°, 45.68°".
     */
    public final void updateLocationLabel() {
        if (binding == null) {
            return;
        }
        String label;
        if (!ThemeColors.hasLocation(this)) {
            label = "\u0627\u0636\u063a\u0637 \u0644\u062a\u062d\u062f\u064a\u062f \u0645\u0648\u0642\u0639\u0643";
        } else {
            label = getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getString("p_city", "");
            if (label == null || label.isEmpty()) {
                label = String.format(Locale.US, "%.2f\u00b0, %.2f\u00b0",
                        Double.valueOf(Double.longBitsToDouble(ThemeColors.prefs(this).getLong("p_lat", 0L))),
                        Double.valueOf(Double.longBitsToDouble(ThemeColors.prefs(this).getLong("p_lon", 0L))));
            }
        }
        binding.pageHome.locationText.setText(label);
    }

    /**
     * Shows a tab. The index is clamped to 0 to 4, so 7 becomes 4 and -3 becomes 0. Choosing the
     * current tab again only re-notifies the Quran player or loads the hadith panel once. A real
     * change resets every page, keeps just the old and new pages visible, and slides between them
     * when there was a previous page and the host has been laid out. It then restyles the
     * background, the nav items and the orb, and updates the back callback.
     */
    public final void selectTab(int tab) {
        int target = Math.max(0, Math.min(4, tab));
        int previous = this.currentTab;
        if (previous == target) {
            if (target == 2) {
                quranPlayer.onShown();
                return;
            }
            if (target == 3) {
                HadithPanel panel = this.hadithPanel;
                if (!panel.loaded) {
                    panel.loaded = true;
                    panel.load();
                }
            }
            return;
        }
        this.currentTab = target;
        // The old page's translation and alpha are read before the loop below resets them, so an
        // outgoing page caught mid-slide continues from where it was instead of jumping.
        View oldPage = previous >= 0 ? pageFor(previous) : null;
        float oldTranslation = oldPage != null ? oldPage.getTranslationX() : 0.0F;
        float oldAlpha = oldPage != null ? oldPage.getAlpha() : 1.0F;
        for (int i = 0; i < 5; i++) {
            View page = pageFor(i);
            page.animate().cancel();
            page.setTranslationX(0.0F);
            page.setAlpha(1.0F);
            // The target and previous pages stay visible so both can be drawn during the
            // crossfade; every other page is hidden.
            if (i != target && i != previous) {
                page.setVisibility(View.GONE);
            }
        }
        ViewGroup page = pageFor(target);
        page.setVisibility(View.VISIBLE);
        // Before the first layout the host width is 0, as in `onCreate`, so that change happens
        // without a slide.
        boolean animate = previous >= 0 && binding.pagesHost.getWidth() > 0;
        // Without the slide no end action hides the previous page, so it is hidden here.
        if (!animate && oldPage != null) {
            oldPage.setVisibility(View.GONE);
        }
        int direction = pendingDirection;
        pendingDirection = 0;
        if (animate) {
            ViewGroup outgoing = pageFor(previous);
            float width = binding.pagesHost.getWidth();
            float sign;
            // Example: going from tab 1 to tab 3 with no pending direction gives sign +1. With a
            // host 1000 px wide, the new page starts at -180 px and slides to 0 over 360 ms after
            // a 60 ms delay, while the old page moves to +180 px and fades out in 200 ms.
            if (direction != 0) {
                sign = direction;
            } else if (target > previous) {
                sign = 1.0F;
            } else {
                sign = -1.0F;
            }
            outgoing.setTranslationX(oldTranslation);
            outgoing.setAlpha(oldAlpha);
            page.setTranslationX(-sign * width * 0.18F);
            page.setAlpha(0.0F);
            page.animate().translationX(0.0F).alpha(1.0F).setStartDelay(60L).setDuration(360L)
                    .setInterpolator(Motion.EMPHASIS).withEndAction(new ViewEndAction(page, 0)).start();
            outgoing.animate().translationX(sign * width * 0.18F).alpha(0.0F).setDuration(200L)
                    .setInterpolator(new AccelerateInterpolator(1.1F)).withEndAction(new ViewEndAction(outgoing, 1))
                    .start();
        }
        if (animate) {
            ViewGroup content;
            // In a scroll container the animated items are the children of its first child; a
            // scroll view with no `ViewGroup` child gets no staggered entrance.
            if (!(page instanceof ScrollView) && !(page instanceof NestedScrollView)) {
                content = page;
            } else if (page.getChildCount() > 0 && page.getChildAt(0) instanceof ViewGroup) {
                content = (ViewGroup) page.getChildAt(0);
            } else {
                content = null;
            }
            if (content != null) {
                // Staggered slide-in of the first visible children of the new page.
                float offset = page.getResources().getDisplayMetrics().density * 16.0F;
                int shown = 0;
                for (int i = 0; i < content.getChildCount() && shown < 8; i++) {
                    View child = content.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        float alpha = child.getAlpha();
                        float translationY = child.getTranslationY();
                        child.animate().cancel();
                        child.setAlpha(0.0F);
                        child.setTranslationY(translationY + offset);
                        child.animate().alpha(alpha).translationY(translationY).setStartDelay(shown * 45L + 50L)
                                .setDuration(380L).setInterpolator(Motion.EMPHASIS)
                                .withEndAction(new ChildEndAction(child, 4)).start();
                        shown++;
                    }
                }
            }
        }
        // The circular reveal needs an animated change, a pending radial navigation, and the
        // "nav_radial" preference (default true).
        if (animate && radialPending
                && getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("nav_radial", true)) {
            try {
                int[] orbPos = new int[2];
                int[] hostPos = new int[2];
                navOrb.getLocationOnScreen(orbPos);
                binding.pagesHost.getLocationOnScreen(hostPos);
                // The reveal center is the orb's center in screen coordinates minus the host's
                // screen origin, which gives a point in the host's own coordinates. Any error is
                // swallowed, so the tab change completes without the reveal.
                int centerX = orbPos[0] + navOrb.getWidth() / 2 - hostPos[0];
                int centerY = orbPos[1] + navOrb.getHeight() / 2 - hostPos[1];
                page.getViewTreeObserver().addOnPreDrawListener(new RevealListener(page, centerX, centerY));
            } catch (Throwable e) {
            }
        }
        // Swipe gestures on the host now act on the page just shown.
        binding.pagesHost.setDragTarget(page);
        PatternView pattern = binding.bgPattern;
        // Tabs 1, 2 and 3 tint the background pattern with their theme colors; tabs 0 and 4 share
        // one fixed value.
        int tint = target != 1 ? target != 2 ? target != 3 ? -1776407 : Ui.hadith : Ui.quran : Ui.prayer;
        boolean fade = previous >= 0;
        // ORing in 0xff000000 forces the tint fully opaque whatever alpha the source color had.
        int opaque = tint | 0xff000000;
        ValueAnimator running = pattern.colorAnimator;
        if (running != null) {
            running.cancel();
        }
        // The pattern's tint fades over 420 ms only for a real tab change on a pattern that has
        // been laid out. A first selection sets the color at once and redraws. Any fade already
        // running is cancelled first, so a new tint does not fight an old one.
        if (fade && pattern.isLaidOut()) {
            (pattern.colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), pattern.tintColor, opaque))
                    .setDuration(420L);
            pattern.colorAnimator.setInterpolator(new DecelerateInterpolator(1.4F));
            pattern.colorAnimator.addUpdateListener(new AnimUpdate(4, pattern));
            pattern.colorAnimator.start();
        } else {
            pattern.tintColor = opaque;
            pattern.paint.setColor(opaque);
            pattern.invalidate();
        }
        // The first selection (previous -1) styles the nav items without animation.
        animatingTabs = previous >= 0;
        ActivityBinding b = this.binding;
        // The home item stays highlighted on the about page too, since no nav item stands for tab
        // 4.
        styleNavItem(b.navHome, b.icNavHome, b.lblNavHome, target == 0 || target == 4, Ui.accent,
                R.drawable.bg_nav_pill);
        styleNavItem(b.navPrayer, b.icNavPrayer, b.lblNavPrayer, target == 1, Ui.prayer, R.drawable.bg_nav_pill_p);
        styleNavItem(b.navQuran, b.icNavQuran, b.lblNavQuran, target == 2, Ui.quran, R.drawable.bg_nav_pill_q);
        styleNavItem(b.navHadith, b.icNavHadith, b.lblNavHadith, target == 3, Ui.hadith, R.drawable.bg_nav_pill_h);
        updateOrb(target, previous >= 0);
        if (target == 2) {
            quranPlayer.onShown();
        } else if (target == 3) {
            HadithPanel panel = this.hadithPanel;
            if (!panel.loaded) {
                panel.loaded = true;
                panel.load();
            }
        }
        // Selection changes can enable or disable the back callback, so its state is recomputed
        // after every real tab change.
        updateBackCallback();
    }

    /**
     * Shows the update dialog for `update`, replacing any earlier one. While the splash overlay is
     * still up, the request is queued on its `pendingActions` and shown later. The installer's
     * state is reset for the new update, and the card is built in code. Forced updates cannot be
     * cancelled and have no "later" button.
     */
    public final void showUpdateDialog(UpdateInfo update) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        InstallController installer = this.updateChecker;
        if (installer == null) {
            return;
        }
        SplashOverlay splash = this.splashOverlay;
        if (splash != null) {
            boolean finished = splash.finished;
            if (!finished) {
                BackgroundTask task = new BackgroundTask(this, 2, update);
                if (finished) {
                    task.run();
                    return;
                }
                ArrayList pending = splash.pendingActions;
                if (pending == null) {
                    pending = new ArrayList<>();
                    splash.pendingActions = pending;
                }
                pending.add(task);
                return;
            }
        }
        MainActivity activity = installer.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (installer.isShowing()) {
            // Example: if version 12 is shown unforced and a forced 12 arrives, the old dialog is
            // dismissed and rebuilt. If 12 is shown and 11 arrives, nothing changes. If 11 is
            // shown and 12 arrives, the check is skipped and the dialog is replaced below.
            UpdateInfo shown = installer.info;
            if (shown != null) {
                int shownCode = shown.versionCode;
                int newCode = update.versionCode;
                if (shownCode >= newCode) {
                    // Only a forced update of the same version may replace the dialog already shown.
                    if (!update.forced || shown.forced || shownCode != newCode) {
                        return;
                    }
                    Dialog dialog = installer.dialog;
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    installer.dialog = null;
                }
            }
        }
        Dialog oldDialog = installer.dialog;
        if (oldDialog != null) {
            try {
                oldDialog.dismiss();
            } catch (Exception e) {
            }
        }
        installer.dialog = null;
        installer.info = update;
        // Each newly built dialog starts with `state` 1 and no download; `onResume` resumes an
        // install only when `state` is 2.
        installer.state = 1;
        installer.download = null;
        try {
            // Notification id 13 is cancelled before the new dialog appears. Any failure from the
            // notification service is ignored.
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
            if (notificationManager != null) {
                notificationManager.cancel(13);
            }
        } catch (Exception e) {
        }
        boolean forced = update.forced;
        int cardColor = ThemeColors.color(activity, R.color.card);
        int strokeColor = ThemeColors.color(activity, R.color.accent);
        int textColor = ThemeColors.color(activity, R.color.text);
        int mutedColor = ThemeColors.color(activity, R.color.text_muted);
        int accentColor = ThemeColors.color(activity, R.color.accent);
        int onAccentColor = ThemeColors.color(activity, R.color.on_accent);
        (installer.dialog = new Dialog(activity)).requestWindowFeature(1);
        // A forced dialog cannot be cancelled, and `BackKeyBlocker` takes over key events. No
        // dialog is dismissed by touching outside it.
        installer.dialog.setCancelable(!forced);
        installer.dialog.setCanceledOnTouchOutside(false);
        if (forced) {
            installer.dialog.setOnKeyListener(new BackKeyBlocker());
        }
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        // Gravity 1 is `CENTER_HORIZONTAL`; the card lays out right to left.
        card.setGravity(1);
        card.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        card.setPadding(Ui.dp(activity, 22.0F), Ui.dp(activity, 26.0F), Ui.dp(activity, 22.0F), Ui.dp(activity, 18.0F));
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(cardColor);
        cardBackground.setCornerRadius(Ui.dp(activity, 26.0F));
        cardBackground.setStroke(Ui.dp(activity, 2.0F), strokeColor);
        card.setBackground(cardBackground);
        card.setElevation(Ui.dp(activity, 8.0F));
        ImageView icon = new ImageView(activity);
        icon.setBackgroundResource(R.drawable.bg_play);
        icon.setImageResource(R.drawable.ic_info);
        icon.setColorFilter(onAccentColor);
        icon.setPadding(Ui.dp(activity, 14.0F), Ui.dp(activity, 14.0F), Ui.dp(activity, 14.0F), Ui.dp(activity, 14.0F));
        card.addView(icon, new LinearLayout.LayoutParams(Ui.dp(activity, 64.0F), Ui.dp(activity, 64.0F)));
        // An empty version name falls back to a generic title; otherwise the version name is
        // appended to the title text.
        TextView title = installer.makeText(update.versionName.isEmpty()
                ? "\u064a\u062a\u0648\u0641\u0631 \u062a\u062d\u062f\u064a\u062b \u062c\u062f\u064a\u062f"
                : "\u064a\u062a\u0648\u0641\u0631 \u062a\u062d\u062f\u064a\u062b \u0623\u062b\u0631 " + update.versionName,
                20.0F, textColor, true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        titleParams.topMargin = Ui.dp(activity, 14.0F);
        card.addView(title, titleParams);
        if (forced) {
            TextView badge = installer.makeText("\u062a\u062d\u062f\u064a\u062b \u0625\u062c\u0628\u0627\u0631\u064a",
                    12.0F, ThemeColors.color(activity, R.color.live_text), true);
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setColor(ThemeColors.color(activity, R.color.live_bg));
            badgeBackground.setStroke(Ui.dp(activity, 1.0F), ThemeColors.color(activity, R.color.live_stroke));
            badgeBackground.setCornerRadius(Ui.dp(activity, 10.0F));
            badge.setBackground(badgeBackground);
            badge.setPadding(Ui.dp(activity, 12.0F), Ui.dp(activity, 4.0F), Ui.dp(activity, 12.0F), Ui.dp(activity, 4.0F));
            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
            badgeParams.topMargin = Ui.dp(activity, 8.0F);
            card.addView(badge, badgeParams);
        }
        // Empty release notes fall back to a fixed description.
        TextView notes = installer.makeText(update.notes.isEmpty()
                ? "\u0646\u0633\u062e\u0629 \u0623\u062d\u062f\u062b \u0645\u0646 \u0623\u062b\u0631 \u062c\u0627\u0647\u0632\u0629. \u062a\u064f\u0646\u0632\u064e\u0651\u0644 \u0648\u062a\u064f\u062b\u0628\u064e\u0651\u062a \u0645\u0646 \u062f\u0627\u062e\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642."
                : update.notes, 15.0F, mutedColor, false);
        notes.setLineSpacing(0.0F, 1.2F);
        LinearLayout.LayoutParams notesParams = new LinearLayout.LayoutParams(-2, -2);
        notesParams.topMargin = Ui.dp(activity, 12.0F);
        card.addView(notes, notesParams);
        (installer.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)).setMax(100);
        installer.progressBar.setProgressTintList(ColorStateList.valueOf(accentColor));
        installer.progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(ThemeColors.color(activity,
                R.color.outline_soft)));
        installer.progressBar.setIndeterminateTintList(ColorStateList.valueOf(accentColor));
        installer.progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, Ui.dp(activity, 8.0F));
        progressParams.topMargin = Ui.dp(activity, 16.0F);
        card.addView(installer.progressBar, progressParams);
        installer.statusText = installer.makeText("", 13.0F, ThemeColors.color(activity, R.color.text_hint), false);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-2, -2);
        statusParams.topMargin = Ui.dp(activity, 10.0F);
        card.addView(installer.statusText, statusParams);
        (installer.installButton = new Button(activity)).setAllCaps(false);
        installer.installButton.setTextSize(16.0F);
        installer.installButton.setTypeface(Typeface.DEFAULT_BOLD);
        installer.installButton.setTextColor(onAccentColor);
        installer.installButton.setStateListAnimator(null);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(accentColor);
        buttonBackground.setCornerRadius(Ui.dp(activity, 18.0F));
        installer.installButton.setBackground(buttonBackground);
        // The install and later buttons share one click class, told apart by kinds 0 and 1.
        installer.installButton.setOnClickListener(new UpdateButtonClick(installer, 0));
        LinearLayout.LayoutParams installParams = new LinearLayout.LayoutParams(-1, Ui.dp(activity, 54.0F));
        installParams.topMargin = Ui.dp(activity, 18.0F);
        card.addView(installer.installButton, installParams);
        (installer.laterButton = new Button(activity)).setAllCaps(false);
        installer.laterButton.setText("\u0644\u0627\u062d\u0642\u064b\u0627");
        installer.laterButton.setTextSize(15.0F);
        installer.laterButton.setTextColor(mutedColor);
        installer.laterButton.setBackgroundColor(0);
        installer.laterButton.setStateListAnimator(null);
        installer.laterButton.setOnClickListener(new UpdateButtonClick(installer, 1));
        installer.laterButton.setVisibility(forced ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(-1, Ui.dp(activity, 46.0F));
        laterParams.topMargin = Ui.dp(activity, 4.0F);
        card.addView(installer.laterButton, laterParams);
        FrameLayout frame = new FrameLayout(activity);
        frame.setPadding(Ui.dp(activity, 22.0F), Ui.dp(activity, 22.0F), Ui.dp(activity, 22.0F), Ui.dp(activity, 22.0F));
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(-1, -2, 17);
        // Card width is the screen width minus 44 dp, capped at 480 dp. Example at density 3 on a
        // 1080 px screen: 1080 − 132 = 948 px, under the 1440 px cap. Gravity 17 centers it.
        cardParams.width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - Ui.dp(activity, 44.0F),
                Ui.dp(activity, 480.0F));
        frame.addView(card, cardParams);
        installer.dialog.setContentView(frame);
        Window window = installer.dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the rounded card show. What is behind it
            // is dimmed to 60%.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(-1, -2);
            window.setDimAmount(0.6F);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The installer syncs its widgets to its state before the dialog is shown.
        installer.refreshState();
        installer.dialog.show();
        // The card fades in from 0 and grows from 94% scale over 260 ms, once the dialog is on
        // screen.
        card.setAlpha(0.0F);
        card.setScaleX(0.94F);
        card.setScaleY(0.94F);
        card.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(260L).start();
    }

    /**
     * Three-way entry point for locating. Without permission it asks the system with request code
     * 100, and `onRequestPermissionsResult` picks up the answer. With the location service off it
     * shows an enable prompt at most once while `locationDialogShown` is false. Otherwise it
     * starts `locateUser`.
     */
    public final void requestLocation() {
        if (!hasLocationPermission()) {
            ThemeColors.requestPermissions(this,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                    100);
            return;
        }
        if (!isLocationEnabled()) {
            if (!isFinishing() && !isDestroyed() && !locationDialogShown) {
                locationDialogShown = true;
                new AlertDialog.Builder(this)
                        .setTitle("\u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0645\u0648\u0642\u0639")
                        .setMessage("\u0644\u062a\u062d\u062f\u064a\u062f \u0645\u062f\u064a\u0646\u062a\u0643 \u0648\u0639\u0631\u0636 \u0645\u0648\u0627\u0642\u064a\u062a \u0627\u0644\u0635\u0644\u0627\u0629\u060c \u064a\u0631\u062c\u0649 \u062a\u0634\u063a\u064a\u0644 \u062e\u062f\u0645\u0629 \u0627\u0644\u0645\u0648\u0642\u0639.")
                        .setPositiveButton("\u062a\u0641\u0639\u064a\u0644", new LocationDialogAction(this, 0))
                        .setNegativeButton("\u0644\u0627\u062d\u0642\u0627\u064b", new LocationDialogAction(this, 1))
                        .setOnCancelListener(new LocationCancelListener(this)).show();
            }
            return;
        }
        locateUser();
    }

    /**
     * Records the check time, then runs cleanup with the cached update's version code, or -1 when
     * nothing is cached. A cached forced update is shown before any network reply. The current
     * time is added to the fetch URL, so each request URL is distinct. `UpdateResponse` gets the
     * preferences, that same time and `ActivityCallback` kind 3 for the result.
     */
    public final void checkForUpdate() {
        lastUpdateCheck = System.currentTimeMillis();
        InstallPermission.cleanup(this, WindowStyler.cachedUpdate(this) == null
                ? -1 : WindowStyler.cachedUpdate(this).versionCode);
        UpdateInfo cached = WindowStyler.cachedUpdate(this);
        if (cached != null && cached.forced) {
            showUpdateDialog(cached);
        }
        ActivityCallback onResult = new ActivityCallback(this, 3);
        Context applicationContext = getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("alrerex_prefs", 0);
        long currentTimeMillis = System.currentTimeMillis();
        Http.fetch("https://updates.example/version.json?t=" + currentTimeMillis,
                new UpdateResponse(sharedPreferences, currentTimeMillis, applicationContext, onResult));
    }

    /**
     * Cancels a pending release task first, then detaches all listeners before `release()`, so the
     * player cannot call back into this activity afterwards. Failures during release are ignored,
     * and the field is cleared in every case where a player existed.
     */
    public final void releaseMedia() {
        uiHandler.removeCallbacks(mediaReleaseTask);
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            try {
                player.setOnPreparedListener(null);
                this.mediaPlayer.setOnCompletionListener(null);
                this.mediaPlayer.setOnErrorListener(null);
                this.mediaPlayer.release();
            } catch (Exception e) {
            }
            this.mediaPlayer = null;
        }
    }

    /**
     * Styles one bottom-bar item. An unselected item uses the muted text color. The item's tag
     * remembers the last selected state as a `Boolean`, so a change is detected even on the first
     * call, when no tag exists yet. Color changes animate over 280 ms only while `animatingTabs`
     * is set; a newly selected item also gets an icon pop from 72% scale and a fade-in of its pill
     * background. Without animation, colors are applied at once.
     */
    public final void styleNavItem(View item, ImageView icon, TextView label, boolean selected, int color, int pillRes) {
        if (!selected) {
            color = Ui.textMuted;
        }
        Object tag = item.getTag();
        boolean changed = !(tag instanceof Boolean && ((Boolean) tag).booleanValue() == selected);
        item.setTag(Boolean.valueOf(selected));
        item.setBackgroundResource(!selected ? R.drawable.bg_nav_item : pillRes);
        label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        if (animatingTabs && changed) {
            int currentTextColor = label.getCurrentTextColor();
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), currentTextColor, color);
            animator.setDuration(280L);
            animator.addUpdateListener(new NavColorUpdate(icon, label, 2));
            animator.start();
            if (selected) {
                icon.animate().cancel();
                icon.setScaleX(0.72F);
                icon.setScaleY(0.72F);
                icon.animate().scaleX(1.0F).scaleY(1.0F).setDuration(380L).setInterpolator(Motion.SPRING).start();
                Drawable background = item.getBackground();
                if (background != null) {
                    // `mutate()` gives this item its own drawable state, so changing its alpha
                    // does not affect other views that use the same resource.
                    Drawable drawable = background.mutate();
                    ValueAnimator fadeIn = ValueAnimator.ofInt(0, 255);
                    fadeIn.setDuration(300L);
                    fadeIn.addUpdateListener(new AnimUpdate(2, drawable));
                    fadeIn.start();
                }
            }
            return;
        }
        icon.setColorFilter(color);
        label.setTextColor(color);
    }

    /**
     * Toasts are skipped once the activity is finishing or destroyed, as location callbacks can
     * arrive after that.
     */
    public final void toast(String message) {
        if (!isFinishing() && !isDestroyed()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the system back callback enabled when the radial menu is open (state 1 or 3), the
     * player is expanded, the about tab is shown, or the hadith tab has `hadithSelected` set. In
     * every other case back is left to the default handling. The listener is told the new value on
     * every call, even when it has not changed.
     */
    public final void updateBackCallback() {
        RadialMenuController controller = backCallback;
        if (controller == null) {
            return;
        }
        RadialMenuView menu = radialMenu;
        boolean enabled = true;
        boolean menuOpen = menu != null && (menu.state == 1 || menu.state == 3);
        if (!menuOpen) {
            PlayerScreen playback = this.playerScreen;
            if (playback == null || !playback.expanded) {
                int tab = this.currentTab;
                if (tab != 4 && (tab != 3 || !hadithSelected)) {
                    enabled = false;
                }
            }
        }
        controller.enabled = enabled;
        BoolConsumer listener = controller.listener;
        if (listener != null) {
            listener.accept(enabled);
        }
    }

    /**
     * Colors and labels the nav orb for a tab, treating the about tab like home. A running color
     * animation is cancelled. A new one runs for 320 ms only when animation is requested and the
     * color actually differs; otherwise the color is set and the orb redrawn. The label color is
     * set at once, and the label text is swapped with `Motion.swapText` when animating.
     */
    public final void updateOrb(int tab, boolean animate) {
        NavOrbView orb = navOrb;
        if (orb == null) {
            return;
        }
        if (tab == 4) {
            tab = 0;
        }
        int color;
        if (tab == 1) {
            color = Ui.prayer;
        } else if (tab == 2) {
            color = Ui.quran;
        } else if (tab == 3) {
            color = Ui.hadith;
        } else {
            color = -1776407;
        }
        ValueAnimator running = orb.colorAnimator;
        if (running != null) {
            running.cancel();
        }
        if (animate && color != orb.color) {
            (orb.colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), orb.color, color)).setDuration(320L);
            orb.colorAnimator.addUpdateListener(new NavOrbUpdateListener(orb, 1));
            orb.colorAnimator.start();
        } else {
            orb.color = color;
            orb.invalidate();
        }
        // The radial menu is told the mapped tab, so it sees 0 for both home and about.
        radialMenu.setCurrentTab(tab);
        String label;
        if (tab == 1) {
            label = "\u0627\u0644\u0645\u0648\u0627\u0642\u064a\u062a";
        } else if (tab == 2) {
            label = "\u0627\u0644\u0642\u0631\u0622\u0646";
        } else if (tab == 3) {
            label = "\u0627\u0644\u0623\u062d\u0627\u062f\u064a\u062b";
        } else {
            label = "\u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629";
        }
        binding.lblNavOrb.setTextColor(color);
        if (animate) {
            Motion.swapText(binding.lblNavOrb, label);
            return;
        }
        binding.lblNavOrb.setText(label);
    }

    /**
     * Re-applies the size-dependent layout after rotation or resizing; any error is swallowed so
     * the change never crashes the activity.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            applyLayout();
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the activity in a fixed order. It loads theme colors into `Ui`, inflates and binds
     * every view, sets the content, makes the window edge-to-edge and shows the splash. It then
     * wires the players and the navigation, selects the first tab and starts the deferred startup
     * work. The `Ui` colors are loaded first because `selectTab`, `styleNavItem`, `updateOrb` and
     * the radial items read them.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int previousAccent = Ui.accent;
        Ui.accent = ThemeColors.color(this, R.color.accent);
        Ui.text = ThemeColors.color(this, R.color.text);
        Ui.textMuted = ThemeColors.color(this, R.color.text_muted);
        Ui.textHint = ThemeColors.color(this, R.color.text_hint);
        ThemeColors.color(this, R.color.on_accent);
        Ui.gradeBad = ThemeColors.color(this, R.color.grade_bad);
        Ui.gradeGood = ThemeColors.color(this, R.color.grade_good);
        Ui.gradeMid = ThemeColors.color(this, R.color.grade_mid);
        Ui.quran = ThemeColors.color(this, R.color.quran);
        Ui.quranOn = ThemeColors.color(this, R.color.quran_on);
        Ui.prayer = ThemeColors.color(this, R.color.prayer);
        Ui.hadith = ThemeColors.color(this, R.color.hadith);
        Ui.hadithDim = ThemeColors.color(this, R.color.hadith_dim);
        Ui.hadithInk = ThemeColors.color(this, R.color.hadith_ink);

        // Inflated without a parent, so the root has no layout params until `setContentView`
        // attaches it. Each `requireView` call throws if the layout lacks that id.
        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        PatternView bgPattern = (PatternView) requireView(view, R.id.bgPattern);
        ImageView icNavHadith = (ImageView) requireView(view, R.id.icNavHadith);
        ImageView icNavHome = (ImageView) requireView(view, R.id.icNavHome);
        ImageView icNavPrayer = (ImageView) requireView(view, R.id.icNavPrayer);
        ImageView icNavQuran = (ImageView) requireView(view, R.id.icNavQuran);
        TextView lblNavHadith = (TextView) requireView(view, R.id.lblNavHadith);
        TextView lblNavHome = (TextView) requireView(view, R.id.lblNavHome);
        TextView lblNavOrb = (TextView) requireView(view, R.id.lblNavOrb);
        TextView lblNavPrayer = (TextView) requireView(view, R.id.lblNavPrayer);
        TextView lblNavQuran = (TextView) requireView(view, R.id.lblNavQuran);
        LinearLayout mainColumn = (LinearLayout) requireView(view, R.id.mainColumn);
        LinearLayout navBar = (LinearLayout) requireView(view, R.id.navBar);
        FrameLayout navDock = (FrameLayout) requireView(view, R.id.navDock);
        LinearLayout navHadith = (LinearLayout) requireView(view, R.id.navHadith);
        LinearLayout navHome = (LinearLayout) requireView(view, R.id.navHome);
        NavOrbView navOrbView = (NavOrbView) requireView(view, R.id.navOrb);
        LinearLayout navPrayer = (LinearLayout) requireView(view, R.id.navPrayer);
        LinearLayout navQuran = (LinearLayout) requireView(view, R.id.navQuran);

        View aboutRoot = requireView(view, R.id.pageAbout);
        LinearLayout btnWebsite = (LinearLayout) requireView(aboutRoot, R.id.btnWebsite);
        TextView tvCopyright = (TextView) requireView(aboutRoot, R.id.tvCopyright);
        TextView tvPrivacy = (TextView) requireView(aboutRoot, R.id.tvPrivacy);
        AboutPageBinding aboutPage = new AboutPageBinding((ScrollView) aboutRoot, btnWebsite, tvCopyright, tvPrivacy);

        View hadithRoot = requireView(view, R.id.pageHadith);
        TextView btnHRoot = (TextView) requireView(hadithRoot, R.id.btnHRoot);
        TextView btnHSub = (TextView) requireView(hadithRoot, R.id.btnHSub);
        EditText etHadithSearch = (EditText) requireView(hadithRoot, R.id.etHadithSearch);
        LinearLayout hadithDetail = (LinearLayout) requireView(hadithRoot, R.id.hadithDetail);
        ScrollView hadithDetailScroll = (ScrollView) requireView(hadithRoot, R.id.hadithDetailScroll);
        LinearLayout hadithIndex = (LinearLayout) requireView(hadithRoot, R.id.hadithIndex);
        CardPager hadithPager = (CardPager) requireView(hadithRoot, R.id.hadithPager);
        LinearLayout hadithPickers = (LinearLayout) requireView(hadithRoot, R.id.hadithPickers);
        TextView tvHadithCount = (TextView) requireView(hadithRoot, R.id.tvHadithCount);
        TextView tvHadithStatus = (TextView) requireView(hadithRoot, R.id.tvHadithStatus);
        PageBinding hadithPage = new PageBinding((LinearLayout) hadithRoot, btnHRoot, btnHSub, etHadithSearch,
                hadithDetail, hadithDetailScroll, hadithIndex, hadithPager, hadithPickers, tvHadithCount,
                tvHadithStatus);

        View homeRoot = requireView(view, R.id.pageHome);
        ImageView btnAbout = (ImageView) requireView(homeRoot, R.id.btnAbout);
        ImageView btnSettings = (ImageView) requireView(homeRoot, R.id.btnSettings);
        DigitalClockView clock = (DigitalClockView) requireView(homeRoot, R.id.clock);
        requireView(homeRoot, R.id.heroContent);
        LinearLayout locationPill = (LinearLayout) requireView(homeRoot, R.id.locationPill);
        TextView tvCountdown = (TextView) requireView(homeRoot, R.id.tvCountdown);
        TextView tvGregDate = (TextView) requireView(homeRoot, R.id.tvGregDate);
        TextView tvHijriDate = (TextView) requireView(homeRoot, R.id.tvHijriDate);
        TextView tvLocation = (TextView) requireView(homeRoot, R.id.tvLocation);
        TextView tvNextPrayer = (TextView) requireView(homeRoot, R.id.tvNextPrayer);
        TextView tvNextTime = (TextView) requireView(homeRoot, R.id.tvNextTime);
        PageBinding homePage = new PageBinding((ScrollView) homeRoot, btnAbout, btnSettings, clock, locationPill,
                tvCountdown, tvGregDate, tvHijriDate, tvLocation, tvNextPrayer, tvNextTime);

        View playerRoot = requireView(view, R.id.pagePlayer);
        LinearLayout ayahBox = (LinearLayout) requireView(playerRoot, R.id.ayahBox);
        FrameLayout ayahHolder = (FrameLayout) requireView(playerRoot, R.id.ayahHolder);
        FrameLayout btnBack10 = (FrameLayout) requireView(playerRoot, R.id.btnBack10);
        FrameLayout btnFwd10 = (FrameLayout) requireView(playerRoot, R.id.btnFwd10);
        ImageView btnNext = (ImageView) requireView(playerRoot, R.id.btnNext);
        ImageView btnPlay = (ImageView) requireView(playerRoot, R.id.btnPlay);
        ImageView btnPlayerClose = (ImageView) requireView(playerRoot, R.id.btnPlayerClose);
        ImageView btnPlayerCollapse = (ImageView) requireView(playerRoot, R.id.btnPlayerCollapse);
        ImageView btnPlayerOptions = (ImageView) requireView(playerRoot, R.id.btnPlayerOptions);
        ImageView btnPrev = (ImageView) requireView(playerRoot, R.id.btnPrev);
        LinearLayout chipAuto = (LinearLayout) requireView(playerRoot, R.id.chipAuto);
        LinearLayout chipRepeat = (LinearLayout) requireView(playerRoot, R.id.chipRepeat);
        LinearLayout chipSleep = (LinearLayout) requireView(playerRoot, R.id.chipSleep);
        LinearLayout chipSpeed = (LinearLayout) requireView(playerRoot, R.id.chipSpeed);
        ImageView icAuto = (ImageView) requireView(playerRoot, R.id.icAuto);
        ImageView icRepeat = (ImageView) requireView(playerRoot, R.id.icRepeat);
        ImageView icSleep = (ImageView) requireView(playerRoot, R.id.icSleep);
        ImageView icSpeed = (ImageView) requireView(playerRoot, R.id.icSpeed);
        HorizontalScrollView optionsScroll = (HorizontalScrollView) requireView(playerRoot, R.id.optionsScroll);
        ScrollView playerScroll = (ScrollView) requireView(playerRoot, R.id.playerScroll);
        SeekBar seekBar = (SeekBar) requireView(playerRoot, R.id.seekBar);
        LinearLayout seekRow = (LinearLayout) requireView(playerRoot, R.id.seekRow);
        TextView tvAuto = (TextView) requireView(playerRoot, R.id.tvAuto);
        TextView tvAyah = (TextView) requireView(playerRoot, R.id.tvAyah);
        TextView tvAyahMsg = (TextView) requireView(playerRoot, R.id.tvAyahMsg);
        TextView tvAyahNum = (TextView) requireView(playerRoot, R.id.tvAyahNum);
        TextView tvLive = (TextView) requireView(playerRoot, R.id.tvLive);
        TextView tvPlayerSub = (TextView) requireView(playerRoot, R.id.tvPlayerSub);
        TextView tvPlayerTitle = (TextView) requireView(playerRoot, R.id.tvPlayerTitle);
        TextView tvRepeat = (TextView) requireView(playerRoot, R.id.tvRepeat);
        TextView tvSleep = (TextView) requireView(playerRoot, R.id.tvSleep);
        TextView tvSpeed = (TextView) requireView(playerRoot, R.id.tvSpeed);
        TextView tvTimeCur = (TextView) requireView(playerRoot, R.id.tvTimeCur);
        TextView tvTimeDur = (TextView) requireView(playerRoot, R.id.tvTimeDur);
        PanelBinding playerPage = new PanelBinding((FrameLayout) playerRoot, ayahBox, ayahHolder, btnBack10,
                btnFwd10, btnNext, btnPlay, btnPlayerClose, btnPlayerCollapse, btnPlayerOptions, btnPrev, chipAuto,
                chipRepeat, chipSleep, chipSpeed, icAuto, icRepeat, icSleep, icSpeed, optionsScroll, playerScroll,
                seekBar, seekRow, tvAuto, tvAyah, tvAyahMsg, tvAyahNum, tvLive, tvPlayerSub, tvPlayerTitle,
                tvRepeat, tvSleep, tvSpeed, tvTimeCur, tvTimeDur);

        View prayerRoot = requireView(view, R.id.pagePrayer);
        LinearLayout btnAdhan = (LinearLayout) requireView(prayerRoot, R.id.btnAdhan);
        LinearLayout btnSetLocation = (LinearLayout) requireView(prayerRoot, R.id.btnSetLocation);
        PrayerRow asrRow = PrayerRow.bind(requireView(prayerRoot, R.id.rowAsr));
        PrayerRow dhuhrRow = PrayerRow.bind(requireView(prayerRoot, R.id.rowDhuhr));
        PrayerRow fajrRow = PrayerRow.bind(requireView(prayerRoot, R.id.rowFajr));
        PrayerRow ishaRow = PrayerRow.bind(requireView(prayerRoot, R.id.rowIsha));
        PrayerRow maghribRow = PrayerRow.bind(requireView(prayerRoot, R.id.rowMaghrib));
        TextView tvCalFast = (TextView) requireView(prayerRoot, R.id.tvCalFast);
        LinearLayout tvCalFastRow = (LinearLayout) requireView(prayerRoot, R.id.tvCalFastRow);
        TextView tvCalNext = (TextView) requireView(prayerRoot, R.id.tvCalNext);
        TextView tvCalToday = (TextView) requireView(prayerRoot, R.id.tvCalToday);
        TextView tvCalWeek = (TextView) requireView(prayerRoot, R.id.tvCalWeek);
        PrayerPageBinding prayerPage = new PrayerPageBinding((ScrollView) prayerRoot, btnAdhan, btnSetLocation,
                asrRow, dhuhrRow, fajrRow, ishaRow, maghribRow, tvCalFast, tvCalFastRow, tvCalNext, tvCalToday,
                tvCalWeek);

        View quranRoot = requireView(view, R.id.pageQuran);
        TextView btnListClear = (TextView) requireView(quranRoot, R.id.btnListClear);
        TextView btnListPlay = (TextView) requireView(quranRoot, R.id.btnListPlay);
        TextView btnMoshaf = (TextView) requireView(quranRoot, R.id.btnMoshaf);
        ImageView btnRadioNow = (ImageView) requireView(quranRoot, R.id.btnRadioNow);
        TextView btnReciter = (TextView) requireView(quranRoot, R.id.btnReciter);
        TextView btnSuggest = (TextView) requireView(quranRoot, R.id.btnSuggest);
        TextView btnTafsir = (TextView) requireView(quranRoot, R.id.btnTafsir);
        EditText etRadioSearch = (EditText) requireView(quranRoot, R.id.etRadioSearch);
        EditText etSurahSearch = (EditText) requireView(quranRoot, R.id.etSurahSearch);
        EditText etTafsirSearch = (EditText) requireView(quranRoot, R.id.etTafsirSearch);
        StarPager gridSurahs = (StarPager) requireView(quranRoot, R.id.gridSurahs);
        StarPager gridTafsir = (StarPager) requireView(quranRoot, R.id.gridTafsir);
        DragListView lvList = (DragListView) requireView(quranRoot, R.id.lvList);
        CardPager pagerRadio = (CardPager) requireView(quranRoot, R.id.pagerRadio);
        LinearLayout paneList = (LinearLayout) requireView(quranRoot, R.id.paneList);
        LinearLayout paneRadio = (LinearLayout) requireView(quranRoot, R.id.paneRadio);
        LinearLayout paneReciters = (LinearLayout) requireView(quranRoot, R.id.paneReciters);
        LinearLayout paneTafsir = (LinearLayout) requireView(quranRoot, R.id.paneTafsir);
        TextView qtList = (TextView) requireView(quranRoot, R.id.qtList);
        TextView qtRadio = (TextView) requireView(quranRoot, R.id.qtRadio);
        TextView qtReciters = (TextView) requireView(quranRoot, R.id.qtReciters);
        TextView qtTafsir = (TextView) requireView(quranRoot, R.id.qtTafsir);
        LinearLayout radioNow = (LinearLayout) requireView(quranRoot, R.id.radioNow);
        TextView radioNowSub = (TextView) requireView(quranRoot, R.id.radioNowSub);
        TextView radioNowTitle = (TextView) requireView(quranRoot, R.id.radioNowTitle);
        TextView tvListEmpty = (TextView) requireView(quranRoot, R.id.tvListEmpty);
        TextView tvListInfo = (TextView) requireView(quranRoot, R.id.tvListInfo);
        TextView tvQuranStatus = (TextView) requireView(quranRoot, R.id.tvQuranStatus);
        PanelBinding quranPage = new PanelBinding((LinearLayout) quranRoot, btnListClear, btnListPlay, btnMoshaf,
                btnRadioNow, btnReciter, btnSuggest, btnTafsir, etRadioSearch, etSurahSearch, etTafsirSearch,
                gridSurahs, gridTafsir, lvList, pagerRadio, paneList, paneRadio, paneReciters, paneTafsir, qtList,
                qtRadio, qtReciters, qtTafsir, radioNow, radioNowSub, radioNowTitle, tvListEmpty, tvListInfo,
                tvQuranStatus);

        SwipeFrameLayout pagesHost = (SwipeFrameLayout) requireView(view, R.id.pagesHost);
        View miniRoot = requireView(view, R.id.playerMini);
        ImageView btnMiniClose = (ImageView) requireView(miniRoot, R.id.btnMiniClose);
        ImageView btnMiniPlay = (ImageView) requireView(miniRoot, R.id.btnMiniPlay);
        ProgressBar miniProgress = (ProgressBar) requireView(miniRoot, R.id.miniProgress);
        TextView tvMiniSub = (TextView) requireView(miniRoot, R.id.tvMiniSub);
        TextView tvMiniTitle = (TextView) requireView(miniRoot, R.id.tvMiniTitle);
        MiniPlayerBinding miniPlayer = new MiniPlayerBinding((FrameLayout) miniRoot, btnMiniClose, btnMiniPlay,
                miniProgress, tvMiniSub, tvMiniTitle);
        RadialMenuView radialMenuView = (RadialMenuView) requireView(view, R.id.radialMenu);

        this.binding = new ActivityBinding((FrameLayout) view, bgPattern, icNavHadith, icNavHome, icNavPrayer,
                icNavQuran, lblNavHadith, lblNavHome, lblNavOrb, lblNavPrayer, lblNavQuran, mainColumn, navBar,
                navDock, navHadith, navHome, navOrbView, navPrayer, navQuran, aboutPage, hadithPage, homePage,
                playerPage, prayerPage, quranPage, pagesHost, miniPlayer, radialMenuView);
        // `setContentView` must come before `applyLayout`: `applyLayout` only adjusts the root's
        // width when its params are `FrameLayout` params, which exist only after the root is
        // attached.
        setContentView(this.binding.root);
        getWindow().setBackgroundDrawable(new ColorDrawable(ThemeColors.color(this, R.color.bg)));
        applyLayout();

        // Edge-to-edge window with transparent system bars.
        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;
        // Lets the content draw behind the status and navigation bars; both bars are made fully
        // transparent below.
        if (sdk >= 30) {
            DecorFitApi30.apply(window, false);
        } else {
            DecorFitLegacy.apply(window, false);
        }
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // On API 29+ the system's contrast scrim for transparent bars is turned off, and on API
        // 28+ the display-cutout mode is set on the window attributes, which must be written back
        // to take effect.
        if (sdk >= 29) {
            Api29Window.disableContrast(window);
        }
        if (sdk >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            Api28Window.setCutoutMode(attributes);
            window.setAttributes(attributes);
        }
        window.getDecorView();
        int sdkInt = Build.VERSION.SDK_INT;
        WindowStyler styler;
        // Picks a bar styler by API level: 30+, 26+, 23+ or a base version. Then the status and
        // navigation bar appearance is applied.
        if (sdkInt >= 30) {
            styler = new WindowStylerApi30(window);
        } else if (sdkInt >= 26) {
            styler = new WindowStylerApi26(window);
        } else if (sdkInt >= 23) {
            styler = new WindowStylerApi23(window);
        } else {
            styler = new WindowStylerBase(window);
        }
        styler.applyStatusBars();
        styler.applyNavigationBars();
        LinearLayout column = this.binding.mainColumn;
        ActivityCallback insetsListener = new ActivityCallback(this, 8);
        WeakHashMap viewTags = ViewCompatState.TAGS;
        // System-bar insets reach `mainColumn` through `ActivityCallback` kind 8, and an insets
        // pass is requested so the listener runs for the current window.
        InsetsHelper.setInsetsListener(column, insetsListener);
        InsetsRequest.request(this.binding.mainColumn);

        // The splash overlay is built only on a fresh start; a restored activity opens without it.
        if (bundle == null) {
            AccelerateDecelerateInterpolator splashInterpolator = SplashOverlay.INTERPOLATOR;
            SplashOverlay overlay = null;
            try {
                ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
                if (content != null) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // A screen shorter than 520 dp counts as compact, which drops the tagline and
                    // description and lowers the footer's margins.
                    boolean compact = displayMetrics.heightPixels < Ui.dp(this, 520.0F);
                    FrameLayout frame = new FrameLayout(this);
                    frame.setBackgroundColor(ThemeColors.color(this, R.color.bg));
                    frame.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    // The overlay is clickable and focusable, and raised 64 dp, so it sits above
                    // the content and takes touches meant for the pages under it.
                    frame.setClickable(true);
                    frame.setFocusable(true);
                    frame.setElevation(Ui.dp(this, 64.0F));
                    frame.setContentDescription("\u0623\u062b\u0631\u060c \u062c\u0627\u0631\u064d \u0627\u0644\u062a\u062d\u0645\u064a\u0644");
                    // The logo is the smallest of 264 dp, 78% of the width and 50% of the height.
                    // Example at density 3 on 1080×1920 px: min(792, 842, 960) = 792 px.
                    int logoSize = Math.min(Math.min(Ui.dp(this, 264.0F), (int) (displayMetrics.widthPixels * 0.78F)),
                            (int) (displayMetrics.heightPixels * 0.5F));
                    ImageView logo = new ImageView(this);
                    logo.setImageResource(R.drawable.ic_launcher_fg);
                    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    logo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    frame.addView(logo, new FrameLayout.LayoutParams(logoSize, logoSize, 17));
                    LinearLayout footer = new LinearLayout(this);
                    footer.setOrientation(LinearLayout.VERTICAL);
                    footer.setGravity(1);
                    footer.setAlpha(0.0F);
                    if (!compact) {
                        TextView tagline = new TextView(this);
                        tagline.setText("\u0631\u0641\u064a\u0642\u0643 \u0627\u0644\u064a\u0648\u0645\u064a \u0645\u0639 \u0627\u0644\u0635\u0644\u0627\u0629 \u0648\u0627\u0644\u0642\u0631\u0622\u0646 \u0648\u0627\u0644\u0633\u0646\u0651\u0629");
                        tagline.setTextColor(ThemeColors.color(this, R.color.text));
                        tagline.setTextSize(15.5F);
                        tagline.setTypeface(Typeface.DEFAULT_BOLD);
                        tagline.setGravity(17);
                        tagline.setMaxWidth(Ui.dp(this, 300.0F));
                        footer.addView(tagline, new LinearLayout.LayoutParams(-2, -2));
                        TextView description = new TextView(this);
                        description.setText("\u0645\u0648\u0627\u0642\u064a\u062a \u062f\u0642\u064a\u0642\u0629 \u0648\u0623\u0630\u0627\u0646 \u0641\u064a \u0648\u0642\u062a\u0647\u060c \u0648\u0642\u0631\u0627\u0621\u0629 \u0627\u0644\u0642\u0631\u0622\u0646 \u0627\u0644\u0643\u0631\u064a\u0645 \u0648\u0627\u0644\u0627\u0633\u062a\u0645\u0627\u0639 \u0625\u0644\u064a\u0647\u060c \u0648\u0623\u062d\u0627\u062f\u064a\u062b \u0646\u0628\u0648\u064a\u0629 \u0645\u0639 \u062f\u0631\u062c\u062a\u0647\u0627. \u0628\u0644\u0627 \u062d\u0633\u0627\u0628\u0627\u062a \u0648\u0644\u0627 \u0625\u0639\u0644\u0627\u0646\u0627\u062a.");
                        description.setTextColor(ThemeColors.color(this, R.color.text_muted));
                        description.setTextSize(12.5F);
                        description.setLineSpacing(0.0F, 1.4F);
                        description.setGravity(17);
                        description.setMaxWidth(Ui.dp(this, 300.0F));
                        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-2, -2);
                        descriptionParams.topMargin = Ui.dp(this, 8.0F);
                        footer.addView(description, descriptionParams);
                    }
                    SplashProgress progress = new SplashProgress(this);
                    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(Ui.dp(this, 168.0F),
                            Ui.dp(this, 3.0F));
                    progressParams.topMargin = Ui.dp(this, !compact ? 24.0F : 0.0F);
                    footer.addView(progress, progressParams);
                    // Gravity 81 is `BOTTOM | CENTER_HORIZONTAL`, placing the footer near the
                    // bottom edge.
                    FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(-2, -2, 81);
                    footerParams.bottomMargin = Ui.dp(this, compact ? 20.0F : 72.0F);
                    footerParams.leftMargin = footerParams.rightMargin = Ui.dp(this, 24.0F);
                    frame.addView(footer, footerParams);
                    content.addView(frame, new FrameLayout.LayoutParams(-1, -1));
                    footer.animate().alpha(1.0F).setStartDelay(120L).setDuration(420L)
                            .setInterpolator(new DecelerateInterpolator(1.4F)).start();
                    // The overlay's tick starts on the next animation frame. If any step above
                    // throws, no overlay is kept, and queued work then runs at once.
                    overlay = new SplashOverlay(frame, progress);
                    progress.postOnAnimation(overlay.tick);
                }
            } catch (Exception e) {
                overlay = null;
            }
            this.splashOverlay = overlay;
        }

        locationClient = new LocationClient(this, this, LocationClient.API, NoApiOptions.INSTANCE, ApiSettings.DEFAULT);
        // `QuranPlayer` is given the shared `PlayerScreen`, and `HadithPanel` is given the
        // `QuranPlayer`, so both sections use one player panel.
        PlayerScreen playback = playerScreen = new PlayerScreen(this, this.binding.playerMini,
                this.binding.pagePlayer);
        QuranPlayer quran = this.quranPlayer = new QuranPlayer(this, this.binding.pageQuran, playback,
                new NavHost(this));
        hadithPanel = new HadithPanel(this, this.binding.pageHadith, quran, new ActivityCallback(this, 18));
        backCallback = new RadialMenuController(1, this);
        // Registered with this activity as lifecycle owner; `updateBackCallback` turns it on and
        // off as screens change.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        // `navigateTo` runs this task whenever it collapses an expanded player.
        playerScreen.pendingAction = new MainTask(this, 14);
        ActivityBinding b = this.binding;
        Motion.addPressFeedback(b.navHome, b.navPrayer, b.navQuran, b.navHadith);
        this.binding.navHome.setOnClickListener(new ClickHandler(this, 7));
        this.binding.navPrayer.setOnClickListener(new ClickHandler(this, 8));
        this.binding.navQuran.setOnClickListener(new ClickHandler(this, 9));
        this.binding.navHadith.setOnClickListener(new ClickHandler(this, 10));
        navOrb = b.navOrb;
        RadialMenuView menu = b.radialMenu;
        radialMenu = menu;
        int[] ids = {0, 1, 2, 3};
        String[] labels = {"\u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629",
                "\u0627\u0644\u0645\u0648\u0627\u0642\u064a\u062a",
                "\u0627\u0644\u0642\u0631\u0622\u0646",
                "\u0627\u0644\u0623\u062d\u0627\u062f\u064a\u062b"};
        int[] icons = {R.drawable.ic_home, R.drawable.ic_clock, R.drawable.ic_quran, R.drawable.ic_hadith};
        int[] colors = {-1776407, Ui.prayer, Ui.quran, Ui.hadith};
        // Sets up the four radial menu items with ids 0 to 3 matching tabs 0 to 3. There is none
        // for the about page. Icons are mutated so tinting one item does not change the same
        // drawable elsewhere, and a missing drawable leaves the icon null.
        for (int i = 0; i < 4; i++) {
            RadialItem item = menu.items[i];
            item.id = ids[i];
            item.label = labels[i];
            item.color = colors[i];
            Drawable drawable = Drawables.get(menu.getContext(), icons[i]);
            item.icon = drawable == null ? null : drawable.mutate();
        }
        radialMenu.setHost(new NavHost(this));
        navOrb.setListener(new NavHost(this));
        applyNavStyle();
        int tab = this.currentTab;
        if (tab >= 0) {
            updateOrb(tab, false);
        }
        this.binding.pagesHost.setOnSwipe(new ActivityCallback(this, 7));
        PrayerPageBinding prayer = this.binding.pagePrayer;
        // The prayer rows are gathered in Fajr-to-Isha order, so index i lines up with
        // `prayerNames`, `prayerIcons` and the time arrays.
        this.prayerRows = new PrayerRow[]{prayer.fajrRow, prayer.dhuhrRow, prayer.asrRow, prayer.maghribRow,
                prayer.ishaRow};
        for (int i = 0; i < this.prayerRows.length; i++) {
            this.prayerRows[i].nameText.setText(prayerNames[i]);
            this.prayerRows[i].icon.setImageResource(prayerIcons[i]);
        }
        this.binding.pageAbout.copyrightText
                .setText(getString(R.string.copyright, String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        this.binding.pageAbout.privacyText.setOnClickListener(new ClickHandler(this, 0));
        this.binding.pageAbout.websiteButton.setOnClickListener(new ClickHandler(this, 1));
        PageBinding home = this.binding.pageHome;
        Motion.addPressFeedback(home.container, home.aboutButton,
                home.settingsButton);
        this.binding.pageHome.container.setOnClickListener(new ClickHandler(this, 2));
        this.binding.pageHome.aboutButton.setOnClickListener(new ClickHandler(this, 3));
        this.binding.pageHome.settingsButton.setOnClickListener(new ClickHandler(this, 4));
        // Restores the saved tab or opens home. `currentTab` is still -1 here, so `selectTab`
        // shows the page without a slide.
        selectTab(bundle != null ? bundle.getInt("tab", 0) : 0);
        updateLocationLabel();
        // Prayer times are computed now only if a location is already stored; otherwise they wait
        // for `onLocationResult`.
        if (ThemeColors.hasLocation(this)) {
            refreshPrayerTimes();
        }
        this.binding.pagePrayer.locationButton.setOnClickListener(new ClickHandler(this, 5));
        this.binding.pagePrayer.adhanButton.setOnClickListener(new ClickHandler(this, 6));
        // Onboarding is offered only on a fresh start that has not yet finished the chain once.
        boolean showOnboarding = bundle == null
                && !getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("onboard_done", false);
        StartupTask startup = new StartupTask(this, showOnboarding);
        SplashOverlay splash = this.splashOverlay;
        if (splash != null) {
            boolean finished = splash.finished;
            if (!finished) {
                if (finished) {
                    startup.run();
                } else {
                    // Runs once the splash overlay is gone.
                    ArrayList pending = splash.pendingActions;
                    if (pending == null) {
                        pending = new ArrayList<>();
                        splash.pendingActions = pending;
                    }
                    pending.add(startup);
                }
            } else {
                startup.run();
            }
        } else {
            startup.run();
        }
        // The installer must exist before `checkForUpdate`, because `showUpdateDialog` returns
        // immediately while it is null.
        updateChecker = new InstallController(this);
        if (bundle == null) {
            checkForUpdate();
            // Launch intents are handled only on a fresh start; later ones arrive through
            // `onNewIntent`.
            handleIntent(getIntent());
        }
        WindowStyler.afterCreate(this);
    }

    /**
     * Tears down in order: the update dialog, the splash overlay, media and queued callbacks, the
     * hadith dialog and the pending location request. Then the player either hands off or stops.
     * `binding` is nulled last, just before `super.onDestroy()`, so code reached later returns
     * early.
     */
    @Override
    public final void onDestroy() {
        InstallController installer = this.updateChecker;
        if (installer != null) {
            Dialog dialog = installer.dialog;
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            installer.dialog = null;
        }
        SplashOverlay splash = this.splashOverlay;
        if (splash != null) {
            // Setting both flags before removing the tick keeps the overlay from continuing or
            // re-running its finish. Child 1 is the footer added after the logo, whose fade-in is
            // cancelled.
            splash.cancelled = true;
            splash.dismissed = true;
            splash.progressView.removeCallbacks(splash.tick);
            FrameLayout overlay = splash.overlay;
            overlay.animate().cancel();
            overlay.getChildAt(1).animate().cancel();
            splash.remove();
            this.splashOverlay = null;
        }
        releaseMedia();
        uiHandler.removeCallbacksAndMessages(null);
        HadithPanel panel = this.hadithPanel;
        if (panel != null) {
            try {
                Dialog dialog = panel.dialog;
                if (dialog != null && dialog.isShowing()) {
                    panel.dialog.dismiss();
                }
            } catch (Exception e) {
            }
            panel.dialog = null;
        }
        LocationRequest request = this.locationTask;
        if (request != null) {
            request.token.task.setResult(null);
        }
        PlayerScreen playback = this.playerScreen;
        if (playback != null) {
            playback.released = true;
            AudioPlayer engine = playback.player;
            AyahTimings.generation++;
            playback.handler.removeCallbacksAndMessages(null);
            // Playback survives the activity only while the engine has media and is either playing
            // or buffering. In every other state the service is stopped and the engine released
            // here.
            if (engine.hasMedia && (engine.isPlaying() || engine.starting)) {
                // Hand the running playback over to the background service.
                String[] urls = playback.urls;
                String[] titles = playback.titles;
                String[] subtitles = playback.subtitles;
                int index = playback.itemIndex;
                // The handoff list falls back to a single item built from the current stream when
                // the list is missing, the index is outside it, or the entry there is not the URL
                // being played. Example: three URLs with index 3 become a one-item list at index
                // 0.
                if (urls == null || index < 0 || index >= urls.length || !playback.mediaUrl.equals(urls[index])) {
                    urls = new String[]{playback.mediaUrl};
                    titles = new String[]{playback.artist};
                    subtitles = new String[]{playback.statusText};
                    index = 0;
                }
                // A sleep option above 0 carries the existing `sleepEnd`; zero or a negative
                // option gives 0. A negative option is also passed as the last constructor
                // argument.
                int sleepMinutes = playback.sleepOpts[playback.sleepIndex];
                engine.callback = null;
                MainActivity activity = playback.activity;
                boolean autoNext = playback.autoNext;
                boolean repeat = playback.repeat;
                boolean radioMode = playback.radioMode;
                float speed = playback.speedOpts[playback.speedIndex];
                long sleepEnd = sleepMinutes > 0 ? playback.sleepEnd : 0L;
                BackgroundPlayback background = new BackgroundPlayback(activity, engine, urls, titles, subtitles, index,
                        radioMode, repeat, autoNext, speed, sleepEnd, sleepMinutes < 0);
                // The engine's callback moves from this activity to the background player before
                // the activity goes away, and `PlaybackService` is pointed at the same object.
                BackgroundPlayback.instance = background;
                engine.callback = background;
                PlaybackService.controls = background;
                Handler handler = background.handler;
                handler.removeCallbacksAndMessages(null);
                long sleepAt = background.sleepEnd;
                // A pending sleep timer is re-posted on the background handler with the remaining
                // time, clamped to 0 if that time has already passed.
                if (sleepAt > 0L) {
                    handler.postDelayed(new UiTask(2, background),
                            Math.max(0L, sleepAt - System.currentTimeMillis()));
                }
                background.updateNotification();
            } else {
                // Without active playback the service is stopped, the engine's callback is
                // detached and the engine is reset.
                PlaybackService.controls = null;
                PlaybackService.stop(playback.activity);
                engine.callback = null;
                engine.reset();
            }
        }
        binding = null;
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume up and down keys are taken over only while the adhan plays, and are consumed
        // so the volume does not change.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                || !AdhanService.running) {
            return super.onKeyDown(keyCode, event);
        }
        // Volume keys silence a playing adhan.
        if (AdhanService.running) {
            try {
                // A stop action is sent to `AdhanService`. If starting the service throws, the key
                // is still consumed.
                startService(new Intent(this, AdhanService.class).setAction("com.alrerex.app.ADHAN_STOP"));
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Entering or leaving multi-window changes the available size, so the layout is re-applied
     * here as well.
     */
    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, configuration);
        try {
            applyLayout();
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // `setIntent` makes later `getIntent()` calls return the newest intent as well.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * The grant arrays are not read; each path re-checks permissions itself. Code 101 resumes
     * onboarding at step 1. Code 100 resumes onboarding at step 2, or outside onboarding retries
     * `requestLocation` when granted and shows a toast when not.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (onboardingPending) {
                onboardingStep(1);
            }
        } else if (requestCode == 100) {
            if (onboardingPending) {
                onboardingStep(2);
                return;
            }
            if (hasLocationPermission()) {
                requestLocation();
                return;
            }
            toast("\u064a\u0631\u062c\u0649 \u0627\u0644\u0633\u0645\u0627\u062d \u0628\u0627\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u0627\u0644\u0645\u0648\u0642\u0639 \u0644\u062a\u062d\u062f\u064a\u062f \u0645\u0648\u0642\u0639\u0643");
        }
    }

    /**
     * A dialog waiting in state 2 resumes its install once the app may install packages. A stored
     * onboarding step runs once, and a requested location check runs once.
     */
    @Override
    public final void onResume() {
        super.onResume();
        InstallController installer = this.updateChecker;
        if (installer != null && installer.isShowing() && installer.state == 2
                && InstallPermission.canInstall(installer.activity)) {
            installer.resumeInstall();
        }
        int step = resumeTab;
        if (step >= 0) {
            resumeTab = -1;
            onboardingStep(step);
        }
        if (resumeLocationCheck) {
            resumeLocationCheck = false;
            requestLocation();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // The current tab saved here is read back as "tab" in `onCreate`.
        super.onSaveInstanceState(bundle);
        bundle.putInt("tab", currentTab);
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        // Dates are refreshed on every return to the foreground, so a day change while stopped
        // shows up at once.
        updateDates();
        if (started) {
            RefreshTask ticker = clockTicker;
            if (ticker == null) {
                ticker = new RefreshTask(11, this);
                clockTicker = ticker;
            }
            // Removing before posting keeps exactly one ticker queued, however often `onStart` and
            // `refreshPrayerTimes` run.
            Handler handler = uiHandler;
            handler.removeCallbacks(ticker);
            handler.post(clockTicker);
        }
        InstallController installer = this.updateChecker;
        if (installer != null && !installer.isShowing() && System.currentTimeMillis() - lastUpdateCheck > 600000L) {
            checkForUpdate();
        }
    }

    /**
     * `started` is cleared before the ticker is removed, so a later `refreshPrayerTimes` will not
     * re-post it while stopped.
     */
    @Override
    public final void onStop() {
        started = false;
        RefreshTask ticker = clockTicker;
        if (ticker != null) {
            uiHandler.removeCallbacks(ticker);
        }
        super.onStop();
    }

    /**
     * Chooses between the plain bottom bar and the orb dock from the "nav_radial" preference,
     * which defaults to the dock. When switching to the bar, an open radial menu (state 1 or 3) is
     * closed.
     */
    public final void applyNavStyle() {
        boolean radial = getApplicationContext().getSharedPreferences("alrerex_prefs", 0).getBoolean("nav_radial", true);
        binding.navBar.setVisibility(radial ? View.GONE : View.VISIBLE);
        binding.navDock.setVisibility(!radial ? View.GONE : View.VISIBLE);
        if (!radial) {
            RadialMenuView menu = radialMenu;
            if (menu != null) {
                int state = menu.state;
                if (state != 1 && state != 3) {
                    return;
                }
                menu.close();
            }
        }
    }

    /**
     * Caps the content width and sizes the navigation for the current screen. The root is limited
     * to 600 dp in portrait or 720 dp in landscape and centered. Example: an 800 dp-wide landscape
     * screen gets 720 dp, and a 400 dp one fills the width. A height under 520 dp is compact and
     * gets smaller bars and orb, hidden labels and fixed-height clock and ayah areas. A height of
     * 0 is never compact.
     */
    public final void applyLayout() {
        if (binding == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        int screenHeightDp = configuration.screenHeightDp;
        boolean landscape = screenWidthDp > screenHeightDp;
        View root = binding.root;
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            int maxWidth = landscape ? 720 : 600;
            params.width = screenWidthDp > maxWidth ? Ui.dp(this, maxWidth) : -1;
            params.gravity = 1;
            root.setLayoutParams(params);
        }
        boolean compact = screenHeightDp > 0 && screenHeightDp < 520;
        ViewGroup.LayoutParams barParams = binding.navBar.getLayoutParams();
        barParams.height = Ui.dp(this, compact ? 52.0F : 68.0F);
        binding.navBar.setLayoutParams(barParams);
        ViewGroup.LayoutParams dockParams = binding.navDock.getLayoutParams();
        dockParams.height = Ui.dp(this, compact ? 60.0F : 84.0F);
        binding.navDock.setLayoutParams(dockParams);
        ViewGroup.LayoutParams orbParams = binding.navOrb.getLayoutParams();
        orbParams.height = orbParams.width = Ui.dp(this, compact ? 58.0F : 76.0F);
        binding.navOrb.setLayoutParams(orbParams);
        binding.lblNavOrb.setVisibility(compact ? View.GONE : View.VISIBLE);
        int labelVisibility = compact ? View.GONE : View.VISIBLE;
        binding.lblNavHome.setVisibility(labelVisibility);
        binding.lblNavPrayer.setVisibility(labelVisibility);
        binding.lblNavQuran.setVisibility(labelVisibility);
        binding.lblNavHadith.setVisibility(labelVisibility);
        fitHeight(binding.pageHome.clock, compact);
        fitHeight(binding.pagePlayer.ayahHolder, compact);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons, each
     * wrapping the given runnable in a `DialogAction`. Nothing is shown once the activity is
     * finishing.
     */
    public final void showPermissionDialog(String title, String message, Runnable onAllow, Runnable onLater) {
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton("\u0627\u0644\u0633\u0645\u0627\u062d", new DialogAction(onAllow, 0))
                    .setNegativeButton("\u0644\u0627\u062d\u0642\u064b\u0627", new DialogAction(onLater, 1)).show();
        }
    }

    /**
     * Ends the current location attempt; later results are ignored because `locating` is cleared
     * first. With no location from the lookups, it takes the newest last-known fix among the gps,
     * network and passive providers. Example: a gps fix from 10:00 and a network fix from 10:05
     * gives the network fix. A found location is saved, the times are recomputed and a geocode
     * thread is started. Without one, only the label and a toast change.
     */
    public final void onLocationResult(Location location) {
        if (!locating) {
            return;
        }
        locating = false;
        uiHandler.removeCallbacks(locationTimeoutTask);
        if (isFinishing() || isDestroyed() || binding == null) {
            return;
        }
        if (location == null) {
            try {
                LocationManager locationManager = (LocationManager) getSystemService("location");
                if (locationManager != null) {
                    String[] providers = {"gps", "network", "passive"};
                    for (int i = 0; i < 3; i++) {
                        Location lastKnownLocation = locationManager.getLastKnownLocation(providers[i]);
                        if (lastKnownLocation != null
                                && (location == null || lastKnownLocation.getTime() > location.getTime())) {
                            location = lastKnownLocation;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Coordinates are saved as raw long bits, the form `updateLocationLabel` decodes.
            // Removing "p_city" makes the label show the new coordinates instead of the previous
            // city's name.
            getApplicationContext().getSharedPreferences("alrerex_prefs", 0).edit()
                    .putLong("p_lat", Double.doubleToRawLongBits(latitude))
                    .putLong("p_lon", Double.doubleToRawLongBits(longitude)).remove("p_city").apply();
            updateLocationLabel();
            refreshPrayerTimes();
            new Thread(new GeocodeTask(this, location.getLatitude(), location.getLongitude())).start();
            toast("\u062a\u0645 \u062d\u0641\u0638 \u0645\u0648\u0642\u0639\u0643");
        } else {
            updateLocationLabel();
            toast("\u062a\u0639\u0630\u0631 \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639\u060c \u062a\u0623\u0643\u062f \u0645\u0646 \u062a\u0634\u063a\u064a\u0644 \u0627\u0644\u0645\u0648\u0642\u0639 \u062b\u0645 \u0623\u0639\u062f \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629");
        }
    }

    /**
     * Handles the "open_kahf" extra. It switches to the Quran tab and plays the surah when the
     * list is loaded, or stores it as `pendingSura` when it is not. Removing the extra means
     * handling the same `Intent` object again does nothing.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra("open_kahf", false)) {
            intent.removeExtra("open_kahf");
            QuranPlayer quran = this.quranPlayer;
            quran.navigator.activity.selectTab(2);
            // Surah 18 (Al-Kahf) opens now, or once the surah list has loaded.
            if (quran.dataLoaded && !quran.suwar.isEmpty()) {
                quran.playSuraById(18);
                return;
            }
            quran.pendingSura = 18;
        }
    }

    /**
     * Either fine or coarse location permission is enough to go ahead.
     */
    public final boolean hasLocationPermission() {
        return ThemeColors.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
                || ThemeColors.checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    /**
     * Reports the location service as on when GPS or the network provider is enabled, and as off
     * when neither is or the manager is missing. If querying the manager throws, the result stays
     * true.
     */
    public final boolean isLocationEnabled() {
        boolean enabled = true;
        try {
            LocationManager locationManager = (LocationManager) getSystemService("location");
            if (locationManager != null
                    && (locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network"))) {
                return true;
            }
            enabled = false;
        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * Recomputes the five prayer times for today and tomorrow's first prayer. With no stored
     * location `prayerMinutes` returns null and nothing changes. It fills the time arrays and rows
     * and tomorrow's values, marks the times ready and resets the countdown index. Then it
     * refreshes the dates, restarts the ticker while started, and reschedules alarms and widgets.
     * Example: an entry of 300 minutes becomes today's 05:00 in `prayerMillis`.
     */
    public final void refreshPrayerTimes() {
        Calendar today = Calendar.getInstance();
        int[] minutes = ThemeColors.prayerMinutes(this, today);
        if (minutes == null || binding == null) {
            return;
        }
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        int[] tomorrowMinutes = ThemeColors.prayerMinutes(this, tomorrow);
        for (int i = 0; i < 5; i++) {
            String time = WindowStyler.formatMinutes(minutes[i]);
            String[] times = prayerTimes;
            times[i] = time;
            long millis = minutesToMillis(today, minutes[i]);
            prayerMillis[i] = millis;
            prayerRows[i].timeText.setText(formatPrayerTime(times[i]));
        }
        tomorrowFajrMillis = minutesToMillis(tomorrow, tomorrowMinutes[0]);
        tomorrowFajrTime = WindowStyler.formatMinutes(tomorrowMinutes[0]);
        // The clone is cleared to 00:00:00.000 only after tomorrow's first prayer has been taken
        // from it, giving the start of tomorrow.
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrowMidnight = tomorrow.getTimeInMillis();
        timesReady = true;
        lastCountdownIndex = -2;
        updateDates();
        if (started) {
            RefreshTask ticker = clockTicker;
            if (ticker == null) {
                ticker = new RefreshTask(11, this);
                clockTicker = ticker;
            }
            Handler handler = uiHandler;
            handler.removeCallbacks(ticker);
            handler.post(clockTicker);
        }
        ThemeColors.scheduleAlarms(this);
        Widgets.refresh(this);
    }
}
