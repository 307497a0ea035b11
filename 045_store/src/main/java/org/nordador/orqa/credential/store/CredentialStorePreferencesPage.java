package org.nordador.orqa.credential.store;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.ui.TableControl;

/**
 * Preference page of a kind of credential store: the stores (the local one and, if allowed, named model stores)
 * with their files, the credentials of the selected store, import and export to a password-protected file, and
 * the settings subclasses add.
 */
public abstract class CredentialStorePreferencesPage<T> extends PreferencePage implements IWorkbenchPreferencePage {

	private final CredentialStorePreferences preferences;
	private final boolean allowModelStores;

	private CredentialStoreConfig localStoreConfig;
	private final List<CredentialStoreConfig> storeConfigs = new ArrayList<>();
	/** Credentials loaded for each store, by store configuration (identity). */
	private final Map<CredentialStoreConfig, List<CredentialsTableEntry<T>>> credentials = new IdentityHashMap<>();
	private final Set<CredentialStoreConfig> changedCredentials = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
	/** Stores whose credentials could not be read: their rows are only what the user entered. */
	private final Set<CredentialStoreConfig> unreadCredentials = java.util.Collections.newSetFromMap(new IdentityHashMap<>());

	private ListViewer storeList;
	private Button removeStoreButton;
	private Text nameText;
	private Text storeFileText;
	private Text keyFileText;
	private TableControl<CredentialsTableEntry<T>> credentialsTable;
	private Button importButton;
	private Button exportButton;
	private boolean updatingControls;

	public CredentialStorePreferencesPage(CredentialStorePreferences preferences, boolean allowModelStores) {
		this.preferences = preferences;
		this.allowModelStores = allowModelStores;
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	protected abstract void addAdditionalStoreConfigPreferenceControls(Composite configPreferenceGroup);

	protected abstract void addAdditionalPreferenceControls(Composite parent);

	protected abstract void setAdditionalConfigControlsEnabled(boolean enabled, CredentialStoreConfig storeConfig);

	protected abstract void updateAdditionalStoreControls(CredentialStoreConfig storeConfig);

	protected abstract void refreshAdditionalControlsFromPreferences();

	protected abstract void saveAdditionalPreferences() throws IOException;

	protected abstract CredentialStore<T> getCredentialStore(CredentialStoreConfig storeConfig) throws Exception;

	protected abstract CredentialStore<T> getCredentialStore(File storeFile, String password) throws Exception;

	protected abstract void addCredentialTableColumns(TableControl<CredentialsTableEntry<T>> credentialsTable);

	public CredentialStorePreferences getPreferences() {
		return preferences;
	}

	public CredentialStoreConfig getLocalStoreConfig() {
		return localStoreConfig;
	}

	public CredentialStoreConfig getSelectedCredentialStoreConfig() {
		if (storeList == null) return null;
		return (CredentialStoreConfig) ((IStructuredSelection) storeList.getSelection()).getFirstElement();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		Group storesGroup = new Group(composite, SWT.NONE);
		storesGroup.setText(preferences.getCollectionDisplayName() + " Stores");
		storesGroup.setLayout(new GridLayout(3, false));
		storesGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		storeList = new ListViewer(storesGroup, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData listLayout = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		listLayout.widthHint = 120;
		listLayout.heightHint = 80;
		storeList.getList().setLayoutData(listLayout);
		storeList.setContentProvider(new ArrayContentProvider());
		storeList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				String name = ((CredentialStoreConfig) element).getName();
				return name != null ? name : "";
			}
		});
		storeList.addSelectionChangedListener(event -> updateStoreControls());

		Composite storeButtons = new Composite(storesGroup, SWT.NONE);
		storeButtons.setLayout(new GridLayout(1, true));
		storeButtons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		Button addStoreButton = new Button(storeButtons, SWT.PUSH);
		addStoreButton.setText("Add");
		addStoreButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		addStoreButton.setEnabled(allowModelStores);
		addStoreButton.addListener(SWT.Selection, e -> addStore());
		removeStoreButton = new Button(storeButtons, SWT.PUSH);
		removeStoreButton.setText("Remove");
		removeStoreButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		removeStoreButton.addListener(SWT.Selection, e -> removeStore());

		Composite configComposite = new Composite(storesGroup, SWT.NONE);
		configComposite.setLayout(new GridLayout(2, false));
		configComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		nameText = addTextField(configComposite, "Name:", CredentialStoreConfig.NAME);
		storeFileText = addTextField(configComposite, "Store File:", CredentialStoreConfig.STORE_FILE);
		keyFileText = addTextField(configComposite, "Key File:", CredentialStoreConfig.KEY_FILE);
		addAdditionalStoreConfigPreferenceControls(configComposite);

		Group credentialsGroup = new Group(composite, SWT.NONE);
		credentialsGroup.setText(preferences.getCollectionDisplayName());
		credentialsGroup.setLayout(new GridLayout(1, false));
		credentialsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		credentialsTable = new TableControl<CredentialsTableEntry<T>>(credentialsGroup, SWT.BORDER | SWT.FULL_SELECTION) {
			@Override
			protected CredentialsTableEntry<T> newElementInstance(CredentialsTableEntry<T> parentElement) {
				return null; // the last entry of the input is the row for adding
			}
		};
		GridData tableLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableLayout.heightHint = 150;
		credentialsTable.setLayoutData(tableLayout);
		credentialsTable.setHeaderVisible(true);
		credentialsTable.setLinesVisible(true);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Class<CredentialsTableEntry<T>> entryType = (Class) CredentialsTableEntry.class;
		credentialsTable.enableEditingSupport(entryType);
		addCredentialTableColumns(credentialsTable);

		Composite fileButtons = new Composite(credentialsGroup, SWT.NONE);
		fileButtons.setLayout(new GridLayout(2, true));
		importButton = new Button(fileButtons, SWT.PUSH);
		importButton.setText("Import...");
		importButton.addListener(SWT.Selection, e -> importCredentials());
		exportButton = new Button(fileButtons, SWT.PUSH);
		exportButton.setText("Export...");
		exportButton.addListener(SWT.Selection, e -> exportCredentials());

		addAdditionalPreferenceControls(composite);

		loadFromPreferences();
		return composite;
	}

	private Text addTextField(Composite parent, String label, String key) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		text.addModifyListener(e -> {
			CredentialStoreConfig config = getSelectedCredentialStoreConfig();
			if (updatingControls || config == null) return;
			config.put(key, text.getText());
			if (key.equals(CredentialStoreConfig.NAME)) storeList.refresh(config);
			// Credentials already read stay with the store; others are read again from the new file.
			if (!changedCredentials.contains(config)) {
				credentials.remove(config);
				showCredentials(config);
			}
		});
		return text;
	}

	private void loadFromPreferences() {
		storeConfigs.clear();
		credentials.clear();
		changedCredentials.clear();
		unreadCredentials.clear();
		localStoreConfig = preferences.getLocalStoreConfig(true);
		storeConfigs.add(localStoreConfig);
		storeConfigs.addAll(preferences.getModelCredentialStoreConfigurations());
		storeList.setInput(storeConfigs);
		storeList.setSelection(new StructuredSelection(localStoreConfig));
		refreshAdditionalControlsFromPreferences();
		updateStoreControls();
	}

	private void updateStoreControls() {
		CredentialStoreConfig config = getSelectedCredentialStoreConfig();
		updatingControls = true;
		try {
			nameText.setText(config != null && config.getName() != null ? config.getName() : "");
			storeFileText.setText(config != null && config.getStoreFile() != null ? config.getStoreFile() : "");
			keyFileText.setText(config != null && config.getKeyFile() != null ? config.getKeyFile() : "");
			boolean enabled = config != null;
			boolean local = config == localStoreConfig;
			nameText.setEnabled(enabled && !local);
			storeFileText.setEnabled(enabled && !(local && preferences.isSystemPropertyDefinedForPreference(CredentialStoreConfig.STORE_FILE)));
			removeStoreButton.setEnabled(enabled && !local);
			importButton.setEnabled(enabled);
			exportButton.setEnabled(enabled);
			setAdditionalConfigControlsEnabled(enabled, config);
			updateAdditionalStoreControls(config);
			if (local && preferences.isSystemPropertyDefinedForPreference(CredentialStoreConfig.KEY_FILE)) {
				setKeyFileEditorEnabled(false);
			}
		} finally {
			updatingControls = false;
		}
		showCredentials(config);
	}

	public void setKeyFileEditorEnabled(boolean enabled) {
		keyFileText.setEnabled(enabled && !(getSelectedCredentialStoreConfig() == localStoreConfig
				&& preferences.isSystemPropertyDefinedForPreference(CredentialStoreConfig.KEY_FILE)));
	}

	private void showCredentials(CredentialStoreConfig config) {
		setErrorMessage(null);
		if (config == null) {
			credentialsTable.setInput(new ArrayList<>());
			return;
		}
		List<CredentialsTableEntry<T>> entries = credentials.get(config);
		if (entries == null) {
			entries = new ArrayList<>();
			try {
				for (Map.Entry<String, T> entry : getCredentialStore(config).entrySet()) {
					entries.add(new CredentialsTableEntry<>(entry.getKey(), entry.getValue()));
				}
				unreadCredentials.remove(config);
			} catch (Exception e) {
				unreadCredentials.add(config);
				setErrorMessage(ExceptionMessages.getExceptionMessage(e));
			}
			entries.add(new CredentialsTableEntry<>());
			credentials.put(config, entries);
		}
		credentialsTable.setInput(entries);
	}

	/**
	 * Marks the selected store's credentials as changed, keeping an empty last row for adding.
	 */
	public void credentialsTableChanged() {
		CredentialStoreConfig config = getSelectedCredentialStoreConfig();
		if (config == null) return;
		changedCredentials.add(config);
		List<CredentialsTableEntry<T>> entries = credentialsTable.getInput();
		if (entries.isEmpty() || !isEmptyId(entries.get(entries.size() - 1).getId())) {
			entries.add(new CredentialsTableEntry<>());
		}
		credentialsTable.refresh();
	}

	public boolean confirmDeleteCredential(String id) {
		return MessageDialog.openConfirm(getShell(), "Delete " + preferences.getDisplayName(),
				String.format("Delete %s '%s'?", preferences.getDisplayName().toLowerCase(), id));
	}

	private static boolean isEmptyId(String id) {
		return id == null || id.trim().isEmpty();
	}

	private Map<String, T> credentialsOf(List<CredentialsTableEntry<T>> entries) {
		Map<String, T> result = new LinkedHashMap<>();
		for (CredentialsTableEntry<T> entry : entries) {
			if (!isEmptyId(entry.getId())) result.put(entry.getId(), entry.getCredential());
		}
		return result;
	}

	private void addStore() {
		Set<String> names = new HashSet<>();
		for (CredentialStoreConfig config : storeConfigs) names.add(config.getName());
		InputDialog dialog = new InputDialog(getShell(), "New " + preferences.getDisplayName() + " Store", "Name:", "",
				value -> isEmptyId(value) ? "Enter a name" : names.contains(value.trim()) ? "The name is taken" : null);
		if (dialog.open() != Window.OK) return;
		CredentialStoreConfig config = new CredentialStoreConfig();
		config.put(CredentialStoreConfig.NAME, dialog.getValue().trim());
		config.put(CredentialStoreConfig.STORE_FILE, "");
		config.put(CredentialStoreConfig.KEY_FILE, "");
		storeConfigs.add(config);
		storeList.refresh();
		storeList.setSelection(new StructuredSelection(config));
	}

	private void removeStore() {
		CredentialStoreConfig config = getSelectedCredentialStoreConfig();
		if (config == null || config == localStoreConfig) return;
		storeConfigs.remove(config);
		credentials.remove(config);
		changedCredentials.remove(config);
		storeList.refresh();
		storeList.setSelection(new StructuredSelection(localStoreConfig));
	}

	private String askFilePassword(String title) {
		InputDialog dialog = new InputDialog(getShell(), title, "File password:", "", null) {
			@Override
			protected int getInputTextStyle() {
				return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
			}
		};
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}

	private void importCredentials() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		String path = fileDialog.open();
		if (path == null) return;
		String password = askFilePassword("Import " + preferences.getCollectionDisplayName());
		if (password == null) return;
		try {
			Map<String, T> imported = new LinkedHashMap<>(getCredentialStore(new File(path), password));
			List<CredentialsTableEntry<T>> entries = credentialsTable.getInput();
			entries.removeIf(entry -> isEmptyId(entry.getId()) || imported.containsKey(entry.getId()));
			for (Map.Entry<String, T> entry : imported.entrySet()) {
				entries.add(new CredentialsTableEntry<>(entry.getKey(), entry.getValue()));
			}
			credentialsTableChanged();
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Import", ExceptionMessages.getExceptionMessage(e));
		}
	}

	private void exportCredentials() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setOverwrite(true);
		String path = fileDialog.open();
		if (path == null) return;
		String password = askFilePassword("Export " + preferences.getCollectionDisplayName());
		if (password == null) return;
		try {
			File file = new File(path);
			if (file.exists()) file.delete();
			getCredentialStore(file, password).putAll(credentialsOf(credentialsTable.getInput()));
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "Export", ExceptionMessages.getExceptionMessage(e));
		}
	}

	@Override
	protected void performDefaults() {
		loadFromPreferences();
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		try {
			preferences.setLocalStoreConfig(localStoreConfig);
			preferences.setModelCredentialStoreConfigurations(new ArrayList<>(storeConfigs.subList(1, storeConfigs.size())));
			for (CredentialStoreConfig config : changedCredentials) {
				CredentialStore<T> store = getCredentialStore(config == localStoreConfig ? preferences.getLocalStoreConfig(true) : config);
				// A store that could not be read keeps its credentials; the rows entered are added to them.
				if (!unreadCredentials.contains(config)) store.clear();
				store.putAll(credentialsOf(credentials.get(config)));
			}
			changedCredentials.clear();
			saveAdditionalPreferences();
			return true;
		} catch (Exception e) {
			setErrorMessage(ExceptionMessages.getExceptionMessage(e));
			return false;
		}
	}

	/**
	 * A row of the credentials table.
	 */
	public static class CredentialsTableEntry<T> {
		private String id = "";
		private T credential;

		public CredentialsTableEntry() {
		}

		public CredentialsTableEntry(String id, T credential) {
			this.id = id;
			this.credential = credential;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public T getCredential() {
			return credential;
		}

		public void setCredential(T credential) {
			this.credential = credential;
		}
	}
}
