package org.nordador.orqa.installation.gui.driver;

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
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.nordador.orqa.core.ApplicationMode;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.navigator.NavigatorToolboxView;
import org.nordador.orqa.task.TaskEditor;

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
		job("rename", this::rename);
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
		AtomicReference<Exception> failure = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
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

	/** Selects hello.task in the navigator and makes the navigator the active part. */
	private NavigatorToolboxView selectHelloTask() throws Exception {
		NavigatorToolboxView view = navigatorView();
		page().activate(view);
		IFile hello = ProjectManager.getDefaultInstance().getProject().getFile("hello.task");
		view.getModelViewer().getControl().setFocus();
		view.getModelViewer().setSelection(new StructuredSelection(hello), true);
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
			NavigatorToolboxView view = selectHelloTask();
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
				if (dialog == null || !(dialog.getData() instanceof org.eclipse.jface.window.Window)) {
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
			NavigatorToolboxView view = selectHelloTask();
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

	// Renaming a task asks whether to update the references, and then updates the task that calls it.
	private void rename() throws Exception {
		ui(() -> {
			IProject model = ProjectManager.getDefaultInstance().getProject();
			whenDialog("Yes", dialog -> {
			});
			model.getFile("callee.task").move(model.getFile("renamed.task").getFullPath(), true, null);
			String caller = new String(model.getFile("caller.task").getContents().readAllBytes(), StandardCharsets.UTF_8);
			check(caller.contains("renamed.task") && !caller.contains("callee.task"), "caller " + caller);
			return null;
		});
	}
}
