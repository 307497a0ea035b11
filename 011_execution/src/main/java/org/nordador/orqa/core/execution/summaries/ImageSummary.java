package org.nordador.orqa.core.execution.summaries;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Shows an image, scrollable when it is larger than the view.
 */
public class ImageSummary implements ISummary {

	private final ImageData imageData;

	private ImageSummary(ImageData imageData) {
		this.imageData = imageData;
	}

	public static ISummary create(ImageData imageData) {
		return imageData == null ? null : new ImageSummary(imageData);
	}

	@Override
	public Control createViewer(Composite parent) {
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite content = new Composite(scrolled, SWT.NONE);
		content.setLayout(new FillLayout());
		Label label = new Label(content, SWT.NONE);
		final Image image = new Image(parent.getDisplay(), imageData);
		label.setImage(image);
		label.addDisposeListener(event -> image.dispose());
		scrolled.setContent(content);
		content.setSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolled;
	}
}
