/*
 * Posts and cancels system notifications through one cached NotificationManager. showNotification
 * reads the notify, sound and vibrate preferences from UserPrefs. It uses notifyId both as the
 * notification id and as the PendingIntent request code.
 */
package cn.com.rallato.ii.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.com.rallato.app.R;

public class NotificationUtils {

	public static NotificationManager notificationManager = null;

	/**
	 * vibrate pattern
	 */
	private static long[] vibratePattern = new long[] { 200l, 100l, 200l, 100l };

	private static NotificationManager getNotificationManager(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	public static void cancelNotification(Context context, int id) {
		getNotificationManager(context).cancel(id);
	}

	/**
	 * 显示系统的通知
	 * 
	 * @param context
	 * @param intent
	 *            通知点击后打开的页面
	 */
	@SuppressLint("NewApi")
	public static void showNotification(Context context, Intent intent, int notifyId, String content, String title, String ticker, boolean stillTalking) {
		// Nothing is shown when there is no intent to open or notifications are turned off.
		if (intent != null && !UserPrefs.isNotifyDisabled()) {
			NotificationManager nm = getNotificationManager(context);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(title);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.notification_icon);
			builder.setLights(0xff00, 1000, 1000);
			// Only a notifyId equal to TYPE_CANCEL_CURRENT replaces the earlier PendingIntent;
			// other ids update the extras of the existing one.
			builder.setContentIntent(PendingIntent.getActivity(context, notifyId, intent, notifyId == NotificationType.TYPE_CANCEL_CURRENT ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
			// Content, and the sound when the settings allow it, are applied only when stillTalking
			// is false. Vibration follows its setting.
			if (!stillTalking) {
				if (UserPrefs.isSoundEnabled()) {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
				builder.setContentText(content);
			}
			if (UserPrefs.isVibrateEnabled()) {
				builder.setVibrate(vibratePattern);
			}

			builder.setTicker(ticker);

			Notification notification = builder.build();
			// Cancelling first makes the notification post anew instead of updating the one with
			// the same id.
			nm.cancel(notifyId);
			nm.notify(notifyId, notification);
		}
	}
}
