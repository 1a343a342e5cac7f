/*
 * A modal logon dialog that collects a user name and password and checks them through the main
 * frame before closing. OK stays disabled until both fields hold text, and a tooltip warns while
 * caps lock is on. If the main frame's "DefaultLogon" property is on, the user can also start as a
 * guest. On OK, Close adds the domain prefix if needed, validates the credentials and the start
 * right, and opens a password-change dialog for two specific error codes before retrying once. On
 * success it sets CloseStatus to 1 and stores the typed name for GetValidUser; on failure it shows
 * the error and keeps the dialog open.
 */
package ValdeTo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//
// 'Logon' Dialog
public class CDlgLogon extends JDialog {

	/**
	 * Carries the main frame and the CloseStatus result; it is created in the constructor before
	 * jbInit because jbInit reads DlgExt.MainFrame and centres the dialog through it.
	 */
	protected CDialogExtender	DlgExt = null;
	/**
	 * The caps lock warning currently shown; the old one is always closed before a new one is
	 * created, so this field tracks at most one open tip.
	 */
	private   CToolTip			ToolTip = null;

	protected JPanel	MainPanel = null;
	protected JPanel	DefPanel = null;
	protected JPanel	Separat = null;
	private   JTextField	Username = null;
	private   JPasswordField	Password = null;
	private   JCheckBox	checkDefault = null;
	private   JButton	btnOK = null;
	private   JButton	btnCancel = null;
    private   JLabel	KEY_Icon = null;
	private   JLabel	lblText1 = null;
	private   JLabel	lblText2 = null;
	private   JLabel	lblUsr = null;
	private   JLabel	lblPwd = null;
	private   JLabel	lblDef = null;
	/**
	 * Stays empty unless Close succeeds; it then holds the typed name without the domain prefix,
	 * or PreUser for a guest logon.
	 */
	private   String	ValidUser = "";
	private   String	PreUser = "";
	/**
	 * May be null or empty, in which case user names are used exactly as typed.
	 */
	private   String	PreDomain = null;


	/**
	 * Exceptions during setup are only printed, so a failed build still returns a dialog, possibly
	 * incomplete.
	 */
	public CDlgLogon(CMainFrame MainFrame, String Title, String PreviousUser, String DomainPrefix) {
		super(MainFrame.GetToplevelFrame(), Title, true);

		try {
			if (PreviousUser != null)
				this.PreUser = PreviousUser;
			PreDomain = DomainPrefix;

			DlgExt = new CDialogExtender(MainFrame, this, "res_user.gif");
			jbInit();
		}
		catch(Throwable ex) {
			ex.printStackTrace();
		}
	}


	void jbInit() throws Exception {

		this.setSize(new Dimension(320, 280));

        KEY_Icon = new JLabel(new ImageIcon(getClass().getResource("res_keys.gif")));

        checkDefault = new JCheckBox("ohne Anmeldung starten.");

		btnOK = new JButton("OK");
		btnOK.setPreferredSize(new Dimension(90, 28));
		// Enabled later by the key-release listeners once both fields hold text, or by ticking the
		// guest checkbox.
		btnOK.setEnabled(false);
		btnCancel = new JButton("Abbruch");
		btnCancel.setPreferredSize(new Dimension(90, 28));

		Username = new JTextField(PreUser);
		Username.setPreferredSize(new Dimension(170, 20));
		Password = new JPasswordField();
		Password.setPreferredSize(new Dimension(170, 20));

        lblText1 = new JLabel("Geben Sie Ihren Benutzernamen");
        lblText1.setForeground(Color.black);
        lblText2 = new JLabel("und ein g\u00FCltiges Passwort ein.");
        lblText2.setForeground(Color.black);
        lblUsr   = new JLabel("Benutzer:");
        lblUsr.setForeground(Color.black);
        lblPwd   = new JLabel("Passwort:");
        lblPwd.setForeground(Color.black);
        lblDef   = new JLabel("Oder als Gast");
        lblDef.setForeground(Color.black);

		Separat = new JPanel();
		Separat.setPreferredSize(new Dimension(170, 2));
		Separat.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		DefPanel = new JPanel();
		DefPanel.setLayout(new GridBagLayout());
		// The guest section is shown only when the main frame reports the "DefaultLogon" property
		// as on.
		DefPanel.setVisible(DlgExt.MainFrame.DefPropIsOn("DefaultLogon"));
		DefPanel.add(Separat, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
		             GridBagConstraints.WEST, GridBagConstraints.NONE,
		 new Insets(6, 3, 4, 0), 0, 0));
		DefPanel.add(lblDef, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
		             GridBagConstraints.WEST, GridBagConstraints.NONE,
		 new Insets(0, 3, 0, 0), 0, 0));
		DefPanel.add(checkDefault, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
		             GridBagConstraints.WEST, GridBagConstraints.NONE,
		 new Insets(4, 0, 0, 0), 0, 0));
		
		MainPanel = new JPanel();
		MainPanel.setLayout(new GridBagLayout());
		this.getContentPane().add(MainPanel);
		MainPanel.add(Username, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
		              GridBagConstraints.WEST, GridBagConstraints.NONE,
		 new Insets(16, 0, 0, 0), 0, 0));
		MainPanel.add(Password, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
		              GridBagConstraints.WEST, GridBagConstraints.NONE,
		 new Insets(8, 0, 0, 0), 0, 0));
		MainPanel.add(DefPanel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
		              GridBagConstraints.WEST, GridBagConstraints.NONE,
		 new Insets(4, -4, -4, 0), 0, 0));
		// OK and Cancel share cell (1,5); OK anchors west while Cancel anchors east with a 102
		// left inset, which clears OK's 90-pixel width with 12 pixels to spare.
		MainPanel.add(btnOK, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(16, 0, 14, 0), 0, 0));
		MainPanel.add(btnCancel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(16, 102, 14, 14), 0, 0));
	    MainPanel.add(KEY_Icon, new GridBagConstraints(0, 0, 1, 5, 0.0, 0.0,
	    		GridBagConstraints.NORTH, GridBagConstraints.NONE,
		 	new Insets(12, 10, 0, 10), 0, 0));
        MainPanel.add(lblText1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE,
		 	new Insets(10, 0, 0, 10), 0, 0));
        MainPanel.add(lblText2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
        		GridBagConstraints.WEST, GridBagConstraints.NONE,
		 	new Insets(0, 0, 0, 0), 0, 0));
        MainPanel.add(lblUsr, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		 	GridBagConstraints.EAST, GridBagConstraints.NONE,
		 	new Insets(16, 10, 0, 8), 0, 0));
        MainPanel.add(lblPwd, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
		 	GridBagConstraints.EAST, GridBagConstraints.NONE,
		 	new Insets(8, 10, 0, 8), 0, 0));

		DlgExt.CenterParent();
		// With a prefilled user name, focus goes straight to the password; invokeLater defers the
		// request until the dialog is shown, since focus requests on a hidden window have no
		// effect.
		if (PreUser.length() > 0)
		    SwingUtilities.invokeLater(
		       new Runnable() {
			       public void run() {
			           Password.requestFocus();
			       }
		       });

		Username.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				OnKey(e);
			}
			// Checked on key release rather than keyTyped because only by then does the field text
			// include the typed character.
			public void keyReleased(KeyEvent e) {
				btnOK.setEnabled(Username.getText().length() > 0 && 
								 Password.getPassword().length > 0);
			}
		});
		Username.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				Username.selectAll();
			}
		});
		Password.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				OnKey(e);
			}
			public void keyReleased(KeyEvent e) {
				btnOK.setEnabled((Username.getText().length() > 0) && 
								 Password.getPassword().length > 0);
				// If the platform cannot report the caps lock state, the exception is swallowed
				// and LockState stays false, so no warning appears.
				boolean LockState = false;
				try {
					LockState = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
				}
				catch(Throwable e2) {}
				// The tip is closed on every key release and recreated only while caps lock is
				// still on, so the warning disappears as soon as caps lock is switched off.
				if (ToolTip != null)
					ToolTip.CloseTip();
				if (LockState) {
					ToolTip = new CToolTip(Password, "Die Feststelltaste ist aktiv! Zur Passworteingabe bitte ausschalten.",
						                           6400, -76,  42);
				}
			}
		});

		Password.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				Password.selectAll();
				try {
					if (Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
						if (ToolTip != null)
							ToolTip.CloseTip();
						ToolTip = new CToolTip(Password, "Die Feststelltaste ist aktiv! Zur Passworteingabe bitte ausschalten.",
							                           6400, -76,  42);
					}
				}
				catch(Throwable e2) {}
			}
		});

        // Ticking the guest box disables both fields and enables OK so the guest path can run;
        // unticking it re-enables the fields.
        checkDefault.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				boolean CheckOn = checkDefault.isSelected();
				Username.setEnabled(!CheckOn);
				Password.setEnabled(!CheckOn);
				if (CheckOn && !btnOK.isEnabled())
					btnOK.setEnabled(true);
			}
		});

		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnOK(e);
			}
		});
		btnOK.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				OnKey(e);
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnCancel(e);
			}
		});
		btnCancel.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				OnKey(e);
			}
		});
	}

	//
	// Get a succesfully validated user
	public String GetValidUser() {
		return ValidUser;
	}

	//
	// Event handling
	void OnOK(ActionEvent e) {
		Close(true);
	}
	void OnCancel(ActionEvent e) {
		Close(false);
	}
	/**
	 * Shared by both fields and both buttons: Escape cancels, and Enter acts as OK only when OK is
	 * enabled, otherwise it beeps.
	 */
	void OnKey(KeyEvent e) {
		if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
			Close(false);
		if (e.getKeyChar() == KeyEvent.VK_ENTER) {
			if (btnOK.isEnabled())
				Close(true);
			else
				Toolkit.getDefaultToolkit().beep();
		}
	}

	//
	// Close the dialog, validating the user on OK
	private void Close(boolean OK) {

		if (OK) {
			// Passed into CheckUser and read back afterwards; if its Text is left unchanged, this
			// generic message is what the user sees.
			CStringBox Error = new CStringBox("Unbekannter Anmelde-Fehler!\n" +
					                "Setzen Sie sich mit dem Kundendienst in Verbindung.");
			char DomainSep = '\\';
			String Right = 
              "Sie haben leider nicht das Recht, dieses Applet zu benutzen!\n" +
              "Verwenden Sie eine andere Kennung mit ausreichender Berechtigung.";
			String Cont =
			  "\nKontrollieren Sie den Benutzernamen, die Feststelltaste und geben Sie Ihr Kennwort erneut ein.";
			String Erro = "' konnte nicht angemeldet werden!\n\nFehler: ";
			String Text = Username.getText();
			String User = Text;

			//
			// Default Login?
			if (checkDefault.isSelected()) {
				// The guest path skips all credential checks and reports success with the previous
				// user name.
				DlgExt.MainFrame.DefaultLogon();
				ValidUser = PreUser;
				DlgExt.CloseStatus = 1;

				dispose();
				return;
			}
			
			//
			// Prepend the domain prefix if the user name has none
			if ((PreDomain != null) && (PreDomain.length() > 0)) {
				if (User.indexOf(DomainSep) < 0)
					User = PreDomain + DomainSep + User;
			}
			
			//
			// Check the user
			if (DlgExt.MainFrame.CheckUser(User, new String(Password.getPassword()), Error)) {
  		  		// When the start right is configured, valid credentials alone are not enough; a
  		  		// missing right replaces the message with Right and leaves CloseStatus unchanged.
  		  		if (DlgExt.MainFrame.IsConfiguredRight(CMainFrame.StartRight)) {
  	      		    if (DlgExt.MainFrame.CheckUserRight(CMainFrame.StartRight))
  	  	    		    DlgExt.CloseStatus = 1;	// Yes, success!
  		      		else
  	      		  		Error.Text = Right;
				}
      		    else
  	    		    DlgExt.CloseStatus = 1;	// Yes, success!
			}
      		else {	// Error on opening user
				// Reads the leading error number: "1907 ..." gives 1907. Text without a space
				// makes indexOf return -1, so substring throws; a non-numeric prefix throws on
				// parsing. In both cases PwdErr stays -1.
				int PwdErr = -1;
				
				try {
					PwdErr = Integer.parseInt(Error.Text.substring(0, Error.Text.indexOf(' ')));
				}
				catch(Exception e2) {}

				//
				// Check for password change
				if ((PwdErr == 1907) || (PwdErr == 1330)) {
					// The title depends on which of the two codes occurred. The dialog gets the
					// typed name, the prefixed name and the old password. If it does not close
					// with status 1, Error.Text is shown as CheckUser left it.
					CDlgChangeUsrPwd DlgChangeUsrPwd =
						new CDlgChangeUsrPwd(DlgExt.MainFrame, (PwdErr == 1330) ? "Passwort \u00e4ndern (Ablauf)" : "Passwort \u00e4ndern (Vorgabe)",
							                 Text, User, new String(Password.getPassword()));
					DlgChangeUsrPwd.setVisible(true);
					if (DlgChangeUsrPwd.DlgExt.CloseStatus == 1) {

						//
						// Check again with new password
						if (DlgExt.MainFrame.CheckUser(User, DlgChangeUsrPwd.NewPwd, Error)) {
			  		  		if (DlgExt.MainFrame.IsConfiguredRight(CMainFrame.StartRight)) {
			  	      		    if (DlgExt.MainFrame.CheckUserRight(CMainFrame.StartRight))
			  	  	    		    DlgExt.CloseStatus = 1;	// Yes, success!
			  		      		else
			  	      		  		Error.Text = Right;
							}
			      		    else
			  	    		    DlgExt.CloseStatus = 1;	// Yes, success!
						}
			      		else
			      			Error.Text = "Der Benutzer '" + Text + Erro + Error.Text + Cont;
					}
				}
			
				//
				// Error message
				else
					Error.Text = "Der Benutzer '" + User + Erro + Error.Text + Cont;
			}
			
			// On failure the dialog is not disposed: the password is cleared and focused so the
			// user can try again.
			if (DlgExt.CloseStatus != 1) {
				DlgExt.MainFrame.MessageBox(Error.Text, JOptionPane.ERROR_MESSAGE);
				this.requestFocus();
				Password.requestFocus();
				Password.setText("");
				return;
			}
			// The stored name is the typed text, not the domain-prefixed name sent to CheckUser.
			ValidUser = Text;
		}
		// Reached on cancel or success; as the dialog is modal, disposing it returns control to
		// the code that showed it.
		dispose();
	}

}
