/*
 * Shows a task's dependencies as editable tree tables, one tab per registered dependency provider,
 * and keeps them in step with the TaskModel. Rows are grouped by provider type string. The
 * constructor loads the rows from the model. Table edits call dependenciesChanged, which strips
 * blank rows and writes the editor's lists back to the model only when they differ from it. Each
 * tab caches transitive trees and validation results per dependency row; background threads fill
 * these caches and then ask the display thread to refresh the table. refresh reloads the tables
 * from the model if the two have diverged, then drops cache entries that no longer match any row.
 */
package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.dependencies.DependencyManager;
import org.nordador.orqa.core.execution.dependencies.DependencyNotFoundException;
import org.nordador.orqa.core.execution.dependencies.DependencyTreeNode;
import org.nordador.orqa.core.execution.dependencies.IDependencyCoordinates;
import org.nordador.orqa.core.execution.dependencies.IDependencyProvider;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.ui.ColourUtils;
import org.nordador.orqa.core.ui.MenuUtils;
import org.nordador.orqa.core.ui.MnemonicGenerator;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.task.TaskDependency.TaskDependencyExclusion;

public class TaskDependenciesForm extends Composite {
	private static final Logger LOG = Logger.getLogger(TaskDependenciesForm.class);

	/**
	 * Shared placeholder returned while a background validation runs. Its success flag is false,
	 * so the Resolved Dependency column shows "Resolving..." with the invalid tint until the real
	 * result replaces it.
	 */
	private static final ValidationResult VALIDATION_PENDING = new ValidationResult("Resolving...", false);
	private CTabFolder tabFolder;
	
	/**
	 * Keyed by provider type. The LinkedHashMap keeps provider iteration order, which is also the
	 * order in which the tabs were created.
	 */
	private Map<String, DependencyTable> dependencyTabs = new LinkedHashMap<>();
	/**
	 * Set by the selection listener and by the constructor; getActiveTable matches it against each
	 * tab by identity.
	 */
	private CTabItem currentTab = null;
	
	private TaskModel model;
	
	ColourUtils.ColourCache colourCache = new ColourUtils.ColourCache();
	
	/**
	 * Disposes the widget tree first, then releases the colours handed out by colourCache for the
	 * tint columns.
	 */
	public void dispose() {
		super.dispose();
		
		colourCache.dispose();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param model
	 */
	public TaskDependenciesForm(Composite parent, TaskModel model) {
		super(parent, SWT.NONE);
		
		this.model = model;
		
		GridLayout rootLayout = new GridLayout(1, false);
		rootLayout.marginWidth = 0;
		rootLayout.marginHeight = 0;
		setLayout(rootLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setFont(parent.getFont());
		
		tabFolder = new CTabFolder(this, SWT.BOTTOM);
		tabFolder.marginHeight = 0;
		tabFolder.marginWidth = 0;
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		MenuUtils.addTabMenuListener(tabFolder);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				currentTab = tabFolder.getSelection();
			};
		});
		
		// Each DependencyTable constructor adds its own tab to tabFolder, so tab index order
		// follows provider iteration order.
		for (IDependencyProvider dependencyProvider : DependencyManager.getDependencyProviders().values()) {

			DependencyTable dependencyTable = new DependencyTable(dependencyProvider);
			dependencyTabs.put(dependencyProvider.getType(), dependencyTable);
		}
		
		// With zero or one provider, the tab strip is hidden by giving it zero height.
		if (dependencyTabs.size() <= 1) {
			tabFolder.setTabHeight(0);
		}
		
		// Loads only supported types (false). Dependencies of unregistered types are not shown,
		// but setModelTaskDependencies keeps them because it reads the model with
		// includeUnsupported set to true.
		setTableInputs(getTaskDependenciesFromModel(model, false));
		// No providers means no tab items, so getItem(0) is only reached when at least one tab
		// exists.
		if (!dependencyTabs.isEmpty()) {
			currentTab = tabFolder.getItem(0);
			tabFolder.setSelection(currentTab);
		}
	}

	class DependencyTable {
		private final CTabItem tab;
		private final TableControl<Object> dependenciesTable;
		
		/**
		 * Both caches are read on the UI thread and written by worker threads, so every access
		 * synchronizes on the map itself.
		 */
		private final Map<TaskDependency, List<?>> transitiveDependencyCache = new HashMap<>();
		private final Map<TaskDependency, ValidationResult> taskDependencyValidationCache = new HashMap<>();

		
		public DependencyTable(IDependencyProvider dependencyProvider) {
			this.tab = EditorUtils.createTab(dependencyProvider.getTypeDisplayName(), tabFolder);
			Composite parent = (Composite)tab.getControl();
			
			// Defines the tree. Top-level rows are TaskDependency objects. Their children are
			// transitive DependencyTreeNode objects, placeholders or exceptions, followed by
			// exclusions.
			dependenciesTable = new TableControl<Object>(parent, SWT.BORDER, true) {

				@Override
				protected Object newElementInstance(Object parentElement) {
					// A null parent means a top-level row, so a new dependency of this tab's
					// provider type is created. Under a dependency, a new exclusion is created.
					// Any other parent yields null.
					if (parentElement == null) {
						return new TaskDependency(dependencyProvider.getType(), true);
					} else if (parentElement instanceof TaskDependency) {
						return new TaskDependencyExclusion();
					}
					return null;
				}

				@Override
				protected String newElementInstanceDisplayName(Object element) {
					if (element instanceof TaskDependency) {
						return "dependency";
					} else if (element instanceof TaskDependencyExclusion) {
						return "exclusion";
					}
					return null;
				}
				
				@Override
				protected Collection<Object> getChildNodes(Object node) {
					List<Object> result = new ArrayList<>();
					if (node instanceof TaskDependency) {
						TaskDependency dependency = ((TaskDependency)node);
						if (dependency.getIncludeTransitiveDependencies()) {
							// Transitives are fetched only when the row's flag is set, and they
							// are listed before the exclusions. The list may be a single
							// LoadingTransitivesNode or a single Throwable instead of tree nodes.
							result.addAll(getTransitiveDependencyNodes(dependency));
						}
						result.addAll(dependency.getExclusions());
					} else if (node instanceof DependencyTreeNode) {
						// A DependencyTreeNode lists its own transitives, so the tree expands
						// recursively as deep as the resolved tree goes.
						result.addAll(((DependencyTreeNode)node).getTransitiveDependencies());
					}
					return result;
				}
				
				@Override
				protected boolean canHaveChildren(Object node) {
					// Exclusions, placeholders and exceptions are always leaves.
					if (!(node instanceof TaskDependency) && !(node instanceof DependencyTreeNode)) {
						return false;
					}

					return true;
				}
				
				@Override
				protected void removeChildNode(Object nodeToRemove, Object parentNode) {
					// Only an exclusion under a dependency can be removed this way. After removal,
					// blanks are stripped and the model is synced.
					if (parentNode instanceof TaskDependency && nodeToRemove instanceof TaskDependencyExclusion) {
						((TaskDependency)parentNode).removeExclusion((TaskDependencyExclusion)nodeToRemove);
						
						dependenciesChanged(true);
					}
				}

				@Override
				protected void addChildNode(Object nodeToAdd, Object parentNode, int insertionIndex) {
					if (parentNode instanceof TaskDependency && nodeToAdd instanceof TaskDependencyExclusion) {
						((TaskDependency)parentNode).addExclusion((TaskDependencyExclusion)nodeToAdd, insertionIndex);
						
						// Passes false, so blank rows are left in the live table at this point.
						// The model comparison still works on blank-free copies.
						dependenciesChanged(false);
					}
				}
			};
			dependenciesTable.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
			GridData dependenciesTableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
			dependenciesTable.setLayoutData(dependenciesTableLayoutData);
			
			dependenciesTable.enableEditingSupport(TaskDependency.class);

			// Read-only label column whose text depends only on the element's class.
			dependenciesTable.new Column("Type", SWT.LEFT, 1, 150) {
				@Override
				protected String getText(Object element) {
					if (element instanceof TaskDependency) {
						return "Dependency";
					} else if (element instanceof TaskDependencyExclusion) {
						return "Exclusion";
					} else if (element instanceof DependencyTreeNode) {
						return "Transitive";
					} else if (element instanceof Exception) {
						return "Error";
					} else if (element instanceof LoadingTransitivesNode) {
						return "Resolving Transitives...";
					} else {
						return "";
					}
				}
				@Override
				protected void setText(Object element, String value) {}
				@Override
				protected boolean canEdit(Object element) {
					return false;
				}
				
				@Override
				protected Color getBackgroundColor(Object element, Color defaultBackgroundColor) {
					// User-entered rows keep the default colour; derived rows (transitives,
					// errors, placeholders) get the disabled tint.
					if (element instanceof TaskDependency || element instanceof TaskDependencyExclusion) {
						return defaultBackgroundColor;
					} else {
						//color label differently
						return colourCache.getDisabledTint(defaultBackgroundColor);
					}
				}
			};
			
			// One column per coordinate property. A property with an entry in
			// multiChoiceProperties gets a combo with those display values; otherwise get returns
			// null.
			Map<String, LinkedHashMap<String, String>> multiChoiceProperties = dependencyProvider.getMultiChoiceProperties();
			for (String property : dependencyProvider.getCoordinatePropertyNames()) {
				LinkedHashMap<String, String> comboDisplayValues = multiChoiceProperties.get(property);
				dependenciesTable.new Column(dependencyProvider.getCoordinatePropertyDisplayName(property), SWT.LEFT, 1, 150, comboDisplayValues, false) {
					
					@Override
					protected String getText(Object element) {
						
						if (element instanceof TaskDependency) {
							TaskDependency dependency = (TaskDependency)element;
							String result = dependency.getProperty(property);
							// A stored null means "use the provider default", so the default is
							// what gets shown.
							if (result == null) {
								result = dependencyProvider.getCoordinatePropertyDefault(property);
							}
							return result;
						} else if (element instanceof TaskDependencyExclusion) {
							TaskDependencyExclusion exclusion = (TaskDependencyExclusion)element;
							String result = exclusion.getProperty(property);
							if (result == null) {
								result = dependencyProvider.getCoordinatePropertyDefault(property);
							}
							return result;
						} else if (element instanceof DependencyTreeNode) {
							DependencyTreeNode node = (DependencyTreeNode)element; 
							// Resolved coordinates are shown as returned, with no default
							// substitution.
							return node.getDependencyCoordinates().getProperty(property);
						} else {
							return "";
						}
					}
	
					@Override
					protected void setText(Object element, String value) {
						
						// Equal-to-default values are stored as null. For example, if the default
						// is "jar" and the user enters "jar", the property is cleared, and getText
						// still displays "jar".
						String defaultValue = dependencyProvider.getCoordinatePropertyDefault(property);
						if (Objects.equals(value, defaultValue)) {
							//do not store if defaulting to the same value
							value = null;
						}
						
						if (element instanceof TaskDependency) {
							((TaskDependency)element).setProperty(property, value);
						} else if (element instanceof TaskDependencyExclusion) {
							((TaskDependencyExclusion)element).setProperty(property, value);
						} else {
							return;
						}
						
						// Blank rows are stripped here. A dependency whose coordinates have all
						// been cleared disappears from the table before the model sync.
						dependenciesChanged(true);
					}
					
					@Override
					protected boolean canEdit(Object element) {
						if (element instanceof TaskDependency || element instanceof TaskDependencyExclusion) {
							return true;
						}
						return false;
					}
					
					@Override
					protected Color getBackgroundColor(Object element, Color defaultBackgroundColor) {
						if (!canEdit(element)) {
							//color label differently
							return colourCache.getDisabledTint(defaultBackgroundColor);
						} else {
							return defaultBackgroundColor;
						}
					}
				};			
			}
	
			// Combo limited to "true" and "false", and editable only on top-level dependency rows.
			dependenciesTable.new Column("Include Transitives", SWT.LEFT, 1, 160, new String[]{"true", "false"}, true) {
				
				@Override
				protected String getText(Object element) {
					
					if (element instanceof TaskDependency) {
						TaskDependency dependency = (TaskDependency)element;
						return Boolean.toString(dependency.getIncludeTransitiveDependencies()).toLowerCase();						
					} else {
						return "";
					}
				}

				@Override
				protected void setText(Object element, String value) {
					if (element instanceof TaskDependency) {
						// Any value other than "true" (ignoring case) turns the flag off.
						boolean includeUpstreams = Boolean.TRUE.toString().equalsIgnoreCase(value);
						
						((TaskDependency)element).setIncludeTransitiveDependencies(includeUpstreams);
						
						// Toggling this changes what getChildNodes returns, because transitives
						// are only fetched while the flag is set.
						dependenciesChanged(true);
					}
				}
				
				@Override
				protected Color getBackgroundColor(Object element, Color defaultBackgroundColor) {
					if (!(element instanceof TaskDependency)) {
						return colourCache.getDisabledTint(defaultBackgroundColor);
					} else {
						return defaultBackgroundColor;
					}
				}
				
				@Override
				protected boolean canEdit(Object element) {
					return element instanceof TaskDependency;
				};
			};
			
			dependenciesTable.new Column("Resolved Dependency", SWT.LEFT, 4, 350, false) {
				
				@Override
				protected String getText(Object element) {
					
					// Exception leaves from a failed transitive resolution show their message
					// here; the Type column labels them "Error".
					if (element instanceof Throwable) {
						return ExceptionMessages.getExceptionMessage((Throwable)element);
					} else if (!(element instanceof TaskDependency)) {
						return "";
					} else {
						TaskDependency dependency = (TaskDependency)element;
						// Incomplete rows show nothing and never start a validation thread,
						// because the cache lookup is reached only after this check.
						if (!hasMandatoryProperties(dependency)) {
							return "";
						}
						ValidationResult validationResult = getDependencyValidationResult(dependency);
						return validationResult != null ? validationResult.message : "";
					}
				}
				
				@Override
				protected Color getBackgroundColor(Object element, Color defaultBackgroundColor) {
					
					if (!(element instanceof TaskDependency)) {
						return colourCache.getDisabledTint(defaultBackgroundColor);
					} else {
						TaskDependency dependency = (TaskDependency)element;
						if (!hasMandatoryProperties(dependency)) {
							return defaultBackgroundColor;
						}
						ValidationResult validationResult = getDependencyValidationResult(dependency);
						// A failed result, including the pending placeholder, gets the invalid
						// tint. A null or successful result keeps the default colour.
						if (validationResult != null && !validationResult.success) {
							return colourCache.getInvalidExpressionTint(defaultBackgroundColor);
						}
						return defaultBackgroundColor;
					}
				}
				@Override
				protected void setText(Object element, String value) {}
				@Override
				protected boolean canEdit(Object element) {
					return false;
				}
			};
			
			// Assigns mnemonics to this tab's controls, skipping characters already used elsewhere
			// in the shell.
			MnemonicGenerator mnemonicGenerator = new MnemonicGenerator(parent);
			mnemonicGenerator.identifyUsedCharacters(getShell());
			mnemonicGenerator.generateMnemonics();
		}
		
		/**
		 * Returns the cached children for a dependency. The first request for a given key stores a
		 * single LoadingTransitivesNode and starts a worker thread. The worker later replaces it
		 * with the resolved tree, an empty list when the artifact is not found, or a one-element
		 * list holding the Throwable.
		 */
		final List<?> getTransitiveDependencyNodes(TaskDependency dependency) {
			if (dependency == null) {
				return Collections.emptyList();
			}
			
			// The cache is keyed on a copy of the row. Lookups depend on TaskDependency equality,
			// so a row whose coordinates change maps to a new entry and starts a new resolution.
			TaskDependency cacheKey = dependency.copy();
			synchronized (transitiveDependencyCache) {
				// The check and the placeholder put share one lock, so concurrent requests for the
				// same key start only one thread.
				if (!transitiveDependencyCache.containsKey(cacheKey)) {
					transitiveDependencyCache.put(cacheKey, Arrays.asList(new LoadingTransitivesNode()));
					new Thread() {
						public void run() {
							
							List<?> result;
							try {
								result = DependencyManager.getDependencyTreeForArtifact(cacheKey.toDependencyDefinition());
							} catch (DependencyNotFoundException e) {
								result = Collections.emptyList();
							} catch (Throwable e) {
								result = Arrays.asList(e);
								LOG.error(e.getLocalizedMessage());
							}
							
							synchronized (transitiveDependencyCache) {
								DependencyTable.this.transitiveDependencyCache.put(cacheKey, result);
							}
							
							// syncExec blocks the worker until the UI thread has run the refresh.
							// The disposed check covers a form that was closed while resolution
							// was running.
							dependenciesTable.getDisplay().syncExec(new Runnable() {
								public void run() {
									if (!dependenciesTable.isDisposed()) {
										dependenciesTable.refresh();
									}
								}
							});
						}
					}.start();
				}
			}
			// Read again under the lock, because the worker may already have replaced the
			// placeholder. The result is null only if the entry was removed between the two
			// synchronized blocks.
			List<?> result;
			synchronized (transitiveDependencyCache) {
				result = transitiveDependencyCache.get(cacheKey);
			}
			if (result == null) {
				return Collections.emptyList();
			} else {
				return result;
			}
		}
		
		public CTabItem getTab() {
			return tab;
		}
		
		public TableControl<Object> getDependencyTable() {
			return dependenciesTable;
		}
		
		/**
		 * Same lazy pattern as the transitive cache. The first call for a key returns
		 * VALIDATION_PENDING, and later calls return whatever the worker has stored. The check,
		 * put and read all happen inside one synchronized block.
		 */
		final ValidationResult getDependencyValidationResult(TaskDependency dependency) {
			if (dependency == null) {
				return null;
			}
			
			TaskDependency cacheKey = dependency.copy();
			synchronized (taskDependencyValidationCache) {

				if (!taskDependencyValidationCache.containsKey(cacheKey)) {
					taskDependencyValidationCache.put(cacheKey, VALIDATION_PENDING);
					new Thread() {
						public void run() {
							
							// The artifact query runs outside the lock, so the UI thread can keep
							// reading the cache while a slow query is in progress.
							ValidationResult validationResult = validateDependency(cacheKey);
							
							synchronized (taskDependencyValidationCache) {
								DependencyTable.this.taskDependencyValidationCache.put(cacheKey, validationResult);
								
								// asyncExec is used here because the worker holds the cache lock;
								// the UI thread runs the refresh later without the worker waiting
								// for it.
								dependenciesTable.getDisplay().asyncExec(new Runnable() {
									public void run() {
										if (!dependenciesTable.isDisposed()) {
											dependenciesTable.refresh();
										}
									}
								});
							}
						}
					}.start();
				}
					
				return taskDependencyValidationCache.get(cacheKey);
			}
		}
		
		/**
		 * Keeps only the cache entries whose keys equal a current row of this tab. The rows are
		 * compared as blank-free copies, relying on TaskDependency equals and hashCode. refresh
		 * calls this after reloading the inputs.
		 */
		public void purgeUnusedCacheEntries() {
			
			HashSet<TaskDependency> taskDependencies = new HashSet<>(getTaskDependenciesFromTab(this));
			
			synchronized (transitiveDependencyCache) {
				
				// Iterates over a snapshot of the keys, because removing from a HashMap while
				// iterating its key set directly would throw ConcurrentModificationException.
				for (TaskDependency cacheKey : new ArrayList<>(transitiveDependencyCache.keySet())) {
					if (!taskDependencies.contains(cacheKey)) {
						transitiveDependencyCache.remove(cacheKey);
					}
				}
			}
			
			synchronized (taskDependencyValidationCache) {
				
				for (TaskDependency cacheKey : new ArrayList<>(taskDependencyValidationCache.keySet())) {
					if (!taskDependencies.contains(cacheKey)) {
						taskDependencyValidationCache.remove(cacheKey);
					}
				}
			}
		}
		
		/**
		 * Emptying both caches makes the next paint re-resolve and re-validate every row from
		 * scratch.
		 */
		public void clearCache() {
			synchronized (taskDependencyValidationCache) {
				taskDependencyValidationCache.clear();
			}
			synchronized (transitiveDependencyCache) {
				transitiveDependencyCache.clear();
			}
		}
	}
	

	/**
	 * message fills the Resolved Dependency cell; success decides whether the invalid tint is
	 * applied.
	 */
	static class ValidationResult {
		public final String message;
		public final boolean success;
		
		public ValidationResult(String message, boolean success) {
			this.message = message;
			this.success = success;
		}
	}
	
	/**
	 * Marker element, recognised by instanceof, that stands in the child list while transitives
	 * are resolving.
	 */
	static class LoadingTransitivesNode {
		private LoadingTransitivesNode() {}
	}
	
	/**
	 * Returns null for incomplete rows. Otherwise it queries the artifact: on success the message
	 * is the coordinates' display name, and any Exception becomes a failed result carrying the
	 * exception's message.
	 */
	private static ValidationResult validateDependency(TaskDependency dependency) {
		
		if (dependency == null || !dependency.hasMandatoryProperties()) {
			return null;
		}
		else {
			try {
				IDependencyCoordinates coordinates = DependencyManager.queryArtifact(dependency.toDependencyDefinition());
				return new ValidationResult(coordinates.getDisplayName(), true);
			} catch (Exception e) {
				return new ValidationResult(ExceptionMessages.getExceptionMessage(e), false);
			}
		}
	}
	
	
	/**
	 * Returns null when there are no tabs or no tab matches currentTab.
	 */
	public TableControl<Object> getActiveTable() {
		
		for (DependencyTable dependencyTab : dependencyTabs.values()) {
			if (currentTab == dependencyTab.getTab()) {
				return dependencyTab.getDependencyTable();
			}
		}
		
		return null;
	}

	/**
	 * Each table receives a copy from getDependenciesCopy, with blank rows and exclusions removed.
	 * A tab type missing from the map gets a null input. The raw cast lets the typed list serve as
	 * the table's Object input.
	 */
	public void setTableInputs(Map<String, List<TaskDependency>> input) {
		
		input = getDependenciesCopy(input);
		
		for (Entry<String, DependencyTable> dependencyTab : dependencyTabs.entrySet()) {
			
			TableControl<Object> table = dependencyTab.getValue().getDependencyTable();
			List<Object> tableInput = (List)input.get(dependencyTab.getKey());
			
			table.setInput(tableInput);
		}
	}
	
	/**
	 * The order matters. Caches are cleared first, the inputs are reloaded only if the model
	 * differs, blanks are stripped, and only then are stale cache entries purged. Purging last
	 * makes it compare against the final inputs.
	 */
	public void refresh(boolean clearCaches) {
		
		if (clearCaches) {
			for (DependencyTable dependencyTab : dependencyTabs.values()) {
				dependencyTab.clearCache();
			}
		}

		// When the editor already matches the model, the existing table input lists are kept
		// rather than replaced.
		if (haveDependenciesChanged()) {
			setTableInputs(getTaskDependenciesFromModel(model, false));
		}
		removeBlankDependenciesFromTable();

		for (DependencyTable dependencyTab : dependencyTabs.values()) {
			dependencyTab.purgeUnusedCacheEntries();
			dependencyTab.getDependencyTable().refresh();
		}
	}
	
	/**
	 * Called from the table edit hooks. The model is set only when the editor's blank-free lists
	 * differ from the model's.
	 */
	final void dependenciesChanged(boolean removeBlanks) {

		if (removeBlanks) {
			removeBlankDependenciesFromTable();
		}

		if (haveDependenciesChanged()) {
			setModelTaskDependencies(getTaskDependenciesFromEditor(), model);
		}
	}
	
	private boolean haveDependenciesChanged() {

		Map<String, List<TaskDependency>> editorDependencies = getTaskDependenciesFromEditor();
		Map<String, List<TaskDependency>> modelDependencies = getTaskDependenciesFromModel(model, false);
		
		// The editor map always holds every supported type, and the model map adds none when
		// includeUnsupported is false, so in practice this compares the supported type sets from
		// both sides.
		if (!editorDependencies.keySet().equals(modelDependencies.keySet())) {
			return true;
		}
		for (String type : modelDependencies.keySet()) {
			if (haveDependenciesChanged(editorDependencies.get(type), modelDependencies.get(type))) {
				return true;
			}
		}
		return false;
	}

	private static boolean haveDependenciesChanged(List<TaskDependency> a, List<TaskDependency> b) {

		if (a == null) {
			if (b != null && !b.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
		if (b == null) {
			if (a != null && !a.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
		
		// Both sides are copied with blanks removed before comparison. For example, editor [A,
		// blank] and model [A] both become one-element lists and compare equal.
		a = getDependenciesCopy(a);
		b = getDependenciesCopy(b);
		if (a.size() != b.size()) {
			return true;
		}
		// The comparison is positional, so reordering the same dependencies counts as a change.
		for (int i = 0; i < a.size(); i++) {
			TaskDependency dependencyA = a.get(i);
			TaskDependency dependencyB = b.get(i);
			if (!TaskDependency.dependenciesAreEqual(dependencyA, dependencyB)) {
				return true;
			}
		}
		return false;
	}
	
	static boolean hasMandatoryProperties(TaskDependency entry) {
		return entry != null && entry.hasMandatoryProperties();
	}

	/**
	 * Strips blank rows from each table's live input list and refreshes only the tables that
	 * actually changed.
	 */
	private void removeBlankDependenciesFromTable() {

		for (DependencyTable dependencyTab : dependencyTabs.values()) {
			List<TaskDependency> tableInput = (List)dependencyTab.getDependencyTable().getInput();
			boolean changed = removeBlankDependencies(tableInput);
			if (changed) {
				dependencyTab.getDependencyTable().refresh();
			}
		}
	}
	
	/**
	 * Mutates the list in place and returns true if any dependency or exclusion was removed. Each
	 * exclusion's blankness is judged against its parent's type.
	 */
	private static boolean removeBlankDependencies(List<TaskDependency> taskDependencies) {
		Iterator<TaskDependency> iterator = taskDependencies.iterator();
		boolean changed = false;
		while (iterator.hasNext()) {
			TaskDependency entry = iterator.next();
			if (entry == null || entry.isBlank()) {
				iterator.remove();
				changed = true;
				continue;
			}
			
			//also remove any partial exclusions
			for (TaskDependencyExclusion exclusion : entry.getExclusions()) {
				if (exclusion.isBlank(entry.getType())) {
					entry.removeExclusion(exclusion);
					changed = true;
				}
			}
		}
		return changed;
	}
	
	/**
	 * LinkedHashMap keeps the source key order, which later decides the order in which groups are
	 * flattened into the model.
	 */
	private static Map<String, List<TaskDependency>> getDependenciesCopy(Map<String, List<TaskDependency>> dependencies) {
		Map<String, List<TaskDependency>> result = new LinkedHashMap<>();
		for (Entry<String, List<TaskDependency>> entry : dependencies.entrySet()) {
			result.put(entry.getKey(), getDependenciesCopy(entry.getValue()));
		}
		return result;
	}
	
	/**
	 * Copies each row, then strips blanks, so the returned list never contains blank rows or blank
	 * exclusions.
	 */
	private static List<TaskDependency> getDependenciesCopy(List<TaskDependency> dependencies) {
		
		List<TaskDependency> listCopy = new ArrayList<>();
		for (TaskDependency dependency : dependencies) {
			listCopy.add(dependency.copy());
		}
		removeBlankDependencies(listCopy);
		
		return listCopy;
	}
	
	/**
	 * Guarantees a key for every registered type even when it has no dependencies, in provider
	 * order.
	 */
	private static Map<String, List<TaskDependency>> getEmptySupportedDependencyTypesMap() {
		Map<String, List<TaskDependency>> result = new LinkedHashMap<>();
		for (String type : DependencyManager.getDependencyProviders().keySet()) {
			result.put(type, new ArrayList<>());
		}
		return result;
	}

	/**
	 * Groups the model's dependencies by type, skipping null and blank entries. Unsupported types
	 * are skipped unless includeUnsupported is set; in that case they are added as new keys after
	 * the supported ones.
	 */
	private static Map<String, List<TaskDependency>> getTaskDependenciesFromModel(TaskModel model, boolean includeUnsupported) {
		
		Map<String, List<TaskDependency>> result = getEmptySupportedDependencyTypesMap();
		
		if (model.getDependencies() == null) {
			return result;
		}
		
		for (TaskDependency dependency : model.getDependencies()) {
			
			if (dependency == null || dependency.isBlank()) {
				continue;
			}
			
			if (!result.containsKey(dependency.getType())) {
				if (!includeUnsupported) {
					continue;
				}
				
				result.put(dependency.getType(), new ArrayList<>());
			} 
			
			// Blank exclusions are removed from the object returned by copy(), not from the
			// model's own entry.
			dependency = dependency.copy();
			for (TaskDependencyExclusion exclusion : dependency.getExclusions()) {
				
				if (exclusion == null || exclusion.isBlank(dependency.getType())) {
					dependency.removeExclusion(exclusion);
				}
			}
			
			result.get(dependency.getType()).add(dependency);
			
		}
		
		return result;
	}
	
	private List<TaskDependency> getTaskDependenciesFromTab(DependencyTable dependencyTab) {
		
		List<TaskDependency> tabInput = (List)dependencyTab.getDependencyTable().getInput();
		return getDependenciesCopy(tabInput);
	}
	
	/**
	 * Starts from every supported type, then replaces each tab's entry with a blank-free copy of
	 * its input.
	 */
	private Map<String, List<TaskDependency>> getTaskDependenciesFromEditor() {
		
		Map<String, List<TaskDependency>> result = getEmptySupportedDependencyTypesMap();
		
		for (Entry<String, DependencyTable> dependencyTab : dependencyTabs.entrySet()) {
			
			result.put(dependencyTab.getKey(), getTaskDependenciesFromTab(dependencyTab.getValue()));
		}
		
		return result;
	}
	
	/**
	 * Merges rather than overwrites. The model's groups, including unsupported types, are loaded
	 * first; putAll then replaces the groups for the given types while keeping their key
	 * positions, and the map is flattened in key order. Example: the model holds t1 [A] and
	 * unsupported t2 [B], and the input is t1 [C]; the resulting model list is [C, B].
	 */
	public static void setModelTaskDependencies(Map<String, List<TaskDependency>> dependencies, TaskModel model) {
		
		Map<String, List<TaskDependency>> newDependencies = getDependenciesCopy(dependencies);
		
		Map<String, List<TaskDependency>> modelDependencies = getDependenciesCopy(getTaskDependenciesFromModel(model, true));
		modelDependencies.putAll(newDependencies);
		List<TaskDependency> result = new ArrayList<>();
		for (List<TaskDependency> entry : modelDependencies.values()) {
			result.addAll(entry);
		}
		
		model.setDependencies(result);
	}
}
