package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Area of tables. sortName is the short name (column SHORT_NAME).
 */
public class Area extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private String sortName;

	/** Starts true, like the ALLOWED column (default 1). */
	private boolean allowed = true;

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

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

}
