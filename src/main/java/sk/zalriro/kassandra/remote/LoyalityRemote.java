/*
 * Wraps the server's loyalty endpoints under the Loyality path: accepting a payment, reading a
 * guest account, fetching vouchers and applying an accepted payment. Every method prepares the
 * request in the same way before sending it. It stamps the identity supplied by Remote, then fills
 * a missing primary cashdesk id from the default shared preferences. The typed response comes back
 * from the inherited remote helper.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import sk.zalriro.kassandra.model.LoyalityAcceptPaymentRequest;
import sk.zalriro.kassandra.model.LoyalityAcceptedPayment;
import sk.zalriro.kassandra.model.LoyalityAccountInfoRequest;
import sk.zalriro.kassandra.model.LoyalityApplyAcceptedPaymentRequest;
import sk.zalriro.kassandra.model.LoyalityApplyAcceptedPaymentResponse;
import sk.zalriro.kassandra.model.LoyalityGuestAccount;
import sk.zalriro.kassandra.model.LoyalityVouchersRequest;
import sk.zalriro.kassandra.model.LoyalityVouchersResponse;
import sk.zalriro.kassandra.remote.base.Remote;

public class LoyalityRemote extends Remote {
	/**
	 * Path prefix that each method joins with "/" and the method name to form its endpoint, e.g.
	 * Loyality/loyalityAcceptPayment.
	 */
	public static final String BASE_URL = "Loyality";
	
	public LoyalityRemote(Context context) {
		super(context);
	}

	/**
	 * The request's identity is overwritten on each call, so any identity the caller set is
	 * replaced.
	 */
	public LoyalityAcceptedPayment loyalityAcceptPayment(LoyalityAcceptPaymentRequest model) {
		model.setIdentity(getIdentity());
		// The cashdesk id is stored as a string preference and read through the inherited context;
		// when no value is stored the read yields null and the request is left untouched.
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		// An id already set on the request takes precedence over the preference, so only a null
		// one is filled. A non-numeric stored value makes Long.valueOf throw NumberFormatException
		// before any call is made.
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}
		// The class argument and the cast must name the same type, because the helper's result is
		// cast to it.
		return (LoyalityAcceptedPayment) remote.remoteCallReturnObject(BASE_URL + "/loyalityAcceptPayment", LoyalityAcceptedPayment.class, model);
	}


	/**
	 * Prepared like loyalityAcceptPayment: with a stored id of "5" and no id on the request, the
	 * server receives primaryCashdeskId 5.
	 */
	public LoyalityGuestAccount loyalityGetAccountInfo(LoyalityAccountInfoRequest model) {
		model.setIdentity(getIdentity());
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}

		return (LoyalityGuestAccount) remote.remoteCallReturnObject(BASE_URL + "/loyalityGetAccountInfo", LoyalityGuestAccount.class, model);
	}

	public LoyalityVouchersResponse loyalityGetPartyTimeVouchers(LoyalityVouchersRequest model) {
		model.setIdentity(getIdentity());
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}

		return (LoyalityVouchersResponse) remote.remoteCallReturnObject(BASE_URL + "/loyalityGetPartyTimeVouchers", LoyalityVouchersResponse.class, model);
	}

	/**
	 * Same identity and cashdesk defaulting as the other loyalty calls, then the endpoint for
	 * applying an accepted payment.
	 */
	public LoyalityApplyAcceptedPaymentResponse loyalityApplyAcceptedPayment(LoyalityApplyAcceptedPaymentRequest model) {
		model.setIdentity(getIdentity());
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}
		return (LoyalityApplyAcceptedPaymentResponse) remote.remoteCallReturnObject(BASE_URL + "/loyalityApplyAcceptedPayment", LoyalityApplyAcceptedPaymentResponse.class, model);
	}
}
