// Stand-in for the Chainway device SDK class com.rscja.deviceapi.entity.SimpleRFIDEntity: no RFID reader
// on this host, so none is ever read; only the getters the app calls.
package com.rscja.deviceapi.entity;

public class SimpleRFIDEntity {

	private String id;
	private String type;
	private String data;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
