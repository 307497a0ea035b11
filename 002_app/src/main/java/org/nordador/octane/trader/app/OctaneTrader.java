/*
 * Starts the desktop client: main() loads a Spring context from spring/app-context.xml on the
 * event dispatch thread, takes the octaneTrader bean, builds its menu-only main window and shows
 * it. The Session menu calls createNewSession(), which loads a separate spring/session-context.xml
 * context and passes control to its loginScreen bean, with startWaitCursor and stopWaitCursor
 * wrapped around that work.
 */
package org.nordador.octane.trader.app;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.app.components.IconProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This is the launching point of the Octane application.
 * 
 */
public class OctaneTrader {

	private static Log log = LogFactory.getLog( OctaneTrader.class );
	private JFrame frame;
	private static final int DEFAULT_WIDTH = 800;

	/**
	 * Launch the application.
	 */
	public static void main( String[] args ) {
		// A failure while loading the context or building the window is only logged; no dialog is
		// shown.
		EventQueue.invokeLater( new Runnable() {
			public void run( ) {
				try {
					ApplicationContext applicationContext = new ClassPathXmlApplicationContext(
							"spring/app-context.xml" );

					OctaneTrader octaneTrader = (OctaneTrader) applicationContext
							.getBean( "octaneTrader" );
					octaneTrader.initialize();
					octaneTrader.frame.setVisible( true );

				} catch( Exception e ) {
					log.error( "Launching Octane Trader application failed ",
							e );
				}
			}
		} );
	}

	/* 
	 * Initialize the contents of the frame.
	 */
	private void initialize( ) {
		frame = new JFrame();
		frame.setName( "IBB Trader" );
		frame.setResizable( false );
		frame.setTitle( "IBB Trader" );
		frame.setIconImage( IconProvider.getIcon() );
		frame.setBounds( 10, 10, DEFAULT_WIDTH, 10 );
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar( menuBar );

		JMenu mnSession = new JMenu( "Session" );
		mnSession.setMnemonic( KeyEvent.VK_S );
		menuBar.add( mnSession );

		// on clicking start, create new session
		JMenuItem mnItemStart = new JMenuItem( "Start" );
		// Both Session items act on mouse release, with mouseClicked left empty; neither item has
		// an ActionListener.
		mnItemStart.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent mce ) {
			}

			public void mouseReleased( MouseEvent e ) {
				createNewSession();
			}

		} );

		mnSession.add( mnItemStart );

		JMenuItem mnItemSelectStart = new JMenuItem( "Select & start" );
		mnItemSelectStart.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent mce ) {
			}

			public void mouseReleased( MouseEvent e ) {
				createNewSession();
			}
		} );
		mnSession.add( mnItemSelectStart );

		// session menu key bindings
		mnSession.addMenuKeyListener( new MenuKeyListener() {

			@Override
			public void menuKeyTyped( MenuKeyEvent e ) {
			}

			@Override
			public void menuKeyReleased( MenuKeyEvent e ) {
			}

			@Override
			public void menuKeyPressed( MenuKeyEvent e ) {
				// Enter pressed while the Session menu gets menu key events also starts a session.
				if( e.getKeyCode() == KeyEvent.VK_ENTER ) {
					createNewSession();					
				}
			}
		} );

		JMenu menuAdmin = new JMenu( "Admin" );
		menuAdmin.setMnemonic( KeyEvent.VK_A );
		// Admin, Tools and Help are shown but disabled and hold no items.
		menuAdmin.setEnabled( false );
		menuBar.add( menuAdmin );

		JMenu menuTools = new JMenu( "Tools" );
		menuTools.setMnemonic( KeyEvent.VK_T );
		menuTools.setEnabled( false );
		menuBar.add( menuTools );

		JMenu menuHelp = new JMenu( "Help" );
		menuHelp.setMnemonic( KeyEvent.VK_H );
		menuHelp.setEnabled( false );
		menuBar.add( menuHelp );

		// pack() sizes the frame to its menu bar, so the window is only as tall as the bar and
		// title; setSize then restores the 800-pixel width and keeps that height.
		frame.pack();
		frame.setSize( DEFAULT_WIDTH, frame.getSize().height );
	}

	/**
	 * Create a new session
	 */
	private void createNewSession( ) {
		// Each call builds a new Spring context, so every session gets its own loginScreen bean.
		// Exceptions and Errors such as class-loading failures show the same dialog and are
		// logged, and finally restores the cursor either way.
		String errorMessage = "Failed to connect Octane Trader Server";
		try {
			startWaitCursor( frame.getRootPane() );
			ApplicationContext applicationContext = new ClassPathXmlApplicationContext(
					"spring/session-context.xml" );
			LoginScreen loginScreen = (LoginScreen) applicationContext
					.getBean( "loginScreen" );

			loginScreen.init();
		} catch( Exception e ) {
			JOptionPane.showMessageDialog( frame, errorMessage, "Error",
					JOptionPane.ERROR_MESSAGE );
			log.error( "Creating new session failed", e );
		} catch( Error e ) {
			JOptionPane.showMessageDialog( frame, errorMessage, "Error",
					JOptionPane.ERROR_MESSAGE );
			log.error( "Creating new session failed", e );
		} finally {
			// stop wait cursor after starting the session
			stopWaitCursor( frame.getRootPane() );
		}
	}

	/**
	 * The component must sit in a window that implements RootPaneContainer, such as this JFrame,
	 * or the cast fails; the wait cursor goes on the root pane and content pane.
	 */
	public static void startWaitCursor( JComponent component ) {
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getRootPane().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		root.getRootPane().setVisible( true );

		root.getContentPane().setCursor(
				Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		root.getContentPane().setVisible( true );
	}

	 public static void stopWaitCursor( JComponent component ) {
	 // Resets the glass pane, root pane and content pane to the default cursor.
	 RootPaneContainer root = (RootPaneContainer)
	 component.getTopLevelAncestor();
	 root.getGlassPane().setCursor(
	 Cursor.getDefaultCursor() );
	 root.getRootPane().setCursor(
	 Cursor.getDefaultCursor() );
	 root.getContentPane().setCursor(
	 Cursor.getDefaultCursor() );
	 }
}
