/*
 * Carries out the task editor's commands: execute matches the command id against a chain of
 * independent checks and hands each one to a static helper that edits the task model. Most edits
 * go through performActionOnSelection, which passes a Runnable to alterModelAsSingleAction on the
 * model of the first selected step that has one, so a batch of changes runs as one model action.
 * Copy puts the live selection on the clipboard, plus serialised text from the first registered
 * serialiser. Paste prefers that selection and otherwise parses clipboard text with each
 * serialiser in turn. menuAboutToShow and CommandEnabledTester work out which flag commands to
 * show or enable from the flags of the selected steps.
 */
package org.nordador.orqa.task;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.results.ExceptionMessages;

/**
 * Implementing IWorkbenchCommandConstants lets execute compare against EDIT_CUT, EDIT_COPY,
 * FILE_RENAME and the other platform ids without qualifying them.
 */
public class TaskCommandHandler extends AbstractHandler implements IWorkbenchCommandConstants {

	private static final Logger LOG = Logger.getLogger(TaskCommandHandler.class);
			
	public static final String TASK_DISABLE = "org.nordador.orqa.task.disable";
	public static final String TASK_ENABLE = "org.nordador.orqa.task.enable";
	public static final String TASK_OPERATION_INSERT = "org.nordador.orqa.task.insertOperation";
	public static final String TASK_RESOURCE_INSERT  = "org.nordador.orqa.task.insertResource";

	public static final String TASK_DISABLE_TOGGLE   = "org.nordador.orqa.task.disableToggle";

	public static final String TASK_TEST_SET = "org.nordador.orqa.task.testSet";
	public static final String TASK_TEST_REMOVE = "org.nordador.orqa.task.testRemove";
	public static final String TASK_RESULT_CHECK_SET = "org.nordador.orqa.task.resultCheckSet";
	public static final String TASK_RESULT_CHECK_REMOVE = "org.nordador.orqa.task.resultCheckRemove";
	public static final String TASK_NO_LOG_SET = "org.nordador.orqa.task.noLogSet";
	public static final String TASK_NO_LOG_REMOVE = "org.nordador.orqa.task.noLogRemove";
	public static final String TASK_COLLAPSE_BY_DEFAULT_SET = "org.nordador.orqa.task.collapsedByDefaultSet";
	public static final String TASK_COLLAPSE_BY_DEFAULT_REMOVE = "org.nordador.orqa.task.collapsedByDefaultRemove";
	public static final String IGNORE_PROBLEMS_SET = "org.nordador.orqa.task.ignoreProblemsSet";
	public static final String IGNORE_PROBLEMS_REMOVE = "org.nordador.orqa.task.ignoreProblemsRemove";
	public static final String TASK_MOVE_STEPS_UP = "org.nordador.orqa.task.moveStepsUp";
	public static final String TASK_MOVE_STEPS_DOWN = "org.nordador.orqa.task.moveStepsDown";
	public static final String CONVERT_TO_TASK = "org.nordador.orqa.task.convert";
	public static final String ADD_TO_TASK = "org.nordador.orqa.task.addToTask";
	
	public static final String KNOWN_FAILURE_SET = "org.nordador.orqa.task.knownFailureSet";
	public static final String KNOWN_FAILURE_REMOVE = "org.nordador.orqa.task.knownFailureRemove";
	public static final String KNOWN_FAILURE_AND_IGNORE_PROBLEMS_SET = "org.nordador.orqa.task.knownFailureAndIgnoreProblemsSet";
	public static final String KNOWN_FAILURE_AND_IGNORE_PROBLEMS_REMOVE = "org.nordador.orqa.task.knownFailureAndIgnoreProblemsRemove";
	public static final String KNOWN_FAILURE_AND_SKIP_SET = "org.nordador.orqa.task.knownFailureAndSkipSet";
	public static final String KNOWN_FAILURE_AND_SKIP_REMOVE = "org.nordador.orqa.task.knownFailureAndSkipRemove";
	
	/** Opens the files the selected steps call, the editor's alt-click command. */
	public static final String OPEN = "org.nordador.orqa.open";
	
	/**
	 * Lets execute send both move commands to the same moveSteps call, which then reads the
	 * direction from the id.
	 */
	private static final List<String> TASK_MOVE_STEPS_COMMANDS = Arrays.asList(TASK_MOVE_STEPS_UP, TASK_MOVE_STEPS_DOWN);
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Each command is tested with its own if rather than else-if, so a new branch can be added
		// anywhere without hiding the checks after it.
		String commandId = event.getCommand().getId();

		// The cast requires the active editor to be a TaskEditor. Cut, copy, the flag commands and
		// convert never use this variable, but paste, delete, undo, redo, rename, find, move,
		// insert and refresh dereference it.
		TaskEditor editor = (TaskEditor) HandlerUtil.getActiveEditor(event);

		
		// The copy runs before the delete so the steps are serialised while they are still
		// attached to their parents. The delete is then grouped as one model action.
		if (commandId.equals(EDIT_CUT)) {
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			copySelectionToClipboard(selection);
			deleteSelection(selection, true);
		}
		if (commandId.equals(EDIT_COPY)) {
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			copySelectionToClipboard(selection);
		}
		if (commandId.equals(EDIT_PASTE)) {
			ISelection editorSelection = HandlerUtil.getCurrentSelection(event);
			pasteClipboardToEditor(editor, editorSelection);
		}
		
		// Unlike cut, delete refreshes the editor straight after removing the steps.
		if (commandId.equals(EDIT_DELETE)) {
			deleteSelection(HandlerUtil.getCurrentSelection(event), true);
			editor.refresh(false);
		}
		
		if (commandId.equals(EDIT_UNDO)) {
			editor.undo();
			editor.refresh(false);
		}
		
		if (commandId.equals(EDIT_REDO)) {
			editor.redo();
			editor.refresh(false);
		}
		
		if (commandId.equals(FILE_PROPERTIES)) {
			// Only the first selected element is used, and the step wizard opens only when that
			// element is a TaskStep; any other selection does nothing.
			Object selection = ((IStructuredSelection)HandlerUtil.getCurrentSelection(event)).getFirstElement();
			if (selection instanceof TaskStep) {
				TaskStepWizard.open((TaskStep) selection, editor.getModel().getDependencyDefinitions(), HandlerUtil.getActiveShell(event));				
			}
		}
		
		if (commandId.equals(OPEN)) {
			for (Object element : ((IStructuredSelection) HandlerUtil.getCurrentSelection(event)).toList()) {
				// Each selected element is adapted to a file, and elements that do not adapt are
				// skipped. The first PartInitException stops the loop and is rethrown, so the
				// remaining files are not opened.
				IFile file = TypeAdapter.adapt(element, IFile.class);
				try {
					if (file != null) {
						org.nordador.orqa.core.ui.EditorUtils.openEditor(file);
					}
				} catch (PartInitException e) {
					throw new ExecutionException(e.getLocalizedMessage(), e);
				}
			}
		}
		
		if (commandId.equals(FILE_RENAME)) {
			// Starts in-place editing of column 0 of the tree for the first selected element,
			// which the cast requires to be a TaskStep.
			TaskStep step = (TaskStep)((IStructuredSelection)HandlerUtil.getCurrentSelection(event)).getFirstElement();
			editor.getTaskTreeViewer().editElement(step, 0);
		}
		
		if (commandId.equals("org.eclipse.ui.edit.findReplace")) {
			// Builds the platform find/replace action from the editor message bundle, using keys
			// with the "Editor.FindReplace." prefix, and targets the task editor through a
			// TaskFindReplaceTarget.
			FindReplaceAction action = new FindReplaceAction(ResourceBundle.getBundle("org.eclipse.ui.texteditor.ConstructedEditorMessages"), "Editor.FindReplace.", Display.getDefault().getActiveShell(), new TaskFindReplaceTarget(editor));
			action.run();
		}
		
		// The disable, enable and toggle commands all call the same toggle. Whether steps end up
		// disabled or enabled depends on the current state of the selection, not on which of the
		// three ids arrived.
		if (commandId.equals(TASK_DISABLE)) {
			toggleDisableSelection(HandlerUtil.getCurrentSelection(event));
		}
		
		if (commandId.equals(TASK_ENABLE)) {
			toggleDisableSelection(HandlerUtil.getCurrentSelection(event));
		}
		
		if (commandId.equals(TASK_DISABLE_TOGGLE)) {
			toggleDisableSelection(HandlerUtil.getCurrentSelection(event));
		}
		
		if (commandId.equals(TASK_TEST_SET)) {
			setTestSelection(HandlerUtil.getCurrentSelection(event), true);
		}
		
		if (commandId.equals(TASK_TEST_REMOVE)) {
			setTestSelection(HandlerUtil.getCurrentSelection(event), false);
		}
		
		if (commandId.equals(TASK_RESULT_CHECK_SET)) {
			setResultCheckSelection(HandlerUtil.getCurrentSelection(event), true);
		}
		
		if (commandId.equals(TASK_RESULT_CHECK_REMOVE)) {
			setResultCheckSelection(HandlerUtil.getCurrentSelection(event), false);
		}
		
		if (commandId.equals(TASK_NO_LOG_SET)) {
			setNoLogSelection(HandlerUtil.getCurrentSelection(event), true);
		}
		
		if (commandId.equals(TASK_NO_LOG_REMOVE)) {
			setNoLogSelection(HandlerUtil.getCurrentSelection(event), false);
		}
		
		if (commandId.equals(TASK_COLLAPSE_BY_DEFAULT_SET)) {
			setCollapsedByDefaultSelection(HandlerUtil.getCurrentSelection(event), true);
		}
		
		if (commandId.equals(TASK_COLLAPSE_BY_DEFAULT_REMOVE)) {
			setCollapsedByDefaultSelection(HandlerUtil.getCurrentSelection(event), false);
		}
		
		if (commandId.equals(KNOWN_FAILURE_SET)) {
			setKnownFailureSelection(HandlerUtil.getCurrentSelection(event), true);
		}
		
		if (commandId.equals(KNOWN_FAILURE_REMOVE)) {
			setKnownFailureSelection(HandlerUtil.getCurrentSelection(event), false);
		}
		
		if (commandId.equals(KNOWN_FAILURE_AND_IGNORE_PROBLEMS_SET)) {
			setKnownFailureAndIgnoreProblemsSelection(HandlerUtil.getCurrentSelection(event), true);
		}
		
		if (commandId.equals(KNOWN_FAILURE_AND_IGNORE_PROBLEMS_REMOVE)) {
			setKnownFailureAndIgnoreProblemsSelection(HandlerUtil.getCurrentSelection(event), false);
		}
		
		if (commandId.equals(KNOWN_FAILURE_AND_SKIP_SET)) {
			setKnownFailureAndSkipSelection(HandlerUtil.getCurrentSelection(event), true);
		}
		
		if (commandId.equals(KNOWN_FAILURE_AND_SKIP_REMOVE)) {
			setKnownFailureAndSkipSelection(HandlerUtil.getCurrentSelection(event), false);
		}
		
		if (commandId.equals(IGNORE_PROBLEMS_SET)) {
			setIgnoreProblemsSelection(HandlerUtil.getCurrentSelection(event), true);
		}
		
		if (commandId.equals(IGNORE_PROBLEMS_REMOVE)) {
			setIgnoreProblemsSelection(HandlerUtil.getCurrentSelection(event), false);
		}
		
		if (TASK_MOVE_STEPS_COMMANDS.contains(commandId)) {
			moveSteps(HandlerUtil.getCurrentSelection(event), commandId, editor);
		}
		
		if (commandId.equals(CONVERT_TO_TASK)) {
			convertToTask(event);
		}
		
		if (commandId.equals(ADD_TO_TASK)) {
			// Inserts the current selection into the model with no target step and LOCATION_NONE,
			// without asking the user where to put it.
			TaskDropAdapter.insertData(
					editor.getModel(), 
					editor.getTaskTreeViewer(), 
					HandlerUtil.getCurrentSelection(event), 
					TaskDropAdapter.LOCATION_NONE, 
					null, 
					false); 
		}
		
		if (commandId.equals(TASK_OPERATION_INSERT)) {
			insertStep(event, TaskStepProposalProvider.OPERATION_PROPOSALS);
		}
		
		if (commandId.equals(TASK_RESOURCE_INSERT)) {
			insertStep(event, TaskStepProposalProvider.RESOURCE_PROPOSALS);
		}
		
		if (commandId.equals(PlatformUI.PLUGIN_ID+".file.refresh")) {
			editor.refresh(true);
		}
		
		
		return null;
	}
	
	/**
	 * If the selection is empty, or its last element is the model itself, the anchor is null, and
	 * insertNewTaskStep receives no reference step. Otherwise the last selected element is the
	 * anchor. proposalTypes picks the proposal set, either operations or resources, as passed by
	 * execute.
	 */
	public static void insertStep(ExecutionEvent event, int proposalTypes) {
		List<TaskStepParent> selection = ((IStructuredSelection) HandlerUtil.getCurrentSelection(event)).toList();
		TaskEditor editor = (TaskEditor)HandlerUtil.getActiveEditor(event);
		TaskStepParent lastTaskStep = selection.isEmpty() ? null : selection.get(selection.size()-1);
		
		if (lastTaskStep instanceof TaskModel) {
			lastTaskStep = null;
		}
		
		editor.insertNewTaskStep((TaskStep)lastTaskStep, proposalTypes);
	}
	
	
	public static void convertToTask(ExecutionEvent event) {
		final IWorkbenchWindow win = HandlerUtil.getActiveWorkbenchWindow(event);
		final ISelection selection = HandlerUtil.getCurrentSelection(event);
		TaskEditor editor = (TaskEditor)HandlerUtil.getActiveEditor(event);

		// The wizard is initialised with the workbench, the current selection and the editor, then
		// shown in a WizardDialog parented to the window shell. JFace opens windows blocking by
		// default, so open returns once the dialog closes.
		TaskFromStepsWizard wiz = new TaskFromStepsWizard();
		wiz.init(win.getWorkbench(), (IStructuredSelection)selection, editor);
		Shell parent = win.getShell();
		WizardDialog dlg = new WizardDialog(parent, wiz);
		dlg.create();
		dlg.open();
	}

	
	/**
	 * The whole paste runs inside one alterModelAsSingleAction call, so merged parameters,
	 * metadata, prerequisites, dependencies and inserted steps form one model action.
	 */
	public static void pasteClipboardToEditor(final TaskEditor editor, final ISelection editorSelection) {
		final TaskModel model = editor.getModel();
		model.alterModelAsSingleAction(new Runnable() {
			
			@Override
			public void run() {
				Clipboard clipboard = new Clipboard(Display.getCurrent());
				// Both flavours are read from the same clipboard instance before it is disposed. A
				// step selection placed there by copySelectionToClipboard takes priority, and the
				// text is parsed only when no selection is present.
				String clipboardText = (String)clipboard.getContents(TextTransfer.getInstance());
				ISelection pastedSteps = (ISelection)clipboard.getContents(LocalSelectionTransfer.getTransfer());
				clipboard.dispose();
				if (pastedSteps == null && clipboardText != null && !clipboardText.trim().isEmpty()) {
					List<String> pastedParameters = null;
					Map<String, TaskParameter> pastedMetadata = null;
					List<TaskPrerequisite> pastedPrerequisites = null;
					List<TaskDependency> pastedDependencies = null;
					Exception parseException = null;
					// Serialisers are tried in the map's iteration order, and the first one that
					// parses the text without throwing wins. A failure followed by a later success
					// leaves parseException set, but pastedSteps is then non-null, so no error is
					// shown.
					for (ITaskSerialiser serialiser : TaskModel.getAdditionalTaskSerialisers().values()) {
						try {
							TaskModel pastedModel = serialiser.deserialize(clipboardText, ProjectManager.getDefaultInstance().getProjectStore());
							pastedParameters = pastedModel.getParameters();
							pastedMetadata = pastedModel.getMetadata();
							pastedSteps = new StructuredSelection(pastedModel.getChildren());
							pastedPrerequisites = pastedModel.getPrerequisites();
							pastedDependencies = pastedModel.getDependencies();
							break;
						} catch (Exception e) {
							parseException = e;
						}
					}
					// The error dialog appears only when every serialiser failed, and it reports
					// the exception from the last serialiser tried. Returning here leaves the
					// model untouched.
					if (pastedSteps == null && parseException != null) {
						ErrorDialog.openError(
								Display.getDefault().getActiveShell(), 
								"Error Pasting Task Snippet", 
								null,
								new Status(Status.ERROR, TaskActivator.PLUGIN_ID, ExceptionMessages.getExceptionMessage(parseException))
						);
						return;
					}
					// What is merged depends on the selected tab. The task tab takes parameters,
					// metadata, prerequisites and dependencies together, while each other tab
					// takes only its own kind.
					if (editor.isTaskTabSelected() || editor.isParametersTabSelected()) {
						if (pastedParameters != null && !pastedParameters.isEmpty()) {
							// A LinkedHashSet keeps the existing order, appends new names and
							// drops repeats. For example, existing [a, b] and pasted [b, c] give
							// [a, b, c].
							Set<String> newParams = new LinkedHashSet<>();
							if (model.getParameters() != null) {
								newParams.addAll(model.getParameters());
							}
							newParams.addAll(pastedParameters);
							model.setParameters(new ArrayList<>(newParams));
						}
						if (pastedMetadata != null && !pastedMetadata.isEmpty()) {
							// Pasted entries replace existing entries with the same key.
							// LinkedHashMap keeps that key in its original position: existing
							// {x=1, y=2} plus pasted {y=9, z=3} gives {x=1, y=9, z=3}.
							Map<String, TaskParameter> newMetada = new LinkedHashMap<>();
							Map<String, TaskParameter> oldMetada = model.getMetadata();
							if (oldMetada != null) {
								newMetada.putAll(oldMetada);
							}
							newMetada.putAll(pastedMetadata);
							model.setMetadata(newMetada);
						}
						
					}
					if (editor.isTaskTabSelected() || editor.isPrerequisitesTabSelected()) {
						if (pastedPrerequisites != null && !pastedPrerequisites.isEmpty()) {
							// Prerequisites are appended after the existing ones with no duplicate
							// check, unlike parameters.
							List<TaskPrerequisite> newPrerequisites = new ArrayList<>();
							List<TaskPrerequisite> oldPrerequisites = model.getPrerequisites();
							if (oldPrerequisites != null) {
								newPrerequisites.addAll(oldPrerequisites);
							}
							newPrerequisites.addAll(pastedPrerequisites);
							model.setPrerequisites(newPrerequisites);
						}
					}
					
					if (editor.isTaskTabSelected() || editor.isDependenciesTabSelected()) {
						if (pastedDependencies != null && !pastedDependencies.isEmpty()) {
							// Dependencies are also appended with no duplicate check.
							List<TaskDependency> newDependencies = new ArrayList<>();
							List<TaskDependency> oldDependencies = model.getDependencies();
							if (oldDependencies != null) {
								newDependencies.addAll(oldDependencies);
							}
							newDependencies.addAll(pastedDependencies);
							model.setDependencies(newDependencies);
						}
					}
				}
				// Steps are inserted only on the task tab, from either a clipboard selection or
				// parsed text. They go before the first selected step when it is a TaskStep;
				// otherwise they are inserted with LOCATION_NONE.
				if (editor.isTaskTabSelected()) {
					final Viewer viewer = editor.getTaskTreeViewer();
					Object target = ((IStructuredSelection)editorSelection).getFirstElement();
					if (target instanceof TaskStep) {
						TaskDropAdapter.insertData(model, viewer, pastedSteps, TaskDropAdapter.LOCATION_BEFORE, (TaskStep)target, false);
					}
					else {
						TaskDropAdapter.insertData(model, viewer, pastedSteps, TaskDropAdapter.LOCATION_NONE, null, false);
					}				
				}
			}
		});

	}
	
	/**
	 * Builds a detached model holding copies of the selected steps, for the serialiser to write.
	 * The iterator is typed to TaskStep, so the selection is assumed to hold only steps.
	 */
	private static TaskModel getSelectionAsModel(ISelection selection) {
		TaskModel model = new TaskModel();
		Iterator<TaskStep> iterator = ((IStructuredSelection) selection).iterator();
		//we need to copy descendants of a step only if the step itself is not selected
		List<TaskStep> allNodes = new ArrayList<>();
		while (iterator.hasNext()) {
			allNodes.add(iterator.next());
		}
		// A step is skipped when any TaskStep ancestor is also selected. The parent walk stops at
		// the first parent that is not a TaskStep, such as the model. For example, if both A and
		// its grandchild A11 are selected, only A's copy is added.
		for (TaskStep step : allNodes) {
			boolean parentAlreadyAdded = false;
			for (TaskStepParent parent = step.getParent(); !parentAlreadyAdded && parent instanceof TaskStep; parent = parent.getParent()) {
				if (allNodes.contains(parent)) {
					parentAlreadyAdded = true;
				}
			}
			if (!parentAlreadyAdded) {
				model.addChild(step.copy());
			}
		}
		return model;
	}
	
	/**
	 * Text is produced only when at least one serialiser is registered and the selection is not
	 * empty, and only the first serialiser in the map is used. If serialisation throws, the error
	 * is logged and the clipboard gets the selection alone.
	 */
	public static void copySelectionToClipboard(ISelection selection) {
		String stepText = null;
		if (!TaskModel.getAdditionalTaskSerialisers().isEmpty() && !selection.isEmpty()) {
			ITaskSerialiser serialiser = TaskModel.getAdditionalTaskSerialisers().values().iterator().next();
			TaskModel model = getSelectionAsModel(selection);
			
			try {
				stepText = new String(serialiser.serialize(model, ProjectManager.getDefaultInstance().getProjectStore()), StandardCharsets.UTF_8);
				//normalise line breaks to \r\n
				stepText = stepText.replaceAll("(?<!\r)\n", "\r\n");
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
		
		// LocalSelectionTransfer holds the selection object within this process, and the clipboard
		// entry refers to that transfer. So it must be set before setContents, which
		// pasteClipboardToEditor later reads back.
		LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
		transfer.setSelection(selection);
		Clipboard clipboard = new Clipboard(Display.getDefault());
		if (stepText != null) {
			clipboard.setContents(
				new Object[] {selection, stepText}, 
				new Transfer[] {transfer,TextTransfer.getInstance()});
		} else {
			clipboard.setContents(new Object[] {selection}, new Transfer[] {transfer});
		}
		clipboard.dispose();
	}
	
	/**
	 * Scans for the first TaskStep with a non-null model and runs the Runnable once inside that
	 * model's single action. The break stops it running again for later steps. If no selected step
	 * has a model, the Runnable never runs and the command does nothing.
	 */
	private static void performActionOnSelection(ISelection selection, Runnable runnable) {
		for (Object selectedItem : ((IStructuredSelection)selection).toList()) {
			if (selectedItem instanceof TaskStep) {
				TaskModel model = ((TaskStep)selectedItem).getModel();
				if (model != null) {
					model.alterModelAsSingleAction(runnable);
					break;
				}
			}
		}
	}
	
	/**
	 * Steps without a parent are skipped. Passing false runs the removal directly, for callers
	 * that already run inside a model action. Passing true wraps it through
	 * performActionOnSelection.
	 */
	public static void deleteSelection(ISelection selection, boolean performAsSingleAction) {
		final Runnable deleteAction = new Runnable() {
			
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						if (step.hasParent()) {
							step.getParent().removeChild(step);
						}
					}				
				}
			}
		};
		
		if (performAsSingleAction) {
			performActionOnSelection(selection, deleteAction);
		}
		else {
			deleteAction.run();
		}
		
	}
	
	/**
	 * Returns true as soon as any selected step is disabled. An empty selection, or one with no
	 * steps, returns false.
	 */
	public static boolean isSelectionDisabled(ISelection selection) {
		for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
			if (selectedItem instanceof TaskStep) {
				TaskStep step = (TaskStep) selectedItem;
				if (step.isDisabled()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static void toggleDisableSelection(final ISelection selection) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				// The target state is read inside the action. If any selected step is disabled,
				// every selected step is enabled; otherwise every selected step is disabled. For
				// example, with X enabled and Y disabled, Y is enabled and X stays as it is.
				boolean disable = !isSelectionDisabled(selection);
				
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						boolean currentlyDisabled = step.isDisabled();
						if (currentlyDisabled != disable) {
							step.setDisabled(!currentlyDisabled, true);
							// currentlyDisabled is not changed in the body, so for a step being
							// enabled the loop climbs until the parent is no longer a TaskStep. A
							// step being disabled never enters the loop.
							while (currentlyDisabled) {
								if (!(step.getParent() instanceof TaskStep)) {
									break;
								}
								//when enabling a step, enable all of its parents up the hierarchy as well
								step = (TaskStep) step.getParent();
								step.setDisabled(false, false);
							}
						}
					}					
				}
			}
		});
		
	}
	
	/**
	 * Sets or clears the result-check flag on every selected step, whatever each step's descriptor
	 * supports.
	 */
	public static void setResultCheckSelection(final ISelection selection, final boolean set) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						step.setResultCheck(set);
					}
				}
			}
		});
	}
	
	/**
	 * Sets or clears the no-log flag on every selected step in one model action.
	 */
	public static void setNoLogSelection(final ISelection selection, final boolean set) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						step.setNoLog(set);
					}
				}
			}
		});
	}
	

	/**
	 * Sets or clears the ignore-problems flag on every selected step in one model action.
	 */
	public static void setIgnoreProblemsSelection(final ISelection selection, final boolean ignoreProblems) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						step.setIgnoreProblems(ignoreProblems);
					}
				}
			}
		});
	}
	

	/**
	 * Changes only the known-failure flag and leaves the ignore-problems and disabled flags as
	 * they are.
	 */
	public static void setKnownFailureSelection(final ISelection selection, final boolean knownFailure) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						step.setKnownFailure(knownFailure);
					}
				}
			}
		});
	}
	

	/**
	 * Both flags get the same value. Removing therefore clears ignore-problems too, even on a step
	 * where it had been set on its own.
	 */
	public static void setKnownFailureAndIgnoreProblemsSelection(final ISelection selection, final boolean knownFailureAndIgnoreProblems) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						step.setKnownFailure(knownFailureAndIgnoreProblems);
						step.setIgnoreProblems(knownFailureAndIgnoreProblems);
					}
				}
			}
		});
	}
	

	/**
	 * Sets known-failure and the disabled state together. Unlike toggleDisableSelection, the
	 * parents are not enabled when this clears the disabled state.
	 */
	public static void setKnownFailureAndSkipSelection(final ISelection selection, final boolean knownFailureAndSkip) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						step.setKnownFailure(knownFailureAndSkip);
						step.setDisabled(knownFailureAndSkip, false);
					}
				}
			}
		});
	}
	

	public static void setCollapsedByDefaultSelection(final ISelection selection, final boolean collapsedByDefault) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						// Setting applies only to steps whose descriptor has children, but
						// clearing applies to every selected step.
						if (!collapsedByDefault || step.getDescriptor().hasChildren()) {
							step.setCollapsedByDefault(collapsedByDefault);
						}
					}					
				}
			}
		});
	}
	
	/**
	 * Sets or clears the test flag on every selected step in one model action.
	 */
	public static void setTestSelection(final ISelection selection, final boolean set) {
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {
				for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
					if (selectedItem instanceof TaskStep) {
						TaskStep step = (TaskStep) selectedItem;
						step.setTest(set);
					}					
				}
			}
		});
	}
	
	/**
	 * Keeps only TaskStep elements, in selection order.
	 */
	private static List<TaskStep> selectionToList(ISelection selection) {
		List<TaskStep> result = new ArrayList<>();
		for (Object element : ((IStructuredSelection)selection).toList()) {
			if (element instanceof TaskStep) {
				result.add((TaskStep)element);
			}
		}
		return result;
	}
	
	
	/**
	 * A step counts as expanded when it has no children, when the tree shows it expanded, or when
	 * every one of its children is also being moved. Moves therefore depend on what the tree
	 * currently shows.
	 */
	private static boolean isExpanded(TaskStep step, TaskEditor editor, List<TaskStep> allTaskStepsBeingMoved) {
		List<TaskStep> children = step.getChildren();
		if (children.size() == 0) {
			return true;//no children - so considered "expanded"
		}
		if (editor.getTaskTreeViewer().getExpandedState(step)) {
			return true;
		}
		//children of steps to be moved are not considered
		for (TaskStep child : children) {
			if (allTaskStepsBeingMoved.contains(child)) {
				continue;
			}
			return false;
		}
		//all children are being moved anyway
		return true;
	}
	
	private static boolean acceptsChildren(TaskStep step) {
		return step.getDescriptor().hasChildren();
	}
	
	/**
	 * @param direction +1 means down, -1 means up
	 * @return the new parent and index for the step, or null if it cannot be moved
	 */
	private static Map.Entry<TaskStepParent, Integer> getNextPosition(TaskStep stepToMove, final int direction, final List<TaskStep> allTaskStepsBeingMoved, TaskEditor editor) {
		TaskStepParent parent = stepToMove.getParent();
		if (parent == null) {
			return null;
		}
		List<TaskStep> siblings = parent.getChildren();
		int index = siblings.indexOf(stepToMove);
		// Inside the sibling range, the step moves past or into its neighbour. At the first or
		// last position, it leaves its parent instead.
		if (direction == -1 && index > 0 || direction == +1 && index < (siblings.size()-1)) {
			int nextSiblingIndex = index+direction;
			TaskStep nextSibling = siblings.get(nextSiblingIndex);
			if (allTaskStepsBeingMoved.contains(nextSibling)) {
				//if multiple steps are being moved then do not consider its siblings 
				return null;
			}
			// An expanded neighbour that can hold children takes the step: moving down puts it at
			// index 0, and moving up appends it at the end.
			if (isExpanded(nextSibling, editor, allTaskStepsBeingMoved) && acceptsChildren(nextSibling)) {
				int newIndex = direction > 0 ? 0 : nextSibling.getChildren().size();
				return new AbstractMap.SimpleEntry<>(nextSibling, newIndex);
			}
			else {
				//direction DOWN -> insert at index+1 over sibling
				//direction UP -> insert at same index as sibling
				int newIndex = direction > 0 ? nextSiblingIndex+1 : nextSiblingIndex;
				return new AbstractMap.SimpleEntry<>(parent, newIndex);
			}
		}
		else {
			// At the edge, the step goes to its grandparent, just after its old parent when moving
			// down and just before it when moving up. A null grandparent means the step is already
			// at the top level, so it stays put.
			TaskStepParent grandParent = parent.getParent();
			if (grandParent == null) {
				return null;
			}
			
			List<TaskStep> parentSiblings = grandParent.getChildren();
			int parentIndex = parentSiblings.indexOf(parent);
			if (parentIndex < 0) {
				return null; 
			}
			int newIndex = direction > 0 ? parentIndex+1 : parentIndex;
			return new AbstractMap.SimpleEntry<>(grandParent, newIndex);
		}
	}
	
	private static void moveStep(TaskStep step, TaskStepParent newParent, Integer newIndex) {
		TaskStepParent oldParent = step.getParent();
		if (oldParent == null) {
			return;
		}
		// Removing the step first shifts every later sibling left by one, so a target index after
		// the old position is reduced by one. For example, old index 0 with target 2 inserts at 1.
		if (oldParent.equals(newParent)) {
			int oldIndex = newParent.getChildren().indexOf(step);
			if (oldIndex != -1 && oldIndex < newIndex) {
				newIndex--;
			}
		}
		oldParent.removeChild(step);
		newParent.addChild(newIndex, step);
		step.setChildParents();
	}
	
	/**
	 * Sorts the steps in the order in which they are moved one by one:
	 * when moving DOWN, steps with a higher line number are moved first,
	 * when moving UP, steps with a lower line number are moved first.
	 */
	private static void sortStepsToBeMoved(List<TaskStep> steps, int sortDirection) {
		// An empty list, or a first step with no model, leaves the order unchanged.
		if (steps.isEmpty()) {
			return;
		}
		//get first model to assign line numbers
		TaskModel model = steps.get(0).getModel();
		if (model == null) {
			return;
		}
		// Line numbers are reassigned from 0 first, so the sort uses the tree's current order.
		model.assignLineNumbers(0);
		Collections.sort(steps, new Comparator<TaskStep>() {
			@Override
			public int compare(TaskStep step1, TaskStep step2) {
				//DOWN: higher line number sorts first, UP: lower line number sorts first
				return Integer.compare(step1.getLineNumber(), step2.getLineNumber())*-1*sortDirection;
			}
		});
	}
	
	private static void moveSteps(List<TaskStep> steps, String moveOperation, TaskEditor editor) {
		int direction = 0;
		if (TASK_MOVE_STEPS_UP.equals(moveOperation)) {			
			direction = -1;
		}
		else if (TASK_MOVE_STEPS_DOWN.equals(moveOperation)) {			
			direction = +1;
		}
		else {
			//unknown operation - cannot proceed
			return;
		}
		sortStepsToBeMoved(steps, direction);
		for (TaskStep step : steps) {
			// The whole list is passed so getNextPosition can refuse to swap with a neighbour that
			// is also being moved. Such steps, and steps with no room left, are skipped.
			Map.Entry<TaskStepParent, Integer> nextPosition = getNextPosition(step, direction, steps, editor);
			if (nextPosition == null) {
				//step cannot be moved any further
				continue;
			}
			moveStep(step, nextPosition.getKey(), nextPosition.getValue());
		}
	}
	
	/**
	 * Compares every pair of selected steps and keeps those with no selected ancestor, in
	 * selection order. Their descendants move with them.
	 */
	private static List<TaskStep> getStepsToMove(ISelection selection) {
		List<TaskStep> selectedSteps = selectionToList(selection);		
		List<TaskStep> stepsToMove = new ArrayList<>();
		for (TaskStep step : selectedSteps) {
			boolean rootStep = true;
			for (TaskStep otherStep : selectedSteps) {
				if (otherStep != step && step.isDescendantOf(otherStep)) {					
					rootStep = false;
					break;
				}
			}
			if (rootStep) {
				stepsToMove.add(step);
			}
		}
		return stepsToMove;
	}
	
	private static void moveSteps(ISelection selection, final String moveOperation, final TaskEditor editor) {
		//we need to filter out any selected steps that have a selected ancestor
		final List<TaskStep> steps = getStepsToMove(selection);
		// The steps are computed before the action starts, and an empty result returns without
		// starting a model action.
		if (steps.isEmpty()) {
			return;
		}
		performActionOnSelection(selection, new Runnable() {
			@Override
			public void run() {				
				moveSteps(steps, moveOperation, editor);
			}
		});
	}
	
	public static void menuAboutToShow(IMenuManager menu, ISelection selection) {
		// The test items start visible and are hidden by any step that contradicts them, so "set"
		// needs no selected tests and "remove" needs all of them to be tests. The other flags
		// start hidden and turn on when any step qualifies, so a mixed selection shows both items.
		boolean needSetTest = true;
		boolean needRemoveTest = true;
		boolean needSetResultCheck = false;
		boolean needRemoveResultCheck = false;
		boolean needSetNoLog = false;
		boolean needRemoveNoLog = false;
		boolean needCollapseByDefaultSet = false;
		boolean needCollapseByDefaultRemove = false;
		boolean needIgnoreProblemsSet = false;
		boolean needIgnoreProblemsRemove = false;

		boolean taskStepSelected = false;
		
		for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
			if (selectedItem instanceof TaskStep) {
				taskStepSelected = true;
				TaskStep step = (TaskStep) selectedItem;
				if (step.isTest()) {
					needSetTest = false;
				}
				else {
					needRemoveTest = false;
				}
				if (step.isResultCheck()) {
					needRemoveResultCheck = true;
				}
				else if (step.getDescriptor().canCheckResults()) {
					needSetResultCheck = true;
				}
				if (step.isNoLog()) {
					needRemoveNoLog = true;
				}
				else {
					needSetNoLog = true;
				}
				if (step.isCollapsedByDefault()) {
					needCollapseByDefaultRemove = true;
				}
				else if (step.getDescriptor().hasChildren()) {
					needCollapseByDefaultSet = true;
				}
				if (step.isIgnoreProblems()) {
					needIgnoreProblemsRemove = true;
				}
				else {
					needIgnoreProblemsSet = true;
				}

			}					
		}
		
		boolean selectionIsDisabled = isSelectionDisabled(selection);

		// Disable and enable are mutually exclusive: a single disabled step in the selection shows
		// only enable. Every item is hidden when no TaskStep is selected.
		menu.find(TASK_DISABLE).setVisible(taskStepSelected && !selectionIsDisabled);
		menu.find(TASK_ENABLE).setVisible(taskStepSelected && selectionIsDisabled);
		menu.find(TASK_TEST_SET).setVisible(taskStepSelected && needSetTest);
		menu.find(TASK_TEST_REMOVE).setVisible(taskStepSelected && needRemoveTest);
		menu.find(TASK_RESULT_CHECK_SET).setVisible(taskStepSelected && needSetResultCheck);
		menu.find(TASK_RESULT_CHECK_REMOVE).setVisible(taskStepSelected && needRemoveResultCheck);
		menu.find(TASK_NO_LOG_SET).setVisible(taskStepSelected && needSetNoLog);
		menu.find(TASK_NO_LOG_REMOVE).setVisible(taskStepSelected && needRemoveNoLog);
		menu.find(TASK_COLLAPSE_BY_DEFAULT_SET).setVisible(taskStepSelected && needCollapseByDefaultSet);
		menu.find(TASK_COLLAPSE_BY_DEFAULT_REMOVE).setVisible(taskStepSelected && needCollapseByDefaultRemove);
		menu.find(IGNORE_PROBLEMS_SET).setVisible(taskStepSelected && needIgnoreProblemsSet);
		menu.find(IGNORE_PROBLEMS_REMOVE).setVisible(taskStepSelected && needIgnoreProblemsRemove);
		menu.update(true);
	}
	
	/**
	 * Answers enablement properties for the known-failure commands and for undo, redo and
	 * copy/paste. The receiver is expected to be the list of selected items.
	 */
	public static class CommandEnabledTester extends PropertyTester {
		
		@Override
		public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
			boolean knownFailureSetEnabled = false;
			boolean knownFailureRemoveEnabled = false;
			boolean knownFailureAndIgnoreProblemsSetEnabled = false;
			boolean knownFailureAndIgnoreProblemsRemoveEnabled = false;
			boolean knownFailureAndSkipSetEnabled = false;
			boolean knownFailureAndSkipRemoveEnabled = false;
			// The flags are computed for every property, including undo and redo. A receiver that
			// is not a List leaves all six flags false.
			if (receiver instanceof List<?>) {
				for (Object item : (List<?>)receiver) {
					if (!(item instanceof TaskStep)) {
						continue;
					}
					TaskStep step = (TaskStep) item;
					
					if (step.isKnownFailure()) {
						knownFailureRemoveEnabled = true;
					}
					else {
						knownFailureSetEnabled = true;
					}
					
					//step has no known failure OR does not ignore problems, can have known failure + ignore problems by adding both
					if (!step.isKnownFailure() || !step.isIgnoreProblems()) {
						knownFailureAndIgnoreProblemsSetEnabled = true;
					}
					//step has known failure AND ignore problems -> can be removed
					if (step.isKnownFailure() && step.isIgnoreProblems()) {
						knownFailureAndIgnoreProblemsRemoveEnabled = true;
					}

					//step has no known failure OR is not disabled, can have known failure + skip by adding both
					if (!step.isKnownFailure() || !step.isDisabled()) {
						knownFailureAndSkipSetEnabled = true;
					}
					//step has known failure AND is disabled -> can be removed
					if (step.isKnownFailure() && step.isDisabled()) {
						knownFailureAndSkipRemoveEnabled = true;
					}

				}
			}

			// Finding the editor inside the try means that a missing window, page or editor, or an
			// active editor that is not a TaskEditor, makes every property false.
			try {
				TaskEditor editor = (TaskEditor)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				if ("undoEnabled".equals(property)) {
					return editor.getModel().canUndo();
				}
				else if ("redoEnabled".equals(property)) {
					return editor.getModel().canRedo();
				}
				else if ("knownFailureSetEnabled".equals(property)) {
					return knownFailureSetEnabled;
				}
				else if ("knownFailureRemoveEnabled".equals(property)) {
					return knownFailureRemoveEnabled;
				}
				else if ("knownFailureAndIgnoreProblemsSetEnabled".equals(property)) {
					return knownFailureAndIgnoreProblemsSetEnabled;
				}
				else if ("knownFailureAndIgnoreProblemsRemoveEnabled".equals(property)) {
					return knownFailureAndIgnoreProblemsRemoveEnabled;
				}
				else if ("knownFailureAndSkipSetEnabled".equals(property)) {
					return knownFailureAndSkipSetEnabled;
				}
				else if ("knownFailureAndSkipRemoveEnabled".equals(property)) {
					return knownFailureAndSkipRemoveEnabled;
				}
				else if ("taskStepCopyPasteEnabled".equals(property)) {
					// Copy and paste are enabled only on the selected tab, and only while that
					// tab's viewer has no active cell editor.
					boolean enabled = (editor.isTaskTabSelected() && !editor.getTaskTreeViewer().isCellEditorActive()) || 
							(editor.isParametersTabSelected() && !editor.getParameterTable().getViewer().isCellEditorActive()) || 
							(editor.isPrerequisitesTabSelected() && !editor.getPrerequisitesTable().getViewer().isCellEditorActive()) || 
							(editor.isDependenciesTabSelected() && !editor.getActiveDependenciesTable().getViewer().isCellEditorActive());                            
					return enabled;
				}
				else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}

	
		
}
