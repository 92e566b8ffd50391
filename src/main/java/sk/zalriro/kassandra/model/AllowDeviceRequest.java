/*
 * Request that carries a device identity, a user name, a password and the ids of the cashdesks to
 * assign. It has setters and no getters.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class AllowDeviceRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	private String userName;

	private String password;

	private List<Long> assignedCashdeskIds = new ArrayList<>();

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Stores the caller's list object itself, so later changes to that list show up in the
	 * request; passing null replaces the empty default list.
	 */
	public void setAssignedCashdeskIds(List<Long> assignedCashdeskIds) {
		this.assignedCashdeskIds = assignedCashdeskIds;
	}

}
