import java.awt.image.BufferedImage;

/**
 * A null image makes getAppearance fall back to the object's color.
 */
class C2Texture
{
	public C2Texture ()
	{}
	
	String name = new String("");
	String image = new String("");
	boolean trans = false;
	BufferedImage i;
}
