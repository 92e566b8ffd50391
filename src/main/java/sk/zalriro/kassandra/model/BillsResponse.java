/*
 * A serializable response bean that pairs a list of OpenedBill with a ReturnMessage.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class BillsResponse extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts null rather than empty, so callers must null-check it before iterating.
	 */
	private List<OpenedBill> listOpenedBill;
	private ReturnMessage returnMessage;

	public List<OpenedBill> getListOpenedBill() {
		return listOpenedBill;
	}

	public void setListOpenedBill(List<OpenedBill> listOpenedBill) {
		this.listOpenedBill = listOpenedBill;
	}

	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(ReturnMessage returnMessage) {
		this.returnMessage = returnMessage;
	}

}
