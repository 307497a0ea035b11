package org.nordador.orqa.core;

import java.util.Objects;

/**
 * Identity is the name alone: choices of different subclasses with the same name are equal and
 * hash alike.
 */
public abstract class Choice {
	private final String name;

	/**
	 * Class constructor.
	 *
	 * @param name The name of the choice as a key, without spaces.
	 */
	public Choice(String name) {
		this.name = name;
	}

	/**
	 * Gets an instance of this choice. This implementation returns the same instance.
	 *
	 * @return An instance of this choice
	 */
	public Choice instance() {
		return this;
	}

	/**
	 * Getter for the choice name, which is a unique identifier of the Choice instance.
	 *
	 * @return The name as a unique identifier of the Choice instance
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the display name of the choice. The display name is a beautified version of the choice name.
	 *
	 * @return The display name of the choice
	 */
	public String getDisplayName() {
		return StringUtils.labelFromName(name);
	}

	/**
	 * Returns the display name of the choice.
	 *
	 * @return The display name of the choice
	 */
	@Override
	public String toString() {
		return getDisplayName();
	}

	/**
	 * Returns true if the other object is an instance of {@link Choice} and if the name of this
	 * choice equals the name of the other choice.
	 *
	 * @return true, if the other object is an instance of {@link Choice} and if the name of this choice equals the
	 * name of the other choice
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Choice)) {
			return false;
		}
		// Two choices with null names are equal.
		return Objects.equals(name, ((Choice)other).name);
	}

	/**
	 * Checks if the given object matches this choice.
	 *
	 * @param candidate Other parameter or object value
	 * @return The result of {@link #isOneOf(Object[])} for the given object
	 */
	public boolean is(Object candidate) {
		return isOneOf(candidate);
	}

	/**
	 * Checks if string representations of the given objects matches the name of this instance
	 * or this instance itself is one of the other objects.
	 *
	 * @param candidates The other objects to compare with
	 * @return True if string representations of the given objects matches the name of this
	 * instance or this instance itself is one of the other objects, False otherwise.
	 */
	public boolean isOneOf(Object...candidates) {
		for (Object candidate : candidates) {
			if (candidate == null) {
				continue;
			}
			if (candidate instanceof Choice && ((Choice)candidate).equals(this)) {
				return true;
			}
			// Any object whose toString equals the name matches, so a choice named "foo" matches
			// the string "foo". Null candidates never match.
			if (candidate.toString().equals(getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a hash code like the hashcode of the choice name.
	 *
	 * @return A hash code like the hashcode of the choice name.
	 */
	@Override
	public int hashCode() {
		// Hashes the name only, which keeps it consistent with equals.
		return Objects.hashCode(name);
	}

	public abstract Class<? extends ChoiceList> getChoiceListType();


}
