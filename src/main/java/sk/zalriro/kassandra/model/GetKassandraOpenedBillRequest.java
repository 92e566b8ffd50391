/*
 * Request that carries a device identity and a bill id; it has setters only.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class GetKassandraOpenedBillRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	private Long blueGastroBillId;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setBlueGastroBillId(Long blueGastroBillId) {
		this.blueGastroBillId = blueGastroBillId;
	}

}
