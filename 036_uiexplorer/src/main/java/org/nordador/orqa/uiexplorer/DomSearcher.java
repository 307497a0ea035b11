/*
 * Runs a tree search on its own thread, started by the constructor, and hands results to the
 * caller one at a time. Text starting with "/" is taken as XPath. Any other text is matched as a
 * case-sensitive substring of each element's name or text value. The search thread appends element
 * paths, from the root down, to a concurrent queue, raises resultCount and calls nodeFound. On the
 * caller's side, getNext and getPrevious move a cursor over a list filled from that queue on
 * demand. finished is called once the search ends, whether it completes, fails or is interrupted,
 * and dispose interrupts the thread and waits for it.
 */
package org.nordador.orqa.uiexplorer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.nordador.orqa.automation.AutomationDocument;
import org.nordador.orqa.automation.AutomationElement;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.uiexplorer.nodes.DomElement;
import org.nordador.orqa.uiexplorer.nodes.DomRoot;
import org.nordador.orqa.uiexplorer.nodes.UIExplorerNode;
import org.nordador.orqa.xpath.XPath;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class DomSearcher extends Thread {
	
	
	private static final Logger	LOG						= Logger.getLogger( DomSearcher.class ); 
	
	
	/**
	 * Written by the search thread and drained by getNext into results, which only the caller's
	 * side touches.
	 */
	private Queue<DomElement[]>	resultQueue				= new ConcurrentLinkedQueue<DomElement[]>();
	
	
	private List<DomElement[]>	results					= new ArrayList<DomElement[]>();
	
	
	private final DomRoot		rootNode;
	
	
	private final String		text;
	
	
	/**
	 * Always raised after the matching add to resultQueue, so a count of n means at least n paths
	 * are already queued.
	 */
	private volatile int		resultCount				= 0;
	
	
	/**
	 * Cursor into results; -1 means getNext has not returned anything yet.
	 */
	private int					currentResultIndex		= -1;
	
	
	private boolean				finished				= false;
	
	
	private Exception			error;
	
	
	public DomSearcher( DomRoot rootNode, String text ) {
		// initialize
		this.rootNode = rootNode;
		this.text = text;
		
		// search
		start();
	}
	
	
	/**
	 * Called when a result is found.
	 */
	public abstract void nodeFound();
	
	
	/**
	 * Called when the search has ended.
	 */
	public abstract void finished();
	
	
	@Override
	public void run() {
		try {
			// search by xpath or by text in the UIExplorer tree?
			if( text.startsWith( "/" ) ) {
				searchByXPath( rootNode, text );
			} else {
				searchByText( rootNode, text, new Stack<DomElement>() );
			}
			
		} catch( InterruptedException e ) {
			// nothing to do...
		} catch( Exception e ) {
			// The error is kept for getError; an interruption is not an error, and in both cases
			// finished is still reported.
			error = e;
		}
		
		finished = true;
		
		finished();
	}
	
	
	public Exception getError() {
		return error;
	}
	

	public boolean isFinished() {
		return finished;
	}

	
	public int getResultCount() {
		return resultCount;
	}

	
	public int getCurrentResultIndex() {
		return currentResultIndex;
	}
	

	private void searchByXPath( DomRoot domRoot, String xpath ) throws Exception {
		try {
			// Automation documents are searched with their own XPath engine. An
			// UnsupportedOperationException from it falls through to the plain DOM query below.
			if( domRoot.getNode() instanceof AutomationDocument<?> ) {
				// search via automation framework's xpath
				final AutomationDocument<?> document = (AutomationDocument<?>) domRoot.getNode();
				List<org.w3c.dom.Node[]> elementPaths = document.getElementPaths( xpath );
				
				for( org.w3c.dom.Node[] elementPath : elementPaths ) {
					final DomElement[] domElementPath = DomElement.nodePathToDomElementPath( rootNode, elementPath );
					
					// dispose automation elements
					for( org.w3c.dom.Node element : elementPath ) {
						if( element instanceof AutomationElement ) {
							((AutomationElement) element).dispose();
						}
					}
					
					resultQueue.add( domElementPath );
					resultCount++;
					nodeFound();
				}
				
				return;
			}
		} catch( UnsupportedOperationException e ) {
			LOG.debug( e.getLocalizedMessage(), e );
		}

		// search via default dom xpath
		NodeList results = XPath.queryNodeSet( domRoot.getNode(), xpath );

		for( int i = 0; i < results.getLength(); i++ ) {
			Node current = results.item( i );
			
			// The root node is skipped so that a query matching the document itself does not
			// appear as a result.
			if( current.isSameNode( rootNode.getNode() ) ) {
				// skip rootElement
				continue;
			}
			
			final List<Node> nodePath = new LinkedList<Node>();
			// Walks up through the parents and inserts each one at the front, giving a path that
			// runs from the top node down to the match.
			while( current != null ) {
				nodePath.add( 0, current );
				current = current.getParentNode();
			}
			
			final DomElement[] domElementPath = DomElement.nodePathToDomElementPath( rootNode, nodePath.toArray( new Node[nodePath.size()] ) );
			
			resultQueue.add( domElementPath );
			resultCount++;
			nodeFound();
		}
	}
	
	
	private void searchByText( final DomElement node, final String text, final Stack<DomElement> stack ) throws Exception {
		// Checked at each node, so dispose can stop a deep walk partway through; run catches the
		// exception without recording an error.
		if( isInterrupted() ) {
			throw new InterruptedException();
		}
		
		stack.push( node );
		
		// don't compare rootElement
		if( node != rootNode ) {
			// compare name
			String name = node.getName();
			
			// add to queue if found in name, etc...
			String value = node.getTextValue();
			if( ( name != null && name.contains( text ) )
					|| ( value != null && value.contains( text ) ) ) {
				// The stack holds the path from the root to this node, so the copy is that path;
				// the node is popped again after its children are searched.
				resultQueue.add( stack.toArray( new DomElement[stack.size()] ) );
				resultCount++;
				nodeFound();
			}
		}
		
		for( UIExplorerNode child : node.getChildren() ) {
			if( child instanceof DomElement ) {
				searchByText( (DomElement) child, text, stack );
			}
		}
		
		stack.pop();
	}
	
	
	public boolean currentlyHasNext() {
		if( currentResultIndex + 1 < resultCount ) {
			return true;
		}
		
		return false;
	}
	
	
	public boolean hasPrevious() {
		if( currentResultIndex > 0 ) {
			return true;
		}
		
		return false;
	}
	
	
	public DomElement[] getNext() {
		// Polls only as many entries as the next step needs, and only while counted results
		// remain. Example: index -1, resultCount 3 and results empty: one poll, then results[0] is
		// returned and the index becomes 0.
		while( results.size() <= currentResultIndex + 1 && results.size() < resultCount ) {
			results.add( resultQueue.poll() );
		}
		
		if( results.size() > currentResultIndex + 1 ) {
			return results.get( ++currentResultIndex );
		}
		
		return null;
	}
	
	
	public DomElement[] getPrevious() {
		// Moving back never needs the queue, since every earlier index was already filled by
		// getNext.
		if( currentResultIndex <= 0 ) {
			return null;
		} else if( results.size() <= currentResultIndex - 1 ) {
			return null;
		}
		
		return results.get( --currentResultIndex );
	}
	
	
	public void dispose() {
		// Waits for the thread to stop, so no further nodeFound or finished calls happen after
		// dispose returns.
		interrupt();
		
		try {
			join();
		} catch( InterruptedException e ) {
			LOG.debug( e.getLocalizedMessage(), e );
		}
	}
	
}
