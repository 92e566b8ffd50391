/*
 * Serializable bean for one table of an area: its id, the id of the area it belongs to, a table
 * number, a name, and the allowed and deleted flags. It has plain getters and setters only, so
 * nothing is validated or derived here.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class TableOnArea extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Long areaId;

	private Integer tableNumber;

	private String tableName;

	/** Starts true, like the ALLOWED column (default 1). */
	private boolean allowed = true;

	/**
	 * Starts false, so a new table counts as allowed and not deleted.
	 */
	private boolean deleted;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public Integer getTableNumber() {
		return tableNumber;
	}

	public void setTableNumber(Integer tableNumber) {
		this.tableNumber = tableNumber;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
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

}
