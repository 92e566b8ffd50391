/*
 * Serializable response carrying an original OpenedBill, a new OpenedBill and a ReturnMessage,
 * each null until set.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class OnlineSplitAndStoreResponse extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private OpenedBill originalOpenedBill;
	private OpenedBill newOpenedBill;
	private ReturnMessage returnMessage;
	
	/**
	 * Returns the stored OpenedBill itself rather than a copy, so changes made through the result
	 * are seen by anyone else holding this response.
	 */
	public OpenedBill getOriginalOpenedBill() {
		return originalOpenedBill;
	}
	
	public void setOriginalOpenedBill(OpenedBill originalOpenedBill) {
		this.originalOpenedBill = originalOpenedBill;
	}
	
	public OpenedBill getNewOpenedBill() {
		return newOpenedBill;
	}
	
	public void setNewOpenedBill(OpenedBill newOpenedBill) {
		this.newOpenedBill = newOpenedBill;
	}
	
	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}
	
	public void setReturnMessage(ReturnMessage returnMessage) {
		this.returnMessage = returnMessage;
	}	

}
