/*
 * Root of the explorer tree, wrapping a whole document under a fixed display name and owning the
 * DomValueService, which is shut down after the inherited disposal. For an AutomationDocument it
 * can start and stop element capture in the automation session, and it can export the document
 * either as the node's String adapter or as XML. treeUpdated turns change notices from any node
 * into rate-limited viewer refreshes: the selection is read on the UI thread, checked against the
 * changed node off it, and RateLimitedTreeUpdater merges bursts of calls into one refresh.
 */
package org.nordador.orqa.uiexplorer.nodes;

import java.io.File;
import java.io.PrintWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.nordador.orqa.automation.AutomationDocument;
import org.nordador.orqa.automation.IElementReceiver;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.XMLUtils;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.uiexplorer.UIThreadTools;
import org.w3c.dom.Document;

public class DomRoot extends DomElement {
	private static final Logger LOG = Logger.getLogger(DomRoot.class);
	private DomValueService domValueService = new DomValueService();
	private final String name;
	private final TreeViewer treeViewer;
	private final RateLimitedTreeUpdater treeUpdater;
	
	public DomRoot(Document document, String name, TreeViewer treeViewer) {
		super(null, document);
		this.name = name;
		this.treeViewer = treeViewer;
		this.treeUpdater = new RateLimitedTreeUpdater();
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public boolean isApplication() {
		return node instanceof AutomationDocument;
	}

	public DomValueService getDomValueService() {
		return domValueService;
	}
	
	public void dispose() throws Exception {
		super.dispose();
		domValueService.shutdown();
	}
	
	public void startTrackingMouse(IElementReceiver nodeReceiver) throws Exception {
		if(isApplication()) {
			((AutomationDocument)node).getSession().startElementCapture(nodeReceiver);
		}
	}
	
	public void stopTrackingMouse() throws Exception {
		if(isApplication()) {
			((AutomationDocument)node).getSession().stopElementCapture();
		}
	}
	
	public void exportToFile(File file) throws Exception {
		File parentDir = file.getParentFile();
		if(parentDir != null) {
			// mkdirs also creates any missing ancestors.
			parentDir.mkdirs();
		}
		// A non-null String adapter is written as is, with a line separator added; otherwise, or
		// for nodes without adapters, the node is written as XML.
		if(node instanceof IAdaptable) {
			String result = ((IAdaptable)node).getAdapter(String.class);
			if(result != null) {
				try(PrintWriter printWriter = new PrintWriter(file)) {
					printWriter.println(result);
				}
			} else {
				XMLUtils.writeToXml(TypeCoercion.coerce(file, IFileStore.class), node, true);
			}
		} else {
			XMLUtils.writeToXml(TypeCoercion.coerce(file, IFileStore.class), node, true);
		}
	}
	
	private boolean isNodeInSelection(UIExplorerNode node, ITreeSelection selection) {
		if(selection == null) {
			return false;
		}
		try {
			// True when the node is any segment of a selected path, so a change to an ancestor of
			// the selected item counts too.
			for(TreePath path : selection.getPaths()) {
				for(int segmentIndex = 0; segmentIndex < path.getSegmentCount(); segmentIndex++) {
					if(node.isSameNode((UIExplorerNode)path.getSegment(segmentIndex))) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// A failed comparison is logged and counted as not selected.
			LOG.debug(e.getLocalizedMessage(), e);
		}
		return false;
	}
	
	public void treeUpdated(final UIExplorerNode updatedNode) {
		// Posted to the UI thread because the viewer selection must be read there.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The selection is read on the UI thread; the comparison runs off it
				final ITreeSelection selection = treeViewer.getStructuredSelection();
				UIThreadTools.runOffUiThread(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						boolean updateSelection = isNodeInSelection(updatedNode, selection);
						treeUpdater.updateTreeViewer(updateSelection);
						return null;
					}
				});
			}
		});
	}
	
	/**
	 * Merges update requests: each call delays the refresh by 100 but never past 500 after the
	 * first call of a burst. Calls at 0, 80 and 160 refresh at 260; calls every 80 from 0 onward
	 * refresh at 500.
	 */
	private class RateLimitedTreeUpdater {
		private final ReentrantLock updateLock = new ReentrantLock();
		private static final long MIN_UPDATE_DELAY = 100; 
		private static final long MAX_UPDATE_DELAY = 500;
		private Thread updateThread;
		private Long nextUpdateTime;
		private Long maxNextUpdateTime;
		/**
		 * ORed over the burst, so if any call asked for a selection refresh the merged update does
		 * it.
		 */
		private boolean pendingUpdateRefreshesSelection;
		
		public void updateTreeViewer(boolean refreshSelection) {
			updateLock.lock();
			// A null nextUpdateTime marks the start of a burst, which fixes its upper deadline.
			if(nextUpdateTime == null) {
				maxNextUpdateTime = System.currentTimeMillis() + MAX_UPDATE_DELAY;
			}
			nextUpdateTime = System.currentTimeMillis() + MIN_UPDATE_DELAY;
			pendingUpdateRefreshesSelection = pendingUpdateRefreshesSelection || refreshSelection;
			// At most one worker per burst; the fields are only read and changed under updateLock.
			if(updateThread == null) {
				updateThread = new Thread() {
					@Override
					public void run() {
						while(true) {
							updateLock.lock();
							// Sleeps until the earlier of the two deadlines; calls during the
							// sleep push nextUpdateTime back, so the loop checks again.
							long timeRemaining = Math.min(nextUpdateTime, maxNextUpdateTime) - System.currentTimeMillis();
							if(timeRemaining <= 0) {
								updateTree(pendingUpdateRefreshesSelection);
								// State is reset under the lock before the worker ends, so the
								// next call starts a fresh burst and thread.
								nextUpdateTime = null;
								maxNextUpdateTime = null;
								updateThread = null;
								pendingUpdateRefreshesSelection = false;
								updateLock.unlock();
								return;
							}
							updateLock.unlock();
							try {
								Thread.sleep(timeRemaining);
							} catch (InterruptedException e) {
								LOG.debug(e.getLocalizedMessage(), e);
							}
						}
					};
				};
				updateThread.start();
			}
			updateLock.unlock();
		}
		
		public void updateTree(boolean updateSelection) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The refresh runs later on the UI thread and may find the viewer already
					// closed.
					if(!treeViewer.getTree().isDisposed()) {
						treeViewer.refresh();
						if(updateSelection) {
							ISelection currentSelection = treeViewer.getSelection();
							// Clearing and then restoring the selection makes the viewer apply it
							// again after the refresh.
							treeViewer.setSelection(new TreeSelection());
							treeViewer.setSelection(currentSelection);
						}
					}
				}
			});
		}
	}
}
