package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * This class represents a request object for required customer account information.
 */
public class LoyalityAccountInfoRequest extends BaseModelObject implements Serializable {
    /**
     * A plain holder; the identity string is passed along unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String identity;
    /**
     * This is an Integer while primaryCashdeskId is a Long. They are separate fields, and either
     * may be null.
     */
    private Integer cashdeskId;
    private String guestNumber;
    /**
     * guestNumber and voucherCode are both optional strings, and nothing here requires either to
     * be set.
     */
    private String voucherCode;
    private Long primaryCashdeskId;

    /**
     * Getter method to get the identity of user.
     *
     * @return the identity string of this class.
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Setter method to set the identity of user.
     *
     * @param identity The identity of this class to set.
     */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Getter method to get the number of cashdesk.
     *
     * @return the cashdeskId of this class.
     */
    public Integer getCashdeskId() {
        return cashdeskId;
    }

    /**
     * Setter method to set the number of cashdesk.
     *
     * @param cashdeskId The cashdeskId of this class to set.
     */
    public void setCashdeskId(Integer cashdeskId) {
        this.cashdeskId = cashdeskId;
    }

    /**
     * Getter method to get the guest number.
     *
     * @return the guestNumber of this class.
     */
    public String getGuestNumber() {
        return guestNumber;
    }

    /**
     * Setter method to set the guest number.
     *
     * @param guestNumber The guestNumber of this class to set.
     */
    public void setGuestNumber(String guestNumber) {
        this.guestNumber = guestNumber;
    }

    /**
     * Getter method to get the voucher code.
     *
     * @return the voucherCode of this class.
     */
    public String getVoucherCode() {
        return voucherCode;
    }

    /**
     * Setter method to set the voucher code.
     *
     * @param voucherCode The voucherCode of this class to set.
     */
    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

	public Long getPrimaryCashdeskId() {
		return primaryCashdeskId;
	}

	public void setPrimaryCashdeskId(Long primaryCashdeskId) {
		this.primaryCashdeskId = primaryCashdeskId;
	}
}
