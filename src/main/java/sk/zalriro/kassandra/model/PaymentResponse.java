/*
 * Server response holding the payment options list.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class PaymentResponse extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, with no setter here; the getter returns the live list.
	 */
	private List<PaymentOptions> paymentOptionsList = new ArrayList<>();

	public List<PaymentOptions> getPaymentOptionsList() {
		return paymentOptionsList;
	}

}
