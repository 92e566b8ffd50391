// Stand-in for the Zebra EMDK exception com.symbol.emdk.barcode.ScannerException: no scanner on this host;
// the checked exception Scanner's methods declare.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {

	private static final long serialVersionUID = 1L;
}
