/*
 * Holds one named mesh of a model: a list of vertices, a list of triangles whose a, b and c are
 * indices into that list, a color, a texture number and a choice of which side the texture is
 * projected from. The reading constructor parses the text block that getBlueprint writes, so the
 * two must keep the same keys and order. getShape turns the faces into a Java 3D triangle array
 * with flat normals and asks getAppearance for either a projected texture or a plain lit material.
 * The editing methods move, turn or resize every vertex in place, and removeVertex keeps the face
 * indices in step with the vertex list.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * The map index follows the order of sMaps, 0 for Top through 5 for Back, both when parsing and
 * when writing the blueprint.
 */
class BBModelObject
{
	// Texture Types
	String[] sMaps = {"Top", "Bottom", "Left", "Right", "Front", "Back"};
	
	// Color
	Color c = Color.red;
	
	// Object Name
	String name;
	
	// Texture Number in c2 file
	int texture = 0;
	
	// Texture type
	int map = 0;
	
	// Geometry info
	public Vector vVerts;
	/**
	 * Each face refers to vertices by their position in vVerts, so reordering or removing vertices
	 * changes what every face points at.
	 */
	public Vector vFaces;
	
	// Visibility
	boolean visible = true;
	
	// Pseudo-link field
	int link = -1;
	
	// Child objects
	Vector vChildren;
	
	// Constructor for empty object
	public BBModelObject ()
	{
		vVerts = new Vector(1);
		vFaces = new Vector(1);
		name = "NewObject";
	}
	
	/**
	 * Reads lines of the form "Key value" until a line starting with <<End or until the reader has
	 * nothing ready; "Verts n" and "Faces n" are each followed by exactly n lines of data.
	 */
	public BBModelObject (BufferedReader br, boolean noTexture)
	{
		vVerts = new Vector(5);
		vFaces = new Vector(5);
		// Try to read in the file
		try
		{
			String sep;
			int idx;
			String type;
			
			while (br.ready())
			{
				sep = br.readLine();
				idx = sep.indexOf(" ");
				type = sep.substring(0, idx);
				if (type.equals("Object"))
				{
					name = sep.substring(idx + 1, sep.length());
				}
				else if (type.equals("Texture"))
				{
					// With noTexture set, the number is forced to 0, so getAppearance falls back
					// to the plain color.
					if (noTexture)
						texture = 0;
					else
						texture = Integer.parseInt(sep.substring(idx + 1, sep.length()));
				}
				else if (type.equals("Map"))
				{
					// Any name other than the first five, including a misspelt one, selects Back
					// (5).
					String map = sep.substring(idx + 1, sep.length());
					if (map.equals("Top"))
						this.map = 0;
					else if (map.equals("Bottom"))
						this.map = 1;
					else if (map.equals("Left"))
						this.map = 2;
					else if (map.equals("Right"))
						this.map = 3;
					else if (map.equals("Front"))
						this.map = 4;
					else
						this.map = 5;
				}
				else if (type.equals("Verts"))
				{
					int nv = Integer.parseInt(sep.substring(idx + 1, sep.length()));
					for (int i = 0; i < nv; i ++)
					{
						sep = br.readLine();
						// Going through addVertex makes each new vertex point back at this object
						// as its owner.
						addVertex (new BBModelVertex(sep));
					}
				}
				else if (type.equals("Faces"))
				{
					int nf = Integer.parseInt(sep.substring(idx + 1, sep.length()));
					for (int i = 0; i < nf; i ++)
					{
						sep = br.readLine();
						// Faces are kept in file order, and their indices refer to the vertices
						// read under Verts.
						vFaces.addElement(new BBModelFace(sep));
					}
				}
				else if (type.startsWith("<<End"))
					break;
			}
		}
		catch (Exception ex)
		{
			// Any read or parse failure prints the trace and ends the whole program, so no caller
			// receives a half-read object.
			ex.printStackTrace();
			System.exit(1);
		}
		visible = true;
	}
	
	public void addVertex (BBModelVertex v)
	{
		vVerts.addElement(v);
		// The owner back-reference is set here, so every vertex added through this method knows
		// which object holds it.
		v.o = this;
	}
	public Object clone ()
	{
		BBModelObject copy = new BBModelObject();
		copy.c = new Color(c.getRed(), c.getGreen(), c.getBlue());
		copy.texture = texture;
		copy.name = new String(name);
		copy.visible = visible;
		copy.vVerts = new Vector (vVerts.size());
		for (int i = 0; i < vVerts.size(); i ++)
			copy.addVertex ((BBModelVertex)((BBModelVertex)vVerts.elementAt(i)).clone());
		copy.map = map;
		copy.vFaces = new Vector (vFaces.size());
		for (int i = 0; i < vFaces.size(); i ++)
			copy.vFaces.addElement(((BBModelFace)vFaces.elementAt(i)).clone());
		return copy;
	}

	public Appearance getAppearance ()
	{
		Appearance appearance = new Appearance();
		// With idiv at 1 the specular color set below is full white.
		float idiv = 1.0f;
		Texture2D t2d;
		boolean imap = false;
		// Texture numbers count from 1 into the editor's material list; 0 means no texture.
		if (texture != 0)
		{
			C2Texture c2t = (C2Texture)ASCObjectEd.aoe.vMats.elementAt(texture - 1);
			// A material whose image failed to load gets the plain colored material instead.
			if (c2t.i != null)
			{
				if (c2t.trans)
				{
					// Blended transparency with no extra transparency added, set only for images
					// flagged as transparent.
					TransparencyAttributes ta = new TransparencyAttributes(TransparencyAttributes.NICEST, 0.0f);
					appearance.setTransparencyAttributes(ta);
				}
				ImageComponent2D ic2d = new ImageComponent2D (ImageComponent2D.FORMAT_RGBA, c2t.i);
				t2d = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, c2t.i.getWidth(), c2t.i.getHeight());
				t2d.setImage(0, ic2d);
				appearance.setTexture(t2d);
				
				// Set up Texture Tranformations here
				float maxx = -9999.0f;	
				float maxy = -9999.0f;	
				float maxz = -9999.0f;	
				float minx = 9999.0f;	
				float miny = 9999.0f;	
				float minz = 9999.0f;	
				BBModelVertex v;
				for (int i = 0; i < vVerts.size(); i ++)
				{
					v = (BBModelVertex)vVerts.elementAt(i);
					if (v.x > maxx)	maxx = v.x;
					if (v.x < minx)	minx = v.x;
					if (v.y > maxy)	maxy = v.y;
					if (v.y < miny)	miny = v.y;
					if (v.z > maxz)	maxz = v.z;
					if (v.z < minz)	minz = v.z;
				}
				float my = maxy - miny;
				float mx = maxx - minx;
				float mz = maxz - minz;
				TexCoordGeneration tcg;
				// Each case projects the image from one side of the box: the first plane gives s
				// and the second gives t, each mapping the box's span onto a unit range. For Top,
				// x from 2 to 6 gives mx = 4, so s = (x - 2) / 4 and x = 4 lands at s = 0.5, while
				// t runs along z in reverse.
				if (map == 0) // Top
					tcg = new TexCoordGeneration (TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2,
											new Vector4f(1.0f / mx, 0.0f, 0.0f, -minx * (1.0f / mx)),
											new Vector4f(0.0f, 0.0f, -1.0f / mz, minz * (1.0f / mz)),
											new Vector4f(0.0f, 0.0f, 0.0f, 0.0f)); 
				else if (map == 1) // Bottom
					tcg = new TexCoordGeneration (TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2,
											new Vector4f(1.0f / mx, 0.0f, 0.0f, -minx * (1.0f / mx)),
											new Vector4f(0.0f, 0.0f, 1.0f / mz, -minz * (1.0f / mz)),
											new Vector4f(0.0f, 0.0f, 0.0f, 0.0f)); 
				else if (map == 2) // Left
					tcg = new TexCoordGeneration (TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2,
											new Vector4f(0.0f, 0.0f, 1.0f / mz, -minz * (1.0f / mz)),
											new Vector4f(0.0f, 1.0f / my, 0.0f, -miny * (1.0f / my)),
											new Vector4f(0.0f, 0.0f, 0.0f, 0.0f)); 
				else if (map == 3) // Right
					tcg = new TexCoordGeneration (TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2,
											new Vector4f(0.0f, 0.0f, -1.0f / mz, minz * (1.0f / mz)),
											new Vector4f(0.0f, 1.0f / my, 0.0f, -miny * (1.0f / my)),
											new Vector4f(0.0f, 0.0f, 0.0f, 0.0f)); 
				else if (map == 4) // Front
					tcg = new TexCoordGeneration (TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2,
											new Vector4f(-1.0f / mx, 0.0f, 0.0f, minx * (1.0f / mx)),
											new Vector4f(0.0f, 1.0f / my, 0.0f, -miny * (1.0f / my)),
											new Vector4f(0.0f, 0.0f, 0.0f, 0.0f)); 
				else	// Back
					tcg = new TexCoordGeneration (TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2,
											new Vector4f(1.0f / mx, 0.0f, 0.0f, -minx * (1.0f / mx)),
											new Vector4f(0.0f, 1.0f / my, 0.0f, -miny * (1.0f / my)),
											new Vector4f(0.0f, 0.0f, 0.0f, 0.0f)); 
				appearance.setTexCoordGeneration(tcg);
				imap = true;
			}
		}
		// Without a mapped image the object is lit by its color: ambient and diffuse come from c
		// with each channel divided by 255 (red 255 becomes 1.0), emission is black, specular
		// white and shininess 100.
		if (!imap)
			appearance.setMaterial(new Material(new Color3f(c.getRed()/255.0f, c.getGreen()/255.0f, c.getBlue()/255.0f),
												new Color3f(0, 0, 0),
												new Color3f(c.getRed()/255.0f, c.getGreen()/255.0f, c.getBlue()/255.0f),
												new Color3f(1.0f/idiv, 1.0f/idiv, 1.0f/idiv),
												100));
		return appearance;
	}
	
	public String getBlueprint ()
	{
		// Writes the same keys in the same order the reading constructor expects, with CRLF line
		// ends.
		String s = new String("Object " + name + "\r\nTexture " + texture + "\r\nMap ");
		if (map == 0) s += "Top";
		else if (map == 1) s += "Bottom";
		else if (map == 2) s += "Left";
		else if (map == 3) s += "Right";
		else if (map == 4) s += "Front";
		else s += "Back";
		s += "\r\nVerts " + vVerts.size() + "\r\n";
		for (int i = 0; i < vVerts.size(); i ++)
			s += ((BBModelVertex)vVerts.elementAt(i)).getBlueprint();
		s += "Faces " + vFaces.size() + "\r\n";
		for (int i = 0; i < vFaces.size(); i ++)
			s += ((BBModelFace)vFaces.elementAt(i)).getBlueprint();
		return s;
	}
	
	public Color getColor () {return c;}
	
	public Shape3D getShape ()
	{
		Shape3D s;
		Point3f[] coords;
		Vector3f[] norms;
		TriangleArray ta;
		Vector3f v3v, v3u;
		BBModelVertex v;
		// Each face gets its own three coordinates, so no vertex is shared between triangles and
		// each one is shaded flat; 4 faces give 12 coordinates and 12 normals.
		coords = new Point3f [vFaces.size() * 3];
		norms = new Vector3f[vFaces.size() * 3];
		for (int i = 0; i < vFaces.size(); i ++)
		{
			v = (BBModelVertex)vVerts.elementAt(((BBModelFace)vFaces.elementAt(i)).a);
			coords[i * 3] = new Point3f(v.x, v.y, v.z);
			v = (BBModelVertex)vVerts.elementAt(((BBModelFace)vFaces.elementAt(i)).b);
			coords[i * 3 + 1] = new Point3f(v.x, v.y, v.z);
			v = (BBModelVertex)vVerts.elementAt(((BBModelFace)vFaces.elementAt(i)).c);
			coords[i * 3 + 2] = new Point3f(v.x, v.y, v.z);

			// The normal is the cross product (a - b) x (a - c), so winding order sets its
			// direction. It is made unit length, since lighting scales with it; a face without
			// area keeps its zero normal.
			v3v = new Vector3f(coords[i * 3].x - coords[i * 3 + 1].x, coords[i * 3].y - coords[i * 3 + 1].y, coords[i * 3].z - coords[i * 3 + 1].z);
			v3u = new Vector3f(coords[i * 3].x - coords[i * 3 + 2].x, coords[i * 3].y - coords[i * 3 + 2].y, coords[i * 3].z - coords[i * 3 + 2].z);
			v3v.cross(v3v, v3u);
			if (v3v.length() > 0)
				v3v.normalize();
			norms[i * 3] = v3v;
			norms[i * 3 + 1] = v3v;
			norms[i * 3 + 2] = v3v;
		}		
		ta = new TriangleArray (coords.length, TriangleArray.COORDINATES | TriangleArray.NORMALS);
		ta.setCoordinates(0, coords);
		ta.setNormals(0, norms);
		// The appearance is rebuilt on every call, so color or texture changes show up the next
		// time a shape is built.
		Appearance appearance = getAppearance();
		s = new Shape3D(ta, appearance);
		return s;
	}
	
	public boolean isVisible () {return visible;}

	public void removeVertex (BBModelVertex v)
	{
		// indexOf relies on BBModelVertex.equals, which compares identity, so only this exact
		// instance is found even if another vertex sits at the same position.
		int idx = vVerts.indexOf(v);
		if (idx >= 0)
		{
			vVerts.removeElementAt(idx);
			BBModelFace f;
			for (int i = 0; i < vFaces.size(); i ++)
			{
				f = (BBModelFace)vFaces.elementAt(i);
				// Faces that use the removed vertex are dropped, and i is stepped back so the face
				// that slides into slot i is still checked.
				if ((f.a == idx) || (f.b == idx) || (f.c == idx))
				{
					vFaces.removeElementAt(i);
					i --;
				}
				else
				{
					// Indices above the removed one shift down to match the shortened list;
					// removing index 2 turns face (0, 3, 4) into (0, 2, 3).
					if (f.a > idx) f.a --;
					if (f.b > idx) f.b --;
					if (f.c > idx) f.c --;
				}
			}
		}
	}
	
	void resetAppearance ()
	{}
	
	public void rotate (float roll, float pitch, float yaw)
	{
		// Each vertex turns about the world origin, applying roll, then pitch, then yaw.
		for (int i = 0; i < vVerts.size(); i ++)
			((BBModelVertex)vVerts.elementAt(i)).rotate (roll, pitch, yaw);
	}
	
	public void rotate (float roll, float pitch, float yaw, Point3f origin)
	{
		for (int i = 0; i < vVerts.size(); i ++)
			((BBModelVertex)vVerts.elementAt(i)).rotate (roll, pitch, yaw, origin);
	}
	
	public void scale (float x, float y, float z)
	{
		for (int i = 0; i < vVerts.size(); i ++)
			((BBModelVertex)vVerts.elementAt(i)).scale (x, y, z);
	}
	
	public void scale (float x, float y, float z, Point3f origin)
	{
		for (int i = 0; i < vVerts.size(); i ++)
			((BBModelVertex)vVerts.elementAt(i)).scale (x, y, z, origin);
	}
	
	public void setColor (Color c)
	{
		this.c = c;
		resetAppearance();
	}
	
	public void setVisible (boolean v)
	{
		visible = v;
		resetAppearance();
	}
	
	public void translate (float x, float y, float z)
	{
		for (int i = 0; i < vVerts.size(); i ++)
			((BBModelVertex)vVerts.elementAt(i)).translate (x, y, z);
	}
}
