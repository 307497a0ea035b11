/*
 * Builds a Swing screen with a sortable table of simulation results from SimulationService, plus a
 * bottom bar holding a countdown label, a Cancel button and a Refresh Now button. initialize lays
 * out the frame, loads the rows once on the calling thread, then starts a daemon Worker. The
 * Worker counts down the auto refresh interval, reloads the rows on its own thread and hands them
 * to the table model through invokeLater. The buttons, initialize and the Worker share the
 * volatile refresh, cancel and currentWorker fields, and both service and interval must be set
 * before initialize runs.
 */
package org.nordador.octane.trader.app.simulation;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.BaseScreen;
import org.nordador.octane.trader.app.components.DecimalFormatRenderer;
import org.nordador.octane.trader.app.components.OctaneTableModel;
import org.nordador.octane.trader.common.messages.repository.UserDefSimOnFlyDataModel;
import org.nordador.octane.trader.common.service.SimulationService;

/**
 * Screen showing the results of the user definable simulation (on the fly),
 * reloaded periodically or on demand.
 */
public class UserDefSimOnFlyScreen extends BaseScreen{

	private static final Log log =  LogFactory.getLog(UserDefSimOnFlyScreen.class);
	/**
	 * Created near the end of initialize with at least two integer digits, so updateRefreshText
	 * shows 5 as "05"; only the Worker uses it.
	 */
	NumberFormat format;

	/**
	 * main container component
	 */
	private JPanel containerPanel;

	/**
	 * supplied by OctaneTableModel {@link OctaneTableModel}
	 */
	private OctaneTableModel myTableModel;

	/**
	 * Component that holds all the rows and columns
	 */
	private JTable table;

	private SimulationService simulationService;

	private String autoRefreshInterval;

	private JLabel autoRefresh;

	private JButton btnCancel;

	private JButton btnRefreshNow;

	/**
	 * Raised by Refresh Now on the event thread and cleared by the Worker, so it is volatile for
	 * the Worker's polling loop to see it.
	 */
	private volatile boolean refresh;

	/**
	 * Raised by Cancel to end the Worker loop and reset by initialize.
	 */
	private volatile boolean cancel;

	/**
	 * The most recently started Worker; an older Worker that finishes its countdown finds it is no
	 * longer current and returns.
	 */
	private volatile Worker currentWorker;

	/**
	 * Must be set before initialize, which calls getRowData and so loadSimulation directly on this
	 * service.
	 */
	public void setSimulationService(SimulationService simulationService) {
		this.simulationService = simulationService;
	}

	/**
	 * Text such as "30s" or "5m", read by getAutoRefreshTime when each Worker is constructed.
	 */
	public void setAutoRefreshInterval(String autoRefreshInterval) {
		this.autoRefreshInterval = autoRefreshInterval;
	}

	/**
	 * Activates the screen, logging any failure.
	 */
	@Override
	public void init(){
		try {
			activateScreen();
		} catch(Exception ex){
			log.error("Error during UserDefSimOnFlyScreen init", ex);
		}
	}

	@Override
	protected void initialize(){
		// Clearing both flags lets a screen initialized again after Cancel run a new Worker
		// instead of one that exits on its first check.
		refresh = false;
		cancel = false;
		//Step 0 --> Initialize the frame
		frame = getBaseFrame();

		//Step 1 --> Indicate wait spinner
		indicateBusy();

		//Step 2 --> Create the container panel
		//All the elements will be added in this
		containerPanel = new JPanel();

		//Step 3 --> content panel holding the table
		JPanel contentPanel = new JPanel();
		contentPanel.setName("contentPanel");
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setForeground(Color.BLACK);
		
		myTableModel = new OctaneTableModel();
		myTableModel.columnNames = getColumnNames();
		// The first load runs here, synchronously and before the Worker exists; a null list from
		// the service gives an empty table.
		myTableModel.data = getRowData();
		// Table is created then it is added to the screen container
		table = new JTable(myTableModel);

		//for the table sorting
		table.setAutoCreateRowSorter(true);
		// Set the renderer for all the columns (except the first three) which will 
		// take care of formatting
		for(int index = 3; index < table.getModel().getColumnCount(); index++){
			// Columns from index 3, Market Value onward, get the decimal renderer, while Trade ID,
			// Portfolio and Instrument keep the default one; the loop bound is the model's 12
			// columns.
			table.getColumnModel().getColumn(index).setCellRenderer(
					new DecimalFormatRenderer());
		}
		//if u dont use this as scrollpane, table header will not be rendered
		JScrollPane scrollPane = new JScrollPane(contentPanel);
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);  
		//add the table container to the scroll pane for the scroll
		scrollPane.setViewportView(table);
		
		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout.setHorizontalGroup(
				contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(contentPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
						.addContainerGap())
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
		
		autoRefresh = new JLabel();
		autoRefresh.setName("autoRefresh");
		bottomPanel.add(autoRefresh);

        btnCancel = new JButton("Cancel");
		btnCancel.setName("btnCancel");
		bottomPanel.add(btnCancel);

        btnRefreshNow = new JButton("Refresh Now");
		btnRefreshNow.setName("btnRefreshNow");
		bottomPanel.add(btnRefreshNow);
		
		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(bottomPanelLayout.createSequentialGroup()
                    .addContainerGap(100, Short.MAX_VALUE)
                    .addComponent(autoRefresh, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                    .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                    .addGap(-2, 5, -2)
                    .addComponent(btnRefreshNow, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        bottomPanelLayout.setVerticalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(autoRefresh, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                        .addComponent(btnRefreshNow, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
                    .addContainerGap())
            );
        bottomPanel.setLayout(bottomPanelLayout);

        // Setting cancel before navigating away makes the Worker leave at its next poll instead of
        // reloading for a screen that is gone.
        btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				cancel = true;
                navigateHome();
            }
        });

        // Only the flag is raised here; the Worker notices it within about 10 ms and reloads on
        // its own thread, so the event thread never waits on loadSimulation.
        btnRefreshNow.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				refreshNow();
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
								.addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap())
				);
		// Content and bottom panels are stacked vertically at their preferred heights.
		containerPanelLayout.setVerticalGroup(
				containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		
		JScrollPane screenScrollPane = new JScrollPane();
		screenScrollPane.setAutoscrolls(true);
		screenScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		screenScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Wrapping the whole container in a scroll pane lets the screen scroll when the frame is
		// smaller than the content.
		screenScrollPane.setViewportView(containerPanel);
		
		//Adjust the location of the table content pane based on the 
		//the layout used to represent the screen container
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(screenScrollPane,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(screenScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
				);
		frame.getContentPane().setLayout(layout);

		//Step : 4 --> Initialize the navigation history
		setNavigationURL("Simulations > User definable simulation (on the fly)");

		//Step : 5 --> set the screen title, also checked by the refresh worker
		frame.setTitle("User definable simulation (on the fly)");
		format = NumberFormat.getNumberInstance();
		format.setMinimumIntegerDigits(2);
		
		// The Worker is recorded as current before its thread starts, so its own currentWorker
		// check passes; the daemon flag keeps it from holding the JVM open.
		Worker worker = new Worker();
		currentWorker = worker;
		Thread t = new Thread(worker);
		t.setDaemon(true);
		t.start();

	}


	private String[] getColumnNames(){
		return new String[]{
				"Trade ID",
				"Portfolio",
				"Instrument", 
				"Market Value", 
				"Past Cash",
				"Future Cash",
				"Delta",
				"Gamma",
				"Vega",
				"Rho",
				"Theta", "Position"};
	}

	/**
	 * Maps each service model to a 12-column row in the same order as getColumnNames; adding a
	 * column means changing both, and the renderer start index 3. It runs on the caller thread in
	 * initialize and on the Worker thread afterwards.
	 */
	private Object[][] getRowData(){
		List<UserDefSimOnFlyDataModel> list = simulationService.loadSimulation();
		if(list==null){
			return new Object[0][0];
		}
		// For example, three models give a 3 by 12 array.
		Object[][] object = new Object[list.size()][12];
		for(int i=0; i<list.size(); i++){
			object[i][0] = list.get(i).getTradeId();
			object[i][1] = list.get(i).getPortfolio();
			object[i][2] = list.get(i).getInstrument();
			object[i][3] = list.get(i).getMarketValue();
			object[i][4] = list.get(i).getPastCash();
			object[i][5] = list.get(i).getFutureCash();
			object[i][6] = list.get(i).getDelta();
			object[i][7] = list.get(i).getGamma();
			object[i][8] = list.get(i).getVega();
			object[i][9] = list.get(i).getRho();
			object[i][10] = list.get(i).getTheta();
			object[i][11] = list.get(i).getPosition();
		}
		return object;
	}

	/**
	 * Only raises the flag; the reload itself happens in Worker.run.
	 */
	private void refreshNow(){
		refresh = true;
	}

	/**
	 * Counts down to the next refresh and reloads the table data until
	 * cancelled or the screen is no longer shown.
	 */
	private final class Worker implements Runnable {
		/**
		 * Interval in milliseconds, fixed when the Worker is built; a later setAutoRefreshInterval
		 * affects only Workers created afterwards.
		 */
		private long autorefreshTime;

		public Worker(){
			autorefreshTime = getAutoRefreshTime();
		}

		@Override
		public void run(){
			// An exception from loadSimulation is logged and the next pass tries again. Any other
			// exception is logged and ends the loop, and auto refresh then stays stopped until the
			// screen is initialized again.
			try {
				while(!cancel){
					// A Refresh Now click that arrives while the previous reload is still running
					// is cleared here and starts no extra reload.
					refresh = false;

					long currentTime = System.currentTimeMillis();
					long stopTime = currentTime + autorefreshTime;
					// At the start remaining equals the full interval, for example 60000 for the
					// default, so the label shows the whole wait at once.
					long remaining = stopTime - currentTime;
					updateRefreshText(remaining);
					// Polls every 10 ms and stops on timeout, on Refresh Now or on Cancel,
					// refreshing the label on each pass from this thread.
					while(remaining > 0 && !refresh && !cancel){
						Thread.sleep(10);
						remaining = stopTime - System.currentTimeMillis();
						updateRefreshText(remaining);
					}
					// Leaves if cancelled, if a newer Worker has replaced this one, or if the
					// frame title no longer matches the one set in initialize.
					if(cancel || currentWorker != this || frame == null || frame.getTitle() == null 
							||  !frame.getTitle().equals("User definable simulation (on the fly)")){
						return;
					}
					// Shows 00:00:00 while the reload runs.
					updateRefreshText(0);

					indicateBusy();

					try {
						// Rows are loaded on this thread, and only the model swap moves to the
						// event thread, where Swing models must be changed.
						final Object[][] rows = getRowData();
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// The whole data array is replaced and a data-changed event is
								// fired so the table and its row sorter read the new rows.
								myTableModel.data = rows;
								myTableModel.fireTableDataChanged();
							}
						});
					} catch(Exception loadEx){
						log.error("Error executing pricing", loadEx);
					} finally {
						// The idle indicator is restored whether the load succeeded or threw.
						indicateIdle();
					}
				}
			} catch(Exception ex){
				log.error("Error executing pricing", ex);    			
			}
		}
	}


	/**
	 * Negative input is clamped to 0 because the last sleep can overshoot stopTime. Hours are
	 * always 0 and minutes are not wrapped, so 3725000 ms gives 3725 s, 62 minutes and 5 seconds,
	 * shown as "00:62:05".
	 */
	private void updateRefreshText(long remaining) {
		if(remaining < 0){
			remaining = 0;
		}
		int hrs = 0;
		int mins = (int)(remaining / 1000 / 60);
		int secs = (int)((remaining /  1000) % 60);
		// The text is only set while the label is part of a displayable component hierarchy.
		if(autoRefresh.isDisplayable()){
		  autoRefresh.setText("Screen will auto refresh after " + format.format(hrs) + ":" + format.format(mins) + ":" + format.format(secs));
		}
	}


	/**
	 * Trims and lowercases the field in place. "90s" gives 90000, "2m" gives 120000, and null,
	 * blank or any other suffix gives the 60000 default. A non-numeric prefix makes parseInt throw
	 * from the Worker constructor, and so from initialize. The product is computed in int, so
	 * values must stay under 2147483 seconds or 35791 minutes.
	 */
	private long getAutoRefreshTime() {
		long defaultInterval =  60 * 1000;
		if(autoRefreshInterval != null && autoRefreshInterval.trim().length() > 0){
			autoRefreshInterval = autoRefreshInterval.trim().toLowerCase();
			if(autoRefreshInterval.endsWith("s")){
				return Integer.parseInt(autoRefreshInterval.substring(0, autoRefreshInterval.length() - 1)) * 1000;
			} else if(autoRefreshInterval.endsWith("m")){
				return Integer.parseInt(autoRefreshInterval.substring(0, autoRefreshInterval.length() - 1)) * 60 * 1000;
			} else {
				return defaultInterval;
			}
		} else {
			return defaultInterval;
		}
	}


}
