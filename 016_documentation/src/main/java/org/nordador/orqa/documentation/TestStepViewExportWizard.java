/*
 * Exports a list of test steps as an .xlsx file that a new-file wizard page creates in the
 * workspace, then opens that file. When the page creates the file it calls getInitialContents,
 * which builds a header row and one row per step, coerces the table to a Recordset and has
 * ExcelWriter write it into an InMemoryFileStore. The bytes captured there become the file's
 * contents. performFinish then opens the created file in an editor. The step list is read when the
 * file is created, not when the wizard is built.
 */
package org.nordador.orqa.documentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.internal.resources.VirtualFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.ui.NewFileWizard;
import org.nordador.orqa.excel.ExcelWriter;
import org.nordador.orqa.recordset.Recordset;
import org.nordador.orqa.task.TaskStep;

/**
 * Wizard for exporting spreadsheet of test steps task to file.
 */
public class TestStepViewExportWizard extends Wizard implements INewWizard {
  private static final Logger LOG = Logger.getLogger(NewFileWizard.class);
  private final String description;
  private final List<TaskStep> stepList;

  public TestStepViewExportWizard(List<TaskStep> stepList) {
    setWindowTitle("Export Test Step Spreadsheet");
    description = "Select the location for the exported test step spreadsheet";
    // The caller's list is kept as is, so the rows are read when the file is created.
    this.stepList = stepList;
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    // no-op
  }

  @Override
  public void addPages() {
    // This single page is also the starting page that performFinish casts back.
    addPage(new CreationPage());
  }

  @Override
  public boolean performFinish() {
    CreationPage creationPage = (CreationPage) getStartingPage();
    // A null file means creation failed, and returning false keeps the wizard open.
    IFile file = creationPage.createNewFile();
    if (file == null) {
      return false;
    }

    // nothing to open if the file does not exist after creation
    if (!file.exists()) {
      return true;
    }

    try {
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      IDE.openEditor(page, file);
    } catch (Exception e) {
      LOG.error(e.getClass().getSimpleName(), e);
    }
    return true;
  }

  private InputStream getAsSpreadsheet() throws Exception {
    List<List<String>> table = new ArrayList<List<String>>();
    // These header labels match the view's column labels and must stay in the same order as the
    // row values below.
    table.add(Arrays.asList("Title", "Description", "Expected Result", "Screenshot"));
    for (TaskStep step : stepList) {
      List<String> row = new ArrayList<String>();
      row.add(StepUtils.getName(step));
      row.add(StepUtils.getTestStepDescription(step));
      // Unlike the view, missing values are passed on as null, and the full screenshot path is
      // kept instead of only the file name.
      row.add(StepUtils.getTestStepExpectedResult(step));

      Map<String, String> arguments = StepUtils.getArguments(step);
      row.add(arguments.get("screenshot"));
      table.add(row);
    }

    Recordset recordset = TypeCoercion.coerce(table, Recordset.class);

    InMemoryFileStore tempFile = new InMemoryFileStore();

    ExcelWriter.writeToExcel(
        recordset,
        tempFile,
        "Sheet1",
        null,
        null,
        true,
        false,
        false,
        false,
        true,
        true,
        true,
        false,
        false,
        null,
        null,
        false);

    // Reads back the bytes captured when the writer closed its output stream. If no stream was
    // closed, content is null and so is the returned stream.
    return tempFile.openInputStream(EFS.NONE, null);
  }

  protected class CreationPage extends WizardNewFileCreationPage {
    public CreationPage() {
      super("CreationPage", new StructuredSelection());
      setTitle(getWindowTitle());
      setDescription(description);
      // Sets the extension the page uses for the new file's name.
      setFileExtension("xlsx");
    }

    @Override
    protected InputStream getInitialContents() {
      try {
        return getAsSpreadsheet();
      } catch (Exception e) {
        // The exception is wrapped as unchecked because getInitialContents cannot throw checked
        // exceptions.
        throw new RuntimeException(e);
      }
    }

    @Override
    protected void initialPopulateContainerNameField() {
      final IProject project = ProjectManager.getDefaultInstance().getProject();
      // The target folder defaults to the current project before the base class fills the field.
      setContainerFullPath(project.getFullPath());
      super.initialPopulateContainerNameField();
    }

  }

  /**
   * A file store kept only in memory. Bytes written land in content when the output stream closes,
   * and the store's existence follows whether content is set.
   */
  static class InMemoryFileStore extends VirtualFileStore {
    byte[] content;

    public InMemoryFileStore() {
      super(null);
    }

    @Override
    public IFileInfo fetchInfo(int options, IProgressMonitor monitor) {
      FileInfo result = (FileInfo) super.fetchInfo(options, monitor);
      // Reports that the file does not exist until an output stream has been closed.
      result.setExists(content != null);
      return result;
    }

    @Override
    public InputStream openInputStream(int options, IProgressMonitor monitor) {
      return content != null ? new ByteArrayInputStream(content) : null;
    }

    @Override
    public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException {
      return new ByteArrayOutputStream() {
        @Override
        public void close() throws IOException {
          // Each close replaces content with everything written to that one stream.
          content = toByteArray();
        }
      };
    }
  }

}
