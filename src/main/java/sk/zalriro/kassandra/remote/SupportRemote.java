/*
 * Uploads a log to the server's Support/uploadLog endpoint after stamping the identity from Remote
 * onto the request.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.io.IOException;

import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.UploadLogRequest;
import sk.zalriro.kassandra.remote.base.Remote;

public class SupportRemote extends Remote {
	public static final String BASE_URL = "Support";

	public SupportRemote(Context context) {
		super(context);
	}

	/**
	 * Declares IOException and uses the AndThrow variant, so callers must handle it.
	 */
	public ReturnMessage uploadLog(UploadLogRequest model) throws IOException {
		model.setIdentity(getIdentity());
		return (ReturnMessage) remote.remoteCallReturnObjectAndThrow(BASE_URL + "/uploadLog", ReturnMessage.class, model);
	}
}
