/*
 * Builds a Swing screen that lists the trades the repository returns in status "Default" in a
 * sortable table, with a search box below it and a right-click menu on each row to accept or
 * reject that trade. initialize loads the trades and turns them into table rows through
 * getRowData, keeping the trades list and the model's data in the same order so a clicked row can
 * be mapped back to its Trade. Searching, accepting and rejecting all end in asyncTradeSearch. It
 * reloads the trades on a background thread, filters them by the search pattern, and swaps both
 * the list and the rows in on the event thread.
 */
package org.nordador.octane.trader.app.osp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.BaseScreen;
import org.nordador.octane.trader.app.components.OctaneTableModel;
import org.nordador.octane.trader.common.messages.repository.Trade;

/**
 * This class represents the implementation of the one stop processing screen.
 *
 * On this page the user gets a list of all trades in the default status
 * and is able to accept or reject each trade.
 *
 */
public class OspScreen extends BaseScreen {
    /** The base logger class */
    private static final Log log = LogFactory.getLog(OspScreen.class);

    /**
     * Set up at the end of initialize to pad integers to at least two digits, so 7 formats as
     * "07".
     */
    NumberFormat format;
    

    /**
     * Entry point for this screen.
     * Calls the activateScreen method on the base class.
     */
    @Override
    public void init() {
        // A failure in activateScreen is logged with the page title and not rethrown, so init
        // returns normally either way.
        try {
            activateScreen();
        } catch (Exception exception) {
            log.error(String.format("Error during %s init", getPageTitle()), exception);
        }
    }

    private JPanel containerPanel;
    private OctaneTableModel myTableModel;
    private JTable table;
    private JTextField searchText;
    private JButton btnSearch;
	/**
	 * Trades behind the table, in model order: entry i is row i of myTableModel.data, which
	 * handleRightClick relies on when it looks up the clicked trade.
	 */
	private List<Trade> trades;

    @Override
    protected void initialize() {

    	// Loaded before the model is built because getRowData at 83 derives the rows from this
    	// list, in the same order.
    	trades = loadTrades();
    	
    	frame = getBaseFrame();
        indicateBusy();
        containerPanel = new JPanel();
        
        JPanel contentPanel = new JPanel();
        contentPanel.setName("contentPanel");
        contentPanel.setBackground(Color.WHITE);
        contentPanel.setForeground(Color.BLACK);

        this.myTableModel = new OctaneTableModel();
        myTableModel.columnNames = getColumnNames();
        myTableModel.data = getRowData(trades);

        this.table = new JTable(this.myTableModel);
        // With sorting on, the view order can differ from the model order, which is why
        // handleRightClick converts the row index.
        this.table.setAutoCreateRowSorter(true);
        // Both press and release are checked because Swing reports the popup trigger on press on
        // some platforms and on release on others.
        this.table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
            	handleRightClick(e);
            }
            public void mouseReleased(MouseEvent e) {
            	handleRightClick(e);
            }
        });
        
        // The viewport is then replaced by the table, so the table is what scrolls; the layout
        // below places this scroll pane inside contentPanel.
        JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(this.table);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // The scroll pane may shrink to 0 and grow to Short.MAX_VALUE, so it fills the width
        // between the two container gaps.
        contentPanelLayout.setHorizontalGroup(contentPanelLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPanelLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
                        .addContainerGap()));
        // Vertically the scroll pane also stretches, with no gap left below it.
        contentPanelLayout.setVerticalGroup(contentPanelLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPanelLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(0, 0, 0)));

        // Add the SearchBox and search button to this panel
        JPanel bottomPanel = new JPanel();
        bottomPanel.setName("BottomPanel");
        bottomPanel.setBackground(Color.WHITE);
        bottomPanel.setForeground(Color.BLACK);
        containerPanel.add(bottomPanel);

        JLabel queryIdLabel = new JLabel("Search Trade ID or Alternate ID:");
        queryIdLabel.setName("tradeID");
        bottomPanel.add(queryIdLabel);

        bottomPanel.add(new JLabel("  "));

        searchText = new JTextField();
        // Fixes the width at 100 pixels while keeping the field's default height.
        searchText.setPreferredSize(new Dimension(100, searchText.getPreferredSize().height));
        bottomPanel.add(searchText);

        bottomPanel.add(new JLabel("  "));

        btnSearch = new JButton("Search");
	    btnSearch.setName("btnSearch");
	    bottomPanel.add(btnSearch);

	    // With no constraints given, GridBagLayout lays the label, spacers, field and button out
	    // in one centred row.
	    GridBagLayout bottomPanelLayout = new GridBagLayout();
        bottomPanel.setLayout(bottomPanelLayout);

        // A click reloads and filters the trades in the background rather than filtering the rows
        // already shown.
        btnSearch.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent m) {
            	asyncTradeSearch();
            }
        });
        
        // Finish up and add this to the frame
        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        containerPanelLayout.setHorizontalGroup(containerPanelLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(containerPanelLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(containerPanelLayout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(contentPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))

                        .addContainerGap()));
        // contentPanel and bottomPanel are stacked at their preferred heights, with no gap between
        // them.
        containerPanelLayout.setVerticalGroup(containerPanelLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(containerPanelLayout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        JScrollPane screenScrollPane = new JScrollPane();
        screenScrollPane.setAutoscrolls(true);
        screenScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        screenScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        screenScrollPane.setViewportView(containerPanel);

        // The outer scroll pane fills the frame's content pane, so the whole screen scrolls when
        // the frame is smaller than the panels.
        GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        frame.getContentPane().setLayout(layout);
        // Uses the same breadcrumb text that getTradeInsertURL returns.
        setNavigationURL(getTradeInsertURL());

        frame.setTitle(getPageTitle());
        
        format = NumberFormat.getNumberInstance();
    	format.setMinimumIntegerDigits(2);
    }


    public void handleRightClick(MouseEvent e) {
    	// Besides the platform popup trigger, a middle or right button press or release also opens
    	// the menu.
    	if (e.isPopupTrigger() ||  e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) {	
			Point point = e.getPoint();
			// rowAtPoint returns -1 when the point is outside every row; there is no trade to
			// offer then.
			int row = table.rowAtPoint(point);
			if (row < 0) {
				return;
			}
			// The table may be sorted, so map the view row back to the model row
			row = table.convertRowIndexToModel(row);
			// Indexing trades by the model row is valid only because trades and the table data are
			// always replaced together.
			Trade selectedTrade = this.trades.get(row); 
			// A fresh menu is built for each click, bound to that one Trade.
			OspRightClickMenu menu = new OspRightClickMenu(selectedTrade);
			menu.show(e.getComponent(), e.getX(), e.getY());
	    }
    }    
    
    
    public String getPageTitle() {
    	return "One Stop Processing"; 
    }
    
    public String[] getColumnNames() {
		return new String[] { "Trade Id", "Contract Id", "Alternate Id", "Version", "Family", "Group", "Type", "Portfolio", "Counterparty", "Validation Status" };
	}

    
    @Override
    public String getTradeInsertURL() {
        return "Processing > One Stop Processing";
    }

    
    /**
     * Builds a case-insensitive pattern; the caller uses matches(), so it must fit the whole ID.
     * Text without '*' is matched literally, so "AB1" matches only "ab1" or "AB1".
     */
    public static Pattern createSearchPattern(String query) {
        if (query.indexOf('*') == -1) {
            return Pattern.compile(query, Pattern.LITERAL
                    | Pattern.CASE_INSENSITIVE);
        } else {
            StringBuilder regex = new StringBuilder();
            // The limit of -1 keeps empty leading and trailing parts, so each '*' becomes ".*".
            // For example, "ab*" gives "ab" and "", and so the regex \Qab\E.*\Q\E. Pattern.quote
            // never returns an empty string, so even an empty first part lets the next one get its
            // ".*", and "*" alone matches everything.
            for (String part : query.split("\\*", -1)) {
                if (regex.length() > 0) {
                    regex.append(".*");
                }
                regex.append(Pattern.quote(part));
            }
            return Pattern.compile(regex.toString(),
                    Pattern.CASE_INSENSITIVE);
        }
    }
	
	/**
	 * Fetches the trades in status "Default"; both initialize and every search call this.
	 */
	public List<Trade> loadTrades() {
		
		return repository.getTradesInStatus("Default");
		
	}

	/**
	 * Starts a new thread on each call, so a click and a menu action can each start their own
	 * search.
	 */
	private void asyncTradeSearch() {
        Thread thread = new Thread() {
            public void run() {
                List<Trade> searchResults = new ArrayList<Trade>();
                String tradeId;
                String extId;
                try  {
	            	// Create a Pattern object from the entered search text
                	String queryText = searchText.getText().trim();
	            	// An empty search box becomes "*", which lists every loaded trade.
	            	if (queryText.isEmpty()) {
	            		queryText = "*";
	            	} 
	            	Pattern query = createSearchPattern(queryText);
                	
	            	// Reloaded on each search, so the list reflects what the repository returns
	            	// for "Default" after an accept or reject.
	            	List<Trade> trades = loadTrades();
	            	for (Trade trade : trades) {
	            		tradeId = trade.getTradeId();
	            		extId = trade.getExternalId();
	            		// Search the trade ID and external ID columns
	            		if (tradeId != null && query.matcher(tradeId).matches()) {
	            			// The trade ID is checked first; each trade is added at most once.
	            			searchResults.add(trade);
	            		} else {
	            			// The alternate ID is only checked when the trade ID does not match, with
	            			// the same pattern.
	            			if ((extId != null) && extId.trim() != "" && query.matcher(extId).matches()) {
	            				searchResults.add(trade);
	            			}
	            		}
	            	}
	            } catch (Exception ex) {
	            	// TODO: process the exception
	            }
                // Replaced together with the table data, on the event thread, so right-click
                // lookups index into the list now displayed.
                final Object[][] rows = getRowData(searchResults);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        trades = searchResults;
                        // Update and repaint the table
                        myTableModel.data = rows;
                        myTableModel.fireTableDataChanged();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Produces one row per trade, with ten values in the order of getColumnNames; a null or empty
     * list gives a table with zero rows.
     */
    public Object[][] getRowData(List<Trade> trades) {
        if (trades == null || trades.isEmpty()) {
            return new Object[][]{};
        }

        Object[][] rowData = new Object[trades.size()][10];
        for (int i = 0; i < trades.size(); i++) {
            Trade trade = trades.get(i);
            rowData[i][0] = trade.getTradeId();
            rowData[i][1] = trade.getContractId();
            rowData[i][2] = trade.getExternalId();
            rowData[i][3] = trade.getContractVersion();
            rowData[i][4] = trade.getTradeFamily();
            rowData[i][5] = trade.getTradeGroup();
            rowData[i][6] = trade.getTradeType();
            rowData[i][7] = trade.getPortfolio();
            rowData[i][8] = trade.getCounterParty();
            rowData[i][9] = trade.getValidationStatus();

        }
        return rowData;
    }

	/**
	 * Changes the status on the same Trade object held in trades, then persists it through the
	 * repository.
	 */
	private void setTradeStatus(Trade trade, String status) {
		trade.setValidationStatus(status);
		
		// Save the new trade status to the repository
		repository.saveTrade(trade);
	}
	
    /**
     * Popup menu bound to one trade; either item sets its status, then runs a new search so the
     * table refreshes with the current search text.
     */
    private class OspRightClickMenu extends JPopupMenu {
        private static final long serialVersionUID = 1L;
        private JMenuItem acceptTrade = new JMenuItem("Accept");
        private JMenuItem rejectTrade;

        public OspRightClickMenu(final Trade trade) {
        	acceptTrade.addMouseListener(new MouseAdapter() {
        		// The action runs on mouse press on the item.
        		public void mousePressed(MouseEvent m) {
        			setTradeStatus(trade, "Accepted");
        			asyncTradeSearch();
        		}
        	});
            add(acceptTrade);
            
            rejectTrade = new JMenuItem("Reject");
        	rejectTrade.addMouseListener(new MouseAdapter() {
        		public void mousePressed(MouseEvent m) {
        			setTradeStatus(trade, "Rejected");
        			asyncTradeSearch();
        		}
        	});
            add(rejectTrade);
            
        }
    }

}
