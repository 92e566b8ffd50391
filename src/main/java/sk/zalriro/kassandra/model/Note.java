/*
 * Serializable record of an id, an Integer type code, a text and a Long kategoriaPluId, each
 * exposed through a plain getter and setter with no validation.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class Note extends BaseModelObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private Long id;
	/**
	 * Boxed Integer, so an unset type is null, and unboxing it to int throws NullPointerException.
	 */
	private Integer typeNote;
	private String text;
	private Long kategoriaPluId;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getTypeNote() {
		return typeNote;
	}
	public void setTypeNote(Integer typeNote) {
		this.typeNote = typeNote;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Long getKategoriaPluId() {
		return kategoriaPluId;
	}
	public void setKategoriaPluId(Long kategoriaPluId) {
		this.kategoriaPluId = kategoriaPluId;
	}	
	
}
