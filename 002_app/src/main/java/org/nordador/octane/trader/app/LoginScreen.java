/*
 * Builds a login form inside the base frame, lays it out with GroupLayout, and checks the typed
 * credentials against the one userName/password pair set through the setters. init() builds the
 * form through initialize(), then shows, maximises and selects the frame. A click on Login, or
 * Enter on the button or either field, calls validateLogin(), which hands control to
 * homeScreen.init() on a match and shows a red error otherwise; Reset empties the form.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * the login screen
 *
 */
public class LoginScreen extends BaseScreen {	
	private static final Log log = LogFactory.getLog( LoginScreen.class );
	
	/**
	 * These fields are replaced on every initialize() call, and validateLogin() and clearFields()
	 * read them, so neither may run before initialize().
	 */
	private JTextField textFieldUserName;
	private JPasswordField textFieldPassword;
	private JLabel lblErrorMsg;
	// The one account the login accepts: trader.login.user and trader.login.password
	private String userName;
	private String password;
	
	/**
	 * Must be set before a login attempt: with userName null, equalsIgnoreCase(null) returns false
	 * and every attempt is rejected.
	 */
	public void setUserName( String userName ) {
		this.userName = userName;
	}
	
	/**
	 * Left null, equals(null) returns false, so no password can match.
	 */
	public void setPassword( String password ) {
		this.password = password;
	}
	
	
	@Override
	public void init( ) {
		// Any Exception while building or showing the frame is logged and swallowed, so callers
		// never see init fail.
		try {
			
						
			/*
			 * Building the login screen
			 */
			this.initialize();
			this.frame.setVisible(true);
			
			try {
				// A veto here only skips maximising; the inner catch lets the desktop frame still
				// be shown and the frame selected.
				this.frame.setMaximum( true );
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}		
			
			this.desktopFrame.setVisible( true );						
			this.frame.setSelected( true );				

			
		}
		catch (Exception e){ log.error( "Error during LoginScreen init", e ); }
	}
	

	/* 
	 * Initialize the GUI of the page
	 */
	@Override
	protected void initialize() {
		if( this.frame != null ) {
			this.frame.dispose();
		}

		this.frame.setTitle( "Login" );
		this.setNavigationURL( "Login" );
		
		this.frame = getBaseFrame();
		this.frame.setBounds( 10, 10, 900, 700 );
		this.frame.setJMenuBar( null );
		
		LoginPanel loginPanel = new LoginPanel();
		loginPanel.setName( "LoginPanel" );
		loginPanel.setOpaque( false );
		
		this.frame.getContentPane().add( loginPanel );
		this.frame.getContentPane().setBackground( Color.white );
			
		//Components to show up in the login panel
		JLabel lblUserName = new JLabel( "Username" );
		JLabel lblPassword = new JLabel( "Password" );
		textFieldUserName = new JTextField();
		textFieldUserName.setName( "textFieldUserName" );
		textFieldPassword = new JPasswordField();
		textFieldPassword.setName( "textFieldPassword" );
		JButton btnLogin = new JButton( "Login" );
		btnLogin.setName( "btnLogin" );
		JButton btnReset = new JButton( "Reset" );
		btnReset.setName( "btnReset" );
		// Starts empty and disabled; validateLogin() fills and enables it after a failed attempt,
		// and clearFields() empties it.
		lblErrorMsg = new JLabel( "" );
		lblErrorMsg.setForeground( Color.RED );
		lblErrorMsg.setEnabled( false );
			
		GroupLayout loginPanelLayout = new GroupLayout(loginPanel);
		loginPanel.setLayout(loginPanelLayout);
		// The stretchable zero-width gaps ahead of each row push the form to the right: labels and
		// fields form two columns of preferred width 150 that may grow, each button keeps 150, and
		// the error label is fixed at 300 pixels.
		loginPanelLayout.setHorizontalGroup(
			loginPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, loginPanelLayout.createSequentialGroup()
					.addGroup(loginPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addGap(0, 0, Short.MAX_VALUE)
						.addGroup(loginPanelLayout.createSequentialGroup()
							.addGap(0, 0, Short.MAX_VALUE)
							.addGroup(loginPanelLayout.createParallelGroup(Alignment.LEADING, false)
								.addGap(0, 0, Short.MAX_VALUE)
								.addComponent(lblUserName, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
								.addComponent(lblPassword, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
							.addContainerGap()
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(loginPanelLayout.createParallelGroup(Alignment.LEADING, false)
								.addGap(0, 0, Short.MAX_VALUE)
								.addComponent(textFieldPassword, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
								.addComponent(textFieldUserName, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE))
							.addContainerGap())
						.addGroup(loginPanelLayout.createSequentialGroup()
							.addGap(0, 0, Short.MAX_VALUE)
							.addComponent(btnLogin, GroupLayout.DEFAULT_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(btnReset, GroupLayout.DEFAULT_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addContainerGap())
						.addComponent(lblErrorMsg, Alignment.TRAILING, 300, 300, 300)))
			);
		// The top gap of at least 160 stretches, so the rows sit at the bottom of the panel in the
		// order username, password, error message, buttons, with a fixed 25-pixel gap under the
		// buttons.
		loginPanelLayout.setVerticalGroup(
			loginPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, loginPanelLayout.createSequentialGroup()
					.addContainerGap(160, Short.MAX_VALUE)
					.addGroup(loginPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblUserName)
						.addComponent(textFieldUserName, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(loginPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblPassword)
						.addComponent(textFieldPassword, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblErrorMsg)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(loginPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(btnLogin)
						.addComponent(btnReset))
					.addGap(25, 25, 25))
			);
				
		
		/*
		 * On the container level
		 */
		GroupLayout layout = new GroupLayout(this.frame.getContentPane());
		this.frame.getContentPane().setLayout( layout );
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent( loginPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent( loginPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		
		//button action - Login
		btnLogin.addMouseListener( new MouseAdapter() {
			// Each of the four login routes (this click, and Enter on the button or on either
			// field) calls the same validateLogin().
			public void mouseClicked( MouseEvent event ) {
				validateLogin();				
			}
		});
		
		//key event listening on btnlogin
		btnLogin.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					validateLogin();
			}
		} );
		
		//button action - reset
		btnReset.addMouseListener( new MouseAdapter() {
			// Reset has only this mouse listener; no key listener is attached to it.
			public void mouseClicked( MouseEvent event ) {
				clearFields();								
			}
		});
		
		textFieldUserName.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					validateLogin();
			}
		} );

		textFieldPassword.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					validateLogin();
			}
		} );		
		
			
		/*
		 * Put the frame into outer container
		 */
		if (this.desktop.getComponentCount() == 0) {
			this.initializeOuterFrame();
		}
		
		//set focus to username field initially
		textFieldUserName.requestFocus();	
	}

	/*
	 * Validates the login
	 */
	private void validateLogin( ) {
		// Both fields must be non-blank, the trimmed username must equal userName ignoring case,
		// and the trimmed password text must equal password exactly; for example " Trader "
		// matches userName "trader", and " pw1 " matches "pw1" while "PW1" does not.
		if( textFieldUserName.getText() != null &&
			textFieldPassword.getPassword() != null &&
			textFieldUserName.getText().trim().length() != 0 &&
			textFieldPassword.getPassword().length != 0 &&
			( textFieldUserName.getText().toString().trim().equalsIgnoreCase( userName ) &&
			  textFieldPassword.getText().toString().trim().equals( password ) ) ) {
			
			// switch to home screen
			this.homeScreen.init();							
		}
		else {
			//correct error message display
			lblErrorMsg.setText( "Invalid Username/Password, Please try again!" );
			lblErrorMsg.setForeground( Color.RED );
			lblErrorMsg.setEnabled( true );					
			// After a failed attempt both fields keep their text; only the focus returns to the
			// username field.
			textFieldUserName.requestFocus();								
		}
	}

	/*
	 * Empties fields on hitting reset button
	 */
	private void clearFields( ) {
		// Empties both inputs and the message text; the label stays enabled if a failure enabled
		// it, but shows nothing.
		textFieldUserName.setText( "" );
		textFieldPassword.setText( "" );
		lblErrorMsg.setText( "" );
		textFieldUserName.requestFocus();				
	}
}
