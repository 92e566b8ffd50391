package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * This class represent request object for accept loyality credit.
 */
public class LoyalityAcceptPaymentRequest extends BaseModelObject implements Serializable {
    /**
     * For Java serialization of this request to succeed, OpenedBill must be serializable as well.
     */
    private static final long serialVersionUID = 1L;

    private String identity;
    /**
     * The bill is held by reference as given, not copied. Later changes to that bill therefore
     * show up in this request.
     */
    private OpenedBill openedBill;
    private String guestNumber;
    /**
     * Vouchers here are plain strings, unlike the Voucher objects in Loyality. The list starts
     * empty, and the getter hands out this same list.
     */
    private List<String> vouchers = new LinkedList<String>();
    /**
     * maxCredit and maxPoints are wrapper types, so either may be null, which is distinct from
     * zero. This class sets neither limit itself.
     */
    private BigDecimal maxCredit;
    private Integer maxPoints;
    private String paymentType;
    /**
     * This is a Long, like the primaryCashdeskId of the other loyality requests.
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
     * Getter method to get the guestNumber.
     *
     * @return the guestNumber of this class.
     */
    public String getGuestNumber() {
        return guestNumber;
    }

    /**
     * Setter method to set the guestNumber.
     *
     * @param guestNumber The guestNumber of this class to set.
     */
    public void setGuestNumber(String guestNumber) {
        this.guestNumber = guestNumber;
    }

    /**
     * Getter method to get the paymentType.
     *
     * @return the paymentType of this class.
     */
    public String getPaymentType() {
        return paymentType;
    }

    /**
     * Setter method to set the paymentType.
     *
     * @param paymentType The paymentType of this class to set.
     */
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Getter method to get the maxPoints.
     *
     * @return the maxPoints of this class.
     */
    public Integer getMaxPoints() {
        return maxPoints;
    }

    /**
     * Setter method to set the maxPoints.
     *
     * @param maxPoints The maxPoints of this class to set.
     */
    public void setMaxPoints(Integer maxPoints) {
        this.maxPoints = maxPoints;
    }

    /**
     * Getter method to get the maxCredit.
     *
     * @return the maxCredit of this class.
     */
    public BigDecimal getMaxCredit() {
        return maxCredit;
    }

    /**
     * Setter method to set the maxCredit.
     *
     * @param maxCredit The maxCredit of this class to set.
     */
    public void setMaxCredit(BigDecimal maxCredit) {
        this.maxCredit = maxCredit;
    }

    /**
     * Getter method to get the vouchers.
     *
     * @return the vouchers of this class.
     */
    public List<String> getVouchers() {
        return vouchers;
    }

    /**
     * Setter method to set the vouchers.
     *
     * @param vouchers The vouchers of this class to set.
     */
    public void setVouchers(List<String> vouchers) {
        this.vouchers = vouchers;
    }

	public Long getPrimaryCashdeskId() {
		return primaryCashdeskId;
	}

	public void setPrimaryCashdeskId(Long primaryCashdeskId) {
		this.primaryCashdeskId = primaryCashdeskId;
	}
}
