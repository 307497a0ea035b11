/*
 * Edits a task model's prerequisites in a four-column table: name, version, fallback action and a
 * read-only local validation result. The table holds copies of the model's prerequisites, and each
 * cell edit calls prerequisitesChanged, which compares the rows with the model and writes fresh
 * copies back only when they differ. Validation results are cached per prerequisite: the first
 * lookup stores a "Validating" marker and starts a background thread, whose result replaces the
 * marker and triggers a table refresh on the display thread. Images and colours are cached for the
 * form's lifetime and released in dispose.
 */
package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.nordador.orqa.core.execution.prerequisites.ExecutionPrerequisite;
import org.nordador.orqa.core.execution.prerequisites.ExecutionPrerequisites;
import org.nordador.orqa.core.execution.prerequisites.PrerequisiteException;
import org.nordador.orqa.core.ui.ColourUtils;
import org.nordador.orqa.core.ui.MnemonicGenerator;
import org.nordador.orqa.core.ui.TableControl;

/**
 * Form to allow the setting of prerequisites for the given {@link TaskModel}.
 */
public class TaskPrerequisitesForm extends Composite {

    /**
     * Rows are copies made by getTaskPrerequisites, never the model's own objects, so edits reach
     * the model only through prerequisitesChanged.
     */
    private TableControl<TaskPrerequisite> prerequisitesTable;
    private TaskModel model;
    /** Caches the validation messages for prerequisites.  A separate thread will be kicked off for validations */
    private Map<TaskPrerequisite, String> taskPrerequisiteValidationCache = new HashMap<>();
    /**
     * Supplies the tint for failed validation cells and is released in dispose.
     */
    ColourUtils.ColourCache colourCache;

    /**
     * Indicates to a user that a prerequisite is being validated.
     */
    private static final String VALIDATING_FLAG = "Validating";

    /**
     * One Image per descriptor, shared by every row that uses it; the form owns these images and
     * disposes them.
     */
    private final Map<ImageDescriptor, Image> imageCache = new HashMap<>();

    public TaskPrerequisitesForm(Composite parent, TaskModel model) {
        super(parent, SWT.NONE);
        this.colourCache = new ColourUtils.ColourCache();
        this.model = model;
        GridLayout rootLayout = new GridLayout(1, false);
        rootLayout.marginWidth = 0;
        rootLayout.marginHeight = 0;
        this.setLayout(rootLayout);

        GridData rootLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.setLayoutData(rootLayoutData);

        this.setFont(parent.getFont());

        this.prerequisitesTable = new TableControl<>(this, SWT.BORDER);

        this.prerequisitesTable.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));

        GridData prerequisitesTableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.prerequisitesTable.setLayoutData(prerequisitesTableLayoutData);
        this.prerequisitesTable.enableEditingSupport(TaskPrerequisite.class);
        // The registered prerequisite names are the choices offered in the first column.
        String[] prerequisiteLabels = ExecutionPrerequisites.getPrerequisiteNames().toArray(new String[0]);
        this.prerequisitesTable.new Column("Prerequisite", SWT.LEFT, 1, 150,
              prerequisiteLabels, true) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected String getText(TaskPrerequisite element) {
                if (element == null || element.getName() == null) {
                    return "";
                }

                return element.getName();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void setText(TaskPrerequisite element, String value) {
                // Blank or whitespace-only input becomes null, so the row counts as unset: the
                // change check and the copy helpers drop it, and the validation column shows
                // nothing.
                if (value != null && value.trim().isEmpty()) {
                    value = null;
                }

                element.setName(value);
                // Each edit is pushed to the model straight away, if the table now differs from
                // it.
                prerequisitesChanged();
            }

            /**
             * Images come from the form's cache and are released when the form is disposed.
             */
            @Override
            protected Image getImage(TaskPrerequisite element) {
                if (element == null || element.getName() == null) {
                    return null;
                }

                // An unknown name has no registered prerequisite and so gets no icon.
                ExecutionPrerequisite prerequisite = ExecutionPrerequisites.getPrerequisite(element.getName());
                if (prerequisite == null) {
                    return null;
                }

                // Repeated rows for the same prerequisite get the same cached Image rather than a
                // new one each time.
                return createImage(prerequisite.getImageDescriptor());
            }
        };

        this.prerequisitesTable.new Column("Version", SWT.LEFT, 1, 150) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected String getText(TaskPrerequisite element) {
                return element.getVersion();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void setText(TaskPrerequisite element, String value) {
                element.setVersion(value);
                prerequisitesChanged();
            }
        };

        String[] prerequisiteActionLabels = TaskPrerequisite.PrerequisiteFallbackAction.displayValues();
        this.prerequisitesTable.new Column("Fallback Action", SWT.LEFT, 1, 150,
              prerequisiteActionLabels, false) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected String getText(TaskPrerequisite element) {
                if (element.getFallbackAction() == null) {
                    return "";
                }

                return element.getFallbackAction().getDisplayName();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void setText(TaskPrerequisite element, String value) {
                // Converts the chosen label back into the enum value that the model stores.
                element.setFallbackAction(TaskPrerequisite.PrerequisiteFallbackAction.fromDisplayName(value));
                prerequisitesChanged();
            }
        };

        this.prerequisitesTable.new Column("Local Validation", SWT.LEFT, 4, 150, false) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected String getText(TaskPrerequisite element) {
                if (!isPrerequisiteSet(element)) {
                    // Don't attempt validation if prerequisite is not set
                    return "";
                }

                // Execute check against local backend
                String result = getPrerequisiteValidationMessage(element);

                // A null result from the cache means validation passed.
                if (result == null) {
                    return "Pass";
                }

                // Reference comparison matches only the marker instance that
                // getPrerequisiteValidationMessage puts in the cache while the thread runs.
                if (result == VALIDATING_FLAG) {
                    return result;
                }

                // A failure message such as "x" is shown as "Fail: x".
                return String.format("Fail: %s", result);
            }

            public boolean isPrerequisiteSet(TaskPrerequisite prerequisite) {
                if (prerequisite.getName() == null || prerequisite.getName().trim().isEmpty()) {
                    return false;
                }

                return true;
            }

            @Override
            protected Color getBackgroundColor(TaskPrerequisite element, Color defaultBackgroundColor) {
                if (isPrerequisiteSet(element)) {
                    String validationMessage = getPrerequisiteValidationMessage(element);
                    // Only a finished failed validation is tinted; pending and passing rows keep
                    // the default background.
                    if (validationMessage != null && validationMessage != VALIDATING_FLAG) {
                        return colourCache.getInvalidExpressionTint(defaultBackgroundColor);
                    }
                }

                return defaultBackgroundColor;
            }

            /**
             * This column is read-only
             */
            @Override
            protected void setText(TaskPrerequisite element, String value) {
                // this column is read-only.
            }
        };

        // The initial input is a copy, so the model is untouched until an edit is made.
        this.prerequisitesTable.setInput(getTaskPrerequisites(model));

        // Mnemonics are assigned after all controls exist, skipping characters already used
        // elsewhere in the shell.
        MnemonicGenerator mnemonicGenerator = new MnemonicGenerator(this);
        mnemonicGenerator.identifyUsedCharacters(getShell());
        mnemonicGenerator.generateMnemonics();
    }

    public TableControl<TaskPrerequisite> getPrerequisitesTable() {
        return prerequisitesTable;
    }

    /**
     * Sets the selection in the prerequisite table to the given {@link TaskPrerequisite}.
     */
    public void setSelection(TaskPrerequisite prerequisite) {
        // Matching uses TaskPrerequisite.equals and keeps the last match, then selects the table's
        // own instance rather than the caller's object.
        TaskPrerequisite target = null;
        for (TaskPrerequisite entry : prerequisitesTable.getInput()) {
            if (entry.equals(prerequisite)) {
                target = entry;
            }
        }

        if (target != null) {
            prerequisitesTable.setSelection(target);
        }
    }

    /**
     * Retrieve the validation message stored in the validation cache, if no message exists for the given
     * prerequisite then a separate thread will be kicked off to get the result, until this is available
     * a message will state that a validation is in process.
     *
     * @param prerequisite
     *         the prerequisite to get the message for
     *
     * @return a message to indicate whether the prerequisite has been validated successfully or note.  A null return
     * value indicates that there where no issues with the validation.
     */
    final String getPrerequisiteValidationMessage(TaskPrerequisite prerequisite) {
        // The map is shared with the worker threads, so every read and write happens under this
        // lock.
        synchronized (taskPrerequisiteValidationCache) {
            // Only the first lookup for a key starts a thread; later calls return the marker until
            // the result is stored. Entries are never removed in this class, so a result stays for
            // the form's lifetime.
            if (!taskPrerequisiteValidationCache.containsKey(prerequisite)) {
                taskPrerequisiteValidationCache.put(prerequisite, VALIDATING_FLAG);

                new Thread() {
                    @Override
                    public void run() {
                        // The check runs outside the lock, so the UI thread is not blocked while a
                        // slow validation completes.
                        String validationMessage = validatePrerequisite(prerequisite);

                        synchronized (taskPrerequisiteValidationCache) {
                            taskPrerequisiteValidationCache.put(prerequisite, validationMessage);

                            // SWT widgets may only be touched on the display thread; the refresh
                            // calls getText again, which now finds the stored result.
                            prerequisitesTable.getDisplay().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // The form may have been disposed before the validation thread
                                    // finished.
                                    if (!prerequisitesTable.isDisposed()) {
                                        prerequisitesTable.refresh();
                                    }
                                }
                            });
                        }
                    }
                }.start();
            }

            return taskPrerequisiteValidationCache.get(prerequisite);
        }
    }

    private String validatePrerequisite(TaskPrerequisite prerequisite) {
        // An unnamed prerequisite has nothing to check and counts as passing.
        if (prerequisite.getName() == null || prerequisite.getName().trim().isEmpty()) {
            return null;
        }

        ExecutionPrerequisite executionPrerequisite = ExecutionPrerequisites.getPrerequisite(prerequisite.getName());
        try {
            if (executionPrerequisite == null) {
                // An unknown name is raised as a PrerequisiteException so that it reaches the same
                // catch, and its message becomes the failure text.
                throw new PrerequisiteException.UnsupportedPrerequisiteException(prerequisite.getName());
            }

            // The registered prerequisite checks the requested version and signals a failure by
            // throwing.
            executionPrerequisite.validatePrerequisite(prerequisite.getVersion());
            return null;
        } catch (PrerequisiteException e) {
            return e.getMessage();
        }
    }

    /**
     * Refreshes the display with the latest prerequisites.
     */
    public void refresh() {
        // Reloading only on a real difference keeps the current row instances, together with their
        // cached validation results and the selection.
        if (havePrerequisitesChanged()) {
            prerequisitesTable.setInput(getTaskPrerequisites(model));
            prerequisitesTable.refresh();
        }
    }

    @Override
    public void dispose() {
        // Cached images are disposed here because createImage's callers must not dispose them.
        for (Image image : imageCache.values()) {
            image.dispose();
        }
        imageCache.clear();

        this.colourCache.dispose();

        // Called last so that the caches are released while the widget is still valid.
        super.dispose();
    }

    /**
     * Copies the table rows into the model; a no-op when they already match.
     */
    final void prerequisitesChanged() {
        if (havePrerequisitesChanged()) {
            setTaskPrerequisites(prerequisitesTable.getInput(), this.model);
        }
    }

    private boolean havePrerequisitesChanged() {
        List<TaskPrerequisite> a = prerequisitesTable.getInput();
        List<TaskPrerequisite> b = getTaskPrerequisites(this.model);

        // Both null means no change; exactly one null means changed.
        if (a == null || b == null) {
            return (a != null || b != null);
        }

        // Rows without a name are ignored, so a new empty row does not count as a change. Example:
        // table [A, empty] and model [A] both reduce to [A], giving false.
        a = removeBlankPrerequisites(a);
        b = removeBlankPrerequisites(b);

        if (a.size() != b.size()) {
            return true;
        }

        // Order matters: the same entries in a different order count as a change.
        for (int i = 0; i < a.size(); i++) {
            TaskPrerequisite prerequisiteA = a.get(i);
            TaskPrerequisite prerequisiteB = b.get(i);

            if (!TaskPrerequisite.prerequisitesAreEqual(prerequisiteA, prerequisiteB)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Do not call {@link Image#dispose()} on the return value.  Re-use instead.
     *
     * @param descriptor
     *         the source of the image.
     *
     * @return the cached image for the descriptor, or null if the descriptor is null.
     */
    final synchronized Image createImage(ImageDescriptor descriptor) {
        // A prerequisite without an icon passes a null descriptor and gets no image.
        if (descriptor == null) {
            return null;
        }

        // Synchronized because this cache is reachable from any caller of this package-visible
        // method.
        Image result = imageCache.get(descriptor);
        if (result == null) {
            result = descriptor.createImage();
            imageCache.put(descriptor, result);
        }

        return result;
    }

    /**
     * Removes all empty prerequisite entries from the given list.
     */
    private static List<TaskPrerequisite> removeBlankPrerequisites(List<TaskPrerequisite> taskPrerequisites) {
        // Null entries and entries without a name are dropped, and the input list is left
        // unchanged.
        ArrayList<TaskPrerequisite> result = new ArrayList<>();
        for (TaskPrerequisite entry : taskPrerequisites) {
            if (entry != null && entry.getName() != null) {
                result.add(entry);
            }
        }

        return result;
    }

    /**
     * Always returns a new list, which is empty for null input. Nameless entries are left out, and
     * each kept entry is a copy, so the two sides never share objects.
     */
    private static List<TaskPrerequisite> getPrequitiesCopy(List<TaskPrerequisite> prerequisites) {
        List<TaskPrerequisite> result = new ArrayList<>();
        if (prerequisites != null) {
            for (TaskPrerequisite prerequisite : prerequisites) {
                if (prerequisite.getName() != null) {
                    result.add(prerequisite.copy());
                }
            }

            return result;
        }

        return result;
    }

    /**
     * The model's objects stay out of the table, so a cell edit cannot change the model before the
     * comparison runs.
     */
    private static List<TaskPrerequisite> getTaskPrerequisites(TaskModel model) {
        return getPrequitiesCopy(model.getPrerequisites());
    }

    /**
     * The model receives copies, so later table edits do not alter it until the next call.
     */
    public static void setTaskPrerequisites(List<TaskPrerequisite> prerequisites, TaskModel model) {
        model.setPrerequisites(getPrequitiesCopy(prerequisites));
    }
}
