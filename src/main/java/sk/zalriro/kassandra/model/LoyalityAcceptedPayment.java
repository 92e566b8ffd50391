package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * This class represents result of payment process.
 */
public class LoyalityAcceptedPayment extends BaseModelObject implements Serializable {
    /**
     * Every list starts empty, so a fresh result can be filled with add calls without null checks.
     * The setters may still install null.
     */
    private static final long serialVersionUID = 1L;

    private Long extSysId;
    private String guestNumber;
    /**
     * Three separate point counts. This class keeps no sum or other link between them in step.
     */
    private Integer creditPoints;
    private Integer creditPointsOfThisTransaction;
    private Integer totalCreditPoints;
    /**
     * Likewise, priceOfCredit, credit and totalCredit are each set on their own, and nothing here
     * relates them.
     */
    private BigDecimal priceOfCredit;
    private BigDecimal credit;
    private BigDecimal totalCredit;
    private String motivationalMessage;
    private ReturnMessage returnMessage;
    /**
     * For Java serialization to succeed, ReturnMessage and the element types of these lists must
     * be serializable too.
     */
    private List<LoyalityDiscountItem> recommendedDiscounts = new LinkedList<LoyalityDiscountItem>();
    private List<LoyalityShortItem> newBillItems = new LinkedList<LoyalityShortItem>();
    private List<LoyalityVoucher> vouchers = new LinkedList<LoyalityVoucher>();
    private List<LoyalityStatusGuest> statusGuestAccount = new LinkedList<LoyalityStatusGuest>();
    /**
     * This is a Boolean wrapper, so null is a third state apart from false. Unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean overdrawnCredit;
    private String customerName;

    /**
     * Getter method to get the extSysId.
     *
     * @return the extSysId of this class.
     */
    public Long getExtSysId() {
        return extSysId;
    }

    /**
     * Setter method to set the extSysId.
     *
     * @param extSysId The extSysId of this class to set.
     */
    public void setExtSysId(Long extSysId) {
        this.extSysId = extSysId;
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
     * Getter method to get the recommendedDiscounts.
     *
     * @return the recommendedDiscounts of this class.
     */
    public List<LoyalityDiscountItem> getRecommendedDiscounts() {
        return recommendedDiscounts;
    }

    /**
     * Setter method to set the recommendedDiscounts.
     *
     * @param recommendedDiscounts The recommendedDiscounts of this class to set.
     */
    public void setRecommendedDiscounts(List<LoyalityDiscountItem> recommendedDiscounts) {
        this.recommendedDiscounts = recommendedDiscounts;
    }

    /**
     * Getter method to get the newBillItems.
     *
     * @return the newBillItems of this class.
     */
    public List<LoyalityShortItem> getNewBillItems() {
        return newBillItems;
    }

    /**
     * Setter method to set the newBillItems.
     *
     * @param newBillItems The newBillItems of this class to set.
     */
    public void setNewBillItems(List<LoyalityShortItem> newBillItems) {
        this.newBillItems = newBillItems;
    }

    public Integer getCreditPoints() {
        return creditPoints;
    }

    public void setCreditPoints(Integer creditPoints) {
        this.creditPoints = creditPoints;
    }

    public BigDecimal getPriceOfCredit() {
        return priceOfCredit;
    }

    public void setPriceOfCredit(BigDecimal priceOfCredit) {
        this.priceOfCredit = priceOfCredit;
    }

    public BigDecimal getCredit() {
        return credit;
    }

    public void setCredit(BigDecimal credit) {
        this.credit = credit;
    }

    public Boolean getOverdrawnCredit() {
        return overdrawnCredit;
    }

    public void setOverdrawnCredit(Boolean overdrawnCredit) {
        this.overdrawnCredit = overdrawnCredit;
    }

    public List<LoyalityVoucher> getVouchers() {
        return vouchers;
    }

    public void setVouchers(List<LoyalityVoucher> vouchers) {
        this.vouchers = vouchers;
    }

    public Integer getCreditPointsOfThisTransaction() {
        return creditPointsOfThisTransaction;
    }

    public void setCreditPointsOfThisTransaction(Integer creditPointsOfThisTransaction) {
        this.creditPointsOfThisTransaction = creditPointsOfThisTransaction;
    }

    public Integer getTotalCreditPoints() {
        return totalCreditPoints;
    }

    public void setTotalCreditPoints(Integer totalCreditPoints) {
        this.totalCreditPoints = totalCreditPoints;
    }

    public BigDecimal getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(BigDecimal totalCredit) {
        this.totalCredit = totalCredit;
    }

    /**
     * Getter method to get the motivationalMessage.
     *
     * @return the motivationalMessage of this class.
     */
    public String getMotivationalMessage() {
        return motivationalMessage;
    }

    /**
     * Setter method to set the motivationalMessage.
     *
     * @param motivationalMessage The motivationalMessage of this class to set.
     */
    public void setMotivationalMessage(String motivationalMessage) {
        this.motivationalMessage = motivationalMessage;
    }

	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(ReturnMessage returnMessage) {
		this.returnMessage = returnMessage;
	}

	public List<LoyalityStatusGuest> getStatusGuestAccount() {
		return statusGuestAccount;
	}

	public void setStatusGuestAccount(List<LoyalityStatusGuest> statusGuestAccount) {
		this.statusGuestAccount = statusGuestAccount;
	}
	
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * The parameter is named name but sets customerName.
	 */
	public void setCustomerName(String name) {
		this.customerName = name;
	}
}
