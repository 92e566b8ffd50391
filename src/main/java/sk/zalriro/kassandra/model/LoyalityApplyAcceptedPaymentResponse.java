/*
 * Serializable holder pairing an OpenedBill with a ReturnMessage. Each accessor reads or replaces
 * a field by reference, with no copying or validation, and both fields stay null until set.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class LoyalityApplyAcceptedPaymentResponse extends BaseModelObject
		implements Serializable {

	private static final long serialVersionUID = 1L;
	private OpenedBill openedBill;
	private ReturnMessage returnMessage;

	public OpenedBill getOpenedBill() {
		return openedBill;
	}

	public void setOpenedBill(OpenedBill openedBill) {
		this.openedBill = openedBill;
	}

	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(ReturnMessage returnMessage) {
		this.returnMessage = returnMessage;
	}
}
