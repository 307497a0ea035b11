package org.nordador.orqa.automation.java.proxy;

import org.nordador.orqa.automation.java.proxy.automatable.Automatable;

/**
 * Where a key or click event goes: an automatable and, for clicks, the offset inside it.
 */
public class AutomationTarget {
	private final Automatable automatable;
	private final int x;
	private final int y;

	public AutomationTarget(Automatable automatable) {
		this(automatable, 0, 0);
	}

	public AutomationTarget(Automatable automatable, int x, int y) {
		this.automatable = automatable;
		this.x = x;
		this.y = y;
	}

	public Automatable getAutomatable() {
		return automatable;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
