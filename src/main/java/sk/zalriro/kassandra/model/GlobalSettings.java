/*
 * A serializable settings bean for table-visit timing. It starts with usable defaults, so an
 * instance is meaningful before any setter is called.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class GlobalSettings extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The defaults are enabled, levels 5, 10 and 15, and an extend time of 15. No unit appears in
	 * this code.
	 */
	private boolean visitTableEnabled = true;
	/**
	 * The setters accept null or any values, so nothing keeps first below second below third.
	 * Callers comparing these levels must handle both cases.
	 */
	private Integer visitTableFirstLevel = 5;
	private Integer visitTableSecondLevel = 10;
	private Integer visitTableThirdLevel = 15;
	private Integer visitTableExtendTime = 15;

	public boolean isVisitTableEnabled() {
		return visitTableEnabled;
	}

	public void setVisitTableEnabled(boolean visitTableEnabled) {
		this.visitTableEnabled = visitTableEnabled;
	}

	public Integer getVisitTableFirstLevel() {
		return visitTableFirstLevel;
	}

	public void setVisitTableFirstLevel(Integer visitTableFirstLevel) {
		this.visitTableFirstLevel = visitTableFirstLevel;
	}

	public Integer getVisitTableSecondLevel() {
		return visitTableSecondLevel;
	}

	public void setVisitTableSecondLevel(Integer visitTableSecondLevel) {
		this.visitTableSecondLevel = visitTableSecondLevel;
	}

	public Integer getVisitTableThirdLevel() {
		return visitTableThirdLevel;
	}

	public void setVisitTableThirdLevel(Integer visitTableThirdLevel) {
		this.visitTableThirdLevel = visitTableThirdLevel;
	}

	public Integer getVisitTableExtendTime() {
		return visitTableExtendTime;
	}

	public void setVisitTableExtendTime(Integer visitTableExtendTime) {
		this.visitTableExtendTime = visitTableExtendTime;
	}

}
