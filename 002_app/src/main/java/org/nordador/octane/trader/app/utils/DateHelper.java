package org.nordador.octane.trader.app.utils;

import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Date helpers for the trade screens.
 */
public class DateHelper {

	private DateHelper() {
	}

	/**
	 * Today at midnight, e.g. the start value of a date spinner.
	 */
	public static Date getDateOnly() {
		return new LocalDate().toDate();
	}
}
