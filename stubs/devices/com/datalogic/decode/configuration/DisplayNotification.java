// Stand-in for the Datalogic device SDK class com.datalogic.decode.configuration.DisplayNotification:
// no such device here, so the setting is not supported and storing it does nothing.
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class DisplayNotification {

	public final BooleanProperty enable = new BooleanProperty();

	public DisplayNotification(BarcodeManager barcodeManager) {
	}

	public boolean isSupported() {
		return false;
	}

	public void store(BarcodeManager barcodeManager, boolean save) {
		// No device configuration to write on this host.
	}
}
