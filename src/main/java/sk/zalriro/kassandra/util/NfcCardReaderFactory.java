/*
 * Routes NFC tag discoveries to the hosting activity and hands each tag UID to a listener. init
 * lazily builds four objects: the adapter, a pending intent back to the same activity, a
 * tech-discovered filter and an NfcA tech list. It may also prompt once to open NFC settings.
 * enable and disable switch foreground dispatch on and off with those objects, so init must run
 * first. The activity passes each new intent to doRead, which shows the UID and notifies the
 * listener set through waitingOnCardProgress, whose progress dialog decides whether that
 * notification happens.
 */
package sk.zalriro.kassandra.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.provider.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;

public class NfcCardReaderFactory {
	/**
	 * Result of one read. The private constructor means only doRead creates it, and it passes the
	 * triggering intent so a listener can reach tag extras beyond the UID.
	 */
	public static class OnUidReadEvent {
		private Context context;
		private Intent intent;
		private String uid;

		private OnUidReadEvent(Context context, Intent intent, String uid) {
			super();
			this.context = context;
			this.intent = intent;
			this.uid = uid;
		}

		public Context getContext() {
			return context;
		}

		public Intent getIntent() {
			return intent;
		}

		public String getUid() {
			return uid;
		}
	}

	public interface OnUidReadListener {
		public void onUidRead(OnUidReadEvent event);
	}

	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Latched true by init once the settings prompt is posted and never reset.
	 */
	private boolean wasQuestion = false;
	private Activity activity;
	/**
	 * When false, init never shows the settings prompt and only logs a missing adapter.
	 */
	private boolean enforceNfc;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;

	private OnUidReadListener onUidReadListener;

	/**
	 * Created once by waitingOnCardProgress and then reused. Whether it is showing decides in
	 * doRead if the listener is called.
	 */
	private ProgressDialog progressDialog;

	public NfcCardReaderFactory(Activity activity, boolean enforceNfc) {
		super();
		this.activity = activity;
		this.enforceNfc = enforceNfc;
	}

	/**
	 * Each field is built only while it is still null, so repeated calls keep the first instances.
	 * enable and disable read these fields and find no adapter until this has run.
	 */
	public void init() {
		if (nfcAdapter == null) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
		}
		if (pendingIntent == null) {
			// SINGLE_TOP delivers the tag intent to the running activity instead of starting a new
			// copy. FLAG_MUTABLE lets the system add tag extras such as EXTRA_ID to the intent.
			pendingIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(getActivity(), getActivity().getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		}
		if (intentFiltersArray == null) {
			IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			try {
				// The wildcard type cannot be malformed, so the catch only turns the checked
				// exception into an unchecked one.
				filter.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			intentFiltersArray = new IntentFilter[] { filter };
		}

		if (techListsArray == null) {
			// Together with the filter, dispatch fires only for tags that expose NfcA.
			techListsArray = new String[][] { new String[] { NfcA.class.getName() } };
		}
		// Ask only once per instance whether the user wants to turn NFC on
		if (isEnforceNfc() && !wasQuestion && getNfcAdapter() != null && !getNfcAdapter().isEnabled()) {
			wasQuestion = true;

			// Posting to the UI thread lets the dialog be shown whichever thread called init.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.prepareQuestionDialog(activity, R.string.nfc_settings_question, new DialogInterface.OnClickListener() {
						@SuppressLint("InlinedApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dedicated NFC settings screen exists from API 16. Older releases
							// fall back to wireless settings.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								getActivity().startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
							} else {
								getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}

						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}

			});

		}
		if (getNfcAdapter() == null) {
			logger.warn("NFC does not exists.");
		}
	}

	/**
	 * Foreground dispatch only applies while the activity is in the foreground, so callers pair
	 * this with disable, typically in onResume and onPause.
	 */
	public void enable() {
		if (getNfcAdapter() != null) {
			getNfcAdapter().enableForegroundDispatch(getActivity(), getPendingIntent(), getIntentFiltersArray(), getTechListsArray());
		} else {
			logger.warn("NFC adapter is not present.");
		}
	}

	public void disable() {
		if (getNfcAdapter() != null) {
			getNfcAdapter().disableForegroundDispatch(getActivity());
		} else {
			logger.warn("NFC adapter is not present.");
		}
	}

	public void doRead(Intent intent) {
		// Intents with any other action are ignored. The raw EXTRA_ID bytes become the hex UID.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			final String uid = StringUtils.getHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
			logger.debug("NFC-UID: " + uid);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.toastInfo(getActivity().getString(R.string.card_chip, uid));
				}
			});

			// The listener is notified only when no progress dialog was created or it is still showing
			boolean workWithEvent = getOnUidReadListener() != null && (progressDialog == null || progressDialog != null
					&& progressDialog.isShowing());

			// The flag is taken before this dismissal, because dismissing first would make
			// isShowing false and the listener would never fire. Example: the user cancelled the
			// dialog, so it exists but is hidden, and a later tap only shows the toast.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (workWithEvent) {
				getOnUidReadListener().onUidRead(new OnUidReadEvent(getActivity(), intent, uid));
			}
		}
	}

	/**
	 * The listener is replaced on every call. A null cancelListener leaves any earlier one
	 * attached to the reused dialog.
	 */
	public void waitingOnCardProgress(OnUidReadListener listener, DialogInterface.OnCancelListener cancelListener) {
		setOnUidReadListener(listener);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle(R.string.reading);
			progressDialog.setMessage(activity.getString(R.string.attach_card_chip));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
		}
		if (cancelListener != null) {
			progressDialog.setOnCancelListener(cancelListener);
		}
		progressDialog.show();
	}

	public OnUidReadListener getOnUidReadListener() {
		return onUidReadListener;
	}

	public void setOnUidReadListener(OnUidReadListener onUidReadListener) {
		this.onUidReadListener = onUidReadListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public boolean isEnforceNfc() {
		return enforceNfc;
	}

	public NfcAdapter getNfcAdapter() {
		return nfcAdapter;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	public IntentFilter[] getIntentFiltersArray() {
		return intentFiltersArray;
	}

	public String[][] getTechListsArray() {
		return techListsArray;
	}

}
