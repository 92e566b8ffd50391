// Stand-in for the Chainway device SDK class com.rscja.deviceapi.RFIDWithISO14443A: no RFID reader on
// this host, so init() returns false and request() returns null.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.SimpleRFIDEntity;

public class RFIDWithISO14443A {

	private RFIDWithISO14443A() {
	}

	public static RFIDWithISO14443A getInstance_2() {
		return new RFIDWithISO14443A();
	}

	public boolean init() {
		return false;
	}

	public SimpleRFIDEntity request() {
		return null;
	}

	public void free() {
	}
}
