/*
 * A serializable request for a closing: an identity, a closing type, a primary cashdesk id and a
 * user id. All four are boxed and read null until set.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class ClosingRequest extends BaseModelObject implements Serializable {

	/**
	 * Known values for closingType. setClosingType accepts any Integer, including null, without
	 * checking it against these.
	 */
	public static final int TYPE_DAILY_CLOSING = 1;
	public static final int TYPE_MONTHLY_CLOSING = 2;

	private static final long serialVersionUID = 1L;

	private String identity;
	private Integer closingType;
	private Long primaryCashdeskId;
	private Long userId;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public Integer getClosingType() {
		return closingType;
	}

	public void setClosingType(Integer closingType) {
		this.closingType = closingType;
	}

	public Long getPrimaryCashdeskId() {
		return primaryCashdeskId;
	}

	public void setPrimaryCashdeskId(Long primaryCashdeskId) {
		this.primaryCashdeskId = primaryCashdeskId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

}
