/*
 * Builds an insert screen that holds several trade detail panels side by side in tradeDetailPanel,
 * each added from a popup menu of active typologies. A menu choice goes to handleInsertRequest,
 * which appends the matching detail panel and lays all panels out in a single row. Save and
 * calculate each do their work on a new background thread. For every detail panel they build a
 * product screen object wired to the shared header, footer and repository, then either collect and
 * save its trade, or price it and write the results back through mapResponse.
 */
package org.nordador.octane.trader.app;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.types.PricingInstrument;

public abstract class ETradepadInsertScreen extends TradeInsertScreen<Trade> {

	private static final Log log = LogFactory.getLog(ETradepadInsertScreen.class);
	
	/**
	 * Holds one detail panel per trade on screen; its component count sets the ten-trade limit,
	 * the grid column count and the completeness check in populateTrades.
	 */
	JPanel tradeDetailPanel;
	/**
	 * Guards the check-then-disable of the save button, so that of two overlapping save threads
	 * only one gets past the enabled check.
	 */
	private final Object saveLock = new Object();
	
	/**
	 * Builds one menu item per active typology from static data; releasing the mouse on an item
	 * passes its text to handleInsertRequest as the trade type.
	 */
	MouseListener getPopupListner() {

		// Create the popup menu.
		JPopupMenu popupMenu = new JPopupMenu();
		JMenu menu = new JMenu("Insert Trade");
		popupMenu.add(menu);
		for (String product : StaticDataHelper.getETradepadActiveTradeTypologies()) {
			JMenuItem menuItem = new JMenuItem(product);
			menuItem.setEnabled(true);
			menuItem.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					// The item text must equal, ignoring case, one of the type strings in
					// handleInsertRequest, or no panel is added.
					handleInsertRequest(((JMenuItem) e.getSource()).getText());
				}
			});
			menu.add(menuItem);
		}

		// Listener that brings up the popup menu.
		return new PopupListener(popupMenu);
	}

	/**
	 * The method lock only covers starting the thread; the save itself runs later on that thread,
	 * which is why saveLock is needed inside it.
	 */
	@Override
	synchronized void save() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					indicateBusy();

					// Returning here still reaches the finally block, so the idle indicator is
					// restored after a refused second save.
					synchronized (saveLock) {
					if (!tradeFooterPanel.btnSave.isEnabled()) {
						return;
					}

					// Validation runs before the button is disabled, so a failed check goes to the
					// catch block with the button still enabled.
					validationCheck();
					tradeFooterPanel.btnSave.setEnabled(false);
					}

					String contractID = "";

					List<Trade> trades = populateTrades();

					// loop through the trades, collecting their contract ids
					for (Trade trade: trades) {
						// Joins the ids with commas: ids A1 then B2 give "A1, B2". The id is read
						// before saveTrade is called for that trade.
						if (contractID.trim().length() > 0) {
							contractID = contractID + ", " + trade.getContractId();
						} else {
							contractID = trade.getContractId();
						}
						
						// Trades are saved one at a time, so a failure partway through leaves the
						// earlier trades saved and shows an error instead of the contract ids.
						saveTrade(trade);
					}
					
					//Display contract ids on succesfull save.
					tradeFooterPanel.setContractSavedMessage(contractID);
					rePaintComponent(tradeFooterPanel);
					rePaintScreen();
				} catch (Exception e) {
					displayErrorMessage(e);
					log.error("Trade save failed", e);
				} finally {
					indicateIdle();
				}
			}
		}).start();
	}


	/**
	 * This method extracts the Trades from each Component (FX OPtion Detail etc
	 * ...) on the trade detail panel.
	 */
	<T extends Trade> List<T> populateTrades() {

		// Only these five detail types give a trade. Any other panel (Double Average FXD, for one)
		// gives none, and the save is refused below rather than leaving it unsaved.
		List<Trade> trades = new ArrayList<Trade>();

		// Each instanceof test is separate, and a panel that matches none adds nothing to the
		// list.
		for (Component component : tradeDetailPanel.getComponents()) {
			
			if (component instanceof SimpleBarrierDetail) {
				SimpleBarrier simpleBarrier = getSimpleBarrier((SimpleBarrierDetail) component);
				trades.add(simpleBarrier.populateTradeFromScreen(null));
			} 
			
			if (component instanceof VanillaOptionDetail) {
				VanillaOption vanillaOption = getVanillaOption((VanillaOptionDetail) component);
				trades.add(vanillaOption.populateTradeFromScreen(null));
			}
			
			if (component instanceof PowerReverseDualCurrencyDetail) {
				PowerReverseDualCurrency prdc = getPowerReverseDualCurrency((PowerReverseDualCurrencyDetail) component);
				trades.add(prdc.populateTradeFromScreen(null));
			}
			
			if (component instanceof FXOutrightDetail) {
				FXOutright tradeInsertScreen = getFXOutright((FXOutrightDetail) component);
				trades.add(tradeInsertScreen.populateTradeFromScreen(null));
			}
			
			if (component instanceof FXTimeOptionDetail) {
				FXTimeOption tradeInsertScreen = getFXTimeOption((FXTimeOptionDetail) component);
				trades.add(tradeInsertScreen.populateTradeFromScreen(null));
			}			
		}
		// Example: three panels, one of them Double Average FXD, give 2 trades, 2 < 3, so this
		// throws before save reaches any saveTrade call.
		if (trades.size() < tradeDetailPanel.getComponentCount()) {
			throw new UnsupportedOperationException("Only Simple Barrier FX Options, Simple FX Options, Power Reverse Dual Currency, FX Outright and FX Time Option trades can be saved");
		}

		// Unchecked cast through the raw List type; callers get the Trade objects under whatever
		// subtype they ask for.
		return (List<T>) (List) trades;
	}


	@Override
	synchronized void calculate() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				indicateBusy();

				try {
					// Only these three panel types are priced; the other detail panels are skipped
					// during calculation.
					for (int i = 0; i < tradeDetailPanel.getComponentCount(); i++) {
						
						Component component = tradeDetailPanel.getComponent(i);
						
						if (component != null) {
							
							if (component instanceof SimpleBarrierDetail) {
								SimpleBarrierDetail detail = (SimpleBarrierDetail) component;
								SimpleBarrier simpleBarrier = getSimpleBarrier(detail);
								// Each calculation builds a new trade from the current screen
								// values and sends it with this screen's flex runner and request
								// helper.
								ResponseBase response = simpleBarrier.invokePricing(flexServiceRunner, flexRequestHelper, simpleBarrier.populateTradeFromScreen(null));
								mapResponse(PricingInstrument.FxBarrierOption, detail, response);
							}
							
							if (component instanceof VanillaOptionDetail) {
								VanillaOptionDetail detail = (VanillaOptionDetail) component;
								VanillaOption vanillaOption = getVanillaOption(detail);
								ResponseBase response = vanillaOption.invokePricing(flexServiceRunner, flexRequestHelper, vanillaOption.populateTradeFromScreen(null));
								mapResponse(PricingInstrument.FxVanillaOption, detail, response);
							}
							
							if (component instanceof PowerReverseDualCurrencyDetail) {
								PowerReverseDualCurrencyDetail prdcDetail = (PowerReverseDualCurrencyDetail) component;
								PowerReverseDualCurrency prdc = getPowerReverseDualCurrency(prdcDetail);
								ResponseBase response = prdc.invokePricing(flexServiceRunner, flexRequestHelper, prdc.populateTradeFromScreen(null));
								mapResponse(PricingInstrument.PowerReverseDualCurrency, prdcDetail, response);
							}
						}
					}
				} finally {
					indicateIdle();
				}
			}
		}).start();
	}


	/**
	 * Creates a new product screen for each call and points it at the given detail panel, so
	 * populateTradeFromScreen and invokePricing read that one panel. The four helpers below do the
	 * same for their products.
	 */
	private SimpleBarrier getSimpleBarrier(SimpleBarrierDetail detail) {
		SimpleBarrier simpleBarrier = new SimpleBarrier();
		simpleBarrier.tradeHeaderPanel = tradeHeaderPanel;
		simpleBarrier.tradeFooterPanel = tradeFooterPanel;
		simpleBarrier.simpleBarrierDetail = detail;
		simpleBarrier.repository = repository;
		return simpleBarrier;
	}
	
	
	private VanillaOption getVanillaOption(VanillaOptionDetail detail) {
		VanillaOption vanillaOption = new VanillaOption();
		vanillaOption.tradeHeaderPanel = tradeHeaderPanel;
		vanillaOption.tradeFooterPanel = tradeFooterPanel;
		vanillaOption.vanillaOptionDetail = detail;
		vanillaOption.repository = repository;
		return vanillaOption;
	}


	private PowerReverseDualCurrency getPowerReverseDualCurrency(PowerReverseDualCurrencyDetail prdcDetail) {
		PowerReverseDualCurrency prdc = new PowerReverseDualCurrency();
		prdc.tradeHeaderPanel = tradeHeaderPanel;
		prdc.tradeFooterPanel = tradeFooterPanel;
		prdc.prdcDetail = prdcDetail;
		prdc.repository = repository;
		return prdc;
	}
	
	private FXOutright getFXOutright(FXOutrightDetail fxOutrightDetail) {
		FXOutright fxOutright = new FXOutright();
		fxOutright.tradeHeaderPanel = tradeHeaderPanel;
		fxOutright.tradeFooterPanel = tradeFooterPanel;
		fxOutright.outrightDetail = fxOutrightDetail;
		fxOutright.repository = repository;
		return fxOutright;
	}
	
	private FXTimeOption getFXTimeOption(FXTimeOptionDetail fxTimeOptionDetail) {
		FXTimeOption fxTimeOption = new FXTimeOption();
		fxTimeOption.tradeHeaderPanel = tradeHeaderPanel;
		fxTimeOption.tradeFooterPanel = tradeFooterPanel;
		fxTimeOption.timeOptionDetail = fxTimeOptionDetail;
		fxTimeOption.repository = repository;
		return fxTimeOption;
	}


	protected void handleInsertRequest(String tradeType) {

		// With ten panels already on screen the request is refused; a null panel skips this check.
		if (tradeDetailPanel != null && tradeDetailPanel.getComponentCount() >= 10) {
			displayErrorMessage(new RuntimeException("Number of trades on screen exceeds limit !!!"));
			return;
		}

		if ("Simple Barrier FX Options".equalsIgnoreCase(tradeType)) {
			tradeDetailPanel.add(new SimpleBarrierDetail(repository, tradeType, PricingInstrument.SimpleBarrierOption));
		} else if ("Simple FX Options".equalsIgnoreCase(tradeType)) {
			tradeDetailPanel.add(new VanillaOptionDetail(repository, tradeType, PricingInstrument.FxVanillaOption));
		} else if ("Power Reverse Dual Currency".equalsIgnoreCase(tradeType)){
			tradeDetailPanel.add(new PowerReverseDualCurrencyDetail(repository, tradeType, PricingInstrument.PowerReverseDualCurrency));
		} else if ("Double Average FXD".equalsIgnoreCase(tradeType)) {
			tradeDetailPanel.add(new DoubleAverageFXDDetail(repository, tradeType, PricingInstrument.DoubleAverageFXD));
		} else if ("FX Outright".equalsIgnoreCase(tradeType)){
			tradeDetailPanel.add(new FXOutrightDetail(repository, tradeType, PricingInstrument.FxOutright));
		} else if ("FX Time Option".equalsIgnoreCase(tradeType)){
			tradeDetailPanel.add(new FXTimeOptionDetail(repository, tradeType, PricingInstrument.FxTimeOption));
		}

		// The grid has one row and one column per panel, so with three panels each gets a third of
		// the width. An unknown type adds nothing but still re-lays out the panel.
		tradeDetailPanel.setLayout(new GridLayout(1, tradeDetailPanel.getComponentCount(), 0, 0));
		rePaintScreen();
	}

	/**
	 * Each subclass supplies its own pricing call; calculate uses the product screen objects'
	 * invokePricing instead.
	 */
	abstract ResponseBase invokePricing(FlexServiceRunner flexRunner, FlexRequestHelper helper, Trade trade);

	/**
	 * This method maps a given {@link ResponseBase response} object from Flex
	 * to {@link Component screen components}, depending on the
	 * pricingInstrument.
	 */
	private void mapResponse(PricingInstrument pricingInstrument, Component component, ResponseBase response) {

		// A null response leaves the panel's result fields as they were.
		if (response == null) {
			return;
		}
				
		switch (pricingInstrument) {

			// This case has no body and falls into the vanilla case below.
			case DouleBarrierOption:

			case FxVanillaOption: {
				FXOptionResponse fxOptionResponse = (FXOptionResponse) response;
				VanillaOptionDetail optionDetail = (VanillaOptionDetail) component;
				
				optionDetail.textFieldPrice.setText(format(fxOptionResponse.getPrice()));
				optionDetail.textFieldDelta.setText(format(fxOptionResponse.getDelta()));
				optionDetail.textFieldGamma.setText(format(fxOptionResponse.getGamma()));
				optionDetail.textFieldRho.setText(format(fxOptionResponse.getRho()));
				optionDetail.textFieldTheta.setText(format(fxOptionResponse.getTheta()));
				optionDetail.textFieldVanna.setText(format(fxOptionResponse.getVanna()));
				optionDetail.textFieldVega.setText(format(fxOptionResponse.getVega()));
				optionDetail.textFieldVolga.setText(format(fxOptionResponse.getVolga()));
			}
			break;
			
			case FxBarrierOption: {
				FXOptionResponse fxOptionResponse = (FXOptionResponse) response;
				SimpleBarrierDetail simpleBarrierDetail = (SimpleBarrierDetail) component;
				
				simpleBarrierDetail.textFieldPrice.setText(format(fxOptionResponse.getPrice()));
				simpleBarrierDetail.textFieldDelta.setText(format(fxOptionResponse.getDelta()));
				simpleBarrierDetail.textFieldGamma.setText(format(fxOptionResponse.getGamma()));
				simpleBarrierDetail.textFieldRho.setText(format(fxOptionResponse.getRho()));
				simpleBarrierDetail.textFieldTheta.setText(format(fxOptionResponse.getTheta()));
				simpleBarrierDetail.textFieldVanna.setText(format(fxOptionResponse.getVanna()));
				simpleBarrierDetail.textFieldVega.setText(format(fxOptionResponse.getVega()));
				simpleBarrierDetail.textFieldVolga.setText(format(fxOptionResponse.getVolga()));
			}
            break;
			
			case PowerReverseDualCurrency: {
				PRDCSwapResponse prdcResponse = (PRDCSwapResponse) response;
				PowerReverseDualCurrencyDetail prdcDetail = (PowerReverseDualCurrencyDetail) component;

				prdcDetail.textFieldTotalNPV.setText(format(prdcResponse.getTotalNpv()));
				
				prdcDetail.textFieldOptionPremium.setText(format(prdcResponse.getOptionPremium()));
				
				prdcDetail.textFieldDelta.setText(format(prdcResponse.getDelta()));

				//Check what is Leg1
				if (checkValidComboSelection(prdcDetail.comboBoxLeg1Type, "Fixed Leg" ) ) {
					prdcDetail.textFieldLeg1NPV.setText(format(prdcResponse.getFixedLegNpv()));
					prdcDetail.textFieldLeg2NPV.setText(format(prdcResponse.getFloatingLegNpv()));
				} else { //Leg1 is FloatingLeg
					prdcDetail.textFieldLeg1NPV.setText(format(prdcResponse.getFloatingLegNpv()));
					prdcDetail.textFieldLeg2NPV.setText(format(prdcResponse.getFixedLegNpv()));
				}
			}
            break;

			default:
				break;
		}
	}

	/**
	 * Splits the selected convention at changes of character type, so "30/360" gives ["30", "/",
	 * "360"] and this returns "30". The selection must split into at least three parts.
	 */
	protected String getNumerator(JComboBox comboBoxConvention) {
		String[] convention = StringUtils.splitByCharacterType(comboBoxConvention.getSelectedItem().toString());
		return convention[convention.length - 3];
	}
	
	/**
	 * Returns the last part, so "30/360" gives "360".
	 */
	protected String getDenominator(JComboBox comboBoxConvention) {
		String[] convention = StringUtils.splitByCharacterType(comboBoxConvention.getSelectedItem().toString());
		return convention[convention.length - 1];
	}

	/**
	 * Ignores case, and a blank selection never matches; the combo box must have a non-null
	 * selected item.
	 */
	protected boolean checkValidComboSelection(JComboBox comboBox, String value) {
		if (StringUtils.isNotBlank(comboBox.getSelectedItem().toString()) && value.equalsIgnoreCase(comboBox.getSelectedItem().toString()))
			return true;
		
		return false;
	}
}
