/*
 * Cashdesk with an id, a name, a start-new-day value and its settings.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class Cashdesk extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	/**
	 * Kept as a String, and this class never parses or checks it.
	 */
	private String startNewDay;

	private CashdeskSettings cashdeskSettings;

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

	public String getStartNewDay() {
		return startNewDay;
	}

	public void setStartNewDay(String startNewDay) {
		this.startNewDay = startNewDay;
	}

	/**
	 * There is no setter, so this class never assigns cashdeskSettings; the getter returns null
	 * unless it was filled in from outside.
	 */
	public CashdeskSettings getCashdeskSettings() {
		return cashdeskSettings;
	}

}
