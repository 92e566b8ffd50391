/*
 * Verifies a wellness card number through the WellnessStandard/wellnessStandardVerifyCard endpoint
 * and returns the server's verification result.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.io.IOException;

import sk.zalriro.kassandra.model.WellnessStandardVerifyCardRequest;
import sk.zalriro.kassandra.model.WellnessStandardVerifyCardReturn;
import sk.zalriro.kassandra.remote.base.Remote;

public class WellnessStandardRemote extends Remote {
	public static final String BASE_URL = "WellnessStandard";

	public WellnessStandardRemote(Context context) {
		super(context);
	}

	/**
	 * Builds the request from the identity and the card number, then uses the AndThrow variant, so
	 * IOException reaches the caller.
	 */
	public WellnessStandardVerifyCardReturn wellnessStandardVerifyCard(String cardNumber) throws IOException {
		WellnessStandardVerifyCardRequest wellnessStandardVerifyCardRequest = new WellnessStandardVerifyCardRequest();
		wellnessStandardVerifyCardRequest.setIdentity(getIdentity());
		wellnessStandardVerifyCardRequest.setCardNumber(cardNumber);
		return (WellnessStandardVerifyCardReturn) remote.remoteCallReturnObjectAndThrow(BASE_URL + "/wellnessStandardVerifyCard", WellnessStandardVerifyCardReturn.class, wellnessStandardVerifyCardRequest);
	}
}
