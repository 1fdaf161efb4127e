/*
 * Foreground service that plays the adhan for one prayer until a stop arrives: the notification's
 * stop action, a call to stopIfExpired from outside, or the posted six-minute timeout.
 * onStartCommand builds the ongoing notification and enters the foreground. On the first start it
 * saves stream volumes and registers the volume receiver and settings observer. It then opens a
 * remote-playback MediaSession, requests transient exclusive audio focus and prepares a
 * MediaPlayer asynchronously. stopAdhan and onDestroy undo the same state: receivers, session,
 * handler callbacks, player and focus. The static running flag and startTime let stopIfExpired
 * ignore stops in the first 700 ms.
 */
package com.alrerex.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import unnamed.AdhanSettings;
import unnamed.NotificationFlags;
import unnamed.ServiceStarter;
import unnamed.AudioFocusListener;
import unnamed.TimeoutRunnable;
import unnamed.PreparedListener;
import unnamed.CompletionListener;
import unnamed.ErrorListener;
import unnamed.ForegroundHelper;
import unnamed.VolumeChangeReceiver;
import unnamed.ServiceNotifications;
import unnamed.SettingsObserver;
import unnamed.AudioFocusHelper;
import unnamed.AdhanVolumeProvider;
import unnamed.NotificationHelper;

public class AdhanService extends Service {

    /**
     * Replaced on every start; releasePlayer nulls it, so later teardown calls skip it.
     */
    public MediaPlayer player;
    /**
     * The playback timeout is posted here; every start and every teardown clears all its
     * callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Prevents a repeated onStartCommand from registering twice, and lets teardown unregister only
     * after a successful registration.
     */
    public boolean receiversRegistered = false;

    /**
     * Static and volatile so it can be read outside the instance. Set true after entering the
     * foreground and false first thing in any teardown.
     */
    public static volatile boolean running = false;

    /**
     * Wall-clock time of the latest start, measured by stopIfExpired.
     */
    public long startTime;
    public android.media.session.MediaSession mediaSession;

    // الأنواع الصوتية التي تُحفظ مستوياتها عند بدء الأذان — بترتيب يطابق savedVolumes.
    public static final int[] volumeStreams = {
            AudioManager.STREAM_ALARM,
            AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_RING,
            AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_VOICE_CALL
    };
    /**
     * Filled only when receivers are first registered; a stream whose read throws keeps 0.
     */
    public int[] savedVolumes;
    public final VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver(0, this);
    public final SettingsObserver settingsObserver = new SettingsObserver(this, new Handler(Looper.getMainLooper()));
    public final AudioFocusListener focusListener = new AudioFocusListener();
    /**
     * Fetched only while receivers are unregistered; both focus methods return early while it is
     * null.
     */
    public AudioManager audioManager;
    // طلب تركيز الصوت (بديل requestAudioFocus المُهمَل في API 26+).
    public android.media.AudioFocusRequest focusRequest;

    @Override public final IBinder onBind(Intent intent) { return null; }

    /**
     * يبدأ الأذان لعنصر مجدول: الصلاة تُعرف من اسمها في العنوان (الفجر إن لم يُذكر). يعيد false إن
     * تعذّر بدء الخدمة.
     */
    public static boolean start(Context c, String title, String body, String sound) {
        // Defaults to 0 when title is null or names no prayer; the first name found wins, e.g. a
        // title containing prayerNames[2] gives 2.
        int idx = 0;
        for (int i = 0; i < AdhanSettings.prayerNames.length; i++) {
            if (title != null && title.contains(AdhanSettings.prayerNames[i])) { idx = i; break; }
        }
        try {
            Intent svc = new Intent(c, AdhanService.class).putExtra("idx", idx);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ServiceStarter.start(c, svc);
            else c.startService(svc);
            // true only means the start request was accepted; playback can still fail inside the
            // service.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** يُحرِّر تركيز الصوت بصيغة مناسبة للإصدار. */
    @SuppressWarnings("deprecation")
    public final void abandonAudioFocus() {
        try {
            if (audioManager == null) return;
            // From API 26 focus was taken through focusRequest, so that same object must be
            // abandoned; nulling it makes a second call do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) AudioFocusHelper.abandonRequest(audioManager, focusRequest);
                focusRequest = null;
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // The notification's stop button returns through this method with this action and only
        // tears down.
        if (intent != null && "com.alrerex.app.ADHAN_STOP".equals(intent.getAction())) {
            stopAdhan();
            return START_NOT_STICKY;
        }

        // Clamped to 0..4, e.g. an extra of 7 becomes 4 and -1 becomes 0.
        int idx = Math.max(0, Math.min(4, intent == null ? 0 : intent.getIntExtra("idx", 0)));
        String prayerName = AdhanSettings.prayerNames[idx];

        String title   = "حان الآن موعد أذان " + prayerName;

        Intent stopIntent = new Intent(this, AdhanService.class).setAction("com.alrerex.app.ADHAN_STOP");
        int stopPendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Fixed request code 1 with FLAG_UPDATE_CURRENT reuses one stop PendingIntent across
        // starts.
        PendingIntent stopPi = PendingIntent.getService(this, 1, stopIntent, stopPendingFlags);

        // The "adhan_v3" channel must exist before posting on API 26+.
        NotificationHelper.createChannels(this);

        Notification.Builder b = NotificationHelper.createBuilder(this, "adhan_v3")
                .setSmallIcon(R.drawable.ic_stat_alrerex)
                .setLargeIcon(NotificationHelper.loadLargeIcon(this))
                .setContentTitle(title)
                .setContentText("اضغط «إيقاف الأذان» أو زرّ خفض الصوت لإيقافه")
                .setStyle(new Notification.BigTextStyle().bigText("اضغط «إيقاف الأذان» أو زرّ خفض الصوت لإيقافه"))
                .setContentIntent(NotificationHelper.createContentIntent(this))
                // ongoing يمنع سحب الإشعار؛ setOnlyAlertOnce يمنع إعادة التنبيه عند إعادة البناء.
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setColor(0xFF1FD1DC)
                .addAction(R.drawable.ic_close, "إيقاف الأذان", stopPi);

        // قبل API 26 تُضبط الأولوية صراحةً (بعده تحدّدها القناة).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            b.setPriority(Notification.PRIORITY_MAX);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationFlags.applyFlags(b);
        }

        Notification notification = b.build();

        // A service started with startForegroundService must enter the foreground promptly, so
        // this comes before the slower audio setup; before API 29 id 11 is used directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundHelper.startForegroundCompat(this, notification);
        }
        else {
            startForeground(11, notification);
        }

        // Set after going foreground, so each restart reopens the 700 ms window of stopIfExpired.
        startTime = System.currentTimeMillis();
        running = true;

        // حفظ مستويات الصوت الحالية واستلام تغييرات الأزرار الفيزيائية لإيقاف الأذان بزرّ الصوت.
        if (!receiversRegistered) {
            // Volumes are captured only while unregistered; a restart while registered keeps the
            // first snapshot.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                savedVolumes = new int[volumeStreams.length];
                for (int i = 0; i < volumeStreams.length; i++) {
                    try { savedVolumes[i] = audioManager.getStreamVolume(volumeStreams[i]); }
                    catch (Exception ignored) {}
                }
            }
            try {
                IntentFilter volumeFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
                // API 33 requires an export flag for runtime receivers; NOT_EXPORTED still
                // receives system broadcasts such as this volume change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(volumeReceiver, volumeFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(volumeReceiver, volumeFilter);
                }
                // The true argument makes changes to any URI under Settings.System notify the
                // observer, not only the root URI.
                getContentResolver().registerContentObserver(
                        android.provider.Settings.System.CONTENT_URI, true, settingsObserver);
                // Set only after both registrations succeed.
                receiversRegistered = true;
            } catch (Exception ignored) {}
        }

        // جلسة وسائط بتشغيل عن بُعد طوال مدة الأذان.
        try {
            // A session from an earlier start is let go before its replacement.
            if (mediaSession != null) { mediaSession.setActive(false); mediaSession.release(); }
            mediaSession = new android.media.session.MediaSession(this, "alrerex-adhan");
            // Remote playback on an active session sends hardware volume-key presses to the
            // VolumeProvider, through the handler of the session's callback, which must be set.
            // Actions 0 exposes no transport controls.
            mediaSession.setCallback(new android.media.session.MediaSession.Callback() {});
            mediaSession.setPlaybackToRemote(new AdhanVolumeProvider(this));
            mediaSession.setPlaybackState(new android.media.session.PlaybackState.Builder()
                    .setActions(0)
                    .setState(android.media.session.PlaybackState.STATE_PLAYING, 0L, 1.0f)
                    .build());
            mediaSession.setActive(true);
        } catch (Throwable ignored) { mediaSession = null; }

        // Drops the player from an earlier start so a restart does not leave it playing.
        releasePlayer();

        // Requested before the player is built, so other apps' audio is already told to yield.
        requestAudioFocusCompat(focusListener);

        try {
            Uri uri = AdhanSettings.adhanUri(this, idx);
            // الأذان المختار غير متوفّر؟ استخدم رنّة المنبّه الافتراضية للنظام.
            if (uri == null) uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            player = new MediaPlayer();
            // Holds a partial wake lock during playback so the CPU keeps running with the screen
            // off.
            player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            player.setDataSource(this, uri);
            // مستوى الأذان داخل التطبيق (0–100%) بمنحنى تربيعي.
            int vol = Math.max(0, Math.min(100, getApplicationContext().getSharedPreferences("alrerex_prefs", Context.MODE_PRIVATE).getInt("adhan_volume", 100)));
            // Quadratic curve: a setting of 50 gives 0.25 and 100 gives 1.0, so low settings drop
            // off faster than linear.
            float g = vol / 100f; float eff = g * g; player.setVolume(eff, eff);
            player.setOnPreparedListener(new PreparedListener());
            player.setOnCompletionListener(new CompletionListener(this, 0));
            player.setOnErrorListener(new ErrorListener(this, 0));
            // Preparation runs asynchronously; the result arrives at the listeners set above.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure, such as an unreadable data source, tears the whole service down.
            stopAdhan();
        }

        // Reschedules the following alarms while this adhan is still playing.
        AdhanSettings.rescheduleAlarms(this);
        NotificationHelper.showCountdown(this);

        // Clears an earlier timeout so a restart gets a fresh 360000 ms (six-minute) limit.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TimeoutRunnable(this, 0), 360000L);

        // If the process is killed, the system does not restart the service to replay the adhan.
        return START_NOT_STICKY;
    }

    /** يطلب تركيز الصوت بصيغة مناسبة للإصدار. */
    @SuppressWarnings("deprecation")
    private void requestAudioFocusCompat(AudioManager.OnAudioFocusChangeListener listener) {
        try {
            if (audioManager == null) return;
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // On API 26+ the request object is kept in focusRequest because abandoning needs the
            // same object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // TRANSIENT_EXCLUSIVE asks other audio to pause rather than duck while the adhan
                // plays.
                focusRequest = new android.media.AudioFocusRequest.Builder(
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                        .setAudioAttributes(attrs)
                        .setOnAudioFocusChangeListener(listener)
                        .build();
                audioManager.requestAudioFocus(focusRequest);
            } else {
                audioManager.requestAudioFocus(listener,
                        AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
            }
        } catch (Exception ignored) {}
    }

    public final void stopAdhan() {
        // Cleared first so stopIfExpired stops acting while teardown runs.
        running = false;
        if (receiversRegistered) {
            receiversRegistered = false;
            try { unregisterReceiver(volumeReceiver); } catch(Exception ignored){}
            try { getContentResolver().unregisterContentObserver(settingsObserver); } catch(Exception ignored){}
        }
        if(mediaSession != null) {
            try { mediaSession.setActive(false); mediaSession.release(); } catch(Throwable ignored){}
            mediaSession = null;
        }
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        abandonAudioFocus();

        // ServiceNotifications handles removal from API 24; earlier versions use
        // stopForeground(true), which also removes the notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceNotifications.stopForegroundNotification(this);
        }
        else {
            stopForeground(true);
        }

        // stopSelf leads to onDestroy, which repeats this teardown; the cleared flag and nulled
        // fields make most of that second pass skip.
        stopSelf();
    }

    /** يُنهي الأذان فقط إذا مضى على بدئه 700 ملّي ثانية على الأقل (حماية من إيقاف عابر عند بدء تشغيله). */
    public final void stopIfExpired() {
        // e.g. a stop 300 ms after start is ignored and one at 900 ms proceeds; once running is
        // false nothing happens.
        if (running && System.currentTimeMillis() - startTime >= 700L) {
            stopAdhan();
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            try {
                // Listeners are detached before release so no callback reaches the service for a
                // released player.
                player.setOnPreparedListener(null);
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.release();
            } catch (Exception ignored) {}
            player = null;
        }
    }

    @Override
    public final void onDestroy() {
        // Same cleanup as stopAdhan without stopSelf, for when the system destroys the service
        // directly.
        running = false;
        if (receiversRegistered) {
            receiversRegistered = false;
            try { unregisterReceiver(volumeReceiver); } catch(Exception ignored){}
            try { getContentResolver().unregisterContentObserver(settingsObserver); } catch(Exception ignored){}
        }
        if(mediaSession != null) {
            try { mediaSession.setActive(false); mediaSession.release(); } catch(Throwable ignored){}
            mediaSession = null;
        }
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        abandonAudioFocus();
        super.onDestroy();
    }

}
