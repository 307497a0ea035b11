/*
 * Mutable bean describing a named rate curve: a list of RateCurvePointModel points, numerator and
 * denominator RateBasisEnum values and a ComputingModeEnum mode. No field has a default, so each
 * reads null until its setter is called, and setPoints keeps the caller's list itself rather than
 * a copy.
 */
package org.nordador.octane.trader.server.repository.model;

import java.io.Serializable;
import java.util.List;

/**
 * Model class
 */
@Deprecated
public class RateCurveModel implements Serializable {

	private static final long serialVersionUID = 2079813752748518269L;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or replace the
	 * list without going through the accessors.
	 */
	List<RateCurvePointModel> points;
	private RateBasisEnum basisDenominator;
	private RateBasisEnum basisNumerator;
	private ComputingModeEnum computingMode;
	private String name;

	public List<RateCurvePointModel> getPoints() {
		return points;
	}

	public void setPoints(List<RateCurvePointModel> points) {
		this.points = points;
	}

	public RateBasisEnum getBasisDenominator() {
		return basisDenominator;
	}

	public void setBasisDenominator(RateBasisEnum basisDenominator) {
		this.basisDenominator = basisDenominator;
	}

	public RateBasisEnum getBasisNumerator() {
		return basisNumerator;
	}

	public void setBasisNumerator(RateBasisEnum basisNumerator) {
		this.basisNumerator = basisNumerator;
	}

	public ComputingModeEnum getComputingMode() {
		return computingMode;
	}

	public void setComputingMode(ComputingModeEnum computingMode) {
		this.computingMode = computingMode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
