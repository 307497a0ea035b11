package org.nordador.orqa.installation.gui.driver;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.nordador.orqa.core.ApplicationMode;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.navigator.NavigatorToolboxView;
import org.nordador.orqa.task.TaskEditor;
import org.nordador.orqa.task.TaskModel;
import org.nordador.orqa.task.TaskStep;
import org.nordador.orqa.task.TaskStepParent;

/**
 * Drives the jobs of the orqa workbench from inside it, once it has started (an org.eclipse.ui.startup extension of
 * the test bundle GuiTest builds), through SWT events and the workbench's services. It writes one line per job,
 * "name=ok" or "name=FAIL reason", to the file the system property orqa.gui.results names, then closes the workbench.
 */
public class GuiDriver implements IStartup {

	private static final String NAVIGATOR = "org.nordador.orqa.navigator.NavigatorToolboxView";
	private static final String PROGRESS = "org.nordador.orqa.progress.ProgressView";

	private Display display;
	private IWorkbench workbench;
	private Path results;

	@Override
	public void earlyStartup() {
		results = Path.of(System.getProperty("orqa.gui.results"));
		workbench = PlatformUI.getWorkbench();
		display = workbench.getDisplay();
		job("start", this::start);
		job("navigator", this::navigator);
		job("run", this::run);
		job("copycli", this::copyCli);
		job("textfile", this::textFile);
		job("welcome", this::welcome);
		job("task", this::task);
		job("steps", this::steps);
		job("pages", this::pages);
		job("findreplace", this::findReplace);
		job("rename", this::rename);
		job("licence", this::licence);
		job("passwords", this::passwords);
		job("reconciliation", this::reconciliation);
		job("uiexplorer-export", this::uiExplorerExport);
		job("uiexplorer-follow", this::uiExplorerFollow);
		job("outputs", this::outputs);
		job("saveas", this::saveAs);
		job("executionlog", this::executionLog);
		job("taskpreferences", this::taskPreferences);
		job("debugmarkers", this::debugMarkers);
		job("teststeps", this::testSteps);
		job("results", this::results);
		job("sessions", this::sessions);
		job("uiexplorer-xml", this::uiExplorerXml);
		job("passwords-unread", this::passwordsUnread);
		write("done=ok");
		display.asyncExec(() -> workbench.close());
	}

	private interface Job {
		void run() throws Exception;
	}

	private void job(String name, Job job) {
		try {
			job.run();
			write(name + "=ok");
		} catch (Throwable e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			write(name + "=FAIL " + trace.toString().replace("\n", " | "));
		}
	}

	private synchronized void write(String line) {
		try {
			Files.writeString(results, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private <T> T ui(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Exception | Error e) {
				failure.set(e);
			}
		});
		if (failure.get() instanceof Error) {
			throw (Error) failure.get();
		}
		if (failure.get() != null) {
			throw (Exception) failure.get();
		}
		return result.get();
	}

	private static void check(boolean condition, String message) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}

	/**
	 * Waits up to a minute for the condition, checked in the UI thread.
	 */
	private void await(Callable<Boolean> condition, String message) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (Boolean.TRUE.equals(ui(condition))) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out: " + message);
	}

	private IWorkbenchPage page() {
		return workbench.getActiveWorkbenchWindow().getActivePage();
	}

	private void execute(IWorkbenchPart part, String commandId) throws Exception {
		part.getSite().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	private NavigatorToolboxView navigatorView() throws Exception {
		return (NavigatorToolboxView) page().showView(NAVIGATOR);
	}

	private static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		return null;
	}

	private static void doubleClick(Tree tree, TreeItem item) {
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
		event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.DefaultSelection, event);
	}

	/** Selects a model file of the Model project in the navigator and makes the navigator the active part. */
	private NavigatorToolboxView selectModelFile(String name) throws Exception {
		NavigatorToolboxView view = navigatorView();
		page().activate(view);
		view.getModelViewer().getControl().setFocus();
		view.getModelViewer().setSelection(new StructuredSelection(ProjectManager.getDefaultInstance().getProject().getFile(name)), true);
		return view;
	}

	private static List<Control> controls(Control control) {
		List<Control> controls = new ArrayList<>();
		controls.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				controls.addAll(controls(child));
			}
		}
		return controls;
	}

	// The workbench opens in the design perspective, in GUI mode, with the Model project, the menus and the intro.
	private void start() throws Exception {
		ui(() -> {
			check(ApplicationMode.isGuiMode(), "not in GUI mode");
			IProject model = ResourcesPlugin.getWorkspace().getRoot().getProject("Model");
			check(model.isOpen(), "the Model project is not open");
			check(workbench.getIntroManager().getIntro() != null, "the welcome intro is not shown");
			workbench.getIntroManager().closeIntro(workbench.getIntroManager().getIntro());
			check("org.nordador.orqa.gui.DesignPerspective".equals(page().getPerspective().getId()), "perspective " + page().getPerspective().getId());
			List<String> menus = new ArrayList<>();
			for (MenuItem item : workbench.getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
				menus.add(item.getText().replace("&", ""));
			}
			check(menus.containsAll(List.of("File", "Edit", "Run", "Window", "Help")), "menus " + menus);
			check(page().findView(PROGRESS) != null, "no Progress view");
			check(page().findView("org.eclipse.ui.console.ConsoleView") != null, "no Console view");
			return null;
		});
	}

	// The navigator lists the Model files and the operations; a double-click opens a file in its editor.
	private void navigator() throws Exception {
		ui(() -> {
			NavigatorToolboxView view = navigatorView();
			Tree files = view.getModelViewer().getTree();
			TreeItem hello = find(files.getItems(), "hello.task");
			check(hello != null, "hello.task is not listed");
			Tree toolbox = view.getToolboxViewer().getTree();
			check(find(toolbox.getItems(), "General") != null, "no General operations");
			doubleClick(files, hello);
			IEditorPart editor = page().getActiveEditor();
			check(editor instanceof TaskEditor && editor.getTitle().equals("hello.task"), "editor " + editor);
			page().closeAllEditors(false);
			return null;
		});
	}

	// Run on a task asks for its parameter, runs it, writes to the console and shows the run in the Progress view.
	private void run() throws Exception {
		ui(() -> {
			NavigatorToolboxView view = selectModelFile("hello.task");
			// The run dialog is modal: fill it in and press Finish once it is up.
			whenDialog("Finish", dialog -> {
				for (Control control : controls(dialog)) {
					if (control instanceof Text && ((Text) control).getText().equals("world")) {
						((Text) control).setText("gui");
					}
				}
			});
			execute(view, "org.nordador.orqa.core.execution.run");
			return null;
		});
		await(() -> consoleText().contains("hello-gui"), "console output hello-gui");
		check(workbench.getPreferenceManager().find("org.nordador.orqa.console.ConsolePreferences") != null, "no console preferences");
		await(() -> {
			List<Control> controls = controls(page().findView(PROGRESS).getSite().getShell());
			boolean tab = false;
			boolean complete = false;
			for (Control control : controls) {
				if (control instanceof org.eclipse.swt.custom.CTabFolder) {
					for (CTabItem item : ((org.eclipse.swt.custom.CTabFolder) control).getItems()) {
						tab |= item.getText().equals("hello");
					}
				}
				complete |= control instanceof Text && ((Text) control).getText().equals("Complete");
			}
			return tab && complete;
		}, "a finished progress tab for hello");
	}

	/**
	 * Once a dialog is the active shell, fills it in and presses its button.
	 */
	private void whenDialog(String button, java.util.function.Consumer<Shell> fill) {
		display.timerExec(500, new Runnable() {
			@Override
			public void run() {
				Shell dialog = display.getActiveShell();
				if (dialog == null || !(dialog.getData() instanceof org.eclipse.jface.window.Window) || button(dialog, button) == null) {
					display.timerExec(200, this);
					return;
				}
				fill.accept(dialog);
				for (Control control : controls(dialog)) {
					if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(button)) {
						control.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		});
	}

	private String consoleText() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (console.getName().equals("System Output")) {
				IDocument document = ((TextConsole) console).getDocument();
				return document.get();
			}
		}
		return "";
	}

	// Copy Command Line puts the orqac command line of the selected task on the clipboard.
	private void copyCli() throws Exception {
		String copied = ui(() -> {
			NavigatorToolboxView view = selectModelFile("hello.task");
			execute(view, "org.nordador.orqa.navigator.copycli.copy");
			Clipboard clipboard = new Clipboard(display);
			try {
				return (String) clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		});
		check("orqac hello.task who=?".equals(copied), "clipboard " + copied);
	}

	private WizardDialog openNewWizard(String wizardId) throws Exception {
		IWorkbenchWizard wizard = workbench.getNewWizardRegistry().findWizard(wizardId).createWizard();
		wizard.init(workbench, new StructuredSelection(ProjectManager.getDefaultInstance().getProject()));
		WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		return dialog;
	}

	private static void finish(WizardDialog dialog, String fileName) {
		IWizard wizard = dialog.getCurrentPage().getWizard();
		((org.eclipse.ui.dialogs.WizardNewFileCreationPage) wizard.getStartingPage()).setFileName(fileName);
		check(wizard.canFinish(), "the wizard cannot finish");
		check(wizard.performFinish(), "the wizard did not finish");
		dialog.close();
	}

	// File > New > Text File creates the file in the Model project and opens it in the text editor.
	private void textFile() throws Exception {
		ui(() -> {
			finish(openNewWizard("org.nordador.orqa.texteditor.TextEditorWizard"), "notes");
			IFile notes = ProjectManager.getDefaultInstance().getProject().getFile("notes.txt");
			check(notes.exists(), "notes.txt was not created");
			IEditorPart editor = page().getActiveEditor();
			check(editor != null && editor.getTitle().equals("notes.txt")
					&& editor.getSite().getId().equals("org.eclipse.ui.DefaultTextEditor"), "editor " + editor);
			page().closeAllEditors(false);
			return null;
		});
	}

	// Help > Welcome shows the intro again.
	private void welcome() throws Exception {
		ui(() -> {
			execute(workbench.getActiveWorkbenchWindow().getActivePage().getActivePart(), "org.nordador.orqa.welcome.show");
			check(workbench.getIntroManager().getIntro() != null, "no intro");
			workbench.getIntroManager().closeIntro(workbench.getIntroManager().getIntro());
			return null;
		});
	}

	// A new task gets an operation from the toolbox (double-click), a step is disabled, and the task is saved.
	private void task() throws Exception {
		ui(() -> {
			finish(openNewWizard("org.nordador.orqa.task.TaskWizard"), "made");
			IEditorPart editor = page().getActiveEditor();
			check(editor instanceof TaskEditor, "editor " + editor);
			TreeViewer toolbox = navigatorView().getToolboxViewer();
			page().activate(editor);
			toolbox.expandAll();
			TreeItem evaluate = null;
			for (TreeItem category : toolbox.getTree().getItems()) {
				for (TreeItem item : category.getItems()) {
					if (item.getData() instanceof IExecutorDescriptor
							&& "core.evaluate".equals(((IExecutorDescriptor) item.getData()).getExecutorId())) {
						evaluate = item;
					}
				}
			}
			check(evaluate != null, "no core.evaluate in the toolbox");
			doubleClick(toolbox.getTree(), evaluate);
			TaskEditor taskEditor = (TaskEditor) editor;
			check(taskEditor.getModel().getChildren().size() == 1, "steps " + taskEditor.getModel().getChildren());
			page().activate(editor);
			editor.getSite().getSelectionProvider().setSelection(new StructuredSelection(taskEditor.getModel().getChildren().get(0)));
			execute(editor, "org.nordador.orqa.task.disable");
			editor.doSave(null);
			String saved = new String(ProjectManager.getDefaultInstance().getProject().getFile("made.task").getContents().readAllBytes(),
					StandardCharsets.UTF_8);
			check(saved.contains("op://core.evaluate") && saved.contains("disabled=\"true\""), "saved " + saved);
			return null;
		});
	}

	// Rename in the navigator asks for the new name and whether to update the references, then updates the caller.
	private void rename() throws Exception {
		ui(() -> {
			NavigatorToolboxView view = navigatorView();
			page().activate(view);
			view.getModelViewer().setSelection(new StructuredSelection(ProjectManager.getDefaultInstance().getProject().getFile("callee.task")));
			whenDialog("OK", dialog -> ((Text) shown(dialog, Text.class)).setText("renamed.task"));
			whenDialog("Yes", dialog -> {
			});
			execute(view, "org.eclipse.ui.edit.rename");
			return null;
		});
		// the references are updated by a background job
		await(() -> saved("caller.task").contains("renamed.task"), "caller.task calls renamed.task");
		check(!ui(() -> saved("caller.task")).contains("callee.task"), "caller.task still calls callee.task");
	}

	private TaskEditor openTask(String name) throws Exception {
		return (TaskEditor) IDE.openEditor(page(), ProjectManager.getDefaultInstance().getProject().getFile(name));
	}

	private static Tree stepTree(TaskEditor editor) {
		return (Tree) editor.getAdapter(Control.class);
	}

	private static void select(TaskEditor editor, TaskStep step) {
		editor.getSite().getSelectionProvider().setSelection(new StructuredSelection(step));
	}

	private static String saved(String name) throws Exception {
		return new String(ProjectManager.getDefaultInstance().getProject().getFile(name).getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The shown control of the type under the parent (a cell editor), not the text inside a CCombo. */
	private static <T extends Control> T shown(Control parent, Class<T> type) {
		for (Control control : controls(parent)) {
			if (type.isInstance(control) && control.isVisible() && !(control.getParent() instanceof CCombo)) {
				return type.cast(control);
			}
		}
		return null;
	}

	/** Types into the shown cell editor (text or combo) and presses Enter. */
	private static void typeIntoCellEditor(Control parent, String value) {
		Control cellEditor = shown(parent, CCombo.class);
		if (cellEditor != null) {
			((CCombo) cellEditor).setText(value);
		} else {
			cellEditor = shown(parent, Text.class);
			check(cellEditor != null, "no cell editor");
			((Text) cellEditor).setText(value);
		}
		cellEditor.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** Insert Operation or Insert Resource: searches in the new step's cell, picks the first proposal and finishes its dialog. */
	private void insert(TaskEditor editor, String commandId, String search, java.util.function.Consumer<Shell> fill) throws Exception {
		execute(editor, commandId);
		whenDialog("Finish", fill);
		typeIntoCellEditor(stepTree(editor), search);
	}

	private static String uri(TaskStepParent parent, int index) {
		return parent.getChildren().get(index).getUri().toString();
	}

	// Steps are inserted with Insert Operation and Insert Resource, moved, marked and saved; alt-click opens a called task.
	private void steps() throws Exception {
		ui(() -> {
			TaskEditor editor = openTask("edit.task");
			TaskModel model = editor.getModel();
			select(editor, model.getChildren().get(0));
			insert(editor, "org.nordador.orqa.task.insertOperation", "evaluate", dialog -> ((Text) shown(dialog, Text.class)).setText("println('three')"));
			select(editor, model.getChildren().get(2));
			insert(editor, "org.nordador.orqa.task.insertResource", "callee", dialog -> {
			});
			check(uri(model, 1).contains("three") && uri(model, 3).equals("file:/callee.task"), "inserted " + model.getChildren());
			// the step wizard was not resized, so no minimum page size is stored
			check(org.nordador.orqa.task.TaskPreferences.getStore().getInt("taskstep.wizard.width") == 0, "stored a minimum wizard size");
			TaskStep two = model.getChildren().get(2);
			select(editor, two);
			execute(editor, "org.nordador.orqa.task.moveStepsUp");
			check(model.getChildren().indexOf(two) == 1, "moved " + model.getChildren());
			execute(editor, "org.nordador.orqa.task.moveStepsDown");
			execute(editor, "org.nordador.orqa.task.moveStepsUp");
			for (String mark : List.of("testSet", "noLogSet", "knownFailureSet")) {
				execute(editor, "org.nordador.orqa.task." + mark);
			}
			check(two.isTest() && two.isNoLog() && two.isKnownFailure() && model.getChildren().indexOf(two) == 1, "marked " + two);
			editor.doSave(null);
			String saved = saved("edit.task");
			check(saved.indexOf("two") < saved.indexOf("three") && saved.contains("file:/callee.task")
					&& saved.contains("test=\"true\"") && saved.contains("noLog=\"true\"") && saved.contains("knownFailure=\"true\""), "saved " + saved);
			// alt-click on the step that calls callee.task opens it
			Tree tree = stepTree(editor);
			TreeItem callee = tree.getItems()[3];
			select(editor, (TaskStep) callee.getData());
			Rectangle bounds = callee.getBounds();
			Event click = new Event();
			click.button = 1;
			click.stateMask = SWT.ALT;
			click.x = bounds.x + bounds.width / 2;
			click.y = bounds.y + bounds.height / 2;
			tree.notifyListeners(SWT.MouseUp, click);
			check("callee.task".equals(page().getActiveEditor().getTitle()), "alt-click opened " + page().getActiveEditor());
			page().closeAllEditors(false);
			return null;
		});
	}

	private static TableControl<?> table(TaskEditor editor, String tab) {
		Control control = stepTree(editor);
		while (!(control instanceof CTabFolder)) {
			control = control.getParent();
		}
		CTabFolder folder = (CTabFolder) control;
		for (CTabItem item : folder.getItems()) {
			if (item.getText().equals(tab)) {
				folder.setSelection(item);
				Event event = new Event();
				event.item = item;
				folder.notifyListeners(SWT.Selection, event);
				return shown(item.getControl(), TableControl.class);
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	private static Object[] rows(TableControl<?> table) {
		Control control = table.getViewer().getControl();
		List<Object> rows = new ArrayList<>();
		for (org.eclipse.swt.widgets.Item item : control instanceof Table ? ((Table) control).getItems() : ((Tree) control).getItems()) {
			rows.add(item.getData());
		}
		return rows.toArray();
	}

	private static void editCell(TableControl<?> table, Object row, int column, String value) {
		table.getViewer().editElement(row, column);
		typeIntoCellEditor(table, value);
	}

	// A parameter, a prerequisite and a dependency exclusion are added on their pages, saved, and are there on reopening.
	private void pages() throws Exception {
		ui(() -> {
			TaskEditor editor = openTask("edit.task");
			TableControl<?> parameters = table(editor, "Parameters");
			Object count = rows(parameters)[1];
			editCell(parameters, count, 0, "count");
			editCell(parameters, count, 2, "3");
			TableControl<?> prerequisites = table(editor, "Prerequisites");
			Object java = rows(prerequisites)[0];
			editCell(prerequisites, java, 0, "Java");
			editCell(prerequisites, java, 1, "21");
			TableControl<?> dependencies = table(editor, "Dependencies");
			((TreeViewer) dependencies.getViewer()).expandAll();
			TreeItem dependency = ((Tree) dependencies.getViewer().getControl()).getItems()[0];
			editCell(dependencies, dependency.getItems()[0].getData(), 1, "org.opentest4j");
			editor.doSave(null);
			String saved = saved("edit.task");
			check(saved.contains("parameters=\"who count\"") && saved.contains("name=\"count\" defaultValue=\"3\"")
					&& saved.contains("name=\"Java\" version=\"21\"") && saved.contains("<exclusion groupId=\"org.opentest4j\"/>"), "saved " + saved);
			page().closeAllEditors(false);
			return null;
		});
		// reopened, and the dependency is resolved (from the local Maven repository)
		TreeItem dependency = ui(() -> {
			TaskEditor editor = openTask("edit.task");
			TaskModel model = editor.getModel();
			check(model.getParameters().equals(List.of("who", "count")) && "3".equals(model.getMetadata().get("count").getDefaultValue())
					&& "Java".equals(model.getPrerequisites().get(0).getName())
					&& model.getDependencies().get(0).getExclusions().size() == 1, "reopened " + model.getParameters() + model.getPrerequisites());
			return ((Tree) table(editor, "Dependencies").getViewer().getControl()).getItems()[0];
		});
		await(() -> dependency.getText(7).startsWith("org.junit.jupiter:junit-jupiter-api:jar:"), "the resolved dependency");
		ui(() -> table((TaskEditor) page().getActiveEditor(), "Task"));
	}

	private static Button button(Shell shell, String text) {
		for (Control control : controls(shell)) {
			if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(text)) {
				return (Button) control;
			}
		}
		return null;
	}

	// Find/Replace replaces a text in the arguments of all steps.
	private void findReplace() throws Exception {
		ui(() -> {
			TaskEditor editor = (TaskEditor) page().getActiveEditor();
			execute(editor, "org.eclipse.ui.edit.findReplace");
			Shell dialog = null;
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && button(shell, "Replace All") != null) {
					dialog = shell;
				}
			}
			check(dialog != null, "no find/replace dialog");
			List<Combo> fields = new ArrayList<>();
			for (Control control : controls(dialog)) {
				if (control instanceof Combo) {
					fields.add((Combo) control);
				}
			}
			fields.get(0).setText("println");
			fields.get(1).setText("print");
			button(dialog, "Replace All").notifyListeners(SWT.Selection, new Event());
			// a dollar sign in the replacement is plain text
			fields.get(0).setText("one");
			fields.get(1).setText("$one");
			button(dialog, "Replace All").notifyListeners(SWT.Selection, new Event());
			button(dialog, "Close").notifyListeners(SWT.Selection, new Event());
			editor.doSave(null);
			String saved = saved("edit.task");
			check(!saved.contains("println") && saved.split("expression=print", -1).length == 4, "saved " + saved);
			check(saved.contains("%27%24one%27"), "saved " + saved);
			page().closeAllEditors(false);
			return null;
		});
	}

	/** Selects an item of a menu of the menu bar, as a click does. */
	private void menu(String menu, String item) {
		for (MenuItem top : workbench.getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
			if (top.getText().replace("&", "").equals(menu)) {
				top.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem entry : top.getMenu().getItems()) {
					if (entry.getText().replace("&", "").startsWith(item)) {
						entry.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	// Help > About > Installation Details: the Licence page shows the refusal of the licence server (the stand-in).
	private void licence() throws Exception {
		AtomicReference<String> shown = new AtomicReference<>();
		ui(() -> {
			whenDialog("Installation Details", about -> display.timerExec(500, new Runnable() {
				@Override
				public void run() {
					for (Shell details : display.getShells()) {
						for (Control control : controls(details)) {
							for (CTabItem item : control instanceof CTabFolder ? ((CTabFolder) control).getItems() : new CTabItem[0]) {
								if (item.getText().equals("Licence")) {
									item.getParent().setSelection(item);
									Event event = new Event();
									event.item = item;
									item.getParent().notifyListeners(SWT.Selection, event);
									StringBuilder texts = new StringBuilder();
									for (Control text : controls(item.getControl())) {
										texts.append(text instanceof Text ? ((Text) text).getText() + "|" : "");
									}
									shown.set(texts.toString());
									details.close();
									display.asyncExec(about::close);
									return;
								}
							}
						}
					}
					display.timerExec(200, this);
				}
			}));
			menu("Help", "About");
			return null;
		});
		check("Licence refused|Licence refused|The licence server refused the licence: NO_MORE_LICENSES_AVAILABLE|".equals(shown.get()),
				"the licence page shows " + shown.get());
	}

	private static Text textAfter(Control parent, String label) {
		List<Control> controls = controls(parent);
		for (int i = 0; i < controls.size() - 1; i++) {
			if (controls.get(i) instanceof org.eclipse.swt.widgets.Label && ((org.eclipse.swt.widgets.Label) controls.get(i)).getText().equals(label)) {
				return (Text) controls.get(i + 1);
			}
		}
		throw new AssertionError("no field " + label);
	}

	/** Window > Preferences on the page pageId: once it is up, fills it in and presses Apply and Close. */
	private void preferences(String pageId, java.util.function.Consumer<Shell> fill) throws Exception {
		ui(() -> {
			whenDialog("Apply and Close", dialog -> {
				((PreferenceDialog) dialog.getData()).getTreeViewer().setSelection(new StructuredSelection(workbench.getPreferenceManager().find(pageId)), true);
				fill.accept(dialog);
			});
			menu("Window", "Preferences");
			return null;
		});
	}

	// Window > Preferences > Passwords: the local store's files, a password added to the new store and the prompt settings
	// are set and saved.
	private void passwords() throws Exception {
		String storeFile = results.resolveSibling("local.storage").toString();
		String keyFile = results.resolveSibling("local.key").toString();
		preferences("org.nordador.orqa.password.manager.PasswordStorePreferencesPage", dialog -> {
			Control page = ((IPreferencePage) ((PreferenceDialog) dialog.getData()).getSelectedPage()).getControl();
			textAfter(page, "Store File:").setText(storeFile);
			textAfter(page, "Key File:").setText(keyFile);
			Combo security = shown(page, Combo.class);
			security.select(security.indexOf("Key File"));
			security.notifyListeners(SWT.Selection, new Event());
			TableControl<?> passwords = shown(page, TableControl.class);
			Object row = rows(passwords)[rows(passwords).length - 1];
			editCell(passwords, row, 0, "gui-id");
			editCell(passwords, row, 1, "secret");
			textAfter(page, "Timeout").setText("120");
			button(dialog, "Prompt in GUI").setSelection(false);
			button(dialog, "Prompt in CLI").setSelection(true);
		});
		org.osgi.service.prefs.Preferences local = InstanceScope.INSTANCE.getNode("org.nordador.orqa.password.manager.local");
		String model = Files.readString(ProjectManager.getDefaultInstance().getProject().getLocation().toPath()
				.resolve(".settings/org.nordador.orqa.password.manager.prefs"));
		check(storeFile.equals(local.get("password.storefile", null)) && keyFile.equals(local.get("password.keyfile", null))
				&& model.contains("password.prompt.gui=false") && model.contains("password.prompt.cli=true")
				&& model.contains("password.prompt.timeout=120"), "saved " + local.get("password.storefile", null) + " " + model);
		check("secret".equals(org.nordador.orqa.password.manager.FilePasswordStore.getLocalStore().get("gui-id")), "no gui-id in the new store");
	}

	// A row edited on the Passwords page while the local store's key file is wrong, and so the store unread, is not
	// written over the store once the key file is right again: the store keeps its password.
	private void passwordsUnread() throws Exception {
		Path wrongKey = Files.writeString(results.resolveSibling("wrong.key"), "not the key");
		String keyFile = results.resolveSibling("local.key").toString();
		preferences("org.nordador.orqa.password.manager.PasswordStorePreferencesPage", dialog -> {
			Control page = ((IPreferencePage) ((PreferenceDialog) dialog.getData()).getSelectedPage()).getControl();
			textAfter(page, "Key File:").setText(wrongKey.toString());
			TableControl<?> passwords = shown(page, TableControl.class);
			Object row = rows(passwords)[rows(passwords).length - 1];
			editCell(passwords, row, 0, "gui-other");
			editCell(passwords, row, 1, "other");
			textAfter(page, "Key File:").setText(keyFile);
		});
		org.nordador.orqa.password.manager.FilePasswordStore store = org.nordador.orqa.password.manager.FilePasswordStore.getLocalStore();
		check("secret".equals(store.get("gui-id")), "the store holds " + store.keySet());
	}

	// A .recon file opens in the reconciliation editor; a changed option is saved to the file.
	private void reconciliation() throws Exception {
		IFile file = ProjectManager.getDefaultInstance().getProject().getFile("daily.recon");
		ui(() -> {
			IEditorPart editor = IDE.openEditor(page(), file);
			check(editor.getSite().getId().equals("org.nordador.orqa.reconciliation.editor.ReconciliationEditor"), "editor " + editor);
			Button timestamp = null;
			for (Control control : controls(editor.getSite().getShell())) {
				if (control instanceof Button && ((Button) control).getText().equals("Timestamped Results Folder")) {
					timestamp = (Button) control;
				}
			}
			check(timestamp != null, "no Timestamped Results Folder option");
			timestamp.setSelection(true);
			timestamp.notifyListeners(SWT.Selection, new Event());
			// a number too large for an int stores the default, which is not written
			Text max = textAfter(editor.getSite().getShell(), "Max Simultaneous Comparisons: ");
			max.setText("8");
			max.setText("12345678901");
			check(editor.isDirty(), "not dirty");
			editor.doSave(null);
			page().closeAllEditors(false);
			return null;
		});
		String saved = Files.readString(file.getLocation().toPath());
		check(saved.contains("<setting name=\"useTimestamp\">true</setting>") && saved.contains("<setting name=\"localDirectory\">old</setting>")
				&& !saved.contains("maxSimultaneousComparisons"), "saved " + saved);
	}

	/** Runs a model file of the Model project: Run on its selection in the navigator. */
	private void runModelFile(String name) throws Exception {
		ui(() -> {
			execute(selectModelFile(name), "org.nordador.orqa.core.execution.run");
			return null;
		});
	}

	/** The UI Explorer's tree: the viewer is its view's selection provider. */
	private Tree uiExplorerTree() throws Exception {
		return ui(() -> ((TreeViewer) page().findView("org.nordador.orqa.uiexplorer.UIExplorerView").getSite().getSelectionProvider()).getTree());
	}

	// A Java session (java.start run from the GUI) picked as the UI Explorer's source is exported to an XML file.
	private void uiExplorerExport() throws Exception {
		runModelFile("demo.task");
		await(() -> consoleText().contains("demo-shown"), "the demo program's window");
		IViewPart view = ui(() -> {
			workbench.showPerspective("org.nordador.orqa.uiexplorer.UIAutomationPerspective", workbench.getActiveWorkbenchWindow());
			return page().showView("org.nordador.orqa.uiexplorer.UIExplorerView");
		});
		Tree tree = uiExplorerTree();
		await(() -> List.of(shown(tree.getParent(), Combo.class).getItems()).contains("demo"), "the session in the sources");
		ui(() -> {
			Combo sources = shown(tree.getParent(), Combo.class);
			sources.select(List.of(sources.getItems()).indexOf("demo"));
			sources.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		await(() -> tree.getItemCount() == 1 && tree.getItem(0).getText().startsWith("JFrame"), "the demo's window in the tree");
		// the file dialog is native: while it runs, Enter (through the X server) saves to the name it suggests, demo.xml in Model
		Path exported = ProjectManager.getDefaultInstance().getProject().getLocation().toPath().resolve("demo.xml");
		Rectangle shell = ui(() -> workbench.getActiveWorkbenchWindow().getShell().getBounds());
		boolean[] dialogOpen = new boolean[1];
		org.eclipse.swt.widgets.Listener opened = event -> {
			dialogOpen[0] = event.type == SWT.PreExternalEventDispatch;
			new Thread(() -> {
				try {
					Robot robot = new Robot();
					for (int i = 0; i < 20 && dialogOpen[0]; i++) {
						Thread.sleep(1000);
						robot.mouseMove(shell.x + shell.width / 2, shell.y + shell.height / 2);
						robot.keyPress(KeyEvent.VK_ENTER);
						robot.keyRelease(KeyEvent.VK_ENTER);
					}
				} catch (Exception e) {
					write("uiexplorer-dialog=FAIL " + e);
				}
			}).start();
		};
		ui(() -> {
			display.addListener(SWT.PreExternalEventDispatch, opened);
			display.addListener(SWT.PostExternalEventDispatch, opened);
			page().activate(view);
			execute(view, "org.eclipse.ui.file.export");
			display.removeListener(SWT.PreExternalEventDispatch, opened);
			display.removeListener(SWT.PostExternalEventDispatch, opened);
			return null;
		});
		await(() -> Files.exists(exported) && Files.readString(exported).contains("</JFrame>"), "demo.xml");
		String xml = Files.readString(exported);
		check(xml.contains("title=\"Demo\"") && xml.contains("<JButton") && xml.contains("text=\"OK\""), "exported " + xml);
	}

	// With Follow UI Clicks on, a click on the program's button selects the button in the tree; the Preview shows its window.
	// A click on the "Items" tab selects the tab, then one on an entry of the list that tab shows selects the entry.
	private void uiExplorerFollow() throws Exception {
		Tree tree = uiExplorerTree();
		Button follow = ui(() -> button(tree.getShell(), "Follow UI Clicks"));
		Callable<Object> toggle = () -> {
			follow.setSelection(!follow.getSelection());
			follow.notifyListeners(SWT.Selection, new Event());
			return null;
		};
		ui(toggle);
		Robot robot = new Robot();
		clickSelects(robot, tree, 100, 840, "JButton @text=\"OK\"");
		await(() -> {
			for (Control control : controls(tree.getShell())) {
				if (control instanceof Canvas && control.getParent() instanceof ScrolledComposite && control.getSize().x == 200 + 2 * ((Canvas) control).getBorderWidth()
						&& control.getSize().y == 100 + 2 * ((Canvas) control).getBorderWidth()) {
					return true;
				}
			}
			return false;
		}, "the window's image in the Preview");
		clickSelects(robot, tree, 85, 800, "Tab text()=\"Items\"");
		clickSelects(robot, tree, 100, 840, "Entry text()=\"beta\"");
		ui(toggle);
		runModelFile("demo-close.task");
		await(() -> consoleText().contains("demo-closed"), "the demo program closed");
		ui(() -> {
			workbench.showPerspective("org.nordador.orqa.gui.DesignPerspective", workbench.getActiveWorkbenchWindow());
			workbench.getActiveWorkbenchWindow().getShell().forceActive();
			return null;
		});
	}

	/** The Robot clicks the screen at (x, y); then the tree's one selected node is the one whose label starts with label. */
	private void clickSelects(Robot robot, Tree tree, int x, int y, String label) throws Exception {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		await(() -> tree.getSelectionCount() == 1 && tree.getSelection()[0].getText().startsWith(label), label + " selected");
	}

	/** The Progress view's tabs of the runs of a task. */
	private List<CTabItem> runs(String name) {
		List<CTabItem> runs = new ArrayList<>();
		for (Control control : controls(page().findView(PROGRESS).getSite().getShell())) {
			for (CTabItem item : control instanceof CTabFolder ? ((CTabFolder) control).getItems() : new CTabItem[0]) {
				if (item.getText().equals(name)) {
					runs.add(item);
				}
			}
		}
		return runs;
	}

	/** Runs a task without parameters from the navigator; returns the form of its run once the run has finished. */
	private Composite runToTheEnd(String file) throws Exception {
		String name = file.substring(0, file.lastIndexOf('.'));
		List<CTabItem> before = ui(() -> runs(name));
		runModelFile(file);
		AtomicReference<Composite> run = new AtomicReference<>();
		// a finished run's tab can be closed
		await(() -> {
			for (CTabItem item : runs(name)) {
				if (!before.contains(item) && item.getShowClose()) {
					run.set((Composite) item.getControl());
				}
			}
			return run.get() != null;
		}, "the finished run of " + file);
		return run.get();
	}

	/** The control of the type in a result tab of a run's form, or null. */
	private static <T extends Control> T inTab(Composite run, String tab, Class<T> type) {
		for (Control control : controls(run)) {
			for (CTabItem item : control instanceof CTabFolder ? ((CTabFolder) control).getItems() : new CTabItem[0]) {
				for (Control shown : item.getText().equals(tab) ? controls(item.getControl()) : List.<Control>of()) {
					if (type.isInstance(shown)) {
						return type.cast(shown);
					}
				}
			}
		}
		return null;
	}

	// A run's Output tab lists the run that returned a node and shows the node; its Artifacts tab lists the file it wrote; its
	// Summary tab, made while the run's test step ran, shows the tree of the run and its test step.
	private void outputs() throws Exception {
		Composite run = runToTheEnd("produce.task");
		ui(() -> {
			Tree summary = inTab(run, "Summary", Tree.class);
			check(summary != null && summary.isVisible() && summary.getSize().x > 0 && summary.getSize().y > 0 && summary.getItemCount() == 1
					&& summary.getItem(0).getText().equals("produce") && summary.getItem(0).getItemCount() == 1,
					"no Summary tree showing the run: " + (summary == null ? null : summary.getSize() + " " + summary.getItemCount()));
			Table artifacts = inTab(run, "Artifacts", Table.class);
			check(artifacts != null && artifacts.getItemCount() == 1 && artifacts.getItem(0).getText().endsWith("/Model/produced.xml"),
					"no Artifacts tab listing produced.xml");
			Table output = inTab(run, "Output", Table.class);
			check(output != null && output.getItemCount() == 1 && output.getItem(0).getText().equals("produce"), "no Output tab listing the run");
			output.setSelection(0);
			Event select = new Event();
			select.item = output.getItem(0);
			output.notifyListeners(SWT.Selection, select);
			String value = null;
			for (Control control : controls(output.getParent())) {
				value = control instanceof Text ? ((Text) control).getText() : value;
			}
			check(value != null && value.contains("<line>made</line>"), "value " + value);
			return null;
		});
	}

	// Save As on a finished run offers the text report, which is saved to the file typed into the file dialog.
	private void saveAs() throws Exception {
		Composite run = runToTheEnd("produce.task");
		Path saved = results.resolveSibling("produce-report.txt");
		ui(() -> {
			Button saveAs = null;
			for (Control control : controls(run)) {
				saveAs = control instanceof Button && ((Button) control).getText().equals("Save &As") ? (Button) control : saveAs;
			}
			check(saveAs != null && saveAs.isEnabled(), "no enabled Save As");
			// once the exporters' menu shows, choose the text report; the file dialog it opens gets the path typed in
			display.addFilter(SWT.Show, new org.eclipse.swt.widgets.Listener() {
				@Override
				public void handleEvent(Event event) {
					if (event.widget instanceof org.eclipse.swt.widgets.Menu) {
						display.removeFilter(SWT.Show, this);
						org.eclipse.swt.widgets.Menu menu = (org.eclipse.swt.widgets.Menu) event.widget;
						display.asyncExec(() -> {
							menu.setVisible(false);
							display.timerExec(2000, () -> typeIntoNativeDialog(run.getShell().getBounds(), saved.toString()));
							// a dialog that did not take the path is cancelled
							display.timerExec(30000, () -> {
								if (!Files.exists(saved)) {
									key(SWT.ESC, '\0');
								}
							});
							for (MenuItem item : menu.getItems()) {
								if (item.getText().equals("Text Report")) {
									item.notifyListeners(SWT.Selection, new Event());
								}
							}
						});
					}
				}
			});
			saveAs.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// the file dialog holds the UI thread until it closes
		for (int i = 0; i < 400 && !Files.exists(saved); i++) {
			Thread.sleep(100);
		}
		String report = Files.exists(saved) ? Files.readString(saved) : null;
		check(report != null && report.startsWith("produce\tPASSED\t"), "saved " + report);
	}

	/**
	 * Types into the native dialog (a file dialog) that opened over the window, as the keyboard does: selects all in
	 * its focused field, types the text and presses Enter.
	 */
	private void typeIntoNativeDialog(Rectangle window, String text) {
		Event move = new Event();
		move.type = SWT.MouseMove;
		move.x = window.x + window.width / 2;
		move.y = window.y + window.height / 2;
		display.post(move);
		controlKey('a');
		for (char character : text.toCharArray()) {
			key(0, character);
		}
		key(SWT.CR, '\0');
	}

	/** Presses and releases a character key with Ctrl held. */
	private void controlKey(char character) {
		Event control = new Event();
		control.type = SWT.KeyDown;
		control.keyCode = SWT.CTRL;
		display.post(control);
		key(0, character);
		control.type = SWT.KeyUp;
		display.post(control);
	}

	/** Presses and releases a key. */
	private void key(int keyCode, char character) {
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event key = new Event();
			key.type = type;
			key.keyCode = keyCode;
			key.character = character;
			display.post(key);
		}
	}

	// With "Show Execution Log in Console View" set on the Console preference page, the console shows a run's problems.
	private void executionLog() throws Exception {
		runToTheEnd("problem.task");
		preferences("org.nordador.orqa.console.ConsolePreferences", dialog -> {
			Button show = button(dialog, "Show Execution Log in Console View.");
			show.setSelection(true);
			show.notifyListeners(SWT.Selection, new Event());
		});
		runToTheEnd("problem.task");
		await(() -> consoleText().contains("Logged problem"), "the problem in the console");
		// once: the run before the setting did not write it
		check(ui(() -> consoleText()).split("Logged problem", -1).length == 2, "console " + ui(() -> consoleText()));
	}

	// Window > Preferences > Task shows "Show Line Numbers"; unticked, it is saved to the Model project's settings.
	private void taskPreferences() throws Exception {
		AtomicReference<String> size = new AtomicReference<>();
		preferences("org.nordador.orqa.task.TaskPreferences", dialog -> {
			Button lineNumbers = button(dialog, "Show Line Numbers");
			size.set(lineNumbers.getSize().x + "x" + lineNumbers.getSize().y);
			lineNumbers.setSelection(false);
			lineNumbers.notifyListeners(SWT.Selection, new Event());
		});
		check(size.get() != null && !size.get().startsWith("0x") && !size.get().endsWith("x0"), "Show Line Numbers is shown at " + size.get());
		String saved = Files.readString(ProjectManager.getDefaultInstance().getProject().getLocation().toPath()
				.resolve(".settings/org.nordador.orqa.task.prefs"));
		check(saved.contains("task.editor.showlinenumbers=false"), "saved " + saved);
	}

	/**
	 * For each top-level step of the editor, whether something is drawn in the annotation column (12 pixels wide) of
	 * the ruler beside the step tree, in the step's row.
	 */
	private List<Boolean> rulerMarks(TaskEditor editor) {
		Tree tree = stepTree(editor);
		Control ruler = null;
		for (Control control : tree.getParent().getChildren()) {
			if (control instanceof org.eclipse.swt.widgets.Canvas) {
				ruler = control;
			}
		}
		if (ruler.getSize().x == 0 || ruler.getSize().y == 0) {
			return List.of(); // the editor just opened is not laid out yet
		}
		org.eclipse.swt.graphics.ImageData data = printed(ruler);
		int background = data.getPixel(0, data.height - 1);
		List<Boolean> marks = new ArrayList<>();
		for (TreeItem item : tree.getItems()) {
			int top = ruler.toControl(tree.toDisplay(0, item.getBounds().y)).y;
			int drawn = 0;
			for (int y = Math.max(0, top); y < Math.min(data.height, top + item.getBounds().height); y++) {
				for (int x = 0; x < Math.min(12, data.width); x++) {
					drawn += data.getPixel(x, y) != background ? 1 : 0;
				}
			}
			marks.add(drawn > 20);
		}
		return marks;
	}

	/** The control's pixels as it paints itself. */
	private org.eclipse.swt.graphics.ImageData printed(Control control) {
		org.eclipse.swt.graphics.Image image = new org.eclipse.swt.graphics.Image(display, control.getSize().x, control.getSize().y);
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(image);
		control.print(gc);
		gc.dispose();
		org.eclipse.swt.graphics.ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	// Debugging marks the breakpoint and the step the run stopped at in the ruler beside the steps of the task editor.
	private void debugMarkers() throws Exception {
		ui(() -> {
			TaskEditor editor = openTask("debug.task");
			select(editor, editor.getModel().getChildren().get(1));
			execute(editor, "org.nordador.orqa.debug.breakpoint");
			return null;
		});
		await(() -> rulerMarks((TaskEditor) page().getActiveEditor()).equals(List.of(false, true, false)), "the breakpoint at step 2");
		// Step Into starts a run that stops at the first step
		ui(() -> {
			execute(page().getActiveEditor(), "org.nordador.orqa.debug.stepInto");
			return null;
		});
		await(() -> rulerMarks((TaskEditor) page().getActiveEditor()).equals(List.of(true, true, false)), "the stop at step 1 and the breakpoint");
		// without the breakpoint, Run resumes the run to its end
		ui(() -> {
			TaskEditor editor = (TaskEditor) page().getActiveEditor();
			select(editor, editor.getModel().getChildren().get(1));
			execute(editor, "org.nordador.orqa.debug.breakpoint");
			workbench.getService(org.eclipse.ui.services.IEvaluationService.class).requestEvaluation("org.nordador.orqa.debug.active");
			execute(editor, "org.nordador.orqa.core.execution.run");
			return null;
		});
		await(() -> consoleText().contains("debug-three") && rulerMarks((TaskEditor) page().getActiveEditor()).equals(List.of(false, false, false)),
				"the run's end and no marks");
		ui(() -> page().closeAllEditors(false));
	}

	/** The NatTable of the Test Steps view, and a call of one of its public methods. */
	private Object natTable(String method, Object... arguments) throws Exception {
		for (Control control : controls(workbench.getActiveWorkbenchWindow().getShell())) {
			if (control.getClass().getName().equals("org.eclipse.nebula.widgets.nattable.NatTable")) {
				if (method == null) {
					return control;
				}
				Class<?>[] types = new Class<?>[arguments.length];
				java.util.Arrays.fill(types, int.class);
				return control.getClass().getMethod(method, types).invoke(control, arguments);
			}
		}
		throw new AssertionError("no Test Steps table");
	}

	// The Test Steps view lists the test steps of the active task with their text, and its test cases when chosen.
	private void testSteps() throws Exception {
		ui(() -> {
			page().showView("org.nordador.orqa.documentation.TestStepView");
			openTask("documented.task");
			return null;
		});
		await(() -> Integer.valueOf(3).equals(natTable("getRowCount")), "a header and two test steps");
		ui(() -> {
			check("Log in".equals(natTable("getDataValueByPosition", 2, 1)) && "Logged in".equals(natTable("getDataValueByPosition", 3, 1)),
					"the first step's cells " + natTable("getDataValueByPosition", 2, 1));
			// the table as it is painted has dark (text) pixels
			Control table = (Control) natTable(null);
			org.eclipse.swt.graphics.ImageData data = printed(table);
			int dark = 0;
			for (int y = 0; y < data.height; y++) {
				for (int x = 0; x < data.width; x++) {
					org.eclipse.swt.graphics.RGB rgb = data.palette.getRGB(data.getPixel(x, y));
					dark += rgb.red < 64 && rgb.green < 64 && rgb.blue < 64 ? 1 : 0;
				}
			}
			check(dark > 50, "no text painted in the table");
			// the context menu's Show Test Cases adds the test scenario
			table.notifyListeners(SWT.MenuDetect, new Event());
			for (MenuItem item : table.getMenu().getItems()) {
				if (item.getText().equals("Show Test Cases")) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			return null;
		});
		await(() -> Integer.valueOf(4).equals(natTable("getRowCount")), "the test scenario's row");
		ui(() -> {
			List<Object> titles = new ArrayList<>();
			for (int row = 1; row < 4; row++) {
				titles.add(natTable("getDataValueByPosition", 1, row));
			}
			check(titles.equals(List.of("Test Step", "Test Scenario", "Test Step")), "rows " + titles);
			page().closeAllEditors(false);
			return null;
		});
	}

	private static final String RESULTS = "org.nordador.orqa.results.ResultsView";

	// In the perspective with the Preview view, a step of a run selected in the Results view shows its value in the Preview view.
	private void results() throws Exception {
		ui(() -> {
			page().setPerspective(workbench.getPerspectiveRegistry().findPerspectiveWithId("org.nordador.orqa.uiexplorer.UIAutomationPerspective"));
			check(List.of(page().getShowViewShortcuts()).contains(RESULTS) && page().findView("org.nordador.orqa.preview.PreviewWindow") != null,
					"shortcuts " + List.of(page().getShowViewShortcuts()));
			page().showView(RESULTS);
			execute(openTask("readxml.task"), "org.nordador.orqa.core.execution.run");
			return null;
		});
		await(() -> consoleText().contains("read-done"), "the run's end");
		ui(() -> {
			IWorkbenchPart results = page().findView(RESULTS);
			page().activate(results);
			for (Control control : controls(results.getSite().getShell())) {
				if (control instanceof Table && ((Table) control).getColumnCount() == 2 && ((Table) control).getColumn(1).getText().equals("Step")) {
					for (org.eclipse.swt.widgets.TableItem item : ((Table) control).getItems()) {
						if (item.getText(1).equals("Read XML File")) {
							results.getSite().getSelectionProvider().setSelection(new StructuredSelection(item.getData()));
						}
					}
				}
			}
			return null;
		});
		await(() -> {
			for (Control control : controls(workbench.getActiveWorkbenchWindow().getShell())) {
				if (control instanceof Text && ((Text) control).getText().contains("<qty>5</qty>")) {
					return true;
				}
			}
			return false;
		}, "the read document in the Preview view");
		ui(() -> {
			page().closeAllEditors(false);
			page().setPerspective(workbench.getPerspectiveRegistry().findPerspectiveWithId("org.nordador.orqa.gui.DesignPerspective"));
			return null;
		});
	}

	// With the Sessions view open, a task opens a database session and reads with it; the view lists the session.
	private void sessions() throws Exception {
		ui(() -> {
			page().showView("org.nordador.orqa.session.SessionView");
			execute(openTask("db.task"), "org.nordador.orqa.core.execution.run");
			return null;
		});
		await(() -> consoleText().contains("rows=[greeting, db-gui]"), "the rows read from the database");
		await(() -> {
			for (Control control : controls(workbench.getActiveWorkbenchWindow().getShell())) {
				for (org.eclipse.swt.widgets.TableItem item : control instanceof Table ? ((Table) control).getItems() : new org.eclipse.swt.widgets.TableItem[0]) {
					if (item.getText(0).equals("gui")) {
						return true;
					}
				}
			}
			return false;
		}, "the session gui in the Sessions view");
		ui(() -> page().closeAllEditors(false));
	}

	// XML Document as the UI Explorer's source reads a file of two top-level elements in the encoding it declares.
	private void uiExplorerXml() throws Exception {
		Path xml = Files.write(results.resolveSibling("windows.xml"),
				"<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Window title=\"Caf\u00e9\"/>\n<Window title=\"Th\u00e9\"/>\n".getBytes(StandardCharsets.ISO_8859_1));
		ui(() -> page().showView("org.nordador.orqa.uiexplorer.UIExplorerView"));
		Tree tree = uiExplorerTree();
		ui(() -> {
			// the open dialog takes a typed path in its location field, which Ctrl+L shows
			display.timerExec(2000, () -> {
				controlKey('l');
				typeIntoNativeDialog(tree.getShell().getBounds(), xml.toString());
			});
			display.timerExec(30000, () -> {
				for (int i = 0; i < 3 && tree.getItemCount() != 2; i++) {
					key(SWT.ESC, '\0');
				}
			});
			Combo sources = shown(tree.getParent(), Combo.class);
			// the file entry follows the wizards, one of which is also named XML Document
			sources.select(List.of(sources.getItems()).lastIndexOf("XML Document"));
			sources.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		await(() -> tree.getItemCount() == 2 && tree.getItem(0).getText().startsWith("Window @title="), "the two windows in the tree");
		String window = ui(() -> tree.getItem(0).getText());
		check(window.contains("Caf\u00e9"), "the first window " + window);
	}
}
