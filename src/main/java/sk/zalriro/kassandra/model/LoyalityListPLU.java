/*
 * Serializable pair of a related PLU id and a BigDecimal quantity. Both are read and written
 * directly through plain accessors with no checks, so either may be null.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class LoyalityListPLU extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer relatedPluId;
	/**
	 * Compare quantities with compareTo, because equals reports 2 and 2.00 as different.
	 */
	private BigDecimal pluQuantity;

	public Integer getRelatedPluId() {
		return relatedPluId;
	}

	public void setRelatedPluId(Integer relatedPluId) {
		this.relatedPluId = relatedPluId;
	}

	public BigDecimal getPluQuantity() {
		return pluQuantity;
	}

	public void setPluQuantity(BigDecimal pluQuantity) {
		this.pluQuantity = pluQuantity;
	}
	

}
