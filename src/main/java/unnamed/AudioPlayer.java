/*
 * Wraps one process-wide MediaPlayer that streams a URL, together with audio focus and a Wi-Fi
 * lock held while playing. startPlayback always tears the old player down through reset, then
 * builds, configures and asynchronously prepares a new one, registering listener objects that
 * receive this instance. While prepared is false, every query returns 0 or false and the controls
 * are ignored, so callers can poll at any time. Most state changes end by calling the callback's
 * onStop, so listeners can re-read position, duration and isPlaying.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

public final class AudioPlayer {
    /**
     * Lazily created singleton; getInstance is synchronized so that concurrent first calls share
     * one object.
     */
    public static AudioPlayer instance;
    /**
     * The application context is kept, so the singleton does not hold an Activity.
     */
    public final Context appContext;
    public final AudioManager audioManager;
    public final AudioFocusHandler focusListener = new AudioFocusHandler(this);
    public MediaPlayer player;
    public boolean hasMedia = false;
    /**
     * reset clears this flag; the getters and controls below do nothing while it is false.
     */
    public boolean prepared = false;
    public boolean resumeOnFocusGain = false;
    public boolean starting = false;
    public WifiManager.WifiLock wifiLock;
    public StatusCallback callback;
    /**
     * Desired speed multiplier, where 1 is normal; it is pushed to the player only through
     * applyPlaybackSpeed.
     */
    public float playbackSpeed = 1f;

    public AudioPlayer(Context context) {
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        AudioPlayer player = instance;
        if (player != null) return player;
        player = new AudioPlayer(context);
        instance = player;
        return player;
    }

    public void acquireWifiLock() {
        try {
            if (wifiLock == null) {
                final WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) return;
                wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "alrerex:stream");
                // The lock is not reference counted, so one release frees it however many times
                // acquire was called.
                wifiLock.setReferenceCounted(false);
            }
            // The isHeld check avoids a second acquire. Any failure is swallowed, and playback
            // continues without the lock.
            if (!wifiLock.isHeld()) wifiLock.acquire();
        } catch (Throwable ignored) {
            // Best-effort.
        }
    }

    public void applyPlaybackSpeed() {
        // PlaybackParams needs API 23, so older devices always play at normal speed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        MediaPlayer currentPlayer = player;
        if (currentPlayer == null || !prepared) return;
        try {
            // Speed is applied only while playing; resume calls this again right after start, so a
            // speed chosen while paused takes effect then.
            if (!currentPlayer.isPlaying()) return;
            PlaybackParams params = currentPlayer.getPlaybackParams();
            PlaybackParamsUtil.setSpeed(params, playbackSpeed);
            currentPlayer.setPlaybackParams(params);
        } catch (Exception ignored) {
            // Speed change is best-effort.
        }
    }

    public int getDuration() {
        final MediaPlayer currentPlayer = player;
        if (currentPlayer == null || !prepared) return 0;
        try {
            // MediaPlayer reports -1 when no duration is available, as with live streams; max
            // turns that into 0.
            return Math.max(0, currentPlayer.getDuration());
        } catch (Exception ignored) {
            return 0;
        }
    }

    public int getPosition() {
        final MediaPlayer currentPlayer = player;
        if (currentPlayer == null || !prepared) return 0;
        try {
            return currentPlayer.getCurrentPosition();
        } catch (Exception ignored) {
            return 0;
        }
    }

    public boolean isPlaying() {
        final MediaPlayer currentPlayer = player;
        if (currentPlayer == null || !prepared) return false;
        try {
            return currentPlayer.isPlaying();
        } catch (Exception ignored) {
            return false;
        }
    }

    public void notifyListener() {
        final StatusCallback currentCallback = callback;
        if (currentCallback != null) currentCallback.onStop();
    }

    public void pause() {
        final MediaPlayer currentPlayer = player;
        // Listeners are notified even when there is nothing to pause, so they re-sync.
        if (currentPlayer == null || !prepared) {
            notifyListener();
            return;
        }
        try {
            if (currentPlayer.isPlaying()) {
                currentPlayer.pause();
                // The Wi-Fi lock is released only when playback actually stopped here; resume
                // acquires it again.
                try {
                    final WifiManager.WifiLock currentLock = wifiLock;
                    if (currentLock != null && currentLock.isHeld()) currentLock.release();
                } catch (Throwable ignored) {
                    // Best-effort release.
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        notifyListener();
    }

    public void startPlayback(String url) {
        // A null or blank URL is ignored, and the current player is left untouched.
        if (url == null || url.trim().isEmpty()) return;
        // reset releases any previous player and its focus before new focus is requested, so only
        // one MediaPlayer exists at a time.
        reset();
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // starting and hasMedia are set before preparation begins; reset in the catch clears both
        // again.
        starting = true;
        hasMedia = true;
        acquireWifiLock();
        player = new MediaPlayer();
        try {
            player.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
            player.setDataSource(url);
            player.setOnPreparedListener(new AudioPlayerPreparedListener(this));
            player.setOnCompletionListener(new PlaybackCompletionListener(this));
            player.setOnErrorListener(new AudioPlayerErrorListener(this));
            player.setOnSeekCompleteListener(new SeekCompleteListener(this));
            player.setOnInfoListener(new MediaInfoListener(this));
            // Preparation is asynchronous, and this method does not start playback itself.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A setup failure, such as setDataSource throwing, releases the half-built player and
            // reports onCancel before the final onStop notification.
            reset();
            final StatusCallback currentCallback = callback;
            if (currentCallback != null) currentCallback.onCancel();
        }
        notifyListener();
    }

    public void resume() {
        final MediaPlayer currentPlayer = player;
        if (currentPlayer == null || !prepared) return;
        try {
            // Focus and the Wi-Fi lock are requested on every resume, because pause released the
            // lock.
            if (!currentPlayer.isPlaying()) {
                if (audioManager != null) {
                    audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
                acquireWifiLock();
                currentPlayer.start();
                applyPlaybackSpeed();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        notifyListener();
    }

    public void seekTo(int position) {
        final MediaPlayer currentPlayer = player;
        if (currentPlayer == null || !prepared) return;
        try {
            // Negative positions are clamped to 0.
            currentPlayer.seekTo(Math.max(0, position));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        final MediaPlayer currentPlayer = player;
        // The field is cleared before the old player is released, so getters called meanwhile hit
        // the null guard instead of a released player.
        player = null;
        prepared = false;
        starting = false;
        hasMedia = false;
        resumeOnFocusGain = false;
        if (currentPlayer != null) {
            try {
                // Listeners are detached first, so no late prepared, completion or error callback
                // from the old player reaches this instance after a new player exists.
                currentPlayer.setOnPreparedListener(null);
                currentPlayer.setOnCompletionListener(null);
                currentPlayer.setOnErrorListener(null);
                currentPlayer.setOnInfoListener(null);
                currentPlayer.setOnSeekCompleteListener(null);
                currentPlayer.reset();
            } catch (Exception ignored) {
                // Best-effort.
            }
            // release has its own try, so it still runs when reset throws.
            try {
                currentPlayer.release();
            } catch (Exception ignored) {
                // Best-effort.
            }
        }
        // Focus is abandoned on every reset, including the one at the start of startPlayback,
        // which then requests focus again.
        if (audioManager != null) audioManager.abandonAudioFocus(focusListener);
        try {
            final WifiManager.WifiLock currentLock = wifiLock;
            if (currentLock != null && currentLock.isHeld()) currentLock.release();
        } catch (Throwable ignored) {
            // Best-effort release.
        }
        notifyListener();
    }
}
