package org.nordador.orqa.automation.java;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.rmi.NotBoundException;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import org.eclipse.core.runtime.FileLocator;
import org.nordador.orqa.automation.java.common.IAutomationProxy;
import org.nordador.orqa.automation.java.common.JavaProcessOutputConsumer;
import org.nordador.orqa.automation.java.common.RmiRegistryController;
import org.nordador.orqa.automation.java.proxy.ArgumentUtils;
import org.nordador.orqa.automation.java.proxy.ProxyAgent;
import org.nordador.orqa.core.ArgParser;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.xpath.XPathDocument;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts Java applications under automation, or attaches to running ones. The agent jar (bundle
 * org.nordador.orqa.automation.java.proxy) goes into the launched JVM through the
 * JAVA_TOOL_OPTIONS environment variable, so any command that starts a JVM works (java ...,
 * a start script, ...). The agent binds its proxy in an RMI registry made for the session.
 */
public class ProxyRunner {
	private static final String JAVA_TOOL_OPTIONS = "JAVA_TOOL_OPTIONS";

	private ProxyRunner() {
	}

	/** The command line of each process that still runs; others are left out. */
	public static Map<Integer, String> getCommandLineArgs(List<Integer> pids) {
		Map<Integer, String> result = new HashMap<Integer, String>();
		for (Integer pid : pids) {
			if (pid == null) {
				continue;
			}
			ProcessHandle.of(pid).flatMap(handle -> handle.info().commandLine()).ifPresent(line -> result.put(pid, line));
		}
		return result;
	}

	/**
	 * Launches the command with the agent and waits until the agent has bound its proxy.
	 *
	 * @param timeout milliseconds to wait for the proxy
	 * @throws IOException if the application ends or the proxy does not come within the timeout
	 */
	public static ProxySession launch(String givenSessionName, String sessionName, String command, String workingDirectory, long timeout)
			throws Exception {
		List<String> args = ArgParser.parseArgs(command);
		RmiRegistryController registry = new RmiRegistryController();
		ProxyCallBack callback = null;
		Process process = null;
		try {
			callback = new ProxyCallBack();
			registry.bind(RmiRegistryController.LOG_CALLBACK_BINDING, callback);

			String agentOption = "\"-javaagent:" + getJar(ProxyAgent.class).getAbsolutePath() + "=" + getAgentArgs(registry) + "\"";

			ProcessBuilder processBuilder = new ProcessBuilder(args);
			if (workingDirectory != null && !workingDirectory.isEmpty()) {
				processBuilder.directory(new File(workingDirectory));
			}
			String toolOptions = processBuilder.environment().get(JAVA_TOOL_OPTIONS);
			processBuilder.environment().put(JAVA_TOOL_OPTIONS, toolOptions != null ? agentOption + " " + toolOptions : agentOption);
			process = processBuilder.start();
			JavaProcessOutputConsumer outputConsumer = new JavaProcessOutputConsumer(process, true, true);

			IAutomationProxy remote = waitForProxy(registry, process, outputConsumer, timeout);
			return new ProxySession(givenSessionName, sessionName, workingDirectory, args.get(0), null, command, registry, remote, callback,
					process, outputConsumer);
		} catch (Exception e) {
			if (process != null) {
				process.destroy();
			}
			if (callback != null) {
				callback.stop();
			}
			registry.stopRMIRegistry();
			throw e;
		}
	}

	/**
	 * Loads the agent into a running JVM with the JDK's Attach API and waits until the agent has
	 * bound its proxy.
	 *
	 * @param attach the JVM's process id, or its name as jps -lm shows it (main class or jar and
	 *            arguments) with wildcards; the first other JVM whose name matches is taken
	 * @param timeout milliseconds to wait for the proxy
	 */
	public static ProxySession attach(String givenSessionName, String sessionName, String attach, long timeout) throws Exception {
		String pid = attach.matches("\\d+") ? attach : findJvm(attach);
		RmiRegistryController registry = new RmiRegistryController();
		// The agent logs to it. The attach constructor of ProxySession takes no callback: once the
		// session's registry and the application let go of it, RMI unexports it.
		ProxyCallBack callback = null;
		try {
			callback = new ProxyCallBack();
			registry.bind(RmiRegistryController.LOG_CALLBACK_BINDING, callback);
			VirtualMachine jvm = VirtualMachine.attach(pid);
			try {
				jvm.loadAgent(getJar(ProxyAgent.class).getAbsolutePath(), getAgentArgs(registry));
			} finally {
				jvm.detach();
			}
			IAutomationProxy remote = (IAutomationProxy) registry.lookup(RmiRegistryController.PROXY_BINDING, timeout);
			if (remote == null) {
				throw new IOException("The automation proxy of the Java application " + pid + " did not start within " + timeout + " ms");
			}
			return new ProxySession(givenSessionName, sessionName, registry, remote);
		} catch (Exception e) {
			if (callback != null) {
				callback.stop();
			}
			registry.stopRMIRegistry();
			throw e;
		}
	}

	private static String findJvm(String name) throws IOException {
		Pattern pattern = Pattern.compile(StringUtils.createWildcardRegex(name));
		String self = Long.toString(ProcessHandle.current().pid());
		for (VirtualMachineDescriptor jvm : VirtualMachine.list()) {
			if (!jvm.id().equals(self) && pattern.matcher(jvm.displayName()).matches()) {
				return jvm.id();
			}
		}
		throw new IOException("No running Java application matches " + name);
	}

	/** The agent's argument: the session's registry port and the xpath jar. */
	private static String getAgentArgs(RmiRegistryController registry) throws IOException {
		Map<String, String> agentArgs = new LinkedHashMap<String, String>();
		agentArgs.put(ProxyAgent.ARG_REGISTRY_PORT, Integer.toString(registry.getPort()));
		agentArgs.put(ProxyAgent.ARG_CLASS_PATH, getJar(XPathDocument.class).getAbsolutePath());
		return ArgumentUtils.encodeArgs(agentArgs);
	}

	private static IAutomationProxy waitForProxy(RmiRegistryController registry, Process process, JavaProcessOutputConsumer outputConsumer,
			long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			try {
				return (IAutomationProxy) registry.getRegistry().lookup(RmiRegistryController.PROXY_BINDING);
			} catch (NotBoundException e) {
				// not yet
			}
			if (!process.isAlive()) {
				String error = outputConsumer.getErrorMessage();
				throw new IOException("The Java application ended with exit code " + process.exitValue() + " before its automation proxy started"
						+ (error != null ? ": " + error : ""));
			}
			if (System.currentTimeMillis() > end) {
				throw new IOException("The automation proxy of the Java application did not start within " + timeout + " ms");
			}
			Thread.sleep(100);
		}
	}

	/** The jar a class comes from: the bundle file in Orqa, the class path entry elsewhere. */
	static File getJar(Class<?> type) throws IOException {
		Bundle bundle = FrameworkUtil.getBundle(type);
		if (bundle != null) {
			return FileLocator.getBundleFile(bundle);
		}
		CodeSource codeSource = type.getProtectionDomain().getCodeSource();
		try {
			return new File(codeSource.getLocation().toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
