/*
 * Each test starts the program through CMainFrame.main with a settings file, waits for the logon
 * dialog, then feeds keys as posted events and checks windows, labels and message boxes by
 * polling. Helpers find components by walking the container tree of every shown window. Until and
 * Showing poll up to 200 times at 50 ms, about ten seconds, before failing. After each test all
 * windows are disposed, so the next test finds only its own.
 */
package ValdeTo;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

//
// The logon's jobs, driven by keys as a user drives the program
public class CDlgLogonTest {

	/**
	 * Each posted event takes the next millisecond, so timestamps keep rising across tests.
	 */
	static long	When = System.currentTimeMillis();

	@After
	public void CloseAll() {
		for (Window W : Window.getWindows())
			W.dispose();
	}

	// Starts the program and waits for the logon with the cursor in the password field
	static CDlgLogon Start(String Settings) throws Exception {
		CMainFrame.main(new String[] { Settings });
		CDlgLogon Dlg = Showing(CDlgLogon.class);
		// Index 1 is the password field, because JPasswordField is a JTextField. Waiting for its
		// focus makes typed keys land there.
		Until(Field(Dlg, 1)::isFocusOwner);
		return Dlg;
	}

	// Posts the keys' events, which go to the focus owner like the keyboard's
	static void Type(String Keys) {
		EventQueue Queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		Window Win = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		for (char Key : Keys.toCharArray()) {
			// The key code is the upper-cased char: 'g' gives 71 (VK_G), '\n' gives 10 (VK_ENTER),
			// '\t' gives 9 (VK_TAB), ' ' gives 32 (VK_SPACE), '\\' gives 92 (VK_BACK_SLASH).
			int Code = Character.toUpperCase(Key);
			Queue.postEvent(new KeyEvent(Win, KeyEvent.KEY_PRESSED, ++When, 0, Code, Key));
			Queue.postEvent(new KeyEvent(Win, KeyEvent.KEY_TYPED, ++When, 0, KeyEvent.VK_UNDEFINED, Key));
			Queue.postEvent(new KeyEvent(Win, KeyEvent.KEY_RELEASED, ++When, 0, Code, Key));
		}
	}

	static void Focus(JComponent Comp) throws Exception {
		SwingUtilities.invokeAndWait(Comp::requestFocusInWindow);
		Until(Comp::isFocusOwner);
	}

	static void Until(BooleanSupplier Done) throws Exception {
		for (int i = 0; i < 200 && !Done.getAsBoolean(); i++)
			Thread.sleep(50);
		// Checked once more after the loop, so a timeout fails the test.
		assertTrue(Done.getAsBoolean());
	}

	// First component of the type in a shown window
	static <T> T Showing(Class<T> Type) throws Exception {
		// The sleep sits in the update part, so it runs only after a full pass over all windows
		// finds nothing.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window W : Window.getWindows())
				if (W.isShowing() && All(W, Type).size() > 0)
					return All(W, Type).get(0);
		throw new AssertionError(Type.getSimpleName() + " nicht gezeigt");
	}

	/**
	 * Depth-first with the component before its children, so index 0 is the first in tree order.
	 */
	static <T> List<T> All(Component Comp, Class<T> Type) {
		List<T> Found = new ArrayList<T>();
		if (Type.isInstance(Comp))
			Found.add(Type.cast(Comp));
		if (Comp instanceof Container)
			for (Component Child : ((Container) Comp).getComponents())
				Found.addAll(All(Child, Type));
		return Found;
	}

	static JTextField Field(Component Dlg, int Index) {
		return All(Dlg, JTextField.class).get(Index);
	}

	// Closes the shown message box and gives its text
	static String Message() throws Exception {
		JOptionPane Pane = Showing(JOptionPane.class);
		// Disposing the box's window ends its modal wait, so the code that showed it goes on.
		SwingUtilities.getWindowAncestor(Pane).dispose();
		return (String) Pane.getMessage();
	}

	// Fills the change dialog's fields once they are empty, and presses its OK
	static void ChangeTo(CDlgChangeUsrPwd Change, String Pwd1, String Pwd2) throws Exception {
		// OnOK empties the fields after a failure, so this waits until the previous attempt has
		// finished.
		Until(() -> Field(Change, 0).getDocument().getLength() == 0);
		SwingUtilities.invokeAndWait(() -> {
			Field(Change, 0).setText(Pwd1);
			Field(Change, 1).setText(Pwd2);
		});
		// invokeLater, because OnOK may open a modal box, and the test must stay free to close it
		// with Message.
		SwingUtilities.invokeLater(All(Change, JButton.class).get(0)::doClick);
	}

	static void Shows(String Text) throws Exception {
		CMainFrame Frame = Showing(CMainFrame.class);
		// The label changes only after the logon dialog has closed.
		Until(() -> Frame.lblUser.getText().equals(Text));
		assertTrue(Frame.isShowing());
	}

	@Test
	public void StartShowsPreviousUserWithoutGuestWhenOff() throws Exception {
		File Settings = File.createTempFile("ValdeTo", ".properties");
		Settings.deleteOnExit();
		// Guest logon is off and the previous user is meier.
		Files.write(Settings.toPath(), "DefaultLogon=off\nUser=meier\n".getBytes());
		CDlgLogon Dlg = Start(Settings.getPath());
		assertTrue(Showing(CMainFrame.class).isShowing());
		assertEquals("Anmeldung", Dlg.getTitle());
		assertEquals("meier", Field(Dlg, 0).getText());
		// The check box exists but is hidden when DefaultLogon is off.
		assertFalse(All(Dlg, JCheckBox.class).get(0).isShowing());
	}

	@Test
	public void LogonPrefixesDomainAndShowsUser() throws Exception {
		Start("ValdeTo.properties");
		Type("geheim\n");
		Shows("Angemeldet: meier");
	}

	@Test
	public void WrongPasswordKeepsDialogWithPasswordCleared() throws Exception {
		CDlgLogon Dlg = Start("ValdeTo.properties");
		JButton OK = All(Dlg, JButton.class).get(0);
		Type("\n");
		Type("falsch");
		Until(OK::isEnabled);
		Type("\n");
		// Expects the domain's code 1326 after the "Fehler: " prefix.
		assertTrue(Message().contains("Fehler: 1326 "));
		Until(() -> Dlg.isShowing() && Field(Dlg, 1).getDocument().getLength() == 0);
	}

	@Test
	public void UserWithDomainButWithoutStartRightStays() throws Exception {
		CDlgLogon Dlg = Start("ValdeTo.properties");
		Focus(Field(Dlg, 0));
		// Tab moves focus from the user field to the password field before the password is typed.
		Type("valdeto\\schulz\tgeheim\n");
		assertTrue(Message().startsWith("Sie haben leider nicht das Recht"));
		assertTrue(Dlg.isShowing());
	}

	@Test
	public void GuestStartsWithoutLogon() throws Exception {
		Start("ValdeTo.properties");
		// Each Tab moves the focus on, and each Space presses the component that has it.
		Type("\t \t ");
		Shows("Gast (ohne Anmeldung)");
	}

	@Test
	public void EscapeEndsProgram() throws Exception {
		Start("ValdeTo.properties");
		CMainFrame Frame = Showing(CMainFrame.class);
		Type("\u001b");
		// A disposed frame is no longer displayable.
		Until(() -> !Frame.isDisplayable());
	}

	@Test
	public void ExpiredPasswordIsChangedThenLogonSucceeds() throws Exception {
		CDlgLogon Dlg = Start("ValdeTo.properties");
		Focus(Field(Dlg, 0));
		Type("krause\talt\n");
		CDlgChangeUsrPwd Change = Showing(CDlgChangeUsrPwd.class);
		assertEquals("Passwort \u00e4ndern (Ablauf)", Change.getTitle());
		// Differing entries must keep the dialog open with the mismatch message set in OnOK.
		ChangeTo(Change, "neu", "anders");
		assertTrue(Message().contains("verschieden"));
		ChangeTo(Change, "neu", "neu");
		Shows("Angemeldet: krause");
	}

	@Test
	public void CapsLockTipShowsOnFocusAndTypingAndClosesItself() throws Exception {
		Robot Bot = new Robot();
		// Robot toggles the real Caps Lock; the finally block toggles it back so later tests start
		// without it.
		Bot.keyPress(KeyEvent.VK_CAPS_LOCK);
		Bot.keyRelease(KeyEvent.VK_CAPS_LOCK);
		try {
			Start("ValdeTo.properties");
			JWindow First = Showing(JWindow.class);
			assertTrue(All(First, JLabel.class).get(0).getText().startsWith("Die Feststelltaste ist aktiv!"));
			// Typing replaces the first tip with a new one, which must then close on its own
			// timer.
			Type("x");
			Until(() -> !First.isShowing());
			JWindow Tip = Showing(JWindow.class);
			Until(() -> !Tip.isShowing());
		}
		finally {
			Bot.keyPress(KeyEvent.VK_CAPS_LOCK);
			Bot.keyRelease(KeyEvent.VK_CAPS_LOCK);
		}
	}
}
