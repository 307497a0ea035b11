/*
 * Routes pricing work to a backend implementation: it holds one service per kind (bond, barrier,
 * equity, FX, interest rate, batch) for each of four backends, all injected through setters, and
 * each getter picks the field matching a PricingLibrary value. NUMERIX maps to the flex fields,
 * NUMERIX_CAS to the cas fields, NOOPIMPL to the noOp fields and QUANTLIB to the quantlib fields.
 * The setters must run before the getters, since a getter whose field was never set returns null
 * instead of failing. Only the bond and FX getters accept NUMERIX_CAS, and the others throw for
 * it.
 */
package org.nordador.octane.trader.server.service.helper;

import org.nordador.octane.trader.common.service.BarrierService;
import org.nordador.octane.trader.common.service.BatchPricingService;
import org.nordador.octane.trader.common.service.BondService;
import org.nordador.octane.trader.common.service.EquityService;
import org.nordador.octane.trader.common.service.FxService;
import org.nordador.octane.trader.common.service.InterestRateService;
import org.nordador.octane.trader.common.types.PricingLibrary;

public class PricingServiceFactory {

	/**
	 * No operation Implementation
	 */
	BondService noOpBondService;
	BarrierService noOpBarrierService;
	EquityService noOpEquityService;
	FxService noOpFxService;
	InterestRateService noOpInterestRateService;

	/**
	 * Flex Service Implementation
	 */
	BondService flexBondService;
	BarrierService flexBarrierService;
	EquityService flexEquityService;
	FxService flexFxService;
	InterestRateService flexInterestRateService;

	/**
	 * Quantlib Service Implementation
	 */
	BondService quantlibBondService;
	BarrierService quantlibBarrierService;
	EquityService quantlibEquityService;
	FxService quantlibFxService;
	InterestRateService quantlibInterestRateService;

	/**
	 * CAS Services
	 */
	BondService casBondService;
	BarrierService casBarrierService;
	EquityService casEquityService;
	FxService casFxService;
	InterestRateService casInterestRateService;


	/**
	 * Batch services are private, unlike the package-private service fields above, so only the
	 * setters and getBatchPricingService reach them.
	 */
	private BatchPricingService flexBatchService;
	private BatchPricingService noOpBatchService;
	private BatchPricingService quantlibBatchService;
	private BatchPricingService casBatchService;

	/**
	 * Every setter stores the reference as given with no null check, so passing null clears that
	 * slot and its getter later returns null.
	 */
	public void setNoOpBondService(BondService noOpBondService) {
		this.noOpBondService = noOpBondService;
	}

	public void setNoOpBarrierService(BarrierService noOpBarrierService) {
		this.noOpBarrierService = noOpBarrierService;
	}

	public void setNoOpEquityService(EquityService noOpEquityService) {
		this.noOpEquityService = noOpEquityService;
	}

	public void setNoOpFxService(FxService noOpFxService) {
		this.noOpFxService = noOpFxService;
	}

	public void setNoOpInterestRateService(InterestRateService noOpInterestRateService) {
		this.noOpInterestRateService = noOpInterestRateService;
	}

	public void setFlexBondService(BondService flexBondService) {
		this.flexBondService = flexBondService;
	}

	public void setFlexBarrierService(BarrierService flexBarrierService) {
		this.flexBarrierService = flexBarrierService;
	}

	public void setFlexEquityService(EquityService flexEquityService) {
		this.flexEquityService = flexEquityService;
	}

	public void setFlexFxService(FxService flexFxService) {
		this.flexFxService = flexFxService;
	}

	public void setFlexInterestRateService(InterestRateService flexInterestRateService) {
		this.flexInterestRateService = flexInterestRateService;
	}

	public void setQuantlibBondService(BondService quantlibBondService) {
		this.quantlibBondService = quantlibBondService;
	}

	public void setQuantlibBarrierService(BarrierService quantlibBarrierService) {
		this.quantlibBarrierService = quantlibBarrierService;
	}

	public void setQuantlibEquityService(EquityService quantlibEquityService) {
		this.quantlibEquityService = quantlibEquityService;
	}

	public void setQuantlibFxService(FxService quantlibFxService) {
		this.quantlibFxService = quantlibFxService;
	}

	public void setQuantlibInterestRateService(InterestRateService quantlibInterestRateService) {
		this.quantlibInterestRateService = quantlibInterestRateService;
	}

	public void setFlexBatchService(BatchPricingService flexBatchService) {
		this.flexBatchService = flexBatchService;
	}

	public void setNoOpBatchService(BatchPricingService noOpBatchService) {
		this.noOpBatchService = noOpBatchService;
	}

	public void setQuantlibBatchService(BatchPricingService quantlibBatchService) {
		this.quantlibBatchService = quantlibBatchService;
	}

	public void setCasBondService(BondService casBondService) {
		this.casBondService = casBondService;
	}

	public void setCasBarrierService(BarrierService casBarrierService) {
		this.casBarrierService = casBarrierService;
	}

	public void setCasEquityService(EquityService casEquityService) {
		this.casEquityService = casEquityService;
	}

	public void setCasFxService(FxService casFxService) {
		this.casFxService = casFxService;
	}

	public void setCasInterestRateService(InterestRateService casInterestRateService) {
		this.casInterestRateService = casInterestRateService;
	}

	public void setCasBatchService(BatchPricingService casBatchService) {
		this.casBatchService = casBatchService;
	}

	/**
	 * A null library makes the switch throw NullPointerException before any case runs. Any
	 * PricingLibrary constant not listed lands in default and raises a checked Exception naming
	 * it, so callers must handle or declare Exception.
	 */
	public BondService getBondService(PricingLibrary library) throws Exception {
		switch(library){
		case NUMERIX : return flexBondService;
		case NUMERIX_CAS: return casBondService;
		case NOOPIMPL: return noOpBondService;
		case QUANTLIB: return quantlibBondService;
		default: throw new Exception("No Implementation found for library : "+library);
		}
	}

	/**
	 * Has no NUMERIX_CAS case, so that library throws here even when setCasInterestRateService was
	 * called, and the same holds for the barrier, equity and batch getters below.
	 */
	public InterestRateService getInterestRateService(PricingLibrary library) throws Exception {
		switch(library){
		case NUMERIX : return flexInterestRateService;
		case NOOPIMPL: return noOpInterestRateService;
		case QUANTLIB: return quantlibInterestRateService;
		default: throw new Exception("No Implementation found for library : "+library);
		}
	}

	/**
	 * Handles all four libraries, like getBondService, so NUMERIX_CAS returns the injected cas FX
	 * service.
	 */
	public FxService getFxService(PricingLibrary library) throws Exception {
		switch(library){
		case NUMERIX : return flexFxService;
		case NUMERIX_CAS:return casFxService;
		case NOOPIMPL: return noOpFxService;
		case QUANTLIB: return quantlibFxService;
		default: throw new Exception("No Implementation found for library : "+library);
		}
	}

	/**
	 * Three cases only, NUMERIX, NOOPIMPL and QUANTLIB, so any other library value reaches default
	 * and throws.
	 */
	public BarrierService getBarrierService(PricingLibrary library) throws Exception {
		switch(library){
		case NUMERIX : return flexBarrierService;
		case NOOPIMPL: return noOpBarrierService;
		case QUANTLIB: return quantlibBarrierService;
		default: throw new Exception("No Implementation found for library : "+library);
		}
	}

	/**
	 * Same three-case mapping as the barrier getter, drawing from the equity fields.
	 */
	public EquityService getEquityService(PricingLibrary library) throws Exception {
		switch(library){
		case NUMERIX : return flexEquityService;
		case NOOPIMPL: return noOpEquityService;
		case QUANTLIB: return quantlibEquityService;
		default: throw new Exception("No Implementation found for library : "+library);
		}
	}


	/**
	 * Returns from the private batch fields with the same three-case mapping, so NUMERIX_CAS
	 * throws even though setCasBatchService can store a cas batch service.
	 */
	public BatchPricingService getBatchPricingService(PricingLibrary library) throws Exception {
		switch(library){
		case NUMERIX : return flexBatchService;
		case NOOPIMPL: return noOpBatchService;
		case QUANTLIB: return quantlibBatchService;
		default: throw new Exception("No Implementation found for library : "+library);
		}
	}

}
