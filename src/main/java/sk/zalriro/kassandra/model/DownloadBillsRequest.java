/*
 * A serializable request bean that bundles an identity, the signed-in user and primary cashdesk
 * ids, and a list of OpenedBill. The ids are primitive and read 0 until set.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class DownloadBillsRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	private long signedUserId;

	private long primaryCashdeskId;

	/**
	 * Null until set. The setter keeps the caller's list reference rather than a copy of its
	 * contents.
	 */
	private List<OpenedBill> listOpenedBills;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public long getSignedUserId() {
		return signedUserId;
	}

	public void setSignedUserId(long signedUserId) {
		this.signedUserId = signedUserId;
	}

	public long getPrimaryCashdeskId() {
		return primaryCashdeskId;
	}

	public void setPrimaryCashdeskId(long primaryCashdeskId) {
		this.primaryCashdeskId = primaryCashdeskId;
	}

	public List<OpenedBill> getListOpenedBills() {
		return listOpenedBills;
	}

	public void setListOpenedBills(List<OpenedBill> listOpenedBills) {
		this.listOpenedBills = listOpenedBills;
	}

}
