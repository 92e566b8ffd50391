/*
 * Sends payment requests under the Payment path: querying the current payment options,
 * synchronising an opened bill, and paying a bill locally or online. Each method writes the
 * identity from Remote into the request. The three SynchroRequest methods also copy the primary
 * cashdesk id from the default shared preferences when the request has none. Each method returns
 * the response cast from the inherited remote helper.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import sk.zalriro.kassandra.model.PaymentRequest;
import sk.zalriro.kassandra.model.PaymentResponse;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.remote.base.Remote;

public class PaymentRemote extends Remote {
	/**
	 * Path prefix joined with "/" and the method name, e.g. Payment/payBill.
	 */
	public static final String BASE_URL = "Payment";
	
	public PaymentRemote(Context context) {
		super(context);
	}

	/**
	 * Only the identity is stamped here, so no primary cashdesk id is defaulted for payment option
	 * queries.
	 */
	public PaymentResponse getActualPaymentOptions(PaymentRequest model) {
		model.setIdentity(getIdentity());
		return (PaymentResponse) remote.remoteCallReturnObject(BASE_URL + "/getActualPaymentOptions", PaymentResponse.class, model);
	}

	public SynchroResponse synchroRequestOpenedBill(SynchroRequest model) {
		model.setIdentity(getIdentity());
		//-- nasetovat primaryId do modelu, ak je setnuty
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		// A request that already carries a cashdesk id keeps it. A non-numeric preference value
		// throws NumberFormatException here, so the request is never sent.
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}
		return (SynchroResponse) remote.remoteCallReturnObject(BASE_URL + "/synchroRequestOpenedBill", SynchroResponse.class, model);
	}
	
	/**
	 * The same preparation as synchroRequestOpenedBill. Only the endpoint differs, and the
	 * response type is SynchroResponse as well.
	 */
	public SynchroResponse payBill(SynchroRequest model) {
		model.setIdentity(getIdentity());
		//-- nasetovat primaryId do modelu, ak je setnuty
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}
		return (SynchroResponse) remote.remoteCallReturnObject(BASE_URL + "/payBill", SynchroResponse.class, model);
	}

	/**
	 * The online variant of payBill, with identical request preparation, sent to
	 * Payment/payOnlineBill.
	 */
	public SynchroResponse payOnlineBill(SynchroRequest model) {
		model.setIdentity(getIdentity());
		//-- nasetovat primaryId do modelu, ak je setnuty
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}
		return (SynchroResponse) remote.remoteCallReturnObject(BASE_URL + "/payOnlineBill", SynchroResponse.class, model);
	}
}
