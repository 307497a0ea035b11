package org.nordador.orqa.automation.windows;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A fast path for the plain XPaths that recorded targets are: absolute child steps with a name
 * (or *) and predicates [@attribute='value'] or [position], e.g.
 * /window[@name='Calculator']/button[@id='num1Button'][1]. It walks the children step by step,
 * so only the elements on the way are built. Other expressions give IllegalArgumentException, and
 * callers then use the general XPath engine.
 */
public class OptimizedXPath {
	private static final Pattern STEP = Pattern.compile("/([\\w.\\-]+|\\*)((?:\\[(?:@[\\w.\\-]+\\s*=\\s*(?:'[^']*'|\"[^\"]*\")|\\d+)\\])*)");
	private static final Pattern PREDICATE = Pattern.compile("\\[(?:@([\\w.\\-]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")|(\\d+))\\]");

	private OptimizedXPath() {
	}

	/** The first node the path selects, or null. */
	public static Node queryNode(Node root, String xpath) {
		List<Step> steps = parse(xpath);
		List<Node> current = new ArrayList<Node>();
		current.add(root);
		for (Step step : steps) {
			List<Node> next = new ArrayList<Node>();
			for (Node node : current) {
				next.addAll(step.select(node));
			}
			if (next.isEmpty()) {
				return null;
			}
			current = next;
		}
		return current.get(0);
	}

	/**
	 * Like queryNode, tried again every 100 ms (on a rebuilt tree) until a node is found or the
	 * timeout (ms) has passed.
	 */
	public static Node queryNode(Node root, String xpath, long timeout) throws InterruptedException {
		parse(xpath);
		long stopTime = System.currentTimeMillis() + timeout;
		while (true) {
			Node result = queryNode(root, xpath);
			long remaining = stopTime - System.currentTimeMillis();
			if (result != null || remaining <= 0) {
				return result;
			}
			Thread.sleep(Math.min(100, remaining));
			root.normalize();
		}
	}

	private static List<Step> parse(String xpath) {
		List<Step> steps = new ArrayList<Step>();
		String path = xpath != null ? xpath.trim() : "";
		Matcher matcher = STEP.matcher(path);
		int position = 0;
		while (position < path.length() && matcher.find(position) && matcher.start() == position) {
			steps.add(new Step(matcher.group(1), matcher.group(2)));
			position = matcher.end();
		}
		if (steps.isEmpty() || position != path.length()) {
			throw new IllegalArgumentException("Not a plain child path: " + xpath);
		}
		return steps;
	}

	private static class Step {
		private final String name;
		private final List<String[]> predicates = new ArrayList<String[]>();

		Step(String name, String predicateText) {
			this.name = name;
			Matcher matcher = PREDICATE.matcher(predicateText);
			while (matcher.find()) {
				if (matcher.group(4) != null) {
					predicates.add(new String[] { null, matcher.group(4) });
				} else {
					predicates.add(new String[] { matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3) });
				}
			}
		}

		/** Predicates apply in order, each to the result of the one before, as in XPath. */
		List<Node> select(Node parent) {
			List<Node> selected = new ArrayList<Node>();
			NodeList children = parent.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE && (name.equals("*") || name.equals(child.getNodeName()))) {
					selected.add(child);
				}
			}
			for (String[] predicate : predicates) {
				List<Node> filtered = new ArrayList<Node>();
				if (predicate[0] == null) {
					int index = Integer.parseInt(predicate[1]) - 1;
					if (index >= 0 && index < selected.size()) {
						filtered.add(selected.get(index));
					}
				} else {
					for (Node node : selected) {
						if (predicate[1].equals(((Element) node).getAttribute(predicate[0]))) {
							filtered.add(node);
						}
					}
				}
				selected = filtered;
			}
			return selected;
		}
	}
}
