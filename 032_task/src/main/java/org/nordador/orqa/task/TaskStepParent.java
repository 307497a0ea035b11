package org.nordador.orqa.task;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Tree node that owns the step children. Parent links are transient and are rebuilt through
 * setChildParents.
 */
public abstract class TaskStepParent implements IAdaptable {
	@XmlElement(name = "step")
	private List<TaskStep> children = new ArrayList<TaskStep>();

	/**
	 * This is the parent in the tree.
	 */
	private transient TaskStepParent parent;

	private transient int lineNumber;

	protected TaskStepParent(){
	}

	protected TaskStepParent(TaskStepParent copyOfOther){
		for(TaskStep otherChild : copyOfOther.children){
			addChild(new TaskStep(otherChild));
		}
	}

	public List<TaskStep> getChildren(){
		return children;
	}

	void setChildren(List<TaskStep> children){
		this.children = children;
		setChildParents();
	}

	/**
	 * The parent is set before adding, so the reported change can walk up from here. The child is
	 * not removed from any previous parent.
	 */
	public void addChild(TaskStep child){
		child.setParent(this);
		children.add(child);
		reportModelChange();
	}

	void addChild(int index, TaskStep child){
		child.setParent(this);
		children.add(index, child);
		reportModelChange();
	}

	/**
	 * Clears parent links for the whole removed subtree. A change is reported only if the child
	 * was present.
	 */
	void removeChild(TaskStep child){
		child.setParent(null);
		child.clearChildParents();
		if(children.remove(child)){
			reportModelChange();
		}
	}

	/**
	 * Returns the step at the given line number (counting steps depth-first from 1), or null.
	 */
	public TaskStep getStep(int lineNumber){
		int[] lineCounter = new int[]{lineNumber};
		return getStep(lineCounter);
	}

	/**
	 * Walks the tree depth-first, counting down lineCounter for each step.
	 * @param lineCounter remaining line count, shared across the walk
	 * @return the step where the count runs out, or null
	 */
	private TaskStep getStep(int[] lineCounter){
		TaskStep found;
		// Only TaskStep nodes use up a count, so a non-step root is not a line. For example, with
		// root → A(A1), B, line 3 gives B. A line of 0 or below gives the first step.
		if(this instanceof TaskStep && --lineCounter[0] <= 0)
			return (TaskStep)this;
		for(TaskStepParent child : getChildren()){
			if((found = child.getStep(lineCounter)) != null)
				return found;
		}
		return null;
	}

	public TaskStepParent getParent(){
		return parent;
	}

	void setParent(TaskStepParent parent){
		this.parent = parent;
	}

	/**
	 * Allocate this object as the parent of its children.
	 */
	void setChildParents(){
		if(children != null){
			for(TaskStep step : children){
				step.setParent(this);
				step.setChildParents();
			}
		}
	}

	/**
	 * De-allocate as the parent of the children of all this object's descendents.
	 */
	void clearChildParents(){
		for(TaskStep step : children){
			step.setParent(null);
			step.clearChildParents();
		}
	}

	public boolean hasParent(){
		return parent == null ? false : true;
	}

	/**
	 * Allocates line number to this node and all of its descendents.
	 * @param startLineNumber 1-based
	 * @return the line number next to be used, i.e. 1 higher than the last one
	 */
	int assignLineNumbers(int startLineNumber){
		// Unlike getStep, this node takes a number too. For example, root → A(A1), B starting from
		// 1 gives root 1, A 2, A1 3, B 4, and returns 5.
		lineNumber = startLineNumber++;
		for(TaskStepParent child : getChildren())
			startLineNumber = child.assignLineNumbers(startLineNumber);
		return startLineNumber;
	}

	// NB: must call assignLineNumbers() first or data will be invalid (should be 0).
	int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Forwarded up the parent chain, so in a detached subtree of TaskSteps it goes nowhere.
	 */
	protected void reportModelChange(){
		if(parent != null)
			parent.reportModelChange();
	}

	protected List<TaskStep> copyChildren(){
		if(this.children == null)
			return null;
		ArrayList<TaskStep> children = new ArrayList<>();
		for(TaskStep child : this.children)
			children.add(child.copy());
		return children;
	}

	/**
	 * Existing child objects are reused when their id matches, so other references to them stay
	 * valid. Saved children with no match are copied, so the saved state is not shared. Current
	 * children missing from the saved state are dropped.
	 */
	protected void restoreFromState(TaskStepParent saveState){
		if(saveState.children != null){

			// Index the current children by id, then clear them out
			Map<UUID, TaskStep> currentChildStates = new HashMap<>();
			if(this.children != null){
				for(TaskStep currentChildState : this.children)
					currentChildStates.put(currentChildState.getId(), currentChildState);
				this.children.clear();
			} else
				this.children = new ArrayList<TaskStep>();

			// Populate our children
			for(TaskStep oldChildState : saveState.children){
				TaskStep child = currentChildStates.get(oldChildState.getId());
				if(child != null){
					child.restoreFromState(oldChildState);
				} else {
					child = oldChildState.copy();
					child.setParent(this);
				}
				this.children.add(child);
			}
		} else
			this.children = null;
	}

	/**
	 * Children are compared by index, not by id.
	 */
	protected boolean hasChangedFromState(TaskStepParent saveState){
		if(saveState.children == null && this.children == null)
			return false;
		if(saveState.children == null && this.children != null || saveState.children != null && this.children == null)
			return true;
		if(saveState.children.size() != this.children.size())
			return true;
		for(int i = 0; i < saveState.children.size(); i++){
			TaskStep currentChildState = this.children.get(i);
			TaskStep oldChildState = saveState.children.get(i);
			if(currentChildState.hasChangedFromState(oldChildState))
				return true;
		}
		return false;
	}
}
