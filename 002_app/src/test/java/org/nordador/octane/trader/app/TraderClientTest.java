package org.nordador.octane.trader.app;

import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * Base of the client tests: one trader server in its own JVM, and the client started through
 * OctaneTrader.main in this JVM (on the Xvfb display that src/test/xvfb/bin/java gives it).
 * Each test opens its own session window and works through the screens with a real mouse and
 * keyboard (assertj-swing's robot).
 */
abstract class TraderClientTest {

	static final String REGISTRY_PORT = freePort();
	static final String RMI_PORT = freePort();
	static final File IMPORT_DIR = new File("target/trade-import").getAbsoluteFile();
	static final long TIMEOUT_MS = 30000;

	static Robot robot;
	static FrameFixture launcher;
	static OctaneTraderRepository repository;

	private static Process server;

	FrameFixture session;

	@BeforeAll
	static synchronized void startAll() throws Exception {
		if (robot != null) {
			return;
		}
		startServer();
		// the client reads the server's settings; these point it at the server started here
		System.setProperty("trader.registry.port", REGISTRY_PORT);
		System.setProperty("trader.import.dir", IMPORT_DIR.getPath());

		OctaneTrader.main(new String[0]);
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		robot.settings().delayBetweenEvents(30);
		JFrame launcherFrame = waitFor("the launcher", new Callable<JFrame>() {
			public JFrame call() {
				return frameTitled("IBB Trader");
			}
		});
		launcher = new FrameFixture(robot, launcherFrame);

		RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
		proxy.setServiceUrl("rmi://127.0.0.1:" + REGISTRY_PORT + "/repository");
		proxy.setServiceInterface(OctaneTraderRepository.class);
		proxy.afterPropertiesSet();
		repository = (OctaneTraderRepository) proxy.getObject();
	}

	@AfterEach
	void closeSession() {
		if (session != null) {
			dispose(session);
			session = null;
		}
	}

	/** Closes a window the test opened (the robot's cleanUp would close the launcher too). */
	static void dispose(FrameFixture window) {
		final Frame frame = window.target();
		GuiActionRunner.execute(new Callable<Void>() {
			public Void call() {
				frame.dispose();
				return null;
			}
		});
	}

	/** Session > Start on the launcher; gives the new session window, showing the login. */
	FrameFixture startSession() {
		final List<Frame> before = new ArrayList<Frame>();
		for (Frame f : Frame.getFrames()) {
			before.add(f);
		}
		launcher.menuItemWithPath("Session", "Start").click();
		JFrame window = waitFor("a session window", new Callable<JFrame>() {
			public JFrame call() {
				for (Frame f : Frame.getFrames()) {
					if (!before.contains(f) && f.isShowing() && f.getTitle().startsWith("IBB Trader [Session ID:")) {
						return (JFrame) f;
					}
				}
				return null;
			}
		});
		session = new FrameFixture(robot, window);
		waitForScreen("Login");
		return session;
	}

	/** Starts a session and logs in as admin/admin: the home screen shows. */
	FrameFixture loginAsAdmin() {
		startSession();
		session.textBox("textFieldUserName").enterText("admin");
		session.textBox("textFieldPassword").enterText("admin");
		session.button("btnLogin").click();
		waitForScreen("Home Screen");
		return session;
	}

	/** Processing > Trades > Trade insert > typology, then the typology's Demo > Insert Values > demo. */
	void insertDemo(String typology, String demo) {
		menu("Processing", "Trades", "Trade insert");
		waitForScreen("Trade Typologies");
		openTypology(typology);
		waitForScreen(typology);
		menu("Demo", "Insert Values", typology, demo);
	}

	/**
	 * Processing > Trades > Trade insert > typology, fills the form from the Demo menu and saves:
	 * gives the trade id the screen showed.
	 */
	String saveDemoTrade(String typology, String demo) {
		insertDemo(typology, demo);
		return save();
	}

	/** Clicks Save and waits for the saved message: gives the trade id the screen showed. */
	String save() {
		final String contractId = session.textBox("textFieldContractID").text();
		session.button("btnSave").click();
		waitFor("the saved message", new Callable<Boolean>() {
			public Boolean call() {
				return ("Contract '" + contractId + "' saved successfully").equals(session.label("lblSavedMsg").text()) ? true : null;
			}
		});
		return session.textBox("textFieldTypology").text();
	}

	/** Processing > Trades > Trade query > typology, then a double click on the trade's row. */
	void openFromQuery(String typology, String queryTitle, String tradeId) {
		menu("Processing", "Trades", "Trade query");
		waitForScreen("Trade Typologies");
		openTypology(typology);
		waitForScreen(queryTitle);
		session.table().cell(tradeId).doubleClick();
		waitForScreen(typology);
	}

	/** Clicks a menu item of the session's application menu bar, e.g. "Processing", "Trades", "Trade insert". */
	void menu(String... path) {
		session.menuItemWithPath(path).click();
	}

	/** Waits until the session's screen has the given title. */
	void waitForScreen(final String title) {
		waitFor("the screen '" + title + "'", new Callable<Boolean>() {
			public Boolean call() {
				JInternalFrame frame = session.robot().finder().findByType((JFrame) session.target(), JInternalFrame.class, true);
				return title.equals(frame.getTitle()) && "Idle".equals(session.label("status").text()) ? Boolean.TRUE : null;
			}
		});
	}

	/** Opens a typology of a typology picker (double click on the list entry). */
	void openTypology(String typology) {
		session.list("TradeTypologies").item(typology).doubleClick();
	}

	/** The button with the given text in the session window. */
	JButtonFixture buttonWithText(final String text) {
		return session.button(new GenericTypeMatcher<JButton>(JButton.class) {
			protected boolean isMatching(JButton button) {
				return text.equals(button.getText());
			}
		});
	}

	/** The showing component of the given type and name in the session window. */
	<T extends Component> T component(final Class<T> type, final String name) {
		return waitFor(name, new Callable<T>() {
			public T call() {
				return session.robot().finder().find((JFrame) session.target(), new GenericTypeMatcher<T>(type, true) {
					protected boolean isMatching(T c) {
						return name.equals(c.getName());
					}
				});
			}
		});
	}

	/** The texts of the showing text fields with the given name, left to right (the legs stand side by side). */
	List<String> textsLeftToRight(final String name) {
		return GuiActionRunner.execute(new Callable<List<String>>() {
			public List<String> call() {
				List<JTextComponent> fields = new ArrayList<JTextComponent>(session.robot().finder().findAll(session.target(),
						new GenericTypeMatcher<JTextComponent>(JTextComponent.class, true) {
							protected boolean isMatching(JTextComponent field) {
								return name.equals(field.getName());
							}
						}));
				Collections.sort(fields, new Comparator<JTextComponent>() {
					public int compare(JTextComponent a, JTextComponent b) {
						return a.getLocationOnScreen().x - b.getLocationOnScreen().x;
					}
				});
				List<String> texts = new ArrayList<String>();
				for (JTextComponent field : fields) {
					texts.add(field.getText());
				}
				return texts;
			}
		});
	}

	/** Polls until the callable gives a non-null value (exceptions count as not yet). */
	static <T> T waitFor(String what, Callable<T> probe) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			try {
				T value = probe.call();
				if (value != null) {
					return value;
				}
			} catch (Exception e) {
				last = e;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("Timed out waiting for " + what, last);
	}

	static JFrame frameTitled(String title) {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && title.equals(f.getTitle())) {
				return (JFrame) f;
			}
		}
		return null;
	}

	private static String freePort() {
		try {
			ServerSocket socket = new ServerSocket(0);
			socket.close();
			return String.valueOf(socket.getLocalPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void startServer() throws Exception {
		// trade XML of earlier runs would be imported again
		File[] old = IMPORT_DIR.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Dtrader.registry.port=" + REGISTRY_PORT, "-Dtrader.rmi.port=" + RMI_PORT,
				"-Dtrader.import.dir=" + IMPORT_DIR.getPath(),
				"org.nordador.octane.trader.server.OctaneTraderServer").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.destroy();
			}
		});
		final CountDownLatch running = new CountDownLatch(1);
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		final PrintWriter log = new PrintWriter(new File("target/test-server.log"), "UTF-8");
		Thread reader = new Thread() {
			public void run() {
				try {
					for (String line = out.readLine(); line != null; line = out.readLine()) {
						log.println(line);
						log.flush();
						if (line.startsWith("OctaneTrader Server Running")) {
							running.countDown();
						}
					}
				} catch (IOException e) {
					// the server ended
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		if (!running.await(90, TimeUnit.SECONDS)) {
			throw new IllegalStateException("the trader server did not start, see target/test-server.log");
		}
	}
}
