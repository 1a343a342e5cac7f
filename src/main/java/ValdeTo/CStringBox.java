package ValdeTo;

//
// Text that a called method fills in
public class CStringBox {

	public String	Text;

	public CStringBox(String Text) {
		this.Text = Text;
	}
}
