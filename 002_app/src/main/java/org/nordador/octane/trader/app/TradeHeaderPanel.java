/*
 * Builds a Swing panel that shows the header of one trade: contract and trade ids, trade date and
 * time, fixed status texts, and purpose and origin-event choices taken from StaticDataHelper. The
 * private constructor creates every component, arranges them in a GroupLayout of label/field
 * columns, then calls updateHeaderFromTrade. That method fills the fields from the given Trade or,
 * when there is none, from a new IdGenerator obtained from the repository. updateTradeFromHeader
 * is the reverse path: it copies the ids back and parses the date and time text with the same
 * patterns used to show them. Both directions share the components, the construction-time date and
 * the static formats.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.common.messages.repository.IdGenerator;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Each instance holds its own components and creation time, while the two date formats are static
 * and shared by every instance.
 */
public class TradeHeaderPanel extends JPanel {

    private static final Log log = LogFactory.getLog(TradeHeaderPanel.class);
    /**
     * This pattern must stay identical to the one in updateTradeFromHeader, which parses the date
     * field back. If they differ, the round trip fails and updateTradeFromHeader throws.
     */
    private static final SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Pairs with sdateformat: updateHeaderFromTrade shows the time with it, and
     * updateTradeFromHeader parses date and time joined by one space with the combined pattern dd
     * MMM yyyy HH:mm:ss, so a change here must be mirrored there. Both formats use the default
     * locale, so MMM month names round-trip only within one locale.
     */
    private static final SimpleDateFormat stimeformat = new SimpleDateFormat("HH:mm:ss");

    protected JTextField textFieldContractID;
    protected JTextField textFieldDate;
    protected JTextField textFieldTime;
    protected JTextField textFieldTradeID;
    protected JTextField textFieldValidation;
    protected JTextField textFieldContractVer;
    protected JComboBox comboBoxTradePurpose;
    protected JComboBox comboBoxOriginEvent;
    /**
     * Taken once when the instance is created, since field initializers run before the constructor
     * body. It fills the actual date field and, for a null trade, the default date and time, so a
     * later call of updateHeaderFromTrade with a null trade still shows the creation time, not the
     * time of that call.
     */
    Date date = new Date();
    protected JTextField textFieldDealStatus;
    protected JTextField textFieldSource;
    protected JTextField textFieldTypologyExtn;
    protected JTextField textFieldTypology;
    protected JTextField textFieldGID;
    protected JTextField textFieldExtNo;
    protected JTextField textFieldActualDate;
    protected JCheckBox checkBoxMarketDataSnap;
    
    /**
     * Background for panels made through newStyle; the public constructor uses light gray instead.
     */
    private static final Color NEW_STYLE_BG = Color.WHITE;
    
	/**
	 * Builds the white-background variant; apart from the colour it behaves like the public
	 * constructor, including asking the repository for new ids when trade is null.
	 */
	public static TradeHeaderPanel newStyle(OctaneTraderRepository repository, Trade trade) {
		return new TradeHeaderPanel(repository,trade,NEW_STYLE_BG);
	}
	
	/**
	 * Builds the light-gray variant. A null trade means a new trade, so the repository must then
	 * be non-null because new ids come from it; with a non-null trade the repository is not used.
	 */
	public TradeHeaderPanel(OctaneTraderRepository repository, Trade trade) {

        this(repository,trade,Color.LIGHT_GRAY);
        
	}
	
	/**
	 * Every component is created before the layout groups and before updateHeaderFromTrade,
	 * because both refer to these fields and would otherwise meet nulls.
	 */
	private TradeHeaderPanel(OctaneTraderRepository repository, Trade trade,Color bgColor) {

        setName("TradeHeaderPanel");
        setBackground(bgColor);

        JLabel lblContract = new JLabel("Contract");

        textFieldContractID = new JTextField();
        textFieldContractID.setName("textFieldContractID");
        textFieldContractID.setEditable(false);

        JLabel lblDatetime = new JLabel("Date/Time");

        textFieldDate = new JTextField();
        textFieldDate.setName("textFieldDate"); //$NON-NLS-1$
        textFieldTime = new JTextField();
        textFieldTime.setName("textFieldTime"); //$NON-NLS-1$

        // Both combo boxes take their items from StaticDataHelper once, at construction; neither
        // update method reads or sets their selection.
        comboBoxOriginEvent = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getOriginEvent()));
        comboBoxOriginEvent.setName("comboBoxOriginEvent"); //$NON-NLS-1$

        JLabel lblExtNo = new JLabel("Ext. Number");

        textFieldExtNo = new JTextField();
        textFieldExtNo.setEditable(false);
        textFieldExtNo.setName("textFieldExtNo"); //$NON-NLS-1$

        textFieldTradeID = new JTextField("0");
        textFieldTradeID.setName("textFieldTradeID"); //$NON-NLS-1$
        textFieldTradeID.setEditable(false);

        JLabel lblTypology = new JLabel("Component/Typology");
        add(lblTypology);

        comboBoxTradePurpose = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getTradePurpose()));
        comboBoxTradePurpose.setName("comboBoxTradePurpose"); //$NON-NLS-1$

        JLabel lblValidation = new JLabel("Validation");

        textFieldValidation = new JTextField();
        textFieldValidation.setName("textFieldValidation"); //$NON-NLS-1$

        // Validation status is set only here; updateHeaderFromTrade does not refresh it, so a
        // panel refilled with another trade keeps the first trade's status.
        textFieldValidation.setText(trade == null ? "Default" : trade.getValidationStatus()); //$NON-NLS-1$
        textFieldValidation.setEditable(false);

        // Starts as 1 and is overwritten only when a trade is supplied; the null-trade branch of
        // updateHeaderFromTrade leaves it as it is.
        textFieldContractVer = new JTextField("1");
        textFieldContractVer.setName("textFieldContractVer"); //$NON-NLS-1$
        textFieldContractVer.setEditable(false);

        JLabel lblSource = new JLabel("Source");

        final JLabel lblDealStatus = new JLabel("Deal status");

        textFieldDealStatus = new JTextField();
        textFieldDealStatus.setName("textFieldDealStatus"); //$NON-NLS-1$
        textFieldDealStatus.setEditable(false);
        // Deal status and source are fixed texts in uneditable fields and are not written back to
        // the trade by updateTradeFromHeader.
        textFieldDealStatus.setText("Open");

        textFieldSource = new JTextField();
        textFieldSource.setName("textFieldSource"); //$NON-NLS-1$
        textFieldSource.setEditable(false);
        textFieldSource.setText("IBB Trader");

        JLabel lblTradePurpose = new JLabel("Trade purpose");

        JLabel lblOriginEvent = new JLabel("Origin event");

        textFieldTypologyExtn = new JTextField();
        textFieldTypologyExtn.setEditable(false);
        textFieldTypologyExtn.setName("textFieldTypologyExtn"); //$NON-NLS-1$

        textFieldTypology = new JTextField();
        textFieldTypology.setEditable(false);
        textFieldTypology.setName("textFieldTypology"); //$NON-NLS-1$

        JLabel lblGID = new JLabel("GID");

        textFieldGID = new JTextField();
        textFieldGID.setEditable(false);
        textFieldGID.setName("textFieldGID"); //$NON-NLS-1$

        JLabel lblActualDate = new JLabel("Actual date");

        textFieldActualDate = new JTextField();
        // Shows only the creation date, with the shared date pattern; it is display-only and is
        // not parsed back.
        textFieldActualDate.setText(sdateformat.format(date));
        textFieldActualDate.setEditable(false);
        textFieldActualDate.setName("textFieldActualDate"); //$NON-NLS-1$

        JLabel lblMarketDataSnapshot = new JLabel("Market data snapshot");

        checkBoxMarketDataSnap = new JCheckBox("");
        checkBoxMarketDataSnap.setName("checkBoxMarketDataSnap"); //$NON-NLS-1$

        // GroupLayout requires each component to appear in both the horizontal and the vertical
        // group, and a component placed in only one makes layout fail with IllegalStateException,
        // so any new field must be added to both.
        javax.swing.GroupLayout layout = new GroupLayout(this);
        // Left to right: contract, source and deal-status labels with their fields; typology,
        // trade-purpose and origin-event labels; typology fields and the two combo boxes; market
        // data snapshot, GID and Ext. number; then date/time, actual date and validation. The
        // fixed numbers are minimum or preferred widths, and Short.MAX_VALUE lets a field stretch.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(10)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(lblSource, GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
                                .addComponent(lblContract, Alignment.LEADING))
                            .addGap(36))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(lblDealStatus)
                            .addGap(24)))
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(textFieldContractID, GroupLayout.PREFERRED_SIZE, 33, Short.MAX_VALUE)
                            .addComponent(textFieldContractVer))
                        .addComponent(textFieldSource, 0, 0, Short.MAX_VALUE)
                        .addComponent(textFieldDealStatus, GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblTypology)
                        .addComponent(lblOriginEvent)
                        .addComponent(lblTradePurpose))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(textFieldTypology, GroupLayout.PREFERRED_SIZE, 50, Short.MAX_VALUE)
                            .addComponent(textFieldTypologyExtn, 0, 10, Short.MAX_VALUE))
                        .addComponent(comboBoxOriginEvent, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(comboBoxTradePurpose, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(lblMarketDataSnapshot)
                            .addPreferredGap(ComponentPlacement.RELATED, 5, Short.MAX_VALUE)
                            .addComponent(checkBoxMarketDataSnap))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(lblGID, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lblExtNo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(textFieldGID, GroupLayout.PREFERRED_SIZE, 46, Short.MAX_VALUE)
                                .addComponent(textFieldExtNo, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE))))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addGap(2)
                                    .addComponent(lblDatetime))
                                .addComponent(lblValidation))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(textFieldValidation, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(textFieldActualDate)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(textFieldDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(textFieldTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                        .addComponent(lblActualDate))
                        ));
        // Each column is its own vertical sequence of 20-pixel rows with 5-pixel gaps. The
        // trade-purpose and origin-event labels sit in the contract column's second and third rows
        // while their combo boxes sit in the typology column, so they line up only because both
        // columns use the same sizes: rows start at 5, 5+20+5=30 and 30+20+5=55. Changing one
        // column's heights or gaps misaligns them.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(5)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lblDatetime)
                                .addComponent(textFieldDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(textFieldTime, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(5)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lblActualDate)
                                .addComponent(textFieldActualDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(5)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(textFieldValidation, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblValidation)))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lblGID)
                                .addComponent(textFieldGID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(5)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lblExtNo)
                                .addComponent(textFieldExtNo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(5)
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(lblMarketDataSnapshot)
                                .addComponent(checkBoxMarketDataSnap)))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lblTypology)
                                .addComponent(textFieldTypology, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(textFieldTypologyExtn, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(5)
                            .addComponent(comboBoxTradePurpose, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addGap(5)
                            .addComponent(comboBoxOriginEvent, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(textFieldContractID, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblContract)
                                .addComponent(textFieldContractVer, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(5)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lblSource)
                                .addComponent(textFieldSource, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblTradePurpose))
                            .addGap(5)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lblDealStatus)
                                .addComponent(textFieldDealStatus, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblOriginEvent)
                            .addGap(20))))
                        ));
        setLayout(layout);
		
		// Runs last so it fills the fields just created; for a null trade this is where new ids
		// are requested from the repository.
		updateHeaderFromTrade(repository, trade);
	}

	/**
	 * Fields that the chosen branch does not touch keep their current text, so a non-null trade
	 * without a date leaves whatever date and time were already shown.
	 */
	public void updateHeaderFromTrade(OctaneTraderRepository repository, Trade trade) {
		if (trade != null) {
		    textFieldContractID.setText(trade.getContractId());
		    textFieldContractVer.setText(trade.getContractVersion());
		    // The trade id is shown in the typology field, and updateTradeFromHeader reads it back
		    // from that same field; GID likewise carries the external id both ways.
		    textFieldTypology.setText(trade.getTradeId());
		    textFieldGID.setText(trade.getExternalId());
		    if(trade.getTradeDateTime() != null) {
		        textFieldDate.setText(sdateformat.format(trade.getTradeDateTime()));
		        textFieldTime.setText(stimeformat.format(trade.getTradeDateTime()));
		    }
		}
		else {
		    // Each call asks the repository for a new IdGenerator, and its contract and trade ids
		    // are shown as text through String.valueOf. Date and time come from the creation-time
		    // field, not the clock.
		    IdGenerator id = repository.getNextID();
		    textFieldDate.setText(sdateformat.format(date));
            textFieldTime.setText(stimeformat.format(date));
		    textFieldContractID.setText(String.valueOf(id.getContractID()));
		    textFieldTypology.setText(String.valueOf(id.getTradeID()));
		}
	}

	/**
	 * A null trade makes this a no-op. With firstUpdate true the booked date is also stamped with
	 * the current time, so passing true on a later call would overwrite the original booking time.
	 */
	public void updateTradeFromHeader(Trade trade, boolean firstUpdate) {

	    if(trade == null) {
	    	return;
	    }
      
	    // Ids are copied as the text shown, with no check, so a blank field puts an empty string
	    // into the trade.
	    trade.setContractId(textFieldContractID.getText());
	    trade.setContractVersion(textFieldContractVer.getText());
	    trade.setTradeId(textFieldTypology.getText());
	    trade.setExternalId(textFieldGID.getText());
	    
	    // This local format hides the static one but uses the same pattern. The date field is
	    // parsed first, then the date and time fields together, so a shown time such as 14:30:00
	    // survives the round trip. A time that does not parse leaves midnight of that day in the
	    // default time zone.
	    SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
	    // Stays null when the date field alone does not parse, which is how the catch block tells
	    // a bad date from a bad time.
	    Timestamp tradeDateTime = null;
	    try {
	    	// Worked case: with a blank date field this parse throws, tradeDateTime stays null,
	    	// and the trimmed length is 0, so the error is only logged and the trade's date is
	    	// cleared below.
	    	tradeDateTime = new Timestamp(sdateformat.parse(textFieldDate.getText()).getTime());
	    	tradeDateTime = new Timestamp(new SimpleDateFormat("dd MMM yyyy HH:mm:ss").parse(textFieldDate.getText() + " " + textFieldTime.getText()).getTime());
	    }catch(Exception e){
	    	// Typed date text that does not parse stops the caller instead of clearing the date.
	    	if(tradeDateTime == null && textFieldDate.getText().trim().length() > 0) {
	    		// The message carries the bad text and the cause. By this point the ids have
	    		// already been written to the trade, but its date and booked date are left
	    		// unchanged.
	    		throw new IllegalArgumentException("Trade date '" + textFieldDate.getText() + "' does not match dd MMM yyyy", e);
	    	}
	    	// Reached for a blank date, or for a good date with a time that does not parse; in
	    	// both cases the method carries on.
	    	log.error("Parsing trade date failed",e);
	    }
	    // Always assigned, even when null, so a blank date field clears whatever date the trade
	    // held before.
	    trade.setTradeDateTime(tradeDateTime);

	    // The booked date uses the clock at this call, not the creation-time date field.
	    if(firstUpdate){
	    	trade.setBookedDate(new Timestamp(new Date().getTime()));
	    }
	}
	
}
