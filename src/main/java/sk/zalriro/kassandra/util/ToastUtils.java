/*
 * Builds a custom long toast from an inflated layout holding an icon, a title and an HTML-rendered
 * summary, and shows it by posting to the main looper, so it can be called from any thread. The
 * four level helpers each fix an icon and a localized title, and toastReturnMessage maps a
 * ReturnMessage's numeric type to a log level and one of those helpers.
 */
package sk.zalriro.kassandra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ReturnMessage;

public final class ToastUtils {

	public static void toast(int iconResource, String title, String summary) {
		KassandraApp app = KassandraApp.getInstance();
		LayoutInflater li = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.layout_notification_msg, null, false);
		view.setBackgroundColor(app.getResources().getColor(R.color.NotificationBackgroundColor));
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imageViewNotificationIcon);
		imgIcon.setImageResource(iconResource);
		TextView tvTitle = (TextView) view.findViewById(R.id.textViewNotificationTitle);
		tvTitle.setText(title);
		TextView tvSummary = (TextView) view.findViewById(R.id.textViewNotificationSummary);
		// The summary is parsed as HTML, so tags in it format the text and literal characters such
		// as < must be escaped by the caller.
		tvSummary.setText(Html.fromHtml(summary));

		final View finalView = view;
		// The view is built on the caller's thread, but the Toast itself is created and shown on
		// the main thread through this handler.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				Toast toast = new Toast(KassandraApp.getInstance());
				toast.setView(finalView);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	public static void toastWarning(String summary) {
		toast(R.drawable.ic_warning, KassandraApp.getInstance().getString(R.string.warning), summary);
	}

	public static void toastInfo(String summary) {
		toast(R.drawable.ic_info, KassandraApp.getInstance().getString(R.string.info), summary);
	}

	public static void toastError(String summary) {
		toast(R.drawable.ic_error, KassandraApp.getInstance().getString(R.string.error), summary);
	}

	public static void toastFatal(String summary) {
		toast(R.drawable.ic_error, KassandraApp.getInstance().getString(R.string.fatalError), summary);
	}

	public static void toastReturnMessage(ReturnMessage rm) {
		String clazz;
		// The anonymous class is nested in ToastUtils, so this branch is taken and clazz becomes
		// "ToastUtils", which prefixes only the warning log line.
		if (new Object() {}.getClass().getEnclosingClass() != null) {
			clazz = new Object() {}.getClass().getEnclosingClass().getSimpleName();
		} else {
			clazz = new Object() {}.getClass().getEnclosingMethod().getName();
		}
		if (rm != null) {
			Logger logger = LoggerFactory.getLogger(ToastUtils.class);
			// Type 0 is logged only, 1 warns, 2 and 3 log as errors with the error and fatal
			// titles, and 4 shows an info toast; any other type, or a null message, does nothing.
			switch (rm.getMessageType()) {
			case 0:
				logger.info(rm.getMessage());
				break;
			case 1:
				logger.warn("{}: {}", clazz, rm.getMessage());
				ToastUtils.toastWarning(rm.getMessage());
				break;
			case 2:
				logger.error(rm.getMessage());
				ToastUtils.toastError(rm.getMessage());
				break;
			case 3:
				logger.error(rm.getMessage());
				ToastUtils.toastFatal(rm.getMessage());
				break;
			case 4:
				logger.info(rm.getMessage());
				ToastUtils.toastInfo(rm.getMessage());
				break;
			}
		}
	}
}
