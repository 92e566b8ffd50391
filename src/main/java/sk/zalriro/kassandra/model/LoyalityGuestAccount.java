/*
 * Serializable holder of one guest account: text fields, BigDecimal point and credit amounts, a
 * registration Date, a single LoyalityVoucher and a ReturnMessage. Every accessor reads or writes
 * its field directly with no validation, so any field may be null, and objects passed in or handed
 * out are shared rather than copied.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class LoyalityGuestAccount extends BaseModelObject implements
		Serializable {

	/**
	 * Fixed at 1, so serialized forms are tied to this value; changing it makes instances
	 * serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String actualGuestStatus;
	private String guestNumber;
	private String motivationalMessage;
	/**
	 * Amounts are BigDecimal, so compare them with compareTo: equals treats 5.0 and 5.00 as
	 * different because their scales differ.
	 */
	private BigDecimal actualPoints;
	private BigDecimal actualCredit;
	private String guestName;
	/**
	 * Date is mutable and the getter and setter pass the same instance, so altering the returned
	 * object alters this account.
	 */
	private Date guestRegistration;
	private LoyalityVoucher voucher;
	private ReturnMessage returnMessage;

	public BigDecimal getPossiblePointsInCredit() {
		return possiblePointsInCredit;
	}

	public void setPossiblePointsInCredit(BigDecimal possiblePointsInCredit) {
		this.possiblePointsInCredit = possiblePointsInCredit;
	}

	public BigDecimal getPossibleCredit() {
		return possibleCredit;
	}

	public void setPossibleCredit(BigDecimal possibleCredit) {
		this.possibleCredit = possibleCredit;
	}

	/**
	 * These fields are declared below their accessors, but Java field scope covers the whole
	 * class, so the position has no effect.
	 */
	private BigDecimal possibleCredit;
	private BigDecimal possiblePointsInCredit;

	public String getActualGuestStatus() {
		return actualGuestStatus;
	}

	public void setActualGuestStatus(String actualGuestStatus) {
		this.actualGuestStatus = actualGuestStatus;
	}

	public BigDecimal getActualPoints() {
		return actualPoints;
	}

	public void setActualPoints(BigDecimal actualPoints) {
		this.actualPoints = actualPoints;
	}

	public BigDecimal getActualCredit() {
		return actualCredit;
	}

	public void setActualCredit(BigDecimal actualCredit) {
		this.actualCredit = actualCredit;
	}

	public String getMotivationalMessage() {
		return motivationalMessage;
	}

	public void setMotivationalMessage(String motivationalMessage) {
		this.motivationalMessage = motivationalMessage;
	}

	public Date getGuestRegistration() {
		return guestRegistration;
	}

	public void setGuestRegistration(Date guestRegistration) {
		this.guestRegistration = guestRegistration;
	}

	public String getGuestNumber() {
		return guestNumber;
	}

	public void setGuestNumber(String guestNumber) {
		this.guestNumber = guestNumber;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public LoyalityVoucher getVoucher() {
		return voucher;
	}

	public void setVoucher(LoyalityVoucher voucher) {
		this.voucher = voucher;
	}

	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(ReturnMessage returnMessage) {
		this.returnMessage = returnMessage;
	}

}
