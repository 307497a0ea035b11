package org.nordador.orqa.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The choices a parameter offers, in the order they are shown.
 */
public abstract class ChoiceList extends AbstractCollection<Choice> {

	public abstract Set<Choice> getChoices();

	@Override
	public Iterator<Choice> iterator() {
		return getChoices().iterator();
	}

	@Override
	public int size() {
		return getChoices().size();
	}

	/**
	 * @return the choice whose name is the value, or null when there is none
	 */
	public Choice fromString(String value) {
		for (Choice choice : this) {
			if (choice.is(value)) {
				return choice;
			}
		}
		return null;
	}

	/**
	 * Builds the choice list of a Choice class from its public static constants: the list type the
	 * choices name (created through its no-arg constructor), or else a list of the constants.
	 *
	 * @return the list, or null when the class is no Choice class or has no constants
	 */
	public static ChoiceList fromChoiceClass(Class<?> choiceClass) {
		if (choiceClass == null || !Choice.class.isAssignableFrom(choiceClass)) {
			return null;
		}
		final Set<Choice> choices = new LinkedHashSet<>();
		for (Field field : choiceClass.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && choiceClass.isAssignableFrom(field.getType())) {
				try {
					choices.add(((Choice) field.get(null)).instance());
				} catch (ReflectiveOperationException | RuntimeException e) {
					// a constant that cannot be read is left out
				}
			}
		}
		if (choices.isEmpty()) {
			return null;
		}
		Class<? extends ChoiceList> listType = choices.iterator().next().getChoiceListType();
		if (listType != null) {
			try {
				return listType.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// falls back to the constants
			}
		}
		return new ChoiceList() {
			@Override
			public Set<Choice> getChoices() {
				return choices;
			}
		};
	}
}
