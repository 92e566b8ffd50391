/*
 * Product category with an id, names, a number, an order position, a colour, a course reference
 * and three flags. It is a plain holder: every field has a getter and a setter, and no method
 * checks or links the values.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class PluCategory extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private String shortName;

	/**
	 * number and orderNumber are separate Integers, both possibly null; this class does not relate
	 * one to the other.
	 */
	private Integer number;

	private Integer orderNumber;

	private String backgroundColor;

	/**
	 * The course is referenced by id only, and nothing here checks that a Course with that id
	 * exists.
	 */
	private Long courseId;

	/** Starts true, like the ALLOWED column (default 1). */
	private boolean allowed = true;

	/**
	 * deleted is independent of allowed, so a category can be allowed and deleted at once; callers
	 * decide which flag wins.
	 */
	private boolean deleted;

	/**
	 * Defaults to false like every other primitive boolean here except allowed, which starts true.
	 */
	private boolean enforceNotes;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isEnforceNotes() {
		return enforceNotes;
	}

	public void setEnforceNotes(boolean enforceNotes) {
		this.enforceNotes = enforceNotes;
	}

}
