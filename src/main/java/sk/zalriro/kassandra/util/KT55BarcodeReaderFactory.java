/*
 * Drives a barcode scanner through broadcast intents. init registers a receiver for
 * decode-complete intents. read broadcasts the start action, and each decoded barcode arrives at
 * the receiver, which can show a toast and passes the "se4500" string extra to the listener.
 * stopReading and release broadcast the stop action, and release also unregisters the receiver, so
 * it must follow a single init.
 */
package sk.zalriro.kassandra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class KT55BarcodeReaderFactory {

    /**
     * Contains model of KT55 device
     */
    public static final String KT55_DEVICE_MODEL = "KT55";

    public interface OnBarcodeReadedListener {
        public void onBarcodeReaded(String barcode);
    }

    private Context context;
    private String START_SCAN_ACTION = "com.geomobile.se4500barcode";
    private String RECE_DATA_ACTION = "com.se4500.onDecodeComplete";
    private String STOP_SCAN_ACTION = "com.geomobile.se4500barcode.poweroff";

    /**
     * Only read and stopReading change this flag; received barcodes and release leave it as it is.
     * It is volatile, so other threads see the latest value.
     */
    private volatile boolean readingFlag = false;

    /**
     * Listener for notyfing barcode read event
     */
    private OnBarcodeReadedListener listener;

    /**
     * Holds {@link BroadcastReceiver} to works with {@link Context}
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Intents are ignored while no listener is set, so barcodes scanned before
            // setOnBarcodeReadedListener are lost.
            if (listener != null && action.equals(RECE_DATA_ACTION)) {

                // Get barcode
                String data = intent.getStringExtra("se4500");

                if (showToastOnRead) {
                    ToastUtils.toastInfo(data);
                }
                // Notify listener
                listener.onBarcodeReaded(data);

            }
        }

    };

    private boolean showToastOnRead;

    public KT55BarcodeReaderFactory(Context context, boolean showToastOnRead) {
        this.context = context;
        this.showToastOnRead = showToastOnRead;
    }

    public void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECE_DATA_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void release() {
        Intent intent = new Intent();
        intent.setAction(STOP_SCAN_ACTION);
        context.sendBroadcast(intent);
        // Android throws IllegalArgumentException here if init was not called or release already
        // ran.
        context.unregisterReceiver(receiver);
    }

    public static boolean isKT55Device() {
        // Exact, case-sensitive comparison of the device model string with KT55_DEVICE_MODEL.
        return Build.MODEL.equals(KT55_DEVICE_MODEL);
    }

    public void read() {
        Intent intent = new Intent();
        intent.setAction(START_SCAN_ACTION);
        context.sendBroadcast(intent, null);

        readingFlag = true;
    }

    public void stopReading() {
        Intent intent = new Intent();
        intent.setAction(STOP_SCAN_ACTION);
        context.sendBroadcast(intent, null);

        readingFlag = false;
    }

    public boolean isReadingFlag() {
        return readingFlag;
    }

    /**
     * Sets barcode read listener
     * 
     * @param listener listener notified about every read barcode
     */
    public void setOnBarcodeReadedListener(OnBarcodeReadedListener listener) {
        this.listener = listener;
    }
}
