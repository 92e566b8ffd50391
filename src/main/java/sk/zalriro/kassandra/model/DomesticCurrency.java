/*
 * Domestic currency, given by its code and its display sign, with no checks on either.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class DomesticCurrency extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String sign;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
