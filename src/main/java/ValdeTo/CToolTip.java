/*
 * Shows Text in a borderless, non-focusable window at offset (X, Y) from the component's top-left
 * corner on screen, in the look and feel's tooltip colour and border. A one-shot Swing timer calls
 * CloseTip after Time milliseconds. CloseTip may also be called earlier, which stops the timer and
 * disposes the window.
 */
package ValdeTo;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

//
// Tip window at a component, closing itself after Time milliseconds
public class CToolTip {

	private JWindow	TipWindow = null;
	private Timer	CloseTimer = null;

	public CToolTip(JComponent Comp, String Text, int Time, int X, int Y) {
		JLabel lblTip = new JLabel(Text);
		// Without opacity the label would not paint the tooltip background.
		lblTip.setOpaque(true);
		lblTip.setBackground(UIManager.getColor("ToolTip.background"));
		lblTip.setBorder(UIManager.getBorder("ToolTip.border"));

		// Not focusable, so the component keeps the cursor
		TipWindow = new JWindow(SwingUtilities.getWindowAncestor(Comp));
		TipWindow.setFocusableWindowState(false);
		TipWindow.getContentPane().add(lblTip);
		TipWindow.pack();
		// The component must be showing, or getLocationOnScreen throws.
		Point Pos = Comp.getLocationOnScreen();
		TipWindow.setLocation(Pos.x + X, Pos.y + Y);
		TipWindow.setVisible(true);

		CloseTimer = new Timer(Time, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CloseTip();
			}
		});
		// Otherwise the timer would fire every Time milliseconds.
		CloseTimer.setRepeats(false);
		CloseTimer.start();
	}

	//
	// Close the tip before its time
	public void CloseTip() {
		CloseTimer.stop();
		TipWindow.dispose();
	}
}
