package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;

import com.alrerex.app.MainActivity;
import com.alrerex.app.NavOrbView;
import com.alrerex.app.RadialMenuView;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

/**
 * Runs one of several small tasks on its target. The kind picks the task and also fixes the type
 * that target must have, because each case casts it without checking.
 */
public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                // Recreates the activity unless it is already finishing. API 28 and up always use
                // the plain recreate. Older levels try the hooked path below and fall back to the
                // plain recreate whenever a piece is missing or anything throws.
                Activity activity = (Activity) obj;
                if (!activity.isFinishing()) {
                    Handler handler = RecreateHelper.handler;
                    Method method = RecreateHelper.transactMethod;
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 28) {
                        activity.recreate();
                        return;
                    }
                    // On API 26 and 27 the hooked path needs the reflected method, so without it
                    // only the plain recreate is possible.
                    if ((sdkInt == 26 || sdkInt == 27) && method == null) {
                        activity.recreate();
                        return;
                    }
                    if (RecreateHelper.hasHook == null && RecreateHelper.fallbackHook == null) {
                        activity.recreate();
                        return;
                    }
                    try {
                        // The token and the instance must both be non-null. If either is null,
                        // control drops to the plain recreate at the end.
                        Object token = RecreateHelper.activityTokenField.get(activity);
                        if (token != null) {
                            Object activityThread = RecreateHelper.instanceField.get(activity);
                            if (activityThread != null) {
                                Application application = activity.getApplication();
                                // The callbacks are registered and the first task is posted before
                                // relaunching. The second task is posted in the finally block, so
                                // it is queued even when the relaunch throws.
                                RecreateCallbacks recreateCallbacks = new RecreateCallbacks(activity);
                                application.registerActivityLifecycleCallbacks(recreateCallbacks);
                                handler.post(new TwoArgRunnable(recreateCallbacks, token, 1, false));
                                // Only API 26 and 27 invoke the reflected method. Other levels
                                // that reach this point call recreate while the callbacks are
                                // registered.
                                boolean useReflection = sdkInt == 26 || sdkInt == 27;
                                try {
                                    if (useReflection) {
                                        // API 26 and 27 relaunch through the reflected method.
                                        method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    handler.post(new TwoArgRunnable(application, recreateCallbacks, 2, false));
                                }
                                return;
                            }
                        }
                    } catch (Throwable unused) {
                    }
                    // Reached when a reflective step threw or gave null. This includes a failed
                    // relaunch above, whose finally task has already been posted.
                    activity.recreate();
                }
                return;
            case 1:
                // Runs on API 33 and up only while the AppLocalesMetadataHolderService component
                // is not enabled (1 is the enabled state). If the app has no locales set with the
                // platform, it copies the stored locales there. It then enables the component, so
                // later runs skip this block.
                Context context = (Context) obj;
                if (Build.VERSION.SDK_INT >= 33) {
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleListHolder locales;
                        if (ThemeColors.hasLocaleManager()) {
                            // Locale service of the first live delegate that still has a context.
                            Object localeManager = null;
                            SetIterator iterator = (SetIterator) AppLocalesManager.activeDelegates.iterator();
                            while (iterator.hasNext()) {
                                AppLocalesManager delegate = (AppLocalesManager) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((AppLocalesDelegate) delegate).context;
                                if (delegateContext == null) {
                                    continue;
                                }
                                localeManager = delegateContext.getSystemService("locale");
                                break;
                            }
                            if (localeManager != null) {
                                LocaleList localeList = LocaleManagerCalls.getApplicationLocales(localeManager);
                                locales = new LocaleListHolder(new PlatformLocaleList(localeList));
                            } else {
                                locales = LocaleListHolder.empty;
                            }
                        } else {
                            locales = AppLocalesManager.requestedLocales;
                            if (locales == null) {
                                locales = LocaleListHolder.empty;
                            }
                        }
                        // Stored locales are written only when no application locales are set, so
                        // a choice already made through the platform is kept.
                        if (locales.impl.isEmpty()) {
                            String storedLocales = ThemeColors.readStoredLocales(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                LocaleManagerCalls.setApplicationLocales(systemService, LanguageTagUtils.toLocaleTagList(storedLocales));
                            }
                        }
                        // State 1 enables the component, and flag 1 asks the system not to kill
                        // the app.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // This is set on every path, including API levels below 33.
                AppLocalesManager.sync = true;
                return;
            case 2:
                // Pauses, then refreshes the notification so it shows the paused player.
                PlaybackController2 playbackController2 = (PlaybackController2) obj;
                playbackController2.player.pause();
                playbackController2.updateNotification();
                return;
            case 3:
                ((HostActivity) obj).invalidateOptionsMenu();
                return;
            case 4:
                MenuDismisser.dismissMenu((MenuDismisser) obj);
                return;
            case 5:
                // Loads emoji metadata through a font request and reports to the callback at most
                // once, with either onMetadataLoaded or onLoadFailed. cleanUp runs on both paths.
                FontRequestWorker fontRequestWorker = (FontRequestWorker) obj;
                // There is nothing to report to once the callback is cleared.
                synchronized (fontRequestWorker.lock) {
                    if (fontRequestWorker.callback == null) {
                        return;
                    }
                }
                try {
                    FontFetchResult fetchFonts = fontRequestWorker.fetchFonts();
                    int statusCode = fetchFonts.statusCode;
                    if (statusCode == 2) {
                        synchronized (fontRequestWorker.lock) {
                        }
                    }
                    // Any nonzero status is turned into an exception so that it reaches
                    // onLoadFailed below.
                    if (statusCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
                    }
                    MetadataSource metadataSource;
                    try {
                        // Each begin has its end in a finally block, so the trace sections stay
                        // balanced when building the typeface or reading the metadata throws.
                        int traceState = TraceIds.traceId;
                        TraceSections.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontFetchResult[] fonts = {fetchFonts};
                        Typeface typeface = TypefaceCompatHolder.impl.createFromFonts(fontRequestWorker.context, fonts, 0);
                        MappedByteBuffer buffer = MainHelper.openFontBuffer(fontRequestWorker.context, fetchFonts.uri);
                        // A missing buffer or typeface is also reported as a load failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            TraceSections.begin("EmojiCompat.MetadataRepo.create");
                            metadataSource = new MetadataSource(typeface, EmojiLoader.read(buffer));
                        } finally {
                            TraceSections.end();
                        }
                    } finally {
                        TraceSections.end();
                    }
                    // The callback is read again under the lock. If it was cleared in the
                    // meantime, the result is dropped.
                    synchronized (fontRequestWorker.lock) {
                        EmojiLoader emojiLoader2 = fontRequestWorker.callback;
                        if (emojiLoader2 != null) {
                            emojiLoader2.onMetadataLoaded(metadataSource);
                        }
                    }
                    fontRequestWorker.cleanUp();
                } catch (Throwable th) {
                    synchronized (fontRequestWorker.lock) {
                        EmojiLoader emojiLoader = fontRequestWorker.callback;
                        if (emojiLoader != null) {
                            emojiLoader.onLoadFailed(th);
                        }
                    }
                    fontRequestWorker.cleanUp();
                }
                return;
            case 6:
                ((CategoryCallback) obj).host.reloadCategories();
                return;
            case 7:
                // Hides the orb and opens the radial menu. Setting hidden first makes a repeat run
                // a no-op until the orb is shown again.
                NavOrbView navOrbView = (NavOrbView) obj;
                if (!navOrbView.hidden && navOrbView.listener != null) {
                    navOrbView.hidden = true;
                    // 0 is the long-press haptic constant.
                    navOrbView.performHapticFeedback(0);
                    ((RadialMenuOpener) navOrbView.listener).showRadialMenu();
                }
                return;
            case 8:
                ((androidx.activity.b) obj).b();
                return;
            case 9:
                ((ActionHandler) obj).owner.flush();
                return;
            case 10:
                ((QuranPlayer) ((AlertLoader) obj).host).loadTafsir();
                return;
            case 11:
                // Resets the gesture state to no pointer and no selection (-1). It then hides the
                // menu (8 is GONE) and lets the nav orb show again.
                RadialMenuView radialMenuView = (RadialMenuView) obj;
                radialMenuView.activePointer = 0;
                radialMenuView.startX = 0.0f;
                radialMenuView.startY = 0.0f;
                radialMenuView.selectedIndex = -1;
                radialMenuView.setVisibility(8);
                MenuListener menuListener = radialMenuView.listener;
                if (menuListener != null) {
                    MainActivity mainActivity = ((RadialMenuOpener) menuListener).activity;
                    mainActivity.navOrb.setHidden(false);
                    mainActivity.refreshNavOrb();
                    return;
                }
                return;
            case 12:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) ((ObjectHolder) obj).value;
                int state = sideSheetBehavior.w;
                if (state == 2 && state != 0) {
                    sideSheetBehavior.w = 0;
                    return;
                }
                return;
            default:
                ((TaskHolder) obj).execute();
                return;
        }
    }
}
