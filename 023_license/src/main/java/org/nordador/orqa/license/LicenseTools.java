/*
 * Formatting and comparison helpers for licence data. Hardware addresses become lowercase
 * colon-separated hex, address lists are searched by content, expiry dates are formatted in GMT,
 * and a licence is tested for CLI expiry dates that differ from its main ones.
 */
package org.nordador.orqa.license;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class LicenseTools {

	public static String hardwareAddressListToString(byte[][] hardwareAddresses) {
		StringBuilder result = new StringBuilder();
		for (byte[] hardwareAddress : hardwareAddresses) {
			if (result.length() > 0)
				result.append(", ");
			result.append(hardwareAddressToString(hardwareAddress));
		}
		return result.toString();
	}

	public static String hardwareAddressToString(byte[] hardwareAddress) {
		StringBuilder result = new StringBuilder();
		for (byte segment : hardwareAddress) {
			if (result.length() > 0)
				result.append(':');
			// %02x prints a negative byte as its unsigned value, so the bytes 0x00, 0x1a and
			// (byte) 0xff give 00:1a:ff.
			result.append(String.format("%02x", segment));
		}
		return result.toString();
	}
	
	/**
	 * Arrays.equals compares contents rather than references, so a freshly read address matches an
	 * equal one in the list.
	 */
	public static boolean addressListContainsAddress(byte[][] hardwareAddressesToCheck, byte[] hardwareAddressToLookFor) {
		for (byte[] hardwareAddress : hardwareAddressesToCheck)
			if (Arrays.equals(hardwareAddress, hardwareAddressToLookFor))
				return true;
		return false;
	}
	
	public static String expiryDateToString(Date expiryDate) {
		SimpleDateFormat expiryDateFormat = new SimpleDateFormat("MMMM d, yyyy");
		// Fixed to GMT so the printed day does not shift with the local time zone; month names
		// follow the default locale.
		expiryDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return expiryDateFormat.format(expiryDate);
	}
	
	public static boolean hasCliSpecificExpiryDate(ILicense license) {
		// An empty CLI date gives false. Otherwise the result is true when the CLI expiry differs
		// from the main expiry, or, when the two match, when a CLI grace date exists and differs
		// from the main grace date.
		if (license.getCliExpiryDate().isEmpty())
			return false;
		if (!license.getExpiryDate().equals(license.getCliExpiryDate()))
			return true;
		if (license.getGraceCliExpiryDate() == null)
			return false;
		return !Objects.equals(license.getGraceExpiryDate(), license.getGraceCliExpiryDate());
	}
	
}
