/*
 * A model point that knows its owning object and can parse, print and transform itself in place.
 * Its text form is one "Point x y z" line, read by the String constructor and written by
 * getBlueprint. The origin-based transforms shift to the origin, apply the change and shift back.
 */
import java.util.StringTokenizer;

import javax.vecmath.Point3f;

class BBModelVertex extends Point3f
{
	// Flag to tell us if we are being used in a Face or not
	boolean used;
	
	// Owning object
	BBModelObject o;
	
	// Constuctor for origin point
	public BBModelVertex ()
	{
		x = y = z = 0.0f;
	}
	
	public BBModelVertex (float x_, float y_, float z_)
	{
		x = x_; y = y_; z = z_;
	}
	
	/**
	 * The first token is skipped, so "Point 1.0 2.5 -3" gives (1, 2.5, -3).
	 */
	public BBModelVertex (String s)
	{
		StringTokenizer st = new StringTokenizer (s, " ");
		String sep = st.nextToken();
		sep = st.nextToken();
		x = Float.valueOf(sep).floatValue();
		sep = st.nextToken();
		y = Float.valueOf(sep).floatValue();
		sep = st.nextToken();
		z = Float.valueOf(sep).floatValue();
	}
	
	public Object clone ()
	{
		BBModelVertex v = new BBModelVertex (x, y, z);
		v.o = o;
		return v;
	}
	
	/**
	 * Identity, not position, decides equality, so lookups in vertex lists find only the exact
	 * instance.
	 */
	public boolean equals (Object o)
	{
		if (o == this)
			return true;
		else
			return false;
	}
			
	public String getBlueprint ()
	{
		return new String("Point " + x + " " + y + " " + z + "\r\n");
	}

	public void rotate (float roll, float pitch, float yaw)
	{
		double a1, len;
		
		// Rotate about the Z axis
		if (roll != 0)
		{
			// Angles are in radians and measured from +y toward +x; for (1, 0) a roll of pi/2
			// gives angle pi and so (0, -1).
			a1 = Math.atan2(x, y);
			len = Math.sqrt(x * x + y * y);
			a1 += roll;
			x = (float)(Math.sin(a1) * len);
			y = (float)(Math.cos(a1) * len);
		}

		// Rotate about the X axis
		if (pitch != 0)
		{
			a1 = Math.atan2(y, z);
			len = Math.sqrt(y * y + z * z);
			a1 += pitch;
			y = (float)(Math.sin(a1) * len);
			z = (float)(Math.cos(a1) * len);
		}
		
		// Rotate about the Y axis
		if (yaw != 0)
		{
			a1 = Math.atan2(x, z);
			len = Math.sqrt(x * x + z * z);
			a1 += yaw;
			x = (float)(Math.sin(a1) * len);
			z = (float)(Math.cos(a1) * len);
		}
	}
	
	public void rotate (float roll, float pitch, float yaw, Point3f origin)
	{
		translate (-origin.x, -origin.y, -origin.z);
		rotate (roll, pitch, yaw);
		translate (origin.x, origin.y, origin.z);
	}
	
	public void scale (float x_, float y_, float z_)
	{
		x *= x_; y *= y_; z *= z_;
	}

	public void scale (float x_, float y_, float z_, Point3f origin)
	{
		translate (-origin.x, -origin.y, -origin.z);
		scale (x_, y_, z_);
		translate (origin.x, origin.y, origin.z);
	}
	
	public void translate (float x_, float y_, float z_)
	{
		x += x_; y += y_; z += z_;
	}
}
