package org.nordador.orqa.documentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.misc.ResourceAndContainerGroup;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.execution.l10n.ExecutionMessages;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.excel.ExcelWriter;
import org.nordador.orqa.recordset.Recordset;
import org.nordador.orqa.task.TaskModel;
import org.nordador.orqa.task.TaskStep;

/**
 * Wizard that writes the generated test scenarios to .xls files in the default project, in one of
 * three layouts picked on its only page.
 */
public class ScenarioSpreadsheetSaveWizard extends Wizard implements INewWizard {

	// The project where the spreadsheets will be stored
	private final IProject project = ProjectManager.getDefaultInstance().getProject();

	// The description
	private final String description;

	final private TestScenarioExecutionShell testScenarioExecutionShell;

	/**
	 * Creates the wizard's pages lazily.
	 */
	@Override
	public void addPages() {
		addPage(new CreationPage());
	}

	/**
	 * ScenarioSpreadsheetSaveWizard constructor.
	 * @param testScenarioExecutionShell the shell that provides the scenarios to save
	 */
	public ScenarioSpreadsheetSaveWizard(TestScenarioExecutionShell testScenarioExecutionShell) {
		setWindowTitle("Save Generated Test Scenarios");
		description = "Select the location for the generated test scenarios";
		this.testScenarioExecutionShell = testScenarioExecutionShell;
	}

	/* (non-Javadoc)
	 * Method declared on INewWizard.
	 */
	@Override
	@SuppressWarnings("unused")
	public void init(IWorkbench pWorkbench, IStructuredSelection pCurrentSelection) {
		//No init needed for this wizard.
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	@Override
	public boolean performFinish() {

		// Index 0 is safe because addPages adds exactly one page, the CreationPage.
		CreationPage creationPage = (CreationPage) getPages()[0];
		return creationPage.finish();
	}

	/**
	 * Returns the first text or combo control that follows a label starting with the given text.
	 *
	 * @param parent
	 *            the control to search
	 * @param label
	 *            the label text to look for, or null for the first editor control
	 * @return the editor control, or null if none is found
	 */
	public static Control findPropertyEditorControl(Control parent, String label) {

		return findPropertyEditorControl(parent, label, new AtomicBoolean(false));
	}

	/**
	 * Returns the first text or combo control that follows a label starting with the given text.
	 *
	 * @param parent
	 *            the control to search
	 * @param label
	 *            the label text to look for, or null for the first editor control
	 * @param gotLabel
	 *            whether we have the label already
	 * @return the editor control, or null if none is found
	 */
	private static Control findPropertyEditorControl(Control parent, String label, AtomicBoolean gotLabel) {
		// A Text or Combo is returned only once the matching label has been seen, or at once when
		// no label is given.
		if (parent instanceof Text || parent instanceof Combo) {
			if (label == null || gotLabel.get()) {
				return parent;
			}

		}

		// Remember whether the most recent label matched
		if (label != null && parent instanceof Label) {
			// The flag is shared across the whole recursion, so a later non-matching label clears
			// it again. The editor returned is the first one after the most recent matching label,
			// in depth-first child order.
			gotLabel.set(((Label) parent).getText().startsWith(label));
		}

		if (parent instanceof Composite) {
			for (Control control : ((Composite) parent).getChildren()) {

				Control result = findPropertyEditorControl(control, label, gotLabel);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Page that takes the target folder, the file name and the output type, and writes the
	 * spreadsheets.
	 */
	protected class CreationPage extends WizardPage {

		private static final String FILE_EXTENSION = "xls";

		private static final String SINGLE_SHEET = "Single Workbook with a Single Sheet";
		private static final String MULTIPLE_SHEETS = "Single Workbook with a Sheet Per Scenario";
		private static final String MULTIPLE_WORKBOOKS = "One Workbook Per Scenario";

		// The container path
		private IPath containerPath;

		// The control that displays the file name and container
		private ResourceAndContainerGroup resourceGroup;

		/**
		 * outputType only ever holds one of the three constants above, so the == comparisons in
		 * this page compare identity.
		 */
		private String outputType = SINGLE_SHEET;

		/**
		 * Creates the page.
		 */
		public CreationPage() {
			super(getWindowTitle());
			setTitle(getWindowTitle());
			setDescription(description);
			setPageComplete(false);
		}

		/**
		 * Returns the container location.
		 *
		 * @return the container location
		 */
		private IContainer getContainerFolder() {
			if (containerPath == null) {
				return null;
			}
			// The first segment must be this wizard's project, otherwise null is returned. For
			// example "/P" gives the project itself and "/P/a/b" gives folder "a/b" of project P.
			if (containerPath.segmentCount() == 0 || !(containerPath.segment(0).equals(project.getName()))) {
				return null;
			} else if (containerPath.segmentCount() == 1) {
				return project;
			} else {
				return project.getFolder(containerPath.removeFirstSegments(1));
			}
		}

		/**
		 * Updates the page's state.
		 */
		private void validatePage() {
			String errorMessage = null;
			String messageText = null;

			if (!resourceGroup.areAllValuesValid()) {
				int problemType = resourceGroup.getProblemType();
				// In one-workbook-per-scenario mode the names come from the scenario keys, so an
				// empty or existing file name is not a problem.
				if (outputType == MULTIPLE_WORKBOOKS && (problemType == ResourceAndContainerGroup.PROBLEM_RESOURCE_EXIST
						|| problemType == ResourceAndContainerGroup.PROBLEM_RESOURCE_EMPTY)) {
					// The file name is not used when writing one workbook per scenario
				} else if (problemType == ResourceAndContainerGroup.PROBLEM_RESOURCE_EMPTY
						|| problemType == ResourceAndContainerGroup.PROBLEM_CONTAINER_EMPTY) {
					// Missing input is only shown as a message
					messageText = resourceGroup.getProblemMessage();
				} else {
					errorMessage = resourceGroup.getProblemMessage();
				}
			}

			if (outputType != MULTIPLE_WORKBOOKS) {
				// This check runs after the group's check and replaces any error it set.
				IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(resourceGroup.getResource(), IResource.FILE);
				if (!nameStatus.isOK()) {
					errorMessage = nameStatus.getMessage();
				}
			}

			if (messageText == null && errorMessage == null && getContainerFolder() == null) {
				// The spreadsheets are written through this project's store, so the folder must be in it.
				errorMessage = "The folder must be in project " + project.getName();
			}

			setMessage(messageText);
			setErrorMessage(errorMessage);
			// The page can be finished only when there is neither a message nor an error.
			setPageComplete(messageText == null && errorMessage == null);
		}

		/*
		 * (non-Javadoc) Method declared on IDialogPage.
		 */
		public void createControl(Composite parent) {

			initializeDialogUnits(parent);

			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			Listener resourceModifyListener = new Listener() {
				@Override
				public void handleEvent(Event e) {
					// The container path is re-read on every edit, so getContainerFolder always
					// reflects the current field.
					containerPath = resourceGroup.getContainerFullPath();
					validatePage();
				}
			};

			final String fileNameLabel = "File Name:";

			resourceGroup = new ResourceAndContainerGroup(composite, resourceModifyListener,
					fileNameLabel,
					IDEWorkbenchMessages.WizardNewFileCreationPage_file, false, 250);

			// An existing file counts as a problem. Only the one-workbook-per-scenario mode
			// ignores it, and finish then asks before overwriting.
			resourceGroup.setAllowExistingResources(false);
			resourceGroup.setResourceExtension(FILE_EXTENSION);

			// The editor is found by the label text passed to the group above, so both must stay
			// the same string. A null result would fail when the combo listener calls setEnabled.
			final Text fileNameControl = (Text) findPropertyEditorControl(composite, fileNameLabel);

			final Composite comboComposite = new Composite(composite, SWT.NONE);
			GridLayout comboLayout = new GridLayout(2, false);
			comboLayout.marginLeft = 0;
			comboLayout.marginRight = 0;
			comboLayout.marginWidth = 0;

			comboComposite.setLayout(comboLayout);
			comboComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Label comboLabel = new Label(comboComposite, SWT.NONE);
			comboLabel.setText("Output Type:");

			final Combo combo = new Combo(comboComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			final String[] comboItems = { SINGLE_SHEET, MULTIPLE_SHEETS, MULTIPLE_WORKBOOKS };

			combo.setItems(comboItems);

			combo.addListener(SWT.Selection, new Listener() {
				@SuppressWarnings("hiding")
				@Override

				public void handleEvent(Event event) {
					outputType = comboItems[combo.getSelectionIndex()];
					// The file name field is unused in this mode, so it is disabled.
					fileNameControl.setEnabled(outputType != MULTIPLE_WORKBOOKS);
					validatePage();
				}
			});

			// A programmatic select does not send a Selection event, so outputType keeps its
			// initial SINGLE_SHEET value. That value must match item 0.
			combo.select(0);

			setControl(composite);

		}

		/**
		 * Builds file names the same way finish does, so it checks exactly the files that will be
		 * written. Stops at the first existing one.
		 */
		private boolean checkForExistingFiles(Collection<String> filenames) {

			IContainer parentDir = getContainerFolder();

			for (String filename : filenames) {

				IFile target = parentDir.getFile(Path.fromPortableString(filename + "." + FILE_EXTENSION));

				if (target.exists()) {

					return true;
				}

			}

			return false;
		}

		private List<Object> getTestStepRow(TaskStep taskStep, String testCaseId, int stepIndex) {

			List<Object> row = new ArrayList<Object>();

			// Test Case
			row.add(testCaseId);

			// ID
			row.add(String.format("Step %d", stepIndex + 1));

			// Description
			row.add(StepUtils.getTestStepDescription(taskStep));

			// Expected Result
			row.add(StepUtils.getTestStepExpectedResult(taskStep));
			return row;

		}

		private Recordset getScenarioTable(TaskModel scenario) {

			List<List<? extends Object>> table = new ArrayList<List<? extends Object>>();

			String testCaseColumn = ExecutionMessages.testcase_label + " ID";

			// Header and add to table
			table.add(Arrays.asList(testCaseColumn, "Step ID", "Step Description", "Expected Result"));

			// Step numbers run on across top-level steps and all scenarios. For example, one
			// top-level step followed by a scenario with two steps gives Steps 1, 2 and 3.
			int stepIndex = 0;

			for (TaskStep taskStep : scenario.getChildren()) {

				if (StepUtils.isTestStep(taskStep)) {

					// Add test step to the table
					table.add(getTestStepRow(taskStep, null, stepIndex++));

				} else if (StepUtils.isTestScenario(taskStep)) {

					// Get test case ID
					String testCaseId = StepUtils.getArguments(taskStep).get("id");
					if (testCaseId == null) {
						testCaseId = "";
					}

					// TestCase Name?
					String testCaseName = taskStep.getName();

					// Is it set? Not the same as the descriptor name?
					if (testCaseName != null && !testCaseName.isEmpty() && !testCaseName.equals(taskStep.getDescriptor().getName())) {

						if (!testCaseId.isEmpty()) {
							// An id "TC1" and a name "Login" give "TC1 - Login". A name equal to
							// the descriptor name is treated as unset and not added.
							testCaseId += " - ";
						}

						testCaseId += testCaseName;

					}

					// Add all test steps to the table
					for (TaskStep testStep : taskStep.getChildren()) {

						// Only direct children of the scenario that are test steps are listed.
						// Deeper nesting is not searched here.
						if (StepUtils.isTestStep(testStep)) {

							// Add test step to the table
							table.add(getTestStepRow(testStep, testCaseId, stepIndex++));

						}
					}
				}
			}

			return TypeCoercion.coerce(table, Recordset.class);
		}

		/**
		 * Write a spreadsheet with one sheet per entry
		 * @param selectedFile
		 * @param sheets
		 * @throws Exception
		 */
		private void writeSpreadSheet(IFile selectedFile, LinkedHashMap<String, Recordset> sheets) throws Exception {

			@SuppressWarnings("null")
			IFileStore store = ProjectManager.getDefaultInstance().getProjectStore().getFileStore(selectedFile.getProjectRelativePath());

			// Write to excel file
			for (Map.Entry<String, Recordset> sheet : sheets.entrySet()) {

				// Each entry becomes a sheet named by its key in the same file, written in map
				// order. The LinkedHashMap keeps the sheets in scenario order.
				ExcelWriter.writeToExcel(sheet.getValue(), store, sheet.getKey(), null, null, true, false, false, false, true, true, true, false, false, null, null, false);
			}
		}

		/**
		 * Write spread sheet
		 * @param selectedFile
		 * @param recordset
		 * @throws Exception
		 */
		private void writeSpreadSheet(IFile selectedFile, Recordset recordset) throws Exception {

			@SuppressWarnings("null")
			IFileStore store = ProjectManager.getDefaultInstance().getProjectStore().getFileStore(selectedFile.getProjectRelativePath());

			// Write to excel file
			ExcelWriter.writeToExcel(recordset, store, "Sheet1", null, null, true, false, false, false, true, true, true, false, false, null, null, false);

		}

		@SuppressWarnings("null")
		public boolean finish() {
			try {

				// Target folder
				IContainer parentDir = getContainerFolder();

				// Single scenario in a single file
				if (outputType == SINGLE_SHEET) {

					// Get single test model
					TaskModel testModel = testScenarioExecutionShell.getSingleTaskModel();

					// Get Excel table
					Recordset scenarioTable = getScenarioTable(testModel);

					// Excel file name
					IFile selectedFile = parentDir.getFile(Path.fromPortableString(resourceGroup.getResource()));

					writeSpreadSheet(selectedFile, scenarioTable);
				}

				// Sheet per scenario
				else if (outputType == MULTIPLE_SHEETS) {

					Map<String, TaskModel> testModels = testScenarioExecutionShell.getScenarios(false);

					// Keys become sheet names, so the sheets follow the scenario order returned by
					// the shell.
					LinkedHashMap<String, Recordset> sheets = new LinkedHashMap<String, Recordset>();

					for (Map.Entry<String, TaskModel> scenario : testModels.entrySet()) {

						sheets.put(scenario.getKey(), getScenarioTable(scenario.getValue()));
					}

					// Excel file name
					IFile selectedFile = parentDir.getFile(Path.fromPortableString(resourceGroup.getResource()));
					writeSpreadSheet(selectedFile, sheets);
				}

				// One scenario per workbook
				if (outputType == MULTIPLE_WORKBOOKS) {

					Map<String, TaskModel> testModels = testScenarioExecutionShell.getScenarios(true);

					if (checkForExistingFiles(testModels.keySet())) {

						boolean confirm = MessageDialog.openConfirm(getShell(), "Overwrite existing files?",
								"This will overwrite existing task files, are you sure?");
						if (!confirm) {
							// Returning false keeps the wizard open so another folder can be
							// chosen.
							return false;
						}

					}
					for (Map.Entry<String, TaskModel> scenario : testModels.entrySet()) {

						// Excel file name
						IFile selectedFile = parentDir.getFile(Path.fromPortableString(scenario.getKey() + "." + FILE_EXTENSION));

						// Get excel table
						Recordset scenarioTable = getScenarioTable(scenario.getValue());

						// Write spreadsheet
						writeSpreadSheet(selectedFile, scenarioTable);

					}
				}

				// The files are written through an IFileStore, outside the workspace resource
				// tree, so the folder is refreshed for the workspace to see them.
				parentDir.refreshLocal(IResource.DEPTH_INFINITE, null);

			} catch (Exception ex) {
				// Any failure is shown on the page, and returning false keeps the wizard open.
				setErrorMessage("Unable to Save Spreadsheet: " + ExceptionMessages.getExceptionMessage(ex));
				return false;
			}

			return true;
		}
	}
}
