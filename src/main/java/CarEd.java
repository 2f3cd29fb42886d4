/**
 * Program entry point; it only constructs an ASCEd and returns.
 */
public class CarEd
{
	public static void main (String[] argv)
	{
		new ASCEd ();
	}
}
