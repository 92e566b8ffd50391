/*
 * Serializable request carrying an identity, a file name and the file data as a hex string. It has
 * only setters, so the class itself never reads these fields back.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class UploadLogRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	private String fileName;

	/**
	 * The file content travels as hex text, not raw bytes.
	 */
	private String hexData;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setHexData(String hexData) {
		this.hexData = hexData;
	}

}
