/*
 * Declares, without creating, the Swing components and repository that an FX spot trade screen
 * works with, grouped into trade key, price breakdowns, yes/no flags and risk-figure fields. Each
 * field stays null until a subclass constructor assigns it, so code reading one must run after
 * that constructor.
 */
package org.nordador.octane.trader.app;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Holds the GUI fields for the FX spot product
 */
public class FXSpotTradeDetail extends TradeDetailPanel {

  // Trade key
  protected JTextField txtFldStrike;
  protected JTextField txtFldMaturityDateDesc;
  /**
   * Holds the value date as a spinner, not a text field, despite its prefix.
   */
  protected JSpinner txtFldMaturityDate;
  protected JSpinner txtFldSettlementDate;
  protected JComboBox comboBoxPortfolio;
  protected JComboBox comboBoxCounterparty;
  protected JComboBox comboBoxContract;
  protected JComboBox comboBoxBarrierStyle;
  protected JComboBox comboBoxBuySellCur1;
  protected JComboBox comboBoxBuySellCur2;
  protected JComboBox comboBoxSettlementType;
  protected JTextField txtFldBaseCurrency;
  protected JTextField txtFldTargetCurrency;
  protected JTextField txtFldBaseCurrencyAmount;
  protected JTextField txtFldTargetCurrencyAmount;
  protected JTextField txtFldMargin;

  // MTM
  protected JTextField txtFldPrice;
  protected JTextField txtFldPriceMargin;
  protected JTextField txtFldNet;
  protected JTextField txtFldSpotPrice;
  protected JTextField txtFldSpotMargin;
  protected JTextField txtFldSpotNet;
  protected JTextField txtFldSwapPrice;
  protected JTextField txtFldSwapMargin;
  protected JTextField txtFldSwapNet;

  protected JComboBox comboBoxCallable;
  protected JComboBox comboBoxNonDeliverable;
  protected JComboBox comboBoxSecondDelivery;
  protected JComboBox comboBoxFixing;
  protected JComboBox comboBoxProrata;
  protected JComboBox comboBoxBacktoBack;

  // MTM
  protected JTextField textFieldPrice;
  protected JTextField textFieldGamma;
  protected JTextField textFieldVega;
  protected JTextField textFieldDelta;
  protected JTextField textFieldRho;
  protected JTextField textFieldTheta;
  protected JTextField textFieldVanna;
  protected JTextField textFieldVolga;
  protected JTextField txtSpot;
  protected JTextField txtAtmVol;

  protected JComboBox comboBoxCalendar;
  protected JComboBox comboBoxRateCurve;
  protected JComboBox comboPricingLibrary;
  protected JComboBox comboPricingModel;
  protected JComboBox comboBoxFXVolCurve;

  /**
   * Package-private, unlike the protected fields, so only classes in this package, subclasses
   * included, can reach it directly.
   */
  OctaneTraderRepository repository;
}
