/*
 * Asks the server's Closing endpoint to run a system closing and returns the decoded closings
 * document. doSystemClosing stamps the identity onto the caller's request and fills in the primary
 * cashdesk ID from preferences when the request has none. The two-argument constructor sets a
 * custom timeout.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import sk.zalriro.kassandra.model.ClosingRequest;
import sk.zalriro.kassandra.model.ClosingsDocumentResponse;
import sk.zalriro.kassandra.remote.base.Remote;

public class ClosingRemote extends Remote {
	public final static String BASE_URL = "Closing";
	
	public ClosingRemote(Context context, int timeout) {
		super(context, timeout);
	}

	public ClosingRemote(Context context) {
		super(context);
	}

	public ClosingsDocumentResponse doSystemClosing(ClosingRequest request) {
		request.setIdentity(getIdentity());

		String sPrimaryCashdeskId = PreferenceManager.getDefaultSharedPreferences(context)
								.getString("kassandra.primaryCashdeskId", null);
		
		// ked je v nastaveniach zaregistrovana stacionarna pokladna, tak aj ulozim jej id ako primary
		if (sPrimaryCashdeskId != null && request.getPrimaryCashdeskId() == null) {
			// Long.valueOf throws NumberFormatException if the stored value is not numeric; an ID
			// the caller set is never overwritten.
			Long primaryCashdeskId = Long.valueOf(sPrimaryCashdeskId);
			request.setPrimaryCashdeskId(primaryCashdeskId);
		}

		return (ClosingsDocumentResponse)remote.remoteCallReturnObject(BASE_URL + "/doSystemClosing", ClosingsDocumentResponse.class, request);
	}

}
