/*
 * Carries a named rate curve as an ordered list of tenor and rate points that callers append one
 * at a time, and prints it as the curve name followed by one tenor:rate line per point. The nested
 * point type is serializable so that the point list can travel inside the serializable message.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.nordador.octane.trader.common.utility.SystemUtils;

public class RateCurveMessage extends ParameterMessage implements Serializable {

    private static final long serialVersionUID = -7648779440134553711L;

    /**
     * Points keep insertion order, and repeated tenors are not checked; getPoints hands out this
     * same list, so changes made through it alter the message.
     */
    private List<RateCurveMessagePoint> points=new ArrayList<RateCurveMessagePoint>();
    private String curveName;
    public RateCurveMessage(String curveName) {
	super();
	this.curveName=curveName;
    }

    public void addPoint(RateCurveMessagePoint point) {
	points.add(point);
    }

    public void addPoint(String tenor,double rate) {
	addPoint(new RateCurveMessagePoint(tenor,rate));
    }
    public List<RateCurveMessagePoint> getPoints() {
	return points;
    }
    public String getCurveName() {
	return curveName;
    }

    public static class RateCurveMessagePoint implements Serializable{

        private static final long serialVersionUID = 8928162942237508681L;
	
	private String tenor;
	private double rate;
	public  RateCurveMessagePoint(String tenor, double rate) {
	    super();
	    this.tenor = tenor;
	    this.rate = rate;
	}
	public String getTenor() {
	    return tenor;
	}
	public double getRate() {
	    return rate;
	}
	
	
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append(curveName).append(SystemUtils.newline);
	for(RateCurveMessagePoint p:points){
	    sb.append(p.getTenor()).append(":") .append(p.getRate()).append(SystemUtils.newline);
	}
	
	return sb.toString();
    }


}
