/*
 * Collects pricing requests into one batch, wrapping each as an item that pairs an instrument tag
 * with the request and its market-data parameters. Each typed add method fixes the tag for its
 * request type and passes the curves and surfaces into the item's parameter array in argument
 * order. The generic add accepts any tag and any parameters. Every add appends to requestItems in
 * call order and returns this, so calls can be chained.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.nordador.octane.trader.common.types.PricingInstrument;

public class BatchPricingRequest extends RequestBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts empty so the add methods can append straight away. Replacing it through
	 * setRequestItems with null makes every later add throw NullPointerException, and an
	 * unmodifiable list makes add fail.
	 */
	private List<BatchPricingRequestItem> requestItems = new ArrayList<BatchPricingRequestItem>();
	
	
	
	public List<BatchPricingRequestItem> getRequestItems() {
		return requestItems;
	}

	public void setRequestItems(List<BatchPricingRequestItem> requestItems) {
		this.requestItems = requestItems;
	}


	// adds nothing; only returns this for chaining
	public BatchPricingRequest addInterestRatePricingRequest() {
		
		
		return this;
	}
	
	
	/**
	 * Parameters are stored as [rate curve, volatility curve], so the rate curve sits at index 0.
	 */
	public BatchPricingRequest addPRDCRequest(PRDCSwapRequest request, RateCurveMessage rateCurveMessage, VolatilityCurveMessage volatilityCurveMessage) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.PowerReverseDualCurrency,request, rateCurveMessage, volatilityCurveMessage));
		return this;
	}
	
	
	public BatchPricingRequest addInterestRateSwapRequest(InterestRateSwapRequest request,  RateCurveMessage rateCurveMessage) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.InterestRateSwap, request, rateCurveMessage));
		return this;
	}
	
	
	public BatchPricingRequest addInterestRateSwapOptionRequest(InterestRateSwapOptionRequest request, RateCurveMessage rateCurveMessage, VolatilityCurveMessage volatilityCurveMessage) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.InterestRateSwapOption,request, rateCurveMessage, volatilityCurveMessage));
		return this;
	}
	
	
	public BatchPricingRequest addCapFloorRequest(CapFloorRequest request,  RateCurveMessage rateCurveMessage) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.CapFloor,request, rateCurveMessage));
		return this;
	}
	
	
	/**
	 * Stored as [base rate curve, quote rate curve, FX volatility surface]. The barrier and
	 * vanilla methods differ only in the tag, so swapping the two curve arguments changes which
	 * curve lands at index 0.
	 */
	public BatchPricingRequest addFxBarrierOptionRequest(FXOptionRequest request,  RateCurveMessage baseRateCurveMessage,  RateCurveMessage quoteRateCurveMessage, FxVolatilitySurfaceMessage fxVolatilitySurfaceMessage) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.FxBarrierOption,request, baseRateCurveMessage, quoteRateCurveMessage, fxVolatilitySurfaceMessage));
		return this;
	}
	
	
	public BatchPricingRequest addFxVanillaOptionRequest(FXOptionRequest request, RateCurveMessage baseRateCurveMessage,  RateCurveMessage quoteRateCurveMessage, FxVolatilitySurfaceMessage fxVolatilitySurfaceMessage) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.FxVanillaOption,request, baseRateCurveMessage, quoteRateCurveMessage, fxVolatilitySurfaceMessage));
		return this;
	}
	
	
	/**
	 * No parameters are passed, so the varargs constructor receives a zero-length array rather
	 * than null.
	 */
	public BatchPricingRequest addFxSpotForwardRequest(FxSpotForwardRequest request) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.FxSpotForward,request));
		return this;
	}
	
	
	public BatchPricingRequest addSimpleBarrierOptionRequest(SimpleBarrierOptionRequest request) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.SimpleBarrierOption,request));
		return this;
	}

	
	/**
	 * A BondOptionRequest, or a subclass such as CallableBondRequest, is tagged Bond here.
	 */
	public BatchPricingRequest addBondRequest(BondOptionRequest request) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.Bond,request));
		return this;
	}
	
	
	public BatchPricingRequest addEquitySwapRequest(EquitySwapRequest request) {
		requestItems.add(new BatchPricingRequestItem(PricingInstrument.EquitySwap,request));
		return this;
	}
	
	/**
	 * Nothing checks that the tag matches the request type or that the parameters suit it; the
	 * caller decides both.
	 */
	public BatchPricingRequest add(PricingInstrument pricingInstrument, RequestBase request, ParameterMessage... params) {
		requestItems.add(new BatchPricingRequestItem(pricingInstrument, request, params));
		return this;
	}
	
	
	/**
	 * One entry of a batch. The field pricingService holds the PricingInstrument tag, and
	 * parameters keeps the array exactly as passed.
	 */
	public static class BatchPricingRequestItem implements Serializable {
		
		private static final long serialVersionUID = 1L;

		private PricingInstrument pricingService;
		
		private RequestBase request;
		
		private ParameterMessage[] parameters;
		
		
		
		/**
		 * With no trailing arguments, parameters becomes an empty array; when an explicit array is
		 * passed, that same array object is stored.
		 */
		public BatchPricingRequestItem(PricingInstrument pricingService, RequestBase request, ParameterMessage... parameters) {
			super();
			this.pricingService = pricingService;
			this.request = request;
			this.parameters = parameters;
		}
		
		public PricingInstrument getPricingService() {
			return pricingService;
		}
		public void setPricingService(PricingInstrument pricingService) {
			this.pricingService = pricingService;
		}
		public RequestBase getRequest() {
			return request;
		}
		public void setRequest(RequestBase request) {
			this.request = request;
		}
		public ParameterMessage[] getParameters() {
			return parameters;
		}
		public void setParameters(ParameterMessage[] parameters) {
			this.parameters = parameters;
		}
		
	}
	

}
