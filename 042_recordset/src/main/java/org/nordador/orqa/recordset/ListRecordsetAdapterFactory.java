package org.nordador.orqa.recordset;

import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts a list of rows (header first) to a {@link Recordset}.
 */
public class ListRecordsetAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == Recordset.class && adaptableObject instanceof List<?> list) {
			return adapterType.cast(Recordset.fromList(list));
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { Recordset.class };
	}
}
