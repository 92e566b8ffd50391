package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Element type of LoyalityAcceptedPayment.newBillItems; the app reads no member of it.
 */
public class LoyalityShortItem extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

}
