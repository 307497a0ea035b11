/*
 * Base Swing screen that shows trades of type T in a sortable table and filters them by trade ID
 * or alternate ID from a search box. initialize loads the trades, turns them into table rows with
 * getRowData, and wires Enter and double-click to open the chosen trade on a worker thread. A
 * search reloads the trades and filters them on a background thread, then swaps both the trades
 * list and the table rows on the event thread. Subclasses supply the query type, columns, loading,
 * row building and opening; the base versions give "Base", one column, an empty list, no rows and
 * no action.
 */
package org.nordador.octane.trader.app.query;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.BaseScreen;
import org.nordador.octane.trader.app.components.OctaneTableModel;
import org.nordador.octane.trader.common.messages.repository.Trade;

public class QueryScreen<T extends Trade> extends BaseScreen {

	private static final Log log = LogFactory.getLog(QueryScreen.class);

	NumberFormat format;
	private JPanel containerPanel;
	private OctaneTableModel myTableModel;
	private JTable table;
	private JTextField searchText;
	private JButton btnSearch;
	/**
	 * Trades in table-model order; both row listeners index into this list, so it must always be
	 * replaced together with myTableModel.data.
	 */
	private List<T> trades;

	@Override
	public void init() {
		// Activation errors are logged with the page title rather than thrown, so a failing screen
		// does not stop its caller.
		try {
			activateScreen();
		} catch (Exception e) {
			log.error(String.format("Error during %s init", getPageTitle()), e);
		}
	}

	@SuppressWarnings("serial")
	@Override
	protected void initialize() {

		// Loaded first so that the table rows and the list the listeners index into come from the
		// same snapshot.
		trades = loadTrades();

		frame = getBaseFrame();
		indicateBusy();
		containerPanel = new JPanel();

		JPanel contentPanel = new JPanel();
		contentPanel.setName("contentPanel");
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setForeground(Color.BLACK);

		myTableModel = new OctaneTableModel();
		// getRowData must fill each row with one value per column, in this order.
		myTableModel.columnNames = getColumnNames();

		myTableModel.data = getRowData(trades);

		// Create the table
		table = new JTable(myTableModel);
		// Sorting makes view rows differ from model rows, so both listeners convert the row index
		// before indexing trades.
		table.setAutoCreateRowSorter(true);

		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int selectedRow = table.getSelectedRow();
				// getSelectedRow is -1 with no selection, so Enter then does nothing.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && selectedRow >= 0) {
					asyncOpen(trades.get(table.convertRowIndexToModel(selectedRow)));
				}
			}
		});

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				Point point = mouseEvent.getPoint();
				// rowAtPoint is -1 for a click below the last row, which the check below ignores.
				int row = table.rowAtPoint(point);
				if (mouseEvent.getClickCount() == 2 && row >= 0) {
					asyncOpen(trades.get(table.convertRowIndexToModel(row)));
				}
			}
		});

		JScrollPane scrollPane = new JScrollPane(contentPanel);
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(table);

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);

		// A minimum of 0 and a maximum of Short.MAX_VALUE let the table's scroll pane shrink or
		// stretch with the panel width.
		contentPanelLayout.setHorizontalGroup(
			contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(contentPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
				.addContainerGap()
				)
			);

		contentPanelLayout.setVerticalGroup(
			contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(contentPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGap(0, 0, 0))
			);



        JPanel bottomPanel = new JPanel();
        bottomPanel.setName("BottomPanel");
        bottomPanel.setBackground(Color.WHITE);
        bottomPanel.setForeground(Color.BLACK);

        containerPanel.add(bottomPanel);

        JLabel QueryIDLabel = new JLabel("Search Trade ID or Alternate ID:");
        QueryIDLabel.setName("tradeID");
        bottomPanel.add(QueryIDLabel);

        bottomPanel.add(new JLabel("  "));
        searchText = new JTextField();
        // Keeps the field's own height but fixes its width at 100 pixels, since an empty text
        // field with no column count prefers a very narrow width.
        searchText.setPreferredSize(new Dimension(100, searchText.getPreferredSize().height));
        bottomPanel.add(searchText);
        bottomPanel.add(new JLabel("  "));

        // Add the Search Button
        btnSearch = new JButton("Search");
        btnSearch.setName("btnSearch"); // NOI18N
        bottomPanel.add(btnSearch);

        GridBagLayout bottomPanelLayout = new GridBagLayout();
        // The layout still places the components added above; with default constraints they sit
        // side by side in one centred row.
        bottomPanel.setLayout(bottomPanelLayout);

        //add listeners

        btnSearch.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseClicked(MouseEvent e) {
        		// The search runs on its own thread so that loading and matching trades does not
        		// block the event thread.
        		asyncTradeSearch();
        	}
        });

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);

		containerPanelLayout.setHorizontalGroup(
			containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(containerPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						  .addComponent(contentPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						  .addComponent(bottomPanel,  GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap()
				)
			);

		// Both panels keep their preferred heights, so the outer scroll pane scrolls when they are
		// taller than the window.
		containerPanelLayout.setVerticalGroup(
			containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(containerPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(contentPanel,  GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(bottomPanel,   GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
			);

		JScrollPane screenScrollPane = new JScrollPane();
		screenScrollPane.setAutoscrolls(true);
		screenScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setViewportView(containerPanel);

		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap()
						)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
				);

		frame.getContentPane().setLayout(layout);

		setNavigationURL(getTradeInsertURL());
        frame.setTitle(getPageTitle());

        format = NumberFormat.getNumberInstance();
        // Whole numbers get at least two digits, so 7 formats as "07".
        format.setMinimumIntegerDigits(2);

	}

	/**
	 * Feeds both the page title and the navigation path; for example, "Simple Barrier FX Options"
	 * gives the title "Simple Barrier FX Options Query".
	 */
	public String getQueryType() {
		return "Base";
	}

	public String getPageTitle() {
		return getQueryType() + " Query";
	}

	public String[] getColumnNames() {
		return new String[]{"Trade Id"};
	}

	@Override
	public String getTradeInsertURL() {
		return "Processing > Trades > Trade query > " + getQueryType();
	}

    /**
     * Text without '*' is matched literally and case-insensitively, so regex characters such as
     * '.' have no special meaning; with '*', for example "ab*9" becomes the quoted "ab", then
     * ".*", then the quoted "9".
     */
    public static Pattern createSearchPattern(String query) {
        if (query.indexOf('*') == -1) {
            return Pattern.compile(query,
                                   Pattern.CASE_INSENSITIVE |
                                   Pattern.LITERAL);
        }
        // each '*' becomes '.*'; the text between wildcards is quoted literally
        StringBuilder regex = new StringBuilder();
        // The limit of -1 keeps empty leading and trailing parts, so "12*" still ends in ".*" and
        // "*" alone becomes an empty quote, ".*", and another empty quote, which matches any text.
        for (String part : query.split("\\*", -1)) {
            // Pattern.quote never returns an empty string, so this is false only for the first
            // part, even when that part is empty.
            if (regex.length() > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

	public List<T> loadTrades() {
		return new ArrayList<>();
	}

	/**
	 * Each search loads the trades afresh rather than filtering the rows on screen.
	 */
	private void asyncTradeSearch() {
		new Thread() {

			@Override
			public void run() {
				List<T> searchResults = new ArrayList<>();
				try {

					// do filter here
		            String queryText = searchText.getText().trim();
		            if (queryText.isEmpty()) {
		            	// An empty box becomes "*", which matches every trade and so shows the
		            	// full list again.
		            	queryText = "*";
		            }

		            Pattern query = createSearchPattern(queryText);
		            List<T> trades = loadTrades();

		            for (T trade : trades) {

						String tradeId = trade.getTradeId();
						String extId = trade.getExternalId();

						// matches() needs the whole ID to match, so "12" does not find "T123" but
						// "*12*" does; the else stops a trade from being added twice when both IDs
						// match.
						if (tradeId != null && query.matcher(tradeId).matches()) {
							searchResults.add(trade);
						}

						else
						if (extId != null && extId.trim() != "" && query.matcher(extId).matches()) {
							searchResults.add(trade);
						}

					}

				}
				catch (Exception e) {
					// Trades matched before the error stay in searchResults and are still shown.
					log.error("Error querying trades", e);
				}

				// Rows are built on this worker thread; only the swap below runs on the event
				// thread.
				final Object[][] rows = getRowData(searchResults);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Swapping the list and the rows in one event-thread step keeps row
						// indices in the listeners pointing at the right trade.
						trades = searchResults;
						myTableModel.data = rows;
						myTableModel.fireTableDataChanged();
					}
				});
			}
		}.start();
	}

	public Object[][] getRowData(List<T> trades) {
		return new Object[0][0];
	}

	public void openTrade(T trade) {
		// overridden by subclasses
	}

	/**
	 * Shows the busy state while openTrade runs on a new thread; a null trade still toggles busy
	 * and idle.
	 */
	private void asyncOpen(T trade) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				indicateBusy();
				if (trade != null) {
				    openTrade(trade);
				}
				try {
					// Holds the busy state 500 ms after openTrade returns; an interrupt just ends
					// this wait early.
					Thread.currentThread().sleep(500);
				} catch (InterruptedException e) { }
				indicateIdle();
			}
		}).start();

	}


}
