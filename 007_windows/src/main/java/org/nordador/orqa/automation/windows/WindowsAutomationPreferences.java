package org.nordador.orqa.automation.windows;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.ui.TableControl;

/**
 * Preferences of Windows automation: which element attributes the XPath builder prefers, per
 * application. A row applies when its window name pattern matches the window's name and its
 * binary path pattern the application's command line (wildcards; empty matches all); the first
 * row that applies wins.
 */
public class WindowsAutomationPreferences extends PreferencePage implements IWorkbenchPreferencePage {
	public static final String ATTRIBUTE_ORDER = "windows.xpath.attributeOrder";
	private static final String[] DEFAULT_PREFERRED_ATTRIBUTES = { "id", "name" };
	private static final String ROW_SEPARATOR = "\n";
	private static final String FIELD_SEPARATOR = "\t";

	private static IPreferenceStore store;

	private final List<XPathBuilderAttributeOrderPreference> rows = new ArrayList<XPathBuilderAttributeOrderPreference>();
	private TableControl<XPathBuilderAttributeOrderPreference> table;

	/** One row of the attribute order table. */
	public static class XPathBuilderAttributeOrderPreference {
		private String windowNamePattern = "";
		private String binaryPathPattern = "";
		private String attributeOrder = "";

		public String getWindowNamePattern() {
			return windowNamePattern;
		}

		public void setWindowNamePattern(String windowNamePattern) {
			this.windowNamePattern = windowNamePattern;
		}

		public String getBinaryPathPattern() {
			return binaryPathPattern;
		}

		public void setBinaryPathPattern(String binaryPathPattern) {
			this.binaryPathPattern = binaryPathPattern;
		}

		/** Comma-separated attribute names, most preferred first. */
		public String getAttributeOrderPreference() {
			return attributeOrder;
		}

		public void setAttributePreferenceOrder(String attributeOrder) {
			this.attributeOrder = attributeOrder;
		}

		boolean appliesTo(String windowName, String commandLine) {
			return matches(windowNamePattern, windowName) && matches(binaryPathPattern, commandLine);
		}

		private static boolean matches(String wildcard, String value) {
			return wildcard == null || wildcard.isEmpty()
					|| (value != null && Pattern.compile(StringUtils.createWildcardRegex(wildcard), Pattern.CASE_INSENSITIVE).matcher(value).matches());
		}
	}

	public synchronized static IPreferenceStore getStore() {
		if (store == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, WindowsAutomationActivator.PLUGIN_ID);
		}
		return store;
	}

	static List<XPathBuilderAttributeOrderPreference> loadRows(String text) {
		List<XPathBuilderAttributeOrderPreference> result = new ArrayList<XPathBuilderAttributeOrderPreference>();
		for (String line : text.split(ROW_SEPARATOR)) {
			String[] fields = line.split(FIELD_SEPARATOR, -1);
			if (fields.length == 3) {
				XPathBuilderAttributeOrderPreference row = new XPathBuilderAttributeOrderPreference();
				row.setWindowNamePattern(fields[0]);
				row.setBinaryPathPattern(fields[1]);
				row.setAttributePreferenceOrder(fields[2]);
				result.add(row);
			}
		}
		return result;
	}

	/**
	 * The attributes to prefer for the application's elements. The working directory is part of
	 * the lookup only through the command line.
	 */
	public static String[] getXPathBuilderPreferredAttributesForApp(String workingDirectory, String commandLine, String windowName) {
		for (XPathBuilderAttributeOrderPreference row : loadRows(getStore().getString(ATTRIBUTE_ORDER))) {
			if (row.appliesTo(windowName, commandLine) && !row.getAttributeOrderPreference().trim().isEmpty()) {
				return row.getAttributeOrderPreference().trim().split("\\s*,\\s*");
			}
		}
		return DEFAULT_PREFERRED_ATTRIBUTES;
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(getStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		table = new TableControl<XPathBuilderAttributeOrderPreference>(container, SWT.BORDER);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new WindowNamePatternColumn(this, table, "Window Name", SWT.LEFT, 1, 150);
		new BinaryPathPatternColumn(this, table, "Binary Path", SWT.LEFT, 1, 150);
		new AttributeOrderColumn(this, table, "Attribute Order", SWT.LEFT, 2, 200);
		rows.addAll(loadRows(getStore().getString(ATTRIBUTE_ORDER)));
		table.setInput(rows);
		Button add = new Button(container, SWT.PUSH);
		add.setText("Add");
		add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				rows.add(new XPathBuilderAttributeOrderPreference());
				table.setInput(rows);
			}
		});
		return container;
	}

	@Override
	public boolean performOk() {
		StringBuilder text = new StringBuilder();
		for (XPathBuilderAttributeOrderPreference row : rows) {
			text.append(row.getWindowNamePattern()).append(FIELD_SEPARATOR).append(row.getBinaryPathPattern()).append(FIELD_SEPARATOR)
					.append(row.getAttributeOrderPreference()).append(ROW_SEPARATOR);
		}
		getStore().setValue(ATTRIBUTE_ORDER, text.toString());
		return true;
	}
}
