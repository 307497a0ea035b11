/*
 * Finds the steps of a task document that reference a given file path or operation id and reports
 * their line numbers, and lists every file path a task references. Each public method loads its
 * own TaskModel from the stream. The private helpers walk the step tree recursively, searching a
 * step's children before checking the step itself. A step's file references come from its URI path
 * when the scheme is "file", plus every non-null query argument value read as a path.
 */
package org.nordador.orqa.task;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.OperationExecutorDescriptor;
import org.nordador.orqa.refactoring.usages.IResourceUsageScanner;

public class TaskUsageScanner implements IResourceUsageScanner {
	public List<Integer> findResourceUsages(InputStream taskStream, IPath path,
    								        IPath findPath) throws Exception {
		TaskModel taskModel = new TaskModel();
		taskModel.load(taskStream);
		List<Integer> result = new ArrayList<Integer>();
		// Line numbers are assigned only if this first search finds a match, and the search is
		// then repeated so that the numbers are read from its results.
		LinkedHashSet<TaskStep> findSteps = findFileUsages(taskModel, findPath);
		if(!findSteps.isEmpty()) {
			taskModel.assignLineNumbers(0);
		    findSteps = findFileUsages(taskModel, findPath);
			for(TaskStep findStep: findSteps) {
				result.add(findStep.getLineNumber());
			}
		}
		return result;
	}
	
	/**
	 * Matches in a step's nested children are added before the step itself. The LinkedHashSet
	 * keeps that order and stores a step once even if several of its references match.
	 */
	private static LinkedHashSet<TaskStep> findFileUsages(TaskStepParent taskRoot, IPath findPath) {
        LinkedHashSet<TaskStep> resultList = new LinkedHashSet<TaskStep>();
        for(TaskStep child: taskRoot.getChildren()) {
        	if(child instanceof TaskStepParent) {
        		resultList.addAll(findFileUsages(child, findPath));
        	}
            for(IPath fileReference: getStepFileReferences(child)) {
            	// Matching is whole-path IPath equality. A relative path such as "data/a.csv" does
            	// not match "/data/a.csv" or "a.csv".
            	if(fileReference.equals(findPath)) {
                	resultList.add(child);
            	}
            }
        }
        return resultList;
    }
	
	public List<Integer> findOperationUsages(InputStream taskStream, IPath path,
			String operationId) throws Exception {
		TaskModel taskModel = new TaskModel();
		taskModel.load(taskStream);
		List<Integer> result = new ArrayList<Integer>();
		LinkedHashSet<TaskStep> findSteps = findOperationUsages(taskModel, operationId);
		if(!findSteps.isEmpty()) {
		    taskModel.assignLineNumbers(0);
		    findSteps = findOperationUsages(taskModel, operationId);
		    for(TaskStep findStep: findSteps) {
			    result.add(findStep.getLineNumber());
	    	}
        }
		return result;
	}
	
	private static LinkedHashSet<TaskStep> findOperationUsages(TaskStepParent taskRoot, String operationId) {
	    LinkedHashSet<TaskStep> resultList = new LinkedHashSet<TaskStep>();
	    for(TaskStep child: taskRoot.getChildren()) {
	    	if(child instanceof TaskStepParent) {
	    		resultList.addAll(findOperationUsages(child, operationId));
	    	}
	    	// Only steps whose descriptor is an OperationExecutorDescriptor can match; other
	    	// descriptor types are skipped even if their executor id is equal.
	    	IExecutorDescriptor childDescriptor = child.getDescriptor();
	    	if(childDescriptor instanceof OperationExecutorDescriptor) {
	    		String childOperationId = childDescriptor.getExecutorId();
	    		// Calling equals on operationId means a null operationId throws here rather than
	    		// matching steps with no id.
	    		if(operationId.equals(childOperationId)) {
	    			resultList.add(child);
	    		}
	    	}
	    }
        return resultList;
    }
	
	/**
	 * Duplicate references across steps collapse into one entry, in first-seen order.
	 */
	public List<IPath> getReferencedModelFiles(InputStream taskStream, IPath path) throws Exception {
		TaskModel taskModel = new TaskModel();
		taskModel.load(taskStream);
		return new ArrayList<IPath>(getStepParentFileReferences(taskModel));
	}
	
	/**
     * Collects the paths referenced by all steps beneath the given parent.
     *
     * @param taskStepParent The step parent to scan for file references.
     * @return A set of paths referenced anywhere beneath the parent.
     */
    private static LinkedHashSet<IPath> getStepParentFileReferences(TaskStepParent taskStepParent) {
        LinkedHashSet<IPath> resultSet = new LinkedHashSet<IPath>();
        for(TaskStep step : taskStepParent.getChildren()) {
        	if(step instanceof TaskStepParent) {
        		resultSet.addAll(getStepParentFileReferences(step));
        	}
        	resultSet.addAll(getStepFileReferences(step));
        }
        return resultSet;
    }
    
    /**
     * The returned set combines the URI's own file path with any paths taken from its query
     * arguments.
     */
    private static LinkedHashSet<IPath> getStepFileReferences(TaskStep step) {
    	LinkedHashSet<IPath> result = new LinkedHashSet<IPath>();
    	URI stepUri = step.getUri();
    	// The scheme is compared case-insensitively, so "FILE:" and "file:" both count.
    	if(stepUri.getScheme().equalsIgnoreCase ("file")) {
    		String stepUriPath = stepUri.getPath();
    		// Removes one leading separator so the stored path is relative. For example,
    		// "file:/scripts/run.sh" gives "/scripts/run.sh", which becomes "scripts/run.sh".
    		if(stepUriPath.startsWith("/") || stepUriPath.startsWith("\\")) {
    			stepUriPath = stepUriPath.substring(1);
    		}
    		result.add(Path.fromOSString(stepUriPath));
    	}
    	result.addAll(getArgumentFileReferences(step));
    	return result;
    }
    
    /**
     * Every non-null argument value becomes a path candidate, whether or not it names a file. Such
     * values only matter if they equal the searched path.
     */
    private static LinkedHashSet<IPath> getArgumentFileReferences(TaskStep step) {
    	LinkedHashSet<IPath> result = new LinkedHashSet<IPath>();
    	String stepQuery = step.getUri().getRawQuery();
    	// A URI with no query contributes no argument paths.
    	if(stepQuery == null) return result;
    	Map<String, String> arguments = URIUtils.mapFromQueryString(stepQuery);
    	for(Map.Entry<String, String> argument: arguments.entrySet()) {
    		if(argument.getValue() == null) continue;
    		IPath pathValue = Path.fromOSString(argument.getValue());
    		result.add(pathValue);
    	}
    	return result;
    }	
}
