package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Editable NDF detail panel: one labelled row per field, in the form of the other FX detail
 * panels, with the NDF fixing fields at the end. FXNDFTradeDetailViewPanel shows the same fields.
 */
public class FXNDFTradeDetailPanel extends FXNDFTradeDetail {

	private static final long serialVersionUID = 1L;

	public FXNDFTradeDetailPanel(OctaneTraderRepository repository, String title) {

		this.repository = repository;
		Date today = DateHelper.getDateOnly();

		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		comboBoxContract = combo("comboBoxContract", StaticDataHelper.getContract());
		comboBoxPortfolio = combo("comboBoxPortfolio", StaticDataHelper.getPortfolio());
		comboBoxCounterparty = combo("comboBoxCounterparty", StaticDataHelper.getCounterParty());

		txtFldBaseCurrencyAmount = numeric("txtFldBaseCurrencyAmount");
		comboBoxBuySellCur1 = combo("comboBoxBuySellCur1", StaticDataHelper.getBuySell());
		comboBoxBuySellCur1.setSelectedItem("Sell");
		txtFldBaseCurrency = new JTextField();
		txtFldBaseCurrency.setEditable(false);

		txtFldTargetCurrencyAmount = numeric("txtFldTargetCurrencyAmount");
		comboBoxBuySellCur2 = combo("comboBoxBuySellCur2", StaticDataHelper.getBuySell());
		comboBoxBuySellCur2.setSelectedItem("Buy");
		txtFldTargetCurrency = new JTextField();
		txtFldTargetCurrency.setEditable(false);

		txtFldStrike = numeric("txtFldStrike");
		comboBoxCalendar = combo("comboBoxCalendar", StaticDataHelper.getCalendar());
		txtFldMargin = numeric("txtFldMargin");

		txtFldSpotPrice = numeric("txtFldSpotPrice");
		txtFldSpotMargin = numeric("txtFldSpotMargin");
		txtFldSpotNet = numeric("txtFldSpotNet");
		txtFldSwapPrice = numeric("txtFldSwapPrice");
		txtFldSwapMargin = numeric("txtFldSwapMargin");
		txtFldSwapNet = numeric("txtFldSwapNet");
		txtFldPrice = numeric("txtFldPrice");
		txtFldPriceMargin = numeric("txtFldPriceMargin");
		txtFldNet = numeric("txtFldNet");

		txtFldMaturityDate = dateSpinner("txtFldMaturityDate", today);
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

		comboBoxCallable = combo("comboBoxCallable", StaticDataHelper.getYesOrNo());
		comboBoxNonDeliverable = combo("comboBoxNonDeliverable", StaticDataHelper.getYesOrNo());
		comboBoxSecondDelivery = combo("comboBoxSecondDelivery", StaticDataHelper.getYesOrNo());
		comboBoxFixing = combo("comboBoxFixing", StaticDataHelper.getYesOrNo());
		comboBoxProrata = combo("comboBoxProrata", StaticDataHelper.getYesOrNo());
		comboBoxBacktoBack = combo("comboBoxBacktoBack", StaticDataHelper.getYesOrNo());

		txtFldNDFFixingDate = dateSpinner("txtFldNDFFixingDate", today);
		txtFldNDFFixingPrice = numeric("txtFldNDFFixingPrice");
		comboBoxNDFFixingCurrency = combo("comboBoxNDFFixingCurrency", StaticDataHelper.getCurrency());
		comboBoxArchivingGroup = combo("comboBoxArchivingGroup", StaticDataHelper.getNDFArchivingGroup());
		comboBoxArchivingColumn = combo("comboBoxArchivingColumn", StaticDataHelper.getNDFArchivingColumn());
		comboBoxNDFSplitAgainstCurrency = combo("comboBoxNDFSplitAgainstCurrency", StaticDataHelper.getYesOrNo());

		// Each row: a 150 px label, then its fields sharing 300 px.
		Object[][] rows = {
				{ "Product", new ETradePadLabel(title, JLabel.CENTER) },
				{ "Contract", comboBoxContract },
				{ "Strike", txtFldStrike },
				{ "Currency 1", comboBoxBuySellCur1, txtFldBaseCurrencyAmount, txtFldBaseCurrency },
				{ "Currency 2", comboBoxBuySellCur2, txtFldTargetCurrencyAmount, txtFldTargetCurrency },
				{ "Maturity", txtFldMaturityDateDesc, txtFldMaturityDate },
				{ "Spot | Mrg | Net", txtFldSpotPrice, txtFldSpotMargin, txtFldSpotNet },
				{ "Swp pts | Mrg | Net", txtFldSwapPrice, txtFldSwapMargin, txtFldSwapNet },
				{ "Forward | Mrg | Net", txtFldPrice, txtFldPriceMargin, txtFldNet },
				{ "Margin", txtFldMargin },
				{ "Callable", comboBoxCallable },
				{ "Non deliverable", comboBoxNonDeliverable },
				{ "Second delivery", comboBoxSecondDelivery },
				{ "Fixing", comboBoxFixing },
				{ "Prorata", comboBoxProrata },
				{ "Back to back", comboBoxBacktoBack },
				{ "Counterpart", comboBoxCounterparty },
				{ "Portfolio", comboBoxPortfolio },
				{ "Calendar", comboBoxCalendar },
				{ "Fixing Date", txtFldNDFFixingDate },
				{ "Fixing Price", txtFldNDFFixingPrice },
				{ "Fixing Currency", comboBoxNDFFixingCurrency },
				{ "Archiving Group", comboBoxArchivingGroup },
				{ "Archiving Column", comboBoxArchivingColumn },
				{ "Split against Currency", comboBoxNDFSplitAgainstCurrency } };

		GroupLayout groupLayout = new GroupLayout(this);
		GroupLayout.ParallelGroup horizontal = groupLayout.createParallelGroup(Alignment.LEADING);
		GroupLayout.SequentialGroup vertical = groupLayout.createSequentialGroup();
		for (Object[] row : rows) {
			JLabel label = new ETradePadLabel((String) row[0]);
			GroupLayout.SequentialGroup line = groupLayout.createSequentialGroup()
					.addComponent(label, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1);
			GroupLayout.ParallelGroup cells = groupLayout.createParallelGroup(Alignment.LEADING)
					.addComponent(label, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE);
			int width = 300 / (row.length - 1);
			for (int i = 1; i < row.length; i++) {
				line.addComponent((JComponent) row[i], GroupLayout.PREFERRED_SIZE, width, GroupLayout.PREFERRED_SIZE);
				cells.addComponent((JComponent) row[i], GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE);
			}
			horizontal.addGroup(line);
			vertical.addGroup(cells).addGap(1);
		}
		groupLayout.setHorizontalGroup(horizontal);
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(vertical));
		setLayout(groupLayout);

		// Split the "BASE/TARGET" contract into its two currencies
		comboBoxContract.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selectedItem = (String) comboBoxContract.getSelectedItem();
				txtFldBaseCurrency.setText(selectedItem.substring(0, selectedItem.indexOf('/')));
				txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/') + 1));
			}
		});
		if (comboBoxContract.getSelectedItem() != null) {
			comboBoxContract.setSelectedItem(comboBoxContract.getSelectedItem());
		}

		// keep the two buy/sell selectors on opposite sides
		comboBoxBuySellCur1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				comboBoxBuySellCur2.setSelectedIndex(comboBoxBuySellCur1.getSelectedIndex() == 0 ? 1 : 0);
			}
		});
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				comboBoxBuySellCur1.setSelectedIndex(comboBoxBuySellCur2.getSelectedIndex() == 0 ? 1 : 0);
			}
		});

		// the currency 2 amount follows the currency 1 amount and the forward price
		FocusAdapter recalc = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
		};
		txtFldBaseCurrencyAmount.addFocusListener(recalc);
		txtFldPrice.addFocusListener(recalc);
	}

	/**
	 * Sets the currency 2 amount to the currency 1 amount times the forward price, as the view
	 * panel does.
	 */
	public void calc() {
		double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText());
		double price = getFormattedDouble(txtFldPrice.getText().trim().equals("") ? "0" : txtFldPrice.getText());
		txtFldTargetCurrencyAmount.setText(format(qty * price));
		txtFldBaseCurrencyAmount.setText(format(qty));
	}

	private static JComboBox combo(String name, String[] items) {
		JComboBox comboBox = new JComboBox(new DefaultComboBoxModel(items));
		comboBox.setName(name);
		return comboBox;
	}

	private static JTextField numeric(String name) {
		JTextField field = new JNumericField();
		field.setName(name);
		return field;
	}

	private static JSpinner dateSpinner(String name, Date start) {
		JSpinner spinner = new JSpinner(new SpinnerDateModel(start, null, null, Calendar.MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "dd/MM/yyyy"));
		spinner.setName(name);
		return spinner;
	}
}
