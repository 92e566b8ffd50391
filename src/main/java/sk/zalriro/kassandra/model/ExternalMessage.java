/*
 * Message with an id, a creation date, a title, a subtitle and a body text.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.Date;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class ExternalMessage extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Date created;

	private String title;

	private String subtitle;

	private String message;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns the stored Date object itself, and Date is mutable, so a caller that changes it
	 * changes this message.
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * Keeps the caller's Date reference rather than a copy.
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
