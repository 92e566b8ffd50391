// Stand-in for the Chainway device SDK class com.rscja.deviceapi.Barcode1D: no such reader on this host,
// so open() returns false and scan() returns null.
package com.rscja.deviceapi;

public class Barcode1D {

	private Barcode1D() {
	}

	public static Barcode1D getInstance() {
		return new Barcode1D();
	}

	public boolean open() {
		return false;
	}

	public String scan() {
		return null;
	}

	public void close() {
	}
}
