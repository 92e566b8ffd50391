/*
 * Request bean carrying an identity string, a user id, a cashdesk id and a bill amount; every
 * field starts null and the setters assign without checks, so a caller must fill each value it
 * needs before sending.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class PaymentRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;
	
	private Long idUser;
	
	private Long cashdeskId ;
	
	private BigDecimal billAmount;
	
	
	

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public Long getIdUser() {
		return idUser;
	}

	public void setIdUser(Long idUser) {
		this.idUser = idUser;
	}

	public Long getCashdeskId() {
		return cashdeskId;
	}

	public void setCashdeskId(Long cashdeskId) {
		this.cashdeskId = cashdeskId;
	}

	public BigDecimal getBillAmount() {
		return billAmount;
	}

	public void setBillAmount(BigDecimal billAmount) {
		this.billAmount = billAmount;
	}

	
	
	

}
