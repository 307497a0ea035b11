package org.nordador.orqa.reconciliation.model;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.filesystem.EFS;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.table.TableHandle;
import org.nordador.orqa.reconciliation.model.variables.VariableDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A reconciliation definition: the data sources (one base, one target), variable definitions, the
 * comparisons, and the output options. It is read from an XML file:
 *
 * <pre>
 * &lt;reconciliation&gt;
 *   &lt;setting name="outputDirectory"&gt;results&lt;/setting&gt;                 (any setting of this class)
 *   &lt;dataSource type="LocalDirectory" role="base"&gt;                    (role base, target or none)
 *     &lt;setting name="name"&gt;Old&lt;/setting&gt;&lt;setting name="localDirectory"&gt;old&lt;/setting&gt;
 *   &lt;/dataSource&gt;
 *   &lt;variable type="MapFile"&gt;&lt;setting name="name"&gt;ccy&lt;/setting&gt;...&lt;/variable&gt;
 *   &lt;comparison&gt;
 *     &lt;setting name="title"&gt;Trades&lt;/setting&gt;&lt;setting name="keyColumns"&gt;Id&lt;/setting&gt;...
 *     &lt;base type="FileTableHandle"&gt;&lt;setting name="filePath"&gt;trades.csv&lt;/setting&gt;&lt;/base&gt;
 *     &lt;target type="FileTableHandle"&gt;...&lt;/target&gt;
 *   &lt;/comparison&gt;
 * &lt;/reconciliation&gt;
 * </pre>
 *
 * A type is the simple class name of a data source, variable definition or table handle.
 * {@link #save} writes the same format.
 */
public class Reconciliation {

	@EditorSetting(description = "Output Directory")
	private String outputDirectory = "";
	@EditorSetting(description = "Summary File Name")
	private String summaryFileName = "";
	@EditorSetting(description = "Output Separator")
	private String outputSeparatorChars = ",";
	@EditorSetting(description = "Max Simultaneous Comparisons")
	private int maxSimultaneousComparisons = 4;
	@EditorSetting(description = "Only Compare Search Results")
	private boolean runWithFilters = false;
	@EditorSetting(description = "Timestamped Results Folder")
	private boolean useTimestamp = false;
	@EditorSetting(description = "Each Comparison is a Test Case")
	private boolean runAsTestCase = false;
	@EditorSetting(description = "Breaks Spreadsheets")
	private boolean generateExcelBreaksFiles = false;
	@EditorSetting(description = "Match CSVs")
	private boolean generateMatchFiles = false;

	private String filters = "";
	private boolean filterByTitle = true;
	private boolean filterByTag = true;

	private final List<DataSource> dataSources = new ArrayList<>();
	private DataSource base;
	private DataSource target;
	private final List<VariableDefinition<?>> variableDefinitions = new ArrayList<>();
	private final List<ComparisonConfig> comparisons = new ArrayList<>();

	/**
	 * Reads the definition from the file, adding to what this object holds.
	 */
	public void load(IFileStore file) throws Exception {
		Document document;
		try (InputStream input = file.openInputStream(EFS.NONE, null)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(input);
		}
		Element root = document.getDocumentElement();
		readSettings(this, root);
		filters = childText(root, "filters", filters);
		filterByTitle = Boolean.parseBoolean(attribute(root, "filterByTitle", String.valueOf(filterByTitle)));
		filterByTag = Boolean.parseBoolean(attribute(root, "filterByTag", String.valueOf(filterByTag)));
		for (Element element : children(root, "dataSource")) {
			DataSource dataSource = newInstance(DataSource.getDataSourceTypes(), element);
			readSettings(dataSource, element);
			dataSources.add(dataSource);
			if ("base".equals(element.getAttribute("role"))) {
				base = dataSource;
			} else if ("target".equals(element.getAttribute("role"))) {
				target = dataSource;
			}
		}
		for (Element element : children(root, "variable")) {
			VariableDefinition<?> variable = newInstance(VariableDefinition.getVariableDefinitionTypes(), element);
			readSettings(variable, element);
			variableDefinitions.add(variable);
		}
		for (Element element : children(root, "comparison")) {
			ComparisonConfig comparison = new ComparisonConfig();
			readSettings(comparison, element);
			comparison.setEnabled(Boolean.parseBoolean(attribute(element, "enabled", "true")));
			comparison.setRequireExactMatch(Boolean.parseBoolean(attribute(element, "requireExactMatch", "false")));
			comparison.setIgnoreCase(Boolean.parseBoolean(attribute(element, "ignoreCase", "false")));
			comparison.setTargetConfigMatchesBase(Boolean.parseBoolean(attribute(element, "targetConfigMatchesBase", "false")));
			for (Element tableElement : children(element, "base")) {
				readSettings(comparison.getBaseConfiguration(tableType(tableElement)), tableElement);
			}
			for (Element tableElement : children(element, "target")) {
				readSettings(comparison.getTargetConfiguration(tableType(tableElement)), tableElement);
			}
			comparisons.add(comparison);
		}
	}

	/**
	 * Writes the definition to the file in the format load reads. Only settings that differ from
	 * their defaults are written.
	 */
	public void save(IFileStore file) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("reconciliation");
		document.appendChild(root);
		root.setAttribute("filterByTitle", String.valueOf(filterByTitle));
		root.setAttribute("filterByTag", String.valueOf(filterByTag));
		writeSettings(this, root);
		if (filters != null && !filters.isEmpty()) {
			root.appendChild(document.createElement("filters")).setTextContent(filters);
		}
		for (DataSource dataSource : dataSources) {
			Element element = typed(root, "dataSource", dataSource);
			element.setAttribute("role", dataSource == base ? "base" : dataSource == target ? "target" : "none");
			writeSettings(dataSource, element);
		}
		for (VariableDefinition<?> variable : variableDefinitions) {
			writeSettings(variable, typed(root, "variable", variable));
		}
		for (ComparisonConfig comparison : comparisons) {
			Element element = (Element) root.appendChild(document.createElement("comparison"));
			element.setAttribute("enabled", String.valueOf(comparison.isEnabled()));
			element.setAttribute("requireExactMatch", String.valueOf(comparison.isRequireExactMatch()));
			element.setAttribute("ignoreCase", String.valueOf(comparison.isIgnoreCase()));
			element.setAttribute("targetConfigMatchesBase", String.valueOf(comparison.targetConfigMatchesBase()));
			writeSettings(comparison, element);
			for (Class<? extends TableHandle> type : tableTypes()) {
				writeTable(element, "base", comparison.getBaseConfiguration(type));
				if (!comparison.targetConfigMatchesBase()) {
					writeTable(element, "target", comparison.getTargetConfiguration(type));
				}
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		try (OutputStream output = file.openOutputStream(EFS.NONE, null)) {
			transformer.transform(new DOMSource(document), new StreamResult(output));
		}
	}

	private static Element typed(Element parent, String name, Object bean) {
		Element element = (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
		element.setAttribute("type", bean.getClass().getSimpleName());
		return element;
	}

	private static void writeTable(Element comparison, String name, TableHandle handle) throws Exception {
		Element element = typed(comparison, name, handle);
		if (!writeSettings(handle, element)) {
			comparison.removeChild(element);
		}
	}

	/**
	 * @return true if a setting was written
	 */
	private static boolean writeSettings(Object bean, Element element) throws Exception {
		boolean written = false;
		for (String name : EditorSettings.getSettingNames(bean.getClass())) {
			Object value = EditorSettings.getSettingValue(bean, name);
			if (value != null && EditorSettings.isSettingSet(bean, name, null)) {
				Element setting = (Element) element.appendChild(element.getOwnerDocument().createElement("setting"));
				setting.setAttribute("name", name);
				setting.setTextContent(String.valueOf(value));
				written = true;
			}
		}
		return written;
	}

	private static final List<Class<? extends TableHandle>> TABLE_TYPES = new ArrayList<>();

	private static List<Class<? extends TableHandle>> tableTypes() throws Exception {
		if (TABLE_TYPES.isEmpty()) {
			for (Class<? extends DataSource> dataSourceType : DataSource.getDataSourceTypes()) {
				TABLE_TYPES.add(dataSourceType.getConstructor().newInstance().getTableType());
			}
		}
		return TABLE_TYPES;
	}

	private static Class<? extends TableHandle> tableType(Element element) throws Exception {
		for (Class<? extends TableHandle> type : tableTypes()) {
			if (type.getSimpleName().equals(element.getAttribute("type"))) {
				return type;
			}
		}
		throw new Exception(String.format("Unknown table type '%s'", element.getAttribute("type")));
	}

	@SuppressWarnings("unchecked")
	private static <T> T newInstance(List<? extends Class<? extends T>> types, Element element) throws Exception {
		String type = element.getAttribute("type");
		for (Class<? extends T> candidate : types) {
			if (candidate.getSimpleName().equals(type)) {
				return (T) candidate.getConstructor().newInstance();
			}
		}
		throw new Exception(String.format("Unknown %s type '%s'", element.getTagName(), type));
	}

	private static void readSettings(Object bean, Element element) {
		for (Element setting : children(element, "setting")) {
			EditorSettings.setSettingValue(bean, setting.getAttribute("name"), setting.getTextContent());
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static String childText(Element parent, String name, String defaultValue) {
		List<Element> elements = children(parent, name);
		return elements.isEmpty() ? defaultValue : elements.get(0).getTextContent();
	}

	private static String attribute(Element element, String name, String defaultValue) {
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	/**
	 * The enabled comparisons; with "runWithFilters" only those the search filter lets through.
	 *
	 * @param fileExtension the extension of the file that is run; a definition file runs all
	 *            its comparisons, whatever its extension
	 */
	public ComparisonConfig[] getComparisonsToExecute(String fileExtension) {
		List<ComparisonConfig> result = new ArrayList<>();
		List<ComparisonConfig> candidates = runWithFilters ? Arrays.asList(getFilteredComparisons()) : comparisons;
		for (ComparisonConfig comparison : candidates) {
			if (comparison.isEnabled()) {
				result.add(comparison);
			}
		}
		return result.toArray(new ComparisonConfig[0]);
	}

	/**
	 * The comparisons whose title or tags (as chosen) contain one of the comma-separated search
	 * words, case-insensitively; all of them when there are no search words.
	 */
	public ComparisonConfig[] getFilteredComparisons() {
		List<String> words = new ArrayList<>();
		for (String word : (filters != null ? filters : "").split(",")) {
			if (!word.trim().isEmpty()) {
				words.add(word.trim().toLowerCase());
			}
		}
		if (words.isEmpty()) {
			return getComparisons();
		}
		List<ComparisonConfig> result = new ArrayList<>();
		for (ComparisonConfig comparison : comparisons) {
			if (matches(comparison, words)) {
				result.add(comparison);
			}
		}
		return result.toArray(new ComparisonConfig[0]);
	}

	private boolean matches(ComparisonConfig comparison, List<String> words) {
		for (String word : words) {
			if (filterByTitle && comparison.getTitle() != null && comparison.getTitle().toLowerCase().contains(word)) {
				return true;
			}
			if (filterByTag) {
				Set<String> tags = comparison.getTagsAsSet();
				for (String tag : tags) {
					if (tag.toLowerCase().contains(word)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public ComparisonConfig[] getComparisons() {
		return comparisons.toArray(new ComparisonConfig[0]);
	}

	/**
	 * Takes the order of the given comparisons (the same ones as held).
	 *
	 * @return true if the order changed
	 */
	public boolean setNewComparisonOrder(ComparisonConfig[] newOrder) {
		List<ComparisonConfig> order = Arrays.asList(newOrder);
		if (order.equals(comparisons) || order.size() != comparisons.size() || !comparisons.containsAll(order)) {
			return false;
		}
		comparisons.clear();
		comparisons.addAll(order);
		return true;
	}

	/**
	 * Inserts the data source at the position (at the end for an index out of range).
	 */
	public void addDataSource(int index, DataSource dataSource) {
		dataSources.add(index >= 0 && index <= dataSources.size() ? index : dataSources.size(), dataSource);
	}

	/**
	 * Removes the data source; base or target it was are then unset.
	 */
	public void removeDataSource(DataSource dataSource) {
		dataSources.remove(dataSource);
		if (base == dataSource) {
			base = null;
		}
		if (target == dataSource) {
			target = null;
		}
	}

	public int indexOf(DataSource dataSource) {
		return dataSources.indexOf(dataSource);
	}

	public void addComparison(int index, ComparisonConfig comparison) {
		comparisons.add(index >= 0 && index <= comparisons.size() ? index : comparisons.size(), comparison);
	}

	public void removeComparison(ComparisonConfig comparison) {
		comparisons.remove(comparison);
	}

	public int indexOf(ComparisonConfig comparison) {
		return comparisons.indexOf(comparison);
	}

	public void addVariableDefinition(int index, VariableDefinition<?> variableDefinition) {
		variableDefinitions.add(index >= 0 && index <= variableDefinitions.size() ? index : variableDefinitions.size(), variableDefinition);
	}

	public void removeVariableDefinition(VariableDefinition<?> variableDefinition) {
		variableDefinitions.remove(variableDefinition);
	}

	public int indexOf(VariableDefinition<?> variableDefinition) {
		return variableDefinitions.indexOf(variableDefinition);
	}

	public DataSource[] getDataSources() {
		return dataSources.toArray(new DataSource[0]);
	}

	public VariableDefinition<?>[] getVariableDefinitions() {
		return variableDefinitions.toArray(new VariableDefinition<?>[0]);
	}

	public DataSource getBase() {
		return base;
	}

	public void setBase(DataSource base) {
		this.base = base;
	}

	public DataSource getTarget() {
		return target;
	}

	public void setTarget(DataSource target) {
		this.target = target;
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public String getSummaryFileName() {
		return summaryFileName;
	}

	public void setSummaryFileName(String summaryFileName) {
		this.summaryFileName = summaryFileName;
	}

	public String getOutputSeparatorChars() {
		return outputSeparatorChars;
	}

	public void setOutputSeparatorChars(String outputSeparatorChars) {
		this.outputSeparatorChars = outputSeparatorChars;
	}

	public int getMaxSimultaneousComparisons() {
		return maxSimultaneousComparisons;
	}

	public void setMaxSimultaneousComparisons(int maxSimultaneousComparisons) {
		this.maxSimultaneousComparisons = maxSimultaneousComparisons;
	}

	public boolean getRunWithFilters() {
		return runWithFilters;
	}

	public void setRunWithFilters(boolean runWithFilters) {
		this.runWithFilters = runWithFilters;
	}

	public boolean getUseTimestamp() {
		return useTimestamp;
	}

	public void setUseTimestamp(boolean useTimestamp) {
		this.useTimestamp = useTimestamp;
	}

	public boolean getRunAsTestCase() {
		return runAsTestCase;
	}

	public void setRunAsTestCase(boolean runAsTestCase) {
		this.runAsTestCase = runAsTestCase;
	}

	public boolean isGenerateExcelBreaksFiles() {
		return generateExcelBreaksFiles;
	}

	public void setGenerateExcelBreaksFiles(boolean generateExcelBreaksFiles) {
		this.generateExcelBreaksFiles = generateExcelBreaksFiles;
	}

	public boolean isGenerateMatchFiles() {
		return generateMatchFiles;
	}

	public void setGenerateMatchFiles(boolean generateMatchFiles) {
		this.generateMatchFiles = generateMatchFiles;
	}

	public String getFilters() {
		return filters;
	}

	public void setFilters(String filters) {
		this.filters = filters;
	}

	public boolean getFilterByTitle() {
		return filterByTitle;
	}

	public void setFilterByTitle(boolean filterByTitle) {
		this.filterByTitle = filterByTitle;
	}

	public boolean getFilterByTag() {
		return filterByTag;
	}

	public void setFilterByTag(boolean filterByTag) {
		this.filterByTag = filterByTag;
	}
}
