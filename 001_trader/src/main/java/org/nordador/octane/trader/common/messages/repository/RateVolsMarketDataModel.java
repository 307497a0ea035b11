package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

/**
 * Volatilities of one rate curve, one column per tenor from overnight to 100 years.
 * Field names are the bean property names of the accessors (SN, w1, ..., y100).
 */
public class RateVolsMarketDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String rateCurve;
	private Double overNight;
	private Double SN;
	private Double w1;
	private Double w2;
	private Double m1;
	private Double m2;
	private Double m3;
	private Double m6;
	private Double y1;
	private Double y2;
	private Double y3;
	private Double y4;
	private Double y5;
	private Double y7;
	private Double y10;
	private Double y20;
	private Double y30;
	private Double y40;
	private Double y50;
	private Double y100;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRateCurve() {
		return rateCurve;
	}

	public void setRateCurve(String rateCurve) {
		this.rateCurve = rateCurve;
	}

	public Double getOverNight() {
		return overNight;
	}

	public void setOverNight(Double overNight) {
		this.overNight = overNight;
	}

	public Double getSN() {
		return SN;
	}

	public void setSN(Double SN) {
		this.SN = SN;
	}

	public Double getW1() {
		return w1;
	}

	public void setW1(Double w1) {
		this.w1 = w1;
	}

	public Double getW2() {
		return w2;
	}

	public void setW2(Double w2) {
		this.w2 = w2;
	}

	public Double getM1() {
		return m1;
	}

	public void setM1(Double m1) {
		this.m1 = m1;
	}

	public Double getM2() {
		return m2;
	}

	public void setM2(Double m2) {
		this.m2 = m2;
	}

	public Double getM3() {
		return m3;
	}

	public void setM3(Double m3) {
		this.m3 = m3;
	}

	public Double getM6() {
		return m6;
	}

	public void setM6(Double m6) {
		this.m6 = m6;
	}

	public Double getY1() {
		return y1;
	}

	public void setY1(Double y1) {
		this.y1 = y1;
	}

	public Double getY2() {
		return y2;
	}

	public void setY2(Double y2) {
		this.y2 = y2;
	}

	public Double getY3() {
		return y3;
	}

	public void setY3(Double y3) {
		this.y3 = y3;
	}

	public Double getY4() {
		return y4;
	}

	public void setY4(Double y4) {
		this.y4 = y4;
	}

	public Double getY5() {
		return y5;
	}

	public void setY5(Double y5) {
		this.y5 = y5;
	}

	public Double getY7() {
		return y7;
	}

	public void setY7(Double y7) {
		this.y7 = y7;
	}

	public Double getY10() {
		return y10;
	}

	public void setY10(Double y10) {
		this.y10 = y10;
	}

	public Double getY20() {
		return y20;
	}

	public void setY20(Double y20) {
		this.y20 = y20;
	}

	public Double getY30() {
		return y30;
	}

	public void setY30(Double y30) {
		this.y30 = y30;
	}

	public Double getY40() {
		return y40;
	}

	public void setY40(Double y40) {
		this.y40 = y40;
	}

	public Double getY50() {
		return y50;
	}

	public void setY50(Double y50) {
		this.y50 = y50;
	}

	public Double getY100() {
		return y100;
	}

	public void setY100(Double y100) {
		this.y100 = y100;
	}
}
