package org.nordador.orqa.xml;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.registry.ParameterEditorFactory;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.ui.HelpUtils;
import org.nordador.orqa.core.ui.editors.PropertyEditor;
import org.w3c.dom.Document;

public class XMLDocumentWizard extends Wizard implements INewWizard, IAdaptable {
	private Document document;
	private OpenDocumentPage openXmlPage;
	
	public XMLDocumentWizard() {
		setHelpAvailable(true);
		setWindowTitle("XML Document");
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	@Override
	public void addPages() {
		openXmlPage = new OpenDocumentPage();
		addPage(openXmlPage);
	}
	
	@Override
	public boolean canFinish() {
		// Finish is enabled only by the page currently shown, so that page's completeness rule
		// alone decides it.
		return getContainer().getCurrentPage().isPageComplete();
	}
	
	@Override
	public boolean performFinish() {
		// Only the open page yields a document. Any other page, a failed read or a null result
		// returns false, which keeps the wizard open.
		if (getContainer().getCurrentPage() == openXmlPage) {
			document = openXmlPage.openXml();
			
			if (document != null) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Adapts to the loaded Document or to its title String. Before a successful finish, or for any
	 * other type, it returns null.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		if (document != null) {
			if (adapter == Document.class) {
				return adapter.cast(document);
			} else if (adapter == String.class) {
				return adapter.cast(openXmlPage.getDocumentTitle());
			}
		}
		
		return null;
	}

	
	/**
	 * Page that builds one editor per executor parameter and runs the read executor with the
	 * entered values.
	 */
	private static class OpenDocumentPage extends WizardPage {
		private IExecutorDescriptor openXmlDescriptor;
		private final Map<String, PropertyEditor<?>> parameterEditors;
		private String documentTitle;
		
		private OpenDocumentPage() {
			super("");

			try {
				openXmlDescriptor = ExecutionRegistry.getDefaultInstance().getDescriptorForURI(new URI("op://xml.read"), null);
			} catch (URISyntaxException e) {}
			
			parameterEditors = new HashMap<>();

			setTitle(openXmlDescriptor.getName());
		}

		@Override
		public void createControl(Composite parent) {
			final Composite parameterContainer = new Composite(parent, SWT.NONE);
			parameterContainer.setLayout(new GridLayout(2, false));
			parameterContainer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
			parameterContainer.setFont(parent.getFont());
			
			for (final IExecutorParameter parameter : openXmlDescriptor.getParameters()) {
				final String parameterName = parameter.getName();
				Object parameterValue = parameter.getDefault();
				
				// Parameters without a default start with an empty editor rather than the text
				// "null".
				if (parameterValue == null) {
					parameterValue = "";
				}
				
				final PropertyEditor<?> parameterEditor = ParameterEditorFactory.createEditor(parameter, parameterContainer, false, false, null);
				parameterEditor.setValue(String.valueOf(parameterValue));
				parameterEditor.setHelpMessage(this, parameter.getDescription());
				// Editors are keyed by parameter name, and getArguments looks them up by that same
				// name.
				parameterEditors.put(parameterName, parameterEditor);
			}
			
			setControl(parameterContainer);
		}

		@Override
		public void performHelp() {
			HelpUtils.displayHelp("org.nordador.orqa.automation.recorder.wizardselection");
		}

		@Override
		public boolean canFlipToNextPage() {
			// There is only this page, so Next is always disabled.
			return false;
		}
		
		/**
		 * Collects the editor values as typed arguments. An empty editor falls back to the
		 * parameter default. With no default, the parameter is left out entirely, and openXml
		 * reports it if it is required.
		 */
		public Map<String, Object> getArguments() {
			final Map<String, Object> arguments = new HashMap<>();
			
			for (final IExecutorParameter parameter : openXmlDescriptor.getParameters()) {
				final PropertyEditor<?> parameterEditor = parameterEditors.get(parameter.getName());
				String value = parameterEditor.getValue();
				
				if (value.isEmpty()) {
					if (parameter.getDefault() != null) {
						value = parameter.getDefault();
					} else {
						continue;
					}
				}
				
				Object typedValue = TypeCoercion.coerce(value, parameter.getMainType());
				arguments.put(parameter.getName(), typedValue);
			}
	
			return arguments;
		}

		/**
		 * Runs the read executor and returns its Document. On failure it returns null after
		 * setting an error message on the page.
		 */
		public Document openXml() {
			final Map<String, Object> arguments = getArguments();
			
			// A required parameter missing from the arguments stops the read before the executor
			// runs. The first one found is named in the message.
			for (final IExecutorParameter parameter : openXmlDescriptor.getParameters()) {
				if (!parameter.isOptional()) {
					if (!arguments.containsKey(parameter.getName())) {
						setErrorMessage(String.format("'%s' has not been entered", parameter.getLabel()));
						return null;
					}
				}
			}

			// Errors reported through the context are captured here and rethrown below. They then
			// reach the page's error message just as thrown exceptions do.
			final AtomicReference<Throwable> error = new AtomicReference<>();
			final ExecutionContext context = new ExecutionContext(null, null) {
				private static final long serialVersionUID = 8725265237459010796L;

				public void executionStarted() {
				}
				
				public void executionFinished() {
				}
				
				@Override
				public void reportError(Throwable ex) {
					error.set(ex);
				}
			};
			context.enableMode(ExecutionContext.INTERNAL_MODE);

			try {
				IExecutor executor = openXmlDescriptor.createExecutor();
				Document result = (Document) executor.execute(context, arguments);
				
				if (error.get() != null) {
					throw error.get();
				}
				
				// The title is the string form of the filePath argument. If that argument is
				// absent, the resulting exception is caught below and shown as the error.
				documentTitle = arguments.get("filePath").toString();
				return result;
			} catch (Throwable t) {
				setErrorMessage(ExceptionMessages.getExceptionMessage(t));
				return null;
			}
		}
		
		public String getDocumentTitle() {
			// Empty until a read succeeds.
			return documentTitle != null? documentTitle : "";
		}
	}
}
