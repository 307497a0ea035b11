/*
 * Builds a Swing tabbed pane with one tab of input controls for an FX flex option trade ticket.
 * The tab holds a "Main ticket" panel (type, P&L instrument, formula, description, sort, expiry
 * and quanto) and a "Risk instruments" panel (a quantity row above an instrument row). All the
 * work happens in the constructor, which creates the panels and components, fills each combo box
 * from a StaticDataHelper call, and arranges everything with nested GroupLayouts. The components
 * are kept in package-private fields so code in the same package can reach them; the class adds no
 * listeners and reads no values back.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Tabbed pane whose only tab, mainTicketInputsTab, shows the two titled panels side by side.
 */
public class FXFlexOptionsTradeDetailPanel extends JTabbedPane {

	private static final long serialVersionUID = 1L;
	/**
	 * Fields named txt... are JLabel captions, not inputs; the editable controls are the
	 * comboBox..., textField... and checkBoxQuanto fields. lblQuantity_1 and textFieldQuantity_1
	 * belong to the instrument row, while lblQuantity and textFieldQuantity belong to the quantity
	 * row of the risk panel.
	 */
	JComboBox comboBoxInstrument;
	JLabel lblQuantity;
	JNumericField textFieldQuantity_1;
	JLabel lblInstrument;
	JLabel lblQuantity_1;
	JComboBox comboBoxQuotation;
	JComboBox comboBoxInstrument_1;
	JLabel lblQuotation;
	JLabel lblInstrument_1;
	JPanel panelQuantity;
	JPanel panelInstrument;
	JComboBox comboBoxBuySell;
	JNumericField textFieldQuantity;
	JComboBox comboBoxCurrency;
	JComboBox comboBoxCurr;
	JLabel txtType;
	JComboBox comboBoxType;
	JLabel txtPlInstrument;
	JLabel txtFormula;
	JLabel txtDescription;
	JLabel txtSort;
	JLabel txtExpiry;
	JLabel txtQuanto;
	JComboBox comboBoxPLInstrument;
	JComboBox comboBoxFormula;
	JTextField textFieldDescription;
	JTextField textFieldSort;
	JTextField textFieldExpiry;
	JCheckBox checkBoxQuanto;
	/**
	 * Created at declaration rather than in the constructor, so it already exists when the
	 * constructor's first statement passes it to addTab.
	 */
	JPanel mainTicketInputsTab = new JPanel();
	JPanel mainTicketPanel;
	JPanel riskInstrumentsPanel;
	
	/**
	 * Builds the component tree in one pass. Each container and component is created before any
	 * layout group that names it, and each panel's layout is installed only after its groups are
	 * complete.
	 */
	public FXFlexOptionsTradeDetailPanel(OctaneTraderRepository repository) {
		// The tab is added while still empty; its GroupLayout is only installed at the very end of
		// the constructor.
		addTab("Main ticket-Inputs", null, mainTicketInputsTab, null);
		
		mainTicketPanel = new JPanel();
		// Both titled panels use the look-and-feel's TitledBorder border with a black title at the
		// top left, and setName repeats the title string as the component name.
		mainTicketPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Main ticket", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainTicketPanel.setName("Main ticket");
		
		riskInstrumentsPanel = new JPanel();
		riskInstrumentsPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Risk instruments", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		riskInstrumentsPanel.setName("Risk instruments");
		// Both titled panels must already exist here, because each addComponent call below takes
		// the component object itself.
		GroupLayout gl_mainTicketInputsTab = new GroupLayout(mainTicketInputsTab);
		// From left to right: the main panel fixed at 350 pixels, a related gap, the risk panel
		// fixed at 540, then a trailing gap of 785 that can grow. Any extra width therefore
		// becomes empty space instead of widening the panels.
		gl_mainTicketInputsTab.setHorizontalGroup(
			gl_mainTicketInputsTab.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_mainTicketInputsTab.createSequentialGroup()
					.addComponent(mainTicketPanel, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(riskInstrumentsPanel, GroupLayout.PREFERRED_SIZE, 540, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(785, Short.MAX_VALUE))
		);
		// The inner parallel group is non-resizable, so it takes the largest preferred height of
		// its members. mainTicketPanel asks for 205, and riskInstrumentsPanel asks for 0 with an
		// unbounded maximum, so the risk panel is stretched to the main panel's height. The bottom
		// gap of 173 absorbs extra height.
		gl_mainTicketInputsTab.setVerticalGroup(
			gl_mainTicketInputsTab.createParallelGroup(Alignment.TRAILING)
				.addGroup(Alignment.LEADING, gl_mainTicketInputsTab.createSequentialGroup()
					.addGroup(gl_mainTicketInputsTab.createParallelGroup(Alignment.TRAILING, false)
						.addComponent(riskInstrumentsPanel, Alignment.LEADING, 0, 0, Short.MAX_VALUE)
						.addComponent(mainTicketPanel, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 205, Short.MAX_VALUE))
					.addContainerGap(173, Short.MAX_VALUE))
		);
		
		// Both sub-panels are created before gl_riskInstrumentsPanel because its groups refer to
		// them; their contents and layouts are filled in further down.
		panelQuantity = new JPanel();
		
		panelInstrument = new JPanel();
		GroupLayout gl_riskInstrumentsPanel = new GroupLayout(riskInstrumentsPanel);
		// panelQuantity prefers 800 pixels and may stretch, while panelInstrument is pinned at
		// 512; both start at the left edge.
		gl_riskInstrumentsPanel.setHorizontalGroup(
			gl_riskInstrumentsPanel.createParallelGroup(Alignment.LEADING)
				.addComponent(panelQuantity, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
				.addComponent(panelInstrument, GroupLayout.PREFERRED_SIZE, 512, GroupLayout.PREFERRED_SIZE)
		);
		// The two rows are stacked at their preferred heights, with the quantity row on top.
		gl_riskInstrumentsPanel.setVerticalGroup(
			gl_riskInstrumentsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_riskInstrumentsPanel.createSequentialGroup()
					.addComponent(panelQuantity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(panelInstrument, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		
		// comboBoxInstrument, comboBoxInstrument_1 and comboBoxPLInstrument each wrap a separate
		// getContract() call in their own DefaultComboBoxModel. A selection in one does not change
		// the others.
		comboBoxInstrument = new JComboBox();
		comboBoxInstrument.setModel(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		
		textFieldQuantity_1 = new JNumericField();
		textFieldQuantity_1.setColumns(10);
		
		lblInstrument = new JLabel("Instrument");
		
		lblQuantity_1 = new JLabel("Quantity");
		
		comboBoxQuotation = new JComboBox();
		comboBoxQuotation.setModel(new DefaultComboBoxModel(StaticDataHelper.getQuotation()));
		
		comboBoxInstrument_1 = new JComboBox();
		comboBoxInstrument_1.setModel(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		
		lblQuotation = new JLabel("Quotation");
		
		lblInstrument_1 = new JLabel("Instrument");
		GroupLayout gl_panelInstrument = new GroupLayout(panelInstrument);
		// Four label-over-input columns. Min, preferred and max set to PREFERRED_SIZE pin the
		// first three inputs at 118, 153 and 99 pixels. Only comboBoxInstrument_1 (minimum 0,
		// preferred 100, unbounded maximum) can widen, so it takes any extra width in the row.
		gl_panelInstrument.setHorizontalGroup(
			gl_panelInstrument.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelInstrument.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panelInstrument.createParallelGroup(Alignment.LEADING)
						.addComponent(comboBoxInstrument, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblInstrument))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panelInstrument.createParallelGroup(Alignment.LEADING)
						.addComponent(textFieldQuantity_1, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblQuantity_1))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_panelInstrument.createParallelGroup(Alignment.LEADING)
						.addComponent(comboBoxQuotation, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblQuotation))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panelInstrument.createParallelGroup(Alignment.LEADING)
						.addComponent(lblInstrument_1)
						.addComponent(comboBoxInstrument_1, 0, 100, Short.MAX_VALUE))
					.addContainerGap())
		);
		// A row of captions above a row of inputs, each row aligned on text baseline, with every
		// input's height pinned at 20 pixels.
		gl_panelInstrument.setVerticalGroup(
			gl_panelInstrument.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelInstrument.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panelInstrument.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblInstrument)
						.addComponent(lblQuantity_1)
						.addComponent(lblQuotation)
						.addComponent(lblInstrument_1))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panelInstrument.createParallelGroup(Alignment.BASELINE)
						.addComponent(comboBoxInstrument, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldQuantity_1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxQuotation, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxInstrument_1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		// Installed only now, after every component the groups reference has been created.
		panelInstrument.setLayout(gl_panelInstrument);
		
		lblQuantity = new JLabel("Quantity");
		
		// The quantity row reads left to right: lblQuantity, comboBoxBuySell, textFieldQuantity,
		// comboBoxCurrency, comboBoxCurr. The two currency boxes are filled from different
		// StaticDataHelper calls.
		comboBoxBuySell = new JComboBox();
		comboBoxBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		
		textFieldQuantity = new JNumericField();
		textFieldQuantity.setColumns(10);
		
		comboBoxCurrency = new JComboBox();
		comboBoxCurrency.setModel(new DefaultComboBoxModel(StaticDataHelper.getCurrencyOption()));
		
		comboBoxCurr = new JComboBox();
		comboBoxCurr.setModel(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		GroupLayout gl_panelQuantity = new GroupLayout(panelQuantity);
		// Each control is pinned at its preferred width (75, 156, 99 and 66 pixels), and the
		// trailing gap of 26 can grow, so extra width stays at the right end.
		gl_panelQuantity.setHorizontalGroup(
			gl_panelQuantity.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelQuantity.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblQuantity)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(textFieldQuantity, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(comboBoxCurrency, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(comboBoxCurr, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(26, Short.MAX_VALUE))
		);
		// One baseline-aligned row, with each input pinned at 20 pixels high.
		gl_panelQuantity.setVerticalGroup(
			gl_panelQuantity.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelQuantity.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panelQuantity.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblQuantity)
						.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldQuantity, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCurr, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		panelQuantity.setLayout(gl_panelQuantity);
		riskInstrumentsPanel.setLayout(gl_riskInstrumentsPanel);
		
		txtType = new JLabel("Type");
		
		comboBoxType = new JComboBox();
		comboBoxType.setModel(new DefaultComboBoxModel(StaticDataHelper.getFlexType()));
		
		txtPlInstrument = new JLabel("P&L Instrument");
		
		txtFormula = new JLabel("Formula");
		
		txtDescription = new JLabel("Description");
		
		txtSort = new JLabel("Sort");
		
		txtExpiry = new JLabel("Expiry");
		
		txtQuanto = new JLabel("Quanto");
		txtQuanto.setHorizontalAlignment(SwingConstants.RIGHT);
		
		comboBoxPLInstrument = new JComboBox();
		comboBoxPLInstrument.setModel(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		
		comboBoxFormula = new JComboBox();
		comboBoxFormula.setModel(new DefaultComboBoxModel(StaticDataHelper.getFormula()));
		
		textFieldDescription = new JTextField();
		textFieldDescription.setColumns(10);
		
		textFieldSort = new JTextField();
		textFieldSort.setColumns(10);
		
		textFieldExpiry = new JTextField();
		textFieldExpiry.setColumns(10);
		
		// The check box has empty text; its caption comes only from txtQuanto.
		checkBoxQuanto = new JCheckBox("");
		GroupLayout gl_mainTicketPanel = new GroupLayout(mainTicketPanel);
		// Labels form a right-aligned column starting 29 pixels in, except txtPlInstrument, which
		// sits in its own branch after the container gap and is not right-aligned with the rest.
		// Inputs form a left-aligned column: textFieldExpiry fixed at 189 pixels, then a
		// non-resizable group whose members share the widest preferred width (the combo boxes ask
		// for 189), then checkBoxQuanto at its natural size.
		gl_mainTicketPanel.setHorizontalGroup(
			gl_mainTicketPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_mainTicketPanel.createSequentialGroup()
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_mainTicketPanel.createSequentialGroup()
							.addGap(29)
							.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.TRAILING)
								.addComponent(txtDescription)
								.addComponent(txtFormula)
								.addComponent(txtSort)
								.addComponent(txtExpiry)
								.addComponent(txtQuanto)
								.addComponent(txtType)))
						.addGroup(gl_mainTicketPanel.createSequentialGroup()
							.addContainerGap()
							.addComponent(txtPlInstrument)))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(textFieldExpiry, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.LEADING, false)
							.addComponent(comboBoxType, 0, 189, Short.MAX_VALUE)
							.addComponent(comboBoxPLInstrument, 0, 189, Short.MAX_VALUE)
							.addComponent(textFieldDescription)
							.addComponent(comboBoxFormula, 0, 189, Short.MAX_VALUE)
							.addComponent(textFieldSort))
						.addComponent(checkBoxQuanto))
					.addContainerGap(99, Short.MAX_VALUE))
		);
		// Seven rows from the top: type, P&L instrument, formula, description, sort, expiry and
		// quanto. Each row aligns label and input on baseline, with the input fixed at 20 pixels.
		// The quanto row is the exception and aligns top edges. A bottom gap of 174 absorbs extra
		// height.
		gl_mainTicketPanel.setVerticalGroup(
			gl_mainTicketPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_mainTicketPanel.createSequentialGroup()
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(comboBoxType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtType))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(comboBoxPLInstrument, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtPlInstrument))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(comboBoxFormula, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFormula))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(textFieldDescription, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtDescription))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(textFieldSort, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtSort))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(textFieldExpiry, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtExpiry))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_mainTicketPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(txtQuanto)
						.addComponent(checkBoxQuanto))
					.addContainerGap(174, Short.MAX_VALUE))
		);
		mainTicketPanel.setLayout(gl_mainTicketPanel);
		// The outer tab gets its layout last, after both titled panels and their sub-panels have
		// theirs.
		mainTicketInputsTab.setLayout(gl_mainTicketInputsTab);
	}
}
