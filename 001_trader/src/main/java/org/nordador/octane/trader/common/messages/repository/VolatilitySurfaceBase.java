package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.util.Set;

/**
 * A named volatility surface held as a set of (x, y, value) cells. Row x = 0 and column y = 0
 * hold the labels.
 */
public abstract class VolatilitySurfaceBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private Set<IRVolatilitySurfaceMarketDataModel> modelData;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<IRVolatilitySurfaceMarketDataModel> getModelData() {
		return modelData;
	}

	public void setModelData(Set<IRVolatilitySurfaceMarketDataModel> modelData) {
		this.modelData = modelData;
	}

	public abstract void removeRows(int[] selectedRows);

	public abstract void removeColumns(int[] selectedColumns);

	/**
	 * The name, as shown in the client's surface lists.
	 */
	@Override
	public String toString() {
		return name;
	}
}
