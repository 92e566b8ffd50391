/*
 * Connects Datalogic scanners to one OnBarcodeReadedListener along two paths chosen by
 * Build.MODEL. On a "Joya Touch A6" it listens for decode-wedge broadcasts; on other models it
 * registers itself as a ReadListener on a BarcodeManager. Both paths end in onRead(), which turns
 * the raw bytes into an ASCII string, optionally toasts it and passes it on. init() must come
 * before read(). release() then undoes init(): it unregisters the receiver, or restores the
 * display-notification setting and releases the manager, and drops the listener.
 */
package sk.zalriro.kassandra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.datalogic.decode.BarcodeID;
import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.datalogic.decode.configuration.DisplayNotification;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatalogicBarcodeReaderFactory implements ReadListener {

	public static final String DLAXIST_DEVICE_MODEL = "DL-Axist";
	public static final String DL40_DEVICE_MODEL = "dl40";
	public static final String JOYATOUCHA6_DEVICE_MODEL = "Joya Touch A6";

	/**
	 * These must match the action, category and extra key the decode wedge uses, or the receiver
	 * gets nothing.
	 */
	public static final String ACTION_BROADCAST_RECEIVER = "com.datalogic.decodewedge.decode_action";
	public static final String CATEGORY_BROADCAST_RECEIVER = "com.datalogic.decodewedge.decode_category";
	public static final String EXTRA_DATA = "com.datalogic.decode.intentwedge.barcode_data";

	protected Logger logger = LoggerFactory.getLogger(getClass());
	private Context context;
	private BarcodeManager barcodeManager;
	private OnBarcodeReadedListener listener;
	private boolean showToastOnRead = false;
	private IntentFilter intentFilter;
	private BroadcastReceiver receiver;
	/**
	 * A nullable Boolean holding the device value read in init(). It is filled only when
	 * DisplayNotification is supported, and release() writes it back.
	 */
	private Boolean displayNotificationPreviousValue;

	public DatalogicBarcodeReaderFactory(Context context, boolean showToastOnRead) {
		this.context = context;
		this.showToastOnRead = showToastOnRead;
	}

	public void init() {
		if (android.os.Build.MODEL.equalsIgnoreCase(JOYATOUCHA6_DEVICE_MODEL)) {
			receiver = new DecodeWedgeIntentReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_BROADCAST_RECEIVER);
			intentFilter.addCategory(CATEGORY_BROADCAST_RECEIVER);
			context.registerReceiver(receiver, intentFilter);
		} else {
			// The manager is created once, so a repeated init() adds no second listener. Display
			// notification is switched off and stored, and the old value is kept. A failed store
			// is only logged, and setup continues.
			if (barcodeManager == null) {
				barcodeManager = new BarcodeManager();
				DisplayNotification displayNotification = new DisplayNotification(barcodeManager);
				if (displayNotification.isSupported() && displayNotification.enable != null) {
					displayNotificationPreviousValue = displayNotification.enable.get();
					displayNotification.enable.set(false);
					try {
						displayNotification.store(barcodeManager, false);
					} catch (Exception ex) {
						logger.error("Could not disable DisplayNotification.", ex);
					}
				}
				barcodeManager.addReadListener(this);
			}
		}
	}

	public void release() {
		if (android.os.Build.MODEL.equalsIgnoreCase(JOYATOUCHA6_DEVICE_MODEL)) {
			// On this model a receiver must already be registered, because Android's
			// unregisterReceiver throws for one that is not.
			context.unregisterReceiver(receiver);
			receiver = null;
			intentFilter = null;
		} else {
			if (barcodeManager != null) {
				// Decoding stops and the listener is detached before the setting is restored and
				// the manager released. Clearing the listener means a reused instance needs a new
				// one.
				barcodeManager.stopDecode();
				barcodeManager.removeReadListener(this);
				DisplayNotification displayNotification = new DisplayNotification(barcodeManager);
				if (displayNotification.isSupported() && displayNotification.enable != null) {
					displayNotification.enable.set(displayNotificationPreviousValue);
					try {
						displayNotification.store(barcodeManager, false);
					} catch (Exception ex) {
						logger.error("Could not restore DisplayNotification.", ex);
					}
				}
				barcodeManager.release();
				setOnBarcodeReadedListener(null);
				barcodeManager = null;
			}
		}
	}

	public void read() {
		// On the A6 a START_DECODE broadcast is sent and the result comes back through
		// DecodeWedgeIntentReceiver. Elsewhere nothing happens unless init() created the manager.
		if (Build.MODEL.equalsIgnoreCase(JOYATOUCHA6_DEVICE_MODEL)) {
			Intent myintent = new Intent();
			myintent.setAction("com.datalogic.decode.action.START_DECODE");
			context.sendBroadcast(myintent);
		} else {
			if (barcodeManager != null) {
				barcodeManager.startDecode();
			}
		}
	}

	public void setOnBarcodeReadedListener(OnBarcodeReadedListener listener) {
		this.listener = listener;
	}

	/**
	 * Case-insensitive match against the three model names; init() and read() pick a path only by
	 * the A6 name.
	 */
	public static boolean isDatalogicDevice() {
		return Build.MODEL.equalsIgnoreCase(DL40_DEVICE_MODEL) || Build.MODEL.equalsIgnoreCase(DLAXIST_DEVICE_MODEL) || Build.MODEL.equalsIgnoreCase(JOYATOUCHA6_DEVICE_MODEL);
	}

	public interface OnBarcodeReadedListener {

		public void onBarcodeReaded(String code);

	}

	@Override
	public void onRead(DecodeResult decodeResult) {
		try {
			// The raw bytes are decoded as ASCII, and getText() is not used. An
			// UnsupportedEncodingException is only logged, so neither the toast nor the listener
			// runs.
			String ean = new String(decodeResult.getRawData(), "ASCII");
			if (showToastOnRead) {
				ToastUtils.toastInfo(ean);
			}
			if (listener != null) {
				listener.onBarcodeReaded(ean);
			}
		} catch (UnsupportedEncodingException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Wraps the wedge intent's byte extra in a DecodeResult so broadcasts reuse onRead(). Intents
	 * without EXTRA_DATA are ignored, and getBarcodeID() returns null because the intent carries
	 * no symbology.
	 */
	public class DecodeWedgeIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent wedgeIntent) {
			if (wedgeIntent.getAction().equals(ACTION_BROADCAST_RECEIVER)) {
				if (wedgeIntent.getExtras().containsKey(EXTRA_DATA)) {
					DecodeResult dr = new DecodeResult() {

						@Override
						public byte[] getRawData() {
							return wedgeIntent.getByteArrayExtra(EXTRA_DATA);
						}

						@Override
						public String getText() {
							try {
								return new String(wedgeIntent.getByteArrayExtra(EXTRA_DATA), "ASCII");
							} catch (UnsupportedEncodingException ex) {
								logger.error(ex.getMessage(), ex);
								throw new IllegalStateException(ex.getMessage(), ex);
							}
						}

						@Override
						public BarcodeID getBarcodeID() {
							return null;
						}
					};
					DatalogicBarcodeReaderFactory.this.onRead(dr);
				}
			}
		}
	}

}
