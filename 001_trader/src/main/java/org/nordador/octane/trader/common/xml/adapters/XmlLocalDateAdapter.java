/*
 * Lets JAXB read and write Joda LocalDate fields as eight-digit yyyyMMdd strings, parsing on
 * unmarshal and printing on marshal with one shared formatter.
 */
package org.nordador.octane.trader.common.xml.adapters;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class XmlLocalDateAdapter extends  XmlAdapter<String, LocalDate> {
	
	/**
	 * Joda formatters are immutable, so one static instance can serve concurrent calls.
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyyMMdd");
	
	@Override
	public LocalDate unmarshal(String xmlText) throws Exception {	
		return LocalDate.parse(xmlText, DATE_FORMAT);
	}

	@Override
	public String marshal(LocalDate localDate) throws Exception {
		return DATE_FORMAT.print(localDate);
	}
	

}
