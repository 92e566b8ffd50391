/*
 * Calls the server's Bills endpoints to query, download, store, split, move and cancel bills. Each
 * method stamps the device identity onto the caller's request object and posts it to BASE_URL plus
 * the method path. Replies that carry bill data are passed through
 * Version.applyBGVersionToRemoteObject before they are returned. The query methods fill in the
 * external-accounts flag from preferences when the caller left it null. The store and estimate
 * calls fill in the primary cashdesk ID the same way. Only the estimate, move and cancel calls use
 * remoteCallReturnObjectAndThrow and declare IOException.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.Version;
import sk.zalriro.kassandra.model.BillsRequest;
import sk.zalriro.kassandra.model.BillsResponse;
import sk.zalriro.kassandra.model.DownloadBillsRequest;
import sk.zalriro.kassandra.model.MoveOpenedBillsRequest;
import sk.zalriro.kassandra.model.OnlineSplitAndStoreRequest;
import sk.zalriro.kassandra.model.OnlineSplitAndStoreResponse;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.remote.base.Remote;

public class BillsRemote extends Remote {
	public final static String BASE_URL = "Bills";
	
	public BillsRemote(Context context) {
		super(context);
	}

	/**
	 * Reads the flag from the app's default shared preferences through KassandraApp.getInstance(),
	 * not the context field, and defaults to true when it is unset.
	 */
	private boolean alsoExternalBills() {
		return PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance())
													.getBoolean("kassandra.existBillsShowAlsoBillsFromExternalSystems"
																, true);
	}
	
	public BillsResponse getMyBillsFromServer(BillsRequest billssRequest) {
		billssRequest.setIdentity(getIdentity());

		// Only a null flag is replaced; an explicit false or true from the caller is kept.
		if (billssRequest.getAlsoExternalAccounts() == null)
			billssRequest.setAlsoExternalAccounts(alsoExternalBills());
		
		BillsResponse response = (BillsResponse)remote.remoteCallReturnObject(BASE_URL + "/getMyBillsFromServer", BillsResponse.class, billssRequest);
		// Runs on the decoded response before it reaches the caller; the same step follows every
		// call that returns bill data.
		Version.applyBGVersionToRemoteObject(response);
		return response;
	}

	public BillsResponse getBillsFromServer(BillsRequest billssRequest) {
		billssRequest.setIdentity(getIdentity());

		if (billssRequest.getAlsoExternalAccounts() == null)
			billssRequest.setAlsoExternalAccounts(alsoExternalBills());

		BillsResponse response = (BillsResponse)remote.remoteCallReturnObject(BASE_URL + "/getBillsFromServer", BillsResponse.class, billssRequest);
		Version.applyBGVersionToRemoteObject(response);
		return response;
	}

	public BillsResponse getFullBillsFromServer(BillsRequest billssRequest) {
		billssRequest.setIdentity(getIdentity());

		if (billssRequest.getAlsoExternalAccounts() == null)
			billssRequest.setAlsoExternalAccounts(alsoExternalBills());

		BillsResponse response = (BillsResponse)remote.remoteCallReturnObject(BASE_URL + "/getFullBillsFromServer", BillsResponse.class, billssRequest);
		Version.applyBGVersionToRemoteObject(response);
		return response;
	}

	/**
	 * Uses DownloadBillsRequest, and leaves the external-accounts flag alone.
	 */
	public BillsResponse downloadBills(DownloadBillsRequest billssRequest) {
		billssRequest.setIdentity(getIdentity());

		BillsResponse response = (BillsResponse)remote.remoteCallReturnObject(BASE_URL + "/downloadBills", BillsResponse.class, billssRequest);
		Version.applyBGVersionToRemoteObject(response);
		return response;
	}
	
	public SynchroResponse onlineStoreOpenedBill(SynchroRequest request) {
		request.setIdentity(getIdentity());

		// The preference holds the ID as a string, and Long.valueOf parses it, so a non-numeric
		// value throws NumberFormatException. An ID the caller already set is never overwritten.
		String sPrimaryCashdeskId = PreferenceManager.getDefaultSharedPreferences(context)
								.getString("kassandra.primaryCashdeskId", null);
		
		// ked je v nastaveniach zaregistrovana stacionarna pokladna, tak aj ulozim jej id ako primary
		if (sPrimaryCashdeskId != null && request.getPrimaryCashdeskId() == null) {
			Long primaryCashdeskId = Long.valueOf(sPrimaryCashdeskId);
			request.setPrimaryCashdeskId(primaryCashdeskId);
		}

		SynchroResponse response = (SynchroResponse)remote.remoteCallReturnObject(BASE_URL + "/onlineStoreOpenedBill", SynchroResponse.class, request);
		Version.applyBGVersionToRemoteObject(response);
		return response;
	}

	/**
	 * Fills in no primary cashdesk ID, unlike onlineStoreOpenedBill.
	 */
	public OnlineSplitAndStoreResponse onlineSplitAndStoreOpenedBill(OnlineSplitAndStoreRequest request) {
		request.setIdentity(getIdentity());

		OnlineSplitAndStoreResponse response = (OnlineSplitAndStoreResponse)remote.remoteCallReturnObject(BASE_URL + "/onlineSplitAndStoreOpenedBill"
																											, OnlineSplitAndStoreResponse.class
																											, request);
		Version.applyBGVersionToRemoteObject(response);
		return response;
	}

	/**
	 * Same primary cashdesk default as onlineStoreOpenedBill, but goes through the throwing remote
	 * call.
	 */
	public SynchroResponse createOnlineEstimatedBill(SynchroRequest request) throws IOException {
		request.setIdentity(getIdentity());

		String sPrimaryCashdeskId = PreferenceManager.getDefaultSharedPreferences(context)
													.getString("kassandra.primaryCashdeskId", null);
		
		// ked je v nastaveniach zaregistrovana stacionarna pokladna, tak aj ulozim jej id ako primary
		if (sPrimaryCashdeskId != null && request.getPrimaryCashdeskId() == null) {
			Long primaryCashdeskId = Long.valueOf(sPrimaryCashdeskId);
			request.setPrimaryCashdeskId(primaryCashdeskId);
		}

		SynchroResponse response = (SynchroResponse)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/createOnlineEstimatedBill", SynchroResponse.class, request);
		Version.applyBGVersionToRemoteObject(response);
		return response;
	}

	/**
	 * Returns the ReturnMessage as decoded, without the version step; moveOpenedBillsToCashdesk
	 * differs only in its endpoint.
	 */
	public ReturnMessage moveOpenedBills(MoveOpenedBillsRequest request) throws IOException {
		request.setIdentity(getIdentity());
		return (ReturnMessage)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/moveOpenedBills", ReturnMessage.class, request);
	}

	public ReturnMessage moveOpenedBillsToCashdesk(MoveOpenedBillsRequest request) throws IOException {
		request.setIdentity(getIdentity());
		return (ReturnMessage)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/moveOpenedBillsToCashdesk", ReturnMessage.class, request);
	}

	/**
	 * Takes a SynchroRequest, the same type as the store call.
	 */
	public ReturnMessage onlineCancelOpenedBill(SynchroRequest request) throws IOException {
		request.setIdentity(getIdentity());
		return (ReturnMessage)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/onlineCancelOpenedBill", ReturnMessage.class, request);
	}
	
}
