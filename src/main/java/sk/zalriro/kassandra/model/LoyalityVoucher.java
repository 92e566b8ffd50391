/*
 * Loyalty voucher with a code, a name, a maximum quantity and a used quantity.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class LoyalityVoucher extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	/**
	 * Both counts are Integers and may be null. This class does not check that usedQuantity stays
	 * at or below maxQuantity.
	 */
	private Integer maxQuantity;

	private Integer usedQuantity;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(Integer maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public Integer getUsedQuantity() {
		return usedQuantity;
	}

	public void setUsedQuantity(Integer usedQuantity) {
		this.usedQuantity = usedQuantity;
	}

}
