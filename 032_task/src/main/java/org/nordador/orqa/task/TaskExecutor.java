/*
 * Runs a task file as an IFileExecutor: init loads the TaskModel and numbers its lines, and every
 * later call reads that model, so init must come first. getParameters turns the declared parameter
 * names and their optional metadata into executor parameters. execute fetches dependencies, checks
 * prerequisites, and opens a new variable scope holding the arguments and a fresh $TASK map. It
 * then builds an executable tree for each enabled top-level step, runs the steps in order, and
 * returns the context's last return value.
 */
package org.nordador.orqa.task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.IExecutable;
import org.nordador.orqa.core.execution.IFileExecutor;
import org.nordador.orqa.core.execution.VariableScope;
import org.nordador.orqa.core.execution.dependencies.DependencyManager;
import org.nordador.orqa.core.execution.prerequisites.ExecutionPrerequisite;
import org.nordador.orqa.core.execution.prerequisites.ExecutionPrerequisites;
import org.nordador.orqa.core.execution.prerequisites.PrerequisiteException;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.problem.FileLocation;

/**
 * Executor for Orqa task files
 */
public class TaskExecutor implements IFileExecutor {
    /**
     * Scope variable set on each execute to a new synchronized map that keeps insertion order.
     */
    public static final String TASK_SCOPE_VARIABLE_NAME = "$TASK";

    private final TaskModel task = new TaskModel();
    private IFileStore file;

    @Override
    public void init(IFileStore file, IFileStore rootStore) throws Exception {
        this.file = file;
        task.load(file);
        // Line numbers are assigned once at load so the FileLocations built in execute point at
        // the right lines.
        task.assignLineNumbers(0);
    }

    @Override
    public String getDescription() {
        return task.getDescription();
    }

    @Override
    public List<IExecutorParameter> getParameters() {
        // Stays empty when the task declares no parameters. Metadata may be absent as a whole or
        // for a single name, and then null is passed.
        List<IExecutorParameter> parameters = new ArrayList<IExecutorParameter>();
        if(task.getParameters() != null) {
            TaskParameterFactory parameterFactory = new TaskParameterFactory(task);
            Map<String, TaskParameter> metadata = task.getMetadata();
            for(String name : task.getParameters()) {
                parameters.add(parameterFactory.createParameter(name, metadata != null ? metadata.get(name) : null));
            }

            return parameters;
        }

        return parameters;
    }

    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) {
        // The fetched dependency files are later added as libraries of the new local scope.
        Set<File> dependencies = DependencyManager.fetchDependencies(task.getDependencyDefinitions(), context);
        checkPrerequisites(context);

        if(task.isSpecificationNewerThanCurrent()) {
            context.reportWarning(String.format("Task '%s' was made with a newer version of Orqa.", file.getName()));
        }

        ExecutionShell shell = context.getShell();

        VariableScope localScope = context.newScope();
        localScope.addLibraries(dependencies);

        for(Map.Entry<String, Object> argument : arguments.entrySet()) {
            localScope.setVariable(argument.getKey(), argument.getValue());
        }

        // Set after the arguments, so an argument named $TASK is replaced by the fresh map.
        localScope.setVariable(TASK_SCOPE_VARIABLE_NAME, Collections.synchronizedMap(new LinkedHashMap<String, Object>()));

        IPath filePath = context.getProblemHandler().getFilePath();

        for(TaskStep step : task.getChildren()) {
            if(step.isDisabled()) {
                continue;
            }

            FileLocation stepLocation = new FileLocation(filePath, step.getLineNumber(), 0);
            // && binds tighter than ||, so a step counts as a test if it is marked as one or if it
            // has a descriptor that is a test. The flag is passed twice to createExecutable.
            boolean isTest = step.isTest() || (step.getDescriptor() != null) && step.getDescriptor().isTest();
            boolean isResultCheck = step.isResultCheck();
            boolean isNoLog = step.isNoLog();
            boolean isIgnoreProblems = step.isIgnoreProblems();
            boolean isKnownFailure = step.isKnownFailure();
            IExecutable stepExecutable = shell.createExecutable(step.getName(), step.getUri(), stepLocation, step.getAssignTo(), step.getId(), isTest, isTest,
                    isResultCheck, isNoLog, isIgnoreProblems, isKnownFailure);

            // Sub-steps are attached before execution so the whole subtree runs as part of this
            // step.
            addChildren(step, stepExecutable, filePath);

            stepExecutable.execute(context);
        }

        return context.getLastReturnValue();
    }

    /**
     * Blank prerequisite names are skipped, and unknown names go through the same fallback
     * handling as a failed version check, with DEFAULT_FALLBACK_ACTION when none is set. ERROR
     * reports and stops checking, WARNING reports and goes on, and SKIP only marks the run skipped
     * after the loop. Example: a SKIP failure followed by an ERROR failure reports the error and
     * returns before setSkipped, so the run is not marked skipped.
     */
    private void checkPrerequisites(ExecutionContext context) {
        if(task.getPrerequisites() != null && !task.getPrerequisites().isEmpty()) {
            boolean skip = false;
            for(TaskPrerequisite taskPrerequisite : task.getPrerequisites()) {
                try {
                    String name = taskPrerequisite.getName();
                    if(name == null || name.trim().isEmpty()) {
                        continue;
                    }
                    ExecutionPrerequisite executionPrerequisite = ExecutionPrerequisites.getPrerequisite(name);
                    if(executionPrerequisite == null) {
                        throw new PrerequisiteException.UnsupportedPrerequisiteException(name);
                    }

                    executionPrerequisite.validatePrerequisite(taskPrerequisite.getVersion());
                } catch(PrerequisiteException e) {
                    TaskPrerequisite.PrerequisiteFallbackAction fallbackAction = taskPrerequisite.getFallbackAction();
                    if(fallbackAction == null) {
                        fallbackAction = TaskPrerequisite.DEFAULT_FALLBACK_ACTION;
                    }

                    switch(fallbackAction) {
                    case ERROR:
                        context.reportError(e);
                        return;

                    case WARNING:
                        context.reportWarning(e);
                        break;

                    case SKIP:
                        skip = true;
                        break;
                    }
                }
            }

            if(skip) {
                context.setSkipped(true);
            }
        }
    }

    /**
     * Mirrors the top-level loop one level down and recurses. A null child list ends the
     * recursion, and a disabled sub-step is left out together with its whole subtree.
     */
    private static void addChildren(TaskStep step, IExecutable stepExecutable, IPath filePath) {
        List<TaskStep> subSteps = step.getChildren();
        if(subSteps == null) {
            return;
        }

        for(TaskStep subStep : subSteps) {
            if(subStep.isDisabled()) {
                continue;
            }

            FileLocation subStepLocation = new FileLocation(filePath, subStep.getLineNumber(), 0);
            boolean isTest = subStep.isTest() || (subStep.getDescriptor() != null) && subStep.getDescriptor().isTest();
            boolean isResultCheck = subStep.isResultCheck();
            boolean isNoLog = subStep.isNoLog();
            boolean isIgnoreProblems = subStep.isIgnoreProblems();
            boolean isKnownFailure = subStep.isKnownFailure();
            IExecutable subStepExecutable = stepExecutable.addSubStep(subStep.getName(), subStep.getUri(), subStepLocation, subStep.getAssignTo(), subStep.getId(),
                    isTest, isTest, isResultCheck, isNoLog, isIgnoreProblems, isKnownFailure);

            addChildren(subStep, subStepExecutable, filePath);
        }
    }
}
