/*
 * Copies a swap trade into a freshly built IRSPricingModel through one static method, so it holds
 * no state and each call returns a new object. Scalar fields pass across unchanged, the start and
 * maturity dates are wrapped in Joda LocalDate, and at most the first two legs of the trade are
 * appended in their list order.
 */
package org.nordador.octane.trader.server.repository.model;

import org.nordador.octane.trader.common.messages.repository.IRSPricingModel;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.joda.time.LocalDate;

/**
 * Helper class that builds an IRS pricing model from a trade
 */
@Deprecated
public class PricingModelHelper {

	public static IRSPricingModel populateIRSPricingModel(InterestRateSwapsTrade trade) {
		IRSPricingModel pricingModel = new IRSPricingModel();
		pricingModel.setGenerator(trade.getGenerator());
		pricingModel.setStartDateDesc(trade.getStartDateDesc());
		pricingModel.setStartDate(new LocalDate(trade.getStartDate()));

		pricingModel.setMaturityDesc(trade.getMaturityDesc());
		pricingModel.setMaturityDate(new LocalDate(trade.getMaturityDate()));

		pricingModel.setNominal(trade.getNominal());
		pricingModel.setSettlementCurrency(trade.getSettlementCurrency());
		pricingModel.setRateCurve(trade.getRateCurve());

		pricingModel.setAmortized(trade.isAmortized());
		pricingModel.setExotic(trade.isExotic());
		pricingModel.setFlex(trade.isFlex());
		pricingModel.setAdditionalflows(trade.isAdditionalflows());

		pricingModel.setCompute(trade.isCompute());
		pricingModel.setDisableCnvAdj(trade.isDisableCnvAdj());
		pricingModel.setEvaluationDate(trade.getEvaluationDate());
		pricingModel.setCalendar(trade.getCalendar());
		pricingModel.setModel(trade.getModel());

		// A null or empty leg list leaves the model with no legs, and legs beyond index 1 are
		// never copied.
		if (trade.getLegs() != null && trade.getLegs().size() > 0) {
			// Throws ClassCastException if an element is not LegDetails.
			pricingModel.addLegs(trade.getLegs().get(0));
		}

		// Checked separately so a one-leg trade adds only its first leg, while a two-leg trade
		// adds leg 0 then leg 1.
		if (trade.getLegs() != null && trade.getLegs().size() > 1) {
			pricingModel.addLegs(trade.getLegs().get(1));
		}

		return pricingModel;
	}

}
