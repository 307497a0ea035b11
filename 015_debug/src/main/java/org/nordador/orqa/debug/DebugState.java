package org.nordador.orqa.debug;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.problem.FileLocation;

/**
 * Holds the breakpoints and the break state shared between the executing thread and the UI. Use
 * getDefault() to reach the single shared instance.
 */
public class DebugState {
	
	private static final String IP_MARKER= "org.nordador.orqa.debug.ipmarker";
	private static final DebugState defaultInstance = new DebugState();
	
	private final DebugBreakpoints breakpointList; /*The currently set breakpoints*/
	/**
	 * This is non-null only while a thread is paused in pauseForBreak. The paused thread waits on
	 * the referenced Break, and resumeFromBreak takes it with getAndSet(null) and notifies it.
	 */
	private final AtomicReference<Break> nextBreakRef; /*The appendix for the next break*/
	
	private Break currentBreak; /*Current break, updated upon resume*/
	private ExecutionShell executionShell;

	public static DebugState getDefault(){
		return defaultInstance;
	}
	
	public DebugState(){
		breakpointList = new DebugBreakpoints();
		nextBreakRef = new AtomicReference<Break>();
	}
	
	/**
	 * Decides if a debug session is active
	 */
	public boolean isActive(){
		if (executionShell != null){
			return true;
		}	
		return false;
	}
	
	/**
	 * Decides if a debug session is active
	 */
	public boolean isActive(ExecutionShell shell){
		if (executionShell == shell){
			return true;
		}	
		return false;
	}
	
	
	/**
	 * Inititalize the debugger for a debug session
	 */
	public void init(ExecutionShell shell, BreakType type, FileLocation location){
		this.currentBreak = new Break(type, location);
		this.executionShell = shell;
		DebugPropertyTester.refresh();
	}
	
	/**
	 * Shutdown the debugger after a debug session
	 */
	public void shutdown(){
		this.executionShell = null;
		DebugVariablesView.setContext(null, null, null);
		DebugPropertyTester.refresh();
	}
	
	/**
	 * Interrupts the execution to stop
	 */
	public void stop(){
		this.executionShell.stopExecution();
	}
	
	/**
	 * Decides if any breakpoints exists
	 */
	public boolean hasBreakpoints(){
		return !breakpointList.isEmpty();
	}
	
	/**
	 * This method asks to see if execution 
	 * for a given shell can break
	 */
	public boolean canBreak(ExecutionShell shell){
		
		//If called from UI thread, never break project execution
		//otherwise it locks the ui
		if (Thread.currentThread().getId() == Display.getDefault().getThread().getId()){
			return false;
		}
		
		//If execution is not active, 
		//and there are any breakpoints alive
		//open a debug session
		if (executionShell == null && hasBreakpoints()){
			// Opens a session lazily on the first break check. NOWHERE with a null location is
			// safe because needToBreak never reads the location for NOWHERE.
			init(shell, BreakType.NOWHERE, null);
		}
		
		//If the project is part of the current debug session,
		//and not currently paused, allow		
		if (executionShell == shell && !shell.isPaused()){
			return  true;
		}
		
		//Otherwise, don't break
		return false;
	}
	

	/**
	 * Decides with this line requires to be broken on.
	 * @param parentLocation Location of the command breaking on
	 * @param location Location of the command executing
	 */
	public boolean needToBreak(FileLocation location, FileLocation parentLocation){
		
		//Clean line numbers of zero
		if (location.getLineNumber() == 0){
			// Line zero carries no source position, so execution never stops there, even if a
			// breakpoint is listed.
			return false;
		}
		
		// [Breakpoint toggle made on this line?]
		if (breakpointList.contains(location)){
			return true;
		}
		// [==Anywhere==]
		// True for first call after session has started,
		// or when the user presses pause during execution
		// the breakpoint dies upon execution
		FileLocation breakLocation = currentBreak.location;
		// currentBreak is whatever the paused thread copied in when it was last resumed. NOWHERE
		// has no case and ends up returning false.
		switch (currentBreak.type){
			
			case ANYWHERE: return true;
			case AFTERLOCATION:{
				//Have we just come here from that exact line?
				if (breakLocation == parentLocation &&
					parentLocation.getFilePath().equals(location.getFilePath())){
					return true;
				}
				return false;
			}
			case ATLOCATION:{

				//Have we been here before?
				//All equal to the line
				if (breakLocation.getLineNumber() != location.getLineNumber()){
					return false;
				}
				
				//Both paths same?
				if (!breakLocation.getFilePath().equals(location.getFilePath())){
					return false;
				}
				
				//Start or end of line?
				if (breakLocation.getColumnNumber() == 0){
					return true;
				}
				
				//See if we equal the column
				if (breakLocation.getColumnNumber() == location.getColumnNumber()){
					return true;
				}
			}
		}
		
		// If not, dont break yet
		return false;
		
	}
	
	/**
	 * Upon execution reaches the breakpoint, pause
	 * until we are either stopped, continued, or restarted
	 */
	public void pauseForBreak(final FileLocation location, final ExecutionShell shell){
		
		//Shell must fire this to pause
		shell.pauseExecution(new Runnable(){
			// Runs on the executing thread under the shell's pause, so blocking here holds that
			// execution.
			public void run(){
				
				IMarker ipMarker = null;
				
				try{
					//Reset the break?	
					Break nextBreak = new Break(BreakType.NOWHERE, location);
					if (nextBreakRef.compareAndSet(null, nextBreak)){
						ipMarker = createIPMarker(location);
						openMarkerLocation(ipMarker); 
					} else {
						//Fetch the break to wait on
						nextBreak = nextBreakRef.get();
					}
					
					//Wait for signal to unblock
					synchronized (nextBreak) {
						// The lock is the same Break object that resumeFromBreak fills in and
						// notifies under its own monitor, so the new type and location are visible
						// here.
						while (!nextBreak.resumed){
							nextBreak.wait();
						}
						//Apply changes to current break state
						currentBreak = nextBreak;
					}
					
				} catch (InterruptedException ex) {
					//Interrupted, so reset break state
					nextBreakRef.set(null);
				}finally{
					// Removes the instruction-pointer marker on resume or interrupt. A null marker
					// is ignored.
					deleteMarker(ipMarker);
				}
			}			
		});
		
	}
	
	/**
	 * Resume execution with the given break mode
	 */
	public void resumeFromBreak(BreakType type, FileLocation location){
		
		//terminate first since it
		//prohibits other types from running
		if (type == BreakType.NOWHERE){
			// Clearing the shell first stops canBreak from matching this session. The waiting
			// thread is still released below.
			shutdown();
		}
		
		//Take the pending break,
		//or reset for a resume
		Break nextBreak = nextBreakRef.getAndSet(null);
		
		//Is paused?
		if (nextBreak != null){
			
			// The type and location are written under the same monitor the paused thread waits on,
			// before notifyAll.
			synchronized (nextBreak) {
				//Save settings
				nextBreak.type = type;
				nextBreak.resumed = true;
				
				//Save resume location
				if (location != null){
					// A null location keeps the location recorded when execution paused.
					nextBreak.location = location;
				}
		    	
		    	//unblock
		    	nextBreak.notifyAll();	    	
			}	
		}
	}
	
	/**
	 * The execution location has moved over a line
	 * and this may represent the conclusion of a UI debug 
	 */
	public void updateBreak(FileLocation location){

		// Once execution moves on from the step-over location, the next line checked breaks.
		if (currentBreak.type == BreakType.AFTERLOCATION &&
			currentBreak.location == location){
			currentBreak.type = BreakType.ANYWHERE;
		}
	}
	
	/**
	 * Opens a marker from the debug location
	 */
	private void openMarkerLocation(final IMarker marker) {
		// The copy marker is only for opening the editor and is deleted once opened. The
		// instruction-pointer marker stays until resume.
		final IMarker openMarker = createOpenMarker(marker);
		if (openMarker != null){
			// Open the editor on the UI thread
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						// Runs on the UI thread via asyncExec, so the workbench can be touched
						// here.
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						IDE.openEditor(page, openMarker);
					} catch (PartInitException ex) {
						return;
					} finally {
						deleteMarker(openMarker);
					}
				}
			});
		}
	}
	
	/**
	 * Returns an IMarker to annotate a ruler
	 */
	private static IMarker createIPMarker(FileLocation location) {
		
		// The file path is resolved inside the project held by ProjectManager.
		IProject project = ProjectManager.getDefaultInstance().getProject();
		IFile file = project.getFile(location.getFilePath());
		//First find the marker position on the text line
		FileEditorInput fileInput = new FileEditorInput(file);
		IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(fileInput);
		try {
			// The provider must be connected before getDocument returns the document content.
			provider.connect(fileInput);
			IDocument document = provider.getDocument(fileInput);
			
			int lineNumber = location.getLineNumber();
			// FileLocation lines start at 1 while IDocument lines start at 0, so line 12 reads
			// document line 11.
			int lineOffset = document.getLineOffset(lineNumber-1);
			int lineLength = document.getLineLength(lineNumber-1);
			
			//Then, create the marker attributes and create the marker
			Map<String, Object> ipAttributes = new HashMap<String, Object>();
			MarkerUtilities.setMessage(ipAttributes, "Instruction Pointer");
			MarkerUtilities.setLineNumber(ipAttributes, lineNumber);
			// For an empty line no character range is set, and the marker relies on its line
			// number alone.
			if (lineLength > 0){
				MarkerUtilities.setCharStart(ipAttributes, lineOffset);
				MarkerUtilities.setCharEnd(ipAttributes, lineOffset+lineLength);
			}
			ipAttributes.put(IMarker.USER_EDITABLE, false);
			IMarker ipMarker = file.createMarker(IP_MARKER);
			ipMarker.setAttributes(ipAttributes);
			
			return ipMarker;
			
		} catch (CoreException | BadLocationException ex) {
			//Do nothing
		} finally {
			provider.disconnect(fileInput);
		}
		
		// Returns null on any failure. openMarkerLocation skips a null marker and deleteMarker
		// ignores it.
		return null;
	}

	/**
	 * Creates a new marker in the same location as the given,
	 * for the purpose of opening the editor
	 */
	private static IMarker createOpenMarker(IMarker marker) {

		try{
			
			if (marker == null){
				return null;
			}
			
			//Put the text marker at the beginning of the parent location
			Map<String, Object> openAttributes = marker.getAttributes();
			int charStart = MarkerUtilities.getCharStart(marker);
			MarkerUtilities.setCharEnd(openAttributes, charStart);
			// A plain TEXT marker on the same resource serves as the target for IDE.openEditor.
			IMarker openMarker = marker.getResource().createMarker(IMarker.TEXT);
			openMarker.setAttributes(openAttributes);
			
			return openMarker;
			
		} catch (CoreException ex) {
			//do nothing
		}
		
		return null;
	}
	
	/**
	 * Deletes the given marker, eating exception
	 */
	private static void deleteMarker(IMarker marker){
		try{
	    	//Close the temporary marker
	    	if (marker != null){
	    		marker.delete();
	    	}
			
			//Eat the exception
		} catch (CoreException ex) {
			//do nothing
		}
	}
	
	/**
	 * The type of next breakpoint which the UI is asking for
	 */
	public static enum BreakType{
		
		NOWHERE, 		//The default, assume no breakpoints
		ANYWHERE, 		//Following a stepover so break at next line
		AFTERLOCATION, 	//Break once execution comes from the given location
		ATLOCATION		//Break at the given location
	}
	
	/**
	 * Merges all state that would need to be queried during
	 * a debug session. Exposing in single object means it is 
	 * threadsafe to switch between.
	 */
	private static class Break{
	
		//Defines the manner that the break will be taken
		public BreakType type;									
		
		//Used by pause to tell the UI what location it is waiting on
		public FileLocation location;
		
		//Set once the UI has resumed this break
		public boolean resumed;
		
	    /**
	     * The fields are mutable and are rewritten in resumeFromBreak under this object's monitor.
	     */
	    public Break(BreakType type, FileLocation location){
	
	        this.type = type;
	        this.location = location;
	    }
	}	
}
