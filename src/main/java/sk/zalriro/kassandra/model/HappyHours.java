/*
 * A happy-hours window for one cashdesk on one weekday, stored as plain values that this class
 * neither parses nor validates.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Happy hours of a cashdesk. dayOfWeek 1 = Monday .. 7 = Sunday; timeFrom and timeTo are
 * "HH:mm[:ss]" strings. Not final: HappyHoursProvider.LocalHappyHours extends it.
 */
public class HappyHours extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Long cashdeskId;

	/**
	 * An Integer, so it may be null; nothing here enforces the 1 to 7 range.
	 */
	private Integer dayOfWeek;

	/**
	 * Times stay as text, for example "11:00" to "13:30"; nothing here checks that timeFrom comes
	 * before timeTo.
	 */
	private String timeFrom;

	private String timeTo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCashdeskId() {
		return cashdeskId;
	}

	public void setCashdeskId(Long cashdeskId) {
		this.cashdeskId = cashdeskId;
	}

	public Integer getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(Integer dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

}
