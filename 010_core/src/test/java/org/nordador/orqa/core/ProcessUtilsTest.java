package org.nordador.orqa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.nordador.orqa.core.ProcessUtils.ProcessInfo;

public class ProcessUtilsTest {

	@Test
	public void findsAndKillsChildProcess() throws Exception {
		Process child = new ProcessBuilder("sleep", "60").start();
		try {
			Collection<ProcessInfo> all = ProcessUtils.getProcessList();
			ProcessInfo self = ProcessUtils.getProcessInfo(ProcessUtils.getCurrentProcessPid());
			Collection<Integer> descendants = ProcessUtils.getPids(ProcessUtils.getDescendants(self, all));
			assertTrue(descendants.contains((int) child.pid()));

			ProcessInfo info = ProcessUtils.getProcessInfo((int) child.pid());
			assertEquals(ProcessUtils.getCurrentProcessPid(), info.getParentPid());
			assertEquals("sleep", info.getBinaryName());
			assertNotNull(info.getStartTime());

			ProcessUtils.killProcesses(List.of((int) child.pid()), true, "test");
			assertTrue(child.waitFor(10, TimeUnit.SECONDS));
			assertFalse(child.isAlive());
		} finally {
			child.destroyForcibly();
		}
	}
}
