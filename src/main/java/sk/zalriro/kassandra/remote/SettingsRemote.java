/*
 * Reads and stores server-side settings under the Settings path: global settings, cashdesk
 * settings, domestic currency and Kassandra settings. The getters send the identity from Remote as
 * the whole request body. storeKassandraSettings instead writes the identity into the caller's
 * request before sending it.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.io.IOException;

import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.GlobalCashdeskSettings;
import sk.zalriro.kassandra.model.GlobalSettings;
import sk.zalriro.kassandra.model.KassandraSettingsRequest;
import sk.zalriro.kassandra.model.KassandraSettingsResponse;
import sk.zalriro.kassandra.remote.base.Remote;

public class SettingsRemote extends Remote {
	public static final String BASE_URL = "Settings";
	
	public SettingsRemote(Context context) {
		super(context);
	}

	/**
	 * Lets callers choose a timeout, which is handed to Remote.
	 */
	public SettingsRemote(Context context, int timeout) {
		super(context, timeout);
	}

	/**
	 * No request model is built; the identity object itself is the body.
	 */
	public GlobalSettings getGlobalSettings() {
		return (GlobalSettings)remote.remoteCallReturnObject(BASE_URL + "/getGlobalSettings", GlobalSettings.class, getIdentity());
	}
	
	/**
	 * The only getter here that uses the AndThrow variant and declares IOException.
	 */
	public GlobalCashdeskSettings getGlobalCashdeskSettings() throws IOException {
		return (GlobalCashdeskSettings)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/getGlobalCashdeskSettings", GlobalCashdeskSettings.class, getIdentity());
	}

	public DomesticCurrency getDomesticCurrency() {
		return (DomesticCurrency)remote.remoteCallReturnObject(BASE_URL + "/getDomesticCurrency", DomesticCurrency.class, getIdentity());
	}
	
	public KassandraSettingsResponse getKassandraSettings() {
		return (KassandraSettingsResponse)remote.remoteCallReturnObject(BASE_URL + "/getKassandraSettings", KassandraSettingsResponse.class, getIdentity());
	}
	
	/**
	 * The caller's request is changed in place, because its identity is overwritten before the
	 * call.
	 */
	public KassandraSettingsResponse storeKassandraSettings(KassandraSettingsRequest ksr) {
		ksr.setIdentity(getIdentity());
		return (KassandraSettingsResponse)remote.remoteCallReturnObject(BASE_URL + "/storeKassandraSettings", KassandraSettingsResponse.class, ksr);
	}		
}
