/*
 * Keeps a media notification and a MediaSession in step with the player state that callers push in
 * through the static update method. When a service instance exists, update writes the values onto
 * its fields and reposts the notification. Otherwise it starts the service with the values as
 * intent extras, and onStartCommand copies them into the fields before building the notification
 * and going foreground. Notification buttons come back to onStartCommand as action intents and are
 * routed to the static controls object, while buildNotification also refreshes session metadata
 * and playback state and reschedules the progress task on the main-thread handler.
 */
package com.alrerex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.InputStream;

import unnamed.AudioPlayer;
import unnamed.ForegroundHelper;
import unnamed.NotificationBuilderCompat;
import unnamed.NotificationHelper;
import unnamed.PlaybackController;
import unnamed.ReciterArtCache;
import unnamed.RefreshTask;
import unnamed.ServiceStarter;
import unnamed.SessionCallback;

/**
 * خدمة المشغّل: إشعار دائم مع أزرار التحكم وجلسة MediaSession.
 */
public class PlaybackService extends Service {

    /**
     * Set in onCreate and cleared by stop or onDestroy; update checks it to choose between
     * patching fields directly and starting the service.
     */
    public static PlaybackService instance;
    public MediaSession mediaSession;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Receives the notification button presses; if it is null when an action arrives, the service
     * stops itself instead of acting.
     */
    public static PlaybackController controls;

    /**
     * The same ID is passed to notify in update and to startForeground below Android Q, so a
     * repost replaces that notification instead of adding a second one.
     */
    private static final int NOTIF_ID = 12;

    /**
     * Last duration read by buildNotification: -1 before the first build, 0 for live streams,
     * otherwise the player's value.
     */
    public int duration = -1;

    /**
     * Each rebuild removes pending posts of this task before posting it again, so rebuilding never
     * stacks extra copies on the handler.
     */
    public final RefreshTask progressTask = new RefreshTask(12, this);

    public String title = "";
    public String subtitle = "";
    public boolean playing = false;
    public boolean prevEnabled = false;
    public boolean nextEnabled = false;
    // بث مباشر: بلا مدة ولا موضع ولا سحب للشريط.
    public boolean live = false;

    /**
     * A null title or subtitle becomes an empty string on the running service; on the start path
     * nulls travel as extras and onStartCommand maps them to empty too.
     */
    public static void update(
        Context context,
        String title,
        String subtitle,
        boolean playing,
        boolean prevEnabled,
        boolean nextEnabled,
        boolean live
    ) {
        Context appContext = context.getApplicationContext();
        PlaybackService service = instance;
        if (service != null) {
            service.title = title != null ? title : "";
            service.subtitle = subtitle != null ? subtitle : "";
            service.playing = playing;
            service.prevEnabled = prevEnabled;
            service.nextEnabled = nextEnabled;
            service.live = live;
            try {
                NotificationManager nm =
                    (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                // Reposting under NOTIF_ID rebuilds metadata, playback state and the four actions;
                // any failure is swallowed so callers never see an exception.
                if (nm != null) nm.notify(NOTIF_ID, service.buildNotification());
            } catch (Exception ignored) {}
            return;
        }
        try {
            // No live instance: the values travel as extras under the short keys that
            // onStartCommand reads back, such as "sub", "prev" and "next".
            Intent intent = new Intent(appContext, PlaybackService.class);
            intent.putExtra("title", title);
            intent.putExtra("sub", subtitle);
            intent.putExtra("playing", playing);
            intent.putExtra("prev", prevEnabled);
            intent.putExtra("next", nextEnabled);
            intent.putExtra("live", live);
            // On O and later the start goes through ServiceStarter; older versions use plain
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.start(appContext, intent);
            } else {
                appContext.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop(Context context) {
        // Cleared before stopping so a following update starts a fresh service instead of writing
        // to the one being torn down.
        instance = null;
        try {
            Intent intent = new Intent(context.getApplicationContext(), PlaybackService.class);
            context.getApplicationContext().stopService(intent);
        } catch (Exception ignored) {}
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        NotificationHelper.createChannels(this);
        mediaSession = new MediaSession(this, "alrerex_player");
        mediaSession.setCallback(new SessionCallback(this));
        try {
            mediaSession.setFlags(
                MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS
            );
        } catch (Exception ignored) {}
        mediaSession.setActive(true);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with an action come from the notification buttons; intents without one are start
        // requests carrying state from update.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            PlaybackController ctrl = controls;
            if (ctrl == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            // An unknown action matches no case and is ignored, and the service still returns
            // START_NOT_STICKY.
            switch (action) {
                case "com.alrerex.app.P_PREV": ctrl.previous(); break;
                case "com.alrerex.app.P_PLAY": ctrl.playPause(); break;
                case "com.alrerex.app.P_NEXT": ctrl.next(); break;
                case "com.alrerex.app.P_STOP": ctrl.onClose(); break;
            }
            return START_NOT_STICKY;
        }
        // With a null intent the fields keep their current values and the notification is rebuilt
        // from them.
        if (intent != null) {
            String t = intent.getStringExtra("title");
            title = t != null ? t : "";
            String st = intent.getStringExtra("sub");
            subtitle = st != null ? st : "";
            playing = intent.getBooleanExtra("playing", false);
            prevEnabled = intent.getBooleanExtra("prev", false);
            nextEnabled = intent.getBooleanExtra("next", false);
            live = intent.getBooleanExtra("live", false);
        }
        Notification notif = buildNotification();
        // Q and later go foreground through ForegroundHelper; older versions pass NOTIF_ID
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundHelper.startForeground(this, notif);
        } else {
            startForeground(NOTIF_ID, notif);
        }
        return START_NOT_STICKY;
    }

    /**
     * Request codes 1 to 4 keep the four button PendingIntents distinct, and FLAG_UPDATE_CURRENT
     * refreshes an existing one instead of creating a new one.
     */
    public final PendingIntent buildActionIntent(int requestCode, String action) {
        Intent intent = new Intent(this, PlaybackService.class).setAction(action);
        return PendingIntent.getService(
            this,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    public final Notification buildNotification() {
        try {
            AudioPlayer player = AudioPlayer.getInstance(this);
            // A live stream forces 0, and any value of 0 or below, such as -1, leaves the duration
            // key out of the metadata.
            duration = live ? 0 : player.getDuration();
            MediaMetadata.Builder meta = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, subtitle);
            if (duration > 0) meta.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);
            Bitmap art = loadReciterImage();
            if (art != null) {
                meta.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, art)
                    .putBitmap(MediaMetadata.METADATA_KEY_ART, art)
                    .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art);
            }
            // The whole metadata block shares one try, so a failure leaves the previous metadata
            // in place while the notification is still built.
            mediaSession.setMetadata(meta.build());
        } catch (Exception ignored) {}

        // Playback state is refreshed on every rebuild, so the position and allowed actions follow
        // each state change.
        updatePlaybackState();

        handler.removeCallbacks(progressTask);
        if (playing) {
            // Only a playing session schedules the 4000 ms progress refresh; a paused one leaves
            // nothing on the handler from here.
            handler.postDelayed(progressTask, 4000);
        }

        // The ongoing flag follows playing, so only a paused notification is marked as not
        // ongoing.
        Notification.Builder builder = NotificationHelper
            .createBuilder(this, "player")
            .setSmallIcon(R.drawable.ic_stat_none)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setContentIntent(NotificationHelper.createContentIntent(this))
            .setOngoing(playing)
            .setShowWhen(false)
            .setColor(0xFF0B0F10)
            .setVisibility(Notification.VISIBILITY_PUBLIC);

        // The second load for the same subtitle is served from the single-entry cache filled by
        // the call above.
        Bitmap reciterArt = loadReciterImage();
        if (reciterArt != null) {
            builder.setLargeIcon(reciterArt);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilderCompat.configure(builder);
        }

        // Action order fixes the indices 0 to 3 used by the compact view below, so the close
        // button at index 3 shows only in the expanded view.
        builder.addAction(R.drawable.ic_prev, "السابق", buildActionIntent(1, "com.alrerex.app.P_PREV"));
        builder.addAction(
            playing ? R.drawable.ic_pause : R.drawable.ic_play,
            playing ? "إيقاف مؤقت" : "تشغيل",
            buildActionIntent(2, "com.alrerex.app.P_PLAY")
        );
        builder.addAction(R.drawable.ic_next, "التالي", buildActionIntent(3, "com.alrerex.app.P_NEXT"));
        builder.addAction(R.drawable.ic_close, "إغلاق", buildActionIntent(4, "com.alrerex.app.P_STOP"));

        Notification.MediaStyle style = new Notification.MediaStyle()
            .setMediaSession(mediaSession.getSessionToken())
            // سابق(0) ثم التشغيل/الإيقاف(1) ثم التالي(2) في الوضع المضغوط
            .setShowActionsInCompactView(0, 1, 2);
        builder.setStyle(style);

        return builder.build();
    }

    // صورة القارئ من مجلد reciters في الأصول، حسب الجزء الأول من العنوان الفرعي قبل « — »،
    // مع كاش لآخر صورة محمّلة.
    public final Bitmap loadReciterImage() {
        // The reciter part is the text before the spaced em dash, so "A — B" gives "A"; no
        // separator, or one at index 0, gives no art.
        int dash = subtitle.indexOf(" \u2014 ");
        if (dash <= 0) return null;
        String reciter = ReciterArtCache.fileNameFor(this, subtitle.substring(0, dash));
        // The cache holds one bitmap keyed by file name and is guarded by the class lock, so
        // switching reciters replaces it and switching back reloads from assets.
        synchronized (ReciterArtCache.class) {
            if (reciter.equals(ReciterArtCache.cachedName)
                && ReciterArtCache.cachedBitmap != null)
            {
                return ReciterArtCache.cachedBitmap;
            }
            try (InputStream is = getAssets().open("reciters/" + reciter)) {
                Bitmap bmp = BitmapFactory.decodeStream(is);
                // A failed decode returns null without touching the cache, so the last good bitmap
                // stays cached.
                if (bmp != null) {
                    ReciterArtCache.cachedName = reciter;
                    ReciterArtCache.cachedBitmap = bmp;
                }
                return bmp;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    public final void updatePlaybackState() {
        if (mediaSession == null) return;
        try {
            AudioPlayer player = AudioPlayer.getInstance(this);
            // While the player is starting, the state is buffering and the position is reported as
            // unknown.
            boolean preloading = player.starting;
            int duration = player.getDuration();
            // Seeking is offered only for a non-live track with a known length; a duration of 0 or
            // -1 turns it off.
            boolean seekable = !live && duration > 0;
            int pbState = preloading ? PlaybackState.STATE_BUFFERING
                : (playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED);
            long position = (live || preloading) ? PlaybackState.PLAYBACK_POSITION_UNKNOWN : player.getPosition();
            // The speed is clamped to at least 0.1, so a player speed of 0 is reported as 0.1;
            // live streams always report 1.0.
            float speed = live ? 1.0f : Math.max(0.1f, player.playbackSpeed);
            // السحب متاح فقط لمقطع معروف المدة، والسابق/التالي حسب توفّرهما
            long actions = PlaybackState.ACTION_PAUSE
                | PlaybackState.ACTION_PLAY
                | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_STOP
                | (seekable ? PlaybackState.ACTION_SEEK_TO : 0)
                | (prevEnabled ? PlaybackState.ACTION_SKIP_TO_PREVIOUS : 0)
                | (nextEnabled ? PlaybackState.ACTION_SKIP_TO_NEXT : 0);
            mediaSession.setPlaybackState(
                new PlaybackState.Builder()
                    .setActions(actions)
                    .setState(pbState, position, speed)
                    .build()
            );
        } catch (Exception ignored) {}
    }

    @Override
    public final void onDestroy() {
        // Cleared only when this object is still the instance, so a newer instance set by a later
        // onCreate is not wiped.
        if (instance == this) {
            instance = null;
        }
        // Drops the pending progress task and any other posted callbacks so none of them runs
        // after the session is released.
        handler.removeCallbacksAndMessages(null);
        try {
            if (mediaSession != null) {
                mediaSession.setActive(false);
                mediaSession.release();
            }
        } catch (Exception ignored) {}
        super.onDestroy();
    }
}
