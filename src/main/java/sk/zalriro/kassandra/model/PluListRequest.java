/*
 * Request for a page of a list, carrying a device identity, a page number and a page size; it has
 * setters only.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class PluListRequest extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identity;

	/**
	 * Both paging values are Integers, so they may stay null if never set, and this class checks
	 * no range.
	 */
	private Integer pageNum;

	private Integer pageCount;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

}
