/*
 * Course with an id, a name, a code, a background colour, an order position and a system flag, all
 * held as plain readable and writable values.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class Course extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private String code;

	/**
	 * The colour is a String that this class never parses or checks.
	 */
	private String backgroundColor;

	/**
	 * An Integer, so it can be null when no position is set; callers that sort on it must handle
	 * that.
	 */
	private Integer orderNumber;

	/**
	 * Defaults to false, so a Course built here is not a system course until setSystem(true) is
	 * called.
	 */
	private boolean system;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

}
