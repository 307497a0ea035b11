package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

/**
 * One cell of a volatility surface. A cell is identified by its position (x, y); the value is
 * text, a label or a number.
 */
public class IRVolatilitySurfaceMarketDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int x;
	private int y;
	private String value;

	public IRVolatilitySurfaceMarketDataModel() {}

	public IRVolatilitySurfaceMarketDataModel(int x, int y, String value) {
		this.x = x;
		this.y = y;
		this.value = value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IRVolatilitySurfaceMarketDataModel)) {
			return false;
		}
		IRVolatilitySurfaceMarketDataModel other = (IRVolatilitySurfaceMarketDataModel) obj;
		return x == other.x && y == other.y;
	}
}
