package org.nordador.orqa.license;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.Logger;

/**
 * Holds this installation's licence state. A licence is obtained only from a lease the licence server grants and
 * this build can verify; the verification of a lease is not part of this build, so no lease is accepted. Until a
 * licence is held, {@link #getLicense()} is null and {@link #getLicenseError()} tells why.
 */
public class LicenseManager {

	private static final Logger LOG = Logger.getLogger(LicenseManager.class);

	/**
	 * Why there is no valid licence: a short title and a message.
	 */
	public static class LicenseException extends Exception {
		private static final long serialVersionUID = 1L;

		private final String title;

		public LicenseException(String title, String message) {
			super(message);
			this.title = title;
		}

		public String getTitle() {
			return title;
		}
	}

	private static boolean checked;
	private static ILicense license;
	private static LicenseException licenseError;

	private LicenseManager() {
	}

	public static synchronized ILicense getLicense() {
		check();
		return license;
	}

	public static synchronized LicenseException getLicenseError() {
		check();
		return licenseError;
	}

	private static void check() {
		if (checked) return;
		checked = true;
		license = null;
		if (LicenseServerClient.getLicenceServerAddress().isEmpty()) {
			licenseError = new LicenseException("Not licensed", "No licence server is set (system property orqa.server).");
			return;
		}
		try {
			LicenseServerClient.registerWithLicenceServer(true, false, PlatformUI.isWorkbenchRunning());
			licenseError = new LicenseException("Not licensed", "The licence server's lease can not be verified by this installation.");
		} catch (LicenseServerClient.RejectionException e) {
			licenseError = new LicenseException("Licence refused", "The licence server refused the licence: " + e.getMessage());
		} catch (Exception e) {
			LOG.error(e.getLocalizedMessage(), e);
			licenseError = new LicenseException("Not licensed", e.getMessage());
		}
	}

	/**
	 * Gets the hardware (MAC) addresses of this machine's network interfaces.
	 */
	public static byte[][] getLocalMachineHardwareAddresses() throws SocketException {
		List<byte[]> addresses = new ArrayList<>();
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces != null && interfaces.hasMoreElements()) {
			byte[] address = interfaces.nextElement().getHardwareAddress();
			if (address != null && address.length > 0 && !LicenseTools.addressListContainsAddress(addresses.toArray(new byte[0][]), address)) {
				addresses.add(address);
			}
		}
		return addresses.toArray(new byte[0][]);
	}
}
