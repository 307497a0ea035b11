/*
 * Preference page for password stores, built on the generic credential store page. It adds a
 * provider dropdown to the store configuration group, a prompt settings group, and Name and Value
 * columns to the credentials table. Dropdown entries pair a provider module ID with its display
 * name, and a final "keyfile"/"Key File" entry is always appended. Choosing an entry writes its
 * key into the selected configuration under "security" and toggles the key file editor. The prompt
 * controls are loaded from and saved to the model preference store of PasswordStorePreferences.
 */
package org.nordador.orqa.password.manager;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.internal.security.storage.PasswordProviderSelector;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.credential.store.CredentialStore;
import org.nordador.orqa.credential.store.CredentialStoreConfig;
import org.nordador.orqa.credential.store.CredentialStorePreferencesPage;

public class PasswordStorePreferencesPage extends CredentialStorePreferencesPage<String>{

	/**
	 * Its input is a list of Map.Entry whose last element is always the Key File entry, which
	 * updateAdditionalStoreControls relies on as its fallback.
	 */
	private ComboViewer passwordSecurityDropDown;
	
	private Button promptForPassowordsInGuiCheckbox;
	private Button promptForPassowordsInCliCheckbox;
	private Text promptTimeout;

	public PasswordStorePreferencesPage() {
		super(PasswordStorePreferences.INSTANCE, true); 
	}

	@Override
	protected void addAdditionalStoreConfigPreferenceControls(Composite configPreferenceGroup) {
		Label passwordSecurityDropDownLabel=new Label (configPreferenceGroup, SWT.NONE);
		passwordSecurityDropDownLabel.setText("Password Provider:");	
		
		
		passwordSecurityDropDown= new ComboViewer(configPreferenceGroup, SWT.DROP_DOWN|SWT.READ_ONLY);
		passwordSecurityDropDown.getCombo().setLayoutData(new GridData (SWT.FILL, SWT.TOP, true, false,1,1));
		passwordSecurityDropDown.setContentProvider(new ArrayContentProvider());
		// Shows the entry's value, i.e. the provider's display name.
		passwordSecurityDropDown.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Map.Entry<String, String> entry = (Map.Entry)element;
				return entry.getValue();
			}
   	    });
		passwordSecurityDropDown.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Map.Entry<String, String> entry =(Map.Entry) ((IStructuredSelection)passwordSecurityDropDown.getSelection()).getFirstElement();
					
				// The key file editor is enabled only for "keyfile", and then only for a non-local
				// configuration or when the local keyfile system property is undefined. For
				// example, the local store with localPasswordStoreKeyFile set keeps it disabled.
				boolean keyFileEditorEnabled= entry !=null &&entry.getKey()=="keyfile"&&(getSelectedCredentialStoreConfig()!=getLocalStoreConfig() || !PasswordStorePreferences.isSystemPropertyDefined(PasswordStorePreferences.LOCAL_STORE_KEYFILE_PROPERTY));
				setKeyFileEditorEnabled(keyFileEditorEnabled);
				CredentialStoreConfig passwordStoreConfig = getSelectedCredentialStoreConfig();
				// With no selected configuration or an empty selection, the configuration is left
				// untouched.
				if(passwordStoreConfig!=null) {
					if(entry!=null) {
						passwordStoreConfig.put(PasswordStorePreferences.SECURITY_PREFERENCE_KEY, entry.getKey());
					}					
				}
			}
			
		});
		List<Map.Entry<String, String>> securityOptions= new ArrayList<Map.Entry<String, String>>();
		// Options follow the provider module order, and Key File is appended last.
		for(PasswordProviderSelector.ExtStorageModule provider:FilePasswordStore.getPasswordProviderModules()) {
			securityOptions.add(new AbstractMap.SimpleEntry<String, String>(provider.moduleID, provider.name));
		}
		AbstractMap.SimpleEntry<String, String> keyFileEntry = new AbstractMap.SimpleEntry<String, String>("keyfile", "Key File");
		securityOptions.add(keyFileEntry);	
		
		passwordSecurityDropDown.setInput(securityOptions);
	}

	@Override
	protected void addAdditionalPreferenceControls(Composite parent) {
		Group promptSettingsGroup = new Group(parent, SWT.NONE);
		promptSettingsGroup.setText("Missing Password Prompt");
		// Five columns hold the GUI box, CLI box, spacer, label and timeout field in one row.
		promptSettingsGroup.setLayout(new GridLayout(5, false));
		promptSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		promptForPassowordsInGuiCheckbox=new Button(promptSettingsGroup, SWT.CHECK);
		promptForPassowordsInGuiCheckbox.setText("Prompt in GUI");
		
		promptForPassowordsInCliCheckbox=new Button(promptSettingsGroup, SWT.CHECK);
		promptForPassowordsInCliCheckbox.setText("Prompt in CLI");
		// The spacer grabs the spare horizontal space, which pushes the timeout label and field to
		// the right.
		Label divider = new Label(promptSettingsGroup, SWT.NONE);
		GridData dividerLayout = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		dividerLayout.minimumWidth=50;
		divider.setLayoutData(dividerLayout);
		Label promptTimeoutLabel= new Label(promptSettingsGroup, SWT.NONE);
		promptTimeoutLabel.setText("Timeout");
		
		promptTimeout=new Text (promptSettingsGroup, SWT.BORDER);
		GridData promptTimeouLayout = new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1);
		promptTimeouLayout.minimumWidth=50;
		promptTimeouLayout.widthHint = 50;
		promptTimeout.setLayoutData(promptTimeouLayout);
		promptTimeout.addVerifyListener(new VerifyListener () {
		
			@Override
			public void verifyText(VerifyEvent e) {
				// Any insert containing a non-digit is rejected whole, e.g. pasting "30s".
				// Deletions carry empty text, which matches \d*, so they stay allowed.
				e.doit=e.text.matches("\\d*");
			}
		});
		
	}

	@Override
	protected void setAdditionalConfigControlsEnabled(boolean enabled, CredentialStoreConfig storeConfig) {
		boolean passwordSecurityDropDownEnabled=enabled;
		// For the local store, the dropdown is also disabled when the security system property is
		// defined.
		if(passwordSecurityDropDownEnabled&&storeConfig==getLocalStoreConfig()) {
			passwordSecurityDropDownEnabled=!getPreferences().isSystemPropertyDefinedForPreference(PasswordStorePreferences.LOCAL_PASSWORD_STORE_SECURITY_PROPERTY);
		}
		passwordSecurityDropDown.getCombo().setEnabled(passwordSecurityDropDownEnabled);
	}

	@Override
	protected void updateAdditionalStoreControls(CredentialStoreConfig storeConfig) {
		if(storeConfig==null) {
			// With no configuration selected, the dropdown is cleared.
			passwordSecurityDropDown.setSelection(new StructuredSelection());
		}else {
			List<Map.Entry<String, String>> securityOptions=(List)passwordSecurityDropDown.getInput();
			
			Map.Entry<String, String>  selection=null;
			// The loop keeps the last matching entry. If the stored security value matches
			// nothing, such as an unset value or an unknown provider ID, the Key File entry is
			// chosen.
			for(Map.Entry<String, String> entry:securityOptions) {
				if(entry.getKey().equals(storeConfig.get(PasswordStorePreferences.SECURITY_PREFERENCE_KEY))) {
					selection=entry;
				}
			}
			if(selection==null) {
				selection=securityOptions.get(securityOptions.size()-1);
			}
			// A programmatic selection in JFace notifies the listener added above. The key file
			// editor state and the configuration's security value then follow it, so the fallback
			// writes "keyfile".
			passwordSecurityDropDown.setSelection(new StructuredSelection(selection));
		}
	}

	@Override
	protected CredentialStore<String> getCredentialStore(CredentialStoreConfig storeConfig) throws Exception{
		// Opens the store described by a configuration, while the overload below opens a store
		// from a file and password.
		return new FilePasswordStore(storeConfig);
	}

	@Override
	protected CredentialStore<String> getCredentialStore(File storeFile, String password) throws Exception {
		return new FilePasswordStore(storeFile,password);
	}

	@Override
	protected void refreshAdditionalControlsFromPreferences() {
		// The controls mirror the model store, where defaults from initModelPreferenceStore apply
		// to unset keys.
		promptForPassowordsInGuiCheckbox.setSelection(getPreferences().getModelPreferencesStore().getBoolean(PasswordStorePreferences.PASSWORD_PROMPT_GUI));
		promptForPassowordsInCliCheckbox.setSelection(getPreferences().getModelPreferencesStore().getBoolean(PasswordStorePreferences.PASSWORD_PROMPT_CLI));
		promptTimeout.setText(Integer.toString(getPreferences().getModelPreferencesStore().getInt(PasswordStorePreferences.PASSWORD_PROMPT_TIMEOUT)));
	}

	@Override
	protected void saveAdditionalPreferences() throws IOException {
		IPersistentPreferenceStore modelPreferencesStore = getPreferences().getModelPreferencesStore();
		modelPreferencesStore.setValue(PasswordStorePreferences.PASSWORD_PROMPT_GUI, promptForPassowordsInGuiCheckbox.getSelection());
		modelPreferencesStore.setValue(PasswordStorePreferences.PASSWORD_PROMPT_CLI, promptForPassowordsInCliCheckbox.getSelection());
		// The timeout is kept only if the text is all digits. Empty text resets it to the default,
		// and so does an out-of-range number such as "9999999999" via NumberFormatException.
		if(promptTimeout.getText().matches("\\d+")) {
			try {
				modelPreferencesStore.setValue(PasswordStorePreferences.PASSWORD_PROMPT_TIMEOUT, Integer.parseInt(promptTimeout.getText()));
			} catch (NumberFormatException e) {
				modelPreferencesStore.setToDefault(PasswordStorePreferences.PASSWORD_PROMPT_TIMEOUT);
			}
		}else {
			modelPreferencesStore.setToDefault(PasswordStorePreferences.PASSWORD_PROMPT_TIMEOUT);
		}	
		// IOException from the save propagates to the caller.
		modelPreferencesStore.save();	
	}

	@Override
	protected void addCredentialTableColumns(TableControl<CredentialsTableEntry<String>> credentialsTable) {		
		credentialsTable.new Column("Name", SWT.LEFT, 1, 100) {
			
			@Override
			protected String getText(CredentialsTableEntry<String> element) {
				return element.getId();
			}

			@Override
			protected void setText(CredentialsTableEntry<String> element, String value) {
				
				// A blank name means delete. Confirmation is asked only for entries that already
				// had a name, and a declined confirmation aborts.
				if(value==null||value.trim().isEmpty()) { //User wants to delete entry
					if(element.getId()!=null&&!element.getId().trim().isEmpty()) {
						if(!confirmDeleteCredential(element.getId())) {
							return;
							}
						}
					
					// The last row is a placeholder and is never removed.
					if(credentialsTable.getInput().indexOf(element)==credentialsTable.getInput().size()-1) { //protect last (dummy) entry
						return;
					}else {
						credentialsTable.getInput().remove(element);
					}					
					credentialsTable.getViewer().refresh();
					credentialsTableChanged();
				}else {
					// A rename is silently ignored if another entry already has that name ignoring
					// case, e.g. "Db" when "db" exists.
					for(CredentialsTableEntry<String> entry: credentialsTable.getInput()) {
						if(entry!=element&&entry.getId().equalsIgnoreCase(value)) {
							return;
						}
					}
					element.setId(value);
					credentialsTableChanged();
				}
			}
		};
		
		credentialsTable.new Column("Value", SWT.LEFT, 3, 150) {
			@Override
			protected String getText(CredentialsTableEntry<String> element) {
				// The plain text is the real credential, used for editing, while the styled text
				// below is what is displayed.
				if(element.getId()==null||element.getId().trim().isEmpty()||element.getCredential()==null) {
					return "";
				}else {
					return element.getCredential().toString();
				}
			}
			
			@Override
	    	protected StyledString getStyledText(CredentialsTableEntry<String> element) {
				// Any named entry is masked with eight asterisks whatever its length, and unnamed
				// rows show nothing.
				if(element.getId()==null||element.getId().trim().isEmpty()) {
					return new StyledString("");
				}else {
					return new StyledString("********");
				}
			}

			@Override
			protected void setText(CredentialsTableEntry<String> element, String value) {
				// Any value, including an empty one, is stored as the credential and marks the
				// table changed.
				element.setCredential(value);
				credentialsTableChanged();
			}
    	};
	}
	
}
