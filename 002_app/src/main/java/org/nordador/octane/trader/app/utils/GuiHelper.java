package org.nordador.octane.trader.app.utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.components.ETradePadLabel;

/**
 * Small utility to help with creating swing elements
 * 
 */
public class GuiHelper {

	private static final Log log = LogFactory.getLog(GuiHelper.class);

	private GuiHelper() {

	}

	/**
	 * Creates a label with specified text
	 * 
	 * 
	 * 
	 * @param labelText
	 */
	public static JLabel createLabel(String labelText) {
		return new ETradePadLabel(labelText);
	}

	/**
	 * Creates a text field with specified name
	 * 
	 * 
	 * 
	 * @param name
	 * @return
	 */
	public static JTextField createTextField(String name) {
		JTextField txt = new JTextField();
		txt.setName(name);
		return txt;
	}

	/**
	 * Creates a horizontal label, text field
	 * 
	 * 
	 * 
	 * @param groupLayout
	 * @param label
	 * @param value
	 * @return
	 */
	public static GroupLayout.SequentialGroup createHorizontalFieldGroup(GroupLayout groupLayout, JComponent label, JComponent value) {
		// Minimum and maximum are pinned to the preferred size, so the label stays 150 px wide and
		// the value 200 px however the container is sized.
		return groupLayout.createSequentialGroup().addComponent(label, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(value, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
	}

	/**
	 * Creates a vertical label, text field
	 * 
	 * 
	 * 
	 * @param groupLayout
	 * @param label
	 * @param value
	 * @return
	 */
	public static GroupLayout.SequentialGroup createVerticalGroup(GroupLayout groupLayout, JComponent label, JComponent value) {
		// Both components are fixed at 20 px high and top-aligned in one row.
		return groupLayout.createSequentialGroup().addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(label, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(value, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE));
	}

	/**
	 * Gets BigDecimal from text field
	 * 
	 * @param textField
	 * @return returns 0 if textbox is null or empty.
	 */
	public static BigDecimal getBigDecimal(JTextField textField) {
		// Blank or whitespace-only text gives 0. Commas are stripped, so "1,234.50" parses as
		// 1234.50. Any other non-numeric text throws NumberFormatException.
		return (textField != null && textField.toString() != null && textField.getText().toString().trim().length() != 0) ? new BigDecimal(textField.getText().toString().replaceAll(",", "")) : new BigDecimal("0");
	}

	/**
	 * Gets a string from a text field
	 * 
	 * @param textField
	 * @return returns null if textbox is null or empty.
	 */
	public static String getString(JTextField textField) {
		// Whitespace-only text gives null. Any other text is returned untrimmed.
		return (textField != null && textField.toString() != null && textField.getText().toString().trim().length() != 0) ? String.valueOf(textField.getText()) : null;
	}

	/**
	 * Formats a string from text field to a timestamp
	 * 
	 * 
	 * 
	 * @param textField
	 * @return null if fails to parse
	 */
	public static Timestamp getTimestamp(JTextField textField) {
		// Expects day, short month name and four-digit year in the default locale. Parsing stops
		// at the end of a match, so trailing text is ignored.
		SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
		Timestamp timestamp = null;
		try {
			timestamp = new Timestamp(sdateformat.parse(textField.getText()).getTime());
		} catch (Exception e) {
			// A parse failure, or a null field, is logged here and the method returns null instead
			// of throwing.
			log.error("Parsing date failed", e);
		}
		return timestamp;
	}

	/**
	 * Gets String value from combo
	 * 
	 * 
	 * 
	 * @param comboBox
	 * @return
	 */
	public static String getComboString(JComboBox comboBox) {
		// A blank selection gives "" rather than null.
		return (comboBox != null && comboBox.getSelectedItem() != null && comboBox.getSelectedItem().toString().trim().length() != 0) ? comboBox.getSelectedItem().toString() : "";
	}

	/**
	 * Gets Boolean value from combo
	 * 
	 * 
	 * 
	 * @param comboBox
	 * @return
	 */
	public static boolean getComboBoolean(JComboBox comboBox) {
		// Only "true" in any case yields true. A selection such as "Yes" yields false.
		return (comboBox != null && comboBox.getSelectedItem() != null && comboBox.getSelectedItem().toString().trim().length() != 0) ? Boolean.valueOf(comboBox.getSelectedItem().toString()) : false;
	}

	/**
	 * Gets true or false value based on selected item of NO
	 * 
	 * 
	 * 
	 * @param comboBox
	 * @return
	 */
	public static boolean getYesOrNoComboBoolean(JComboBox comboBox) {
		// Any non-blank selection other than "NO" in any case counts as true, so "Maybe" is true.
		return (comboBox != null && comboBox.getSelectedItem() != null && comboBox.getSelectedItem().toString().trim().length() != 0) ? !(comboBox.getSelectedItem().toString().equalsIgnoreCase("NO")) : false;
	}

	/**
	 * Gets Integer value from combo
	 * 
	 * 
	 * 
	 * @param comboBox
	 * @return
	 */
	public static int getComboInt(JComboBox comboBox) {
		// The blank check trims, but the parse does not. " 5" or any non-numeric selection throws
		// NumberFormatException.
		return (comboBox != null && comboBox.getSelectedItem() != null && comboBox.getSelectedItem().toString().trim().length() != 0) ? Integer.valueOf(comboBox.getSelectedItem().toString()) : 0;
	}

	/**
	 * Gets Boolean result from checkbox
	 * 
	 * 
	 * 
	 * @param checkBox
	 * @return
	 */
	public static boolean isChecked(JCheckBox checkBox) {
		return (checkBox != null && checkBox.isSelected());
	}

	/**
	 * Returns Yes or No result from checkbox
	 * 
	 * 
	 * 
	 * @param checkBox
	 * @return
	 */
	public static String getYesOrNoCheckBox(JCheckBox checkBox) {
		// A null checkbox gives "No".
		return checkBox != null && checkBox.isSelected() ? "Yes" : "No";
	}

}
