// Stand-in for the Zebra EMDK class com.symbol.emdk.barcode.Scanner: no scanner on this host
// (BarcodeManager.getDevice() returns null); data listeners are only kept in a list.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public final class Scanner {

	public interface DataListener {

		void onData(ScanDataCollection scanDataCollection);
	}

	private final List<DataListener> dataListeners = new ArrayList<DataListener>();

	private Scanner() {
	}

	public void enable() throws ScannerException {
	}

	public void disable() throws ScannerException {
	}

	public void cancelRead() throws ScannerException {
	}

	public void addDataListener(DataListener listener) {
		dataListeners.add(listener);
	}

	public void removeDataListener(DataListener listener) {
		dataListeners.remove(listener);
	}
}
