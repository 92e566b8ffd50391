package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Element type of LoyalityAcceptedPayment.recommendedDiscounts; the app reads no member of it.
 */
public class LoyalityDiscountItem extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

}
