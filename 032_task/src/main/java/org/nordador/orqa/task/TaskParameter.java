/*
 * One task parameter (name, description, default value, choice list, validator and type) mapped by
 * JAXB to XML attributes. XmlAccessType.NONE means only the annotated fields are mapped. The
 * nested enum pairs each type with a display name and a Java class. setType stores AUTOMATIC as
 * null, so JAXB leaves the attribute out, while getType still reports AUTOMATIC.
 */
package org.nordador.orqa.task;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.util.Objects;

import org.eclipse.core.filesystem.IFileStore;

@XmlAccessorType(XmlAccessType.NONE)
public class TaskParameter {
	@XmlAttribute
	String name;
	@XmlAttribute
	private String description;
	@XmlAttribute
	private String defaultValue;
	@XmlAttribute
	private String choiceList;
	@XmlAttribute
	private String validator;
	/**
	 * null stands for AUTOMATIC; getType and setType convert between the two.
	 */
	@XmlAttribute
	private TaskParameterType type;

	public enum TaskParameterType implements Serializable {
		/**
		 * AUTOMATIC has no type class, so getTypeClass returns null for it; TEXT and CHOICE both
		 * map to String.
		 */
		AUTOMATIC("Automatic", null), TEXT("Text", String.class), NUMBER("Number", Float.class),
		BOOLEAN("Boolean", Boolean.class), FILE("File", IFileStore.class), CHOICE("Choice", String.class),
		EXPRESSION("Expression", Object.class);

		private final String displayName;
		private final Class<?> typeClass;

		private TaskParameterType(String displayName, Class<?> typeClass) {
			this.displayName = displayName;
			this.typeClass = typeClass;
		}

		public String getDisplayName() {
			return displayName;
		}

		public Class<?> getTypeClass() {
			return typeClass;
		}

		/**
		 * The match is exact and case-sensitive: "Text" gives TEXT, while "text" or any unknown
		 * name gives null.
		 */
		public static TaskParameterType fromDisplayName(String displayName) {
			for (TaskParameterType type : values())
				if (type.getDisplayName().equals(displayName))
					return type;
			return null;
		}

		/**
		 * Display names in declaration order, so index i holds values()[i]; each entry maps back
		 * through fromDisplayName.
		 */
		public static String[] displayValues() {
			TaskParameterType[] values = values();
			String[] displayValues = new String[values.length];
			for (int i = 0; i < values.length; i++)
				displayValues[i] = values[i].getDisplayName();
			return displayValues;
		}
	}

	public TaskParameter() {
	}

	public TaskParameter(String name) {
		this.name = name;
	}

	public TaskParameter(String name, String description, String defaultValue, String choiceList, String validator, TaskParameterType type) {
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
		this.choiceList = choiceList;
		this.validator = validator;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setChoiceList(String choiceList) {
		this.choiceList = choiceList;
	}

	public String getChoiceList() {
		return choiceList;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	public String getValidator() {
		return validator;
	}

	public TaskParameterType getType() {
		return type == null ? TaskParameterType.AUTOMATIC : type;
	}

	public void setType(TaskParameterType type) {
		// Keeps AUTOMATIC out of the stored field so getType's null fallback is the single
		// representation; the six-argument constructor stores its type argument as given.
		this.type = type == TaskParameterType.AUTOMATIC ? null : type;
	}

	public TaskParameter copy() {
		// Passes the raw field, so a null type stays null in the copy.
		return new TaskParameter(name, description, defaultValue, choiceList, validator, type);
	}
	
	/**
	 * Returns true only if all values equal each other
	 */
	public static boolean parametersAreEqual(TaskParameter a, TaskParameter b) {
		// Two nulls count as equal; exactly one null does not.
		if (a == null || b == null) {
			if (a == null && b == null)
				return true;
			else
				return false;
		}
		if (!Objects.equals(a.name, b.name))
			return false;
		if (!Objects.equals(a.description, b.description))
			return false;
		if (!Objects.equals(a.defaultValue, b.defaultValue))
			return false;
		if (!Objects.equals(a.choiceList, b.choiceList))
			return false;
		if (!Objects.equals(a.validator, b.validator))
			return false;
		// Compares the stored field, not getType, so a null type and AUTOMATIC passed through the
		// constructor count as different even though both report AUTOMATIC.
		if (!Objects.equals(a.type, b.type))
			return false;
		return true;
	}
}
