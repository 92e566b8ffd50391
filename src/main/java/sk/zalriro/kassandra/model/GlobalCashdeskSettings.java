/*
 * A serializable settings bean for cashdesk rounding values, VAT coefficient, bill-rounding
 * options and two PLU ids. It only stores values: no rounding is computed and no value is checked.
 * Every field is boxed and starts null, so readers must handle unset values.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class GlobalCashdeskSettings extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * BigDecimal values are immutable, so returning the stored reference from a getter cannot let
	 * a caller change these settings.
	 */
	private BigDecimal roundQuantity;
	private BigDecimal roundBillItemPrice;
	private BigDecimal roundCalculateVat;
	private BigDecimal roundUnitPrice;
	private Long pluIdTip;
	/**
	 * An Integer while the rounding fields beside it are BigDecimal. Unboxing it while it is still
	 * null throws NullPointerException.
	 */
	private Integer roundCoefficientVat;
    /**
     * Held as a BigDecimal, not an int. Code that needs an int must convert it, and must
     * null-check it first.
     */
    private BigDecimal billRoundDecimalPlaces; 
    /**
     * A Boolean, so null stays distinct from false; an if test on it while it is unset throws
     * NullPointerException.
     */
    private Boolean billRoundOn50ForCash;
    private BigDecimal billRoundCash;
    /**
     * Any Integer, including null, is stored; no set of allowed values is enforced here.
     */
    private Integer billRoundType;
    private Long billRoundPluId;

	public BigDecimal getRoundQuantity() {
		return roundQuantity;
	}

	public void setRoundQuantity(BigDecimal roundQuantity) {
		this.roundQuantity = roundQuantity;
	}

	public BigDecimal getRoundBillItemPrice() {
		return roundBillItemPrice;
	}

	public void setRoundBillItemPrice(BigDecimal roundBillItemPrice) {
		this.roundBillItemPrice = roundBillItemPrice;
	}

	public BigDecimal getRoundCalculateVat() {
		return roundCalculateVat;
	}

	/**
	 * Stored as given, without rescaling or a null check.
	 */
	public void setRoundCalculateVat(BigDecimal roundCalculateVat) {
		this.roundCalculateVat = roundCalculateVat;
		
	}

	public BigDecimal getRoundUnitPrice() {
		return roundUnitPrice;
	}

	public void setRoundUnitPrice(BigDecimal roundUnitPrice) {
		this.roundUnitPrice = roundUnitPrice;
	}

	public Long getPluIdTip() {
		return pluIdTip;
	}

	public void setPluIdTip(Long pluIdTip) {
		this.pluIdTip = pluIdTip;
	}

	public Integer getRoundCoefficientVat() {
		return roundCoefficientVat;
	}

	public void setRoundCoefficientVat(Integer roundCoefficientVat) {
		this.roundCoefficientVat = roundCoefficientVat;
	}
	/**
	 * @return the billRoundDecimalPlaces
	 */
	public BigDecimal getBillRoundDecimalPlaces() {
		return billRoundDecimalPlaces;
	}

	/**
	 * @param billRoundDecimalPlaces the billRoundDecimalPlaces to set
	 */
	public void setBillRoundDecimalPlaces(BigDecimal billRoundDecimalPlaces) {
		this.billRoundDecimalPlaces = billRoundDecimalPlaces;
	}

	/**
	 * @return the billRoundOn50ForCash
	 */
	public Boolean getBillRoundOn50ForCash() {
		return billRoundOn50ForCash;
	}

	/**
	 * @param billRoundOn50ForCash the billRoundOn50ForCash to set
	 */
	public void setBillRoundOn50ForCash(Boolean billRoundOn50ForCash) {
		this.billRoundOn50ForCash = billRoundOn50ForCash;
	}

	/**
	 * @return the billRoundCash
	 */
	public BigDecimal getBillRoundCash() {
		return billRoundCash;
	}

	/**
	 * @param billRoundCash the billRoundCash to set
	 */
	public void setBillRoundCash(BigDecimal billRoundCash) {
		this.billRoundCash = billRoundCash;
	}

	/**
	 * @return the billRoundType
	 */
	public Integer getBillRoundType() {
		return billRoundType;
	}

	/**
	 * @param billRoundType the billRoundType to set
	 */
	public void setBillRoundType(Integer billRoundType) {
		this.billRoundType = billRoundType;
	}

	/**
	 * @return the billRoundPluId
	 */
	public Long getBillRoundPluId() {
		return billRoundPluId;
	}

	/**
	 * @param billRoundPluId the billRoundPluId to set
	 */
	public void setBillRoundPluId(Long billRoundPluId) {
		this.billRoundPluId = billRoundPluId;
	}
	
}
