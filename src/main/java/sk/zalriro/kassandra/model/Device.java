/*
 * Device with an id, a code and an identity, exposed through getters only.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class Device extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String code;

	private String identity;

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getIdentity() {
		return identity;
	}

}
