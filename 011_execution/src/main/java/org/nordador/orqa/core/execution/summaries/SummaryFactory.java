package org.nordador.orqa.core.execution.summaries;

import org.eclipse.swt.graphics.ImageData;
import org.nordador.orqa.core.TypeAdapter;

/**
 * Finds the summary of a value: the value itself when it is a summary, an adapter to {@link ISummary} registered
 * for its type, or an image summary for image data.
 */
public class SummaryFactory {

	private SummaryFactory() {
	}

	/**
	 * @return the summary, or null when the value has none
	 */
	public static ISummary createSummary(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof ISummary) {
			return (ISummary) value;
		}
		ISummary summary = TypeAdapter.adapt(value, ISummary.class, true);
		if (summary != null) {
			return summary;
		}
		if (value instanceof ImageData) {
			return ImageSummary.create((ImageData) value);
		}
		return null;
	}
}
