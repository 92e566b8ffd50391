/*
 * Request bean for a synchronisation call, holding the caller's identity, primary cashdesk and
 * user id, a list of notification flags, two opened bills, a course and two boolean switches. The
 * flag list starts as an empty LinkedList, so the getter returns a list rather than null until
 * setOthersRequestFlags replaces it. The getter hands out the stored list itself, so callers can
 * add flags directly.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class SynchroRequest extends BaseModelObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identity;

    private Long primaryCashdeskId;

    private List<NotificationFlag> othersRequestFlags = new LinkedList<>();

    private OpenedBill openedBill;

    /**
     * Held apart from openedBill and set through its own setter; nothing in this class links or
     * compares the two bills.
     */
    private OpenedBill openedBillForCompare;

    private Long userId;

    /**
     * Both splitBill and onlineBill default to false when not set.
     */
    private boolean splitBill = false;

    private Course course;

    private boolean onlineBill = false;

    public String getIdentity() {
	return identity;
    }

    public void setIdentity(String identity) {
	this.identity = identity;
    }

    public OpenedBill getOpenedBill() {
	return openedBill;
    }

    public void setOpenedBill(OpenedBill openedBill) {
	this.openedBill = openedBill;
    }

    public List<NotificationFlag> getOthersRequestFlags() {
	return othersRequestFlags;
    }

    /**
     * Replaces the list reference outright; passing null makes the getter return null from then
     * on.
     */
    public void setOthersRequestFlags(List<NotificationFlag> othersRequestFlags) {
	this.othersRequestFlags = othersRequestFlags;
    }

    public Long getUserId() {
	return userId;
    }

    public void setUserId(Long userId) {
	this.userId = userId;
    }

    public boolean isSplitBill() {
	return splitBill;
    }

    public void setSplitBill(boolean splitBill) {
	this.splitBill = splitBill;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Long getPrimaryCashdeskId() {
	return primaryCashdeskId;
    }

    public void setPrimaryCashdeskId(Long primaryCashdeskId) {
	this.primaryCashdeskId = primaryCashdeskId;
    }

    public OpenedBill getOpenedBillForCompare() {
        return openedBillForCompare;
    }

    public void setOpenedBillForCompare(OpenedBill openedBillForCompare) {
        this.openedBillForCompare = openedBillForCompare;
    }

    public boolean isOnlineBill() {
        return onlineBill;
    }

    public void setOnlineBill(boolean onlineBill) {
        this.onlineBill = onlineBill;
    }

}
