/*
 * Lets JAXB carry java.sql.Timestamp fields as yyyyMMdd HH:mm:ss text, converting through
 * LocalDateTime in both directions.
 */
package org.nordador.octane.trader.common.xml.adapters;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class XmlTimestampAdapter extends  XmlAdapter<String, Timestamp> {

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");
	
	@Override
	public Timestamp unmarshal(String xmlText) throws Exception {
		LocalDateTime dateTime = LocalDateTime.parse(xmlText, DATE_FORMAT);
		return Timestamp.valueOf(dateTime);
	}

	@Override
	public String marshal(Timestamp timestamp) throws Exception {
		// The pattern stops at whole seconds, so any fractional part of the timestamp is dropped
		// from the text.
		return timestamp.toLocalDateTime().format(DATE_FORMAT);
	}
	

}
