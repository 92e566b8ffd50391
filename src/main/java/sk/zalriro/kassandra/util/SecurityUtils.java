package sk.zalriro.kassandra.util;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import sk.zalriro.kassandra.KassandraApp;

public class SecurityUtils {

	/** AES key of the bill control string (16 bytes). */
	private static final String CONTROL_STRING_KEY = "KassandraCtrlKey";

	/**
	 * Returns true when a user is signed in.
	 */
	public static boolean checkUserSignIn(Activity activity) {
		return ((KassandraApp) activity.getApplication()).getSignedUser() != null;
	}

	/**
	 * Encrypts the UTF-8 bytes of the text with AES under a constant key and returns them as
	 * uppercase hex.
	 */
	public static String encrypt(String text) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CONTROL_STRING_KEY.getBytes("US-ASCII"), "AES"));
			return StringUtils.getHexString(cipher.doFinal(text.getBytes("utf-8")));
		} catch (UnsupportedEncodingException ex) {
			// every Java platform has US-ASCII and UTF-8
			throw new IllegalStateException(ex);
		}
	}
}
