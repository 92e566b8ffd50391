/*
 * Carries one settings bean from a caller, together with the caller's identity string and
 * signed-in user id. All three are plain fields set and read through accessors, with no checks.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class KassandraSettingsRequest extends BaseModelObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String identity;
	/**
	 * This is a primitive long, so an unset id reads as 0 rather than null.
	 */
	private long signedUserId;
	/**
	 * This stays null until setSettings is called.
	 */
	private KassandraSettings settings;
	
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public long getSignedUserId() {
		return signedUserId;
	}
	public void setSignedUserId(long signedUserId) {
		this.signedUserId = signedUserId;
	}
	public KassandraSettings getSettings() {
		return settings;
	}
	public void setSettings(KassandraSettings settings) {
		this.settings = settings;
	}

}
