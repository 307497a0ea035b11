/*
 * Models one node of the task tree: its URI with the executor's arguments in the query string, an
 * optional name and output name, and a set of boolean flags, all written by JAXB as attributes.
 * Setters report each change up the parent chain through reportModelChange. copy() makes snapshots
 * that restoreFromState and hasChangedFromState later compare against or restore from. getAdapter
 * turns the step into what other views ask for: a property source, the referenced file, the
 * executor descriptor, its help context or a summary, all built on the lazily cached descriptor
 * resolved from the URI.
 */
package org.nordador.orqa.task;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.net.URI;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.help.IContext;
import org.eclipse.ui.views.properties.IPropertySource;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.summaries.IExecutorSummaryGenerator;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.core.ui.FileDefinitionReference;

@XmlAccessorType (XmlAccessType.NONE)
public class TaskStep extends TaskStepParent{
	@XmlAttribute
	private java.net.URI uri;
	@XmlAttribute
	private String assignTo;
	@XmlAttribute
	private String name;
	@XmlAttribute
	private boolean test, disabled, collapsedByDefault, resultCheck, knownFailure, ignoreProblems, noLog;
	// The id has no JAXB annotation, so it is never persisted and every new or unmarshalled step
	// gets a fresh random id. copy() carries it over, but the copy constructor does not, so a step
	// built that way counts as a different step when restoreFromState matches children by id.
	private UUID id = UUID.randomUUID();
	// Cached result of resolving uri; it is filled by getDescriptor and cleared only by
	// resetCachedDescriptor and restoreFromState.
	private transient IExecutorDescriptor descriptor;
	private transient IPropertySource propertySource;

	/** No arg constructor used by JAXB */
	public TaskStep(){
	}

	public TaskStep(java.net.URI uri){
		this.uri = uri;
	}

	// Deep copy: the super constructor rebuilds every child through this constructor, so the whole
	// subtree gets new ids. The copy has no parent, so the addChild calls made while building it
	// report no change to any model.
	public TaskStep(TaskStep toCopy){
		super(toCopy);
		this.uri = toCopy.uri;
		this.assignTo = toCopy.assignTo;
		this.name = toCopy.name;
		this.test = toCopy.test;
		this.resultCheck = toCopy.resultCheck;
		this.knownFailure = toCopy.knownFailure;
		this.ignoreProblems = toCopy.ignoreProblems;
		this.noLog = toCopy.noLog;
		this.collapsedByDefault = toCopy.collapsedByDefault;
		this.disabled = toCopy.disabled;
	}

	// Snapshot copy that keeps the id so restoreFromState can match this step later; setChildren
	// points each copied child at the copy as its parent.
	public TaskStep copy(){
		TaskStep copy = new TaskStep();
		copy.setChildren(copyChildren());
		copy.uri = this.uri;
		copy.assignTo = this.assignTo;
		copy.name = this.name;
		copy.test = this.test;
		copy.disabled = this.disabled;
		copy.resultCheck = this.resultCheck;
		copy.knownFailure = this.knownFailure;
		copy.ignoreProblems = this.ignoreProblems;
		copy.noLog = this.noLog;
		copy.collapsedByDefault = this.collapsedByDefault;
		copy.id = this.id;
		return copy;
	}

	// Expects a TaskStep snapshot, as made by copy(). Both caches are cleared because the restored
	// uri can select a different descriptor and parameter set; the super call then rebuilds the
	// children by matching ids.
	protected void restoreFromState(TaskStepParent oldState){
		TaskStep oldStepState = (TaskStep)oldState;
		this.uri = oldStepState.uri;
		this.assignTo = oldStepState.assignTo;
		this.name = oldStepState.name;
		this.test = oldStepState.test;
		this.disabled = oldStepState.disabled;
		this.resultCheck = oldStepState.resultCheck;
		this.knownFailure = oldStepState.knownFailure;
		this.ignoreProblems = oldStepState.ignoreProblems;
		this.noLog = oldStepState.noLog;
		this.collapsedByDefault = oldStepState.collapsedByDefault;
		resetCachedDescriptor();
		resetCachedPropertySource();
		super.restoreFromState(oldState);
	}

	// Returns true at the first field that differs; only when every field matches are the children
	// compared, pairwise by position.
	protected boolean hasChangedFromState(TaskStepParent oldState){
		TaskStep oldStepState = (TaskStep)oldState;
		if(!Objects.equals(this.uri, oldStepState.uri))
			return true;
		if(!Objects.equals(this.assignTo, oldStepState.assignTo))
			return true;
		if(!Objects.equals(this.name, oldStepState.name))
			return true;
		if(!Objects.equals(this.test, oldStepState.test))
			return true;
		if(!Objects.equals(this.disabled, oldStepState.disabled))
			return true;
		if(!Objects.equals(this.resultCheck, oldStepState.resultCheck))
			return true;
		if(!Objects.equals(this.knownFailure, oldStepState.knownFailure))
			return true;
		if(!Objects.equals(this.ignoreProblems, oldStepState.ignoreProblems))
			return true;
		if(!Objects.equals(this.noLog, oldStepState.noLog))
			return true;
		if(!Objects.equals(this.collapsedByDefault, oldStepState.collapsedByDefault))
			return true;
		return super.hasChangedFromState(oldState);
	}

	// Walks up the parent chain; a step not yet attached under a TaskModel gets null.
	public TaskModel getModel(){
		TaskStepParent ancestor = getParent();
		while(ancestor != null){
			if(ancestor instanceof TaskModel)
				return (TaskModel)ancestor;
			ancestor = ancestor.getParent();
		}
		return null;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
		reportModelChange();
	}

	// When this is false, the property source shows the descriptor's name instead.
	public boolean hasName(){
		return name != null ? true : false;
	}

	public java.net.URI getUri(){
		return uri;
	}

	public void setUri(java.net.URI uri){
		this.uri = uri;
		reportModelChange();
	}

	public String getAssignTo(){
		return assignTo;
	}

	public void setAssignTo(String assignTo){
		this.assignTo = assignTo;
		reportModelChange();
	}

	public boolean isResultCheck(){
		return resultCheck;
	}

	public void setResultCheck(boolean resultCheck){
		this.resultCheck = resultCheck;
		reportModelChange();
	}

	public boolean isKnownFailure(){
		return knownFailure;
	}

	public void setKnownFailure(boolean knownFailure){
		this.knownFailure = knownFailure;
	}

	public boolean isIgnoreProblems(){
		return ignoreProblems;
	}

	public void setIgnoreProblems(boolean ignoreProblems){
		this.ignoreProblems = ignoreProblems;
	}

	public boolean isNoLog(){
		return noLog;
	}

	public void setNoLog(boolean noLog){
		this.noLog = noLog;
		reportModelChange();
	}

	public boolean isCollapsedByDefault(){
		return collapsedByDefault;
	}

	public void setCollapsedByDefault(boolean collapsedByDefault){
		this.collapsedByDefault = collapsedByDefault;
		reportModelChange();
	}

	public boolean isTest(){
		return test;
	}

	public void setTest(boolean test){
		this.test = test;
		reportModelChange();
	}

	public boolean isDisabled(){
		return disabled;
	}

	// With includingDescendants set, each step in the subtree gets the same flag and reports its
	// own model change, so disabling a step with two children reports three changes.
	public void setDisabled(boolean disabled, boolean includingDescendants){
		this.disabled = disabled;
		reportModelChange();
		if(includingDescendants){
			for(TaskStep child : getChildren())
				child.setDisabled(disabled, true);
		}
	}

	// Resolved against the project store on first use and then kept, even if setUri later changes
	// the URI, until one of the reset methods runs.
	public IExecutorDescriptor getDescriptor(){
		if(descriptor == null){
			IFileStore rootStore = ProjectManager.getDefaultInstance().getProjectStore();
			descriptor = ExecutionRegistry.getDefaultInstance().getDescriptorForURI(uri, rootStore);
		}
		return descriptor;
	}

	/** Identifier kept across copies, used to match steps when restoring a saved state */
	public UUID getId(){
		return id;
	}

	// ## Misc implementation ##

	public boolean isDescendantOf(TaskStepParent potentialAncestor){
		// Compares each ancestor with equals; for a detached step the loop ends at once and the
		// result is false.
		TaskStepParent curAncestor = getParent();
		while(curAncestor != null){
			if(curAncestor.equals(potentialAncestor)){
				return true;
			}
			curAncestor = curAncestor.getParent();
		}
		return false;
	}

	public void resetCachedDescriptor(){
		descriptor = null;
	}

	public void resetCachedPropertySource(){
		propertySource = null;
	}

	// Gives null for any adapter type not handled below. The property source is made once and
	// reused; file adapters are tried only for file-scheme URIs. The summary branch passes the
	// descriptor field, which the getDescriptor call just above has filled, along with the
	// arguments parsed from the query string, and yields null when the descriptor has no summary
	// generator.
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if(adapter == IPropertySource.class){
			if(propertySource == null)
				propertySource = new TaskStepPropertySource(this);
			return adapter.cast(propertySource);
		} else if((adapter == IFile.class || adapter == FileDefinitionReference.class) && uri.getScheme().equals("file")){
			return adaptToFileType(adapter);
		} else if(adapter == IExecutorDescriptor.class)
			return adapter.cast(getDescriptor());
		else if(adapter == IContext.class){
			return adapter.cast(getDescriptor().getHelpContext());
		} else if(adapter == ISummary.class){
			IExecutorSummaryGenerator summaryGenerator = getDescriptor().getSummaryGenerator();
			if(summaryGenerator != null)
				return adapter.cast(summaryGenerator.getSummary(descriptor, URIUtils.mapFromQueryString(uri.getRawQuery())));
		}
		return null;
	}

	private <T> T adaptToFileType(Class<T> adapter){
		// The URI path is looked up inside the current project.
		IFile file = ProjectManager.getDefaultInstance().getProject().getFile(uri.getPath());
		if(file == null)
			return null;
		String fileExtension = file.getFileExtension();
		// A file without an extension has no file-type adapter to consult, so the plain file is
		// returned if it is of the requested type.
		if(fileExtension == null || fileExtension.isEmpty())
			return adapter.isInstance(file) ? adapter.cast(file) : null;
		// A file-type adapter registered for the extension gets the first chance and is handed the
		// step, not the file; if it gives nothing, the file itself is returned when it is of the
		// requested type. For example, an IFile request falls back to the file, while a
		// FileDefinitionReference comes back only from the registered adapter.
		IAdapterFactory fileTypeAdapter = ExecutionRegistry.getDefaultInstance().getFileTypeAdapter(fileExtension);
		if(fileTypeAdapter != null){
			T fileTypeAdapterResult = fileTypeAdapter.getAdapter(this, adapter);
			if(fileTypeAdapterResult != null)
				return fileTypeAdapterResult;
		}
		return adapter.isInstance(file) ? adapter.cast(file) : null;
	}
}
