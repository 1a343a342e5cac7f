package ValdeTo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

//
// Stand-in for the Windows domain that checks the users, which can't be had here.
// The accounts come from stubs/accounts.txt; password changes last for the run.
public class CWinDomain {

	private HashMap<String, String[]>	Accounts = new HashMap<String, String[]>();

	public CWinDomain() {
		try {
			for (String Line : Files.readAllLines(Paths.get("stubs/accounts.txt"))) {
				String[] Account = Line.trim().split("\\s+");
				if (!Line.startsWith("#") && Account.length > 2)
					Accounts.put(Account[0].toUpperCase(), Account);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	//
	// Logon with the Windows error code and message on failure
	public boolean Logon(String User, String Password, CStringBox Error) {
		String[] Account = Accounts.get(User.toUpperCase());
		if ((Account == null) || !Account[1].equals(Password))
			Error.Text = "1326 Anmeldung fehlgeschlagen: unbekannter Benutzername oder falsches Kennwort.";
		else if (Account[2].equals("1330"))
			Error.Text = "1330 Anmeldung fehlgeschlagen: Das Kennwort ist abgelaufen.";
		else if (Account[2].equals("1907"))
			Error.Text = "1907 Das Kennwort muss vor der ersten Anmeldung ge\u00e4ndert werden.";
		else
			return true;
		return false;
	}

	public boolean ChangePassword(String User, String OldPwd, String NewPwd, CStringBox Error) {
		String[] Account = Accounts.get(User.toUpperCase());
		if ((Account == null) || !Account[1].equals(OldPwd)) {
			Error.Text = "86 Das angegebene Kennwort ist falsch.";
			return false;
		}
		Account[1] = NewPwd;
		Account[2] = "0";
		return true;
	}

	public boolean IsMember(String User, String Group) {
		String[] Account = Accounts.get(User.toUpperCase());
		return (Account != null) && (Account.length > 3) && Arrays.asList(Account[3].split(",")).contains(Group);
	}
}
