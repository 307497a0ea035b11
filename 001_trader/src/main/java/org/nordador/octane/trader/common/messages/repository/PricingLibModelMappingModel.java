/*
 * Pairs a typology with a pricing library name and a pricing model name, plus a numeric id, as a
 * serializable value object that does nothing beyond storing them.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

public class PricingLibModelMappingModel implements Serializable{

	private static final long serialVersionUID = 3897034742425216633L;
	
	private long 				id;
	private String 				typology;
	private String 				library;
	private String 				pricingModel;
	
	
	/**
	 * Declared because the three-argument constructor removes the implicit no-argument one.
	 */
	public PricingLibModelMappingModel(){}
	
	/**
	 * Leaves id at 0; the model argument is stored in pricingModel.
	 */
	public PricingLibModelMappingModel(String typology,String library,String model){
		this.typology=typology;
		this.library=library;
		this.pricingModel=model;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTypology() {
		return typology;
	}
	public void setTypology(String typology) {
		this.typology = typology;
	}
	public String getLibrary() {
		return library;
	}
	public void setLibrary(String library) {
		this.library = library;
	}
	public String getPricingModel() {
		return pricingModel;
	}
	public void setPricingModel(String pricingModel) {
		this.pricingModel = pricingModel;
	}
	
}
