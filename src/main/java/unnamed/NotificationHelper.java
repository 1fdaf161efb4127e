/*
 * Static helpers that set up the app's notification channels and post an ongoing countdown to the
 * next prayer. showCountdown reads prayer times from AdhanSettings, picks the earliest of the
 * first five, makes sure the channels exist, and posts notification 10 on the countdown channel
 * with a cached large icon and a tap intent that opens MainActivity. The large icon lives in a
 * static field and is reused until it is recycled.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.format.DateFormat;

import com.alrerex.app.MainActivity;
import com.alrerex.app.R;

public abstract class NotificationHelper {

	public static Bitmap largeIcon;
	public static Bitmap placeholderIcon;

	public static Notification.Builder createBuilder(Context context, String channel) {
		// Channels exist only from API 26, so older versions build without one and the channel id
		// is unused.
		if (Build.VERSION.SDK_INT < 26) return new Notification.Builder(context);
		return AudioFocusHelper.newNotificationBuilder(context, channel);
	}

	public static void createChannels(Context context) {
		// Before API 26 there is nothing to set up; showCountdown calls this before each post.
		if (Build.VERSION.SDK_INT < 26) return;
		//получение системного менеджера уведомлений
		NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationmanager == null) return;
		//создание настроек канала уведомлений
		NotificationChannel countdownChannel = new
		NotificationChannel("countdown", "عدّاد الصلاة القادمة", NotificationManager.IMPORTANCE_LOW);
		// Silent and badge-free, so the low-importance ongoing countdown makes no sound and adds
		// no badge count.
		countdownChannel.setSound(null, null);
		countdownChannel.setShowBadge(false);
		NotificationChannel preAdhanChannel = new NotificationChannel("pre_adhan", "تنبيه قبل الأذان بـ 10 دقائق", NotificationManager.IMPORTANCE_HIGH);
		// Pre-adhan alerts play the default notification sound with notification usage attributes.
		preAdhanChannel.setSound(
			RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
			new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build()
		);
		NotificationChannel adhanChannel = new NotificationChannel("adhan_v3", "الأذان", NotificationManager.IMPORTANCE_HIGH);
		// High importance, yet silent and without vibration.
		adhanChannel.setSound(null, null);
		adhanChannel.enableVibration(false);
		// Removes the adhan and adhan_v2 channels on each call, leaving adhan_v3 as the only adhan
		// channel this code creates.
		notificationmanager.deleteNotificationChannel("adhan");
		notificationmanager.deleteNotificationChannel("adhan_v2");
		NotificationChannel playerChannel = new NotificationChannel("player", "المشغّل", NotificationManager.IMPORTANCE_LOW);
		playerChannel.setSound(null, null);
		playerChannel.setShowBadge(false);
		NotificationChannel updatesChannel = new NotificationChannel("updates", "تحديثات التطبيق", NotificationManager.IMPORTANCE_DEFAULT);
		updatesChannel.setShowBadge(false);
		NotificationChannel remindersChannel = new NotificationChannel(
			"reminders", "تذكيرات السنن والمناسبات", NotificationManager.IMPORTANCE_DEFAULT);
		remindersChannel.setDescription("سورة الكهف، صيام الاثنين والخميس، المناسبات الهجرية، السحور");
		//добавление настроек канала в менеджер
		notificationmanager.createNotificationChannel(remindersChannel);
		notificationmanager.createNotificationChannel(updatesChannel);
		notificationmanager.createNotificationChannel(countdownChannel);
		notificationmanager.createNotificationChannel(preAdhanChannel);
		notificationmanager.createNotificationChannel(adhanChannel);
		notificationmanager.createNotificationChannel(playerChannel);
	}

	public static Bitmap loadLargeIcon(Context context) {
		// Returns the cached bitmap unless it was never loaded or has been recycled, in which case
		// the resource is decoded again.
		if (largeIcon != null && !largeIcon.isRecycled()) return largeIcon;
		try {
			Resources resources = context.getApplicationContext().getResources();
			largeIcon = BitmapFactory.decodeResource(resources, R.drawable.notif_large);
		}
		catch (Throwable e) {
			largeIcon = null;
		}
		return largeIcon;
	}

	public static PendingIntent createContentIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// SINGLE_TOP reuses a MainActivity already on top rather than stacking another; NEW_TASK
		// allows starting it from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with the same intent yields one shared PendingIntent refreshed by
		// FLAG_UPDATE_CURRENT; recent Android versions require a mutability flag such as
		// FLAG_IMMUTABLE.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Posts or clears notification 10; any exception is swallowed, so callers never see a failure.
	 */
	public static void showCountdown(Context context) {
		Context appcontext = context.getApplicationContext();
		try {
			NotificationManager notificationmanager = (NotificationManager)appcontext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationmanager == null) return;
			long[] times = AdhanSettings.nextPrayerTimes(appcontext);
			// countdown_on defaults to true; turning it off, or a null times array, cancels the
			// notification instead of posting it.
			if (!appcontext.getApplicationContext().getSharedPreferences("alrerex_prefs", Context.MODE_PRIVATE).getBoolean("countdown_on", true) || times == null) {
				notificationmanager.cancel(10);
				return;
			}
			//поиск следующей молитвы
			int i = 0;
			// Keeps the index of the smallest of times[0..4], ties going to the lower index, so
			// times must hold at least five entries; {900, 500, 700, 500, 800} gives i=1.
			for (int j = 1; j < 5; ++j) {
				if (times[j] >= times[i]) continue;
				i = j;
			}
			createChannels(appcontext);
			//уведомление о следующей молитве
			Notification.Builder builder = createBuilder(appcontext, "countdown");
			builder.setSmallIcon(R.drawable.ic_stat_alrerex);
			builder.setLargeIcon(
				loadLargeIcon(appcontext));
			builder.setContentTitle(
				"الصلاة القادمة: " + AdhanSettings.prayerNames[i]);
			builder.setContentText(
				"المتبقي حتى " + AdhanSettings.prayerNames[i]);
			builder.setContentIntent(
				createContentIntent(appcontext));
			builder.setOngoing(true);
			builder.setOnlyAlertOnce(true);
			builder.setShowWhen(true);
			// when is the prayer time itself, so the chronometer counts down to that moment.
			builder.setWhen(times[i]);
			builder.setColor(-14691876);
			// From API 24 the chronometer counts down to when; older versions instead replace the
			// content text with the prayer's clock time.
			if (Build.VERSION.SDK_INT >= 24) {
				builder.setUsesChronometer(true);
				ServiceNotifications.setChronometerCountDown(builder);
			} else {
				builder.setContentText(
					"عند الساعة " + DateFormat.format("h:mm a", times[i]));
			}
			// The fixed id 10 replaces the previous countdown instead of adding another and
			// matches the cancel(10) above.
			notificationmanager.notify(10, builder.build());
		}
		catch (Exception e) {}
	}
}
