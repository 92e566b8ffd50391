// Stand-in for the Datalogic device SDK type com.datalogic.decode.BarcodeID: no such device here;
// the app uses it only as the return type of DecodeResult.getBarcodeID() and always returns null.
package com.datalogic.decode;

public final class BarcodeID {

	private BarcodeID() {
	}
}
