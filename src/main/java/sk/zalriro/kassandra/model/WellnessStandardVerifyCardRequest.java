/*
 * Serializable request with an identity and a card number to verify. It has only setters, so the
 * class never reads its fields back.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class WellnessStandardVerifyCardRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	private String cardNumber;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

}
