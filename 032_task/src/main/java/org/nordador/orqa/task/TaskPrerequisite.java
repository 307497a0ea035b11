/*
 * A JAXB-mapped reference to another task, carrying only the name, version and fallback action
 * attributes, since field access is NONE. The nested enum maps fallback actions to display names
 * and looks them up leniently. Equality and hashing use all three fields, and null fields are
 * allowed.
 */
package org.nordador.orqa.task;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds a reference to another task with some additional information
 */

@XmlAccessorType(XmlAccessType.NONE)

public class TaskPrerequisite {

	public static enum PrerequisiteFallbackAction implements Serializable
	{
		ERROR("Error"), WARNING("Warning"), SKIP("Skip");
		
		private final String displayName;
		
		private PrerequisiteFallbackAction(String displayName) {
			this.displayName = displayName;
		}
		
		public String getDisplayName() { return this.displayName; }
	
		/**
		 * Tries an exact match first, then a case-insensitive one, e.g. "skip" finds SKIP on the
		 * second pass; null or unknown text returns null.
		 */
		public static PrerequisiteFallbackAction fromDisplayName(String displayName) {
			for(PrerequisiteFallbackAction type : values()) {
				if(type.getDisplayName().equals(displayName)) {
					return type;
				}
			}
			
			for(PrerequisiteFallbackAction type : values()) {
				if(type.getDisplayName().equalsIgnoreCase(displayName)) {
					return type;
				}
			}
			
			return null;
		}
		
		/**
		 * Display names in declaration order: Error, Warning, Skip.
		 */
		public static String[] displayValues() {
			PrerequisiteFallbackAction[] values = values();
			String[] displayValues = new String[values.length];
			for(int i=0;i<values.length;i++) {
				displayValues[i] = values[i].getDisplayName();
			}
			return displayValues;
		}
	}
	
	/**
	 * This class never applies this default itself; a prerequisite built without an action holds
	 * null.
	 */
	public static final PrerequisiteFallbackAction DEFAULT_FALLBACK_ACTION = PrerequisiteFallbackAction.ERROR;
	
	@XmlAttribute
	private String name;
	
	@XmlAttribute
	private String version;
	
	/**
	 * Without enum value annotations, JAXB writes the constant name, e.g. ERROR, not the display
	 * name.
	 */
	@XmlAttribute
	private PrerequisiteFallbackAction fallbackAction;
	
	/**
	 * Default no-argument constructor for JAXB compatibility
	 */
	public TaskPrerequisite() {}
	
	public TaskPrerequisite(String name, String version, PrerequisiteFallbackAction fallbackAction) {
		super();
		this.name = name;
		this.version = version;
		this.fallbackAction = fallbackAction;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public PrerequisiteFallbackAction getFallbackAction() {
		return this.fallbackAction;
	}

	public void setFallbackAction(PrerequisiteFallbackAction fallbackAction) {
		this.fallbackAction = fallbackAction;
	}
	
	/**
	 * The fields are strings and an enum constant, so the copy shares nothing mutable.
	 */
	public TaskPrerequisite copy() {
		return new TaskPrerequisite(name, version, fallbackAction);
	}
	
	/**
	 * Two nulls are equal, and one null is unequal to anything else; otherwise each of the three
	 * fields is compared null-safely.
	 */
	public static boolean prerequisitesAreEqual(TaskPrerequisite a, TaskPrerequisite b) {

		if(a == null || b == null) {
			return (a == null && b == null);
		}
		
		if(!Objects.equals(a.name, b.name)) return false;
		if(!Objects.equals(a.version, b.version)) return false;
		if(!Objects.equals(a.fallbackAction, b.fallbackAction)) return false;
		
		return true;
	}

	public boolean equals(Object other) {
		if(!(other instanceof TaskPrerequisite)) return false;
		
		return prerequisitesAreEqual(this, (TaskPrerequisite)other);
	}
	
	public int hashCode() {
		return Objects.hash(name, version, fallbackAction);
	}
}
