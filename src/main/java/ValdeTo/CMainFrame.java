package ValdeTo;

import java.awt.Frame;
import java.awt.GridBagLayout;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

//
// Main window, starts the program with the logon
public class CMainFrame extends JFrame {

	// Setting that names the group allowed to start the program
	public static String	StartRight = "StartRight";

	JLabel	lblUser = null;
	private   Properties	Props = null;
	private   CWinDomain	Domain = new CWinDomain();
	private   String	CheckedUser = null;

	public CMainFrame(Properties Props) {
		super("ValdeTo");
		this.Props = Props;
		lblUser = new JLabel("Nicht angemeldet");
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(lblUser);
		setSize(480, 360);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public Frame GetToplevelFrame() {
		return this;
	}

	public boolean DefPropIsOn(String Name) {
		return "on".equalsIgnoreCase(Props.getProperty(Name));
	}

	//
	// Go on as guest, without a checked user
	public void DefaultLogon() {
		CheckedUser = null;
		lblUser.setText("Gast (ohne Anmeldung)");
	}

	//
	// Check the user with the domain; its refusal goes to Error as "code message"
	public boolean CheckUser(String User, String Password, CStringBox Error) {
		CheckedUser = Domain.Logon(User, Password, Error) ? User : null;
		return CheckedUser != null;
	}

	public boolean ChangeUserPassword(String User, String OldPwd, String NewPwd, CStringBox Error) {
		return Domain.ChangePassword(User, OldPwd, NewPwd, Error);
	}

	//
	// Rights are settings that name a group
	public boolean IsConfiguredRight(String Right) {
		String Group = Props.getProperty(Right);
		return (Group != null) && (Group.length() > 0);
	}

	public boolean CheckUserRight(String Right) {
		return Domain.IsMember(CheckedUser, Props.getProperty(Right));
	}

	public void MessageBox(String Text, int Type) {
		JOptionPane.showMessageDialog(this, Text, getTitle(), Type);
	}

	//
	// Show the window and log on; without success the program ends
	void Logon() {
		setVisible(true);
		CDlgLogon DlgLogon = new CDlgLogon(this, "Anmeldung", Props.getProperty("User"), Props.getProperty("Domain"));
		DlgLogon.setVisible(true);
		if (DlgLogon.DlgExt.CloseStatus != 1)
			dispose();
		else if (CheckedUser != null)	// a guest is shown by DefaultLogon
			lblUser.setText("Angemeldet: " + DlgLogon.GetValidUser());
	}

	public static void main(String[] args) throws Exception {
		final Properties Props = new Properties();
		FileInputStream In = new FileInputStream(args.length > 0 ? args[0] : "ValdeTo.properties");
		Props.load(In);
		In.close();
		// Plain fonts, so the dialogs' fixed sizes hold their fields
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new CMainFrame(Props).Logon();
			}
		});
	}
}
