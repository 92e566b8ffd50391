// Stand-in for the Zebra EMDK class com.symbol.emdk.barcode.ScanDataCollection: no scanner on this
// host, so none is ever delivered; only the getters the app calls.
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public final class ScanDataCollection {

	public final class ScanData {

		private String data;

		private ScanData() {
		}

		public String getData() {
			return data;
		}
	}

	private final ArrayList<ScanData> scanData = new ArrayList<ScanData>();

	private ScanDataCollection() {
	}

	public ArrayList<ScanData> getScanData() {
		return scanData;
	}
}
