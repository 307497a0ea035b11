/*
 * Lets the editor's find/replace dialog search a task's steps as if each step were one line of
 * text. The constructor flattens the step tree into taskSteps once, parent before children, and
 * that order defines the line numbers. findAndSelect turns the dialog options into a pattern and
 * keeps it in currentPattern. It then walks the steps from the given offset until a step's name or
 * argument values match, and moves the editor there through a temporary text marker.
 * replaceSelection reuses currentPattern, so a find must run before a replace for the pattern to
 * be set.
 */
package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IFileEditorInput;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.URIUtils;

public class TaskFindReplaceTarget implements IFindReplaceTarget {

	private static final Logger LOG = Logger.getLogger(TaskFindReplaceTarget.class);
	private final TaskEditor editor;
	/**
	 * Last pattern built by findAndSelect and applied by setStepText; it stays null until the
	 * first find.
	 */
	private Pattern currentPattern;
	/**
	 * Filled once in the constructor from the model at that time and not rebuilt by this class.
	 */
	private final List<TaskStep> taskSteps;
	private final Control taskEditorControl;

	public TaskFindReplaceTarget(TaskEditor editor) {
		this.editor = editor;
		taskSteps = new ArrayList<>();
		buildStepsList(editor.getModel());
		taskEditorControl = editor.getAdapter(Control.class);
	}

	@Override
	public boolean canPerformFind() {
		return !taskEditorControl.isDisposed();
	}

	@Override
	public int findAndSelect(int widgetOffset, String findString,
			boolean searchForward, boolean caseSensitive, boolean wholeWord) {
		// Quoting makes the search text literal, so "a.b" matches only those three characters and
		// not "axb"; the word-boundary anchors are added outside the quoted part.
		findString = Pattern.quote(findString);
		if (wholeWord)
			findString = "\\b" + findString + "\\b";
		// UNICODE_CASE together with CASE_INSENSITIVE makes case folding work beyond ASCII
		// letters.
		int flags = caseSensitive ? 0 : Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE;
		Pattern pattern = Pattern.compile(findString, flags);
		currentPattern = pattern;
		try {
			// The result is the 1-based position of the matching step, or -1 when nothing matched
			// or the marker could not be created.
			return taskEditorFindAndSelect(taskSteps, pattern, widgetOffset, searchForward, caseSensitive);
		} catch (CoreException e) {
			LOG.error(e.getLocalizedMessage(), e);
			return -1;
		}
	}

	@Override
	public Point getSelection() {
		// x is the first selected step's index in taskSteps, with length 1; if the step is not in
		// the list, indexOf gives -1, and an empty or non-step selection gives (0, 0).
		IStructuredSelection selection = (IStructuredSelection) editor.getTaskTreeViewer().getSelection();
		if (selection.getFirstElement() instanceof TaskStep) {
			TaskStep taskStep = (TaskStep) selection.getFirstElement();
			return new Point(taskSteps.indexOf(taskStep), 1);
		} else {
			return new Point(0, 0);
		}
	}

	@Override
	public String getSelectionText() {
		IStructuredSelection selection = (IStructuredSelection) editor.getTaskTreeViewer().getSelection();
		if (selection.getFirstElement() instanceof TaskStep) {
			TaskStep taskStep = (TaskStep) selection.getFirstElement();
			// Steps without a name of their own show their descriptor's name, the same fallback
			// that getStepData searches.
			return taskStep.getName() != null ? taskStep.getName() : taskStep.getDescriptor().getName();
		} else {
			return "";
		}
	}

	@Override
	public boolean isEditable() {
		return !taskEditorControl.isDisposed();
	}

	@Override
	public void replaceSelection(String text) {
		// A null or empty replacement leaves the selected step unchanged.
		if (text == null || text.isEmpty())
			return;
		IStructuredSelection selection = (IStructuredSelection) editor.getTaskTreeViewer().getSelection();
		if (selection.getFirstElement() instanceof TaskStep) {
			TaskStep step = (TaskStep) selection.getFirstElement();
			setStepText(step, text);
		}
	}

	private int taskEditorFindAndSelect(List<TaskStep> taskSteps, Pattern pattern, int widgetOffset,
			boolean searchForward, boolean caseSensitive) throws CoreException {
		int matchingLine = -1;
		int increment = searchForward ? 1 : -1;
		// An offset of -1 starts at an end: index 0 going forward, the last index going backward.
		// Otherwise the step at widgetOffset is checked first. A match at index 2 returns 3, so
		// passing 3 back as the next offset continues forward from the following step.
		int index = widgetOffset == -1 ? (searchForward ? 0 : taskSteps.size() - 1) : widgetOffset;
		while (index >= 0 && index < taskSteps.size()) {
			// index + 1 makes the returned value, and the marker's line number, 1-based.
			matchingLine = matchStep(taskSteps.get(index), pattern, index + 1, caseSensitive);
			if (matchingLine != -1)
				break;

			index += increment;
		}
		return matchingLine;
	}

	private int matchStep(TaskStep step, Pattern pattern, int index, boolean caseSensitive) throws CoreException {
		int matchingLine = -1;
		// Every string of the step is tested, and each hit moves the editor again; all hits in one
		// step carry the same line number.
		for (String data : getStepData(step)) {
			if (pattern.matcher(data).find()) {
				matchingLine = index;
				IFileEditorInput editorInput = (IFileEditorInput) editor.getEditorInput();
				// The marker only carries the line number to gotoMarker, which reveals the step;
				// deleting it right after leaves no marker on the task file.
				IMarker fileMarker = editorInput.getFile().createMarker(IMarker.TEXT);
				fileMarker.setAttribute(IMarker.LINE_NUMBER, matchingLine);
				editor.gotoMarker(fileMarker);
				fileMarker.delete();
			}
		}
		return matchingLine;
	}

	private static String[] getStepData(TaskStep step) {
		// Only the values of the step URI's query parameters are searched alongside the name, not
		// the parameter keys.
		Map<String, String> arguments = URIUtils.mapFromQueryString(step.getUri().getRawQuery());
		Collection<String> stepContents = new ArrayList<>();
		stepContents.add(step.hasName() ? step.getName() : step.getDescriptor().getName());
		stepContents.addAll(arguments.values());
		return stepContents.toArray(new String[0]);
	}

	private void setStepText(TaskStep step, String text) {
		// If replacing in a custom name yields exactly the descriptor's name, the custom name is
		// cleared so the step falls back to the descriptor. Without a custom name, the replaced
		// descriptor text is stored as the step's own name only if something changed; the
		// descriptor itself is never edited.
		String stepDescription = step.getDescriptor().getName();
		if (step.hasName()) {
			String replacedName = currentPattern.matcher(step.getName()).replaceAll(Matcher.quoteReplacement(text));
			if (replacedName.equals(stepDescription)) {
				step.setName(null);
			} else {
				step.setName(replacedName);
			}
		} else {
			String replacedDescription = currentPattern.matcher(stepDescription).replaceAll(Matcher.quoteReplacement(text));
			if (!replacedDescription.equals(stepDescription)) {
				step.setName(replacedDescription);
			}
		}

		// Argument values are rewritten in the parsed map, and the URI is rebuilt only when at
		// least one value changed, so steps without a hit keep their original query string.
		Map<String, String> stepsArguments = URIUtils.mapFromQueryString(step.getUri().getRawQuery());
		boolean valuesReplaced = false;
		for (Map.Entry<String, String> entry : stepsArguments.entrySet()) {
			String value = entry.getValue();
			String replacedValue = currentPattern.matcher(value).replaceAll(Matcher.quoteReplacement(text));
			if (!replacedValue.equals(value)) {
				stepsArguments.put(entry.getKey(), replacedValue);
				valuesReplaced = true;
			}
		}
		if (valuesReplaced) {
			String query = URIUtils.queryStringFromMap(stepsArguments);
			step.setUri(URIUtils.uriWithNewQuery(step.getUri(), query));
		}

	}

	/**
	 * Pre-order walk: a tree A(A1, A2), B gives the list A, A1, A2, B.
	 */
	private void buildStepsList(TaskStepParent parent) {
		for (TaskStep step : parent.getChildren()) {
			taskSteps.add(step);
			if (step.getChildren().size() > 0)
				buildStepsList(step);
		}
	}
}
