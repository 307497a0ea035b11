/*
 * Edits a path property through a text field with a Browse button beside it, laid out in a
 * two-column composite. The button opens either a workspace folder chooser (DIRECTORY style) or a
 * native file dialog (OPEN or SAVE style), and the result is written back into the text as a
 * portable path string. Paths are resolved against the project returned by ProjectManager's
 * default instance, narrowed to a subfolder when referencePath has segments. When useRelativePath
 * has been called beforehand, results under that container are stored relative to it. getValue
 * always returns the raw text, so values typed by hand are passed through unchanged.
 */
package org.nordador.orqa.core.ui.editors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.ui.CoreUIActivator;

public class ModelFilePropertyEditor extends PropertyEditor<Composite> {
	public final static int SAVE = SWT.SAVE;
	public final static int OPEN = SWT.OPEN;
	/**
	 * styleFromString returns this for "DIRECTORY", and both openFileDialog and getIcon compare
	 * the style against it to choose folder behaviour.
	 */
	public final static int DIRECTORY = 0x4000;

	private final Text textControl;
	private final Button browseButton;
	private final int style;
	/**
	 * Starts false, and once useRelativePath() sets it there is no way to reset it.
	 */
	private boolean useRelativePath;
	/**
	 * When null or empty, the project root is used as the base container.
	 */
	private IPath referencePath;

	/**
	 * Creates a property model for a widget.
	 *
	 * @param displayName
	 *            Name displayed to the user.
	 * @param parent
	 *            Parent composite or Shell used as a parent where the control can be set up
	 * @param style
	 * 		the style of the file dialog, one of {@link #DIRECTORY} or {@link #OPEN}
	 * 		or {@link #SAVE}
	 * @param showIcon
	 *            true, if icon should be displayed for this editor type
	 */
	public ModelFilePropertyEditor(String displayName, Composite parent, String style, boolean showIcon) {
		// Any unrecognised or null style string falls back to OPEN.
		this(displayName, parent, styleFromString(style), showIcon);
	}
	
	@Override
	public void addChangeListener(PropertyChangeListener listener) {
		// Each listener gets its own ModifyListener, so it fires on every text change, including
		// changes made by setValue and by the Browse dialogs.
		textControl.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				listener.propertyChanged(getValue());
			}
		});
	}
	
	public ModelFilePropertyEditor(String displayName, Composite parent, int style, boolean showIcon) {
		super(displayName, new Composite(parent, SWT.NONE), showIcon);
		this.style=style;
		// Two columns: the text field fills the spare width, and the button keeps its own size.
		final GridLayout controlLayout=new GridLayout(2, false);
		controlLayout.marginWidth=0;
		controlLayout.marginHeight=0;
		this.control.setLayout(controlLayout);
		this.control.setFont(parent.getFont());
		this.textControl=new Text(this.control, SWT.BORDER);
		this.textControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectOnFocus(textControl);
		this.browseButton=new Button(this.control, SWT.NONE);
		this.browseButton.setText("B&rowse...");
		this.browseButton.setLayoutData(createButtonLayout(this.browseButton));
		this.browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				openFileDialog(control.getShell(), style);
			}
		});
	}

	public void useRelativePath() {
		useRelativePath = true;
	}
	
	public void setReferencePath(IPath referencePath) {
		this.referencePath = referencePath;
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
		// OPEN and SAVE share the file icon, and only DIRECTORY gets the folder icon.
		String iconPath=style==DIRECTORY?"images/folder.png":"images/file.png";
		return AbstractUIPlugin.imageDescriptorFromPlugin(CoreUIActivator.PLUGIN_ID, iconPath);
	}

	@Override
	public void setHelpMessage(DialogPage page, String message) {
		setHelpMessage(page, message, textControl, browseButton);		
	}
	private void openFileDialog(final Shell shell, int style) {
		IProject modelRoot=ProjectManager.getDefaultInstance().getProject();
		// IProject.getFolder returns only a handle, so the folder named by referencePath does not
		// have to exist yet.
		IContainer container=referencePath!=null&&referencePath.segmentCount()>0?modelRoot.getFolder(referencePath):modelRoot;
		// Empty text parses to a path with zero segments, and the dialogs then start from the
		// container.
		IPath currentPath=Path.fromPortableString(getValue());
		if (style==DIRECTORY) {
			initDirectoryDialog(currentPath, container, modelRoot, shell);
		}
		else {
			initFileDialog(currentPath, container, shell);
		}
		
	}
	private void initFileDialog(IPath currentPath, IContainer container, Shell shell) {
		IPath currentFile=null;
		IPath projectExternalPath=ProjectManager.getDefaultInstance().getProject().getLocation();
		// An absolute value is resolved against the project's filesystem location and a relative
		// one against the container's location; for example "/data/a.csv" becomes <project
		// location>/data/a.csv.
		if (currentPath.segmentCount()>0) {
			currentFile=currentPath.isAbsolute()?
					projectExternalPath.append(currentPath):
						container.getLocation().append(currentPath);
		}
		IPath currentFolder = currentFile!=null?
				currentFile.removeLastSegments(1):container.getLocation();
		final FileDialog fd = new FileDialog(shell, style);
		
		fd.setText("Select File Path");
		fd.setFilterNames(new String[] {"All Files (*.*)"});
		fd.setFilterExtensions(new String[] {"*.*"});
		// IResource.getLocation can return null, so the filter path is set only when a folder is
		// known.
		if (currentFolder!=null) {
			fd.setFilterPath(currentFolder.toOSString());
		}
		if (currentFile!=null) {
			fd.setFileName(currentFile.toOSString());
		}
		String pickerResult = fd.open();
		if (pickerResult!=null) {
			IPath filePath=Path.fromOSString(pickerResult);
			// A file inside the project directory is rewritten to a "/Model"-rooted path; with the
			// project at /ws/p, choosing /ws/p/data/a.csv gives /Model/data/a.csv, which
			// setInitialPath then recognises by that first segment.
			if (projectExternalPath.isPrefixOf(filePath)) {
				filePath=Path.fromPortableString("/Model").append(
						filePath.removeFirstSegments(projectExternalPath.segmentCount()));
			}
			else {
				// A file outside the project yields an empty path, so the text ends up empty.
				filePath=Path.fromPortableString("");
			}
			setInitialPath(filePath, container);
		}		
	}

	private void initDirectoryDialog(IPath currentPath, IContainer container,
			IProject modelRoot, final Shell shell) {
		IContainer initialSelection=container;
		// "/" selects the project root, "/x" selects the folder x under the project, "x" selects x
		// under the container, and empty text keeps the container itself.
		if (currentPath.isAbsolute()) {
			initialSelection=currentPath.segmentCount()>0?
					modelRoot.getFolder(currentPath):modelRoot;
		}
		else {
			if (currentPath.segmentCount()>0) {
				initialSelection=container.getFolder(currentPath);
			}
		}
		ContainerSelectionDialog dialog=
				new ContainerSelectionDialog(
						shell,
						initialSelection,
						true,
						"Select a folder");
		dialog.showClosedProjects(false);
		dialog.open();
		// The result is null when the dialog is cancelled; otherwise its entries are the workspace
		// full paths of the selected containers.
		Object[] result=dialog.getResult();
		if (result!=null&&result.length==1) {
			setInitialPath((IPath)result[0], container);
		}
	}

	private void setInitialPath(IPath filePath, IContainer container) {
		if (filePath==null) return;
		// The relative case is tried first; with the container at /Model/in, choosing
		// /Model/in/x/a.csv stores "x/a.csv".
		if (useRelativePath&&container.getFullPath().isPrefixOf(filePath)) {
			// resolve path relative to the container 
			filePath=filePath.makeRelativeTo(container.getFullPath());
		}
		else if (filePath.segmentCount()>0&&filePath.segment(0).equals("Model")){
			// translate absolute path to namespace used in portable string serialization
			filePath=filePath.removeFirstSegments(1);
			// removeFirstSegments returns a relative path, so in relative mode the leading slash
			// is put back to mark the value as project-rooted; /Model/out/b.csv becomes
			// "/out/b.csv" here, and "out/b.csv" when relative mode is off.
			if (useRelativePath) {
				filePath=Path.fromPortableString("/"+filePath.toPortableString());
			}
		}
		setValue(filePath.toPortableString());
	}

	private static int styleFromString(String style) {
		if ("SAVE".equals(style)) return ModelFilePropertyEditor.SAVE;
		if ("DIRECTORY".equals(style)) return ModelFilePropertyEditor.DIRECTORY;
		return ModelFilePropertyEditor.OPEN;
	}

}
