/*
 * Extends the outright trade record with fixing details: a fixing date, currency and price, two
 * archiving labels and a split flag. Each is a plain field behind a getter and setter with no
 * checks, so each reads as null, or false for the flag, until set.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class FXNDFTrade extends FXOutrightTrade implements Serializable {

	/**
	 * Declared explicitly, so Java serialization checks this value instead of one computed from
	 * the class shape; adding a field keeps old streams readable.
	 */
	private static final long serialVersionUID = 4476611665784968305L;
	
	private LocalDate fixingDate;
	private String fixingCurrency;
	private String archivingGroup;
	private String archivingColumn;
	private boolean SplitAgainstCurrency;
	
	private BigDecimal fixingPrice;

	public LocalDate getFixingDate() {
		return fixingDate;
	}

	public void setFixingDate(LocalDate fixingDate) {
		this.fixingDate = fixingDate;
	}

	public String getFixingCurrency() {
		return fixingCurrency;
	}

	public void setFixingCurrency(String fixingCurrency) {
		this.fixingCurrency = fixingCurrency;
	}

	public String getArchivingGroup() {
		return archivingGroup;
	}

	public void setArchivingGroup(String archivingGroup) {
		this.archivingGroup = archivingGroup;
	}

	public String getArchivingColumn() {
		return archivingColumn;
	}

	public void setArchivingColumn(String archivingColumn) {
		this.archivingColumn = archivingColumn;
	}

	public boolean isSplitAgainstCurrency() {
		return SplitAgainstCurrency;
	}

	/**
	 * The field name starts with a capital letter, so it differs from the parameter and the
	 * assignment needs no this qualifier.
	 */
	public void setSplitAgainstCurrency(boolean splitAgainstCurrency) {
		SplitAgainstCurrency = splitAgainstCurrency;
	}

	/**
	 * The fixing price has no zero default, unlike the inherited getSpot, so an unset price comes
	 * back as null.
	 */
	public BigDecimal getFixingPrice() {
		return fixingPrice;
	}

	public void setFixingPrice(BigDecimal fixingPrice) {
		this.fixingPrice = fixingPrice;
	}
	
	
}
