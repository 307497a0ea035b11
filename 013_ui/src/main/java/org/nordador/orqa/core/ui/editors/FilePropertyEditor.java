/*
 * A file or folder path editor made of a text field and a Browse button. The button opens a
 * DirectoryDialog or FileDialog depending on style. The dialog is seeded from the current value or
 * from the reference path, which falls back to the default project location. The chosen path can
 * be made relative to that reference, is written to the text field, and is then sent to browse
 * listeners as a built ModifyEvent. useRelativePath, setReferencePath and setReferenceName only
 * affect browsing done after they are called.
 */
package org.nordador.orqa.core.ui.editors;

import java.util.HashSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.ui.CoreUIActivator;

public class FilePropertyEditor extends PropertyEditor<Composite> {
	
	public static final String FILE_ICON = "images/file.png";
	public static final String DIRECTORY_ICON = "images/folder.png";
	
	public static final int SAVE = SWT.SAVE;
	public static final int OPEN = SWT.OPEN;
	/**
	 * Compared with style to choose the directory dialog and the folder icon.
	 */
	public static final int DIRECTORY = 16384;
	
	private final Text textControl;
	private final int style;
	
	private final Button browseButton;
	
	private boolean useRelativePath;
	private IPath referencePath;
	private String referenceName;
	/**
	 * A HashSet, so a listener added twice is notified only once, and notification order is
	 * unspecified.
	 */
	private final HashSet<ModifyListener> browseListeners = new HashSet<>();
	
	/**
	 * Construct with int-constant style.
	 * This wraps a composite containing a text and a button into a property editor.
	 */
	public FilePropertyEditor(String displayName, Composite parent, boolean showIcon, int style) {
		super(displayName, new Composite(parent, SWT.NONE), showIcon);
		this.style = style;
		GridLayout controlLayout = new GridLayout(2, false);
		controlLayout.marginWidth = 0;
		controlLayout.marginHeight = 0;
		control.setLayout(controlLayout);
		control.setFont(parent.getFont());
		
		textControl = new Text(control, SWT.BORDER);
		textControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectOnFocus(textControl);
		
		browseButton = new Button(control, SWT.NONE);
		// The ampersand makes "r" the button's mnemonic.
		browseButton.setText("B&rowse...");
		browseButton.setLayoutData(createButtonLayout(browseButton));
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openFileDialog(control.getShell());
			}
		});
	}
	
	/**
	 * Construct with String style.
	 */
	public FilePropertyEditor(String displayName, Composite parent, boolean showIcon, String style) {
		// Converts a style name with styleFromString, which falls back to OPEN.
		this(displayName, parent, showIcon, styleFromString(style));
	}
	
	@Override
	public void addChangeListener(final PropertyChangeListener listener) {
		textControl.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				listener.propertyChanged(getValue());
			}
		});
	}
	
	/**
	 * This switch is one-way, because nothing resets useRelativePath to false.
	 */
	public void useRelativePath() {
		useRelativePath = true;
	}
	
	public void setReferencePath(IPath referencePath) {
		this.referencePath = referencePath;
	}
	
	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}
	
	@Override
	public String getValue() {
		return textControl.getText();
	}
	
	@Override
	public void setValue(String value) {
		textControl.setText(value);
	}
	
	@Override
	public Control getValidationControl() {
		return textControl;
	}
	
	@Override
	public ImageDescriptor getIcon() {
		// DIRECTORY style gets the folder icon, and SAVE or OPEN gets the file icon.
		String iconPath = style == DIRECTORY
			? DIRECTORY_ICON
			: FILE_ICON;
		return AbstractUIPlugin.imageDescriptorFromPlugin(CoreUIActivator.PLUGIN_ID, iconPath);
	}
	
	@Override
	public void setHelpMessage(DialogPage page, String message) {
		setHelpMessage(page, message, textControl, browseButton);
	}
	
	private void openFileDialog(Shell shell) {
		// Get the project directory (used as fallback)
		IPath referencePath = this.referencePath != null
			? this.referencePath
			: ProjectManager.getDefaultInstance().getProject().getLocation();
		
		// Get the current property value
		IPath currentPath = Path.fromOSString(getValue());
		
		// Resolve a relative path, if necessary
		if (useRelativePath && !currentPath.isEmpty() && !currentPath.isAbsolute()) {
			currentPath = referencePath.append(currentPath);
		}
		
		final String filePath;
		if (style == DIRECTORY) {
			// style is also passed as the dialog's style bits.
			DirectoryDialog dd = new DirectoryDialog(shell, style);
			dd.setText("Select Folder Path");
			// An empty value makes the dialog start at the reference path.
			IPath filterPath = !currentPath.isEmpty()
				? currentPath
				: referencePath;
			dd.setFilterPath(filterPath.toOSString());
			filePath = dd.open();
		} else {
			FileDialog fd = new FileDialog(shell, style);
			fd.setText("Select File Path");
			fd.setFilterNames(new String[] {"All Files (*.*)"});
			fd.setFilterExtensions(new String[] {"*.*"});
			
			// A non-empty value is given as the file name, including its path. Otherwise the
			// dialog starts in the reference folder and suggests referenceName if one is set.
			if (!currentPath.isEmpty()) {
				fd.setFileName(currentPath.toOSString());
			} else {
				fd.setFilterPath(referencePath.toOSString());
				if (referenceName != null) {
					fd.setFileName(referenceName);
				}
			}
			
			filePath = fd.open();
		}
		
		// The dialog returns null on cancel, leaving the value unchanged and no listeners
		// notified.
		if (filePath == null) {
			return;
		}
		
		IPath newPath = Path.fromOSString(filePath);
		if (useRelativePath) {
			if (referencePath.isPrefixOf(newPath)) {
				newPath = newPath.makeRelativeTo(referencePath);
			}
		}
		
		String newValue = newPath.toOSString();
		// setValue already triggers the text field's modify listeners. Browse listeners are
		// notified additionally afterwards, and only for dialog selections.
		setValue(newValue);
		
		Event event = new Event();
		event.text = newValue;
		event.widget = textControl;
		ModifyEvent modifyEvent = new ModifyEvent(event);
		
		for (ModifyListener browseListener : browseListeners) {
			browseListener.modifyText(modifyEvent);
		}
	}
	
	public void addBrowseListener(ModifyListener browseListener) {
		browseListeners.add(browseListener);
	}
	
	public void removeBrowseListener(ModifyListener browseListener) {
		browseListeners.remove(browseListener);
	}
	
	/**
	 * Matching is case-sensitive, and null or unknown names give OPEN.
	 */
	private static int styleFromString(String style) {
		if ("SAVE".equals(style)) {
			return SAVE;
		}
		if ("OPEN".equals(style)) {
			return OPEN;
		}
		if ("DIRECTORY".equals(style)) {
			return DIRECTORY;
		}
		return OPEN;
	}
}
