// Stand-in for the Zebra EMDK class com.symbol.emdk.barcode.ScanDataCollection: no scanner on this
// host, so none is ever delivered; only the getter the app calls.
package com.symbol.emdk.barcode;

public final class ScanDataCollection {

	private String friendlyName;

	private ScanDataCollection() {
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
