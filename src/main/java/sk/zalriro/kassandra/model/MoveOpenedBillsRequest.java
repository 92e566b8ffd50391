/*
 * Serializable request listing opened bill ids together with a target device id, a target user id
 * and a cashdesk-only flag. Accessors read or replace fields directly without checks.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class MoveOpenedBillsRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String identity;
	/**
	 * Empty LinkedList by default, so a fresh request carries no ids rather than null.
	 * getOpenedBillIds returns the live list, which lets callers add ids in place.
	 */
	private List<Long> openedBillIds = new LinkedList<Long>();
	/**
	 * Primitive boolean, so it defaults to false and can never be null, unlike the Long target ids
	 * below it.
	 */
	private boolean onlyToCashdesk = false;
	private Long toDeviceId;
	private Long toUserId;
	
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public List<Long> getOpenedBillIds() {
		return openedBillIds;
	}
	public void setOpenedBillIds(List<Long> openedBillIds) {
		this.openedBillIds = openedBillIds;
	}
	public boolean isOnlyToCashdesk() {
		return onlyToCashdesk;
	}
	public void setOnlyToCashdesk(boolean onlyToCashdesk) {
		this.onlyToCashdesk = onlyToCashdesk;
	}
	public Long getToDeviceId() {
		return toDeviceId;
	}
	public void setToDeviceId(Long toDeviceId) {
		this.toDeviceId = toDeviceId;
	}
	public Long getToUserId() {
		return toUserId;
	}
	public void setToUserId(Long toUserId) {
		this.toUserId = toUserId;
	}
}
