package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Element type of LoyalityAcceptedPayment.statusGuestAccount; the app reads no member of it.
 */
public class LoyalityStatusGuest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

}
