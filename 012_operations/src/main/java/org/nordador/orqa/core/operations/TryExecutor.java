/*
 * Runs a step's sub-steps so that their failure does not fail the step. execute can first take a
 * deep snapshot of the scope's variables, following nested maps and collections, and of the last
 * return value. It then runs the sub-steps while a problem collector gathers problems. On failure
 * it clears the failed flag, stores the problems as a TryFailure under the parent context and
 * restores the snapshot; on success it removes any stored record for the parent. Records live in
 * an execution-thread-local map that the package reads through getTryFailure and that is cleared
 * when the keyed context finishes.
 */
package org.nordador.orqa.core.operations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionThreadLocalManager;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.VariableScope;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.execution.results.ProblemListener;
import org.nordador.orqa.core.problem.Problem;

public class TryExecutor implements IExecutor, IExecutionListener{

	/**
	 * Each execution thread, as provided by ExecutionThreadLocalManager, starts with its own empty
	 * HashMap from initValue.
	 */
	private static final ExecutionThreadLocalManager.ExecutionThreadLocal<Map<ExecutionContext, TryFailure>> tryFailures = new ExecutionThreadLocalManager.ExecutionThreadLocal<Map<ExecutionContext,TryFailure>>() {
		@Override
		protected Map<ExecutionContext, TryFailure> initValue() {
			return new HashMap<>();
		};
	};
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {

		// Both flags are unboxed by cast, so each argument must be present as a Boolean.
		boolean showFailure = (boolean)arguments.get("showFailure");
		Object lastReturnValueSnapshot = null;
		MapSnapshot<String, Object> variableSnapshot = null;
		if((boolean)arguments.get("restoreVariables")) {
			// The snapshot must be taken before the sub-steps run; a null parent makes this the
			// top of the snapshot chain.
			variableSnapshot = new MapSnapshot<String, Object>(context.getScope().getVariables(), null);
			variableSnapshot.takeSnapshot();

			lastReturnValueSnapshot = context.getLastReturnValue();
		}
		
		// try-with-resources closes the collector on every exit; an exception from executeSubSteps
		// propagates with no failure record written.
		try(TryProblemListener problemCollector = new TryProblemListener(context, showFailure)) {
			context.executeSubSteps();
			
			if(context.hasFailed()) {
				// Clearing the flag lets the try step itself succeed; the problems survive only in
				// the TryFailure.
				context.setFailed(false);
				// Replaces any earlier record stored for the same parent.
				setTryFailed(context.getParent(), problemCollector.getProblems());
				if(variableSnapshot != null) {
					restoreContextVariables(context.getScope(), variableSnapshot);
					context.setLastReturnValue(lastReturnValueSnapshot);
				}
				
			} else {
				clearTryFailed(context.getParent());
			}
			return null;
		}
	}
	
	/**
	 * Collects problems as its superclass does and, when showFailure is set, also passes each one
	 * to logProblemAsTryFailure.
	 */
	private static class TryProblemListener extends ProblemListener.ProblemCollector {

		private final boolean showFailure;
		
		public TryProblemListener(ExecutionContext listenerContext, boolean showFailure) {
			super(listenerContext);
			this.showFailure = showFailure;
		}

		@Override
		public void newProblem(Problem problem, ExecutionContext context) {
			super.newProblem(problem, context);
			if(showFailure) {
				logProblemAsTryFailure(problem, context);
			}
		}
	}

	static void setTryFailed(ExecutionContext tryParentContext, List<Problem> causes) {
		tryFailures.get().put(tryParentContext, new TryFailure(causes));
	}
	
	static void clearTryFailed(ExecutionContext tryParentContext) {
		tryFailures.get().remove(tryParentContext);
	}

	static TryFailure getTryFailure(ExecutionContext tryParentContext) {
		return tryFailures.get().get(tryParentContext);
	}

			
	public static class TryFailure {
		private List<Problem> problems;

		public TryFailure(List<Problem> causes) {
			problems = causes;
		}
		
		public List<Problem> getProblems() {
			return problems;
		}
	}
	
	/**
	 * Names that exist now but not in the snapshot are set to null, then every snapshotted name is
	 * set again. Example: snapshot {a=1}, after sub-steps {a=2, b=3}: b is set to null and a to 1.
	 */
	private void restoreContextVariables(VariableScope scope, MapSnapshot<String,Object> variableSnapshot) {

		Map<String, Object> restoredStructure = variableSnapshot.getRestoredStructure();

		Set<String> currentVariables = scope.getVariables().keySet();
		Set<String> variablesToRemove = new LinkedHashSet<String>(currentVariables);
		variablesToRemove.removeAll(restoredStructure.keySet());
		
		for(String variable : variablesToRemove) {
			scope.setVariable(variable, null);
		}
		
		for(Map.Entry<String, Object> entry : restoredStructure.entrySet()) {
			scope.setVariable(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Pairs a live structure with a per-element copy taken by takeSnapshot; the parent chain lets
	 * nested snapshots detect cycles.
	 */
	private abstract class StructureSnapshot<S> {

		protected final S structure;
		private S restoredStructure;
		private StructureSnapshot parent;
		 
		public StructureSnapshot(S structure, StructureSnapshot parent) {
			this.structure = structure;
			this.parent = parent;
		}
		
		public StructureSnapshot getParent() {
			return parent;
		}

		public S getStructure() {
			return structure;
		}
		
		public abstract void takeSnapshot();
		
		/**
		 * The result is cached, and restoredStructure is set before restoring so that a cycle
		 * reaching this snapshot again returns at once. An exception leaves the structure only
		 * partly restored, and it is still returned.
		 */
		protected S getRestoredStructure() {
			
			if(restoredStructure != null) {
				return restoredStructure;
			}
			
			restoredStructure = structure;
			try {
				restoreStructure();
			} catch (Exception e) {
				//invalid structure...
			}
			return structure;
		}
		
		protected abstract void restoreStructure();

		protected Object restoreCollectionObject(Object collectionObject) {
			if(collectionObject instanceof StructureSnapshot) {
				return ((StructureSnapshot)collectionObject).getRestoredStructure();
			}
			return collectionObject;
		}

		/**
		 * Objects that are neither Map nor Collection are kept by reference, so changes inside
		 * them are not undone. Only ancestors are searched, by identity, so a map that contains
		 * itself yields its own snapshot instead of recursing.
		 */
		protected Object snapshotObject(Object o, StructureSnapshot<?> parent) {

			boolean isMap = o instanceof Map;
			boolean isCollection = o instanceof Collection;
			if(!isMap && !isCollection) {
				return o;
			}

			StructureSnapshot<?> current = parent;
			while(current != null) {
				if(current.getStructure() == o) {
					return current;
				}
				current = current.getParent();
			}

			StructureSnapshot result;
			if(isMap) {
				result = new MapSnapshot((Map)o, parent);
			} else {
				result = new CollectionSnapshot((Collection)o, parent);
			}
			result.takeSnapshot();
			return result;
		}
	}
	
	private class MapSnapshot<K,V> extends StructureSnapshot<Map<K,V>>{
	
		private Map<K, Object> snapshot;
		
		public MapSnapshot(Map<K,V> map, StructureSnapshot<?> parent) {
			super(map, parent);
		}

		@Override
		public void takeSnapshot() {

			// LinkedHashMap keeps the original iteration order for the restore.
			snapshot = new LinkedHashMap<>();
			for(Map.Entry<K, V> entry : structure.entrySet()) {
				snapshot.put(entry.getKey(), snapshotObject(entry.getValue(), this));
			}
		}

		@Override
		protected void restoreStructure() {
			
			// Removes keys added after the snapshot.
			Set<K> entriesToRemove = new LinkedHashSet<>(structure.keySet());
			entriesToRemove.removeAll(snapshot.keySet());
			
			for(K entry : entriesToRemove) {
				structure.remove(entry);
			}

			// Keys still differ only if some snapshotted keys were removed. Clearing makes the
			// puts below rebuild the snapshot order: with snapshot {a, b} and current {b}, the map
			// is cleared and refilled as a, b, not b, a.
			if(!structure.keySet().equals(snapshot.keySet())) {
				structure.clear();
			}
			
			// A nested snapshot is restored recursively and its original object is put back,
			// keeping nested identity; the raw cast allows putting Object values.
			for(Map.Entry<K, Object> entry : snapshot.entrySet()) {
				((Map)structure).put(entry.getKey(), restoreCollectionObject(entry.getValue()));
			}
		}
	}
	
	private class CollectionSnapshot<E> extends StructureSnapshot<Collection<E>>{
	
		private Collection<Object> snapshot;
		
		public CollectionSnapshot(Collection<E> collection, StructureSnapshot<?> parent) {
			super(collection, parent);
		}

		@Override
		public void takeSnapshot() {
			snapshot = new ArrayList<Object>();
			for(Object entry : structure) {
				snapshot.add(snapshotObject(entry, this));
			}
		}

		@Override
		protected void restoreStructure() {
			
			// Nested elements are held as snapshot objects, so any change or nesting usually makes
			// the comparison fail and forces a full rebuild.
			if(structure.equals(snapshot)) {
				return;
			}

			structure.clear();
			for(Object element : snapshot) {
				structure.add((E)restoreCollectionObject(element));
			}
		}
	}
	
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int getSuportedModes() {
		// All bits are set, so any mode flag tested against this value matches.
		return Integer.MAX_VALUE;
	}

	@Override
	public void executionStarted(ExecutionContext context) {
	}

	@Override
	public void executionRestarted(ExecutionContext context) {
	}
	
	@Override
	public void executionFinished(ExecutionContext context) {
		// Records are keyed by a try's parent, so finishing that parent discards its record.
		tryFailures.get().remove(context);
	}

	@Override
	public void problemReported(ExecutionContext context, Problem problem) {
	}

	@Override
	public void logProblem(ExecutionContext problemContext, ExecutionContext supressorContext, Problem problem) {
	}
	
	@Override
	public void statusUpdated(ExecutionContext context) {
	}

	@Override
	public void artifactAdded(ExecutionContext context, IFileStore artifact) {
	}

	@Override
	public void artifactRemoved(ExecutionContext context, IFileStore artifactDirectory) {
	}
}
