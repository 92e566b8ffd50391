package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.io.IOException;

import sk.zalriro.kassandra.model.BlueGastroVersion;
import sk.zalriro.kassandra.remote.base.Remote;

public class BlueGastroServerRemote extends Remote {
	public final static String BASE_URL = "BlueGastroServer";
	public final static int TIMEOUT = 3000;			// kratky timeout, aby sa pri nedostupnom serveri dlho nesnazil zistit info o novej verzii
	
	public BlueGastroServerRemote(Context context) {
		super(context, TIMEOUT);
	}

	/**
	 * Uses the throwing call, so with the short timeout an unreachable server quickly ends in an
	 * IOException.
	 */
	public BlueGastroVersion getBlueGastroVersion() throws IOException {
		return (BlueGastroVersion)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/getBlueGastroVersion", BlueGastroVersion.class, getIdentity());
	}
	
}
