// Stand-in for the Datalogic device SDK interface com.datalogic.decode.DecodeResult: no such device here;
// only the methods the app implements and calls.
package com.datalogic.decode;

public interface DecodeResult {

	byte[] getRawData();

	String getText();

	BarcodeID getBarcodeID();
}
