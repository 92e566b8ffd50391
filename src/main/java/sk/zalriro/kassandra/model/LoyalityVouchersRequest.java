/*
 * Serializable request holding an identity string, two cashdesk ids, an OpenedBill and a guest
 * number. Accessors only read or replace fields, so the class enforces no required field and every
 * field starts null.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class LoyalityVouchersRequest extends BaseModelObject implements
		Serializable {

	private static final long serialVersionUID = 1L;
	private String identity;
	/**
	 * This field is an Integer while primaryCashdeskId is a Long, so moving a value between them
	 * needs an explicit conversion. Auto-unboxing either one while it is null throws
	 * NullPointerException.
	 */
	private Integer cashdeskId;
	private OpenedBill openedBill;
	private String guestNumber;
	private Long primaryCashdeskId;
	

	public Long getPrimaryCashdeskId() {
		return primaryCashdeskId;
	}

	public void setPrimaryCashdeskId(Long primaryCashdeskId) {
		this.primaryCashdeskId = primaryCashdeskId;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public Integer getCashdeskId() {
		return cashdeskId;
	}

	public void setCashdeskId(Integer cashdeskId) {
		this.cashdeskId = cashdeskId;
	}

	public OpenedBill getOpenedBill() {
		return openedBill;
	}

	public void setOpenedBill(OpenedBill openedBill) {
		this.openedBill = openedBill;
	}

	public String getGuestNumber() {
		return guestNumber;
	}

	public void setGuestNumber(String guestNumber) {
		this.guestNumber = guestNumber;
	}

}
