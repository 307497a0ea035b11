package org.nordador.orqa.automation.java.proxy;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AwtTools;
import org.nordador.orqa.automation.java.proxy.automatable.swt.Swt;

/**
 * Toolkit of the host application. Detection checks for AWT windows before SWT.
 */
public enum AppType {
    SWT,
    AWT;

    private static final AppType DEFAULT_APP_TYPE = AWT;

    /**
     * The milliseconds to wait for the app to start up
     */
    private static final long MAX_APP_STARTUP_WAIT = 10000;

    /**
     * The detected app type
     */
    private static AppType detectedAppType;

    /**
     * Gets the detected app type
     *
     * @return The detected app type, the default type if none could be detected
     */
    public static synchronized AppType getDetectedAppType() {
        if(detectedAppType == null) {
            // The type is cached only once detection succeeds. A call that falls back to the
            // default leaves the field null, so the next call detects again.
            detectedAppType = detectAppType();

            // Poll until the app type is detected or the startup wait has passed
            try {
                RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
                // The limit is measured against JVM uptime, not time spent in this call. Once the
                // JVM has run 10 s, each call makes only one detection attempt.
                while(detectedAppType == null &&
                    runtimeMxBean.getUptime() < MAX_APP_STARTUP_WAIT &&
                    !Thread.currentThread().isInterrupted()) {

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {

                        // Restores the interrupt flag so callers can still see the interrupt.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    detectedAppType = detectAppType();
                }
            } catch(Exception e) {
                RemoteLogger.error(e);
            }
            if(detectedAppType == null) {
                return DEFAULT_APP_TYPE;
            }
        }
        return detectedAppType;
    }

    /**
     * Detects the application type
     *
     * @return The app type, null if could not be detected
     */
    private static AppType detectAppType() {
        // Any AWT window marks the app as AWT, even if SWT is also present.
        if(!AwtTools.getWindows().isEmpty()) {
            return AWT;
        } else if(Swt.init() && Swt.getDefaultDisplay() != null) {
            return SWT;
        }
        return null;
    }
}
