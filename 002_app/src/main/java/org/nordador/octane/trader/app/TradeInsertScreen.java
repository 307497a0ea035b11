/*
 * Base for trade entry screens. It holds the trade being edited and wires the footer's Save,
 * Cancel and Calculate controls. Saving runs on a background thread that validates, asks the
 * subclass to copy screen values into the trade, defaults its validation status and hands it to
 * the repository. Subclasses supply validationCheck, populateTradeFromScreen and calculate, and
 * init or init(trade) decides whether the screen starts on a new or an existing trade. Popup menus
 * switch a subclass between layouts, and the static helpers convert between Swing components and
 * BigDecimal, LocalDate, Timestamp, boolean and int values, mostly treating a null component as a
 * no-op or a default.
 */
package org.nordador.octane.trader.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class TradeInsertScreen<T extends Trade> extends BaseScreen {

	/**
	 * Shared formats that getTimestamp tries in turn; sdateformat alone is also used by
	 * setTimestamp to write day, short month name and four-digit year.
	 */
	private static final SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
	private static final SimpleDateFormat sdateformat2 = new SimpleDateFormat("E yyyyMMdd");
	private static final SimpleDateFormat sdateformat3 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat sdateformat4 = new SimpleDateFormat("dd/MM/yyyy");
	private final static Log log = LogFactory.getLog(TradeInsertScreen.class);
	
	TradeHeaderPanel tradeHeaderPanel;
	TradeFooter tradeFooterPanel;
	/**
	 * Trade being edited; null when the screen was opened with init() for a new entry, which
	 * save() checks to decide whether to disable the Save button.
	 */
	protected T trade;
	/**
	 * Guards the check-and-disable of the Save button so that, for a new trade, a second save
	 * thread waiting here finds the button already disabled and stops.
	 */
	private final Object saveLock = new Object();
	
	/**
	 * Builds a right-click menu with Open > Trade details; releasing the mouse on that item calls
	 * handlePopupMenuRequest with isGoBackRequest false. The menu is wrapped in a PopupListener
	 * for the caller to attach to a component.
	 */
	MouseListener getOpenPopupListner(final String screenName) {
		
		final JPopupMenu popupMenu = new JPopupMenu();
		
		final JMenu menu = new JMenu("Open");
		popupMenu.add(menu);
		
		final JMenuItem menuItem = new JMenuItem("Trade details");		
		menu.add( menuItem );
		menuItem.setEnabled( true );
		menuItem.addMouseListener( new MouseAdapter() {

			@Override
			public void mouseReleased( MouseEvent e ) {
				handlePopupMenuRequest(screenName, false);
			}
		} );
		
		return new PopupListener( popupMenu );
	}
	
	/**
	 * Same as getOpenPopupListner, but the item is Default view and it passes isGoBackRequest true
	 * through to the subclass's changeLayout.
	 */
	MouseListener getGoBackPopupListner(final String screenName) {
		
		final JPopupMenu popupMenu = new JPopupMenu();
		
		final JMenu menu = new JMenu("Open");
		popupMenu.add(menu);
		
		final JMenuItem menuItem = new JMenuItem("Default view");		
		menu.add( menuItem );
		menuItem.setEnabled( true );
		menuItem.addMouseListener( new MouseAdapter() {

			@Override
			public void mouseReleased( MouseEvent e ) {
				handlePopupMenuRequest(screenName, true);
			}
		} );
		
		return new PopupListener( popupMenu );
	}
	
	/**
	 * Dispatches on the screen name, ignoring case, to the matching subclass's changeLayout; the
	 * name must match this object's runtime class or the cast throws ClassCastException. An
	 * unknown name changes nothing, but the screen is still repainted.
	 */
	@SuppressWarnings("unchecked")
	protected void handlePopupMenuRequest(String screenName, boolean isGoBackRequest) {
		if("FX Outright".equalsIgnoreCase(screenName)) {
			((FXOutrightInsertScreen)this).changeLayout(isGoBackRequest);
		} else if("FX Outright Split".equalsIgnoreCase(screenName)) {
			((FXOutrightSplitInsertScreen)this).changeLayout(isGoBackRequest);
		} else if("FX Time Option".equalsIgnoreCase(screenName)) {
			((FXTimeOptionInsertScreen)this).changeLayout(isGoBackRequest);
		}else if("FX Swap".equalsIgnoreCase(screenName)) {
			((FXSwapInsertScreen)this).changeLayout(isGoBackRequest);
		}else if("Non-Deliverable Forward".equalsIgnoreCase(screenName)) {
			((FXNDFInsertScreen)this).changeLayout(isGoBackRequest);
		} else if("FX Spot".equalsIgnoreCase(screenName)) {
			((FXSpotInsertScreen)this).changeLayout(isGoBackRequest);
		} else if("FX Spot Split".equalsIgnoreCase(screenName)) {
			((FXSpotSplitInsertScreen)this).changeLayout(isGoBackRequest);
		} else if("FX Split Value".equalsIgnoreCase(screenName)) {
			((FXSplitValueInsertScreen)this).changeLayout(isGoBackRequest);
		} else if("FX Fixing Spot".equalsIgnoreCase(screenName)) {
			((FXFixingSpotInsertScreen)this).changeLayout(isGoBackRequest);
		}
		
		rePaintScreen();
	}

	/**
	 * Starts the screen with no trade; any exception from activateScreen is logged and swallowed,
	 * so callers never see a failed activation.
	 */
	@Override
	public void init() {
		trade = null;
		try {
			activateScreen();
		} catch (Exception e) {
			log.error("Error during TradeInsertScreen init", e);
		}
	}
	
	/**
	 * Like init(), but keeps the given trade so save() passes it to populateTradeFromScreen and
	 * leaves the Save button enabled after saving.
	 */
	public void init(T trade) {
		this.trade = trade;
		try {
			activateScreen();
		} catch (Exception e) {
			log.error("Error during TradeInsertScreen init", e);
		}
	}

	/**
	 * Enter or a mouse click on Save runs save(), a click on Cancel calls navigateHome, and
	 * Calculate's action event runs calculate(). Save and Cancel respond to mouse clicks through
	 * mouse listeners rather than to the buttons' action events.
	 */
	protected void attachListeners(TradeFooter footer) {
		footer.btnSave.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					save();
				}
			}
		});
		footer.btnSave.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				save();
			}
		});
		footer.btnCancel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				navigateHome();
			}
		});
		footer.btnCalculate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				calculate();
			}
		});
	}

	/**
	 * The work runs on a new thread, so the caller returns at once; the synchronized modifier
	 * covers only starting that thread, and overlapping saves are ordered by saveLock inside it.
	 */
	synchronized void save() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean saveDisabled = false;
		        try {
		        	// Busy is shown before the enabled check, and the finally block clears it on
		        	// every path, including the early return.
		        	indicateBusy();
		        	synchronized (saveLock) {
		        	// A disabled Save button drops this attempt; for a new trade, that is the
		        	// state left by an earlier save.
		        	if(!tradeFooterPanel.btnSave.isEnabled()) return;
					// Validation runs while holding the lock; only an exception from it stops the
					// save here and reaches the catch, which shows and logs the error.
					validationCheck();
		        	// For a new trade the button is disabled before the lock is released, so a
		        	// queued second save returns at the check above; saveDisabled records that
		        	// this run did it.
		        	if(trade == null) { tradeFooterPanel.btnSave.setEnabled(false); saveDisabled = true; }
		        	}
					// Population, status defaulting and the repository call run outside the lock.
					T populatedTrade = populateTradeFromScreen(trade);
					setValidationStatus(populatedTrade);
					saveTrade(populatedTrade);
					// On success the footer shows a saved message built from the header's contract
					// ID text, then the footer and the whole screen are repainted.
					tradeFooterPanel.setContractSavedMessage(tradeHeaderPanel.textFieldContractID.getText());
					rePaintComponent(tradeFooterPanel);
					rePaintScreen();
		        } catch (Exception e) {
		        	// Only the run that disabled Save re-enables it, so a failed save of a new
		        	// trade can be retried; an existing trade never had it disabled.
		        	if(saveDisabled) tradeFooterPanel.btnSave.setEnabled(true);
		        	displayErrorMessage(e);
		        	log.error("Trade save failed", e);
				} finally {
					indicateIdle();
				}
			}
		}).start();
	}

	/**
	 * Null or empty status becomes Default and any other value is kept; a null trade is skipped.
	 */
	protected void setValidationStatus(T trade) {
		if(trade == null) return;
		if( trade.getValidationStatus() == null || "".equals(trade.getValidationStatus())) {
			trade.setValidationStatus("Default");
		}
	}
	/**
	 * Delegates to the inherited repository.
	 */
	protected void saveTrade(Trade trade) {
		repository.saveTrade( trade );
	}
	/**
	 * Subclass hooks: validationCheck runs under saveLock, populateTradeFromScreen receives the
	 * current trade (null for a new entry) and returns the one to save, and calculate backs the
	 * Calculate button.
	 */
	abstract boolean validationCheck();
	abstract T populateTradeFromScreen(T trade);
	abstract void calculate();
	
	
	/**
	 * Formats with grouping and two to four decimals, then cuts to at most 20 characters; e.g.
	 * 1234567.5 gives 1,234,567.50 and 0.123456 gives 0.1235. Very large values lose their
	 * trailing characters to the cut.
	 */
	String format(double num) {
		NumberFormat formatter = new DecimalFormat("###,###,###,##0.00##");
		String s = formatter.format(num);
		return s.substring(0,Math.min(20, s.length()));
	}
	
	/*
	 * This is utility method to get BigDecimal object from the TextField.
	 * It first validates the TextField and use it accordingly 
	 * if not then return 0 value by default.
	 */
	public static BigDecimal getBigDecimal(JTextField textfield) {
		// A null field or blank text gives zero; otherwise commas are stripped before parsing, so
		// 1,234.50 becomes 1234.50. Text that is still not a number makes the BigDecimal
		// constructor throw NumberFormatException.
		if (textfield == null || textfield.toString() == null || textfield.getText().toString().trim().length() == 0)  {
			return new BigDecimal("0");
		}
		else
			return new BigDecimal(textfield.getText().toString().replaceAll(",", ""));
	}

	/*
	 * This is utility method to provide a date field assigned
	 */
	public static void setSpinner(JSpinner spinner, Date dateVal) {
		if(spinner != null) {
			spinner.setValue(dateVal);
		}
	}
	/*
	 * This is utility method to provide a text field assigned
	 */
	public static void setString(JTextField textfield, String string) {
		if(textfield != null) {
			// A null string blanks the field rather than showing null.
			textfield.setText(string == null ? "" : string);
		}
	}

	public static void setDate(JTextField textfield, LocalDate date) {
		// A null date leaves the field's current text untouched, unlike setString, which blanks
		// it.
		if(date==null) return;
	    DateTimeFormatter f = DateTimeFormat.forPattern("yyyyMMdd");
	    String formatted = f.print(date);
		if(textfield != null) {
			textfield.setText(formatted);
		}
	}
	
	public static void setDateWithDay(JTextField textfield, LocalDate date) {
		if(date==null) return;
        // Prefixes the short day name, matching the pattern getDateWithDay reads back.
        DateTimeFormatter f = DateTimeFormat.forPattern("E yyyyMMdd");
        String formatted = f.print(date);
        if(textfield != null) {
            textfield.setText(formatted);
        }
    }
	
	public static void setDateWithDay(JTextField textfield, String date) {
		// Accepts any pattern parseDate knows; a null or empty string ends in no change, and
		// unmatched text throws IllegalArgumentException.
		setDateWithDay(textfield, parseDate(date));
    }
	
	public static void setDateTime(JTextField textfield, LocalDate date) {
		if(date==null) return;
        DateTimeFormatter f = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");
        // The date is placed at midnight, so the time part always reads 00:00:00.
        String formatted = f.print(date.toLocalDateTime(LocalTime.MIDNIGHT));
        if(textfield != null) {
            textfield.setText(formatted);
        }
    }

	public static LocalDate getDateTime(JTextField textfield) {
		return getDateFromTextField(textfield,"yyyyMMdd");
	}

	public static LocalDate getDate(JTextField textfield) {
		return getDateFromTextField(textfield,"yyyyMMdd");
	}
	
	public static LocalDate getDateWithDay(JTextField textfield) {
		return getDateFromTextField(textfield,"E yyyyMMdd");
	}
	
	public static LocalDate getDateTime(String val) {
		return getDateFromString(val,"yyyyMMdd");
	}

	public static LocalDate getDate(String val) {
		return getDateFromString(val,"yyyyMMdd");
	}

	public static LocalDate getDateWithDay(String val) {
		return getDateFromString(val,"E yyyyMMdd");
	}
	/**
	 * Tries each pattern in order and returns the first that parses; null or empty input returns
	 * null at the first attempt because getDateFromString skips parsing it. Text matching none
	 * ends in IllegalArgumentException naming the value.
	 */
	public static LocalDate parseDate(String val) {
		String[] formats = new String[]{"yyyyMMdd","yyyyMMdd","E yyyyMMdd","yyyy-MM-dd"};
		for(String format:formats) {
			try {
				return getDateFromString(val,format);
			} catch(Exception e) {
				//not this one, lets try the next
			}
		}
		throw new IllegalArgumentException("Invalid format: "+val);
	}

	private static LocalDate getDateFromTextField(JTextField textfield, String format) {
		// The field must not be null; empty text yields null rather than an error.
		String val = textfield.getText();
		return getDateFromString(val, format);
	}

	private static LocalDate getDateFromString(String val, String format) {
		DateTimeFormatter f = DateTimeFormat.forPattern(format);
		// Non-empty text that does not fit the pattern makes Joda's parse throw
		// IllegalArgumentException, which parseDate relies on to move to its next pattern.
		if((val!=null) && (!val.equals(""))) {
			return LocalDate.parse(val, f);
		} else {
			return null;
		}
	}

	public static String getString(JTextField textfield) {
	// Blank text gives null, while non-blank text is returned as typed, untrimmed; getComboString
	// gives an empty string instead for a blank choice.
	if ( textfield == null || textfield.toString() == null || textfield.getText().toString().trim().length() == 0)  return null;
		else return String.valueOf(textfield.getText());
	}
	
	public static void setTimestamp(JTextField textfield, Date date) {
		if(textfield == null) return;
		// A null date blanks the field.
		textfield.setText(date == null ? "" : sdateformat.format(date));
	}
	/**
	 * Each format is tried without stopping early, so when several parse the text the last of them
	 * decides the result; when none do, null is returned and the text is logged.
	 */
	public static Timestamp getTimestamp(JTextField textfield) {
		Timestamp timestamp = null;
		SimpleDateFormat[] formats = new SimpleDateFormat[]{sdateformat,sdateformat2,sdateformat3,sdateformat4};
		for(SimpleDateFormat format:formats) {
			try {
				timestamp = new Timestamp(format.parse(textfield.getText()).getTime());
			} catch(Exception e) {
				//this format didn't work, we will try the next one instead
			}
		}
		if(timestamp == null) log.error("Unparseable date: " +textfield.getText());
		return timestamp;
	}

	/*
	 * This is utility method to provide a combo box assigned
	 */
	public static void setComboString(JComboBox comboBox, String string) {
		// Selects the first model element equal to the string, so matching is exact and
		// case-sensitive; a null string or no match clears the selection, so the box never keeps a
		// previous choice.
		if(comboBox == null) return;
		boolean found = false;
		if(string != null) {
			ComboBoxModel comboBoxModel = comboBox.getModel();
			for (int i = 0; i < comboBoxModel.getSize(); i++) {
				if(string.equals(comboBoxModel.getElementAt(i))) {
					comboBox.setSelectedIndex(i);
					found = true;
					break;
				}
			}
		}
		if(!found) {
			comboBox.setSelectedItem(null);
		}
	}
	
	public static String getComboString(JComboBox comboBox) {

		// A blank or missing selection gives an empty string, never null.
		if (comboBox == null || comboBox.getSelectedItem() == null || comboBox.getSelectedItem().toString().trim().length() == 0)	return "";
		else return comboBox.getSelectedItem().toString();
	}
	
	public static boolean getComboBoolean(JComboBox comboBox) {
		// Boolean.valueOf is true only for the text true in any case, so any other non-blank value
		// reads as false.
		if (comboBox == null || comboBox.getSelectedItem() == null || comboBox.getSelectedItem().toString().trim().length() == 0) {
			return false;
		} else {
			return Boolean.valueOf(comboBox.getSelectedItem().toString());
		}
	}
	
	public static void setComboBoolean(JComboBox comboBox, boolean bool) {
		if(comboBox == null) return;
		ComboBoxModel comboBoxModel = comboBox.getModel();
		String boolString = Boolean.toString(bool);
		for (int i = 0; i < comboBoxModel.getSize(); i++) {
			// Elements are trimmed and compared ignoring case with true or false; without a match
			// the selection is cleared.
			String elem = (comboBoxModel.getElementAt(i) != null) ? comboBoxModel.getElementAt(i).toString().trim() : "";
			if(elem.equalsIgnoreCase(boolString)) {
				comboBox.setSelectedIndex(i);
				return;
			}
		}
		comboBox.setSelectedItem(null);
	}

	/**
	 * Any non-blank choice other than NO, in any case, counts as true, so a value such as Maybe
	 * reads as true; blank reads as false.
	 */
	public static boolean getYesOrNoComboBoolean(JComboBox comboBox) {
		if (comboBox == null || comboBox.getSelectedItem() == null || comboBox.getSelectedItem().toString().trim().length() == 0) {
			return false;
		} else {
			return !comboBox.getSelectedItem().toString().equalsIgnoreCase("NO");
		}
	}
	
	public static void setYesOrNoComboBoolean(JComboBox comboBox, boolean bool) {
		if(comboBox == null) return;
		ComboBoxModel comboBoxModel = comboBox.getModel();
		String boolString = bool ? "YES" : "NO";
		for (int i = 0; i < comboBoxModel.getSize(); i++) {
			String elem = (comboBoxModel.getElementAt(i) != null) ? comboBoxModel.getElementAt(i).toString().trim() : "";
			if(elem.equalsIgnoreCase(boolString)) {
				comboBox.setSelectedIndex(i);
				return;
			}
		}
		comboBox.setSelectedItem(null);
	}
	
	/**
	 * Blank gives 0; non-numeric text makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getComboInt(JComboBox comboBox) {
		if (comboBox == null || comboBox.getSelectedItem() == null || comboBox.getSelectedItem().toString().trim().length() == 0) {
			return 0;
		} else {
			return Integer.valueOf(comboBox.getSelectedItem().toString());
		}
	}
	
	public static void setComboInt(JComboBox comboBox, Integer value) {
		// A null value clears the selection through setComboString; otherwise the element equal to
		// the number's decimal text is selected.
		String targetString = (value == null) ? null : value.toString();
		setComboString(comboBox, targetString);
	}
	
	public static void setChecked(JCheckBox checkBox, boolean checked) {
		if (checkBox == null)
			return;
		checkBox.setSelected(checked);
	}
	public static boolean isChecked(JCheckBox checkBox) {
		return checkBox == null ? false : checkBox.isSelected();
	}

	public static String getYesOrNoCheckBox(JCheckBox checkBox) {
		// A null box reads as No, the same as an unchecked one.
		return checkBox == null ? "No" : checkBox.isSelected() ? "Yes" : "No";
	}
 
}
