/*
 * A serializable request bean that holds an identity, the signed-in user and primary cashdesk ids,
 * an optional table id and a flag. Its setters store values unchecked and nothing is validated
 * here.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class BillsRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	/**
	 * The ids are primitive, so an instance whose setters were never called reports 0 rather than
	 * null.
	 */
	private long signedUserId;

	private long primaryCashdeskId;
	
	/**
	 * Boxed, unlike the two ids above, so it can be left null.
	 */
	private Long tableId;

	/**
	 * A Boolean, so it has three states; unboxing it while it is null throws NullPointerException.
	 */
	private Boolean alsoExternalAccounts;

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
	
	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	public Boolean getAlsoExternalAccounts() {
		return alsoExternalAccounts;
	}

	public void setAlsoExternalAccounts(Boolean alsoExternalAccounts) {
		this.alsoExternalAccounts = alsoExternalAccounts;
	}

}
