package org.nordador.orqa.task;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Stack;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.views.properties.IPropertySource;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.dependencies.DependencyDefinition;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.ui.FileDefinitionReference;

/**
 * The standard structure of any orqa task. In order for any task definition to be readable by Orqa, it must
 * unmarshal into a POJO of this class or map to its elements.
 * <p>
 * Keep the node structure in mind when changing this class, especially adding new members/values, since once this
 * becomes part of the standard XML structure for orqa, it is a dependency for all old task definitions, as well as all
 * implementations of the {@link ITaskSerialiser} interface.
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "task")
public class TaskModel extends TaskStepParent {

	/**
	 * Trivial Adaption of the metadata list into something we can use in a map. JAXB doesn't like having setters or
	 * getters in the main class that could return/be passed maps, since it doesn't know how to marshal/unmarshal them
	 * on its own. Therefore this adapter exists to help with the XML Serialisation for the metadata map.
	 */
	static public class Metadata extends XmlAdapter<Metadata, Map<String, TaskParameter>> {
		@XmlElement(name = "parameter")
		public List<TaskParameter> parameters = new ArrayList<>();

		@Override
		public Map<String, TaskParameter> unmarshal(Metadata v) throws Exception {
			Map<String, TaskParameter> parameterMap = new HashMap<>();
			// Empty input becomes null in both directions, so an empty metadata element is never
			// produced and an empty one read yields null.
			if (v == null) {
				return null;
			} else {
				// Parameters sharing a name keep only the last one read.
				for (TaskParameter parameter : v.parameters) {
					parameterMap.put(parameter.name, parameter);
				}
				return parameterMap.isEmpty() ? null : parameterMap;
			}
		}

		@Override
		public Metadata marshal(Map<String, TaskParameter> v) throws Exception {
			Metadata metadata = new Metadata();
			if (v == null) {
				return null;
			}

			// The written order follows the map's iteration order, not the order originally read.
			for (TaskParameter parameter : v.values()) {
				metadata.parameters.add(parameter);
			}

			return metadata.parameters.isEmpty() ? null : metadata;
		}
	}

	private static final Logger LOG = Logger.getLogger(TaskModel.class);

	public static final String CURRENT_SPECIFICATION = "1.1";
	private static final int MAX_UNDOS = 15;
	public static final String PROP_DIRTY = "dirty";

	static private Map<String, ITaskSerialiser> additionalTaskSerialisers = null;

	@XmlAttribute
	private String description;
	@XmlAttribute
	private String specification;
	@XmlAttribute
	private List<String> parameters;

	@XmlElement(name = "metadata")
	@XmlJavaTypeAdapter(Metadata.class)
	private Map<String, TaskParameter> metadata;

	@XmlElementWrapper(name = "dependencies")
	@XmlElement(name = "dependency")
	private List<TaskDependency> dependencies;

	@XmlElementWrapper(name = "prerequisites")
	@XmlElement(name = "prerequisite")
	private List<TaskPrerequisite> prerequisites;

	private transient String serialisationId;
	private transient boolean isDirty;
	private transient PropertyChangeSupport changeSupport;
	private transient boolean changeTrackingEnabled;
	private transient Stack<TaskModel> undoHistory;
	private transient TaskModel currentStateCache;
	private transient Stack<TaskModel> redoHistory;
	private transient TaskModel lastSaveState;
	/**
	 * An {@link IFile}/{@link IFileStore} representing the current source for the model instance. Can be used to
	 * retrieve the {@link IFile}/{@link IFileStore} representation of the model, to fetch additional task information.
	 */
	private transient Object sourceFile;

	public TaskModel() {
		super();
	}

	public TaskModel(
			String description,
			String specification,
			List<String> parameters,
			Map<String, TaskParameter> metadata,
			List<TaskPrerequisite> prerequisites,
			List<TaskDependency> dependencies,
			Collection<TaskStep> children) {
		super();
		// Change tracking is off for a new model, so these setters report nothing.
		setDescription(description);
		setSpecification(specification);
		setParameters(parameters);
		setMetadata(metadata);
		setPrerequisites(prerequisites);
		setDependencies(dependencies);

		for (TaskStep child : children) {
			addChild(child);
		}
	}

	public TaskModel copy() {
		TaskModel copy = new TaskModel();

		copy.description = description;
		copy.specification = specification;

		if (parameters != null) {
			copy.parameters = new ArrayList<>(parameters);
		}

		if (metadata != null) {
			copy.metadata = new HashMap<String, TaskParameter>();
			for (Map.Entry<String, TaskParameter> entry : metadata.entrySet()) {
				copy.metadata.put(entry.getKey(), entry.getValue().copy());
			}
		}

		if (prerequisites != null) {
			// Unlike metadata, prerequisite and dependency objects are not copied: the copy's
			// lists hold the same objects as this model.
			copy.prerequisites = new ArrayList<>();
			for (TaskPrerequisite prerequisite : prerequisites) {
				copy.prerequisites.add(prerequisite);
			}
		}

		if (dependencies != null) {
			copy.dependencies = new ArrayList<>();
			for (TaskDependency dependency : dependencies) {
				copy.dependencies.add(dependency);
			}
		}

		copy.setChildren(copyChildren());

		return copy;
	}

	/**
	 * Enables undo tracking.
	 */
	public void enableHistory() {
		changeTrackingEnabled = true;

		// Prepare Undo/Redo stacks
		undoHistory = new Stack<>();
		currentStateCache = copy();
		redoHistory = new Stack<>();

		// An unchanged model counts as saved in its current state; a model that is already dirty
		// keeps its earlier saved marker.
		if (!isDirty) {
			updateSavedState();
		}
	}

	public void saveStateToUndoHistory() {
		// Needs enableHistory to have run, since both stacks are null before that. Any new edit
		// discards the redo stack.
		redoHistory.clear();
		undoHistory.push(currentStateCache);

		// Keeps at most 15 undo states by dropping the oldest, which sits at index 0 at the bottom
		// of the stack.
		if (undoHistory.size() > MAX_UNDOS) {
			undoHistory.remove(0);
		}

		// A fresh snapshot is taken so that later edits are compared against the state after this
		// change.
		currentStateCache = copy();
	}

	public void undo() {
		if (undoHistory == null) {
			return;
		}

		if (undoHistory.isEmpty()) {
			return;
		}

		alterModelAsSingleAction(new Runnable() {
			@Override
			public void run() {
				// The state being left becomes redoable, and the popped snapshot becomes current
				// by reference, which lets the dirty check recognise the saved snapshot again.
				redoHistory.push(currentStateCache);
				TaskModel undoState = undoHistory.pop();
				restoreFromState(undoState);
				currentStateCache = undoState;
			}
		});
	}

	public void redo() {
		if (redoHistory == null) {
			return;
		}

		if (redoHistory.isEmpty()) {
			return;
		}

		alterModelAsSingleAction(new Runnable() {
			@Override
			public void run() {
				undoHistory.push(currentStateCache);
				TaskModel redoState = redoHistory.pop();
				restoreFromState(redoState);
				currentStateCache = redoState;
			}
		});
	}

	public boolean canUndo() {
		if (undoHistory == null) {
			return false;
		}

		if (undoHistory.isEmpty()) {
			return false;
		}

		return true;
	}

	public boolean canRedo() {
		if (redoHistory == null) {
			return false;
		}

		if (redoHistory.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * Lets you run previously assembled actions on the model as a single action, without triggering multiple change
	 * reports. Will cause a single change report upon completion.
	 */
	public void alterModelAsSingleAction(Runnable action) {
		alterModelAsSingleAction(action, true);
	}

	/**
	 * Lets you run previously assembled actions on the model as a single action, without triggering multiple change
	 * reports. Ensures a single change report upon completion, if indicated.
	 */
	public void alterModelAsSingleAction(Runnable action, boolean reportChange) {
		// The previous flag is restored in finally, so a throwing action does not leave tracking
		// off, and nested calls give back the outer caller's setting. If the action throws, no
		// change is reported.
		boolean changeTrackingEnabledStateCache = changeTrackingEnabled;
		changeTrackingEnabled = false;
		try {
			action.run();
		} finally {
			changeTrackingEnabled = changeTrackingEnabledStateCache;
		}
		if (reportChange) {
			reportModelChange();
		}
	}

	@Override
	protected void restoreFromState(TaskStepParent oldState) {
		TaskModel oldModelState = (TaskModel) oldState;

		description = oldModelState.description;

		// Existing lists and maps are cleared and refilled rather than replaced, so any holder of
		// a reference to them sees the restored content. Metadata, prerequisites and dependencies
		// are copied entry by entry; parameter strings are added as they are.
		if (oldModelState.parameters == null) {
			parameters = null;
		} else {
			if (parameters == null) {
				parameters = new ArrayList<>();
			}
			parameters.clear();
			parameters.addAll(oldModelState.parameters);
		}

		if (oldModelState.metadata != null) {
			if (metadata == null) {
				metadata = new HashMap<>();
			}
			metadata.clear();
			for (Map.Entry<String, TaskParameter> entry : oldModelState.metadata.entrySet()) {
				metadata.put(entry.getKey(), entry.getValue().copy());
			}
		} else {
			metadata = null;
		}

		if (oldModelState.prerequisites != null) {
			if (prerequisites == null) {
				prerequisites = new ArrayList<>();
			}
			prerequisites.clear();
			for (TaskPrerequisite prerequisite : oldModelState.prerequisites) {
				prerequisites.add(prerequisite.copy());
			}
		} else {
			prerequisites = null;
		}

		if (oldModelState.dependencies != null) {
			if (dependencies == null) {
				dependencies = new ArrayList<>();
			}
			dependencies.clear();
			for (TaskDependency dependency : oldModelState.dependencies) {
				dependencies.add(dependency.copy());
			}
		} else {
			dependencies = null;
		}

		super.restoreFromState(oldState);
	}

	@Override
	protected boolean hasChangedFromState(TaskStepParent oldState) {
		// A snapshot compared with itself is unchanged without walking the fields.
		if (this == oldState) {
			return false;
		}

		TaskModel oldModelState = (TaskModel) oldState;

		if (!Objects.equals(description, oldModelState.description)) {
			return true;
		}

		// Parameter lists, prerequisites and dependencies are compared in order; metadata is
		// compared by key, regardless of order. A null collection differs from an empty one.
		if (!Objects.equals(parameters, oldModelState.parameters)) {
			return true;
		}

		if (checkForMetaDataChanges(metadata, oldModelState.metadata)) {
			return true;
		}

		if (checkForPrerequisiteChanges(prerequisites, oldModelState.prerequisites)) {
			return true;
		}

		if (checkForDependencyChanges(dependencies, oldModelState.dependencies)) {
			return true;
		}

		return super.hasChangedFromState(oldState);
	}

	private static boolean checkForMetaDataChanges(Map<String, TaskParameter> left, Map<String, TaskParameter> right) {
		if (left == null || right == null) {
			if (left == null && right == null) {
				return false;
			} else {
				return true;
			}
		}

		if (left.size() != right.size()) {
			return true;
		}

		if (!left.keySet().equals(right.keySet())) {
			return true;
		}

		for (String entry : left.keySet()) {
			if (!TaskParameter.parametersAreEqual(left.get(entry), right.get(entry))) {
				return true;
			}
		}

		return false;
	}

	private static boolean checkForPrerequisiteChanges(List<TaskPrerequisite> left, List<TaskPrerequisite> right) {
		if (left == null || right == null) {
			if (left == null && right == null) {
				return false;
			} else {
				return true;
			}
		}

		if (left.size() != right.size()) {
			return true;
		}

		for (int i = 0; i < left.size(); i++) {
			if (!TaskPrerequisite.prerequisitesAreEqual(left.get(i), right.get(i))) {
				return true;
			}
		}

		return false;
	}

	private static boolean checkForDependencyChanges(List<TaskDependency> left, List<TaskDependency> right) {
		if (left == null || right == null) {
			if (left == null && right == null) {
				return false;
			} else {
				return true;
			}
		}

		if (left.size() != right.size()) {
			return true;
		}

		for (int i = 0; i < left.size(); i++) {
			if (!TaskDependency.dependenciesAreEqual(left.get(i), right.get(i))) {
				return true;
			}
		}

		return false;
	}

	public void load(IFileStore file) throws Exception {
		try (InputStream stream = file.openInputStream(EFS.NONE, null)) {
			load(stream);
			// The source is recorded only after a successful load.
			sourceFile = file;
		}
	}

	public void load(IFile file) throws Exception {
		try (InputStream stream = file.getContents()) {
			load(stream);
			sourceFile = file;
		}
	}

	/**
	 * Instantiates all additional IConfigurationElements for the org.nordador.orqa.task.serialisation extension point.
	 * <p>
	 * This method has a <strong>SIDE EFFECT</strong>: IConfigurationElements that failed to initialise will be logged
	 * as an error, but no exception will be thrown!
	 *
	 * @return a {@link Map} where the keys are the IDs of the respective IConfigurationElements, with their required
	 *         {@link ITaskSerialiser} instances as values.
	 */
	public static synchronized Map<String, ITaskSerialiser> getAdditionalTaskSerialisers() {
		// Built once and cached; if no extension registry is available, the empty map stays cached
		// for the life of the class. Elements that fail to load are skipped, and a later element
		// with the same id replaces an earlier one.
		if (additionalTaskSerialisers == null) {
			additionalTaskSerialisers = new HashMap<>();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry != null) {
				IConfigurationElement[] configElements = registry.getConfigurationElementsFor("org.nordador.orqa.task.serialisation");
				for (IConfigurationElement configElement : configElements) {
					try {
						ITaskSerialiser taskSerialiser = (ITaskSerialiser) configElement.createExecutableExtension("class");
						String id = configElement.getAttribute("id");
						additionalTaskSerialisers.put(id, taskSerialiser);
					} catch (CoreException e) {
						LOG.error(e.getClass().getSimpleName(), e);
					}
				}
			}
		}
		return additionalTaskSerialisers;
	}

	/**
	 * Converts an input stream into its corresponding test step. Returns the test step index of the test step
	 * containing the given file offset.
	 */
	protected static int fileOffsetToStepNumber(int fileOffset, InputStream inputStream) throws Exception {
		TaskInputStream taskInputStream = new TaskInputStream(inputStream);
		// Use the XML serialiser if the stream looks like XML
		if (taskInputStream.isXml()) {
			return new XmlTaskSerialiser().fileOffsetToStepNumber(fileOffset, taskInputStream);
		} else {
			// Each serialiser failure is logged and the next one is tried; if none succeeds, or
			// none is registered, the exception below is thrown.
			for (ITaskSerialiser taskSerialiser : getAdditionalTaskSerialisers().values()) {
				try {
					return taskSerialiser.fileOffsetToStepNumber(fileOffset, taskInputStream);
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);
				}
			}
		}
		throw new Exception("Task Serialisation Unsupported");
	}

	void load(InputStream stream) throws Exception {
		IFileStore projectRoot = ExecutionShell.getRootStore();
		TaskInputStream taskInputStream = new TaskInputStream(stream);
		String serialisationFormat = null;
		TaskModel model = null;
		// Use the XML serialiser if the stream looks like XML, otherwise try the additional serialisers
		if (!taskInputStream.isXml()) {
			// Serialisers are tried in the map's iteration order, which a HashMap does not define.
			// The first one that returns without throwing ends the search; if it returned null,
			// the exception below is thrown.
			for (Map.Entry<String, ITaskSerialiser> taskSerialiser : getAdditionalTaskSerialisers().entrySet()) {
				try {
					model = taskSerialiser.getValue().deserialize(taskInputStream, projectRoot);
					serialisationFormat = taskSerialiser.getKey();
					break;
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);
				}
			}
			if (model == null) {
				throw new Exception("Task Serialisation Unsupported");
			}
		} else {
			model = new XmlTaskSerialiser().deserialize(taskInputStream, projectRoot);
			serialisationFormat = XmlTaskSerialiser.SERIALIASATION_ID;
		}

		setDescription(model.getDescription());
		setParameters(model.getParameters());
		setMetadata(model.getMetadata());
		setPrerequisites(model.getPrerequisites());
		setDependencies(model.getDependencies());
		setChildren(model.getChildren());

		setSpecification(model.getSpecification());

		// The specification is raised to the current one only when no migration is needed and the
		// file is not from a newer specification; a newer file keeps its own value.
		if (!TaskMigrator.needsMigrating(this) && !isSpecificationNewerThanCurrent()) {
			setSpecification(CURRENT_SPECIFICATION);
		}

		serialisationId = serialisationFormat;
		// The setters above may have marked the model dirty; a freshly loaded model starts clean.
		setDirty(false);
	}

	public void save(IFile file) throws Exception {
		// Writes even if the workspace copy is out of sync, and keeps local history, per the
		// IFile.setContents flags.
		file.setContents(save(), true, true, null);
	}

	public void save(IFileStore file) throws Exception {
		byte[] contents = serialise(null, false);
		try (OutputStream outputStream = file.openOutputStream(EFS.NONE, null)) {
			outputStream.write(contents);
		}
	}

	byte[] serialise(IFileStore projectRoot, boolean retainSerialisationFormat) throws Exception {
		ITaskSerialiser serialiser = null;
		String newSerialisationId = null;
		if (retainSerialisationFormat) {
			newSerialisationId = serialisationId;
		} else if (TaskPreferences.isAlternateSerialisationEnabled()) {
			String serialiserId = TaskPreferences.getStore().getString(TaskPreferences.TASK_SERIALIZATION_FORMAT);
			// The preference must carry the "task.serialization." prefix; for example
			// "task.serialization.foo" selects the serialiser registered with id "foo". Any other
			// value leaves the id null.
			if (serialiserId.startsWith(TaskPreferences.TASK_SERIALIZATION_ID_PREFIX)) {
				newSerialisationId = serialiserId.substring(TaskPreferences.TASK_SERIALIZATION_ID_PREFIX.length());
			}
		}
		serialiser = getAdditionalTaskSerialisers().get(newSerialisationId);

		// use default xml serialisation if either no serialisation format is
		// specified or the serialisation prefence is selected but the Serialiser
		// class is no longer available
		if (serialiser == null) {
			// An unknown or absent id falls back to XML, and the model then records "xml" as its
			// format.
			serialiser = new XmlTaskSerialiser();
			newSerialisationId = XmlTaskSerialiser.SERIALIASATION_ID;
		}
		if (projectRoot == null) {
			projectRoot = ExecutionShell.getRootStore();
		}
		byte[] bytes = serialiser.serialize(this, projectRoot);
		serialisationId = newSerialisationId;
		// The model is marked clean and saved as soon as the bytes are produced, before the caller
		// has written them anywhere.
		setDirty(false);
		updateSavedState();
		return bytes;
	}

	public InputStream save() throws Exception {
		return new ByteArrayInputStream(serialise(null, false));
	}

	public void clearSavedState() {
		lastSaveState = null;
	}

	/**
	 * Marks the current state as saved.
	 */
	public void updateSavedState() {
		// Before enableHistory has run the snapshot is null, so this records null.
		lastSaveState = currentStateCache;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
		// The old value passed is always the negation of the new one, so listeners are notified on
		// every call, even when the flag did not change.
		firePropertyChange(PROP_DIRTY, !isDirty, isDirty);
	}

	@Override
	protected void reportModelChange() {
		// Only enableHistory or adding a listener switches tracking on; until then setters report
		// nothing. Without history, every reported change marks the model dirty.
		if (!changeTrackingEnabled) {
			return;
		}
		if (undoHistory != null) {
			if (hasChangedFromState(currentStateCache)) {
				saveStateToUndoHistory();
			}
			// Dirtiness is decided by identity: the model is clean only while the current snapshot
			// is the very object recorded at the last save. For example, save, edit once and undo
			// once; undo makes the saved snapshot current again, so the model reports clean.
			setDirty(currentStateCache != lastSaveState);
		} else {
			setDirty(true);
		}
	}

	/**
	 * If the current model specification is older than this version, it's probably a good idea to save the model with
	 * the newer specification and the corresponding structure. Just noting, since there could be potential risk in
	 * doing it automatically.
	 */
	public boolean isSpecificationOlderThanCurrent() {
		// A missing specification counts as older than the current one, never as newer.
		if (compareSpecifications(CURRENT_SPECIFICATION, getSpecification()) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * If the current model specification is newer than this version, it could lead to issues.
	 */
	public boolean isSpecificationNewerThanCurrent() {
		if (compareSpecifications(CURRENT_SPECIFICATION, getSpecification()) < 0) {
			return true;
		}
		return false;
	}

	private static int compareSpecifications(String specification1, String specification2) {
		if (specification1 == null && specification2 == null) {
			return 0;
		} else if (specification1 == null) {
			return -1;
		} else if (specification2 == null) {
			return 1;
		}

		// Segments are compared as integers when both parse, otherwise as strings. For example,
		// "1.10" against "1.9" is positive because 10 > 9, and "1.1" against "1.1.0" is negative
		// because, with equal shared segments, the shorter one sorts first. Only the sign of the
		// result is meaningful. A null specification sorts before any other.
		String[] segments1 = specification1.split("\\.");
		String[] segments2 = specification2.split("\\.");
		int segmentResult = 0;

		for (int i = 0; i < segments1.length && i < segments2.length; i++) {
			segmentResult = 0;
			String segment1 = segments1[i];
			String segment2 = segments2[i];

			try {
				Integer n1 = Integer.valueOf(segment1);
				Integer n2 = Integer.valueOf(segment2);
				segmentResult = Integer.compare(n1, n2);
			} catch (Exception e) {
				segmentResult = segment1.compareTo(segment2);
			}

			if (segmentResult != 0) {
				return segmentResult;
			}

		}
		if (segments2.length > segments1.length) {
			return -1;
		} else if (segments1.length > segments2.length) {
			return 1;
		}
		return 0;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specificationVersion) {
		this.specification = specificationVersion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// An empty description is stored as null, so empty and absent compare as equal in change
		// detection.
		if ("".equals(description)) {
			description = null;
		}
		this.description = description;
		reportModelChange();
	}

	public List<String> getParameters() {
		return parameters;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
		reportModelChange();
	}

	public List<TaskPrerequisite> getPrerequisites() {
		return prerequisites;
	}

	public void setPrerequisites(List<TaskPrerequisite> prerequisites) {
		this.prerequisites = prerequisites;
		reportModelChange();
	}

	public List<TaskDependency> getDependencies() {
		return dependencies;
	}

	public void setDependencies(List<TaskDependency> dependencies) {
		this.dependencies = dependencies;
		reportModelChange();
	}

	public List<DependencyDefinition> getDependencyDefinitions() {
		List<DependencyDefinition> result = new ArrayList<>();

		if (dependencies == null) {
			return result;
		}

		for (TaskDependency dependency : dependencies) {
			result.add(dependency.toDependencyDefinition());
		}

		return result;
	}

	public Map<String, TaskParameter> getMetadata() {
		if (metadata == null) {
			return null;
		}

		Map<String, TaskParameter> result = new HashMap<>();
		for (Map.Entry<String, TaskParameter> entry : metadata.entrySet()) {
			// Returns copies of the entries, so edits to the result do not reach the model;
			// setMetadata, by contrast, keeps the map it is given.
			result.put(entry.getKey(), entry.getValue().copy());
		}
		return result;
	}

	public void setMetadata(Map<String, TaskParameter> metadata) {
		this.metadata = metadata;
		reportModelChange();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
		// Adding a listener also turns change reporting on; removing the last listener does not
		// turn it off.
		changeTrackingEnabled = true;
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			return;
		}
		changeSupport.removePropertyChangeListener(listener);
	}

	private void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		if (changeSupport == null) {
			return;
		}
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	private IFile fileStoreToIFile(IFileStore fileStore) {
		IFileStore projectStore = ProjectManager.getDefaultInstance().getProjectStore();
		if (!projectStore.isParentOf(fileStore)) {
			return null;
		}
		List<String> segments = new LinkedList<>();
		// Walks upward until the project store itself is reached, collecting names from the leaf.
		// For example, a store at project/a/b.task yields "a/b.task", resolved relative to the
		// project. Stores outside the project give null.
		while (projectStore.isParentOf(fileStore)) {
			segments.add(0, fileStore.getName());
			fileStore = fileStore.getParent();
		}
		StringBuilder path = new StringBuilder();
		for (String segment : segments) {
			if (path.length() > 0) {
				path.append("/");
			}
			path.append(segment);
		}
		IFile relativeFile = ProjectManager.getDefaultInstance().getProject().getFile(Path.fromPortableString(path.toString()));
		return relativeFile;
	}

	/**
	 * Retrieve the corresponding {@link IFile} for the model if available.
	 *
	 * @return the corresponding {@link IFile} for the model if available or null.
	 */
	private IFile getSourceIFile() {
		if (sourceFile instanceof IFile) {
			return (IFile) sourceFile;
		} else if (sourceFile instanceof IFileStore) {
			return fileStoreToIFile((IFileStore) sourceFile);
		}
		return null;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPropertySource.class) {
			return adapter.cast(new TaskModelPropertySource(this));
		}
		IFile file = null;
		// A file-type adapter registered for the file's extension is asked first; when there is
		// none, or it returns null, the source file itself is returned if it is of the requested type.
		if (adapter == IFile.class || adapter == FileDefinitionReference.class) {
			file = getSourceIFile();
			if (file != null) {
				String fileExtension = file.getFileExtension();
				if (fileExtension != null && !fileExtension.isEmpty()) {
					IAdapterFactory fileTypeAdapter = ExecutionRegistry.getDefaultInstance().getFileTypeAdapter(fileExtension);
					if (fileTypeAdapter != null) {
						T fileTypeAdapterResult = fileTypeAdapter.getAdapter(this, adapter);
						if (fileTypeAdapterResult != null) {
							return fileTypeAdapterResult;
						}
					}
				}
				if (adapter.isInstance(file)) {
					return adapter.cast(file);
				}
			}
		}
		return null;
	}

	/**
	 *
	 * A JAXB independent XML InputStream which already reads ahead into its buffer during its instantiation to check if
	 * the input stream is XML. See {@link #isXml} for details.
	 *
	 *
	 */
	public static class TaskInputStream extends InputStream {

		private static final String PREAMBLE_PREFIX = "<?xml";
		private static final String TASK_PREFIX = "<task";

		private final BufferedInputStream inputStream;
		private final Queue<Integer> buffer = new LinkedList<>();

		private final boolean xml;

		public TaskInputStream(InputStream inputStream) throws IOException {
			this.inputStream = new BufferedInputStream(inputStream);
			/**
			 * Fill the Buffer with required amount of input and check, if either the Preamble prefix or the task
			 * prefixes match.
			 */
			StringBuilder buffer = new StringBuilder();
			// Reads at most five characters, since both prefixes are five long, and stops early at
			// a newline or the end of the stream. Every value read, including the newline or -1,
			// is queued so read() hands it back before reading on.
			while (buffer.length() < Math.max(PREAMBLE_PREFIX.length(), TASK_PREFIX.length())) {
				int c = inputStream.read();
				this.buffer.add(c);
				// Also stop the read, if either a next-line delimiter or the end of stream is reached
				if (c == '\n' || c == -1) {
					break;
				}
				buffer.append((char) c);
			}
			// The match is exact from the first character, so a stream with whitespace or any
			// other byte before "<?xml" or "<task" is treated as not XML.
			this.xml = buffer.toString().startsWith(PREAMBLE_PREFIX) || buffer.toString().startsWith(TASK_PREFIX);
		}

		/**
		 *
		 * @return Whether the InputStream starts with the <code>&lt;?xml</code> or <code>&lt;task</code> Strings.
		 */
		public boolean isXml() {
			return xml;
		}

		@Override
		public int read() throws IOException {
			if (!buffer.isEmpty()) {
				return buffer.poll();
			} else {
				return inputStream.read();
			}
		}

		@Override
		public long skip(long n) throws IOException {
			// Not impleted. Throws an IOException.
			throw new IOException();
		}

		@Override
		public void close() throws IOException {
			inputStream.close();
		}
	};
}
