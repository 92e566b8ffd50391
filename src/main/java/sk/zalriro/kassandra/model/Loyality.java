package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * This class represents customer loyality section and contains informations about
 * his credits, discounts etc.
 */
public class Loyality extends BaseModelObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Equality rests on this alone: equals and hashCode read only id. Two instances with the same
     * id are therefore equal whatever their points, credit, vouchers or flags.
     */
    private Long id;
    private Long loyalityCard;
    private BigDecimal countPoint;
    private BigDecimal countCredit;
    /**
     * Starts as an empty list, but setVouchers may replace it with null.
     */
    private List<Voucher> vouchers = new LinkedList<Voucher>();
    /**
     * These flags are primitives, so they read false until set.
     */
    private boolean discountCreditAllowed;
    private boolean discountPointsAllowed;
    private boolean discountVoucherAllowed;


    /**
     * Getter method to get the id.
     *
     * @return the id of this class.
     */
    public Long getId() {
        return id;
    }

    /**
     * Setter method to set the id.
     *
     * @param id The id of this class to set.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Getter method to get the loyalityCard.
     *
     * @return the loyalityCard of this class.
     */
    public Long getLoyalityCard() {
        return loyalityCard;
    }

    /**
     * Setter method to set the loyalityCard.
     *
     * @param loyalityCard The loyalityCard of this class to set.
     */
    public void setLoyalityCard(Long loyalityCard) {
        this.loyalityCard = loyalityCard;
    }

    /**
     * Getter method to get the countPoint.
     *
     * @return the countPoint of this class.
     */
    public BigDecimal getCountPoint() {
        return countPoint;
    }

    /**
     * Setter method to set the countPoint.
     *
     * @param countPoint The countPoint of this class to set.
     */
    public void setCountPoint(BigDecimal countPoint) {
        this.countPoint = countPoint;
    }

    /**
     * Getter method to get the countCredit.
     *
     * @return the countCredit of this class.
     */
    public BigDecimal getCountCredit() {
        return countCredit;
    }

    /**
     * Setter method to set the countCredit.
     *
     * @param countCredit The countCredit of this class to set.
     */
    public void setCountCredit(BigDecimal countCredit) {
        this.countCredit = countCredit;
    }

    /**
     * Getter method to get the vouchers.
     *
     * @return the vouchers of this class.
     */
    public List<Voucher> getVouchers() {
        // Returns the live list, so a caller adding to it changes this object.
        return vouchers;
    }

    /**
     * Setter method to set the vouchers.
     *
     * @param vouchers The vouchers of this class to set.
     */
    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public boolean isDiscountCreditAllowed() {
        return discountCreditAllowed;
    }

    public void setDiscountCreditAllowed(boolean discountCreditAllowed) {
        this.discountCreditAllowed = discountCreditAllowed;
    }

    public boolean isDiscountPointsAllowed() {
        return discountPointsAllowed;
    }

    public void setDiscountPointsAllowed(boolean discountPointsAllowed) {
        this.discountPointsAllowed = discountPointsAllowed;
    }

    public boolean isDiscountVoucherAllowed() {
        return discountVoucherAllowed;
    }

    public void setDiscountVoucherAllowed(boolean discountVoucherAllowed) {
        this.discountVoucherAllowed = discountVoucherAllowed;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null id the hash is 31; with id 5 it is 31 + 5 = 36. Do not change id while the
        // object sits in a hash-based set or map, because its hash moves with the id.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Loyality other = (Loyality) obj;
        // Two instances whose ids are both null count as equal, so objects without ids collapse
        // into one entry in a set.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
