/*
 * Serializable response holding a list of LoyalityVoucher objects and a ReturnMessage.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class LoyalityVouchersResponse extends BaseModelObject implements
		Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty LinkedList, so getVouchers returns a non-null list until setVouchers
	 * stores null. The getter hands out the live list, so additions made by callers change this
	 * response.
	 */
	private List<LoyalityVoucher> vouchers = new LinkedList<LoyalityVoucher>();
	private ReturnMessage returnMessage;

	public List<LoyalityVoucher> getVouchers() {
		return vouchers;
	}

	public void setVouchers(List<LoyalityVoucher> vouchers) {
		this.vouchers = vouchers;
	}

	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(ReturnMessage returnMessage) {
		this.returnMessage = returnMessage;
	}

}
