package org.nordador.orqa.reconciliation.model.table;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.nordador.orqa.core.ListUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.datasource.LocalDirectory;
import org.nordador.orqa.recordset.Recordset;

import groovy.lang.Binding;

/**
 * A delimited text file (CSV) in a local directory; its first line is the header.
 */
public class FileTableHandle extends TableHandle {

	private static final char[] SEPARATORS = {',', ';', '\t', '|'};

	@EditorSetting(description = "File Path", required = true, titular = true)
	private String filePath = "";

	@EditorSetting(description = "Separator")
	private char separator = ',';

	private File getFile(DataSource dataSource, Binding binding) throws Exception {
		String path = EditorSettings.evaluateSetting(this, "filePath", String.class, binding);
		File file = new File(path);
		return file.isAbsolute() ? file : new File(((LocalDirectory) dataSource).getDirectory(binding), path);
	}

	@Override
	protected Recordset readTable(DataSource dataSource, ExecutionContext context, Binding binding) throws Exception {
		final List<List<Object>> rows = new ArrayList<>();
		ListUtils.readList(Files.newBufferedReader(getFile(dataSource, binding).toPath(), StandardCharsets.UTF_8),
				String.valueOf(separator), '"', new ListUtils.ListConsumer() {
					private List<Object> row = new ArrayList<>();

					@Override
					public void newListEntry(String value) {
						row.add(value);
					}

					@Override
					public void endOfLine() {
						// blank lines give no row
						if (!(row.size() == 1 && ((String) row.get(0)).isEmpty()) && !row.isEmpty()) {
							rows.add(row);
						}
						row = new ArrayList<>();
					}
				});
		return Recordset.fromList(rows);
	}

	/**
	 * Takes as separator the candidate that occurs most often in the header line.
	 */
	@Override
	public boolean detectOptions(DataSource dataSource, ExecutionContext context, Binding binding) throws Exception {
		String header;
		try (BufferedReader reader = Files.newBufferedReader(getFile(dataSource, binding).toPath(), StandardCharsets.UTF_8)) {
			header = reader.readLine();
		}
		if (header == null) {
			return false;
		}
		char best = separator;
		long bestCount = 0;
		for (char candidate : SEPARATORS) {
			long count = header.chars().filter(c -> c == candidate).count();
			if (count > bestCount) {
				best = candidate;
				bestCount = count;
			}
		}
		boolean changed = best != separator;
		separator = best;
		return changed;
	}

	/**
	 * Counts the non-blank lines after the header.
	 */
	@Override
	public Long getRowCount(DataSource dataSource, ExecutionContext context, Binding binding) throws Exception {
		try (BufferedReader reader = Files.newBufferedReader(getFile(dataSource, binding).toPath(), StandardCharsets.UTF_8)) {
			long lines = reader.lines().filter(line -> !line.isEmpty()).count();
			return Math.max(0, lines - 1);
		} catch (IOException e) {
			return null;
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public char getSeparator() {
		return separator;
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}
}
