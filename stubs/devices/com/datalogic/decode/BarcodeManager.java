// Stand-in for the Datalogic device SDK class com.datalogic.decode.BarcodeManager: no such device here,
// so no decode ever starts; read listeners are only kept in a list. Members: those the app calls.
package com.datalogic.decode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeManager {

	private final List<ReadListener> readListeners = new ArrayList<ReadListener>();

	public void addReadListener(ReadListener listener) {
		readListeners.add(listener);
	}

	public void removeReadListener(ReadListener listener) {
		readListeners.remove(listener);
	}

	public void startDecode() {
		// No scan engine on this host: nothing is decoded.
	}

	public void stopDecode() {
	}

	public void release() {
		readListeners.clear();
	}
}
