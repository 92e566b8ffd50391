/*
 * Serializable request holding an old and a new OpenedBill, an identity, a primary cashdesk id, a
 * user id and a flag about the old bill. Accessors read or replace fields by reference, without
 * copying or checking.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class OnlineSplitAndStoreRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String identity;

	/**
	 * Defaults to false, so a request built without calling setOldOpenedBillIsOnline reports the
	 * old bill as not online.
	 */
	private boolean oldOpenedBillIsOnline = false;
	private OpenedBill oldOpenedBill;
	private OpenedBill newOpenedBill;
	private Long primaryCashdeskId;
	private Long userId;
	
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	/**
	 * Uses the is prefix because the field is a primitive boolean, which is the form JavaBean
	 * introspection expects. Renaming this method changes the property name derived from it.
	 */
	public boolean isOldOpenedBillIsOnline() {
		return oldOpenedBillIsOnline;
	}
	public void setOldOpenedBillIsOnline(boolean oldOpenedBillIsOnline) {
		this.oldOpenedBillIsOnline = oldOpenedBillIsOnline;
	}
	public OpenedBill getOldOpenedBill() {
		return oldOpenedBill;
	}
	public void setOldOpenedBill(OpenedBill oldOpenedBill) {
		this.oldOpenedBill = oldOpenedBill;
	}
	public OpenedBill getNewOpenedBill() {
		return newOpenedBill;
	}
	public void setNewOpenedBill(OpenedBill newOpenedBill) {
		this.newOpenedBill = newOpenedBill;
	}
	public Long getPrimaryCashdeskId() {
		return primaryCashdeskId;
	}
	public void setPrimaryCashdeskId(Long primaryCashdeskId) {
		this.primaryCashdeskId = primaryCashdeskId;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
	
}
