/*
 * Request that carries a device identity and an app version number; it has setters only.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class KassandraVersionRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	private Integer kassandraVersion;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setKassandraVersion(Integer kassandraVersion) {
		this.kassandraVersion = kassandraVersion;
	}

}
