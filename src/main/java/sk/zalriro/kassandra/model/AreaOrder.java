package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Equality and hash use only areaId and cashdeskId, so base-list synchronisation can match
 * received rows against stored ones in a HashSet. orderNumber stays out of them: a row whose
 * order changed must still match, or it would be deleted right after being stored.
 */
public class AreaOrder extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long areaId;

	private Long cashdeskId;

	private Integer orderNumber;

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public Long getCashdeskId() {
		return cashdeskId;
	}

	public void setCashdeskId(Long cashdeskId) {
		this.cashdeskId = cashdeskId;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((areaId == null) ? 0 : areaId.hashCode());
		result = prime * result + ((cashdeskId == null) ? 0 : cashdeskId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AreaOrder other = (AreaOrder) obj;
		if (areaId == null) {
			if (other.areaId != null)
				return false;
		} else if (!areaId.equals(other.areaId))
			return false;
		if (cashdeskId == null) {
			if (other.cashdeskId != null)
				return false;
		} else if (!cashdeskId.equals(other.cashdeskId))
			return false;
		return true;
	}

}
