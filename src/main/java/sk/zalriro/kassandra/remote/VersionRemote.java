/*
 * Fetches version data under the Version path: the latest available Kassandra version for a given
 * version code, and the package bytes for a chosen version. Package bytes arrive as a hex string
 * and fromHexString turns them into a byte array. The constructor always passes TIMEOUT to Remote.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.io.IOException;

import sk.zalriro.kassandra.model.BlueGastroVersion;
import sk.zalriro.kassandra.model.KassandraVersion;
import sk.zalriro.kassandra.model.KassandraVersionRequest;
import sk.zalriro.kassandra.remote.base.Remote;

public class VersionRemote extends Remote {
	public static final String BASE_URL = "Version";
	
	/**
	 * Passed to Remote as the timeout of every call from this class.
	 */
	public static final int TIMEOUT = 3000; 
	
	public VersionRemote(Context context) {
		super(context, TIMEOUT);
	}
	
	/**
	 * The version object itself is the body; no identity is stamped here. A null reply yields
	 * null.
	 */
	public byte[] getApkFile(BlueGastroVersion requiredVersion) throws IOException {
		String s = remote.remoteCallReturnString(BASE_URL + "/getApkFile", requiredVersion);
		return (s != null) ? fromHexString(s) : null;
	}

	/**
	 * Wraps the version code with the identity in a request. Failures of the AndThrow call reach
	 * the caller as IOException.
	 */
	public KassandraVersion getAvailableKassandraNewVersion(int versionCode) throws IOException {
		KassandraVersionRequest kvr = new KassandraVersionRequest();
		kvr.setIdentity(getIdentity());
		kvr.setKassandraVersion(versionCode);
		return (KassandraVersion)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/getAvailableKassandraNewVersion", KassandraVersion.class, kvr);
	}

	/**
	 * Like getApkFile, the hex reply is decoded to bytes and a null reply yields null.
	 */
	public byte[] getKassandraVersion(KassandraVersion kv) {
		String s = remote.remoteCallReturnString(BASE_URL + "/getKassandraVersion", kv);
		return (s != null) ? fromHexString(s) : null;		
	}
	
	/**
	 * Decodes two hex digits per byte, e.g. "0aff" gives {0x0A, (byte)0xFF}, which is -1 as a
	 * signed byte.
	 */
	private byte[] fromHexString(String input) {
		// An odd length cannot form whole bytes, so it is rejected before allocation.
		if (input.length() % 2 != 0) {
			throw new IllegalArgumentException();
		}
		byte[] result = new byte[input.length() / 2];
			
		char[] encoded = input.toCharArray();
		StringBuilder curr;
		for (int i = 0; i < encoded.length; i += 2) {
			curr = new StringBuilder(2);
			curr.append(encoded[i]).append(encoded[i + 1]);
			// Integer.parseInt with radix 16 accepts either case and throws NumberFormatException
			// on a non-hex character. The cast keeps the low eight bits.
			result[i / 2] = (byte) (Integer.parseInt(curr.toString(), 16));
		}

		return result;
	}
}
