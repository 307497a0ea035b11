package org.nordador.orqa.reconciliation.model.variables;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.ListUtils;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;

import groovy.lang.Binding;

/**
 * A substitution map read from a delimited text file: the first column of each line is the key,
 * the second the value. A first line that names the columns is skipped when "hasHeader" is set.
 */
public class MapFile extends VariableDefinition<Map<String, String>> {

	@EditorSetting(description = "File Path", required = true, modelRelative = true)
	private String filePath = "";

	@EditorSetting(description = "Separator")
	private char separator = ',';

	@EditorSetting(description = "Has Header")
	private boolean hasHeader = false;

	@Override
	public String getDisplayName() {
		return "Map File";
	}

	@Override
	public Class<?> getType() {
		return Map.class;
	}

	@Override
	public Map<String, String> load(Binding binding) throws Exception {
		File file = EditorSettings.evaluateSetting(this, "filePath", IFileStore.class, binding).toLocalFile(EFS.NONE, null);
		final List<List<String>> lines = new ArrayList<>();
		ListUtils.readList(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8), String.valueOf(separator), '"',
				new ListUtils.ListConsumer() {
					private List<String> line = new ArrayList<>();

					@Override
					public void newListEntry(String value) {
						line.add(value);
					}

					@Override
					public void endOfLine() {
						if (line.size() > 1 || (line.size() == 1 && !line.get(0).isEmpty())) {
							lines.add(line);
						}
						line = new ArrayList<>();
					}
				});
		Map<String, String> result = new LinkedHashMap<>();
		for (int i = hasHeader ? 1 : 0; i < lines.size(); i++) {
			List<String> line = lines.get(i);
			result.put(line.get(0), line.size() > 1 ? line.get(1) : null);
		}
		return result;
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

	public boolean isHasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}
}
