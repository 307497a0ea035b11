/*
 * Routes each pricing call to a product-specific service obtained from a PricingServiceFactory,
 * chosen by the pricing library's name. Every method follows the same path: it turns the name into
 * a PricingLibrary, asks the factory for the matching service, and passes the request and any
 * market data through unchanged. The only shared state is the factory reference, so the setter
 * must run before any pricing method is called. Most methods rethrow an Error as a checked
 * Exception, but the TARN and callable bond methods wrap Exceptions instead.
 */
package org.nordador.octane.trader.server.service.impl;

import org.nordador.octane.trader.common.messages.pricing.BatchPricingRequest;
import org.nordador.octane.trader.common.messages.pricing.BatchPricingResponse;
import org.nordador.octane.trader.common.messages.pricing.BondOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.BondOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.CallableBondRequest;
import org.nordador.octane.trader.common.messages.pricing.CallableBondResponse;
import org.nordador.octane.trader.common.messages.pricing.CapFloorRequest;
import org.nordador.octane.trader.common.messages.pricing.CapFloorResponse;
import org.nordador.octane.trader.common.messages.pricing.EquitySwapRequest;
import org.nordador.octane.trader.common.messages.pricing.EquitySwapResponse;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxSimpleTarnResponse;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardRequest;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardResponse;
import org.nordador.octane.trader.common.messages.pricing.FxTarnRequest;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;
import org.nordador.octane.trader.common.service.BarrierService;
import org.nordador.octane.trader.common.service.BatchPricingService;
import org.nordador.octane.trader.common.service.BondService;
import org.nordador.octane.trader.common.service.EquityService;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.FxService;
import org.nordador.octane.trader.common.service.InterestRateService;
import org.nordador.octane.trader.common.types.PricingLibrary;
import org.nordador.octane.trader.server.service.helper.PricingServiceFactory;

/**
 * Holds no pricing logic or per-call state, so one instance can serve repeated calls as long as
 * the factory reference is not swapped while calls are running.
 */
public class FlexServiceRunnerImpl implements FlexServiceRunner {
	/**
	 * Stays null until the setter runs, and every pricing method dereferences it on its first
	 * step.
	 */
	private PricingServiceFactory pricingServiceFactory;
	
	/**
	 * Setter-style injection: each later pricing call resolves its service through whichever
	 * factory was set last.
	 */
	public void setPricingServiceFactory(PricingServiceFactory pricingServiceFactory) {
		this.pricingServiceFactory = pricingServiceFactory;
	}

	/**
	 * Resolves the library from its name, fetches that library's bond service and returns its
	 * response. An Error raised during lookup or pricing is rethrown as an Exception whose cause
	 * is that Error. Exceptions pass through unwrapped because the method declares throws
	 * Exception.
	 */
	public BondOptionResponse priceBond(String library, BondOptionRequest request) throws Exception {
		BondService bondService;
		try {
			bondService = pricingServiceFactory.getBondService(PricingLibrary.getLibraryByName(library));
			return bondService.priceBond(request);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * Uses the same lookup and Error wrapping as the bond method, but asks the factory for a
	 * barrier service.
	 */
	public SimpleBarrierOptionResponse priceSimpleBarrierOption(String library, SimpleBarrierOptionRequest request)
			throws Exception {
		BarrierService barrierService;
		try {
			barrierService = pricingServiceFactory.getBarrierService(PricingLibrary.getLibraryByName(library));
			return barrierService.priceSimpleBarrierOption(request);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * Gets the equity service and delegates to its equitySwap method. Any Error comes back as a
	 * wrapped checked Exception.
	 */
	public EquitySwapResponse priceEquitySwap(String library, EquitySwapRequest equitySwapRequest) throws Exception {
		EquityService equityService;
		try {
			equityService = pricingServiceFactory.getEquityService(PricingLibrary.getLibraryByName(library));
			return equityService.equitySwap(equitySwapRequest);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * The two rate curves and the volatility surface go to the FX service in the order received. A
	 * caller that swaps the base and quote curves gets a result priced on the swapped curves, with
	 * no check here.
	 */
	public FXOptionResponse priceFxBarrierOption(String library, FXOptionRequest request,
			RateCurveMessage baseRateCurveMessage, RateCurveMessage quoteRateCurveMessage,
			FxVolatilitySurfaceMessage fxVolMessage) throws Exception {
		FxService fxService;
		try {
			fxService = pricingServiceFactory.getFxService(PricingLibrary.getLibraryByName(library));
			return fxService.priceFxBarrierOption(request, baseRateCurveMessage, quoteRateCurveMessage, fxVolMessage);
		} catch (Error e) {
			throw new Exception(e);
		}
	}
	
	/**
	 * Unlike most methods in this class, this catch covers Exception rather than Error. For
	 * example, a RuntimeException from priceTarn reaches the caller as an Exception whose cause is
	 * that RuntimeException, while an Error propagates without being wrapped.
	 */
	public FxSimpleTarnResponse priceFxSimpleTarn(
			String pricingLibrary, FxTarnRequest request,
			RateCurveMessage baseRateCurveMessage, RateCurveMessage quoteRateCurveMessage,
			FxVolatilitySurfaceMessage fxVolMessage) throws Exception {
		FxService fxService;
		try {
			fxService = pricingServiceFactory.getFxService(PricingLibrary.getLibraryByName(pricingLibrary));
			return fxService.priceTarn(request, baseRateCurveMessage, quoteRateCurveMessage, fxVolMessage);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Also catches Exception, so failures from the factory or the bond service arrive wrapped one
	 * level deep. Errors escape as they are.
	 */
	public CallableBondResponse priceCallableBond(String pricingLibrary,
			CallableBondRequest request, RateCurveMessage rateCurveMessage) throws Exception {
		BondService bondService;
		try {
			bondService = pricingServiceFactory.getBondService(PricingLibrary.getLibraryByName(pricingLibrary));
			return bondService.priceCallableBond(request, rateCurveMessage);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}
	
	/**
	 * Shares the FX service lookup and argument order with the barrier method but calls the
	 * vanilla pricer. Only Errors are wrapped here.
	 */
	public FXOptionResponse priceFxVanillaOption(String library, FXOptionRequest request,
			RateCurveMessage baseRateCurveMessage, RateCurveMessage quoteRateCurveMessage,
			FxVolatilitySurfaceMessage fxVolMessage) throws Exception {
		FxService fxService;
		try {
			fxService = pricingServiceFactory.getFxService(PricingLibrary.getLibraryByName(library));
			return fxService.priceFxVanillaOption(request, baseRateCurveMessage, quoteRateCurveMessage, fxVolMessage);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * Needs no curves or surface. Only the request reaches the FX service.
	 */
	public FxSpotForwardResponse priceFxSpotForward(String library, FxSpotForwardRequest request) throws Exception {
		FxService fxService;
		try {
			fxService = pricingServiceFactory.getFxService(PricingLibrary.getLibraryByName(library));
			return fxService.priceFxSpotForward(request);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * Prices the swap against a single rate curve, which is passed straight to the interest rate
	 * service.
	 */
	public InterestRateSwapResponse priceInterestRateSwap(String library,
			InterestRateSwapRequest request, RateCurveMessage rateCurveMessage) throws Exception {
		InterestRateService interestRateService;
		try {
			interestRateService = pricingServiceFactory.getInterestRateService(PricingLibrary.getLibraryByName(library));
			return interestRateService.interestRateSwap(request, rateCurveMessage);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * Adds a volatility curve after the rate curve. Both go to interestRateSwapOption in that
	 * order.
	 */
	public InterestRateSwapOptionResponse priceInterestRateSwapOption(String library,
			InterestRateSwapOptionRequest request, RateCurveMessage rateCurveMessage,
			VolatilityCurveMessage volatilityCurveMessage) throws Exception {
		InterestRateService interestRateService;
		try {
			interestRateService = pricingServiceFactory.getInterestRateService(PricingLibrary.getLibraryByName(library));
			return interestRateService.interestRateSwapOption(request, rateCurveMessage, volatilityCurveMessage);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * Passes a rate curve but no volatility data to the interest rate service's capFloor method.
	 */
	public CapFloorResponse priceCapFloor(String library,
			CapFloorRequest request, RateCurveMessage rateCurveMessage)
			throws Exception {
		InterestRateService interestRateService;
		try {
			interestRateService = pricingServiceFactory.getInterestRateService(PricingLibrary.getLibraryByName(library));
			return interestRateService.capFloor(request, rateCurveMessage);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * Delegates to the interest rate service's pRDCSwapOption with the rate and volatility curves,
	 * wrapping any Error in an Exception.
	 */
	public PRDCSwapResponse pricePRDC(String library, PRDCSwapRequest request,
			RateCurveMessage rateCurveMessage,
			VolatilityCurveMessage volatilityCurveMessage) throws Exception {
		InterestRateService interestRateService;
		try {
			interestRateService = pricingServiceFactory
					.getInterestRateService(PricingLibrary
							.getLibraryByName(library));
			return interestRateService.pRDCSwapOption(request, rateCurveMessage,
					volatilityCurveMessage);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

	/**
	 * Passes the whole batch request in one call to the batch pricing service for the named
	 * library. Any Error is wrapped the same way as in the single-product methods.
	 */
	public BatchPricingResponse priceBatch(String library,
			BatchPricingRequest request) throws Exception {
		BatchPricingService batchPricingService;
		try {
			batchPricingService = pricingServiceFactory
					.getBatchPricingService(PricingLibrary
							.getLibraryByName(library));
			return batchPricingService.batchPrice(request);
		} catch (Error e) {
			throw new Exception(e);
		}
	}

}
