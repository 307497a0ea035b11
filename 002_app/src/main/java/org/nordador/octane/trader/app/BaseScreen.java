/*
 * Provides the shared base for the trader's internal-frame screens. It holds injected references
 * to the Swing desktop, the footer, the repository, helpers and the other screens, so the menu on
 * any screen can open any other. getBaseFrame prepares this screen's internal frame and attaches a
 * freshly built application menu bar, whose active items start a new thread that calls the target
 * screen's init. Subclasses fill the empty init, initialize, demo and saveXml hooks, and
 * activateScreen moves the build-and-show work back onto the event dispatch thread. indicateBusy
 * and indicateIdle drive the wait cursor and the footer status text, and activateScreen, delay and
 * navigateHome bracket their work with them.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.components.IconProvider;
import org.nordador.octane.trader.app.config.CounterpartsScreen;
import org.nordador.octane.trader.app.config.HolidayCalendarScreen;
import org.nordador.octane.trader.app.config.PricingLibModelMappingScreen;
import org.nordador.octane.trader.app.marketdata.EQDFUTMarketDataScreen;
import org.nordador.octane.trader.app.marketdata.EquityVolsMarketDataScreen;
import org.nordador.octane.trader.app.marketdata.FXMarketDataScreen;
import org.nordador.octane.trader.app.marketdata.IRSMarketDataScreen;
import org.nordador.octane.trader.app.marketdata.IRVolatilitySurfaceMarketDataScreen;
import org.nordador.octane.trader.app.marketdata.RateVolsMarketDataScreen;
import org.nordador.octane.trader.app.osp.OspScreen;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.simulation.UserDefSimOnFlyScreen;
import org.nordador.octane.trader.app.utils.TradeXmlUtil;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class BaseScreen {

	/**
	 * Top-level window that initializeOuterFrame titles, sizes and gives the outer Tools/Help menu
	 * bar.
	 */
	JFrame desktopFrame;
	/**
	 * Content pane of desktopFrame, which stacks customDesktop above the footer.
	 */
	JDesktopPane desktop;
	/**
	 * Desktop pane that initializeOuterFrame adds this screen's internal frame to.
	 */
	JDesktopPane customDesktop;
	/**
	 * Internal frame this screen draws into; close sets it to null, after which indicateBusy and
	 * indicateIdle skip the cursor change.
	 */
	protected JInternalFrame frame;
	/**
	 * Holds the status and screenPath labels that setStatus and setNavigationURL write to.
	 */
	OctaneFooterPanel footer;
	protected OctaneTraderRepository repository;
	/**
	 * Peer screens the menu bar opens through launch; each stays null until its setter is called.
	 */
	protected HomeScreen homeScreen;
	protected TradeTypologyScreen tradeTypologyScreen;
	protected OspScreen ospScreen;
	protected TradeQueryTypologyScreen tradeQueryTypologyScreen;
	protected UserDefSimOnFlyScreen userDefSimOnFlyScreen;
	protected FXMarketDataScreen fxMarketDataScreen;
	protected IRSMarketDataScreen irsMarketDataScreen;
	protected RateVolsMarketDataScreen rateVolsMarketDataScreen;
	protected IRVolatilitySurfaceMarketDataScreen irVolatilitySurfaceMarketDataScreen;
	protected EQDFUTMarketDataScreen eqdfutMarketDataScreen;
	protected EquityVolsMarketDataScreen equityVolsMarketDataScreen;
	protected HolidayCalendarScreen holidayCalendarScreen;
	protected PricingLibModelMappingScreen pricingLibModelMappingScreen;
	protected ETradepadTradeTypologyScreen eTradepadTradeTypologyScreen;
	protected CounterpartsScreen counterpartsScreen;
	protected TradeXmlUtil tradeXmlUtil;
	protected FlexRequestHelper flexRequestHelper;
	protected FlexServiceRunner flexServiceRunner;

	private static final Log log = LogFactory.getLog(BaseScreen.class);

	public void setFlexRequestHelper(FlexRequestHelper flexRequestHelper) {
		this.flexRequestHelper = flexRequestHelper;
	}

	public void setCustomDesktop(JDesktopPane customDesktop) {
		this.customDesktop = customDesktop;
	}

	public void setFlexServiceRunner(FlexServiceRunner flexServiceRunner) {
		this.flexServiceRunner = flexServiceRunner;
	}

	public void setDesktopFrame(JFrame desktopFrame) {
		this.desktopFrame = desktopFrame;
	}

	public void setDesktop(JDesktopPane desktop) {
		this.desktop = desktop;
	}

	public void setFrame(JInternalFrame frame) {
		this.frame = frame;
	}

	public void setFooter(OctaneFooterPanel footer) {
		this.footer = footer;
	}

	public void setRepository(OctaneTraderRepository repository) {
		this.repository = repository;
	}

	public void setTradeXmlUtil(TradeXmlUtil tradeXmlUtil) {
		this.tradeXmlUtil = tradeXmlUtil;
	}

	public void setHomeScreen(HomeScreen homeScreen) {
		this.homeScreen = homeScreen;
	}

	public void setEqdfutMarketDataScreen(EQDFUTMarketDataScreen eqdfutMarketDataScreen) {
		this.eqdfutMarketDataScreen = eqdfutMarketDataScreen;
	}


	public void setFxMarketDataScreen(FXMarketDataScreen fxMarketDataScreen) {
		this.fxMarketDataScreen = fxMarketDataScreen;
	}

	public void setIrsMarketDataScreen(IRSMarketDataScreen irsMarketDataScreen) {
		this.irsMarketDataScreen = irsMarketDataScreen;
	}

	public void setRateVolsMarketDataScreen(RateVolsMarketDataScreen rateVolsMarketDataScreen) {
		this.rateVolsMarketDataScreen = rateVolsMarketDataScreen;
	}

	public void setIrVolatilitySurfaceMarketDataScreen(
			IRVolatilitySurfaceMarketDataScreen irVolatilitySurfaceMarketDataScreen) {
		this.irVolatilitySurfaceMarketDataScreen = irVolatilitySurfaceMarketDataScreen;
	}

	public void setTradeQueryTypologyScreen(TradeQueryTypologyScreen tradeQueryTypologyScreen) {
		this.tradeQueryTypologyScreen = tradeQueryTypologyScreen;
	}

	public void setTradeTypologyScreen(TradeTypologyScreen tradeTypologyScreen) {
		this.tradeTypologyScreen = tradeTypologyScreen;
	}

	public void setUserDefSimOnFlyScreen(UserDefSimOnFlyScreen userDefSimOnFlyScreen) {
		this.userDefSimOnFlyScreen = userDefSimOnFlyScreen;
	}

	public void setEquityVolsMarketDataScreen(EquityVolsMarketDataScreen equityVolsMarketDataScreen) {
		this.equityVolsMarketDataScreen = equityVolsMarketDataScreen;
	}

	public void setHolidayCalendarScreen(HolidayCalendarScreen holidayCalendarScreen) {
		this.holidayCalendarScreen = holidayCalendarScreen;
	}
	
	public void setPricingLibModelMappingScreen(PricingLibModelMappingScreen pricingLibModelMappingScreen) {
		this.pricingLibModelMappingScreen = pricingLibModelMappingScreen;
	}

	public void seteTradepadTradeTypologyScreen(ETradepadTradeTypologyScreen eTradepadTradeTypologyScreen) {
		this.eTradepadTradeTypologyScreen = eTradepadTradeTypologyScreen;
	}
	
	public void setCounterpartsScreen(CounterpartsScreen counterpartsScreen) {
		this.counterpartsScreen = counterpartsScreen;
	}
	
	/**
	 * Called by launch on a new background thread when a menu entry is chosen; empty here, so a
	 * screen that does not override it does nothing when opened.
	 */
	protected void init() {
	}

	/**
	 * Marks the frame's layout stale, lays it out again and schedules a repaint, so components
	 * added or removed since the last layout show up; frame must not be null.
	 */
	protected void rePaintScreen() {
		frame.invalidate();
		frame.validate();
		frame.repaint();
	}

	/**
	 * Same invalidate, validate, repaint sequence as rePaintScreen, applied to one component
	 * instead of the whole frame.
	 */
	protected void rePaintComponent(Component component) {
		component.invalidate();
		component.validate();
		component.repaint();
	}

	/**
	 * Once this runs, methods that use frame directly, such as rePaintScreen and getBaseFrame,
	 * need a new frame from setFrame first.
	 */
	protected void close() {
		if (frame != null) {
			frame.setVisible(false);
			frame = null;
		}
	}
	
	/**
	 * Initializes, repaints, enables, shows and selects the frame on the event dispatch thread, so the caller
	 * returns at once. Any exception from that work, including a veto from setSelected, is only
	 * logged and never reaches the caller. The finally block always puts the status back to Idle.
	 */
	protected void activateScreen() throws Exception {
		
		// launch calls init on a plain thread, so this hands the Swing work to the event dispatch
		// thread, where Swing components are meant to be changed.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				
				try {

					// Shows the wait cursor and "Processing" before the subclass builds its
					// components, so they stay up during the whole build.
					indicateBusy();
					
					// Subclass hook that adds the screen's components; empty by default.
					initialize();
					
					// Lays out again after initialize, so components it added are placed and
					// drawn.
					rePaintScreen();
					
					// Enabled and made visible before setSelected, so the selection is applied to
					// a frame that is already showing.
					frame.setEnabled(true);
					
					frame.setVisible(true);
					frame.setSelected(true);
					
				} catch (Exception e) {
					log.error("Screen activation failed ", e);
				} finally {
					indicateIdle();
				}
			}
		});		
	}

	/**
	 * Hook that activateScreen runs on the event dispatch thread to build the screen's contents;
	 * empty by default.
	 */
	protected void initialize() {

	}
	
	/**
	 * Blocks the calling thread for the given time while the busy cursor and "Processing" show;
	 * for example delay(500) holds them for about half a second. An interrupt ends the wait early
	 * and returns normally. A negative value makes Thread.sleep throw IllegalArgumentException,
	 * which reaches the caller, yet the finally block still resets the status to Idle.
	 */
	protected void delay(long milliSeconds) {

		try {
			
			indicateBusy();
			Thread.sleep(milliSeconds);
			
		} catch (InterruptedException e) {
			return;
		} finally {
			indicateIdle();
		}
	}

	/**
	 * Needs frame set beforehand. removeAll discards any components added by an earlier call, and
	 * each call builds a new menu bar, reading the active typologies from StaticDataHelper again.
	 */
	public JInternalFrame getBaseFrame() {

		initFrame();

		frame.getContentPane().removeAll();
		frame.getContentPane().setLayout(null);
		frame.setJMenuBar(getAppMenuBar());

		return frame;
	}

	/**
	 * The null layout means subclasses place each component by explicit bounds; the frame can also
	 * be maximized, iconified and resized.
	 */
	private void initFrame() {

		frame.getContentPane().setBackground(Color.LIGHT_GRAY);
		frame.getContentPane().setLayout(null);
		frame.getDefaultCloseOperation();
		frame.setMaximizable(true);
		frame.setIconifiable(true);
		frame.setResizable(true);
	}

	/**
	 * Builds the per-screen menu bar. Each active entry listens for mouse click and release rather
	 * than an action event, and opens its screen through launch on a new thread.
	 */
	private JMenuBar getAppMenuBar() {

		JMenuBar menuBar = new JMenuBar();

		JMenu mnConfig = new JMenu("Configurations");
		menuBar.add(mnConfig);

		JMenu mntmCalendar = new JMenu("FlexCalendar");
		mnConfig.add(mntmCalendar);

		JMenuItem mnItemUSA = new JMenuItem("USACAL");
		// Both click and release start the holiday calendar screen through launch.
		mnItemUSA.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				launch(holidayCalendarScreen);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				launch(holidayCalendarScreen);
			}
		});
		mntmCalendar.add(mnItemUSA);
		
		JMenu mntmOrganization = new JMenu("Organization");
		mnConfig.add(mntmOrganization);
		
		JMenuItem mnItemCounterparts = new JMenuItem("Counterparts");
		// Opens the counterparts screen through launch.
		mnItemCounterparts.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				launch(counterpartsScreen);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				launch(counterpartsScreen);
			}
		});
		mntmOrganization.add(mnItemCounterparts);
		
		/*** Pricing libraries and models configuration ***/
		JMenuItem mntmPricing = new JMenuItem("Pricing library-model configuration");
		// Opens the pricing library and model mapping screen through launch.
		mntmPricing.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				launch(pricingLibModelMappingScreen);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				launch(pricingLibModelMappingScreen);
			}
		});
		mnConfig.add(mntmPricing);

		JMenuItem mntmSaveXml = new JMenuItem("Save XML");
		// Unlike the other entries, this calls the saveXml hook directly, so an override runs on
		// the event dispatch thread that delivers the mouse event.
		mntmSaveXml.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				saveXml();

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				saveXml();
			}
		});
		mnConfig.add(mntmSaveXml);

		JMenu mnPricing = new JMenu("Pricing");
		menuBar.add(mnPricing);
		
		
		JMenuItem mneTradePad = new JMenuItem("eTradepad");
		mnPricing.add(mneTradePad);
		
		// Opens the eTradepad typology screen, the one whose breadcrumb geteTradePadURL supplies.
		mneTradePad.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				launch(eTradepadTradeTypologyScreen);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				launch(eTradepadTradeTypologyScreen);
			}
		});
		

		JMenu mnProcessing = new JMenu("Processing");
		menuBar.add(mnProcessing);

		JMenu mnTrades = new JMenu("Trades");
		mnProcessing.add(mnTrades);

		JMenuItem mntmTradeInsert = new JMenuItem("Trade insert");
		// Opens the trade insert typology screen, matching the breadcrumb from getTradeInsertURL.
		mntmTradeInsert.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				launch(tradeTypologyScreen);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				launch(tradeTypologyScreen);
			}
		});
		mnTrades.add(mntmTradeInsert);

		JMenuItem mntmTradeQuery = new JMenuItem("Trade query");
		// Opens the trade query typology screen through launch.
		mntmTradeQuery.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				launch(tradeQueryTypologyScreen);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				launch(tradeQueryTypologyScreen);
			}
		});
		mnTrades.add(mntmTradeQuery);

		JMenuItem mntmOsp = new JMenuItem("One Stop Processing");
		mntmOsp.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent arg0) {
				launch(ospScreen);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				launch(ospScreen);
			}
		});
		// The separator sets One Stop Processing apart from trade insert and query in the Trades
		// submenu.
		mnTrades.add(new JSeparator());
		mnTrades.add(mntmOsp);

		JMenu mnSimulations = new JMenu("Simulations");
		menuBar.add(mnSimulations);

		JMenuItem mnItemUserDefSim = new JMenuItem("User definable simulation");
		// Disabled and given no listener, so this entry is shown but never opens anything; the
		// same holds for the next one.
		mnItemUserDefSim.setEnabled(false);
		mnSimulations.add(mnItemUserDefSim);

		JMenuItem mnItemUserDefPastSim = new JMenuItem("User definable simulation as of past date");
		mnItemUserDefPastSim.setEnabled(false);
		mnSimulations.add(mnItemUserDefPastSim);
		
		
		// Navigating to user defined simulation screen 
		JMenuItem mnItemUserFlySim = new JMenuItem("User definable simulation (on the fly)");
		mnSimulations.add(mnItemUserFlySim);
		
		// The only enabled simulation entry; it opens the on-the-fly simulation screen.
		mnItemUserFlySim.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mce) {
				launch(userDefSimOnFlyScreen);
			}

			@Override
			public void mouseReleased(MouseEvent mpc) {
				launch(userDefSimOnFlyScreen);
			}
		});

		// Market data
		JMenu mnMarketData = new JMenu("Market data");
		menuBar.add(mnMarketData);

		// FX
		JMenu mnItemFx = new JMenu("Forex");
		mnMarketData.add(mnItemFx);

		// Navigating to FX Spot screen

		JMenuItem mnItemFxSpot = new JMenuItem("Spots");
		mnItemFx.add(mnItemFxSpot);

		// Opens the FX spot market data screen.
		mnItemFxSpot.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mce) {
				launch(fxMarketDataScreen);
			}

			@Override
			public void mouseReleased(MouseEvent mpc) {
				launch(fxMarketDataScreen);
			}
		});

		// Rates
		JMenu mnItemRates = new JMenu("Rates");

		mnMarketData.add(mnItemRates);

		// Navigate to Interest rate curves screen
		JMenuItem mnItemIRC = new JMenuItem("Interest Rate Curves");
		mnItemRates.add(mnItemIRC);

		// Opens the interest rate curve market data screen.
		mnItemIRC.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mce) {
				launch(irsMarketDataScreen);
			}

			@Override
			public void mouseReleased(MouseEvent mpc) {
				launch(irsMarketDataScreen);
			}
		});

		// Navigate to Interest rate volatility curves screen
		JMenuItem mnItemIRCVols = new JMenuItem("Rate Curve volatilities");
		mnItemRates.add(mnItemIRCVols);

		// Opens the rate volatility market data screen.
		mnItemIRCVols.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mce) {
				launch(rateVolsMarketDataScreen);
			}

			@Override
			public void mouseReleased(MouseEvent mpc) {
				launch(rateVolsMarketDataScreen);
			}
		});

		// Navigate to Interest Rate Volatility surface screen
		JMenuItem mnItemIRVSurface = new JMenuItem("Volatility Surface");
		mnItemRates.add(mnItemIRVSurface);

		// Opens the interest rate volatility surface screen.
		mnItemIRVSurface.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mce) {
				launch(irVolatilitySurfaceMarketDataScreen);
			}

			@Override
			public void mouseReleased(MouseEvent mpc) {
				launch(irVolatilitySurfaceMarketDataScreen);
			}
		});
		// Equity
		JMenu mnEquity = new JMenu("Equities");
		mnMarketData.add(mnEquity);

		// Navigate to Equity/DividendFutures prices screen
		JMenuItem mnItemEquityPrices = new JMenuItem("Equity and futures prices");
		mnEquity.add(mnItemEquityPrices);
		// Opens the equity and dividend futures price screen.
		mnItemEquityPrices.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mce) {
				launch(eqdfutMarketDataScreen);
			}

			@Override
			public void mouseReleased(MouseEvent mpc) {
				launch(eqdfutMarketDataScreen);
			}
		});

		// Navigate to Equity/DividendFutures volatilities screen
		JMenuItem mnItemEquityVols = new JMenuItem("Equities and future volatilities");
		mnEquity.add(mnItemEquityVols);

		// Opens the equity volatility screen.
		mnItemEquityVols.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mce) {
				launch(equityVolsMarketDataScreen);
			}

			@Override
			public void mouseReleased(MouseEvent mpc) {
				launch(equityVolsMarketDataScreen);
			}
		});
		// Historical data
		JMenu mnHistoricalData = new JMenu("Historical data");
		// This menu and the Middle office, Accounting and Payments menus below are added disabled
		// and hold no items.
		mnHistoricalData.setEnabled(false);
		menuBar.add(mnHistoricalData);

		// Middle Office screen
		JMenu mnMiddleOffice = new JMenu("Middle office");
		mnMiddleOffice.setEnabled(false);
		menuBar.add(mnMiddleOffice);

		// Accounting
		JMenu mnAccounting = new JMenu("Accounting");
		mnAccounting.setEnabled(false);
		menuBar.add(mnAccounting);

		// Payment Screen
		JMenu mnPayments = new JMenu("Payments");
		mnPayments.setEnabled(false);
		menuBar.add(mnPayments);

		// Demo values, one submenu per active trade typology
		JMenu mnDemo = new JMenu("Demo");
		menuBar.add(mnDemo);

		JMenu mnInsertValues = new JMenu("Insert Values");
		mnDemo.add(mnInsertValues);

		// Builds one submenu per active trade typology, in the order StaticDataHelper returns
		// them.
		for (String product : StaticDataHelper.getActiveTradeTypologies()) {

			JMenu mnProduct = new JMenu(product);
			mnInsertValues.add(mnProduct);

			// The position of a name in this array is the index later passed to demo.
			String demoItems[] = StaticDataHelper.getDemoItemsNames(product);

			for (int i = 0; i < demoItems.length; i++) {

				final JMenuItem mnDemoValue = new JMenuItem(demoItems[i]);
				// Each compareTo(...) != 0 test means "not equal", so an item stays enabled only
				// when product exactly matches one of the eleven listed names, case included. For
				// example, "FX Swap" keeps its items enabled, while a typology with any other name
				// gets all of its items disabled.
				if (product.compareTo("Simple Barrier FX Options") != 0 && product.compareTo("Simple FX Options") != 0
						&& product.compareTo("FX Swap") != 0 && product.compareTo("FX Simple Tarn") != 0
						&& product.compareTo("Callable Bond") != 0 && product.compareTo("Interest Rate Swaps") != 0
						&& product.compareTo("Loans/Deposits") != 0 && product.compareTo("Cap/Floor") != 0
						&& product.compareTo("Interest Rate Swaption") != 0
						&& product.compareTo("Power Reverse Dual Currency") != 0
						&& product.compareTo("Double Barrier FX Options") != 0) {
					mnDemoValue.setEnabled(false);
				}

				// A final copy of the loop index, needed because the anonymous listener can only
				// capture effectively final locals. demo gets the position only, not the product,
				// so the second item of any product calls demo(1).
				final int j = i;
				mnDemoValue.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent arg0) {
						// The isEnabled check keeps disabled demo entries from calling demo on
						// click or release.
						if (mnDemoValue.isEnabled())
							demo(j);
					}

					@Override
					public void mouseReleased(MouseEvent e) {
						if (mnDemoValue.isEnabled())
							demo(j);
					}
				});
				mnProduct.add(mnDemoValue);
			}
		}

		return menuBar;
	}

	/**
	 * Runs the home screen's init on the caller's own thread, between the busy and idle
	 * indicators; homeScreen must be set first.
	 */
	protected void navigateHome() {

		indicateBusy();

		homeScreen.init();

		indicateIdle();
	}

	/**
	 * The cursor is changed only while a frame exists; the status text goes through setStatus,
	 * which checks for a footer.
	 */
	protected void indicateBusy() {
		if (frame != null) {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		setStatus("Processing");
	}

	protected void indicateIdle() {
		if (frame != null) {
			frame.setCursor(Cursor.getDefaultCursor());
		}
		setStatus("Idle");
	}

	/**
	 * Writes the breadcrumb into the footer. Unlike setStatus, this does not check for null, so
	 * the footer must be set first.
	 */
	protected void setNavigationURL(String screenPath) {
		footer.screenPath.setText(screenPath);
	}

	protected void setStatus(String status) {
		if (footer != null) {
			footer.status.setText(status);
		}
	}

	/**
	 * Hook for the Demo menu; index is the item's position within its product's demo name array.
	 * Empty by default.
	 */
	protected void demo(int index) {

	}

	/**
	 * Hook for the Save XML entry; empty by default.
	 */
	protected void saveXml() {

	}

	/**
	 * Needs desktop, desktopFrame, frame, footer and customDesktop all set, because each one is
	 * used without a null check.
	 */
	protected void initializeOuterFrame() {

		// A vertical BoxLayout stacks children in the order they are added, so customDesktop sits
		// above the footer.
		desktop.setLayout(new BoxLayout(desktop, BoxLayout.Y_AXIS));

		// Both numbers come from fresh Random draws on every call: 0 to 9999 for the session and 0
		// to 999 for the process.
		desktopFrame.setTitle(
				"IBB Trader [Session ID:" + (new Random().nextInt(10000)) + " Process ID:"
						+ (new Random().nextInt(1000)) + "]");
		desktopFrame.setIconImage(IconProvider.getIcon());

		desktopFrame.setContentPane(desktop);
		// Places the window at (10,10) with a size of 950 by 750 pixels.
		desktopFrame.setBounds(10, 10, 950, 750);

		// The outer window's own bar has only the disabled Tools and Help menus; the working menus
		// sit on each internal frame's bar from getBaseFrame.
		JMenuBar menuBar = new JMenuBar();

		JMenu menuTools = new JMenu("Tools");
		menuTools.setEnabled(false);
		menuBar.add(menuTools);

		JMenu menuHelp = new JMenu("Help");
		menuHelp.setEnabled(false);
		menuBar.add(menuHelp);

		desktopFrame.setJMenuBar(menuBar);

		// Caps the desktop's height at the frame height minus the footer height, read at this
		// moment; for example a 700-pixel frame and a 30-pixel footer give 670. The width cap of
		// 5000 leaves the width practically unbounded.
		desktop.setMaximumSize(new Dimension(5000, frame.getHeight() - footer.getHeight()));

		// The internal frame goes into customDesktop with a 2-pixel green border, and
		// customDesktop then goes into the outer desktop ahead of the footer.
		customDesktop.add(frame);
		frame.setBorder(new LineBorder(new java.awt.Color(53, 166, 60), 2));

		desktop.add(customDesktop);
		desktop.add(footer);
	}

	/**
	 * Starts a new plain thread for each call, so the target's init runs off the event dispatch
	 * thread; activateScreen is what moves the Swing work back onto it.
	 */
	private void launch(final BaseScreen screen) {

		new Thread() {
			public void run() {
				screen.init();
			}
		}.start();
	}

	/**
	 * Resets the cursor and status before the modal dialog blocks. The dialog title is the
	 * exception's simple class name, for example "IllegalStateException", and its text is
	 * getMessage, which may be null.
	 */
	protected void displayErrorMessage(Exception e) {
		indicateIdle();
		JOptionPane.showMessageDialog(frame, e.getMessage(), e.getClass().getSimpleName(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Breadcrumb prefix that mirrors the menu path Pricing, eTradepad and ends with the separator.
	 */
	protected String geteTradePadURL() {
		return "Pricing > eTradepad > ";
	}
	
	/**
	 * Breadcrumb prefix that mirrors the menu path Processing, Trades, Trade insert and ends with
	 * the separator.
	 */
	protected String getTradeInsertURL() {
		return "Processing > Trades > Trade insert > ";
	}

	public OspScreen getOspScreen() {
		return ospScreen;
	}

	public void setOspScreen(OspScreen ospScreen) {
		this.ospScreen = ospScreen;
	}
}
