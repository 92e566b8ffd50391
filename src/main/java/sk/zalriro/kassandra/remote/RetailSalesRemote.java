/*
 * Asks the server under the RetailSales path for a new retail bill number and for a customer
 * retail code. Each request body is the identity from Remote alone.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import sk.zalriro.kassandra.remote.base.Remote;

public class RetailSalesRemote extends Remote {
	public static final String BASE_URL = "RetailSales";
	
	public RetailSalesRemote(Context context) {
		super(context);
	}

	/**
	 * Passes the timeout through to Remote for calls made by this instance.
	 */
	public RetailSalesRemote(Context context, int timeout) {
		super(context, timeout);
	}

	/**
	 * The raw response is parsed by Gson as a JSON string, e.g. "\"123\"" becomes 123. A null
	 * response yields null without parsing.
	 */
	public String getNewRetailBillNumber() {
		String resp = remote.remoteCallReturnString(BASE_URL + "/getNewRetailBillNumber", getIdentity());
		return (resp != null) ? gson.fromJson(resp, String.class) : null;
	}
	
	public String getRetailCodeForCustomer() {
		String resp = remote.remoteCallReturnString(BASE_URL + "/getRetailCodeForCustomer", getIdentity());
		return (resp != null) ? gson.fromJson(resp, String.class) : null;
	}
}
