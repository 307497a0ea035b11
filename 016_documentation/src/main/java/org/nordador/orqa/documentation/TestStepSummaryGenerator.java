/*
 * Supplies an image summary for the documentation.teststep executor: it coerces the screenshot
 * argument to a file store, decodes it as image data and wraps it in an ImageSummary. Any other
 * executor returns null, as does a missing screenshot or a failure while opening or decoding it.
 */
package org.nordador.orqa.documentation;

import java.io.InputStream;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.swt.graphics.ImageData;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.summaries.IExecutorSummaryGenerator;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.core.execution.summaries.ImageSummary;

public class TestStepSummaryGenerator implements IExecutorSummaryGenerator {

	@Override
	public ISummary getSummary(IExecutorDescriptor descriptor, Map<String, String> arguments) {
		if ("documentation.teststep".equals(descriptor.getExecutorId())) {
			IFileStore screenshot = TypeCoercion.coerce(arguments.get("screenshot"), IFileStore.class);
			try {
				if (screenshot == null) {
					return null;
				}
				try (InputStream in = screenshot.openInputStream(EFS.NONE, null)) {
					return ImageSummary.create(new ImageData(in));
				}
			}
			catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
