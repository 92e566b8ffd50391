// Stand-in for the Zebra EMDK class com.symbol.emdk.EMDKResults: no EMDK service on this host;
// only the result code the app reads.
package com.symbol.emdk;

public class EMDKResults {

	public enum STATUS_CODE {
		SUCCESS, FAILURE
	}

	public STATUS_CODE statusCode;

	EMDKResults(STATUS_CODE statusCode) {
		this.statusCode = statusCode;
	}
}
