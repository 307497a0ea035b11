/*
 * Builds a Swing entry form for an FX time option trade and keeps a few of its fields consistent
 * as the user edits. The constructor creates five bordered sub-panels, each with its own
 * GroupLayout, and places them in two rows with an outer GroupLayout on this panel. Listeners are
 * attached last. Picking a contract relabels the two currency rows. The two buy/sell combos are
 * kept opposite to each other. Leaving the base amount or the forward price field runs calc, which
 * writes base amount times forward price into the target amount. Many of the components are stored
 * in fields inherited from FXTimeOptionTradeDetail, so code there shares them with this class.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Declares no fields for the contract, portfolio, counterparty, currency, amount, maturity and
 * margin components it fills in. Those are inherited from FXTimeOptionTradeDetail, together with
 * getFormattedDouble and format, which calc uses.
 */
public class FXTimeOptionTradeDetailViewPanel extends FXTimeOptionTradeDetail {

	/**
	 * Option toggles for the top-left method panel. Each toggle that the constructor creates is
	 * given a component name equal to its field name.
	 */
	protected JCheckBox checkBoxCallable;
	protected JCheckBox checkBoxCallableHolder;
	protected JCheckBox checkBoxNonDeliverable;
	protected JCheckBox checkBoxSecondDelivery;
	protected JCheckBox checkBoxFixing;
	protected JCheckBox checkBoxProrata;
	protected JCheckBox checkBoxBacktoBack;
	/**
	 * Spinners for the start and end of the callable window. Both are created unbounded, and both
	 * start at the constructor's date.
	 */
	protected JSpinner txtFldCallableDateTo;
	protected JSpinner txtFldCallableDateFrom;
	/**
	 * Nine cells in the forward panel, one row each for spot, swap and forward. Each row holds a
	 * price, a margin and a net column. Of these, only txtFldFwdPrice takes part in calc, where it
	 * is the rate.
	 */
	protected JTextField txtFldSpotPrice;
	protected JTextField txtFldSpotMargin;
	protected JTextField txtFldSpotNet;
	protected JTextField txtFldSwapPrice;
	protected JTextField txtFldSwapMargin;
	protected JTextField txtFldSwapNet;
	protected JTextField txtFldFwdPrice;
	protected JTextField txtFldFwdMargin;
	protected JTextField txtFldFwdNet;
	/**
	 * Inputs of the "Fx swap" panel. The portfolio combo has its own model, so its selection does
	 * not follow the main portfolio combo.
	 */
	protected JComboBox comboBoxSwapPortfolio;
	protected JTextField txtFldFxSwap;
	protected JTextField txtFldFxSwapMargin;		
	/**
	 * Inputs of the "Fx spot" panel. They are laid out like the swap panel, with an extra
	 * value-date spinner.
	 */
	protected JComboBox comboBoxSpotPortfolio;
	protected JSpinner txtFldFxSpotValueDate;
	protected JTextField txtFldFxSpot;
	protected JTextField txtFldFxSpotMargin;
	
	/**
	 * The five sub-panels, each laid out on its own and then placed as a single block by the outer
	 * layout of this panel.
	 */
	JPanel methodPanel;
	JPanel detailPanel;
	JPanel forwardPanel;
	JPanel fxSwapPanel;
	JPanel fxSpotPanel;
	
	/**
	 * Builds every component and layout before adding any listener. Because of this order, the
	 * default selections made during construction fire none of this class's handlers.
	 */
	public FXTimeOptionTradeDetailViewPanel(OctaneTraderRepository repository ,
			String title ) {
		
		 // Stores the repository in the inherited field. The rest of the constructor does not read
		 // it.
		 this.repository = repository ;
		
		// One Date object serves as the start value of all four date spinner models, so every date
		// field opens on the same day.
		Date today = DateHelper.getDateOnly();
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		
		// method panel
		methodPanel = new JPanel();
		// A TitledBorder with an empty title draws the frame with no caption. The forward, swap
		// and spot panels use the same call with a caption.
		methodPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		methodPanel.setBackground(Color.WHITE);
		
		JLabel lblCallable = new JLabel("Callable ", SwingConstants.RIGHT);
		checkBoxCallable = new JCheckBox();
		checkBoxCallable.setName("checkBoxCallable");
		JButton buttonCallable = new JButton("Details");
		
		JLabel lblCallableBetween = new JLabel("Callable between ", SwingConstants.RIGHT);
		// Null minimum and maximum leave the date unbounded. Calendar.MONTH makes the spinner
		// arrows step one month at a time, so 15/03 becomes 15/04 on the up arrow.
		txtFldCallableDateFrom = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// Without this DateEditor the spinner would show the default date format of the locale.
		// The dd/MM/yyyy pattern shows, for example, 05/11/2024.
		txtFldCallableDateFrom.setEditor(new JSpinner.DateEditor(txtFldCallableDateFrom, "dd/MM/yyyy"));
		txtFldCallableDateFrom.setName("txtFldCallableDateFrom");
			
		txtFldCallableDateTo = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldCallableDateTo.setEditor(new JSpinner.DateEditor(txtFldCallableDateTo, "dd/MM/yyyy"));
		txtFldCallableDateTo.setName("txtFldCallableDateTo");
		
		JLabel lblNonDeliverable = new JLabel("Non deliverable ", SwingConstants.RIGHT);
		checkBoxNonDeliverable = new JCheckBox();
		checkBoxNonDeliverable.setName("checkBoxNonDeliverable");
		JButton buttonNonDeliverable = new JButton("Details");
		
		JLabel lblSecondDelivery = new JLabel("Second delivery ", SwingConstants.RIGHT);
		checkBoxSecondDelivery = new JCheckBox();
		checkBoxSecondDelivery.setName("checkBoxSecondDelivery");
		JButton buttonSecondDelivery = new JButton("Details");
		
		JLabel lblProrata = new JLabel("Prorata ", SwingConstants.RIGHT);
		checkBoxProrata = new JCheckBox();
		checkBoxProrata.setName("checkBoxProrata");
		JButton buttonProrata = new JButton("Details");
		
		checkBoxFixing = new JCheckBox();
		checkBoxFixing.setName("checkBoxFixing");
		
		checkBoxBacktoBack = new JCheckBox();
		checkBoxBacktoBack.setName("checkBoxBacktoBack");
		
		
		// GroupLayout needs every component to appear in both the horizontal and the vertical
		// group. A component added to only one of them makes layout fail with an
		// IllegalStateException. Any new row must therefore be added to both setHorizontalGroup
		// and setVerticalGroup.
		GroupLayout gl_methodPanel = new GroupLayout(methodPanel);
		// Each row is a sequential group of label, checkbox and button. Passing PREFERRED_SIZE as
		// both minimum and maximum pins each width, so a row is 100 + 25 + 75 = 200 pixels. The
		// rows sit in one leading-aligned parallel group, so their left edges line up. The
		// addGap(2) calls inside that parallel group add gaps as parallel members, not as spacing
		// between rows.
		gl_methodPanel.setHorizontalGroup(
				gl_methodPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_methodPanel.createSequentialGroup()
				
						.addGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING)
									
								.addGroup(gl_methodPanel.createSequentialGroup()
										.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
										.addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
								)
								.addGap(2)
								.addGroup(gl_methodPanel.createSequentialGroup()
									.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addComponent(checkBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
									.addComponent(buttonSecondDelivery, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
								)
								.addGap(2)	
								.addGroup(gl_methodPanel.createSequentialGroup()
									.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addComponent(checkBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
									.addComponent(buttonNonDeliverable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
								)
								.addGap(2)	
								.addGroup(gl_methodPanel.createSequentialGroup()
									.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addComponent(checkBoxProrata, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
									.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
								)
								.addGap(2)	
								.addGroup(gl_methodPanel.createSequentialGroup()
										.addComponent(lblCallableBetween, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldCallableDateFrom, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldCallableDateTo, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
								)
								
						)
						
				)
		);
		// Vertically each row is a parallel group pinned to 20 pixels, with a 2-pixel gap before
		// it. Five rows take 5 × 20 + 5 × 2 = 110 pixels, which fits the 125 pixels the outer
		// layout gives this panel.
		gl_methodPanel.setVerticalGroup(
				gl_methodPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_methodPanel.createSequentialGroup()
							.addGap(2)
							.addGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING)
										.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(2)	
							.addGroup(gl_methodPanel.createParallelGroup()
										.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(checkBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(buttonSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)		
							.addGap(2)	
							.addGroup(gl_methodPanel.createParallelGroup()
										.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(checkBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(buttonNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(2)	
							.addGroup(gl_methodPanel.createParallelGroup()
									.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(checkBoxProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(2)	
							.addGroup(gl_methodPanel.createParallelGroup()
									.addComponent(lblCallableBetween, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldCallableDateFrom, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldCallableDateTo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)		
							
				)
		);
		// Installing the layout comes after both groups are set, so the panel is never laid out
		// with only one axis defined.
		methodPanel.setLayout(gl_methodPanel);
		
		// detail panel		
		detailPanel = new JPanel();
		detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		detailPanel.setBackground(Color.WHITE);

		JLabel lblContract = new JLabel("Contract ", SwingConstants.RIGHT);
		// The contract items go into a fresh DefaultComboBoxModel. The listener added at the end
		// casts each selection to String and splits it at '/', so every item needs that form.
		comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");
		
		JLabel lblPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		comboBoxPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		
		JLabel lblCounterparty = new JLabel("Counterpart ", SwingConstants.RIGHT);
		comboBoxCounterparty = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");
		
		JLabel lblOutrightHedge = new JLabel("Outright hedge ", SwingConstants.RIGHT);
		comboBoxHedge = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getHedge()));
		comboBoxHedge.setName("comboBoxHedge");
		
		JLabel lblSwapType = new JLabel("Swap type ", SwingConstants.RIGHT);
		comboBoxSwapType = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getSwapType()));
		comboBoxSwapType.setName("comboBoxSwapType");
				
		JLabel lblIndependentMargins = new JLabel("Independent margins ", SwingConstants.RIGHT);
		checkBoxIndependentMargins = new JCheckBox();
		checkBoxIndependentMargins.setName("checkBoxIndependentMargins");
		
		
		// Four rows of the same left edge. The last row places six components side by side.
		GroupLayout gl_detailPanel = new GroupLayout(detailPanel);
		// The first three rows are 100 + 300 = 400 pixels wide. The last row is 90 + 100 + 70 +
		// 130 + 130 + 20 = 540 pixels, just inside the 550 pixels the outer layout gives this
		// panel.
		gl_detailPanel.setHorizontalGroup(
			gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
					
							.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
										.addGap(10)		
										.addGroup(gl_detailPanel.createSequentialGroup()
												.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
										)
										.addGap(10)
										.addGroup(gl_detailPanel.createSequentialGroup()
												.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
										)									
										.addGap(10)	
										.addGroup(gl_detailPanel.createSequentialGroup()
												.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
										)		
										.addGap(10)	
										.addGroup(gl_detailPanel.createSequentialGroup()
												.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
												.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
												.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										)
					)
				)
		);
		// The vertical group has a 10-pixel gap before each of the four 20-pixel rows, so it takes
		// 4 × 10 + 4 × 20 = 120 pixels of the 125 available.
		gl_detailPanel.setVerticalGroup(
				gl_detailPanel.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_detailPanel.createSequentialGroup()
							.addGap(10)							
							.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
											.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
											.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(10)		
							.addGroup(gl_detailPanel.createParallelGroup()
											.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
											.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(10)	
							.addGroup(gl_detailPanel.createParallelGroup()
											.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
											.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(10)	
							.addGroup(gl_detailPanel.createParallelGroup()
									.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						)
					)
		);
		// This layout is complete before the outer layout at the end of the constructor sizes
		// detailPanel.
		detailPanel.setLayout(gl_detailPanel);
		
		// forward panel		
		forwardPanel = new JPanel();
		forwardPanel.setBorder(new TitledBorder(null, "Forward", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		forwardPanel.setBackground(Color.WHITE);
		
		// Declared final so the contract listener at the end of the constructor can capture it and
		// change its text. The label reads "Currency 1 " until the user makes a first contract
		// selection, because no listener is attached yet when the combo gets its initial
		// selection.
		final JLabel lblCur1 = new JLabel("Currency 1 ", SwingConstants.RIGHT);
		txtFldBaseCurrencyAmount = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		
		// Starts as Sell while the other leg starts as Buy. The selection is set before any
		// listener exists, so no mirroring runs here.
		comboBoxBuySellCur1 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		
		// Read-only display of the base currency. The user cannot type into it.
		txtFldBaseCurrency = new JTextField();
		txtFldBaseCurrency.setEditable(false);
		// Final for the same reason as lblCur1: the contract listener rewrites its text.
		final JLabel lblCur2 = new JLabel("Currency 2 ", SwingConstants.RIGHT);
		txtFldTargetCurrencyAmount = new JNumericField();
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		
		comboBoxBuySellCur2 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		// Defaults to Buy, which is the opposite of the first leg's Sell. This matches the rule
		// the two buy/sell listeners keep.
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		
		txtFldTargetCurrency = new JTextField();
		txtFldTargetCurrency.setEditable(false);		
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");
		
		comboBoxCalendar = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");
				
		JLabel lblMaturityDate = new JLabel("Maturity ", SwingConstants.RIGHT);
		// Maturity spinner with the same unbounded, month-stepping model and dd/MM/yyyy editor as
		// the callable dates.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		
		// Free-text field that sits beside the maturity spinner in the same row.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");			
		
		// spot price
		JLabel lblSpotPrice = new JLabel("Spot | Mrg | Net ", SwingConstants.RIGHT);
		txtFldSpotPrice = new JNumericField();
		txtFldSpotPrice.setName("txtFldSpotPrice");
		txtFldSpotMargin = new JNumericField();
		txtFldSpotMargin.setName("txtFldSpotMargin");
		txtFldSpotNet = new JNumericField();
		txtFldSpotNet.setName("txtFldSpotNet");
		// swap price
		JLabel lblSwapPrice = new JLabel("Swap | Mrg | Net ", SwingConstants.RIGHT);
		txtFldSwapPrice = new JNumericField();
		txtFldSwapPrice.setName("txtFldSwapPrice");
		txtFldSwapMargin = new JNumericField();
		txtFldSwapMargin.setName("txtFldSwapMargin");
		txtFldSwapNet = new JNumericField();
		txtFldSwapNet.setName("txtFldSwapNet");
		// forward price
		JLabel lblFwdPrice = new JLabel("Forward | Mrg | Net ", SwingConstants.RIGHT);
		txtFldFwdPrice = new JNumericField();
		// The component names here are "txtFldPrice", "txtFldPriceMargin" and "txtFldNet", not the
		// field names. Any lookup by component name must use these strings.
		txtFldFwdPrice.setName("txtFldPrice");
		txtFldFwdMargin = new JNumericField();
		txtFldFwdMargin.setName("txtFldPriceMargin");
		txtFldFwdNet = new JNumericField();
		txtFldFwdNet.setName("txtFldNet");
		
		JLabel lblMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");
		
		// Every row comes to 335 pixels: 110 + 75 + 150 for the currency and maturity rows, 110 +
		// 3 × 75 for the price rows, and 110 + 225 for the margin row. That fits inside the 350
		// pixels given to forwardPanel.
		GroupLayout gl_forwardPanel = new GroupLayout(forwardPanel);
		gl_forwardPanel.setHorizontalGroup(
				gl_forwardPanel.createParallelGroup(Alignment.LEADING)	
					.addGroup(gl_forwardPanel.createSequentialGroup()
						.addGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
							.addGap(1)
							
							.addGroup(gl_forwardPanel.createSequentialGroup()
								.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
								
								.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(1)
							// second currency
							.addGroup(gl_forwardPanel.createSequentialGroup()
								.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
								
								.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(1)
							
							// maturity date
							.addGroup(gl_forwardPanel.createSequentialGroup()
									.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							)		
							.addGap(1)
							
							// spot price
							.addGroup(gl_forwardPanel.createSequentialGroup()
									.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							)					
							.addGap(1)		
							// swap price
							.addGroup(gl_forwardPanel.createSequentialGroup()
									.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							)					
							.addGap(1)		
							// forward price
							.addGroup(gl_forwardPanel.createSequentialGroup()
									.addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							)									
							.addGap(1)		
							// margin
							.addGroup(gl_forwardPanel.createSequentialGroup()
								.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
							)							
								
						)			
					)					
		);
		// Seven rows of 20 pixels, each with a 1-pixel gap before it, take 7 × 20 + 7 = 147 pixels
		// of the 200 available to forwardPanel.
		gl_forwardPanel.setVerticalGroup(
					gl_forwardPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addGap(1)
							// currency1
							.addGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
										.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(1)
							// second currency
							.addGroup(gl_forwardPanel.createParallelGroup()
										.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(1)		
								
							// maturity date
							.addGroup(gl_forwardPanel.createParallelGroup()
									.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)									
							.addGap(1)		
							
							// spot price
							.addGroup(gl_forwardPanel.createParallelGroup()
									.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)					
							.addGap(1)		
							// swap price
							.addGroup(gl_forwardPanel.createParallelGroup()
									.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)					
							.addGap(1)		
							// forward price
							.addGroup(gl_forwardPanel.createParallelGroup()
									.addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)									
							.addGap(1)		
							// margin
							.addGroup(gl_forwardPanel.createParallelGroup()
										.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							)									
						)
		);
		
		// Every component in gl_forwardPanel's horizontal group also appears in its vertical
		// group, as GroupLayout requires.
		forwardPanel.setLayout(gl_forwardPanel);
		
		// fx swap		
		fxSwapPanel = new JPanel();
		fxSwapPanel.setBorder(new TitledBorder(null, "Fx swap", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		fxSwapPanel.setBackground(Color.WHITE);
		
		JLabel lblSwapPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		// Calls StaticDataHelper.getPortfolio() again and wraps the result in a new model. The
		// swap portfolio therefore keeps its own selection, separate from comboBoxPortfolio and
		// comboBoxSpotPortfolio.
		comboBoxSwapPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSwapPortfolio.setName("comboBoxSwapPortfolio");
		
		JLabel lblSwap = new JLabel("Swap ", SwingConstants.RIGHT);
		txtFldFxSwap = new JNumericField();
		txtFldFxSwap.setName("txtFldFxSwap");
		
		JLabel lblSwapMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldFxSwapMargin = new JNumericField();	
		txtFldFxSwapMargin.setName("txtFldFxSwapMargin");
		
		
		
		GroupLayout gl_fxSwapPanel = new GroupLayout(fxSwapPanel);
		// Each row is 100 + 125 = 225 pixels, inside the 250-pixel width of fxSwapPanel.
		gl_fxSwapPanel.setHorizontalGroup(
					gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
						
						.addGroup(gl_fxSwapPanel.createSequentialGroup()
							.addGroup(gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
									.addGap(1)
									
									.addGroup(gl_fxSwapPanel.createSequentialGroup()
												.addComponent(lblSwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxSwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
									)
									.addGap(1)						
									.addGroup(gl_fxSwapPanel.createSequentialGroup()
												.addComponent(lblSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												.addComponent(txtFldFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
									)
									.addGap(1)
									
									.addGroup(gl_fxSwapPanel.createSequentialGroup()
											.addComponent(lblSwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
											.addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
									)
									
							)
						)
		);
		// The 50-pixel gap after the portfolio row pushes the swap and margin rows down. The
		// column totals 1 + 20 + 50 + 20 + 1 + 20 = 112 pixels.
		gl_fxSwapPanel.setVerticalGroup(
					gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_fxSwapPanel.createSequentialGroup()
								.addGap(1)
								.addGroup(gl_fxSwapPanel.createParallelGroup(Alignment.LEADING)
											.addComponent(lblSwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
											.addComponent(comboBoxSwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								)		
								.addGap(50)
								.addGroup(gl_fxSwapPanel.createParallelGroup()
											.addComponent(lblSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
											.addComponent(txtFldFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								)			
								.addGap(1)
								.addGroup(gl_fxSwapPanel.createParallelGroup()
										.addComponent(lblSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								)			
								
						)
		);
		
		fxSwapPanel.setLayout(gl_fxSwapPanel);
		
		// fx spot		
		fxSpotPanel = new JPanel();
		fxSpotPanel.setBorder(new TitledBorder(null, "Fx spot", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		fxSpotPanel.setBackground(Color.WHITE);
		
		JLabel lblSpotPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		// A third separate model over the same portfolio list, so this selection is independent as
		// well.
		comboBoxSpotPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxSpotPortfolio.setName("comboBoxSpotPortfolio");		
		
		JLabel lblSpotValueDate = new JLabel("Value date ", SwingConstants.RIGHT);
		// The value date uses the same unbounded, month-stepping date model as the other spinners
		// and starts on the same day.
		txtFldFxSpotValueDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldFxSpotValueDate.setEditor(new JSpinner.DateEditor(txtFldFxSpotValueDate, "dd/MM/yyyy"));
		txtFldFxSpotValueDate.setName("txtFldFxSpotValueDate");
		
		JLabel lblSpot = new JLabel("Spot ", SwingConstants.RIGHT);
		txtFldFxSpot = new JNumericField();
		txtFldFxSpot.setName("txtFldFxSpot");
		
		JLabel lblSpotMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldFxSpotMargin = new JNumericField();	
		txtFldFxSpotMargin.setName("txtFldFxSpotMargin");

		GroupLayout gl_fxSpotPanel = new GroupLayout(fxSpotPanel);
		// Four rows of 100 + 125 = 225 pixels, the same widths as the swap panel so the two panels
		// match.
		gl_fxSpotPanel.setHorizontalGroup(
					gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
						
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
							.addGroup(gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
									.addGap(1)
									
									.addGroup(gl_fxSpotPanel.createSequentialGroup()
												.addComponent(lblSpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxSpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
									)
									.addGap(1)						
									.addGroup(gl_fxSpotPanel.createSequentialGroup()
											.addComponent(lblSpotValueDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
											.addComponent(txtFldFxSpotValueDate, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
									)
									.addGap(1)
									.addGroup(gl_fxSpotPanel.createSequentialGroup()
											.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
											.addComponent(txtFldFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
									)
									.addGap(1)
									
									.addGroup(gl_fxSpotPanel.createSequentialGroup()
											.addComponent(lblSpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
											.addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
									)
									
							)
						)
		);
		// A 30-pixel gap follows the portfolio row, so the four rows total 1 + 20 + 30 + 20 + 1 +
		// 20 + 1 + 20 = 113 pixels.
		gl_fxSpotPanel.setVerticalGroup(
					gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_fxSpotPanel.createSequentialGroup()
								.addGap(1)
								.addGroup(gl_fxSpotPanel.createParallelGroup(Alignment.LEADING)
											.addComponent(lblSpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
											.addComponent(comboBoxSpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								)		
								.addGap(30)
								.addGroup(gl_fxSpotPanel.createParallelGroup()
									.addComponent(lblSpotValueDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(txtFldFxSpotValueDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)

								)			
								.addGap(1)
								.addGroup(gl_fxSpotPanel.createParallelGroup()
										.addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									)			
								.addGap(1)
								.addGroup(gl_fxSpotPanel.createParallelGroup()
										.addComponent(lblSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									)								
						)
		);
		
		fxSpotPanel.setLayout(gl_fxSpotPanel);
		
					
		// The outer layout places the sub-panels on this panel itself, so this must be the layout
		// set by setLayout below.
		GroupLayout groupLayout1 = new GroupLayout(this);
		// Both rows start with a 40-pixel indent and come to the same width. The top row is 40 +
		// 300 + 550 = 890 pixels and the bottom row is 40 + 350 + 250 + 250 = 890 pixels.
		groupLayout1.setHorizontalGroup(
			groupLayout1.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout1.createSequentialGroup()
							.addGroup(groupLayout1.createParallelGroup()
								.addGroup(groupLayout1.createSequentialGroup()
										.addGap(40)
										.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
										.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
								)
								.addGroup(groupLayout1.createSequentialGroup()
									.addGap(40)
									.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
									.addComponent(fxSwapPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
									.addComponent(fxSpotPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
								)
								
							)
					)					
		);
		// The top row is pinned to 125 pixels and the bottom row to 200. With the gaps, the total
		// height is 1 + 125 + 1 + 200 + 1 = 328 pixels.
		groupLayout1.setVerticalGroup(
					groupLayout1.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout1.createSequentialGroup()
							.addGap(1)
							.addGroup(groupLayout1.createParallelGroup(Alignment.LEADING)
									.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
									.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
							)	
							.addGap(1)
							.addGroup(groupLayout1.createParallelGroup(Alignment.LEADING)
									.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									.addComponent(fxSwapPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									.addComponent(fxSpotPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							)
							.addGap(1)
						)
		);
		setLayout(groupLayout1);
		
		// Splits the selected contract at its first '/' and shows each half as the label of a
		// currency row. For example, "AAA/BBB" gives "AAA " and "BBB ". An item without '/' makes
		// indexOf return -1, and then substring(0, -1) throws StringIndexOutOfBoundsException.
		comboBoxContract.addActionListener (new ActionListener () {
	        public void actionPerformed(ActionEvent e) {
	            JComboBox cb = (JComboBox)e.getSource();
	            String selectedItem = (String)cb.getSelectedItem();
	            lblCur1.setText(selectedItem.substring(0,selectedItem.indexOf('/')) +" ");
	            lblCur2.setText(selectedItem.substring(selectedItem.indexOf('/')+1) +" ");
	        }
	   });
		
		// Recomputes the target amount whenever the base amount field loses focus, which is how a
		// typed amount reaches calc.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
			  calc();
			}
			
		});
		
		// Keeps the legs opposite by index: index 0 in the first combo sets index 1 in the second,
		// and any other index sets 0. This holds only while the buy/sell model has two items.
		// Because the second combo has a mirror listener, a change on either side settles both.
		comboBoxBuySellCur1.addActionListener(new ActionListener() {

	        @Override
			public void actionPerformed(ActionEvent e) {
	            JComboBox cb = (JComboBox)e.getSource();
	            int selectedIndex = cb.getSelectedIndex();
		        comboBoxBuySellCur2.setSelectedIndex(selectedIndex==0?1:0) ; 
	        }
	   });


		// The counterpart of the listener above. A change in the second leg sets the opposite
		// index in the first leg.
		comboBoxBuySellCur2.addActionListener(new ActionListener() {

	        @Override
			public void actionPerformed(ActionEvent e) {
	            JComboBox cb = (JComboBox)e.getSource();
	            int selectedIndex = cb.getSelectedIndex();
	            comboBoxBuySellCur1.setSelectedIndex(selectedIndex==0?1:0) ; 
	        }
	   });
		
		// Runs the same recalculation when the forward price field loses focus, so a new rate also
		// updates the target amount.
		txtFldFwdPrice.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
			  calc();
			}
			
		});
	}
	
	/**
	 * Computes the target amount as base amount times forward price. Both values are parsed with
	 * the inherited getFormattedDouble, and a blank field counts as "0". For example, 1000 and
	 * 1.25 give format(1250.0) in the target field. Blank base amount or price gives format(0.0).
	 * The buy/sell selections and txtFldStrike do not enter the result.
	 */
	public void calc() {
		
		double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("")?"0":txtFldBaseCurrencyAmount.getText().toString());
		double strike = getFormattedDouble(txtFldFwdPrice.getText().trim().equals("")?"0":txtFldFwdPrice.getText().toString());
		
        // The target is written before the base is rewritten. Rewriting the base through format
        // makes it show in the same formatted style as the computed target.
        txtFldTargetCurrencyAmount.setText(format(qty*strike));
        txtFldBaseCurrencyAmount.setText(format(qty));
		
		
	}
}
