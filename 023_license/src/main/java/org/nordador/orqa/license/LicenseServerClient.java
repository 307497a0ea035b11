/*
 * Talks to the licence server named by the orqa.server system property. registerWithLicenceServer
 * posts this machine's hardware addresses, hostname and OS as headers and turns the JSON reply
 * into a ServerLease or a RejectionException, while deregisterFromLicenceServer posts the
 * addresses and hostname and ignores the outcome. Both build a fresh HTTP client for each request,
 * routed through the first proxy that the Eclipse proxy service selects for the URL. When that
 * proxy answers 407 and prompting is allowed, the user is asked for credentials on a separate
 * thread and the request is retried. Credentials that lead to an accepted reply are written back
 * to every proxy entry.
 */
package org.nordador.orqa.license;

import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicReference;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.internal.net.ProxyManager;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ui.UsernameAndPasswordDialog;

/**
 * Client used to request a licence lease from the licence server.
 */
public class LicenseServerClient {
	
	private static final Logger LOG = Logger.getLogger(LicenseServerClient.class);
	
	/**
	 * An empty or blank value turns off both registration and deregistration; see
	 * getLicenceServerAddress.
	 */
	private static final String ORQA_SERVER_PROPERTY = "orqa.server";
	private static final String REGISTRATION_ENDPOINT = "/api/license/register";
	private static final String DEREGISTRATION_ENDPOINT = "/api/license/deregister";
	/**
	 * Keys read from the JSON reply; result must equal OK, ignoring case, for a registration to be
	 * accepted.
	 */
	private static final String REGISTRATION_RESULT = "result";
	private static final String REGISTRATION_OK = "OK";
	private static final String REJECTION_REASON = "reason";
	private static final String LICENSEE = "licensee";
	private static final String LICENSE_COPY = "licenseCopy";
	private static final String LEASE_LENGTH_MINUTES = "leaseLength";
	private static final String HARDWARE_ADDRESSES_HEADER = "hardwareAddresses";
	private static final String HOSTNAME_HEADER = "hostname";
	private static final String OS_HEADER = "os";
	private static final String LEASE_REQUIRED = "leaseRequired";
	private static final String RENEW = "renew";
	
	/**
	 * Immutable result of an accepted registration that required a lease; licensee and licence
	 * text are empty strings when the reply lacked them.
	 */
	public static class ServerLease {
		
		private final String licenseCopy;
		private final String licensee;
		private final int leaseLengthMinutes;
		
		public ServerLease(int leaseLengthMinutes, String licensee, String licenseCopy) {
			this.licenseCopy = licenseCopy;
			this.licensee = licensee;
			this.leaseLengthMinutes = leaseLengthMinutes; 
			
		}

		public String getLicenseCopy() {
			return licenseCopy;
		}

		public String getLicensee() {
			return licensee;
		}

		public int getLeaseLengthMinutes() {
			return leaseLengthMinutes;
		}
		
	}	
	
	/**
	 * Signals that the server answered but refused, or answered with a non-200 status; it carries
	 * that HTTP status and the reason text.
	 */
	public static class RejectionException extends Exception {
		
		public static final String NO_MORE_LICENSES_AVAILABLE = "NO_MORE_LICENSES_AVAILABLE";
		
		private static final long serialVersionUID = 1L;
		
		private final int status;
		private final String rejectionReason;
		
		public RejectionException(String rejectionReason, int status) {
			// An empty reason falls back to the status for the message, so reason "" with status
			// 403 gives message "403", while getRejectionReason still returns the empty string.
			super(rejectionReason.isEmpty() ? Integer.toString(status) : rejectionReason);
			this.rejectionReason = rejectionReason;
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public String getRejectionReason() {
			return rejectionReason;
		}

	}

	/**
	 * Registers this machine with the server, receiving a revised license lease
	 * 
	 * @param leaseRequired        Set to false if a "soft" license is being requested, true if an actual lease is required
	 * @param renew                Set to true if an existing lease is to be renewed, false otherwise
	 * @param allowProxyAuthPrompt Whether to prompt for proxy authentication credentials
	 * @return a {@link ServerLease} instance if successful, otherwise null
	 * @throws Exception
	 */
	public static ServerLease registerWithLicenceServer(boolean leaseRequired, boolean renew, boolean allowProxyAuthPrompt) throws Exception {
		try {
			String licenceServerUrl = getLicenceServerAddress();
			// With no server configured, null is returned, the same value an accepted soft request
			// gives.
			if (licenceServerUrl.isEmpty())
				return null;
			licenceServerUrl += REGISTRATION_ENDPOINT;
			// Each address is formatted like 0a:ff and joined with ", ", then spaces are stripped,
			// so two addresses give 0a:ff,01:02.
			String hardwareAddresslist = LicenseTools.hardwareAddressListToString(LicenseManager.getLocalMachineHardwareAddresses()).replaceAll(" ", "");
			String hostname = java.net.InetAddress.getLocalHost().getHostName();
			String os = System.getProperty("os.name");
			// Null until the user enters proxy credentials; once set, it replaces the proxy
			// service's stored user and password on each retry.
			UsernamePasswordCredentials overrideProxyAuth = null;
			// Loops only to retry after a 407 prompt; every other path returns or throws during
			// the pass it is on.
			while (true) {
				// The request and client are rebuilt on each pass so that a retry uses the newly
				// entered proxy credentials.
				HttpPost httpPost = new HttpPost(licenceServerUrl);
				httpPost.addHeader(new BasicHeader(HARDWARE_ADDRESSES_HEADER, hardwareAddresslist));
				httpPost.addHeader(new BasicHeader(HOSTNAME_HEADER, hostname));
				httpPost.addHeader(new BasicHeader(OS_HEADER, os));
				httpPost.addHeader(new BasicHeader(LEASE_REQUIRED, Boolean.toString(leaseRequired)));
				httpPost.addHeader(new BasicHeader(RENEW, Boolean.toString(renew)));
				HttpClientBuilder httpClientBuilder = HttpClients.custom();
				IProxyData proxyData = getProxyData(licenceServerUrl);
				setProxyData(proxyData, overrideProxyAuth, httpClientBuilder);
				CloseableHttpClient httpClient = httpClientBuilder.build();
				try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
					StatusLine statusLine = response.getStatusLine();
					int status = statusLine.getStatusCode();
					// A 407 is retried only when a proxy is in use and prompting is allowed; the
					// dialog is pre-filled with the last entered credentials, or with the stored
					// ones on the first prompt.
					if (status == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED && proxyData != null && allowProxyAuthPrompt) {
						overrideProxyAuth = getProxyAuthFromUser(
								overrideProxyAuth != null ? overrideProxyAuth.getUserName() : proxyData.getUserId(),
								overrideProxyAuth != null ? overrideProxyAuth.getPassword() : proxyData.getPassword(),
								proxyData.getHost());
						// A cancelled dialog returns null, so the 407 response falls through to
						// the parsing below and ends as a rejection.
						if (overrideProxyAuth != null)
							continue;
					}
					HttpEntity entity = response.getEntity();
					JsonObject responseObject = null;
					try {
						// A missing body parses as an empty string, which the JSON reader rejects;
						// that error reaches the catch below like any other.
						String responseString = "";
						if (entity != null)
							responseString = EntityUtils.toString(response.getEntity());
						try (JsonReader jsonReader = Json.createReader(new StringReader(responseString))) {
							responseObject = jsonReader.readObject();
						}
						String result = "";
						if (responseObject.containsKey(REGISTRATION_RESULT))
							result = responseObject.getString(REGISTRATION_RESULT);
						// Both a 200 status and a result of OK are required; a 200 reply with no
						// result, or with any other value, is still a rejection.
						if (status != HttpStatus.SC_OK || !result.equalsIgnoreCase(REGISTRATION_OK)) {
							String rejectionReason = "";
							if (responseObject.containsKey(REJECTION_REASON))
								rejectionReason = responseObject.getString(REJECTION_REASON);
							throw new RejectionException(rejectionReason, status);
						}
					} catch(Exception exception) {
						// For a non-200 status, every failure here, including the
						// RejectionException thrown above, is replaced by one whose reason is the
						// status line, e.g. Response Code 503: Service Unavailable. With status
						// 200, the original exception, such as a JSON parse error or the rejection
						// for a non-OK result, is rethrown.
						if (status != HttpStatus.SC_OK)
							throw new RejectionException(String.format("Response Code %d: %s", status, statusLine.getReasonPhrase()), status);
						throw exception;
					}
					// Reached only after an accepted reply, so prompted credentials are stored
					// only once they have worked; a failure to store them is logged and does not
					// change the result.
					try {
						if (overrideProxyAuth != null)
							updateProxySettings(overrideProxyAuth);
					} catch(CoreException coreException) {
						LOG.error(coreException.getLocalizedMessage(), coreException);
					}
					// a lease was requested, so build it from the response
					if (leaseRequired) {
						// The lease length arrives as a JSON string, so "30" gives 30 minutes; a
						// missing key, a non-string value or non-numeric text throws, and the
						// outer catch reports it as a registration error.
						int leaseLengthMinutes = Integer.valueOf(responseObject.getString(LEASE_LENGTH_MINUTES));
						String serverLicensee = "";
						if (responseObject.containsKey(LICENSEE))
							serverLicensee = responseObject.getString(LICENSEE);
						String serverLicenseCopy = "";
						if (responseObject.containsKey(LICENSE_COPY))
							serverLicenseCopy = responseObject.getString(LICENSE_COPY);
						return new ServerLease(leaseLengthMinutes, serverLicensee, serverLicenseCopy);
					}
					else {
						// An accepted soft request yields no lease.
						return null;
					}
				}
			}
		} catch (Throwable t) {
			// Server rejections pass through unchanged so callers can read the status and reason.
			if (t instanceof RejectionException)
				throw t;
			String exceptionMessage = "Error registering with licence server";
			// The loop stops at t's direct cause when t has one, so the appended message comes
			// from that cause, or otherwise from t itself.
			Throwable causeWalker = t; 
			while(causeWalker.getCause() != null && t.getCause() != causeWalker)
				causeWalker = causeWalker.getCause();
			String temp = causeWalker.getMessage();
			if (temp != null && !temp.trim().isEmpty())
				exceptionMessage += ": " + temp;
			// Only the message is carried over; the caught throwable is not attached as a cause.
			throw new Exception(exceptionMessage);
		}
	}

	/**
	 * Updates the proxy data stored in the Proxy Service provider
	 * 
	 * @param overrideProxyAuth
	 * @throws CoreException
	 */
	private static void updateProxySettings(UsernamePasswordCredentials overrideProxyAuth) throws CoreException {
		// Every proxy entry gets the same user and password, and the amended array is then written
		// back through setProxyData.
		IProxyService proxyManager = ProxyManager.getProxyManager();
		IProxyData proxyData[] = proxyManager.getProxyData();
		for (IProxyData amendableProxy : proxyData) {
			amendableProxy.setUserid(overrideProxyAuth.getUserName());
			amendableProxy.setPassword(overrideProxyAuth.getPassword());
		}
		proxyManager.setProxyData(proxyData);
	}

	/**
	 * Leaves the builder untouched when there is no proxy, so the request goes direct. Entered
	 * credentials take precedence over stored ones. A credentials provider scoped to the proxy
	 * host and port is set only when a user name exists, and the password may still be null.
	 */
	private static void setProxyData(IProxyData proxyData, UsernamePasswordCredentials overrideProxyAuth, HttpClientBuilder httpClientBuilder) {
		if (proxyData == null)
			return;
		HttpHost proxy = new HttpHost(proxyData.getHost(), proxyData.getPort());
		httpClientBuilder.setProxy(proxy);
		httpClientBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
		String userName = overrideProxyAuth != null ? overrideProxyAuth.getUserName() : proxyData.getUserId();
		String password = overrideProxyAuth != null ? overrideProxyAuth.getPassword() : proxyData.getPassword();
		if (userName != null) {
			CredentialsProvider credsProvider = new BasicCredentialsProvider();
			credsProvider.setCredentials(
					new AuthScope(proxy),
					new UsernamePasswordCredentials(userName, password));
			httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
		}
	}

	/**
	 * Takes the first entry that the proxy service selects for the URL, or null when none is
	 * returned; a malformed URL throws URISyntaxException, which the callers' catch blocks handle.
	 */
	private static IProxyData getProxyData(String licenceServerUrl) throws URISyntaxException {
		IProxyService proxyManager = ProxyManager.getProxyManager();
		IProxyData proxyData [] = proxyManager.select(new URI(licenceServerUrl));
		if (proxyData.length > 0)
			return proxyData[0];
		return null;
	}

	/**
	 * Shows the credential dialog from a new thread and blocks on join until it finishes,
	 * returning the entered credentials, or null when the dialog was cancelled.
	 */
	private static UsernamePasswordCredentials getProxyAuthFromUser(String oldUser, String password, String proxyServer) throws InterruptedException {
		final AtomicReference<UsernamePasswordCredentials> result = new AtomicReference<>();
		final String finalOldUser = oldUser;
		final String finalOldPassword = password;
		final String finalProxyServer = proxyServer;
		Thread licencePromptThread = new Thread() {
			@Override
			public void run() {
				Display display = Display.getDefault();
				// Display.getDefault creates a display on the calling thread when none exists, so
				// a match means no UI thread was running and this thread must run its own event
				// loop.
				boolean isStandalone = display.getThread() == Thread.currentThread();
				try {
					Runnable promptRunnable = new Runnable() {
						@Override
						public void run() {
							Shell parentShell = display.getActiveShell();
							try {
								UsernameAndPasswordDialog usernameAndPasswordDialog = new UsernameAndPasswordDialog(
										parentShell, 
										finalOldUser, 
										finalOldPassword, 
										"ORQA - Proxy Authentication Required", 
										String.format("To connect to the ORQA licence server you need to enter a username and password for the proxy server: %s", finalProxyServer));
								// Only OK sets the result; cancelling leaves the reference null.
								if (usernameAndPasswordDialog.open() == Window.OK) 
									result.set(new UsernamePasswordCredentials(usernameAndPasswordDialog.getUsername(), usernameAndPasswordDialog.getPassword()));
							} finally {
								// Disposing the display here also disposes the shell created
								// below, which is the standalone loop's exit condition.
								if (isStandalone)
									display.dispose();
							}
						}
					};
					if (isStandalone) {
						// The prompt is queued rather than run directly so that it executes inside
						// the event loop started next.
						display.asyncExec(promptRunnable);
						Shell shell = new Shell(display);
						while (!shell.isDisposed()) {
							if (!display.readAndDispatch()) display.sleep();
						}
					}
					else {
						// Otherwise the prompt runs on the existing UI thread while this worker
						// waits for it to return.
						display.syncExec(promptRunnable);
					}
				} finally {
					if (isStandalone)
						display.dispose();
				}
			}
		};
		licencePromptThread.start();
		// The AtomicReference carries the dialog's result from the prompt thread back to this
		// caller after join returns.
		licencePromptThread.join();
		return result.get();
	}

	/**
	 * Request de-registration from the lease server, freeing the entitlement to be used by another machine.
	 */
	public static void deregisterFromLicenceServer() {
		// Best effort: with no server configured it returns at once, and any failure, including
		// network or proxy errors, is ignored.
		try {
			String licenceServerUrl = getLicenceServerAddress();
			if (licenceServerUrl.isEmpty())
				return;
			licenceServerUrl += DEREGISTRATION_ENDPOINT;
			String hardwareAddresslist = LicenseTools.hardwareAddressListToString(LicenseManager.getLocalMachineHardwareAddresses()).replaceAll(" ", "");
			String hostname = java.net.InetAddress.getLocalHost().getHostName();
			HttpPost httpPost = new HttpPost(licenceServerUrl);
			httpPost.addHeader(new BasicHeader(HARDWARE_ADDRESSES_HEADER, hardwareAddresslist));
			httpPost.addHeader(new BasicHeader(HOSTNAME_HEADER, hostname));
			HttpClientBuilder httpClientBuilder = HttpClients.custom();
			// No credential override is passed, so only the proxy service's stored credentials are
			// used and a 407 never triggers a prompt.
			setProxyData(getProxyData(licenceServerUrl), null, httpClientBuilder);
			CloseableHttpClient httpClient = httpClientBuilder.build();
			try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
				// The reply body is read and discarded; its contents are never checked.
				EntityUtils.toString(response.getEntity());
			}
		} catch(Throwable t) { /* no-op */ }
	}
	
	public static String getLicenceServerAddress() {
		String licenceServerUrl = System.getProperty(ORQA_SERVER_PROPERTY, "").trim();
		if (licenceServerUrl.isEmpty())
			return "";
		if (!licenceServerUrl.toLowerCase().startsWith("http://") && !licenceServerUrl.toLowerCase().startsWith("https://"))
			licenceServerUrl = "http://" + licenceServerUrl;
		while (licenceServerUrl.endsWith("/"))
			licenceServerUrl = licenceServerUrl.substring(0, licenceServerUrl.length() - 1);
		return licenceServerUrl;
	}
	
}
