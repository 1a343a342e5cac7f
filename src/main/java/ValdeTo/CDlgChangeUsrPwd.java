/*
 * Modal dialog that asks twice for a new password and, when both entries match, passes user, old
 * and new password to the main frame's ChangeUserPassword. On success it sets NewPwd and the
 * extender's CloseStatus to 1, then disposes, so a caller can read both once setVisible returns. A
 * mismatch or a refused change shows an error box, clears both fields and keeps the dialog open.
 * Cancel disposes with CloseStatus left at 0.
 */
package ValdeTo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

//
// 'Change password' Dialog
public class CDlgChangeUsrPwd extends JDialog {

	protected CDialogExtender	DlgExt = null;
	/**
	 * Stays null unless the domain accepted the change.
	 */
	public    String	NewPwd = null;

	protected JPanel	MainPanel = new JPanel(new GridBagLayout());
	private   JPasswordField	Password1 = new JPasswordField();
	private   JPasswordField	Password2 = new JPasswordField();
	private   String	User = null;
	private   String	OldPwd = null;

	public CDlgChangeUsrPwd(CMainFrame MainFrame, String Title, String Text, String User, String OldPwd) {
		// Modal, so setVisible blocks the caller until dispose.
		super(MainFrame.GetToplevelFrame(), Title, true);
		this.User = User;
		this.OldPwd = OldPwd;
		DlgExt = new CDialogExtender(MainFrame, this, "res_keys.gif");

		JButton btnOK = new JButton("OK");
		btnOK.setPreferredSize(new Dimension(90, 28));
		JButton btnCancel = new JButton("Abbruch");
		btnCancel.setPreferredSize(new Dimension(90, 28));
		Password1.setPreferredSize(new Dimension(170, 20));
		Password2.setPreferredSize(new Dimension(170, 20));

		this.getContentPane().add(MainPanel);
		// Width 2 lets the heading span both the label and the field column.
		Add(new JLabel("Das Passwort von '" + Text + "' muss ge\u00e4ndert werden."), 0, 0, 2, new Insets(10, 10, 0, 10));
		Add(new JLabel("Neues Passwort:"), 0, 1, 1, new Insets(16, 10, 0, 8));
		Add(Password1, 1, 1, 1, new Insets(16, 0, 0, 10));
		Add(new JLabel("Wiederholung:"), 0, 2, 1, new Insets(8, 10, 0, 8));
		Add(Password2, 1, 2, 1, new Insets(8, 0, 0, 10));
		Add(btnOK, 1, 3, 1, new Insets(16, 0, 14, 0));
		// Shares cell (1,3) with OK, but EAST against Add's WEST puts the two buttons at opposite
		// sides of the same column.
		MainPanel.add(btnCancel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(16, 0, 14, 10), 0, 0));
		// Packing first gives the dialog its size, which centering needs.
		pack();
		DlgExt.CenterParent();

		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnOK();
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	private void Add(JComponent Comp, int X, int Y, int Width, Insets Space) {
		MainPanel.add(Comp, new GridBagConstraints(X, Y, Width, 1, 0.0, 0.0,
		              GridBagConstraints.WEST, GridBagConstraints.NONE, Space, 0, 0));
	}

	//
	// Change the password when both entries are equal; on failure the dialog stays open
	void OnOK() {
		String Pwd = new String(Password1.getPassword());
		// Preset to the mismatch text, so the box shows it when the entries differ; a refused
		// change overwrites Text.
		CStringBox Error = new CStringBox("Die beiden Eingaben des neuen Passworts sind verschieden!");
		if (Pwd.equals(new String(Password2.getPassword()))) {
			if (DlgExt.MainFrame.ChangeUserPassword(User, OldPwd, Pwd, Error)) {
				NewPwd = Pwd;
				DlgExt.CloseStatus = 1;
				dispose();
				return;
			}
			// For example, a wrong old password gives "...Fehler: 86 Das angegebene Kennwort ist
			// falsch."
			Error.Text = "Das Passwort wurde nicht ge\u00e4ndert!\n\nFehler: " + Error.Text;
		}
		DlgExt.MainFrame.MessageBox(Error.Text, JOptionPane.ERROR_MESSAGE);
		// The dialog takes focus first so the cursor lands in the first field for retyping.
		this.requestFocus();
		Password1.requestFocus();
		// Both fields are emptied after every failure, so the user must enter the pair again.
		Password1.setText("");
		Password2.setText("");
	}
}
