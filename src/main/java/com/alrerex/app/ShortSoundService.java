/*
 * Foreground service that plays one short prayer-call audio asset chosen by the "s" extra. Each
 * start first goes to the foreground with a silent low-importance notification. It then tears down
 * the playback of any earlier start, takes a partial wake lock and plays the asset as an alarm
 * stream. The service ends itself on completion, on any setup error, or after the 25-second cap,
 * and onDestroy releases the pending cap, the player and the wake lock; stop lets other code end
 * it early.
 */
package com.alrerex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

/** يُشغّل نغمة الأذان القصيرة عبر خدمة أمامية */
public class ShortSoundService extends Service {
    static final String CH = "alrerex_short_snd";
    static final int FID = 7413;
    /**
     * Player and wake lock belong to this service, are replaced on each start, and are released in
     * onDestroy.
     */
    android.media.MediaPlayer mp;
    android.os.PowerManager.WakeLock wl;
    android.os.Handler h = new android.os.Handler();
    /**
     * The wake lock below times out at 30 s, so it outlasts this cap.
     */
    static final long MAXMS = 25000; // سقف الأمان

    public static void stop(android.content.Context ctx) {
        try { ctx.stopService(new Intent(ctx, ShortSoundService.class)); } catch (Exception ignored) {}
    }
    static String file(String s) {
        // Known names map to fixed files; a key starting with "x_" builds the path from itself, so
        // "x_abc" gives "adhan/short_x_abc.mp3"; anything else, null included, gives the default
        // file.
        if ("refaat".equals(s)) return "adhan/short_refaat.mp3";
        if ("hussary".equals(s)) return "adhan/short_hussary.mp3";
        if ("abdulbasit".equals(s)) return "adhan/short_abdulbasit.mp3";
        if ("mala".equals(s)) return "adhan/short_mala.mp3";
        if ("naqshbandi".equals(s)) return "adhan/short_naqshbandi.mp3";
        if ("dosari".equals(s)) return "adhan/short_dosari.mp3";
        if (s != null && s.startsWith("x_")) return "adhan/short_"+s+".mp3";
        return "adhan/short_default.mp3";
    }
    @Override public int onStartCommand(Intent i, int flags, int id) {
        try {
            // startForeground follows startForegroundService before any audio work; if this block
            // throws, playback is still attempted.
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder b;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel ch = new NotificationChannel(CH, "صوت الأذان القصير", NotificationManager.IMPORTANCE_LOW);
                ch.setSound(null,null); nm.createNotificationChannel(ch);
                b = new Notification.Builder(this, CH);
            } else b = new Notification.Builder(this);
            b.setSmallIcon(getApplicationInfo().icon);
            b.setContentTitle("أذان");
            b.setOngoing(true);
            if (Build.VERSION.SDK_INT >= 31) b.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            Notification n = b.build();
            // From API 29 the service is started with the media-playback foreground type.
            if (Build.VERSION.SDK_INT >= 29) startForeground(FID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            else startForeground(FID, n);
        } catch (Exception e) {}
        try {
            // A null intent gives "" and a missing extra gives null; file maps both to the default
            // asset.
            String s = (i==null) ? "" : i.getStringExtra("s");
            // An earlier start's sound, wake lock and cap go before this one begins.
            h.removeCallbacksAndMessages(null);
            // mp is nulled so that, if a later step throws, onDestroy does not release this player
            // a second time.
            if (mp!=null) { try { mp.stop(); } catch(Exception e){} mp.release(); mp = null; }
            if (wl!=null && wl.isHeld()) wl.release();
            android.os.PowerManager pm = (android.os.PowerManager)getSystemService(POWER_SERVICE);
            wl = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "alrerex:short");
            // The timeout lets the lock release itself even if onDestroy is never reached.
            wl.acquire(30000);
            AssetFileDescriptor afd = getAssets().openFd(file(s));
            mp = new MediaPlayer();
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Completion stops the service, which leads to onDestroy and the cleanup there.
                @Override public void onCompletion(MediaPlayer p) { stopSelf(); }
            });
            // prepare is synchronous and blocks the calling thread until the asset is ready.
            mp.prepare(); mp.start();
            // سقف أمان: إيقاف بعد 25 ث إن لم ينتهِ التشغيل
            h.postDelayed(new Runnable() { @Override public void run() { stopSelf(); } }, MAXMS);
        } catch (Exception e) { stopSelf(); }
        // If the process is killed, the system does not recreate the service to replay the sound.
        return START_NOT_STICKY;
    }
    @Override public void onDestroy() {
        try {
            h.removeCallbacksAndMessages(null);
            if (mp!=null) { try { mp.stop(); } catch(Exception e){} mp.release(); }
            if (wl!=null && wl.isHeld()) wl.release();
        } catch (Exception e) {}
        super.onDestroy();
    }
    @Override public IBinder onBind(Intent i) { return null; }
}
