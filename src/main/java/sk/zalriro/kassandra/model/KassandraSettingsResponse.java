/*
 * Pairs a settings bean with a ReturnMessage, letting one object carry both the result and the
 * status. Either part may be null, since nothing here requires them to be set.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class KassandraSettingsResponse extends BaseModelObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private KassandraSettings settings;
	/**
	 * This may be set even when the settings field is left null.
	 */
	private ReturnMessage returnMessage;
	
	public KassandraSettings getSettings() {
		return settings;
	}
	public void setSettings(KassandraSettings settings) {
		this.settings = settings;
	}
	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}
	public void setReturnMessage(ReturnMessage returnMessage) {
		this.returnMessage = returnMessage;
	}

}
