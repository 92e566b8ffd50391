/*
 * Talks to the ProductionTerminal endpoints to fetch an unread message and to mark a message as
 * read. Both methods stamp the identity from Remote onto the request before sending it.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.io.IOException;

import sk.zalriro.kassandra.model.ProductionTerminalMessageRequest;
import sk.zalriro.kassandra.model.ProductionTerminalMessageResponse;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.remote.base.Remote;

public class ProductionTerminalRemote extends Remote {
	public static final String BASE_URL = "ProductionTerminal";
	
	public ProductionTerminalRemote(Context context) {
		super(context);
	}

	/**
	 * Uses the plain object call, so this method declares no checked exception.
	 */
	public ProductionTerminalMessageResponse getUnreadMessage(ProductionTerminalMessageRequest model) {
		model.setIdentity(getIdentity());
		return (ProductionTerminalMessageResponse) remote.remoteCallReturnObject(BASE_URL + "/getUnreadMessage", ProductionTerminalMessageResponse.class, model);
	}

	/**
	 * Uses the AndThrow variant of the remote call, and this method declares IOException, so
	 * callers must handle it.
	 */
	public ReturnMessage readMessage(ProductionTerminalMessageRequest model) throws IOException {
		model.setIdentity(getIdentity());
		return (ReturnMessage) remote.remoteCallReturnObjectAndThrow(BASE_URL + "/readMessage", ReturnMessage.class, model);
	}
}
