/*
 * Describes one sellable item: its category, tax and cashdesk ids, code, name, two unit prices,
 * availability, ordering, a time window kept in both String and Integer form, search name, EAN and
 * half-portion settings. Each setter assigns only its own field, so the String and Integer time
 * forms are not kept in step here. Equality and hashing use only cashdeskId and id, so two objects
 * with the same pair are equal whatever their names or prices, and the same id under another
 * cashdesk is a different item.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class Plu extends BaseModelObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long pluCategoryId;

    private Long dphId;

    private Integer code;

    private String name;

    private String type;

    private BigDecimal unitPrice;

    private BigDecimal unitPrice2;

    private Long cashdeskId;

    /**
     * Defaults to true, so a new item is allowed until set otherwise.
     */
    private boolean allowed = true;

    private Integer orderNumber;

    private boolean pluDm = false;

    private String pluDmTimeFrom;

    private String pluDmTimeTo;

    /**
     * No realization date until one is set.
     */
    private Date dateRealizationDm = null;

    private Integer pluDmIntTimeFrom;

    private Integer pluDmIntTimeTo;

    private boolean separator = false;

    private String nameForSearch;

    private String ean;

    private boolean wholeQuantity = false;

    private boolean halfPortionAllowed = false;

    /**
     * Both half-portion percentages start at BigDecimal.ZERO rather than null, so the getters
     * return a value unless a setter is given null.
     */
    private BigDecimal halfPortionAmountPerc = BigDecimal.ZERO;

    private BigDecimal halfPortionPricePerc = BigDecimal.ZERO;

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    public Long getPluCategoryId() {
	return pluCategoryId;
    }

    public void setPluCategoryId(Long pluCategoryId) {
	this.pluCategoryId = pluCategoryId;
    }

    public Long getDphId() {
	return dphId;
    }

    public void setDphId(Long dphId) {
	this.dphId = dphId;
    }

    public Integer getCode() {
	return code;
    }

    public void setCode(Integer code) {
	this.code = code;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public BigDecimal getUnitPrice() {
	return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
	this.unitPrice = unitPrice;
    }

    public BigDecimal getUnitPrice2() {
	return unitPrice2;
    }

    public void setUnitPrice2(BigDecimal unitPrice2) {
	this.unitPrice2 = unitPrice2;
    }

    public Long getCashdeskId() {
	return cashdeskId;
    }

    public void setCashdeskId(Long cashdeskId) {
	this.cashdeskId = cashdeskId;
    }

    public boolean isAllowed() {
	return allowed;
    }

    public void setAllowed(boolean allowed) {
	this.allowed = allowed;
    }

    public Integer getOrderNumber() {
	return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
	this.orderNumber = orderNumber;
    }

    public boolean isPluDm() {
	return pluDm;
    }

    public void setPluDm(boolean pluDm) {
	this.pluDm = pluDm;
    }

    public String getPluDmTimeFrom() {
	return pluDmTimeFrom;
    }

    public void setPluDmTimeFrom(String pluDmTimeFrom) {
	this.pluDmTimeFrom = pluDmTimeFrom;
    }

    public String getPluDmTimeTo() {
	return pluDmTimeTo;
    }

    public void setPluDmTimeTo(String pluDmTimeTo) {
	this.pluDmTimeTo = pluDmTimeTo;
    }

    public Date getDateRealizationDm() {
	return dateRealizationDm;
    }

    public void setDateRealizationDm(Date dateRealizationDm) {
	this.dateRealizationDm = dateRealizationDm;
    }

    public Integer getPluDmIntTimeFrom() {
	return pluDmIntTimeFrom;
    }

    public void setPluDmIntTimeFrom(Integer pluDmIntTimeFrom) {
	this.pluDmIntTimeFrom = pluDmIntTimeFrom;
    }

    public Integer getPluDmIntTimeTo() {
	return pluDmIntTimeTo;
    }

    public void setPluDmIntTimeTo(Integer pluDmIntTimeTo) {
	this.pluDmIntTimeTo = pluDmIntTimeTo;
    }

    public boolean isSeparator() {
	return separator;
    }

    public void setSeparator(boolean separator) {
	this.separator = separator;
    }


    public String getNameForSearch() {
	return nameForSearch;
    }


    public void setNameForSearch(String nameForSearch) {
	this.nameForSearch = nameForSearch;
    }

    public String getEan() {
	return ean;
    }

    public void setEan(String ean) {
	this.ean = ean;
    }

    public boolean isWholeQuantity() {
	return wholeQuantity;
    }

    public void setWholeQuantity(boolean wholeQuantity) {
	this.wholeQuantity = wholeQuantity;
    }

    public boolean isHalfPortionAllowed() {
	return halfPortionAllowed;
    }

    public void setHalfPortionAllowed(boolean halfPortionAllowed) {
	this.halfPortionAllowed = halfPortionAllowed;
    }

    public BigDecimal getHalfPortionAmountPerc() {
	return halfPortionAmountPerc;
    }

    public void setHalfPortionAmountPerc(BigDecimal halfPortionAmountPerc) {
	this.halfPortionAmountPerc = halfPortionAmountPerc;
    }

    public BigDecimal getHalfPortionPricePerc() {
	return halfPortionPricePerc;
    }

    public void setHalfPortionPricePerc(BigDecimal halfPortionPricePerc) {
	this.halfPortionPricePerc = halfPortionPricePerc;
    }



    /**
     * Hashes the same two fields equals compares; a null counts as 0. With both null the result is
     * 31*31 = 961; with cashdeskId 1 and id 5 it is 31*(31+1)+5 = 997. Changing either field while
     * the object sits in a hash set or map leaves it under its old hash.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((cashdeskId == null) ? 0 : cashdeskId.hashCode());
	result = prime * result + ((id == null) ? 0 : id.hashCode());
	return result;
    }


    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// Requires the exact same runtime class, so an instance of a subclass never equals a plain Plu
	// even with matching ids.
	if (getClass() != obj.getClass())
	    return false;
	Plu other = (Plu) obj;
	// A null cashdeskId matches only another null; otherwise Long.equals decides. The id check
	// below follows the same rule.
	if (cashdeskId == null) {
	    if (other.cashdeskId != null)
		return false;
	} else if (!cashdeskId.equals(other.cashdeskId))
	    return false;
	if (id == null) {
	    if (other.id != null)
		return false;
	} else if (!id.equals(other.id))
	    return false;
	return true;
    }

}
