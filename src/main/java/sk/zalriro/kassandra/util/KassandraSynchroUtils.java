package sk.zalriro.kassandra.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/**
 * The Class KassandraSynchroUtils.
 */
public final class KassandraSynchroUtils {

	/**
	 * Checks if is notification should be placed to action bar.
	 *
	 * @param context the context
	 * @return true if notification should be placed to action bar
	 */
	public static final boolean isNotificationsOnActionBar(Context context) {
		// The setting is false when the key has never been stored.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean("kassandra.synchroServiceNotificationOnActionBar", Boolean.FALSE);
	}

	/**
	 * Notifies user about return message.
	 * If return message is null then nothing happen.
	 *
	 * @param context       the context
	 * @param returnMessage the return message
	 */
	public static void workOnReturnMessage(Context context, ReturnMessage returnMessage) {
		Logger logger = LoggerFactory.getLogger(KassandraSynchroUtils.class);
		logger.debug("workOnReturnMessage");
		if (returnMessage != null) {
			// A message without text falls back to the generic unknown-error string.
			String msg = returnMessage.getMessage() != null ? returnMessage.getMessage() : KassandraApp.getInstance().getString(R.string.unknown_error);
			// These defaults stay for an unknown message type: no icon of its own, an empty title and
			// notification id 6.
			int icon = -1;
			String title = "";
			int notifyId = KassandraSynchroService.NOTIFY_ID_RETURN_MESSAGE_AS_UNSPECIFIED;
			// message types: 1 warning, 2 error, 3 fatal error, 4 info
			switch (returnMessage.getMessageType()) {
				case 1:
					logger.warn(msg);
					icon = R.drawable.ic_warning;
					title = context.getString(R.string.warning);
					notifyId = KassandraSynchroService.NOTIFY_ID_RETURN_MESSAGE_AS_WARNING;
					break;

				case 2:
					logger.error(msg);
					icon = R.drawable.ic_error;
					title = context.getString(R.string.error);
					notifyId = KassandraSynchroService.NOTIFY_ID_RETURN_MESSAGE_AS_ERROR;
					break;

				case 3:
					logger.error(msg);
					icon = R.drawable.ic_error;
					title = context.getString(R.string.fatalError);
					notifyId = KassandraSynchroService.NOTIFY_ID_RETURN_MESSAGE_AS_FATAL_ERROR;
					break;

				case 4:
					logger.info(msg);
					icon = R.drawable.ic_info;
					title = context.getString(R.string.info);
					notifyId = KassandraSynchroService.NOTIFY_ID_RETURN_MESSAGE_AS_INFO;
					break;

				default:
					break;
			}

			if (KassandraSynchroUtils.isNotificationsOnActionBar(context)) {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
						.setContentText(msg)
						.setContentTitle(title)
						.setNumber(1)
						.setAutoCancel(true);
				// The default of -1 fails this check, so unknown types get the info small icon.
				if (icon > 0) {
					builder = builder.setSmallIcon(icon);
				} else {
					builder = builder.setSmallIcon(R.drawable.ic_info);
				}
				builder = builder.setTicker(title)
						.setAutoCancel(true);
				NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
				bigText.setBigContentTitle(title);
				// The expanded view renders msg as HTML, while the collapsed content text shows it
				// raw.
				bigText.bigText(Html.fromHtml(msg));
				builder.setStyle(bigText);
				nm.notify(
						notifyId,
						builder.build());
			} else {
				ToastUtils.toast(icon, title, msg);
			}
		}
	}

	/**
	 * Generates synchro error notification.
	 *
	 * @param context        the context
	 * @param th             the th
	 * @param message        the message
	 * @param openedBillLine the opened bill
	 */
	public static void generateSynchroErrorNotify(Context context, Throwable th, String message, OpenedBill openedBillLine) {
		Logger logger = LoggerFactory.getLogger(KassandraSynchroUtils.class);
		logger.debug("generateSynchroErrorNotify");
		// th must not be null, because its message is used here and in the notification text.
		logger.warn(th.getMessage(), th);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String notificationTitle;
		if (openedBillLine == null) {
			notificationTitle = context.getString(R.string.synchronization_error);
		} else {
			notificationTitle = context.getString(R.string.kassandra_synchro_service_notification_error_synchro_bill) + " '" + openedBillLine.getName() + "'";
		}
		// A message of "Timeout" with a throwable message "x" gives "Timeout\nx". A null or blank
		// message gives just "x".
		String text = (message == null || message.trim().isEmpty() ? "" : message + "\n") + th.getMessage();
		if (KassandraSynchroUtils.isNotificationsOnActionBar(context)) {
			NotificationCompat.Builder b = new NotificationCompat.Builder(context)
					.setContentText(text)
					.setContentTitle(notificationTitle)
					.setSmallIcon(R.drawable.ic_warning)
					.setNumber(1);
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.setBigContentTitle(notificationTitle);
			bigText.bigText(text);
			b.setStyle(bigText);
			b = b.setTicker(notificationTitle)
					.setAutoCancel(true);
			// Tapping the notification opens OpenedBillsActivity in a fresh task, clearing that
			// task's earlier activities.
			Intent notifyIntent = new Intent(context, OpenedBillsActivity.class);
			notifyIntent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TASK);
			b.setContentIntent(PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			// All synchro errors share id 1, so each replaces the previous one.
			nm.notify(KassandraSynchroService.NOTIFY_ID_SYNCHRO_ERROR, b.build());
		} else {
			// The toast shows only message, without the title or the throwable's message.
			ToastUtils.toastWarning(message);
		}
	}
}
