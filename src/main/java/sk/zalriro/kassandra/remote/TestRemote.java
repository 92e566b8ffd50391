/*
 * Sends a test string with the identity from Remote to the server's Test endpoint and returns the
 * reply parsed as a JSON string.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.io.IOException;

import sk.zalriro.kassandra.model.Test;
import sk.zalriro.kassandra.remote.base.Remote;

public class TestRemote extends Remote  {
	public TestRemote(Context context) {
		super(context);
	}
	
	public String test(String msg) throws IOException {
		Test model = new Test();
		model.setIdentity(getIdentity());
		model.setTestString(msg);
		// The endpoint is the bare "Test" path because this class defines no prefix. A null reply
		// returns null without parsing.
		String resp = remote.remoteCallReturnString("Test", model);
		return (resp != null) ? gson.fromJson(resp, String.class) : null;
	}
}
