// Stand-in for the Zebra ADC decoder class com.zebra.adc.decoder.Barcode2DWithSoft: no such scan engine
// on this host, so open() returns false and scan() delivers nothing to the callback.
package com.zebra.adc.decoder;

import android.content.Context;

public class Barcode2DWithSoft {

	public interface ScanCallback {

		void onScanComplete(int resultCode, int codeLength, byte[] data);
	}

	private ScanCallback scanCallback;

	private Barcode2DWithSoft() {
	}

	public static Barcode2DWithSoft getInstance() {
		return new Barcode2DWithSoft();
	}

	public boolean open(Context context) {
		return false;
	}

	public void enableAllCodeTypes() {
	}

	public void setParameter(int parameter, int value) {
	}

	public void setScanCallback(ScanCallback scanCallback) {
		this.scanCallback = scanCallback;
	}

	public void scan() {
		// No scan engine on this host: nothing reaches scanCallback.
	}

	public void stopScan() {
	}

	public void close() {
		scanCallback = null;
	}
}
