// Stand-in for the Zebra EMDK class com.symbol.emdk.barcode.BarcodeManager: no EMDK service and no
// scanner on this host, so getDevice() returns null.
package com.symbol.emdk.barcode;

public final class BarcodeManager {

	public enum DeviceIdentifier {
		DEFAULT
	}

	private BarcodeManager() {
	}

	public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
		return null;
	}
}
