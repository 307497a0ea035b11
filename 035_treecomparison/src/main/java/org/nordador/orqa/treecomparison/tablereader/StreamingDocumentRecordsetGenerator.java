package org.nordador.orqa.treecomparison.tablereader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.CoreException;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.recordset.RecordsetGenerator;
import org.nordador.orqa.treecomparison.tablereader.StreamingDocumentEvent.ElementValueEvent;
import org.nordador.orqa.treecomparison.tablereader.StreamingDocumentEvent.EndElementEvent;
import org.nordador.orqa.treecomparison.tablereader.StreamingDocumentEvent.StartElementEvent;
import org.nordador.orqa.treecomparison.tablereader.dom.StreamingDocument;
import org.nordador.orqa.treecomparison.tablereader.dom.StreamingElement;
import org.nordador.orqa.treecomparison.tablereader.dom.StreamingText;
import org.nordador.orqa.xpath.XPathNode;
import org.nordador.orqa.xpath.XPathParentNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns streamed document events into table rows. The first queued row is the header. Row start
 * path and columns are sampled from the document when not given.
 */
public class StreamingDocumentRecordsetGenerator extends RecordsetGenerator {
	
	/**
	 * If no row start or column mappings are explicitly defined, the max amount of nodes to scan
	 * before auto-determining them.
	 */
	private static final long MAX_SAMPLE_SIZE = 20000;
	
	// Non-null. Supplies iterators over the document's events.
	private final IStreamingDocumentIteratorGenerator documentGenerator;
	
	/**
	 * Insertion order is column order: the header is the key set and column expressions follow
	 * values() in the same order, so indices line up. Re-adding a name replaces its path but keeps
	 * its position.
	 */
	private final LinkedHashMap<String, String> columnMappings = new LinkedHashMap<String, String>();
	
	// For every row branch, read values only from this branch. Auto-determined if not given.
	private StreamingDocumentXPath rowStartPath;

	
	/**
	 * @param documentGenerator Non-null. Supplies iterators over the document's events.
	 */
	public StreamingDocumentRecordsetGenerator(IStreamingDocumentIteratorGenerator documentGenerator, String rowStartPath,
			ExecutionContext executionContext) throws XPathExpressionException, CoreException {
		super(executionContext, false);
		
		this.documentGenerator = documentGenerator;
		// A null or blank path leaves rowStartPath null, and build then auto-determines it.
		if (rowStartPath != null && !rowStartPath.trim().isEmpty())
			this.rowStartPath = new StreamingDocumentXPath(rowStartPath);
	}

	@Override
	public void configComplete() {
		// Start buffering immediately
		startEagerIterator();
	}

	@Override
	public void addColumnMapping(String columnName, String columnPath) throws Exception {
		columnMappings.put(columnName, columnPath);
	}

	/**
	 * Pre-filled with nulls so set(i) works for any column; columns never found stay null.
	 */
	private static List<Object> newEmptyRow(int rowSize) {
		List<Object> result = new ArrayList<Object>(rowSize);
		for (int i = 0; i < rowSize; i++)
			result.add(null);
		return result;
	}
	
	/**
	 * Returns the value of an element/attribute node OR the concatenated value of all
	 * top-level text nodes of an element if it has more than one child.
	 * 
	 * @return If node is a text or attribute node, its value;
	 * 			if it is an element node, the string-concatenated list
	 * 			of its immediate text children;
	 * 			null otherwise
	 */
	private static Object getNodeValue(Node node) {
		// The StreamingText check comes before the node-type check, so streamed values keep their
		// original type.
		short nodeType = node.getNodeType();
		
		if (node instanceof StreamingText)
			return ((StreamingText) node).getValue();
		
		if (nodeType == Node.ATTRIBUTE_NODE || nodeType == Node.TEXT_NODE) {
			return node.getNodeValue();
		} else {
			StringBuilder result = new StringBuilder();
			int textNodeCount = 0;
			
			NodeList children = node.getChildNodes();
			
			// A single streamed text child is returned as its raw object; several text children
			// are joined into a String.
			if (children.getLength() == 1 && children.item(0) instanceof StreamingText)
				return ((StreamingText) children.item(0)).getValue();
			
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					result.append(child.getNodeValue());
					textNodeCount++;
				}
			}
			
			// Null rather than "" when there is no text child, so "no value" stays distinct from
			// an empty value.
			if (textNodeCount == 0)
				return null;
			else
				return result.toString();
		}
	}
	
	/**
	 * Strict: a node is not its own ancestor, since the walk starts at the parent.
	 */
	private static boolean isAncestorOf(Node potentialAncestor, Node potentialDescendant) {
		Node currentNode = potentialDescendant.getParentNode();
		while (currentNode != null) {
			if (currentNode.isSameNode(potentialAncestor))
				return true;
			currentNode = currentNode.getParentNode();
		}
		return false;
	}
	
	/**
	 * @return True if child is the ancestor node itself or has it as an ancestor.
	 */
	private static boolean isDescendant(Node child, Node ancestor) {
		// Inclusive, unlike isAncestorOf: the walk starts at child itself.
		Node currentNode = child;
		while (currentNode != null) {
			if (currentNode.isSameNode(ancestor))
				return true;
			currentNode = currentNode.getParentNode();
		}
		return false;
	}
	
	/**
	 * Recursively traverses the branch rooted at branchRoot until the target node is found.
	 * Removes any child nodes that do not contain the target node as a descendant.
	 * 
	 * When either the target is found or this function determines that it has a descendant
	 * branch containing the target, the function returns {@code true} to that effect,
	 * which can be used for pruning further in the recursion.  
	 * 
	 * @return True if target is within this or a child branch, false otherwise.
	 */
	private static boolean pruneNodesBeforeTarget(XPathParentNode branchRoot, Node target) {
		// Only StreamingElement children can be removed; other child nodes are kept. Example: root
		// with children a and b, target inside b, leaves root with b only.
		boolean reachedTarget = false;
		
		/* Don't remove items in place to not screw up the index-based iteration.
		 * Instead, record nodes to remove and do it afterwards. */
		ArrayList<Node> nodesToRemove = new ArrayList<Node>();
		
	nodeLoop:
		for (int i = 0; i < branchRoot.getLength(); i++) {
			if (!(branchRoot.item(i) instanceof StreamingElement))
				continue;
			
			StreamingElement node = (StreamingElement) branchRoot.item(i);
			
			if (node.equals(target)) {
				// Found the target, all set
				reachedTarget = true;
				break nodeLoop;
			} else if (!isDescendant(target, node)) {
				// This particular branch does not contain the target node, so prune it
				nodesToRemove.add(node);
			} else {
				// Descend into tree branch containing target
				boolean targetFound = pruneNodesBeforeTarget(node, target);
				if (targetFound) {
					reachedTarget = true;
					break nodeLoop;
				}
			}
		}
		
		// If there are nodes to remove, do the actual removal here
		if (!nodesToRemove.isEmpty()) {
			// Record nodes to keep
			ArrayList<XPathNode> nodes = new ArrayList<XPathNode>();
			for (int i = 0; i < branchRoot.getLength(); i++) {
				if (branchRoot.item(i) instanceof XPathNode)
					nodes.add((XPathNode) branchRoot.item(i));
			}
			
			nodes.removeAll(nodesToRemove);
			
			// Normalize nodes here, because it enforces the hierarchy connection between parent and children
			branchRoot.normalize();
			
			// Delete and re-add nodes, this time without the nodes to prune!
			for (XPathNode node : nodes) {
				branchRoot.addChild(node);
			}
		}
		
		return reachedTarget;
	}
	
	@Override
	protected void build(BlockingQueue<List<Object>> queue) throws Exception {
		/* If none are found, try to auto-determine a suitable row start node path:
		 * choose the most frequently occurring XPath from the document. This is based on
		 * the fact that generally, recordsets-like nodes occur with a set structure for every entry. */
		if (rowStartPath == null)
			autoDetermineRowStartPath();
		
		if (columnMappings.isEmpty())
			autoDetermineColumns();
		
		// The header row containing the column names is the key set of columnMappings
		final Set<String> header = columnMappings.keySet();
		
		// Query the document to find the values for every row/column
		final boolean usesOnlyStreamingXPaths;
		// Index i here matches header position i and row cell i.
		final List<StreamingDocumentXPath> columnExpressions;
		
		{
			// Children may be cleared after use only if every expression, row path included, is a
			// streaming XPath.
			boolean allStreamingXPaths = rowStartPath.isStreamingXPath();
			
			columnExpressions = new ArrayList<StreamingDocumentXPath>(); 
			for (String columnPath : columnMappings.values()) {
				StreamingDocumentXPath xpath = new StreamingDocumentXPath(columnPath);
				
				if (!xpath.isStreamingXPath())
					allStreamingXPaths = false;

				columnExpressions.add(xpath);
			}
			usesOnlyStreamingXPaths = allStreamingXPaths;
		}

    	// Each pass builds its own tree from a fresh iterator.
    	StreamingDocument document = new StreamingDocument();
    	
    	// Processing will move the cursor in the document tree to the current element.
    	XPathParentNode currentNode = document;
    	XPathParentNode currentRowStartNode = null;
    	
    	// Fill the queue with column names as the first row
		queue.put(new ArrayList<Object>(header));
    	
    	// Retrieve the table contents
    	// Buffered current row and column-index map for tracking which columns have been found yet
		List<Object> currentRow = null;
		Set<Integer> columnsFound = null;
		
		/* Start iterating. May throw an exception if an unrecoverable error occurs. */
		try (IStreamingDocumentIterator documentIterator = documentGenerator.getIterator()) {
			while (documentIterator.hasNext()) {
				// Throwing here still closes the iterator through try-with-resources.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}

	        	StreamingDocumentEvent current = documentIterator.next();
	        	if (current instanceof StartElementEvent startElementEvent) {
		        	StreamingElement element = new StreamingElement(currentNode, startElementEvent.getNodeName(), startElementEvent.getNodeAttributes());
		        	currentNode.addChild(element);
		        	currentNode = element;
		        	
		        	// If this is the first open row path element and it matches the given row path XPath, create a new row
		        	if (currentRowStartNode == null && rowStartPath.matchesNode(currentNode, document)) {
		        		// Enter row start element!
		        		currentRowStartNode = currentNode;
		    			// If previous row is buffered, put it in the queue to be yielded
		        		if (currentRow != null)
		        			queue.put(currentRow);
		        		// Create new row and prune any old nodes that are no longer relevant
		        		currentRow = newEmptyRow(header.size());
		        		columnsFound = new HashSet<Integer>();
		        		// Column queries run from the document root, so pruning earlier rows also
		        		// stops them matching a previous row's nodes.
		        		pruneNodesBeforeTarget(document, currentRowStartNode);
		        	}
	        	} else if (current instanceof EndElementEvent) {
	        		/* Check for row start element in case of empty rows so the new row can be
	        		 * generated before it is filled out in the section immediately below. */
		        	if (currentRowStartNode == null && rowStartPath.matchesNode(currentNode, document)) {
		        		// Enter row start element!
		        		currentRowStartNode = currentNode;
		    			// If previous row is buffered, put it in the queue to be yielded
		        		if (currentRow != null)
		        			queue.put(currentRow);
		        		// Create new row and prune any old nodes that are no longer relevant
		        		currentRow = newEmptyRow(header.size());
		        		columnsFound = new HashSet<Integer>();
		        		pruneNodesBeforeTarget(document, currentRowStartNode);
		        	}
		        	
		        	// Columns are queried on every closing element inside a row; the first match
		        	// per column wins for that row.
		        	if (currentRow != null) {
			    		// Query for all columns
						for (int i = 0; i < columnExpressions.size(); i++) {
							// Skip columns already filled out
							if (columnsFound.contains(i))
								continue;
							
							StreamingDocumentXPath expression = columnExpressions.get(i);
							Node node = StreamingDocumentXPath.queryNode(document, expression);
							/* Only look for the current column if the current node
							 * itself isn't/isn't in the target node for this column.
							 * Example:
							 * 	<a>
							 * 		<b>2</b>
							 * 	</a>
							 * Here, 'a' should equal 2, not '22' */
							if (node != null && !isAncestorOf(node, currentNode)) {
								// There is a value, so copy it to the current row
								currentRow.set(i, getNodeValue(node));
								columnsFound.add(i);
							}
						}
					}
		        	
		        	// Exit row start element!
		        	if (currentRowStartNode == currentNode) {
		        		// Only the row start element's own end clears it; nested matches don't.
		        		currentRowStartNode = null;
		        	}
	        		
	        		/* If the document is known to only use the streaming element type, clear the contents
	        		 * of the current element before going up in the hierarchy - we have all
	        		 * the data we could want, no need to retain them and let this all
	        		 * pile up and overflow our RAM. */
					if (usesOnlyStreamingXPaths && currentNode instanceof StreamingElement) {
						((StreamingElement) currentNode).clearChildElements();
					}
					
		        	// Moves the cursor up one level; this relies on the event sequence being
		        	// balanced.
		        	currentNode = (XPathParentNode) currentNode.getParentNode();
	        	} else if (current instanceof StreamingDocumentEvent.ElementValueEvent valueEvent) {
	        		// Attach the parsed content to the current node, if possible
	        		if (currentNode != document)
	        			((StreamingElement) currentNode).addValue(valueEvent.getValue());
	        	}
	        } // End while
			
			// Once there are no more tags to close, the document end has been reached!
			
			// If there is still a row buffered which hasn't been closed, emit it now even if it is incomplete.
			if (columnsFound != null && columnsFound.size() > 0 && currentRow != null)
				queue.put(currentRow);
		}// End try with resources
	}
	
	/**
	 * @return The unique names associated with the provided unique node paths.
	 */
	private static List<String> getColumnNamesFromNodePaths(List<String> nodePaths) {
		// Find unique tag names from paths
		List<String> tagNames = new ArrayList<String>(nodePaths.size());
		List<String> unqualifiedPaths = new ArrayList<String>(nodePaths.size());
		
		Map<String, Boolean> tagNameIsUnique = new HashMap<String, Boolean>();
		Map<String, Integer> pathCounts = new HashMap<String, Integer>();
		
		for (String nodePath : nodePaths) {
			// A path without "/" is used whole as its tag.
			int tagIndex = nodePath.contains("/") ? nodePath.lastIndexOf("/") + 1 : 0;
			int predicateIndex = nodePath.indexOf("[", tagIndex);
			
			String unqualifiedPath = predicateIndex != -1 ? nodePath.substring(0, predicateIndex) : nodePath;
			unqualifiedPaths.add(unqualifiedPath);
			
			String tagName = unqualifiedPath.substring(tagIndex);
			tagNames.add(tagName);
			
			// Record the number of times the unqualified path exists
			{
				int pathCount;
				if (pathCounts.containsKey(unqualifiedPath))
					pathCount = pathCounts.get(unqualifiedPath) + 1;
				else
					pathCount = 1;
				pathCounts.put(unqualifiedPath, pathCount);
			}
			
			// True on a tag's first occurrence, false for good once it repeats.
			tagNameIsUnique.put(tagName, !tagNameIsUnique.containsKey(tagName));
		}
		
		// Get the unique columns from the set of auto-discovered paths
		ArrayList<String> result = new ArrayList<String>(nodePaths.size());
		for (int i = 0; i < nodePaths.size(); i++) {
			String nodePath = nodePaths.get(i);
			String unqualifiedPath = unqualifiedPaths.get(i);
			String tagName = tagNames.get(i);
			
			if (tagNameIsUnique.get(tagName)) {
				/* If the current node's tag name is unique in the set of values to be stored,
				 * then the simple name without any row context can be used. */
				result.add(tagName);
			} else if (nodePath.endsWith("[1]") && pathCounts.get(unqualifiedPath) == 1) {
				/* If the simple node path is not unique but the qualified
				 * node path is because that node is the only one to exist
				 * with the [1] predicate on that tag, use the qualified path
				 * as the column name, but without the index. That value is
				 * then independent of the first row of the table. */
				result.add(nodePath.substring(0, nodePath.length() - "[1]".length()));
			} else {
				// Always fall back to the full path - should provide uniqueness
				result.add(nodePath);
			}
		}
		
		return result;
	}
	
	/**
	 * Merges the last row's element discoveries into the elements found so far.
	 * 
	 * @return The new element paths to use as a basis for further row merges.
	 */
	private static List<String> mergeAutoDeterminedRowPaths(List<String> allPaths, List<String> currentRow) {
		// Known paths keep their positions and new ones are appended in discovery order. Example:
		// [a,b] merged with [b,c] gives [a,b,c].
		List<String> newPaths = new ArrayList<String>(currentRow);
		
		// Remove paths which have been already auto-discovered
		newPaths.removeAll(allPaths);
		
		// Add new paths to the current alignment of new rows
		List<String> result = new ArrayList<String>(allPaths);
		result.addAll(newPaths);
		
		return result;
	}
	
	/**
	 * Determines the column mappings from the paths of nodes with values found within rows.
	 */
	private void autoDetermineColumns() throws Exception {
    	StreamingDocument document = new StreamingDocument();
    	// Processing will move the cursor in the document tree to the current element.
    	XPathParentNode currentNode = document;
    	XPathParentNode currentRowStartNode = null;
    	
		// Parse XML document events
		long nodeCount = 0;
		
		List<String> allNodePaths = new ArrayList<String>();
		String currentNodePath = null;
		List<String> currentRowNodePaths = null;
		
		HashSet<String> pathsOfNodesWithValues = new HashSet<String>();
		
		try (IStreamingDocumentIterator documentIterator = documentGenerator.getIterator()) {
			while (documentIterator.hasNext() && nodeCount < MAX_SAMPLE_SIZE) {
				StreamingDocumentEvent current = documentIterator.next();
				if (current instanceof StartElementEvent startElementEvent) {
					nodeCount++;
					
					// Add the node to the XML tree
		        	StreamingElement element = new StreamingElement(currentNode, startElementEvent.getNodeName(), startElementEvent.getNodeAttributes());
		        	currentNode.addChild(element);
		        	currentNode = element;
		        	
		        	// If this is the first open row path element and it matches the given row path XPath, create a new row
		        	if (currentRowStartNode == null && rowStartPath.matchesNode(currentNode, document)) {
		        		// Enter row start element!
		        		currentRowStartNode = currentNode;
		        		// Evaluate previous row if there was any
		        		if (currentRowNodePaths != null) {
		        			allNodePaths = mergeAutoDeterminedRowPaths(allNodePaths, currentRowNodePaths);
		        		}
		        		// Create a new row and prune any old nodes that are no longer relevant
		        		currentRowNodePaths = new ArrayList<String>();
		        		pruneNodesBeforeTarget(document, currentRowStartNode);
		        	}
		        	
		        	// Record path to new node in document!
		        	currentNodePath = null;
		        	if (currentRowNodePaths != null) {
		        		currentNodePath = element.getUniquePath();
		        		currentRowNodePaths.add(currentNodePath);
		        	}
				} else if (current instanceof EndElementEvent) {
					// If this is the first open row path element and it matches the given row path XPath, create a new row
		        	if (currentRowStartNode == null && rowStartPath.matchesNode(currentNode, document)) {
		        		// Enter row start element!
		        		currentRowStartNode = currentNode;
		        		// Evaluate previous row if there was any
		        		if (currentRowNodePaths != null) {
		        			allNodePaths = mergeAutoDeterminedRowPaths(allNodePaths, currentRowNodePaths);
		        		}
		        		// Create a new row and prune any old nodes that are no longer relevant
		        		currentRowNodePaths = new ArrayList<String>();
		        		pruneNodesBeforeTarget(document, currentRowStartNode);
		        	}
					
		        	// Exit row start element!
		        	if (currentRowStartNode == currentNode) {
		        		currentRowStartNode = null;
		        	}
		        	
					currentNode = (XPathParentNode) currentNode.getParentNode();
				} else if (current instanceof ElementValueEvent valueEvent) {
					// Remember the path of the current node if it has a non-blank value
					if (currentNode instanceof StreamingElement) {
						Object value = valueEvent.getValue();
						// A null currentNodePath means no row has started yet, so the value is
						// ignored.
						if (value != null && !value.toString().trim().isEmpty() && currentNodePath != null) {
							pathsOfNodesWithValues.add(currentNodePath);
						}
					}
				}
			}
			
			// Close remaining row path, if there is any
			if (currentRowNodePaths != null) {
				allNodePaths = mergeAutoDeterminedRowPaths(allNodePaths, currentRowNodePaths);
			}
		}
		
		List<String> selectedPaths = new ArrayList<String>();
		// Iterating allNodePaths keeps first-discovery order for the columns.
		for (int i = 0; i < allNodePaths.size(); i++) {
			String nodePath = allNodePaths.get(i);
			
			if (pathsOfNodesWithValues.contains(nodePath)) {
				selectedPaths.add(nodePath);
			}
		}
		
		List<String> columnNames = getColumnNamesFromNodePaths(selectedPaths);
		
		/* For every selected path, create a column with its value,
		 * named as determined above. */
		for (int i = 0; i < selectedPaths.size(); i++) {
			String nodePath = selectedPaths.get(i);
			String columnName = columnNames.get(i);
			
			/* To simplify the case of multiple tables each with some rows,
			 * remove any stray [1] indices from paths - the corresponding
			 * nodes should probably be in the first row of the table. */
			if (nodePath.endsWith("[1]"))
				nodePath = nodePath.substring(0, nodePath.length() - "[1]".length());
			
			columnMappings.put(columnName, nodePath);
		}
		
		// Thrown when no path inside a row had a non-blank value in the sample.
		if (columnNames.isEmpty())
			throw new Exception("Could not automatically determine column - node path mappings.");
	}
	
	/**
	 * Examples: "/a/b/" and "/a/b" give "/a"; "/a" and "a" give "/"; "/", "" and "//" give null.
	 */
	private static String getParentPath(String path) {
		path = path.trim();
		
		while (path.endsWith("/") && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
			path = path.trim();
		}
		
		if (path.equals("/") || path.isEmpty())
			return null;
		
		if (!path.contains("/")) {
			return "/";
		} else {
			path = path.substring(0, path.lastIndexOf("/"));
			
			while (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
				path = path.trim();
			}
			
			if (path.isEmpty())
				path = "/";
			
			return path;
		}
	}
	
	/**
	 * Each time the candidate occurs, in iteration order, every viable column path seen before its
	 * next occurrence adds one. A path counts at most once per occurrence, and the candidate's own
	 * path may count too.
	 */
	private static long getRowStartPathScore(String candidateRowStartPath, List<String> columnPaths,
			StreamingDocument document) {
		String candidateParentPath = getParentPath(candidateRowStartPath);
		if (!candidateParentPath.endsWith("/"))
			candidateParentPath += "/";
		List<String> viableColumnPaths = new ArrayList<String>();
		for (String columnPath : columnPaths) {
			if (columnPath.startsWith(candidateParentPath))
				viableColumnPaths.add(columnPath);
		}
		
		long score = 0;
		
		Iterator<StreamingElement> iter = document.iterator();
		HashSet<String> columnsToLookFor = new HashSet<String>();
		while (iter.hasNext()) {
			StreamingElement currentElement = iter.next();
			String currentPath = currentElement.getSimplePath();
			if (currentPath.equals(candidateRowStartPath)) {
				columnsToLookFor = new HashSet<String>(viableColumnPaths);
			}
			
			if (columnsToLookFor.contains(currentPath)) {
				score += 1;
				columnsToLookFor.remove(currentPath);
			}
		}
		
		return score;
	}
	
	/**
	 * Deepest first, without "/". Example: "/a/b/c" gives ["/a/b/c", "/a/b", "/a"].
	 */
	private static List<String> getPathComponents(String path) {
		List<String> result = new ArrayList<String>();
		while (path != null && !path.equals("/")) {
			result.add(path);
			path = getParentPath(path);
		}
		return result;
	}
	
	/**
	 * Sets the row start path of this generator based on some heuristics of document structure.
	 */
	private void autoDetermineRowStartPath() throws Exception {
    	StreamingDocument document = new StreamingDocument();
    	
    	// Processing will move the cursor in the document tree to the current element.
    	XPathParentNode currentNode = document;
    	
		// Parse XML document events
		long nodeCount = 0;
		Map<String, Integer> pathCounts = new HashMap<String, Integer>();
		
		Map<Node, Boolean> nodeHasData = new HashMap<Node, Boolean>();
		
		try (IStreamingDocumentIterator documentIterator = documentGenerator.getIterator()) {
			while (documentIterator.hasNext() && nodeCount < MAX_SAMPLE_SIZE) {
	        	StreamingDocumentEvent current = documentIterator.next();
	        	if (current instanceof StartElementEvent startElementEvent) {
	        		nodeCount++;
	        		
		        	// Add the node to the pseudo tree
		        	StreamingElement element = new StreamingElement(currentNode, startElementEvent.getNodeName(), null);
		        	currentNode.addChild(element);
		        	currentNode = element;
		        	
		        	// Remember whether the current node has any attributes
		        	nodeHasData.put(currentNode, !startElementEvent.getNodeAttributes().isEmpty());
				} else if (current instanceof EndElementEvent) {
					// Count the simple path of every closed element that has data
					if (currentNode instanceof StreamingElement && nodeHasData.get(currentNode)) {
						StreamingElement element = (StreamingElement) currentNode;
						String nodePath = element.getSimplePath();
						
						Integer pathCount = pathCounts.get(nodePath);
						if (pathCount == null)
							pathCount = 0;
						pathCount++;
						pathCounts.put(nodePath, pathCount);
					}
					
		        	currentNode = (XPathParentNode) currentNode.getParentNode();
				} else if (current instanceof ElementValueEvent valueEvent) {
					// Mark the current node as having data if the value is not blank
					Object value = valueEvent.getValue();
					if (value != null && !value.toString().trim().isEmpty()) {
						nodeHasData.put(currentNode, true);
					}
				}
	        }
		}
		
		// Thrown when no element in the sample had attributes or a non-blank value.
		if (pathCounts.isEmpty()) {
			throw new Exception("Could not automatically determine row start node path.");
		}
		
		// Get the unique path with the most occurrences
		String mostFrequentNodePath = null;
		int mostFrequentPathCount = 0;
		for (Entry<String, Integer> pathCount : pathCounts.entrySet()) {
			// The strict comparison means that among equal counts, HashMap iteration order
			// decides.
			if (pathCount.getValue() > mostFrequentPathCount) {
				mostFrequentPathCount = pathCount.getValue();
				mostFrequentNodePath = pathCount.getKey();
			}
		}
		
		// Never empty, because the most frequent path has a count of at least 1 and is never "/".
		List<String> candidatePaths = getPathComponents(mostFrequentNodePath);
		List<String> valueNodes = new ArrayList<String>(pathCounts.keySet());
		
		// Find the "lowest", i.e. simplest, path which has the highest row placement score (most nodes found before new row!)
		String bestRowStartPath = null;
		long bestRowStartPathScore = 0;
		for (String candidatePath : candidatePaths) {
			long rowStartScore = getRowStartPathScore(candidatePath, valueNodes, document);
			// Candidates run deepest first, so with >= the shallowest one wins ties.
			// bestRowStartPath is therefore never null after this loop.
			if (rowStartScore >= bestRowStartPathScore) {
				bestRowStartPath = candidatePath;
				bestRowStartPathScore = rowStartScore;
			}
		}
		
		// If there's an even better level of row start yet *one above what was found in the best row start path search*, use that.
		if (bestRowStartPath.equals(mostFrequentNodePath)) {
			long bestAncestorPathScore = 0;
			String bestAncestorPath = null;
			// Start from i = 1 - candidate path 0 has been tested before
			for (int i = 1; i < candidatePaths.size(); i++) {
				String ancestorPath = candidatePaths.get(i);
				long ancestorPathScore = getRowStartPathScore(ancestorPath, Arrays.asList(mostFrequentNodePath), document);
				if (ancestorPathScore >= bestAncestorPathScore) {
					bestAncestorPath = ancestorPath;
					bestAncestorPathScore = ancestorPathScore;
				}
			}
			// Requires the ancestor to be followed by the frequent path on more than one of its
			// occurrences.
			if (bestAncestorPathScore > 1)
				bestRowStartPath = bestAncestorPath;
		}
		
		// This pass's tree is discarded; build reads the document again.
		this.rowStartPath = new StreamingDocumentXPath(bestRowStartPath);
	}
}
