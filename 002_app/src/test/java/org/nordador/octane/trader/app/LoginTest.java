package org.nordador.octane.trader.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JLabel;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.jupiter.api.Test;

class LoginTest extends TraderClientTest {

	@Test
	void adminReachesTheHomeScreenAndAWrongPasswordIsRefused() {
		startSession();
		session.textBox("textFieldUserName").enterText("admin");
		session.textBox("textFieldPassword").enterText("secret");
		session.button("btnLogin").click();
		session.label(new GenericTypeMatcher<JLabel>(JLabel.class) {
			protected boolean isMatching(JLabel label) {
				return "Invalid Username/Password, Please try again!".equals(label.getText());
			}
		}).requireVisible();

		session.button("btnReset").click();
		session.textBox("textFieldUserName").enterText("admin");
		session.textBox("textFieldPassword").enterText("admin");
		session.button("btnLogin").click();
		waitForScreen("Home Screen");
		assertEquals("Home", session.label("screenPath").text());
	}

	@Test
	void theLoginAcceptsThePasswordOfItsSetting() {
		System.setProperty("trader.login.password", "secret");
		try {
			startSession();
		} finally {
			System.clearProperty("trader.login.password");
		}
		session.textBox("textFieldUserName").enterText("admin");
		session.textBox("textFieldPassword").enterText("secret");
		session.button("btnLogin").click();
		waitForScreen("Home Screen");
	}

	@Test
	void withTheServerDownTheSessionDoesNotStart() {
		// nothing listens on this registry port
		System.setProperty("trader.registry.port", "1");
		try {
			launcher.menuItemWithPath("Session", "Start").click();
			JOptionPaneFixture error = JOptionPaneFinder.findOptionPane().withTimeout(TIMEOUT_MS).using(robot);
			error.requireErrorMessage().requireMessage("Failed to connect Octane Trader Server");
			error.okButton().click();
		} finally {
			System.setProperty("trader.registry.port", REGISTRY_PORT);
		}
	}
}
