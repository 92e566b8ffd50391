// Stand-in for the Chainway device SDK class com.rscja.deviceapi.Barcode2D: no such reader on this host,
// so open() returns false and scan() returns null.
package com.rscja.deviceapi;

public class Barcode2D {

	private Barcode2D() {
	}

	public static Barcode2D getInstance() {
		return new Barcode2D();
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
