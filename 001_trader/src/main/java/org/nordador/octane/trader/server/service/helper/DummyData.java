/*
 * Builds fixed market data, volatility surfaces and counterpart records from literal values in
 * memory, and passes each batch to an injected OctaneTraderRepository through its save methods. A
 * caller first supplies the repository with setOctaneTraderRepository and then calls
 * loadStaticData, which runs eight private loaders in a fixed order. Each loader creates a fresh
 * list or set, fills it with hard-coded entries, and makes one or two save calls. The repository
 * reference is the only state the loaders share. The surfaces are held as cells addressed by a row
 * index and a column index. Row 0 and column 0 carry the labels, and the inner cells carry the
 * values as text.
 */
package org.nordador.octane.trader.server.service.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.nordador.octane.trader.common.messages.repository.ATMSwaptionVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.CapletVolatilitySurfaceModel;
import org.nordador.octane.trader.common.messages.repository.Counterpart;
import org.nordador.octane.trader.common.messages.repository.EQDFUTMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.EquityVolsMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.FxMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.IRSMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.IRVolatilitySurfaceMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.RateVolsMarketDataModel;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * This class is used to load initial data for development purposes.
 *
 */
public class DummyData {

	/**
	 * Destination for every batch built below. Each loader dereferences it without a null check,
	 * so it must be set before loadStaticData runs. Otherwise the save call in loadFxMarketData
	 * throws a NullPointerException after that loader's list has been built.
	 */
	private OctaneTraderRepository octaneTraderRepository;

	/**
	 * @return the octaneTraderRepository
	 */
	public OctaneTraderRepository getOctaneTraderRepository() {
		// Returns the repository last passed to the setter, or null if none was set. The loaders
		// read the field directly rather than through this getter.
		return octaneTraderRepository;
	}

	/**
	 * @param octaneTraderRepository
	 *            the octaneTraderRepository to set
	 */
	public void setOctaneTraderRepository(final OctaneTraderRepository octaneTraderRepository) {
		// Replaces the repository used by the next loadStaticData call. Nothing stops it being
		// changed or set to null between calls, and a null here makes the next load fail at its
		// first save.
		this.octaneTraderRepository = octaneTraderRepository;
	}

	/**
	 * Fills the repository by calling the eight loaders in sequence, and each loader saves its own
	 * batch as soon as it is built. Nothing here checks for data already stored, so a second call
	 * hands the same records to the save methods again; whether that duplicates or replaces them
	 * is up to the repository. If a loader throws, the loaders after it do not run, and this
	 * method does not undo the batches already saved.
	 */
	public void loadStaticData() {
		// The call order here, not the order the methods are declared in, decides the save order.
		// The futures curves are saved before the swap curves even though loadIRSMarketData is
		// declared first.
		loadFxMarketData();
		loadEQDFUTMarketData();
		loadIRSMarketData();
		// The next two loaders reuse curve label strings that also appear in the swap data saved
		// just before: "EURIBOR 3M" in both, and "USDEUR DF" in loadRateCurveVols.
		loadVolsMarketData();
		loadRateCurveVols();
		loadATMVolatilitySurfaceMarketData();
		loadCapletVolatilitySurfaceMarketData();
		// Counterparts are saved last and are built only from literals, so nothing in them depends
		// on the market data saved before. The method name is spelled loadConterpart, and a rename
		// must change both this call and the declaration.
		loadConterpart();
	}

	/**
	 * Builds four FX entries and saves them in one call. Two use a six-argument constructor that
	 * carries a second pair label with its own two numbers, and two use a three-argument
	 * constructor with a single pair. The ArrayList keeps insertion order, so the repository
	 * receives the entries in the order written here.
	 */
	private void loadFxMarketData() {

		final List<FxMarketDataModel> list = new ArrayList<>();

		// Each pair label is followed by its two numbers, and the second label with its two
		// numbers fills the last three slots. In both six-argument entries the two labels share
		// their first currency code.
		list.add(new FxMarketDataModel("GBP/USD", 1.5559, 1.4559, "GBP/CHF", 1.69154, 1.29154));

		list.add(new FxMarketDataModel("EUR/USD", 1.26033, 1.14033, "EUR/JPY", 99.9516, 99.3516));

		// The three-argument form supplies one label and two numbers only. What the model holds in
		// its second-pair fields for such entries is decided by that constructor.
		list.add(new FxMarketDataModel("USD/JPY", 79.4835, 79.8835));

		list.add(new FxMarketDataModel("USD/CHF", 0.92848, 0.97848));

		// The whole list goes to the repository in a single call. No entry is checked here, so the
		// entries are stored exactly as built.
		octaneTraderRepository.saveFxMarketData(list);

	}

	/**
	 * Builds two swap curves, each entry being a curve label, a maturity label and one number, and
	 * saves all 31 entries in one list. The first curve has 18 points, and its numbers rise from
	 * 1.0001 at "0d" to 1.0210 at "100y". The second curve has 13 points, and its numbers fall
	 * from about 0.99997 at "ON" to about 0.97287 at "25Y". Entries are grouped by curve and
	 * ordered by maturity within each group, and the list keeps that order.
	 */
	private void loadIRSMarketData() {

		final List<IRSMarketDataModel> list = new ArrayList<>();

		// Maturity labels in this curve are lower case ("1w", "1y"), while the second curve uses
		// upper case ("1W", "1Y"). Nothing here normalises them, so they reach the repository
		// exactly as written.
		list.add(new IRSMarketDataModel("EURIBOR 3M", "0d", 1.0001));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "2d", 1.0012));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "1w", 1.0023));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "2w", 1.0035));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "1m", 1.0046));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "2m", 1.0057));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "3m", 1.0068));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "6m", 1.0089));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "1y", 1.0101));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "2y", 1.0121));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "3y", 1.0135));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "5y", 1.0148));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "7y", 1.0159));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "10y", 1.0165));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "20y", 1.0174));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "30y", 1.0183));
		list.add(new IRSMarketDataModel("EURIBOR 3M", "50y", 1.0192));
		// This is the last point of the first curve. The step from "50y" is 0.0018 (1.0192 to
		// 1.0210), twice the 0.0009 steps between the "20y", "30y" and "50y" points.
		list.add(new IRSMarketDataModel("EURIBOR 3M", "100y", 1.0210));

		// These numbers are parsed from decimal text rather than written as literals.
		// Double.parseDouble returns the nearest double, so the trailing zeros in the text add no
		// precision, and the result equals the literal 0.999971007785017. Text that failed to
		// parse would throw NumberFormatException while the list is being built, before this
		// loader saves anything.
		list.add(new IRSMarketDataModel("USDEUR DF", "ON", Double.parseDouble("0.999971007785017000"))); 
		// This has the same value as the "ON" point, so the curve is flat over its first two
		// entries and starts falling at "1W".
		list.add(new IRSMarketDataModel("USDEUR DF", "TN", Double.parseDouble("0.999971007785017000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "1W", Double.parseDouble("0.999940870678221000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "1M", Double.parseDouble("0.999729955427902000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "3M", Double.parseDouble("0.998972976860640000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "6M", Double.parseDouble("0.996932118284825000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "1Y", Double.parseDouble("0.996034709168634000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "2Y", Double.parseDouble("0.994878940961451000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "5Y", Double.parseDouble("0.992574134413830000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "10Y", Double.parseDouble("0.988814384208170000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "15Y", Double.parseDouble("0.984529652664630000"))); 
		list.add(new IRSMarketDataModel("USDEUR DF", "20Y", Double.parseDouble("0.978863918282951000"))); 
		// This is the last point of the second curve. Its labels run from "ON" and "TN" through
		// "1W" to "25Y", with no "3Y", "4Y" or "7Y" entries.
		list.add(new IRSMarketDataModel("USDEUR DF", "25Y", Double.parseDouble("0.972867703660425000"))); 

		// Both curves go to the repository in this one call, mixed in one list. Only the curve
		// label string separates the two groups.
		octaneTraderRepository.saveIRSMarketData(list);

	}

	/**
	 * Builds nine points for each of three labels, 27 in all, and saves them together. Each point
	 * is a label, a maturity label from "1d" to "1y" and one number. Within each label the numbers
	 * keep the same fractional part and only the integer part grows, so every value is strictly
	 * higher than the value for the previous maturity.
	 */
	private void loadEQDFUTMarketData() {

		final List<EQDFUTMarketDataModel> list = new ArrayList<>();

		// NLG AEX INDX
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "1d", 112.0001));
		// For this label the step is exactly 1.0 from one maturity to the next, from 112.0001 at
		// "1d" up to 120.0001 at "1y".
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "2d", 113.0001));
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "3d", 114.0001));
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "5d", 115.0001));
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "1w", 116.0001));
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "2w", 117.0001));
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "1m", 118.0001));
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "3m", 119.0001));
		list.add(new EQDFUTMarketDataModel("NLG AEX INDX", "1y", 120.0001));

		// JPY SINGLE
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "1d", 2345.2355));
		// For this label the steps are not uniform. 2347.2355 at "3d" jumps by 2 to 2349.2355 at
		// "5d", and the later steps are 1 or 2, ending at 2357.2355 at "1y".
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "2d", 2346.2355));
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "3d", 2347.2355));
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "5d", 2349.2355));
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "1w", 2351.2355));
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "2w", 2352.2355));
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "1m", 2353.2355));
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "3m", 2355.2355));
		list.add(new EQDFUTMarketDataModel("JPY SINGLE", "1y", 2357.2355));

		// BLG FLEX INDX
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "1d", 568.03561));
		// Here the first three steps are 1, and the step from "5d" to "1w" is 2 (571.03561 to
		// 573.03561). The spacing therefore differs between labels and cannot be inferred from one
		// series.
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "2d", 569.03561));
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "3d", 570.03561));
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "5d", 571.03561));
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "1w", 573.03561));
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "2w", 574.03561));
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "1m", 575.03561));
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "3m", 577.03561));
		list.add(new EQDFUTMarketDataModel("BLG FLEX INDX", "1y", 579.03561));

		// All 27 points are saved in one call, in the order written, with the three label groups
		// one after another.
		octaneTraderRepository.saveEQDFUTMarketData(list);

	}

	/**
	 * Builds 18 EquityVolsMarketDataModel rows for the curve label "EURIBOR 3M" and saves them as
	 * one list. Each row comes from the no-argument constructor followed by four setters. Every
	 * row gets the same rate and the same volatility, 1.0001, so only the maturity label tells the
	 * rows apart. The maturity labels resemble those of the swap curve but are not identical:
	 * there is no "3m" row, and there is an extra "40y" row.
	 */
	private void loadVolsMarketData() {

		final List<EquityVolsMarketDataModel> list = new ArrayList<EquityVolsMarketDataModel>();
		// One variable is reassigned to a new object before each row. Every block must begin with
		// a fresh constructor call; otherwise the same instance would be added to the list again,
		// and the later setters would overwrite the earlier row's values.
		EquityVolsMarketDataModel dataModel;

		// The first row starts at maturity "0d", the same first label as the swap curve saved
		// earlier.
		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("0d");
		// Rate and volatility are passed as Double objects built with new Double, so each setter
		// receives a non-null boxed value for every row.
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("2d");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("1w");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("2w");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("1m");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("2m");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		// After "2m" the next row is "6m", so this batch has no three-month row, unlike the swap
		// curve.
		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("6m");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("1y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("2y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("3y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("5y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("7y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("10y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("20y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("30y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		// The "40y" row exists only in this batch. The swap curve list goes from "30y" straight to
		// "50y".
		dataModel.setMaturity("40y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		dataModel.setMaturity("50y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		dataModel = new EquityVolsMarketDataModel();
		dataModel.setRateCurve("EURIBOR 3M");
		// This is the last row. All 18 rows repeat the same literal numbers instead of reading one
		// shared constant, so changing those numbers means editing every block.
		dataModel.setMaturity("100y");
		dataModel.setRate(new Double(1.0001D));
		dataModel.setVolatility(new Double(1.0001D));
		list.add(dataModel);

		// The 18 rows are saved in one call, in the order built.
		octaneTraderRepository.saveEquityVolsMarketData(list);

	}

	/**
	 * Builds four RateVolsMarketDataModel objects, one per curve label, each holding a value for
	 * every setter from setOverNight through setY100, and saves them as one list. Here each curve
	 * is one object with a fixed set of setters, whereas the swap data has one entry per maturity.
	 * The objects labelled "EURIBOR 6M" and "EURIBOR 9M" repeat the "EURIBOR 3M" numbers shifted
	 * up by 1.0 and 2.0 respectively.
	 */
	private void loadRateCurveVols() {

		final List<RateVolsMarketDataModel> list = new ArrayList<RateVolsMarketDataModel>();

		// volsModel is reassigned to a new object for each curve, so the four list elements are
		// distinct instances.
		RateVolsMarketDataModel volsModel;
		volsModel = new RateVolsMarketDataModel();
		volsModel.setRateCurve("EURIBOR 3M");
		// setOverNight receives a plain double literal, while the other setters receive new Double
		// objects. If its parameter is a Double, autoboxing converts the literal, and the stored
		// number is the same either way.
		volsModel.setOverNight(1.0D);
		// The setters run from setSN to setY100, and within this object each value is strictly
		// larger than the one before it: 1.0 for setOverNight, 1.0001 for setSN, up to 2.0 for
		// setY100.
		volsModel.setSN(new Double(1.0001D));
		volsModel.setW1(new Double(1.0005D));
		volsModel.setW2(new Double(1.0010D));
		volsModel.setM1(new Double(1.0015D));
		volsModel.setM2(new Double(1.0025D));
		volsModel.setM3(new Double(1.0050D));
		volsModel.setM6(new Double(1.0100D));
		volsModel.setY1(new Double(1.0150D));
		volsModel.setY2(new Double(1.0250D));
		volsModel.setY3(new Double(1.0350D));
		volsModel.setY4(new Double(1.0450D));
		volsModel.setY5(new Double(1.0550D));
		volsModel.setY7(new Double(1.0650D));
		volsModel.setY10(new Double(1.1000D));
		volsModel.setY20(new Double(1.2000D));
		volsModel.setY30(new Double(1.3000D));
		volsModel.setY40(new Double(1.4000D));
		volsModel.setY50(new Double(1.5000D));
		// The final step is the largest. setY50 gets 1.5 and setY100 gets 2.0, a gap of 0.5,
		// against gaps of 0.1 between setY20, setY30, setY40 and setY50.
		volsModel.setY100(new Double(2.0000D));
		list.add(volsModel);

		// Each value equals the first object's value for the same setter plus exactly 1.0. For
		// example, 1.0150 for setY1 becomes 2.0150, and 2.0 for setY100 becomes 3.0.
		volsModel = new RateVolsMarketDataModel();
		volsModel.setRateCurve("EURIBOR 6M");
		volsModel.setOverNight(2D);
		volsModel.setSN(new Double(2.0001D));
		volsModel.setW1(new Double(2.0005D));
		volsModel.setW2(new Double(2.0010D));
		volsModel.setM1(new Double(2.0015D));
		volsModel.setM2(new Double(2.0025D));
		volsModel.setM3(new Double(2.0050D));
		volsModel.setM6(new Double(2.0100D));
		volsModel.setY1(new Double(2.0150D));
		volsModel.setY2(new Double(2.0250D));
		volsModel.setY3(new Double(2.0350D));
		volsModel.setY4(new Double(2.0450D));
		volsModel.setY5(new Double(2.0550D));
		volsModel.setY7(new Double(2.0650D));
		volsModel.setY10(new Double(2.1000D));
		// 2.200D and 2.2000D are the same double, so the shorter literal does not change the
		// stored value.
		volsModel.setY20(new Double(2.200D));
		volsModel.setY30(new Double(2.3000D));
		volsModel.setY40(new Double(2.4000D));
		volsModel.setY50(new Double(2.5000D));
		volsModel.setY100(new Double(3.0000D));
		list.add(volsModel);

		// This object has the same shape again, offset by 2.0 from the first: setOverNight gets 3,
		// setSN 3.0001, and so on up to 4.0 for setY100.
		volsModel = new RateVolsMarketDataModel();
		volsModel.setRateCurve("EURIBOR 9M");
		volsModel.setOverNight(3D);
		volsModel.setSN(new Double(3.0001D));
		volsModel.setW1(new Double(3.0005D));
		volsModel.setW2(new Double(3.0010D));
		volsModel.setM1(new Double(3.0015D));
		volsModel.setM2(new Double(3.0025D));
		volsModel.setM3(new Double(3.0050D));
		volsModel.setM6(new Double(3.0100D));
		volsModel.setY1(new Double(3.0150D));
		volsModel.setY2(new Double(3.0250D));
		volsModel.setY3(new Double(3.0350D));
		volsModel.setY4(new Double(3.0450D));
		volsModel.setY5(new Double(3.0550D));
		volsModel.setY7(new Double(3.0650D));
		volsModel.setY10(new Double(3.1000D));
		volsModel.setY20(new Double(3.200D));
		volsModel.setY30(new Double(3.3000D));
		volsModel.setY40(new Double(3.4000D));
		volsModel.setY50(new Double(3.5000D));
		volsModel.setY100(new Double(4.0000D));
		list.add(volsModel);

		// The fourth object uses the label of the second swap curve. Its numbers rise in steps of
		// 0.001, from 0.9710 at setSN to 0.9880 at setY50, then by 0.002 to 0.9900 at setY100.
		// setOverNight gets 0.9709, 0.0001 below setSN.
		volsModel = new RateVolsMarketDataModel();
		volsModel.setRateCurve("USDEUR DF");
		volsModel.setOverNight(0.9709D);
		volsModel.setSN(new Double(0.9710D));
		volsModel.setW1(new Double(0.9720D));
		volsModel.setW2(new Double(0.9730D));
		volsModel.setM1(new Double(0.9740D));
		volsModel.setM2(new Double(0.9750D));
		volsModel.setM3(new Double(0.9760D));
		volsModel.setM6(new Double(0.9770D));
		volsModel.setY1(new Double(0.9780D));
		volsModel.setY2(new Double(0.9790D));
		volsModel.setY3(new Double(0.9800D));
		volsModel.setY4(new Double(0.9810D));
		volsModel.setY5(new Double(0.9820D));
		volsModel.setY7(new Double(0.9830D));
		volsModel.setY10(new Double(0.9840D));
		volsModel.setY20(new Double(0.9850D));
		volsModel.setY30(new Double(0.9860D));
		volsModel.setY40(new Double(0.9870D));
		volsModel.setY50(new Double(0.9880D));
		volsModel.setY100(new Double(0.9900D));
		list.add(volsModel);

		// The four curve objects are saved together in one call.
		octaneTraderRepository.saveRateVolsMarketData(list);
	}

	/**
	 * Builds two 15 by 15 grids with identical labels and values, names them, and saves each
	 * through saveATMVolatilitySurface; the first is saved before the second is built. In each
	 * grid, (0,0) holds "*", column 0 of rows 1 to 14 holds the labels "1M" to "30Y", and row 0 of
	 * columns 1 to 14 holds the same labels. The 196 inner cells hold numbers as text, so each
	 * grid has 1 + 14 + 14 + 196 = 225 cells.
	 */
	private void loadATMVolatilitySurfaceMarketData() {

		ATMSwaptionVolatilitySurfaceModel model = new ATMSwaptionVolatilitySurfaceModel();
		// A HashSet keeps no insertion order, so the table layout survives only through the two
		// indices stored in each cell, and anything that rebuilds the table must place cells by
		// those indices. Whether two cells with equal contents would merge into one depends on the
		// equals and hashCode of IRVolatilitySurfaceMarketDataModel.
		Set<IRVolatilitySurfaceMarketDataModel> list = new HashSet<IRVolatilitySurfaceMarketDataModel>();
		model.setName("Swaption ATM Volatility Surface");
		// The set is attached before any cell is added. The filled grid therefore reaches the
		// saved model only if setModelData keeps this same reference; calling it after the adds
		// would not depend on that.
		model.setModelData(list);

		// The corner cell at row 0, column 0 is a placeholder shared by both header lines.
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 0, "*"));
		// Column 0 of rows 1 to 14 names the rows. The labels run "1M", "3M", "6M" and then years,
		// so row index 4 means "1Y" and row index 14 means "30Y".
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 0, "1M"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 0, "3M"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 0, "6M"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 0, "1Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 0, "2Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 0, "3Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 0, "4Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 0, "5Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 0, "7Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 0, "10Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 0, "15Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 0, "20Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 0, "25Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 0, "30Y"));

		// Row 0 of columns 1 to 14 names the columns with the same 14 labels. Cell (r, c)
		// therefore pairs the row label at (r, 0) with the column label at (0, c). For example,
		// (4, 8) pairs "1Y" with "5Y" and holds "13.8".
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 1, "1M"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 2, "3M"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 3, "6M"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 4, "1Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 5, "2Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 6, "3Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 7, "4Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 8, "5Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 9, "7Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 10, "10Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 11, "15Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 12, "20Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 13, "25Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 14, "30Y"));

		// Row 1
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 1, "19.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 2, "22.25"));
		// Values are kept as text, so "21.60" and "21.6" are different strings even though they
		// parse to the same double. The written form is what the repository receives.
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 3, "21.60"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 4, "20.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 5, "20.40"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 6, "19.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 7, "18.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 8, "16.70"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 9, "15.80"));
		// The number of decimal places varies from cell to cell ("14.8" here, "15.80" just
		// before), and nothing here normalises them.
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 10, "14.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 11, "13.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 12, "12.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 13, "12.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 14, "12.80"));

		// Row 2
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 1, "17.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 2, "19.00"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 3, "19.10"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 4, "18.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 5, "18.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 6, "17.20"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 7, "16.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 8, "15.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 9, "14.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 10, "13.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 11, "12.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 12, "12.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 13, "11.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 14, "11.4"));

		// Row 3
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 1, "17.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 2, "17.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 3, "17.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 4, "17.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 5, "16.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 6, "16.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 7, "15.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 8, "14.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 9, "14.20"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 10, "13.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 11, "12.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 12, "11.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 13, "11.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 14, "11.4"));

		// Row 4
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 1, "17.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 2, "17.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 3, "16.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 4, "16.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 5, "15.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 6, "14.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 7, "14.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 8, "13.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 9, "13.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 10, "12.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 11, "12.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 12, "11.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 13, "11.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 14, "11.4"));

		// Row 5
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 1, "16.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 2, "15.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 3, "15.10"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 4, "14.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 5, "14.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 6, "13.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 7, "13.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 8, "13.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 9, "12.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 10, "12.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 11, "11.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 12, "11.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 13, "11.3"));
		// Adjacent cells can hold equal text: (5,13) and (5,14) both hold "11.3". They remain two
		// cells in the set only if the cell type's equality takes the indices into account.
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 14, "11.3"));

		// Row 6
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 1, "14.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 2, "14.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 3, "14.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 4, "13.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 5, "13.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 6, "13.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 7, "12.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 8, "12.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 9, "12.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 10, "12.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 11, "11.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 12, "11.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 13, "11.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 14, "11.0"));

		// Row 7
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 1, "14.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 2, "13.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 3, "13.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 4, "12.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 5, "12.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 6, "12.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 7, "12.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 8, "11.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 9, "11.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 10, "11.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 11, "11.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 12, "10.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 13, "10.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 14, "10.85"));

		// Row 8
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 1, "13.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 2, "12.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 3, "12.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 4, "12.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 5, "11.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 6, "11.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 7, "11.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 8, "11.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 9, "11.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 10, "11.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 11, "10.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 12, "10.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 13, "10.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 14, "10.6"));

		// Row 9
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 1, "12.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 2, "11.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 3, "11.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 4, "11.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 5, "11.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 6, "11.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 7, "10.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 8, "10.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 9, "10.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 10, "10.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 11, "10.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 12, "10.3"));
		// Values along a row are not monotonic. In row 9, 10.3 at column 12 rises to 10.45 at
		// column 13.
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 13, "10.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 14, "10.35"));

		// Row 10
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 1, "10.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 2, "10.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 3, "10.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 4, "10.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 5, "10.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 6, "10.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 7, "10.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 8, "10.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 9, "10.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 10, "10.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 11, "10.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 12, "10.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 13, "10.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 14, "10.05"));

		// Row 11
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 1, "9.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 2, "9.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 3, "9.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 4, "9.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 5, "9.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 6, "9.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 7, "9.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 8, "9.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 9, "9.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 10, "9.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 11, "9.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 12, "9.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 13, "9.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 14, "9.65"));

		// Row 12
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 1, "9.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 2, "9.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 3, "9.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 4, "9.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 5, "9.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 6, "9.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 7, "9.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 8, "9.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 9, "9.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 10, "9.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 11, "9.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 12, "9.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 13, "9.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 14, "9.15"));

		// Row 13
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 1, "9.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 2, "9.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 3, "9.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 4, "9.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 5, "9.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 6, "9.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 7, "9.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 8, "9.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 9, "9.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 10, "9.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 11, "9.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 12, "8.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 13, "8.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 14, "8.8"));

		// Row 14
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 1, "9.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 2, "9.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 3, "9.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 4, "9.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 5, "9.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 6, "9.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 7, "9.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 8, "9.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 9, "9.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 10, "9.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 11, "8.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 12, "8.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 13, "8.55"));
		// The bottom-right cell (14,14) completes the grid. Every row from 1 to 14 has exactly one
		// cell for each column from 1 to 14.
		list.add(new IRVolatilitySurfaceMarketDataModel(14, 14, "8.55"));

		// The first surface is saved before the second one is started, so an exception while
		// building the second leaves the first already stored.
		octaneTraderRepository.saveATMVolatilitySurface(model);

		// Add PRDC Swaption ATM Vols
		ATMSwaptionVolatilitySurfaceModel prdcModel = new ATMSwaptionVolatilitySurfaceModel();
		// A second model and a second set, separate from the first, so filling this grid never
		// touches the cells already saved above.
		Set<IRVolatilitySurfaceMarketDataModel> prdcList = new HashSet<IRVolatilitySurfaceMarketDataModel>();
		// Only the name differs from the first surface. The labels and every cell value below
		// repeat the first grid exactly, so a change meant for both grids has to be made in both
		// places.
		prdcModel.setName("PRDC ATM Volatility Surface");
		prdcModel.setModelData(prdcList);

		// The corner cell, the column 0 labels and the row 0 labels match the first grid index for
		// index.
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 0, "*"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 0, "1M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 0, "3M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 0, "6M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 0, "1Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 0, "2Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 0, "3Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 0, "4Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 0, "5Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 0, "7Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 0, "10Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 0, "15Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 0, "20Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 0, "25Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 0, "30Y"));

		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 1, "1M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 2, "3M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 3, "6M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 4, "1Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 5, "2Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 6, "3Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 7, "4Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 8, "5Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 9, "7Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 10, "10Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 11, "15Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 12, "20Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 13, "25Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 14, "30Y"));

		// Row 1
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 1, "19.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 2, "22.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 3, "21.60"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 4, "20.95"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 5, "20.40"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 6, "19.15"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 7, "18.05"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 8, "16.70"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 9, "15.80"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 10, "14.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 11, "13.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 12, "12.9"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 13, "12.85"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 14, "12.80"));

		// Row 2
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 1, "17.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 2, "19.00"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 3, "19.10"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 4, "18.75"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 5, "18.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 6, "17.20"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 7, "16.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 8, "15.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 9, "14.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 10, "13.85"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 11, "12.75"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 12, "12.05"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 13, "11.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 14, "11.4"));

		// Row 3
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 1, "17.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 2, "17.95"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 3, "17.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 4, "17.15"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 5, "16.7"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 6, "16.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 7, "15.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 8, "14.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 9, "14.20"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 10, "13.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 11, "12.4"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 12, "11.95"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 13, "11.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 14, "11.4"));

		// Row 4
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 1, "17.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 2, "17.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 3, "16.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 4, "16.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 5, "15.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 6, "14.85"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 7, "14.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 8, "13.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 9, "13.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 10, "12.9"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 11, "12.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 12, "11.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 13, "11.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 14, "11.4"));

		// Row 5
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 1, "16.1"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 2, "15.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 3, "15.10"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 4, "14.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 5, "14.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 6, "13.85"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 7, "13.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 8, "13.05"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 9, "12.9"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 10, "12.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 11, "11.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 12, "11.4"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 13, "11.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 14, "11.3"));

		// Row 6
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 1, "14.95"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 2, "14.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 3, "14.4"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 4, "13.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 5, "13.4"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 6, "13.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 7, "12.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 8, "12.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 9, "12.15"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 10, "12.1"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 11, "11.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 12, "11.1"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 13, "11.1"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 14, "11.0"));

		// Row 7
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 1, "14.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 2, "13.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 3, "13.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 4, "12.95"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 5, "12.7"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 6, "12.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 7, "12.05"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 8, "11.9"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 9, "11.7"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 10, "11.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 11, "11.05"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 12, "10.9"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 13, "10.9"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 14, "10.85"));

		// Row 8
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 1, "13.15"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 2, "12.85"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 3, "12.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 4, "12.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 5, "11.95"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 6, "11.75"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 7, "11.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 8, "11.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 9, "11.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 10, "11.15"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 11, "10.75"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 12, "10.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 13, "10.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 14, "10.6"));

		// Row 9
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 1, "12.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 2, "11.75"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 3, "11.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 4, "11.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 5, "11.1"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 6, "11.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 7, "10.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 8, "10.7"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 9, "10.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 10, "10.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 11, "10.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 12, "10.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 13, "10.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 14, "10.35"));

		// Row 10
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 1, "10.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 2, "10.4"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 3, "10.35"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 4, "10.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 5, "10.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 6, "10.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 7, "10.15"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 8, "10.15"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 9, "10.1"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 10, "10.1"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 11, "10.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 12, "10.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 13, "10.1"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 14, "10.05"));

		// Row 11
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 1, "9.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 2, "9.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 3, "9.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 4, "9.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 5, "9.7"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 6, "9.75"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 7, "9.75"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 8, "9.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 9, "9.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 10, "9.85"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 11, "9.7"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 12, "9.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 13, "9.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 14, "9.65"));

		// Row 12
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 1, "9.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 2, "9.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 3, "9.65"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 4, "9.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 5, "9.7"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 6, "9.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 7, "9.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 8, "9.85"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 9, "9.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 10, "9.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 11, "9.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 12, "9.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 13, "9.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 14, "9.15"));

		// Row 13
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 1, "9.4"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 2, "9.4"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 3, "9.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 4, "9.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 5, "9.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 6, "9.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 7, "9.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 8, "9.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 9, "9.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 10, "9.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 11, "9.15"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 12, "8.9"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 13, "8.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 14, "8.8"));

		// Row 14
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 1, "9.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 2, "9.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 3, "9.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 4, "9.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 5, "9.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 6, "9.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 7, "9.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 8, "9.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 9, "9.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 10, "9.2"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 11, "8.8"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 12, "8.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 13, "8.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 14, "8.55"));

		// Saved through the same repository method as the first grid; the two surfaces differ only
		// in their names.
		octaneTraderRepository.saveATMVolatilitySurface(prdcModel);
	}

	/**
	 * Builds two grids shaped differently from the ATM ones and saves each through
	 * saveCapletVolatilitySurface. The first has rows 0 to 13 and columns 0 to 14: 13 year labels,
	 * 14 strike headers and 13 × 14 = 182 values, 210 cells with the corner. The second has rows 0
	 * to 15 and columns 0 to 5: 15 maturity labels, 5 column headers and 15 × 5 = 75 values, 96
	 * cells with the corner.
	 */
	private void loadCapletVolatilitySurfaceMarketData() {

		CapletVolatilitySurfaceModel model = new CapletVolatilitySurfaceModel();
		Set<IRVolatilitySurfaceMarketDataModel> list = new HashSet<IRVolatilitySurfaceMarketDataModel>();
		// As in the ATM loader, the cells are added after the set is attached, so they reach the
		// saved model only if setModelData keeps this reference. Here the name is set after the
		// data, which reverses the ATM loader's order.
		model.setModelData(list);
		model.setName("Swaption Caplet Volatility Surface");

		// The corner cell holds the text "Strike" rather than the "*" used in the ATM grids.
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 0, "Strike"));
		// The row labels skip years after "10Y", going to "12Y", "15Y" and "20Y", so row index 11
		// means 12 years, not 11.
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 0, "1Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 0, "2Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 0, "3Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 0, "4Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 0, "5Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 0, "6Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 0, "7Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 0, "8Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 0, "9Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 0, "10Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 0, "12Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 0, "15Y"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 0, "20Y"));

		// Row 0 holds the strike axis as text. It rises from "1.5" at column 1 to "10.0" at column
		// 14, in steps of 0.25 up to "2.5", then 0.5 up to "4.0", then 1.0.
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 1, "1.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 2, "1.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 3, "2.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 4, "2.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 5, "2.5"));

		list.add(new IRVolatilitySurfaceMarketDataModel(0, 6, "3.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 7, "3.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 8, "4.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 9, "5.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 10, "6.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 11, "7.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 12, "8.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 13, "9.0"));
		list.add(new IRVolatilitySurfaceMarketDataModel(0, 14, "10.0"));

		// Row 1
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 1, "15.6"));
		// In this row, 15.6 at strike 1.5 jumps to the row's peak of 29.65 at strike 1.75. The
		// values then fall across higher strikes to 14.5 at columns 10 and 11 and rise again to
		// 15.45 at column 14.
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 2, "29.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 3, "27.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 4, "25.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 5, "23.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 6, "21.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 7, "18.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 8, "17.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 9, "15.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 10, "14.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 11, "14.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 12, "14.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 13, "15.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(1, 14, "15.45"));

		// From here on the rows carry no label comment. The first index still gives the row, so
		// this block is row 2, the "2Y" row.
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 1, "17.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 2, "29.23"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 3, "27.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 4, "25.48"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 5, "24.02"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 6, "21.62"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 7, "19.77"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 8, "18.27"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 9, "16.12"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 10, "15.48"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 11, "15.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 12, "15.10"));
		// Whole-number text such as "15" is stored as written, without a decimal point, next to
		// cells like "15.10".
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 13, "15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(2, 14, "15"));

		// Down column 1 the values peak at row 2 (17.5) and then fall with every row: 17 here,
		// down to 11.8 at row 13.
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 1, "17"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 2, "28.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 3, "26.02"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 4, "24.33"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 5, "22.88"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 6, "20.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 7, "18.83"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 8, "17.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 9, "15.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 10, "15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 11, "14.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 12, "15.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 13, "15.27"));
		list.add(new IRVolatilitySurfaceMarketDataModel(3, 14, "15.52"));

		list.add(new IRVolatilitySurfaceMarketDataModel(4, 1, "16.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 2, "26.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 3, "24.73"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 4, "23.12"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 5, "21.77"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 6, "19.62"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 7, "18"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 8, "16.77"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 9, "15.17"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 10, "14.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 11, "14.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 12, "14.48"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 13, "14.67"));
		list.add(new IRVolatilitySurfaceMarketDataModel(4, 14, "14.88"));

		list.add(new IRVolatilitySurfaceMarketDataModel(5, 1, "15.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 2, "25.92"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 3, "24.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 4, "22.53"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 5, "21.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 6, "19.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 7, "17.48"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 8, "16.27"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 9, "14.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 10, "13.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 11, "13.77"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 12, "13.88"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 13, "14.02"));
		list.add(new IRVolatilitySurfaceMarketDataModel(5, 14, "14.17"));

		list.add(new IRVolatilitySurfaceMarketDataModel(6, 1, "15.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 2, "25.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 3, "23.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 4, "22"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 5, "20.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 6, "18.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 7, "17.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 8, "15.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 9, "14.23"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 10, "13.38"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 11, "13.12"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 12, "13.15"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 13, "13.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(6, 14, "13.4"));

		list.add(new IRVolatilitySurfaceMarketDataModel(7, 1, "14.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 2, "24.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 3, "23.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 4, "21.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 5, "20.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 6, "18.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 7, "16.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 8, "15.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 9, "13.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 10, "12.83"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 11, "12.52"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 12, "12.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 13, "12.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(7, 14, "12.7"));

		list.add(new IRVolatilitySurfaceMarketDataModel(8, 1, "14.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 2, "24.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 3, "22.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 4, "21.08"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 5, "19.83"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 6, "17.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 7, "16.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 8, "15.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 9, "13.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 10, "12.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 11, "12"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 12, "12.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 13, "12.17"));
		list.add(new IRVolatilitySurfaceMarketDataModel(8, 14, "12.35"));

		list.add(new IRVolatilitySurfaceMarketDataModel(9, 1, "14"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 2, "23.88"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 3, "22.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 4, "20.77"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 5, "19.52"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 6, "17.52"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 7, "15.98"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 8, "14.77"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 9, "12.98"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 10, "11.98"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 11, "11.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 12, "11.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 13, "11.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(9, 14, "12.15"));

		list.add(new IRVolatilitySurfaceMarketDataModel(10, 1, "13.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 2, "23.7"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 3, "22.05"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 4, "20.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 5, "19.38"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 6, "17.35"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 7, "15.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 8, "14.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 9, "12.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 10, "11.75"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 11, "11.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 12, "11.55"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 13, "11.73"));
		list.add(new IRVolatilitySurfaceMarketDataModel(10, 14, "11.95"));

		list.add(new IRVolatilitySurfaceMarketDataModel(11, 1, "13.1"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 2, "23.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 3, "21.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 4, "20.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 5, "19"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 6, "17"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 7, "15.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 8, "14.2"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 9, "12.33"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 10, "11.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 11, "10.95"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 12, "11.02"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 13, "11.23"));
		list.add(new IRVolatilitySurfaceMarketDataModel(11, 14, "11.48"));

		list.add(new IRVolatilitySurfaceMarketDataModel(12, 1, "12.45"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 2, "22.9"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 3, "21.27"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 4, "19.88"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 5, "18.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 6, "16.65"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 7, "15.08"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 8, "13.83"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 9, "11.88"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 10, "10.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 11, "10.52"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 12, "10.6"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 13, "10.85"));
		list.add(new IRVolatilitySurfaceMarketDataModel(12, 14, "11.1"));

		// Row 13, labelled "20Y", is the last value row, so this grid has 13 value rows against 14
		// in each ATM grid.
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 1, "11.8"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 2, "22.3"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 3, "20.67"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 4, "19.27"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 5, "18.08"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 6, "16.08"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 7, "14.5"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 8, "13.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 9, "11.38"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 10, "10.4"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 11, "10.25"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 12, "10.42"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 13, "10.73"));
		list.add(new IRVolatilitySurfaceMarketDataModel(13, 14, "11.05"));

		// The first grid is saved before the second one is started.
		octaneTraderRepository.saveCapletVolatilitySurface(model);

		// The second grid uses the same model class and the same save method as the first, even
		// though its name and axes differ. The two are distinguished only by name and contents.
		CapletVolatilitySurfaceModel prdcModel = new CapletVolatilitySurfaceModel();
		Set<IRVolatilitySurfaceMarketDataModel> prdcList = new HashSet<IRVolatilitySurfaceMarketDataModel>();
		prdcModel.setModelData(prdcList);
		prdcModel.setName("FX Volatility Surface");

		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 0, "Strike"));
		// Rows 1 to 15 are labelled from "1D" to "10Y". That is one row more than the first grid,
		// with much shorter maturities at the top.
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 0, "1D"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 0, "1W"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 0, "1M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 0, "2M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 0, "3M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 0, "6M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 0, "9M"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 0, "1Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 0, "2Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 0, "3Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 0, "4Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 0, "5Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 0, "6Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 0, "7Y"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(15, 0, "10Y"));

		// This grid has only five columns, headed "-10", "-25", "50", "25" and "10". The headers
		// are not in ascending order, so a value's place is given by its column index, not by
		// sorting the headers.
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 1, "-10"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 2, "-25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 3, "50"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 4, "25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(0, 5, "10"));

		// Row 1
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 1, "17.012"));
		// Cells in this grid can be negative: columns 2 and 4 are negative in every row, for
		// example "-1.9998" and "-3.6828" here. Column 1 holds the largest value in each row,
		// 17.012 in this one.
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 2, "-1.9998"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 3, "0.2828"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 4, "-3.6828"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(1, 5, "1.106"));

		// Row 2
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 1, "14.625"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 2, "-3.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 3, "0.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 4, "-5.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(2, 5, "1.375"));

		// Row 3
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 1, "14.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 2, "-3.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 3, "0.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 4, "-6.0"));
		// "1.3750" here and "1.375" in row 2 are different text for the same number.
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(3, 5, "1.3750"));

		// Row 4
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 1, "14.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 2, "-3.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 3, "0.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 4, "-6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(4, 5, "1.5"));

		// Row 5
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 1, "13.575"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 2, "-3.6"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 3, "0.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 4, "-6.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(5, 5, "1.6375"));

		// Row 6
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 1, "12.9"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 2, "-3.95"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 3, "0.275"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 4, "-7.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(6, 5, "1.9125"));

		// Row 7
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 1, "12.45"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 2, "-4.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 3, "0.275"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 4, "-7.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(7, 5, "2.0"));

		// Row 8
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 1, "11.9011"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 2, "-3.9402"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 3, "0.505"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 4, "-7.9992"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(8, 5, "2.1867"));

		// Row 9
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 1, "11.175"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 2, "-4.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 3, "0.275"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 4, "-8.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(9, 5, "2.5"));

		// Row 10
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 1, "10.625"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 2, "-4.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 3, "0.275"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 4, "-8.75"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(10, 5, "2.75"));

		// Row 11
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 1, "10.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 2, "-4.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 3, "0.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 4, "-9.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(11, 5, "3.0"));

		// Row 12
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 1, "9.8513"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 2, "-4.752"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 3, "0.6868"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 4, "-9.8505"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(12, 5, "3.1866"));

		// Row 13
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 1, "9.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 2, "-5.0"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 3, "0.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 4, "-9.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(13, 5, "3.1"));

		// Row 14
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 1, "9.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 2, "-5.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 3, "0.25"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 4, "-11"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(14, 5, "3.5"));

		// Row 15
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(15, 1, "11.55"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(15, 2, "-5.625"));
		// This is the only negative value in column 3. Every other row has a positive entry in
		// that column.
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(15, 3, "-0.3"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(15, 4, "-11.5"));
		prdcList.add(new IRVolatilitySurfaceMarketDataModel(15, 5, "3.5"));

		// Saved through the same method as the first grid. This second save runs only if the first
		// returned normally.
		octaneTraderRepository.saveCapletVolatilitySurface(prdcModel);
	}

	/**
	 * Builds two Counterpart records, each from nine string arguments, and saves them in one list.
	 * The arguments are positional and all of type String, so their meaning comes only from the
	 * constructor's parameter order. Swapping two of them would still compile and would store the
	 * values in the wrong fields.
	 */
	private void loadConterpart() {

		final List<Counterpart> counterparts = new ArrayList<Counterpart>();

		// The two records differ in their third argument ("N" here, "Y" in the next) and agree on
		// "Y" in the fourth. In each record the last two arguments hold the same value.
		counterparts.add(new Counterpart("BARCLAYS", "BARC", "N", "Y", "123 Sesame St", "020 123 456", "UK", "123456",
				"123456"));

		counterparts.add(new Counterpart("JPMORGAN", "JPM", "Y", "Y", "789 Courthouse St", "020 123 789", "US", "654321",
				"654321"));

		// This is the last save made by loadStaticData, and no loader runs after it.
		octaneTraderRepository.saveCounterpart(counterparts);
	}

}
