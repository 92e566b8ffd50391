/*
 * A serializable bean linking a cashdesk id to a user id. Its value equality covers both ids, so
 * instances can serve as keys in hash sets and maps. Either id may be null, and two null ids count
 * as equal.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class CashdeskUser extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long cashdeskId;
	private Long userId;

	public Long getCashdeskId() {
		return cashdeskId;
	}

	public void setCashdeskId(Long cashdeskId) {
		this.cashdeskId = cashdeskId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null ids hash as 0, so an instance with both ids null hashes to 31 * 31 = 961.
		result = prime * result + ((cashdeskId == null) ? 0 : cashdeskId.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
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
		CashdeskUser other = (CashdeskUser) obj;
		// Compares null-safely in both directions, so null matches only null.
		if (cashdeskId == null) {
			if (other.cashdeskId != null)
				return false;
		} else if (!cashdeskId.equals(other.cashdeskId))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

}
