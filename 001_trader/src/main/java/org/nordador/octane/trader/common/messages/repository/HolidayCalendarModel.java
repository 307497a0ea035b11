package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.LocalDate;

/**
 * One holiday of a calendar zone.
 */
public class HolidayCalendarModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String zoneName;
	private LocalDate date;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	/**
	 * The date as a java.util.Date at the start of the day, or null if no date is set.
	 */
	public Date getUtilDate() {
		return date == null ? null : date.toDate();
	}
}
