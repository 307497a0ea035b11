/*
 * Builds the Swing trade-insert screen for FX flex options on top of TradeInsertScreen. initialize
 * takes the base frame, sets the navigation URL and window title from title, and creates the
 * header, pricing-library model and footer panels. It then stacks those with the trade detail
 * tabs, the market-parameter tabs and a results panel in one column inside a scrollable container.
 * The two private builders return the market-parameter and results panels. Their input fields are
 * locals, so no field of this class keeps a reference to them. calculate, validationCheck and
 * populateTradeFromScreen override base-class methods; here they only log, return false and return
 * the given trade unchanged.
 */
package org.nordador.octane.trader.app;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.types.PricingInstrument;

public class FXFlexOptionsInsertScreen extends TradeInsertScreen{
	private static final Log log =LogFactory.getLog(FXFlexOptionsInsertScreen.class);
	/**
	 * Used three ways: as the suffix of the navigation URL, as the frame title, and as the label
	 * passed to the pricing-library model panel.
	 */
	String title = "FX Flex Options";
	JPanel containerPanel ;
	FXFlexOptionsTradeDetailPanel tradeDetailPanel;
	PricingLibModelPanel libModelPanel;
	JTabbedPane instrumentDetailPanel ;
	JPanel pricingPanel;
	/**
	 * Package-private, so only classes in this package can create the screen.
	 */
	FXFlexOptionsInsertScreen(){
		super();
	}
	
	@Override
	protected void initialize(){
		// The frame must be taken from the base before anything else, because the title, the
		// content-pane layout and the scroll pane below all act on it.
		super.frame=super.getBaseFrame();
		
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		
		// The URL is the base insert URL with the title appended, for example getTradeInsertURL()
		// followed by "FX Flex Options".
		super.setNavigationURL(this.getTradeInsertURL()+title);
		frame.setTitle(title);
		
		tradeHeaderPanel=new TradeHeaderPanel(repository, null);
		
		// Gets the same title and the FxFlexOption instrument, so the model panel is tied to this
		// product.
		libModelPanel=new PricingLibModelPanel(repository, title, PricingInstrument.FxFlexOption, null);
		
		tradeFooterPanel = new TradeFooterPanelMin();
		
		// Wrapping containerPanel in a scroll pane lets the fixed-size column of panels scroll
		// when the frame is smaller than it.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);
		
		// The content-pane layout holds only the scroll pane; a maximum of Short.MAX_VALUE on both
		// axes makes it fill the frame as the frame resizes.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(scrollPane, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		frame.getContentPane().setLayout(layout);
		
		// The footer is passed to the base class so its buttons get their listeners; this needs
		// tradeFooterPanel to be created first.
		this.attachListeners(tradeFooterPanel);
		containerPanel.setBounds(10, 10, 925, 750);
		// Replaces the black line border set earlier, so the visible edge is a 5-pixel empty
		// margin.
		containerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		containerPanel.setLayout(new BorderLayout(0, 0));	
		JPanel panel = new JPanel();
		containerPanel.add(panel, BorderLayout.CENTER);
	
		// Built with the base repository; it is later used as a tab container, and its five tabs
		// are added after the layout groups.
		tradeDetailPanel =new FXFlexOptionsTradeDetailPanel(super.repository);
		
		// The field passed in is overwritten inside the method, so only assigning the returned
		// panel stores it in pricingPanel.
		pricingPanel=creatPricingPanel(pricingPanel);
		
		instrumentDetailPanel=createInstrumentDetailPanel(instrumentDetailPanel);
		
		// All six panels share one left-aligned column. The header can stretch, the results and
		// model panels are fixed at 905 pixels wide, and a container gap follows on the right.
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(instrumentDetailPanel, Alignment.LEADING,0,0,GroupLayout.DEFAULT_SIZE)
						.addComponent(tradeDetailPanel, Alignment.LEADING,0,0,GroupLayout.DEFAULT_SIZE)
						.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(pricingPanel, GroupLayout.PREFERRED_SIZE, 905, GroupLayout.PREFERRED_SIZE)
						.addComponent(tradeFooterPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
						.addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, 905, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);
		
		
		// Top to bottom the heights are 80, 240, 80, 50, 50 and 40, which sum to 540 pixels. Three
		// explicit 7-pixel gaps add 21 more, and there are three related gaps besides.
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(tradeDetailPanel,GroupLayout.PREFERRED_SIZE, 240,GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(instrumentDetailPanel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGap(7)
					.addComponent(pricingPanel, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
					.addGap(7)
					.addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
					.addGap(7)
					.addComponent(tradeFooterPanel,GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
		);
		
		
		// Each tab holds an empty nested tabbed pane; this method adds nothing to any of them.
		JTabbedPane descriptionTab = new JTabbedPane(JTabbedPane.TOP);
		tradeDetailPanel.addTab("Description", null, descriptionTab, null);
		
		JTabbedPane plusextraTab = new JTabbedPane(JTabbedPane.TOP);
		tradeDetailPanel.addTab("PLUSEXTRA", null, plusextraTab, null);
		
		JTabbedPane fixingTab = new JTabbedPane(JTabbedPane.TOP);
		tradeDetailPanel.addTab("Fixing", null, fixingTab, null);
		
		
		JTabbedPane addsettTab = new JTabbedPane(JTabbedPane.TOP);
		tradeDetailPanel.addTab("ADDSETT", null, addsettTab, null);
		
		JTabbedPane addsett2Tab = new JTabbedPane(JTabbedPane.TOP);
		tradeDetailPanel.addTab("ADDSETT2", null, addsett2Tab, null);
		
		// The layout is set only after both groups are defined. GroupLayout adds the components to
		// the panel through those groups.
		panel.setLayout(gl_panel);
	
	}
	
	 /**
	  * Returns a tabbed pane whose MKTP tab has a row of labels above a matching row of inputs:
	  * instrument, spot, quotation, volatility, local rate, foreign rate, forward and swap points.
	  * Its GMP tab is an empty panel. The argument is replaced at once, so the caller must store
	  * the return value.
	  */
	 private JTabbedPane createInstrumentDetailPanel(JTabbedPane instrumentDetailPanel) {
		 instrumentDetailPanel=new JTabbedPane(JTabbedPane.TOP);
		 
		 JPanel panelMKTP = new JPanel();
		 instrumentDetailPanel.addTab("MKTP", null, panelMKTP, null);
		  
		  
		 JLabel labelInstrument = new JLabel("Instrument");
		
		 JLabel labelSpot = new JLabel("Spot");
		
		 JLabel labelQuotation = new JLabel("Quotation");
		
		 JNumericField textFieldSpot = new JNumericField();
		 textFieldSpot.setColumns(10);
		
		 JComboBox comboBoxInstrument = new JComboBox();
		// The instrument and quotation choices come from StaticDataHelper when the panel is built;
		// later changes to that data do not reach these combo boxes.
		comboBoxInstrument.setModel(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		
		 JComboBox comboBoxQuotation = new JComboBox();
		comboBoxQuotation.setModel(new DefaultComboBoxModel(StaticDataHelper.getQuotation()));
		
		 JNumericField textFieldVolatility = new JNumericField();
		 textFieldVolatility.setColumns(10);
		
		 JNumericField textFieldLocalRate = new JNumericField();
		 textFieldLocalRate.setColumns(10);
		
		 JNumericField textFieldForeignRate = new JNumericField();
		 textFieldForeignRate.setColumns(10);
		
		 JNumericField textFieldForward = new JNumericField();
		 textFieldForward.setColumns(10);
		
		 JNumericField textFieldSwapPoints = new JNumericField();
		 textFieldSwapPoints.setColumns(10);
		 
		 JLabel lblVolatility = new JLabel("Volatility");
		
		 JLabel lblLocalRate = new JLabel("Local rate");
		
		 JLabel lblForeignRate = new JLabel("Foreign rate");
		
		 JLabel lblForward = new JLabel("Forward");
		
		 JLabel lblSwapPoints = new JLabel("Swap points");
		 GroupLayout gl_panelMKTP = new GroupLayout(panelMKTP);
			// Eight columns, each pairing a label with its input. The first four are fixed at 90,
			// 70, 85 and 80 pixels, and the rest take preferred widths. A trailing gap of at least
			// 168 pixels absorbs any extra width.
			gl_panelMKTP.setHorizontalGroup(
				gl_panelMKTP.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelMKTP.createSequentialGroup()
						.addContainerGap()
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(labelInstrument, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxInstrument, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(textFieldSpot, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
							.addComponent(labelSpot, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(comboBoxQuotation, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
							.addComponent(labelQuotation, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(textFieldVolatility, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblVolatility))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(textFieldLocalRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblLocalRate))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(textFieldForeignRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblForeignRate))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(textFieldForward, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblForward))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSwapPoints)
							.addComponent(textFieldSwapPoints, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(168, Short.MAX_VALUE))
			);
			// Labels form the first row, then a 6-pixel gap, then the inputs at 20 pixels high.
			// The instrument column is top-aligned, while the other columns are baseline-aligned
			// among themselves.
			gl_panelMKTP.setVerticalGroup(
				gl_panelMKTP.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelMKTP.createSequentialGroup()
						.addContainerGap()
						.addGap(1)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(labelInstrument)
							.addGroup(gl_panelMKTP.createParallelGroup(Alignment.BASELINE)
								.addComponent(labelSpot)
								.addComponent(labelQuotation)
								.addComponent(lblVolatility)
								.addComponent(lblLocalRate)
								.addComponent(lblForeignRate)
								.addComponent(lblForward)
								.addComponent(lblSwapPoints)))
						.addGap(6)
						.addGroup(gl_panelMKTP.createParallelGroup(Alignment.LEADING)
							.addComponent(comboBoxInstrument, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addGroup(gl_panelMKTP.createParallelGroup(Alignment.BASELINE)
								.addComponent(textFieldSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxQuotation, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldVolatility, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldLocalRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldForeignRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldForward, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(textFieldSwapPoints, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(37, Short.MAX_VALUE))
			);
			panelMKTP.setLayout(gl_panelMKTP);
			
			// The GMP tab is an empty panel with no layout or components.
			JPanel panelGMP = new JPanel();
			instrumentDetailPanel.addTab("GMP", null, panelGMP, null);
				
		 return instrumentDetailPanel;
	}

	/**
	 * Builds the white "Results" panel with four label and numeric-field pairs: premium, margin,
	 * theta and external premium. Like the other builder, it replaces its argument and returns the
	 * new panel.
	 */
	private JPanel creatPricingPanel(JPanel pricingPanel) {
			
			 pricingPanel = new JPanel();
			pricingPanel.setBorder(new TitledBorder(null, "Results", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			pricingPanel.setBackground(Color.WHITE);
			pricingPanel.setForeground(Color.BLACK);

			JLabel lblPremium = new JLabel("Premium", SwingConstants.CENTER);
			JNumericField txtPremium = new JNumericField();
			// The names let other code find these fields by component name.
			txtPremium.setName("txtPremium");
			txtPremium.setEditable(true);

			JLabel lblMargin = new JLabel("Margin", SwingConstants.CENTER);

			JNumericField txtMargin = new JNumericField();
			txtMargin.setName("txtMargin");
			txtMargin.setEditable(true);

			JLabel lblTheta = new JLabel("Theta",SwingConstants.CENTER);

			JNumericField txtTheta = new JNumericField();
			// This field's name is "textFieldTheta", not "txtTheta", so any lookup by name must
			// use this exact string.
			txtTheta.setName("textFieldTheta");
			txtTheta.setEditable(true);
			
			JLabel lblExtPremium = new JLabel("Ext Premium", SwingConstants.CENTER);

			JNumericField txtExtPremium = new JNumericField();
			txtExtPremium.setName("txtExtPremium");
			txtExtPremium.setEditable(true);

			GroupLayout gl_pricingPanel = new GroupLayout(pricingPanel);
			// All eight components sit in one horizontal run at 100 pixels each after a 4-pixel
			// gap, 804 pixels in total. That fits inside the 905-pixel width given to this panel
			// by initialize.
			gl_pricingPanel.setHorizontalGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_pricingPanel.createSequentialGroup()
							.addGap(4)
							.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtPremium, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtTheta, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblExtPremium, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtExtPremium, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)));
			// Every component is in one parallel group, so all labels and 20-pixel fields share a
			// single row, with a 7-pixel gap below it.
			gl_pricingPanel.setVerticalGroup(
					gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblPremium)
								.addComponent(txtPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE) 
								.addComponent(lblExtPremium)
								.addComponent(txtExtPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addGap(7)
								.addComponent(lblMargin)
								.addComponent(txtMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblTheta)
								.addComponent(txtTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
							.addGap(7)));

			pricingPanel.setLayout(gl_pricingPanel);
		return pricingPanel;
	}

	/**
	 * Only writes an info log entry; no pricing is computed and no field is updated.
	 */
	@Override
	void calculate() {
		log.info("No implementation found!!!");
	}

	@Override
	boolean validationCheck() {
		return false;
	}

	/**
	 * Returns the trade passed in without copying any screen values into it.
	 */
	@Override
	Trade populateTradeFromScreen(Trade trade) {
		return trade;
	}
}
