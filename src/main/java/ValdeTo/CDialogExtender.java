package ValdeTo;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

//
// What the program's dialogs share: main frame, icon, placing and close status
public class CDialogExtender {

	public  CMainFrame	MainFrame = null;
	public  int	CloseStatus = 0;	// 1 once the dialog closed with success
	private JDialog	Dialog = null;

	public CDialogExtender(CMainFrame MainFrame, JDialog Dialog, String IconName) {
		this.MainFrame = MainFrame;
		this.Dialog = Dialog;
		Dialog.setIconImage(new ImageIcon(getClass().getResource(IconName)).getImage());
	}

	//
	// Center the dialog on the main frame's window
	public void CenterParent() {
		Dialog.setLocationRelativeTo(MainFrame.GetToplevelFrame());
	}
}
