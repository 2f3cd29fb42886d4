import java.util.Vector;

public class C2Group
{
	// Group Name
	String name;
	
	// Components of the group
	Vector vComponents;
	
	// Set if the Group is locked as the master vertex set
	boolean isMaster;
	
	// Pseudo-link field
	int link = 0;
	
	// Constructor for empty group
	public C2Group ()
	{
		name = "NewGroup";
		isMaster = false;
		vComponents = new Vector(5);
	}
	
	public Object clone ()
	{
		C2Group g = new C2Group ();
		g.name = new String(name);
		g.isMaster = isMaster;
		g.link = link;
		for (int i = 0; i < vComponents.size(); i ++)
			g.vComponents.addElement(new Integer(((Integer)vComponents.elementAt(i)).intValue()));
		return g;
	}
}
