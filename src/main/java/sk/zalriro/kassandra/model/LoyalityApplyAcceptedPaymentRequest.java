package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * This class represents request object for applying of accepted loyality payment.
 */
public class LoyalityApplyAcceptedPaymentRequest extends BaseModelObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String identity;
    /**
     * The bill and the accepted payment are separate references, and nothing here checks that they
     * belong together.
     */
    private OpenedBill openedBill;
    /**
     * The whole accepted payment, including its lists and ReturnMessage, is held by reference and
     * serialized with this request.
     */
    private LoyalityAcceptedPayment loyalityAcceptedPayment;
    /**
     * This is a Long, as in LoyalityAcceptPaymentRequest.
     */
    private Long primaryCashdeskId;

    /**
     * Getter method to get the identity.
     *
     * @return the identity of this class.
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Setter method to set the identity.
     *
     * @param identity The identity of this class to set.
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Getter method to get the openedBill.
     *
     * @return the openedBill of this class.
     */
    public OpenedBill getOpenedBill() {
        return openedBill;
    }

    /**
     * Setter method to set the openedBill.
     *
     * @param openedBill The openedBill of this class to set.
     */
    public void setOpenedBill(OpenedBill openedBill) {
        this.openedBill = openedBill;
    }

    /**
     * Getter method to get the loyalityAcceptedPayment.
     *
     * @return the loyalityAcceptedPayment of this class.
     */
    public LoyalityAcceptedPayment getLoyalityAcceptedPayment() {
        return loyalityAcceptedPayment;
    }

    /**
     * Setter method to set the loyalityAcceptedPayment.
     *
     * @param loyalityAcceptedPayment The loyalityAcceptedPayment of this class to set.
     */
    public void setLoyalityAcceptedPayment(LoyalityAcceptedPayment loyalityAcceptedPayment) {
        this.loyalityAcceptedPayment = loyalityAcceptedPayment;
    }

	public Long getPrimaryCashdeskId() {
		return primaryCashdeskId;
	}

	public void setPrimaryCashdeskId(Long primaryCashdeskId) {
		this.primaryCashdeskId = primaryCashdeskId;
	}
}
