package org.nordador.orqa.automation.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nordador.orqa.automation.java.dom.JavaElement;
import org.nordador.orqa.automation.java.ops.JavaStart;
import org.nordador.orqa.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The java.start job: a Swing program in another JVM, reached through the agent; needs an X
 * display (DISPLAY, e.g. from xvfb-run).
 */
class JavaStartTest {

	@Test
	void startsSwingProgramAndReadsItsUi() throws Exception {
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		String classPath = new File(DemoApp.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put("command", java + " -cp " + classPath + " " + DemoApp.class.getName());
		arguments.put("session", "demo");
		arguments.put("timeout", 30f);

		ProxySession session = (ProxySession) new JavaStart().execute(null, arguments);
		try {
			assertTrue(session.isAlive());
			assertEquals(session, JavaSessionManager.INSTANCE.getLastSession());
			long end = System.currentTimeMillis() + 10000;
			while (!session.getWindowNames().contains("Demo") && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue(session.getWindowNames().contains("Demo"));

			Document document = session.getSessionDocument();
			Node status = XPath.queryNode(document, "/JFrame[@title='Demo']//JLabel[@name='status'][text()='ready']");
			assertNotNull(status);
			Node cell = XPath.queryNode(document, "//JTable[@name='rates']/Row[2]/Cell[1]");
			assertEquals("USD", cell.getFirstChild().getNodeValue());
			// The XPath Orqa builds for the cell finds it again.
			assertSame(cell, XPath.queryNode(document, ((JavaElement) cell).getXPath(false)));
		} finally {
			JavaSessionManager.INSTANCE.closeSession(session);
		}
		assertFalse(session.isAlive());
		assertFalse(JavaSessionManager.INSTANCE.getSessions(false).contains(session));
	}
}
