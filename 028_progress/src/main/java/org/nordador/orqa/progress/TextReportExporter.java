package org.nordador.orqa.progress;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionStatus;
import org.nordador.orqa.core.problem.Problem;

/**
 * Saves the report of a finished run as a text file the user chooses: one line for each step with its own report
 * (name, status and runtime, indented below its parent), each followed by the problems reported to it.
 */
public class TextReportExporter implements ProgressExportContribution.IReportExporter {

	@Override
	public void export(ExecutionReport report, ExecutionContext context, Button source) throws Exception {
		FileDialog dialog = new FileDialog(source.getShell(), SWT.SAVE);
		dialog.setText("Save Report As");
		dialog.setFileName(report.getName() + ".txt");
		dialog.setOverwrite(true);
		String file = dialog.open();
		if (file != null) {
			StringBuilder text = new StringBuilder();
			append(report, "", text);
			Files.writeString(Path.of(file), text, StandardCharsets.UTF_8);
		}
	}

	private static void append(ExecutionReport report, String indent, StringBuilder text) {
		text.append(indent).append(report.getName()).append('\t').append(ExecutionStatus.statusForReport(report)).append('\t')
				.append(Logger.formatDuration(report.getRunTime())).append(System.lineSeparator());
		for (Problem problem : report.getProblems()) {
			text.append(indent).append("  ").append(problem.getProblemLevel()).append(": ").append(problem.getMessage())
					.append(System.lineSeparator());
		}
		for (ExecutionReport child : report.getChildren()) {
			append(child, indent + "  ", text);
		}
	}
}
