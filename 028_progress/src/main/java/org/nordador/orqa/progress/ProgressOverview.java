/*
 * Fills a three-column container with two label-and-text columns (task and step, start and
 * runtime) and a status icon. start shows the task name and a busy icon, then runs a UI timer that
 * redraws the runtime every 200 ms and takes the newest status text from the shared
 * AtomicReference. The timer stops once the report has an end time. done clears that reference,
 * writes "Complete" and picks the icon from the report's final status. All five icon images are
 * created up front and disposed with the container.
 */
package org.nordador.orqa.progress;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionStatus;

public class ProgressOverview {
	
	private final Text taskText;
	private final Text startText;
	private final Text runtimeText;
	private final Text statusText;
	private final AtomicReference<String> statusValue;
	private final Label statusIcon;
	private final Image passedIcon;
	private final Image passedWarningIcon;
	private final Image passedErrorIcon;
	private final Image failedIcon;
	private final Image busyIcon;
	
	/**
	 * Time fields are separated by dots, not colons.
	 */
	private static final SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
	
	public ProgressOverview(Composite container, AtomicReference<String> status, ExecutionReport report) {
		((GridLayout) container.getLayout()).numColumns = 3;
		container.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));

		Composite textColumn1 = new Composite(container, SWT.NONE);
		textColumn1.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
		GridLayout textColumn1Layout = new GridLayout(2, false);
		textColumn1Layout.marginHeight = 0;
		textColumn1.setLayout(textColumn1Layout);

		Composite textColumn2 = new Composite(container, SWT.NONE);
		textColumn2.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		GridLayout textColumn2Layout = new GridLayout(2, false);
		textColumn2Layout.marginHeight = 0;
		textColumn2.setLayout(textColumn2Layout);

		taskText = createLabeledText(textColumn1, "Task:");
		statusText = createLabeledText(textColumn1, "Step:");
		startText = createLabeledText(textColumn2, "Start:");
		// Formatted once, so the report must already have a start time when the overview is built.
		startText.setText(startFormat.format(report.getStartTime()));
		runtimeText = createLabeledText(textColumn2, "Runtime:");

		statusIcon = createIcon(container);
		statusValue = status;

		// Each overview creates its own images, so the dispose listener below is what releases
		// them.
		passedIcon = AbstractUIPlugin.imageDescriptorFromPlugin("orqa-progress", "images/passed-icon-large.png").createImage();
		passedWarningIcon = AbstractUIPlugin.imageDescriptorFromPlugin("orqa-progress", "images/passed-warning-icon-large.png").createImage();
		passedErrorIcon = AbstractUIPlugin.imageDescriptorFromPlugin("orqa-progress", "images/passed-error-icon-large.png").createImage();
		failedIcon = AbstractUIPlugin.imageDescriptorFromPlugin("orqa-progress", "images/failed-icon-large.png").createImage();
		busyIcon = AbstractUIPlugin.imageDescriptorFromPlugin("orqa-progress", "images/busy-icon-large.png").createImage();
		container.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				passedIcon.dispose();
				passedWarningIcon.dispose();
				passedErrorIcon.dispose();
				failedIcon.dispose();
				busyIcon.dispose();
			}			
		});
	}

	public void start(final ExecutionReport report) {
		
		// display task name
		taskText.setText(report.getName());

		// display busy icon
		statusIcon.setImage(busyIcon);

		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// The first run is immediate. Each run reschedules itself after 200 ms while the
				// end time is null, so once the report ends exactly one more update is drawn and
				// the loop stops. It also stops once the runtime field is disposed.
				display.timerExec(0, new Runnable() {
					@Override
					public void run() {
						// display runtime
						if (!runtimeText.isDisposed()) {
							if (report.getEndTime() == null) {
								display.timerExec(200, this);
							}
							runtimeText.setText(Logger.formatDuration(report.getRunTime()));
							// display status-line
							String value = statusValue != null ? statusValue.getAndSet(null) : null;
							if (value != null) {
								statusText.setText(value);
							}
						}
					}
				});
			}
		});
	}

	public void done(ExecutionReport report) {
		// Clearing the reference stops a still-pending timer tick from overwriting "Complete" with
		// an older step text.
		if (statusValue != null) {
			statusValue.set(null);
		}
		statusText.setText("Complete");
		// Maps the final status to its icon. SKIPPED and RUNNING keep the busy icon.
		switch (ExecutionStatus.statusForReport(report)) {
		case FAILED:
			statusIcon.setImage(failedIcon);
			break;
		case PASSED_WITH_ERRORS:
			statusIcon.setImage(passedErrorIcon);
			break;
		case PASSED_WITH_WARNINGS:
			statusIcon.setImage(passedWarningIcon);
			break;
		case PASSED:
			statusIcon.setImage(passedIcon);
			break;
		case SKIPPED:
			statusIcon.setImage(busyIcon);
			break;
		case RUNNING:
			statusIcon.setImage(busyIcon);
			break;
		}
	}
	
	/**
	 * Adds a bold label and a read-only text that takes the spare width of its two-column parent,
	 * and returns the text for later updates.
	 */
	private static Text createLabeledText(Composite parent, String labelName) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(labelName);
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		Text text = new Text(parent, SWT.READ_ONLY | SWT.LEFT);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	private static Label createIcon(Composite parent) {
		Label icon = new Label(parent, SWT.CENTER);
		icon.setLayoutData(new GridData(GridData.CENTER, SWT.TOP, false, false));
		return icon;
	}

}
