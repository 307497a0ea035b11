/*
 * A titled panel with one combo box listing pricing libraries and one listing the pricing models
 * of a given instrument. At construction a non-null trade selects the trade's library and model.
 * Otherwise the repository's mapping for the typology, when one exists, sets the selections.
 * setPaneFromTrade and updateTradeFromPane copy the two selections between the combo boxes and a
 * trade.
 */
package org.nordador.octane.trader.app;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.common.messages.repository.PricingLibModelMappingModel;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.PricingInstrument;

public class PricingLibModelPanel extends JPanel {

	/**
	 * Package-visible so that screens in this package can read the selection directly.
	 */
	JComboBox comboPricingLibrary;
	JComboBox comboPricingModel;

	public PricingLibModelPanel(OctaneTraderRepository repository,
								String typology,
								PricingInstrument pricingInstrument,
	                            Trade trade) {

		this.setBorder(new TitledBorder(null, "Pricing Library Model", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		JLabel lblLibrary = new JLabel("Pricing Library");
		// The library list does not depend on the instrument, while the model list below does.
		comboPricingLibrary = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPricingLibrary()));
		comboPricingLibrary.setName("PricingLibrary");

		JLabel lblModel = new JLabel("Pricing Model");
		comboPricingModel = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPricingModels(pricingInstrument)));
		comboPricingModel.setName("PricingModel");

		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup().addContainerGap()
						.addComponent(lblLibrary, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
							.addComponent(comboPricingLibrary, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(10)
								.addComponent(lblModel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(10)
									.addComponent(comboPricingModel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblLibrary, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboPricingLibrary, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblModel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboPricingModel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)));
		this.setLayout(groupLayout);

		// Set Default Values
		if (trade != null) {
			setPaneFromTrade(trade);
		} else {
		    PricingLibModelMappingModel model = repository.getPricingLibModelByTypology(typology);
		    if (model != null) {
			    comboPricingLibrary.setSelectedItem(model.getLibrary());
			    comboPricingModel.setSelectedItem(model.getPricingModel());
		    }
		}

	}

	// Set the Fields from Trade object
	public void setPaneFromTrade(Trade trade){
		// A null trade leaves both selections as they are.
		if (trade == null)
			return;
		TradeInsertScreen.setComboString(comboPricingLibrary, trade.getPricingLibrary());
		TradeInsertScreen.setComboString(comboPricingModel, trade.getPricingLibModel());
	}
	
	// Update the trade Object from screen
	public void updateTradeFromPane(Trade trade){
		if (trade == null)
			return;
		// Each value stored on the trade is the string form of the current selection.
		trade.setPricingLibrary(comboPricingLibrary.getSelectedItem().toString());
		trade.setPricingLibModel(comboPricingModel.getSelectedItem().toString());
	}
}
