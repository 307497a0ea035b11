/*
 * Prices a snapshot of stored trades and returns one result row per trade. loadSimulation reads
 * each trade kind from the repository and turns each priceable trade into a request plus curve
 * messages through the request helper. Both the requests and the matching result rows are grouped
 * by the trade's pricing library key. Each group is sent as one batch through the service runner,
 * and responses are copied back onto rows by position, so the order of requests and rows within a
 * group must stay in step. FX swap, outright and time option trades get rows without any pricing,
 * and the three collaborators must be set through the setters before loadSimulation is called.
 */
package org.nordador.octane.trader.server.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.BatchPricingRequest;
import org.nordador.octane.trader.common.messages.pricing.BatchPricingResponse;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.BondsTrade;
import org.nordador.octane.trader.common.messages.repository.CapFloorTrade;
import org.nordador.octane.trader.common.messages.repository.DoubleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.EquitySwapsTrade;
import org.nordador.octane.trader.common.messages.repository.FXOutrightTrade;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.messages.repository.FXTimeOptionTrade;
import org.nordador.octane.trader.common.messages.repository.FxSpotForwardTrade;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwaptionTrade;
import org.nordador.octane.trader.common.messages.repository.PowerReverseDualCurrencyTrade;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.SimpleOptionTrade;
import org.nordador.octane.trader.common.messages.repository.UserDefSimOnFlyDataModel;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.service.SimulationService;
import org.nordador.octane.trader.common.types.PricingInstrument;

/**
 * This service loads all simulations from the repository and price them using
 * the defined pricing library
 */
public class SimulationServiceImpl implements SimulationService {
	/**
	 * Shared logger, used here only to record a failed batch together with its exception.
	 */
	private static final Log log = LogFactory.getLog(SimulationServiceImpl.class);
	/**
	 * Source of every trade list read by loadSimulation; like the other two collaborators it stays
	 * null until its setter runs, and loadSimulation uses it without a null check.
	 */
	private OctaneTraderRepository repository;
	/**
	 * Sends one batch per pricing library key and returns its responses; any exception raised
	 * during a batch is caught per batch in loadSimulation.
	 */
	private FlexServiceRunner flexServiceRunner;
	/**
	 * Builds request objects and curve, surface or volatility messages from trade objects.
	 */
	private FlexRequestHelper flexRequestHelper;

	/**
	 * Empty constructor, so the instance is created first and wired afterwards through the three
	 * setters.
	 */
	public SimulationServiceImpl() {
	}

	public void setRepository(OctaneTraderRepository repository) {
		this.repository = repository;
	}

	public void setFlexServiceRunner(FlexServiceRunner flexServiceRunner) {
		this.flexServiceRunner = flexServiceRunner;
	}

	public void setFlexRequestHelper(FlexRequestHelper flexRequestHelper) {
		this.flexRequestHelper = flexRequestHelper;
	}

	@Override
	public List<UserDefSimOnFlyDataModel> loadSimulation() {

		// Result rows per pricing library key; within each key the list order is the order trades
		// were added, which is also the order their requests were added to that key's batch.
		Map<String, List<UserDefSimOnFlyDataModel>> simModelMap = new HashMap<String, List<UserDefSimOnFlyDataModel>>();
		// One batch per pricing library key, created on first use by getOrCreate. Example: three
		// trades with keys A, B, A give two batches, A holding two requests and B holding one.
		Map<String, BatchPricingRequest> batchPricingRequests = new HashMap<String, BatchPricingRequest>();

		// apply all IRS data
		{
			List<InterestRateSwapsTrade> irsTrades = repository.loadIRSTrades();
			for (InterestRateSwapsTrade trade : irsTrades) {
				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();
				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				// Only IRS, swaption and dual currency rows get an instrument value, taken from
				// the trade's generator.
				simModel.setInstrument(trade.getGenerator());

				InterestRateSwapRequest request = flexRequestHelper.getInterestRateSwapRequest(trade);

				// apply to batch request
				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				// The request is added here and addSimModel is then called with the same key in
				// the same iteration. Every block below keeps that pairing, so request item i and
				// row i of a key describe the same trade.
				batchPricingRequest.addInterestRateSwapRequest(request,
						flexRequestHelper.getRateCurveMessage(trade.getRateCurve()));

				// map simModel
				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all IRS swaption data
		{
			List<InterestRateSwaptionTrade> irsSwaptionsTrades = repository.loadIRSwaptionTrades();
			for (InterestRateSwaptionTrade trade : irsSwaptionsTrades) {
				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();

				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				simModel.setInstrument(trade.getGenerator());

				InterestRateSwapOptionRequest request = flexRequestHelper.getInterestRateSwapOptionRequest(trade);

				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				// The volatility message combines the trade's swaption and caplet curves into a
				// single argument.
				batchPricingRequest.addInterestRateSwapOptionRequest(request, flexRequestHelper
						.getRateCurveMessage(trade.getRateCurve()),
						flexRequestHelper.getVolatilityCurveMessage(trade.getSwaptionVolatilityCurve(),
								trade.getCapletVolatilityCurve()));

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all bond data
		{
			List<BondsTrade> bondTrades = repository.loadBondTrades();
			for (BondsTrade trade : bondTrades) {

				// Bonds, equity swaps and FX spot forwards are added as a single request with no
				// separate curve message.
				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				batchPricingRequest.addBondRequest(flexRequestHelper.getBondsRequest(trade));

				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();

				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all equity swap trades
		{
			List<EquitySwapsTrade> equitySwapTrades = repository.loadEquitySwapTrades();
			for (EquitySwapsTrade trade : equitySwapTrades) {
				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				batchPricingRequest.addEquitySwapRequest(flexRequestHelper.getEquitySwapsTrade(trade));

				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();
				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all simple option trades
		{
			List<SimpleOptionTrade> simpleOptionTrades = repository.loadSimpleOptionTrades();
			for (SimpleOptionTrade trade : simpleOptionTrades) {
				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				// Option requests take two rate curve messages and an FX volatility surface; here
				// both rate curve arguments are built from the same trade curve.
				batchPricingRequest.addFxVanillaOptionRequest(flexRequestHelper.getFXOptionRequest(trade),
						flexRequestHelper.getRateCurveMessage(trade.getRateCurve()), flexRequestHelper
								.getRateCurveMessage(trade.getRateCurve()),
						flexRequestHelper.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve()));

				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();
				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all barrier trades
		{
			List<SimpleBarrierTrade> simpleBarrierTrades = repository.loadSimpleBarrierTrades();
			for (SimpleBarrierTrade trade : simpleBarrierTrades) {

				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				batchPricingRequest.addFxBarrierOptionRequest(flexRequestHelper.getFXBarrierRequest(trade),
						flexRequestHelper.getRateCurveMessage(trade.getRateCurve()), flexRequestHelper
								.getRateCurveMessage(trade.getRateCurve()),
						flexRequestHelper.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve()));

				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();
				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all forward rate trades
		{
			List<FxSpotForwardTrade> forwardTrades = repository.loadFxSpotForwardTrades();
			for (FxSpotForwardTrade trade : forwardTrades) {
				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				batchPricingRequest.addFxSpotForwardRequest(flexRequestHelper.getFxSpotForwardRequest(trade));

				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();
				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all cap trades
		{
			List<CapFloorTrade> capFloorTrades = repository.loadCapFloorTrades();
			for (CapFloorTrade trade : capFloorTrades) {
				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();
				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				batchPricingRequest.addCapFloorRequest(flexRequestHelper.getCapFloorRequest(trade),
						flexRequestHelper.getRateCurveMessage(trade.getRateCurve()));

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all dual currency trades
		{
			List<PowerReverseDualCurrencyTrade> prdcTrades = repository.loadPRDCTrades();
			for (PowerReverseDualCurrencyTrade trade : prdcTrades) {
				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();
				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());
				simModel.setInstrument(trade.getGenerator());

				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				batchPricingRequest.addPRDCRequest(flexRequestHelper.getPRDCSwapRequest(trade),
						flexRequestHelper.getRateCurveMessage(trade.getRateCurve()),
						flexRequestHelper.getVolatilityCurveMessage(trade.getSwaptionVolatilityCurve(),
								trade.getCapletVolatilityCurve()));

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all double barriers
		{
			List<DoubleBarrierTrade> doubleBarrierTrades = repository.loadDoubleBarrierTrades();
			for (DoubleBarrierTrade trade : doubleBarrierTrades) {
				BatchPricingRequest batchPricingRequest = getOrCreate(trade.getPricingLibrary(),
						batchPricingRequests);

				// Double barrier trades go through the same barrier request method as simple
				// barriers, with the same argument layout.
				batchPricingRequest.addFxBarrierOptionRequest(flexRequestHelper.getFXBarrierRequest(trade),
						flexRequestHelper.getRateCurveMessage(trade.getRateCurve()), flexRequestHelper
								.getRateCurveMessage(trade.getRateCurve()),
						flexRequestHelper.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve()));

				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();
				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());

				addSimModel(trade.getPricingLibrary(), simModel, simModelMap);
			}
		}

		// apply all batch pricing requests
		for (Map.Entry<String, BatchPricingRequest> entry : batchPricingRequests.entrySet()) {
			String pricingLibrary = entry.getKey();
			BatchPricingRequest request = entry.getValue();

			// This list is not null, since every getOrCreate call above is paired with addSimModel
			// under the same key.
			List<UserDefSimOnFlyDataModel> simModels = simModelMap.get(pricingLibrary);

			// get response
			try {
				// The whole batch for one library is priced in a single call, so a failure affects
				// only the rows of that key.
				BatchPricingResponse response = flexServiceRunner.priceBatch(pricingLibrary, request);
				List<BatchPricingRequest.BatchPricingRequestItem> requests = request.getRequestItems();

				List<ResponseBase> responses = response.getResponses();

				// Rows are matched to responses by index, not by trade id. If the response list is
				// shorter than the rows, the remaining rows get no values. If it is longer, get(i)
				// throws, and the catch below marks every row of the key as failed, including rows
				// already filled.
				for (int i = 0; i < responses.size(); i++) {
					// The instrument kind comes from the request item at the same position, and it
					// decides how mapResponse casts the response.
					mapResponse(requests.get(i).getPricingService(), simModels.get(i), response
							.getResponses().get(i));
				}

			} catch (Exception e) {
				// Catching Exception also covers a ClassCastException from mapResponse when a
				// response does not match the kind of its request.
				log.error("Error pricing batch request", e);

				for (UserDefSimOnFlyDataModel simModel : simModels) {
					// Every row of the failed key gets the same message, which is null when the
					// exception carries none; rows of other keys are left untouched.
					simModel.setError(e.getMessage());
				}

			}

		}

		// Priced rows are flattened here. HashMap iteration gives no fixed order between library
		// groups, though rows within a group keep their insertion order.
		List<UserDefSimOnFlyDataModel> simModels = new ArrayList<UserDefSimOnFlyDataModel>();
		for (List<UserDefSimOnFlyDataModel> items : simModelMap.values()) {
			simModels.addAll(items);
		}

		// apply all FX swap trades
		{
			// This block and the two after it are never sent for pricing and use no pricing
			// library key. Their rows carry only trade id and portfolio and are appended after all
			// priced rows.
			List<FXSwapTrade> fxSwapTrades = repository.loadFXSwapTrades();
			for (FXSwapTrade trade : fxSwapTrades) {
				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();

				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());
				simModels.add(simModel);
			}
		}

		// apply all FX outright models
		{
			List<FXOutrightTrade> fxOutrightTrades = repository.loadFXOutrightTrades();
			for (FXOutrightTrade trade : fxOutrightTrades) {
				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();

				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());
				simModels.add(simModel);
			}
		}

		// apply all time Option Trades
		{
			List<FXTimeOptionTrade> fxTimeOptionTrades = repository.loadFXTimeOptionTrades();
			for (FXTimeOptionTrade trade : fxTimeOptionTrades) {
				UserDefSimOnFlyDataModel simModel = new UserDefSimOnFlyDataModel();

				simModel.setTradeId(trade.getTradeId());
				simModel.setPortfolio(trade.getPortfolio());
				simModels.add(simModel);
			}
		}

		// The returned list holds one row per loaded trade across the thirteen trade lists: ten
		// priced in batches and three unpriced.
		return simModels;
	}

	/**
	 * Copies pricing results onto a row according to the instrument kind of its request; the
	 * response must be the concrete type for that kind, or the cast throws into the caller's
	 * catch.
	 */
	private void mapResponse(PricingInstrument pricingService, UserDefSimOnFlyDataModel simModel,
			ResponseBase response) {
		switch (pricingService) {
		case FxBarrierOption:
		case DouleBarrierOption:
		// For these three option kinds the response is an FXOptionResponse, and the greeks plus
		// the price, stored as market value, are copied; any other kind leaves the row unchanged.
		case FxVanillaOption: {
			FXOptionResponse fxOptionResponse = (FXOptionResponse) response;
			simModel.setGamma(fxOptionResponse.getGamma());
			simModel.setDelta(fxOptionResponse.getDelta());
			simModel.setTheta(fxOptionResponse.getTheta());
			simModel.setRho(fxOptionResponse.getRho());
			simModel.setVega(fxOptionResponse.getVega());
			simModel.setMarketValue(fxOptionResponse.getPrice());
		}
			break;

		// add more mappings if needed

		default:
			// Nothing todo
		}
	}

	/**
	 * Package-private lookup that creates and stores an empty batch the first time a key is seen
	 * and returns the stored batch after that. With the HashMap passed from loadSimulation, a null
	 * key is stored like any other.
	 */
	BatchPricingRequest getOrCreate(String key, Map<String, BatchPricingRequest> map) {
		if (map.containsKey(key)) {
			return map.get(key);
		} else {
			BatchPricingRequest request = new BatchPricingRequest();
			map.put(key, request);
			return request;
		}
	}

	/**
	 * Appends a row to the list for a key, creating the list on first use. Rows are never
	 * deduplicated, so two trades with the same id give two rows.
	 */
	private void addSimModel(String key, UserDefSimOnFlyDataModel simModel,
			Map<String, List<UserDefSimOnFlyDataModel>> simModels) {
		List<UserDefSimOnFlyDataModel> list = simModels.get(key);
		if (list == null) {
			list = new ArrayList<UserDefSimOnFlyDataModel>();
			simModels.put(key, list);
		}
		list.add(simModel);
	}

}
