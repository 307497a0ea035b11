package org.nordador.orqa.license;

/**
 * An orqa licence: who holds it, until when (dates as shown to the user), and the licence text.
 */
public interface ILicense {

	String getLicensee();

	String getExpiryDate();

	/** The expiry date of the command line use; empty if it has none of its own. */
	String getCliExpiryDate();

	/** The end of the grace period after the expiry date, or null. */
	String getGraceExpiryDate();

	/** The end of the grace period after the command line expiry date, or null. */
	String getGraceCliExpiryDate();

	String getLicenseCopy();

	boolean cliHasExpired();
}
