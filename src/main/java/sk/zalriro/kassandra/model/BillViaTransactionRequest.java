/*
 * A request bean carrying a caller identity string and a transaction id, with plain accessors and
 * no validation.
 */
package sk.zalriro.kassandra.model;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class BillViaTransactionRequest extends BaseModelObject {

	private static final long serialVersionUID = 865532489259311557L;

	private String identity;
	/**
	 * Boxed, so it reads null until set.
	 */
	private Long transactionId;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public Long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(Long transactionId) {
		this.transactionId = transactionId;
	}

}
