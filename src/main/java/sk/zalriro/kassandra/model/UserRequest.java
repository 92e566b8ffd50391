/*
 * Serializable request holding an identity, a user name and a password. It has only setters, so
 * nothing in the class reads the values back.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class UserRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	private String userName;

	private String password;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
