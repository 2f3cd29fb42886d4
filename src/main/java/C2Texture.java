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

	/**
	 * Takes the image from a .tif. A file that does not load leaves no image.
	 */
	void load (String fileName)
	{
		ImageData id = CarmaTools.loadTIFF(fileName);
		if (id != null)
		{
			i = new BufferedImage(id.iw, id.ih, BufferedImage.TYPE_INT_ARGB);
			i.setRGB(0, 0, id.iw, id.ih, id.ia, 0, id.iw);
			trans = id.trans;
		}
	}
}
