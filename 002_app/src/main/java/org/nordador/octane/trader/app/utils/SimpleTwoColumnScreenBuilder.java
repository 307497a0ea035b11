/*
 * Builds a two-column form on a given panel through chained calls. Each call appends a row of
 * label and input to a list and records the input under its name. build() then lays out every
 * recorded row with GroupLayout, one line per row, so all row calls must come before build(). The
 * named getters and setters look inputs up by name and throw when the name is missing.
 */
package org.nordador.octane.trader.app.utils;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.joda.time.LocalDate;

/**
 * Builds screens where we just have two columns and a series of dropdown and
 * text boxes
 * 
 * 
 */
public class SimpleTwoColumnScreenBuilder {

	/**
	 * MIN is the width of labels and of the amount column. MAX is the default width of an input.
	 */
	private static final int MIN = 150;

	private static final int MAX = 200;

	private JPanel panel;

	/**
	 * Maps a name to its input. A repeated name replaces the earlier entry here, but both rows
	 * stay in build and are both laid out.
	 */
	private Map<String, JComponent> editableComponents = new HashMap<String, JComponent>();

	/**
	 * Rows are kept in call order, and build() places them top to bottom in that order.
	 */
	private List<ComponentGroup> build = new ArrayList<ComponentGroup>();

	public SimpleTwoColumnScreenBuilder(JPanel panel, String name) {
		this.panel = panel;
		panel.setName(name);
		panel.setBackground(Color.WHITE);
		panel.setForeground(Color.BLACK);
	}

	/**
	 * Header labels are not put in editableComponents, so no getter can reach them.
	 */
	public SimpleTwoColumnScreenBuilder headers(String type, String title) {
		JLabel lblType = new ETradePadLabel(type);
		JLabel lblTypeValue = new ETradePadLabel(title, ETradePadLabel.CENTER);
		add(lblType, lblTypeValue);
		return this;
	}

	/**
	 * The name is also used as the label text.
	 */
	public SimpleTwoColumnScreenBuilder textField(String name) {
		return textField(name, name);
	}

	public SimpleTwoColumnScreenBuilder textField(String label, String name) {
		JLabel lblField = GuiHelper.createLabel(label);
		JTextField txtField = GuiHelper.createTextField(name);
		add(lblField, txtField);
		editableComponents.put(name, txtField);
		return this;
	}

	public SimpleTwoColumnScreenBuilder dateField(String label, String name, Date today) {
		JLabel lblDate = GuiHelper.createLabel(label);
		// With null bounds the dates are unbounded. The month is the starting field that the
		// spinner steps.
		JSpinner dateSpinner = new JSpinner(new SpinnerDateModel(today, null, null,Calendar.MONTH));
		// The editor only sets the day/month/year display; the model still holds a full Date.
		dateSpinner.setEditor(new JSpinner.DateEditor(dateSpinner, "dd/MM/yyyy"));
		dateSpinner.setName(name);
		add(lblDate, dateSpinner);
		editableComponents.put(name, dateSpinner);
		return this;
	}

	public SimpleTwoColumnScreenBuilder dateField(String name, Date today) {
		return dateField(name, name, today);
	}

	public SimpleTwoColumnScreenBuilder combo(String label, String name, String[] items) {
		JLabel lblCombo = GuiHelper.createLabel(label);
		JComboBox comboBox = new JComboBox();
		comboBox.setName(name);
		comboBox.setModel(new DefaultComboBoxModel(items));
		add(lblCombo, comboBox);
		editableComponents.put(name, comboBox);
		return this;
	}

	public SimpleTwoColumnScreenBuilder combo(String name, String[] items) {
		return combo(name, name, items);
	}

	/**
	 * Makes a three-column row: the label at 150, the amount at 150 and the currency combo at 50.
	 * The combo is stored under the name plus "CCY", so "notional" gives "notionalCCY".
	 */
	public SimpleTwoColumnScreenBuilder currency(String label, String name) {
		JLabel lblAmount = GuiHelper.createLabel(label);
		JTextField txtAmount = GuiHelper.createTextField(name);
		JComboBox comCurrency = new JComboBox();
		comCurrency.setName(name + "CCY");
		comCurrency.setModel(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		build.add(new ComponentGroup(lblAmount, txtAmount, comCurrency, MIN, MIN, 50));
		editableComponents.put(name, txtAmount);
		editableComponents.put(name + "CCY", comCurrency);
		return this;
	}

	private void add(JComponent c1, JComponent c2) {
		build.add(new ComponentGroup(c1, c2));
	}

	/**
	 * The cast is unchecked, so an input of the wrong type fails with ClassCastException where the
	 * caller uses the result, not here. An unknown name throws and lists the names that exist.
	 */
	private <T extends JComponent> T component(String name, Class<T> type) throws Exception {
		JComponent component = editableComponents.get(name);
		if (component == null) {
			throw new Exception("There is no component: " + name + ", available components are: " + editableComponents.keySet());
		}
		return (T) component;
	}

	public void setText(String name, String text) throws Exception {
		component(name, JTextField.class).setText(text);
	}

	public void setSelectedItem(String name, String value) throws Exception {
		component(name, JComboBox.class).setSelectedItem(value);
	}

	/**
	 * A java.sql.Date is a java.util.Date, which SpinnerDateModel accepts.
	 */
	public void setValue(String name, java.sql.Date date) throws Exception {
		component(name, JSpinner.class).setValue(date);		
	}
	
	/**
	 * GuiHelper strips commas and returns 0 for blank text. For example, "1,250.50" gives 1250.50.
	 */
	public BigDecimal getBigDecimal(String name) throws Exception {
		return GuiHelper.getBigDecimal(component(name, JTextField.class));
	}

	public String getComboString(String name) throws Exception {
		return GuiHelper.getComboString(component(name, JComboBox.class));
	}
	
	/**
	 * Returns the raw text, so blank input gives "" rather than the null that GuiHelper.getString
	 * would return.
	 */
	public String getString(String name) throws Exception {
		return component(name, JTextField.class).getText();
	}
	
	/**
	 * The spinner's Date becomes a LocalDate, so the time of day is dropped.
	 */
	public LocalDate getDate(String name) throws Exception {		
		return new LocalDate(component(name, JSpinner.class).getValue());
	}

	/**
	 * Horizontally, every row becomes a sequential group of fixed widths inside one parallel
	 * group. Vertically, every row becomes a parallel group 20 pixels high, followed by a 1-pixel
	 * gap. The layout is installed on the panel only after both axes are filled.
	 */
	public void build() {
		GroupLayout groupLayout = new GroupLayout(panel);

		GroupLayout.ParallelGroup horizontalGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
		// horizontalGroup is attached before rows are added to it. GroupLayout keeps the
		// reference, so later additions still take effect.
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(horizontalGroup));

		for (ComponentGroup cg : build) {
			GroupLayout.SequentialGroup sequentialGroup = groupLayout.createSequentialGroup();
			for (int i = 0; i < cg.size; i++) {
				// Using PREFERRED_SIZE for both min and max fixes each component at its width from
				// widths[i].
				sequentialGroup.addComponent(cg.components[i], GroupLayout.PREFERRED_SIZE, cg.widths[i], GroupLayout.PREFERRED_SIZE);
			}
			horizontalGroup.addGroup(sequentialGroup);
		}

		GroupLayout.SequentialGroup verticalGroup = groupLayout.createSequentialGroup();

		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(verticalGroup));
		for (ComponentGroup cg : build) {
			GroupLayout.ParallelGroup rowGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
			GroupLayout.SequentialGroup rowSequence = groupLayout.createSequentialGroup().addGroup(rowGroup);
			for (JComponent j : cg.components) {
				rowGroup.addComponent(j, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE);
			}
			verticalGroup.addGroup(rowSequence);
			verticalGroup.addGap(1);
		}
		panel.setLayout(groupLayout);
	}

	/**
	 * Holds one row; components[i] pairs with widths[i]. build() reads the fields directly. The
	 * two-argument form uses widths of 150 and 200.
	 */
	public static class ComponentGroup {
		JComponent[] components;

		int[] widths;

		int size;

		public ComponentGroup(JComponent component1, JComponent component2) {
			components = new JComponent[] { component1, component2 };
			widths = new int[] { MIN, MAX };
			size = 2;
		}

		public ComponentGroup(JComponent component1, JComponent component2, JComponent component3, int width1, int width2, int width3) {
			components = new JComponent[] { component1, component2, component3 };
			widths = new int[] { width1, width2, width3 };
			size = 3;
		}
	}
}
