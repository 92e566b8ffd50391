/*
 * Synchronises bills with the server under the Synchro path. It sends bill state, fires notes,
 * obtains new transaction ids and fetches bills by transaction id or by an external bill id. The
 * bill-carrying requests get the identity and a defaulted primary cashdesk id. synchroRequest also
 * fills a missing control string on the opened bill before sending. Its flag overload sets the
 * DO_NOT_CALC_PLU_SUMS request flag and then delegates to it.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.model.BillViaTransactionRequest;
import sk.zalriro.kassandra.model.GetKassandraOpenedBillRequest;
import sk.zalriro.kassandra.model.NotificationFlag;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.remote.base.Remote;
import sk.zalriro.kassandra.util.AccountingUtils;

public class SynchroRemote extends Remote {
	/**
	 * Records control-string failures before they are rethrown.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	public static final String BASE_URL = "Synchro";
	
	public SynchroRemote(Context context) {
		super(context);
	}

	/**
	 * @param doNotCalcPluSums hodnota request-flagu DO_NOT_CALC_PLU_SUMS, ktory sa nasetuje do requestu
	 */
	public SynchroResponse synchroRequest(SynchroRequest model, boolean doNotCalcPluSums) {
		// Updates the request's flag list in place, so the caller's model keeps the flag after the
		// call.
		boolean doNotCalcFlagFound = false;
		// Only the first flag with this name is rewritten, because of the break. Any later
		// duplicates keep their values.
		for (NotificationFlag current : model.getOthersRequestFlags()) {
			if (current.getName().equals("DO_NOT_CALC_PLU_SUMS")) {
				// The values are cleared first, so the flag always carries exactly one boolean,
				// e.g. [true] after a call with true.
				current.getValues().clear();
				current.getValues().add(doNotCalcPluSums);
				doNotCalcFlagFound = true;
				break;
			}
		}
		// When no flag of that name exists, one is appended holding the single boolean.
		if (!doNotCalcFlagFound) {
			NotificationFlag newFlag = new NotificationFlag();
			newFlag.setName("DO_NOT_CALC_PLU_SUMS");
			newFlag.getValues().add(doNotCalcPluSums);
			model.getOthersRequestFlags().add(newFlag);
		}
		// Delegates so the identity, cashdesk id and control string are prepared in one place.
		return synchroRequest(model);
	}

	public SynchroResponse synchroRequest(SynchroRequest model) {
		model.setIdentity(getIdentity());
		//-- nasetovat primaryId do modelu, ak je setnuty
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}

		// A control string is generated only when there is an opened bill without one. It is
		// derived from the bill's id, name and creation time, and an existing string is never
		// replaced.
		if ((model.getOpenedBill() != null) && (model.getOpenedBill().getControlString() == null)) {
			try {
				model.getOpenedBill().setControlString(AccountingUtils.generateControlString(model.getOpenedBill().getId(),
						model.getOpenedBill().getName(), model.getOpenedBill().getCreated()));
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new IllegalStateException(ex.getMessage(), ex);
			}
		}

		// The remote call happens only after identity, cashdesk id and control string are in
		// place.
		return (SynchroResponse) remote.remoteCallReturnObject(BASE_URL + "/synchroRequest", SynchroResponse.class, model);
	}
	
	/**
	 * Prepared like synchroRequest but without control string generation. It uses the AndThrow
	 * variant, so IOException reaches the caller.
	 */
	public ReturnMessage fireNote(SynchroRequest model) throws IOException {
		model.setIdentity(getIdentity());
		//-- nasetovat primaryId do modelu, ak je setnuty
		String sPrimeryCashId = PreferenceManager.getDefaultSharedPreferences(context).getString("kassandra.primaryCashdeskId", null);
		if ((sPrimeryCashId != null) && (model.getPrimaryCashdeskId() == null)) {
			model.setPrimaryCashdeskId(Long.valueOf(sPrimeryCashId));
		}
		return (ReturnMessage) remote.remoteCallReturnObjectAndThrow(BASE_URL + "/fireNote", ReturnMessage.class, model);
	}

	public long getNewTransactionId() {
		Long resp = remote.remoteCallReturnLong(BASE_URL + "/getNewTransactionId", getIdentity());
		// -1 stands in for no response, so callers must check for it before using the id.
		return (resp != null) ? resp.longValue() : -1;
	}

	/**
	 * Builds its own request from the identity and the given transaction id, so no cashdesk id is
	 * added.
	 */
	public SynchroResponse getBillViaTransactionId(long transactionId) {
		BillViaTransactionRequest bvt = new BillViaTransactionRequest();
		bvt.setIdentity(getIdentity());
		bvt.setTransactionId(transactionId);
		return (SynchroResponse) remote.remoteCallReturnObject(BASE_URL + "/getBillViaTransactionId", SynchroResponse.class, bvt);
	}

	/**
	 * Builds its own request from the identity and the given bill id.
	 */
	public SynchroResponse getKassandraOpenedBill(long blueGastroBillId) {
		GetKassandraOpenedBillRequest kasOpenBill = new GetKassandraOpenedBillRequest();
		kasOpenBill.setIdentity(getIdentity());
		kasOpenBill.setBlueGastroBillId(blueGastroBillId);
		return (SynchroResponse) remote.remoteCallReturnObject(BASE_URL + "/getKassandraOpenedBill", SynchroResponse.class, kasOpenBill);
	}
}
