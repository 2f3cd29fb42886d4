/*
 * Holds a model made of BBModelObject meshes, named C2Group sets of object indices, and vertex
 * selection lists, and converts it to and from several file formats. The reading constructor
 * parses the blueprint text that getBlueprint and saveObj write. loadASC, loadDAT and loadObj10
 * call CarEdImpl.actionNewModel and fill CarEdImpl.grp, while loadObj builds a separate instance.
 * The texture list is not held here: the blueprint reader and getBlueprint both use the shared
 * ASCObjectEd.aoe.vMats. The transform methods change every object and then call rebuildData,
 * which rebuilds the scene graph and hands it to ASCEd.ae.crot.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.j3d.TransformGroup;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

class BBModelGroup
{
	/**
	 * BBModelObject meshes in order; a mesh's position here is the index that C2Group.vComponents
	 * entries refer to.
	 */
	public Vector				vObjects;
	/* Blueprint group data */
	public Vector				vGroups;
	String						carName		= "NewCar";
	/**
	 * BBModelVertex entries; each vertex's o field must name an object in vObjects, which clone
	 * relies on to remap it.
	 */
	Vector						vSelected;
	Vector						vLinked;
	/**
	 * When true, texture lines are still consumed while reading but no image is loaded.
	 */
	boolean						noTexture	= false;
	/* DAT block types */
	static final int			_HEADER		= 0x12;
	/**
	 * Codes matched against each block's 4-byte type word in loadDAT; the 0x1A and 0x0 blocks are
	 * matched by literal values there.
	 */
	static final int			MATERIAL_NAMES	= 0x16;
	static final int			VERTICIES	= 0x17;
	static final int			TEXTURE_POINTS	= 0x18;
	static final int			FACES		= 0x35;
	static final int			NAME		= 0x36;

	/**
	 * Empty model whose four lists are all empty and whose name stays "NewCar".
	 */
	public BBModelGroup()
	{
		this.vObjects = new Vector(1);
		this.vGroups = new Vector(1);
		this.vSelected = new Vector(1);
		this.vLinked = new Vector(1);
	}

	/**
	 * Reads lines until the reader has no more ready input, and handles the sections "ModelName",
	 * "Groups n", "Textures n" and "Objects n" in whatever order they appear. An IOException ends
	 * parsing silently and leaves the group partly filled.
	 */
	public BBModelGroup(BufferedReader br, boolean noTex)
	{
		this.noTexture = noTex;
		this.vObjects = new Vector(1);
		this.vGroups = new Vector(1);
		// The shared material list is replaced only when textures will be loaded, so later
		// Textures lines add to a fresh list.
		if (!noTex)
			ASCObjectEd.aoe.vMats = new Vector(1);
		this.vSelected = new Vector(1);
		this.vLinked = new Vector(1);
		try
		{
			while (br.ready())
			{
				String nl = br.readLine();
				if (nl.startsWith("ModelName"))
				{
					int si = nl.indexOf(" ");
					// Takes everything after the first space. The texture paths below use carName,
					// so ModelName must come before Textures for the images to be found.
					this.carName = nl.substring(si + 1, nl.length()).trim();
				}
				else if (nl.startsWith("Groups"))
				{
					int si = nl.indexOf(" ");
					int ng = Integer.parseInt(nl.substring(si + 1, nl.length()).trim());
					// Each group line holds a name, an optional link number, a true/false master
					// flag, and then object indices.
					this.vGroups = new Vector(5);
					for (int i = 0; i < ng; i++)
					{
						C2Group g = new C2Group();
						nl = br.readLine();
						StringTokenizer sts = new StringTokenizer(nl, " ");
						g.name = sts.nextToken();
						String tf = sts.nextToken();
						// The second token is a link only if it starts with neither 't' nor 'f'.
						// For "body 2 true 0 3" this gives link 2, master true and components [0,
						// 3]. For "body true 0", link keeps its default value.
						if (!tf.startsWith("t") && !tf.startsWith("f"))
						{
							g.link = Integer.parseInt(tf);
							tf = sts.nextToken();
						}
						// Any flag text other than exactly "true" sets master to false.
						if (tf.equals("true"))
							g.isMaster = true;
						else
							g.isMaster = false;
						while (sts.hasMoreTokens())
						{
							String nextt = sts.nextToken();
							g.vComponents.addElement(new Integer(nextt));
						}
						this.vGroups.addElement(g);
					}
				}
				else if (nl.startsWith("Textures"))
				{
					int si = nl.indexOf(" ");
					int nt = Integer.parseInt(nl.substring(si + 1, nl.length()).trim());
					for (int i = 0; i < nt; i++)
					{
						// Texture lines are read even when noTexture is set, so the reader stays
						// lined up with the next section.
						nl = br.readLine();
						if (!noTexture)
						{
							si = nl.indexOf(" ");
							C2Texture c2t = new C2Texture();
							c2t.name = nl.substring(0, si);
							c2t.image = nl.substring(si + 1, nl.length()).trim();
							// For carName "NewCar" and image "body", this loads baseDir +
							// "NewCar/tiffrgb/body.tif", using the platform separator.
							c2t.load(CarEdImpl.baseDir + this.carName + File.separator + "tiffrgb" + File.separator + c2t.image + ".tif");
							ASCObjectEd.aoe.vMats.addElement(c2t);
						}
					}
				}
				else if (nl.startsWith("Objects"))
				{
					int si = nl.indexOf(" ");
					int no = Integer.parseInt(nl.substring(si + 1, nl.length()).trim());
					this.vObjects = new Vector(5);
					for (int i = 0; i < no; i++)
					{
						// Each BBModelObject constructor reads its own lines from the same reader,
						// so objects must follow one another directly.
						BBModelObject o = new BBModelObject(br, noTexture);
						this.addObject(o);
					}
				}
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Appends without checking for duplicates.
	 */
	public void addObject(BBModelObject o)
	{
		this.vObjects.addElement(o);
	}

	/**
	 * Deep-copies objects and groups. Each selected or linked vertex is found by its owner's index
	 * in vObjects and its index in that owner's vVerts. The copy then uses the vertex at the same
	 * two positions in the cloned objects, so the new lists point into the copy instead of the
	 * original.
	 */
	public Object clone()
	{
		BBModelGroup g = new BBModelGroup();
		g.vObjects = new Vector(this.vObjects.size());
		for (int i = 0; i < this.vObjects.size(); i++)
			g.vObjects.addElement(((BBModelObject) this.vObjects.elementAt(i)).clone());
		g.vGroups = new Vector(this.vGroups.size());
		for (int i = 0; i < this.vGroups.size(); i++)
			g.vGroups.addElement(((C2Group) this.vGroups.elementAt(i)).clone());
		g.carName = new String(this.carName);
		for (int i = 0; i < this.vSelected.size(); i++)
		{
			BBModelObject o = ((BBModelVertex) this.vSelected.elementAt(i)).o;
			int oidx = this.vObjects.indexOf(o);
			int vidx = o.vVerts.indexOf(this.vSelected.elementAt(i));
			g.vSelected.addElement((((BBModelObject) g.vObjects.elementAt(oidx)).vVerts.elementAt(vidx)));
		}
		for (int i = 0; i < this.vLinked.size(); i++)
		{
			BBModelObject o = ((BBModelVertex) this.vLinked.elementAt(i)).o;
			int oidx = this.vObjects.indexOf(o);
			int vidx = o.vVerts.indexOf(this.vLinked.elementAt(i));
			g.vLinked.addElement((((BBModelObject) g.vObjects.elementAt(oidx)).vVerts.elementAt(vidx)));
		}
		return g;
	}

	/**
	 * Writes the model name, then every object's own blueprint followed by an end marker, then the
	 * groups, then the shared texture list. The result is the text the reading constructor parses.
	 */
	public String getBlueprint()
	{
		String s = new String("");
		s += "ModelName " + this.carName + "\r\n";
		s += "Objects " + this.vObjects.size() + "\r\n";
		for (int i = 0; i < this.vObjects.size(); i++)
		{
			s += ((BBModelObject) this.vObjects.elementAt(i)).getBlueprint();
			s += "<<End of Object>>\r\n";
		}
		s += "Groups " + this.vGroups.size() + "\r\n";
		for (int i = 0; i < this.vGroups.size(); i++)
		{
			C2Group g = (C2Group) this.vGroups.elementAt(i);
			// The link number is always written, so the reader takes the branch that treats the
			// second token as a link.
			s = s + g.name + " " + g.link + " " + g.isMaster;
			for (int j = 0; j < g.vComponents.size(); j++)
				s += " " + ((Integer) g.vComponents.elementAt(j)).intValue();
			s += "\r\n";
		}
		s += "Textures " + ASCObjectEd.aoe.vMats.size() + "\r\n";
		for (int i = 0; i < ASCObjectEd.aoe.vMats.size(); i++)
		{
			C2Texture c2t = (C2Texture) ASCObjectEd.aoe.vMats.elementAt(i);
			s += c2t.name + " " + c2t.image + "\r\n";
		}
		return s;
	}

	/**
	 * Combines four bytes big-endian into int bits and reinterprets them; bytes 3F 80 00 00 give
	 * 0x3F800000, which is 1.0f.
	 */
	static float getFloat(byte[] b)
	{
		int bits = (int) BBModelGroup.getInt(b);
		return Float.intBitsToFloat(bits);
	}

	/**
	 * Returns the low 16 bits big-endian; 0x1234 gives {0x12, 0x34}, and any higher bits are
	 * dropped.
	 */
	static byte[] getShort(int l)
	{
		byte[] b = new byte[2];
		b[0] = (byte) ((l & 0xFF00) >> 8);
		b[1] = (byte) (l & 0xFF);
		return b;
	}

	/**
	 * Returns the low 32 bits of l in big-endian order.
	 */
	static byte[] getInt(long l)
	{
		byte[] b = new byte[4];
		b[0] = (byte) ((l & 0xFF000000L) >> 24);
		b[1] = (byte) ((l & 0x00FF0000L) >> 16);
		b[2] = (byte) ((l & 0x0000FF00L) >> 8);
		b[3] = (byte) (l & 0x000000FFL);
		return b;
	}

	/**
	 * Builds an unsigned big-endian value from any number of bytes. Adding 256 undoes Java's sign
	 * extension of bytes, so {0x01, 0xFF} gives 1*256 + 255 = 511 instead of 1*256 - 1.
	 */
	static long getInt(byte[] b)
	{
		long rv = 0;
		for (int i = 0; i < b.length; i++)
		{
			rv = rv << 8;
			int ib = b[i];
			if (ib < 0)
				ib += 256;
			rv += ib;
		}
		return rv;
	}

	Point2f[] getTMap(BBModelObject o)
	{
		return null;
	}

	/**
	 * Per object, reads a quoted name line, a size line, a "Vertex list:" header, the vertex
	 * lines, a "Face list:" header, and one face line plus one smoothing line for each face. This
	 * is the layout saveASC writes. On any exception, the group is returned with the objects read
	 * so far.
	 */
	public static BBModelGroup loadASC(String fileName)
	{
		BBModelGroup g = null;
		try (BufferedReader br = new BufferedReader(new FileReader(fileName)))
		{
			CarEdImpl.actionNewModel();
			g = CarEdImpl.grp;
			while (br.ready())
			{
				BBModelObject o = new BBModelObject();
				String name = br.readLine();
				// Blank lines are skipped before the name line and before the size line.
				while (name.equals(""))
					name = br.readLine();
				int q1 = name.indexOf("\"");
				int q2 = name.lastIndexOf("\"");
				name = name.substring(q1 + 1, q2);
				o.name = name;
				String sizes = br.readLine();
				while (sizes.equals(""))
					sizes = br.readLine();
				int v1 = sizes.indexOf("Vertices: ");
				int v2 = sizes.indexOf("Faces: ");
				// The offset 10 is the length of "Vertices: ", and v2 - 1 drops the separator
				// before "Faces:". For "Tri-mesh, Vertices: 8\tFaces: 12" this gives 8 vertices
				// and 12 faces.
				int nv = Integer.parseInt(sizes.substring(v1 + 10, v2 - 1).trim());
				int nf = Integer.parseInt(sizes.substring(v2 + 7, sizes.length()).trim());
				br.readLine();
				o.vVerts = new Vector(nv);
				for (int i = 0; i < nv; i++)
				{
					String vert = br.readLine();
					BBModelVertex v = new BBModelVertex();
					// Each coordinate is the text between its marker and the next marker, or the
					// end of the line for Z.
					int f1 = vert.indexOf("X: ");
					int f2 = vert.indexOf("Y: ");
					v.x = Float.valueOf(vert.substring(f1 + 3, f2)).floatValue();
					f1 = vert.indexOf("Y: ");
					f2 = vert.indexOf("Z: ");
					v.y = Float.valueOf(vert.substring(f1 + 3, f2)).floatValue();
					f1 = vert.indexOf("Z: ");
					f2 = vert.length();
					v.z = Float.valueOf(vert.substring(f1 + 3, f2)).floatValue();
					o.addVertex(v);
				}
				br.readLine();
				int[] loadIdx = new int[nf * 3];
				o.vFaces = new Vector(nf);
				for (int i = 0; i < nf; i++)
				{
					BBModelFace f = new BBModelFace();
					String face = br.readLine();
					// The A, B and C indices end at the space before the next marker, so a face
					// line must contain " AB:".
					int f1 = face.indexOf("A:");
					int f2 = face.indexOf(" B:");
					int a = Integer.parseInt(face.substring(f1 + 2, f2));
					f1 = face.indexOf("B:");
					f2 = face.indexOf(" C:");
					int b = Integer.parseInt(face.substring(f1 + 2, f2));
					f1 = face.indexOf("C:");
					f2 = face.indexOf(" AB:");
					int c = Integer.parseInt(face.substring(f1 + 2, f2));
					f.a = a;
					f.b = b;
					f.c = c;
					o.vFaces.addElement(f);
					// Skips the smoothing line that follows each face.
					br.readLine();
				}
				g.addObject(o);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return g;
	}

	/**
	 * Walks the file block by block. Each block is a 4-byte type, a 4-byte payload size, and then
	 * the payload. The next block always starts nsize + 8 bytes further on, however much a branch
	 * has read. A VERTICIES block starts a new object, and the next FACES block completes it with
	 * the last NAME read and adds it to the group.
	 */
	public static BBModelGroup loadDAT(String fileName)
	{
		CarEdImpl.actionNewModel();
		BBModelGroup g = CarEdImpl.grp;
		try (RandomAccessFile ra = new RandomAccessFile(fileName, "r"))
		{
			g.vObjects = new Vector(1);
			byte[] bLong = new byte[4];
			byte[] bShort = new byte[2];
			String name = null;
			BBModelObject o = null;
			long fp = 0;
			long type, nsize;
			// Each block: 4-byte type, 4-byte payload size, then the payload
			while (fp < ra.length())
			{
				// Seeking at the top of every pass makes partial reads inside a branch harmless. A
				// block at fp 0 with nsize 20 puts the next block at 28.
				ra.seek(fp);
				ra.read(bLong);
				type = BBModelGroup.getInt(bLong);
				ra.read(bLong);
				nsize = BBModelGroup.getInt(bLong);
				if (nsize > ra.length() - (fp + 8))
					throw new IOException("Data block size exceeds file length: " + nsize + " bytes");
				if (type == BBModelGroup.NAME)
				{
					// Reads nsize - 3 bytes starting two bytes into the payload; the result is
					// kept for the FACES block that follows.
					byte[] bName = new byte[(int) (nsize - 3)];
					ra.seek(fp + 10);
					ra.read(bName);
					name = new String(bName);
					System.out.println("Name:" + name);
				}
				else
					if (type == 0x1A)
					{
						// Reads a count and one more word, then reads and discards that many
						// 2-byte values.
						ra.read(bLong);
						long fsize = BBModelGroup.getInt(bLong);
						ra.read(bLong);
						for (int i = 0; i < fsize; i++)
						{
							ra.read(bShort);
						}
					}
					else
						if (type == BBModelGroup.MATERIAL_NAMES)
						{
							ra.read(bLong);
							// Gathers zero-separated names into tName, which is reset at each zero
							// byte; nothing gathered is kept on the group.
							byte[] bName = new byte[(int) (nsize - 4)];
							ra.read(bName);
							String tName = new String("");
							for (int i = 0; i < bName.length; i++)
								if (bName[i] == 0)
								{
									tName = new String("");
								}
								else
									tName += (char) bName[i];
						}
						else
							if (type == BBModelGroup.VERTICIES)
							{
								ra.read(bLong);
								long numVerts = BBModelGroup.getInt(bLong);
								// Each vertex takes 12 bytes, three big-endian floats, so a count
								// larger than the remaining bytes divided by 12 is rejected before
								// any allocation.
								if (numVerts > (ra.length() - ra.getFilePointer()) / 12)
									throw new IOException("Vertex count exceeds file length: " + numVerts);
								{
									o = new BBModelObject();
									System.out.println("Verticies:" + numVerts);
									o.vVerts = new Vector((int) numVerts);
									for (int i = 0; i < numVerts; i++)
									{
										ra.read(bLong);
										float x = BBModelGroup.getFloat(bLong);
										ra.read(bLong);
										float y = BBModelGroup.getFloat(bLong);
										ra.read(bLong);
										float z = BBModelGroup.getFloat(bLong);
										o.addVertex(new BBModelVertex(x, y, z));
									}
								}
							}
						else
							if (type == 0x0)
							{
								System.out.println("Object terminator");
							}
							else
								if (type == BBModelGroup.TEXTURE_POINTS)
								{
									ra.read(bLong);
									long numPoints = BBModelGroup.getInt(bLong);
									// Points are read only for this one name, and their values are
									// discarded.
									if (name.equals("EIIIRDOV.DAT"))
									{
										for (int i = 0; i < numPoints; i++)
										{
											ra.read(bLong);
											BBModelGroup.getFloat(bLong);
											ra.read(bLong);
											BBModelGroup.getFloat(bLong);
										}
									}
								}
								else
									if (type == BBModelGroup.FACES)
									{
										ra.read(bLong);
										long numFaces = BBModelGroup.getInt(bLong);
										// Each face takes 9 bytes: three 2-byte vertex indices, a
										// 2-byte value and one byte. Only the indices are used.
										// This branch uses the object created by the last
										// VERTICIES block.
										if (numFaces > (ra.length() - ra.getFilePointer()) / 9)
											throw new IOException("Face count exceeds file length: " + numFaces);
										o.vFaces = new Vector((int) numFaces);
										System.out.println("Faces:" + numFaces);
										for (int i = 0; i < numFaces; i++)
										{
											ra.read(bShort);
											int a = (int) BBModelGroup.getInt(bShort);
											ra.read(bShort);
											int b = (int) BBModelGroup.getInt(bShort);
											ra.read(bShort);
											int c = (int) BBModelGroup.getInt(bShort);
											ra.read(bShort);
											ra.read();
											o.vFaces.addElement(new BBModelFace(a, b, c));
										}
										o.visible = true;
										o.name = name;
										o.c = Color.red;
										g.vObjects.addElement(o);
									}
									else
									{
										System.out.println("Unknown data block:" + type + " " + nsize + " bytes");
									}
				fp += nsize + 8;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return g;
	}

	/**
	 * Reads with texture loading enabled.
	 */
	public static BBModelGroup loadObj(String fileName)
	{
		return BBModelGroup.loadObj(fileName, false);
	}

	public static BBModelGroup loadObj(String fileName, boolean noTex)
	{
		try (BufferedReader br = new BufferedReader(new FileReader(fileName)))
		{
			// Skips the 12-character header "J3DOBJ1.10\r\n" that saveObj writes before the
			// blueprint. Returns null on any failure.
			br.skip(12);
			return new BBModelGroup(br, noTex);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the whole file into memory and splits it at '\n'. An "Object" line starts a mesh,
	 * "verts n" stores the vertex count, and "faces n" then reads that many vertex lines followed
	 * by n face lines. A line starting "<<End o" adds the mesh to CarEdImpl.grp.
	 */
	public static BBModelGroup loadObj10(String fileName)
	{
		try
		{
			File f = new File(fileName);
			FileInputStream fis = new FileInputStream(f);
			byte[] ba = new byte[(int) f.length()];
			fis.read(ba);
			fis.close();
			CarEdImpl.actionNewModel();
			BBModelGroup grp = CarEdImpl.grp;
			String mst = new String(ba);
			StringTokenizer st = new StringTokenizer(mst, "\n");
			int nf = 0;
			int nv = 0;
			BBModelObject o = null;
			while (st.hasMoreTokens())
			{
				String nl = st.nextToken().trim();
				if (nl.startsWith("Object"))
				{
					o = new BBModelObject();
					int si = nl.indexOf(" ");
					o.name = nl.substring(si + 1, nl.length());
				}
				else if (nl.startsWith("verts"))
				{
					int si = nl.indexOf(" ");
					nv = Integer.parseInt(nl.substring(si + 1, nl.length()));
				}
				else if (nl.startsWith("faces"))
				{
					int si = nl.indexOf(" ");
					nf = Integer.parseInt(nl.substring(si + 1, nl.length()));
					for (int i = 0; i < nv; i++)
					{
						BBModelVertex v = new BBModelVertex();
						// A vertex line has a leading word and three space-separated numbers, so
						// "v 1.5 2 3" gives (1.5, 2, 3).
						nl = st.nextToken();
						si = nl.indexOf(" ");
						int si2 = nl.indexOf(" ", si + 1);
						v.x = (float) (Double.valueOf(nl.substring(si + 1, si2)).doubleValue());
						si = si2;
						si2 = nl.indexOf(" ", si + 1);
						v.y = (float) (Double.valueOf(nl.substring(si + 1, si2)).doubleValue());
						si = si2;
						v.z = (float) (Double.valueOf(nl.substring(si + 1, nl.length()).trim()).doubleValue());
						o.addVertex(v);
					}
					for (int i = 0; i < nf; i++)
					{
						BBModelFace fa = new BBModelFace();
						// Face lines are not trimmed, and the third index ends at the next space,
						// so text must follow it, as in "f 0 1 2 x".
						nl = st.nextToken();
						si = nl.indexOf(" ");
						int si2 = nl.indexOf(" ", si + 1);
						fa.a = Integer.parseInt(nl.substring(si + 1, si2));
						si = si2;
						si2 = nl.indexOf(" ", si + 1);
						fa.b = Integer.parseInt(nl.substring(si + 1, si2));
						si = si2;
						si2 = nl.indexOf(" ", si + 1);
						fa.c = Integer.parseInt(nl.substring(si + 1, si2));
						o.vFaces.addElement(fa);
					}
				}
				else if (nl.startsWith("<<End o"))
					grp.addObject(o);
			}
			return grp;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a new TransformGroup holding the shape of each object that has faces and passes the
	 * visibility filter. With visOnly at -1, every visible object is shown. With visOnly set to i,
	 * only object i is shown, even if it is marked hidden.
	 */
	public void rebuildData()
	{
		TransformGroup tg = new TransformGroup();
		for (int i = 0; i < this.vObjects.size(); i++)
		{
			BBModelObject o = (BBModelObject) this.vObjects.elementAt(i);
			if ((o.visible || (ASCObjectEd.aoe.visOnly == i)) && ((ASCObjectEd.aoe.visOnly == -1) || (ASCObjectEd.aoe.visOnly == i)))
				if (o.vFaces.size() > 0)
					tg.addChild(o.getShape());
		}
		ASCEd.ae.crot.setGroup(tg);
	}

	/**
	 * Removes the object and keeps group indices lined up with vObjects: larger indices drop by
	 * one and entries equal to the removed index are deleted. Removing index 2 turns components
	 * [1, 2, 4] into [1, 3].
	 */
	public void removeObject(BBModelObject o)
	{
		int idx = this.vObjects.indexOf(o);
		this.vObjects.removeElement(o);
		for (int i = 0; i < this.vGroups.size(); i++)
		{
			C2Group g = (C2Group) this.vGroups.elementAt(i);
			for (int j = 0; j < g.vComponents.size(); j++)
			{
				if (((Integer) g.vComponents.elementAt(j)).intValue() > idx)
					g.vComponents.setElementAt(new Integer(((Integer) g.vComponents.elementAt(j)).intValue() - 1), j);
				else
					if (((Integer) g.vComponents.elementAt(j)).intValue() == idx)
					{
						g.vComponents.removeElementAt(j);
						// Steps back so the entry that shifted into slot j is checked next.
						j--;
					}
			}
		}
	}

	/**
	 * Rotates each object in place and then rebuilds the displayed scene; the overload below
	 * rotates about the given origin.
	 */
	public void rotate(float roll, float pitch, float yaw)
	{
		for (int i = 0; i < this.vObjects.size(); i++)
			((BBModelObject) this.vObjects.elementAt(i)).rotate(roll, pitch, yaw);
		this.rebuildData();
	}

	public void rotate(float roll, float pitch, float yaw, Point3f origin)
	{
		for (int i = 0; i < this.vObjects.size(); i++)
			((BBModelObject) this.vObjects.elementAt(i)).rotate(roll, pitch, yaw, origin);
		this.rebuildData();
	}

	/**
	 * Writes the ASC text that loadASC reads, with edge flags and smoothing always set to 1. The
	 * tab before "Faces:" is the character that loadASC drops with v2 - 1.
	 */
	public void saveASC(String fileName)
	{
		try
		{
			FileWriter fw = new FileWriter(fileName);
			for (int i = 0; i < this.vObjects.size(); i++)
			{
				BBModelObject ao = (BBModelObject) this.vObjects.elementAt(i);
				fw.write("Named object: \"" + ao.name + "\"\r\n");
				fw.write("Tri-mesh, Vertices: " + ao.vVerts.size() + "\t" + "Faces: " + ao.vFaces.size() + "\r\n");
				fw.write("Vertex list:\r\n");
				for (int j = 0; j < ao.vVerts.size(); j++)
				{
					BBModelVertex v = (BBModelVertex) ao.vVerts.elementAt(j);
					fw.write("Vertex " + j + ":\t" + "X: " + v.x + "\t" + "Y: " + v.y + "\t" + "Z: " + v.z + "\r\n");
				}
				fw.write("Face list:\r\n");
				for (int j = 0; j < ao.vFaces.size(); j++)
				{
					BBModelFace f = (BBModelFace) ao.vFaces.elementAt(j);
					fw.write("Face " + j + ":\t" + "A:" + f.a + " B:" + f.b + " C:" + f.c + " AB:1 BC:1 CA:1\r\n");
					fw.write("Smoothing:\t1\r\n");
				}
			}
			fw.flush();
			fw.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void saveDat(String fileName)
	{
	}

	public void saveObj(String fileName)
	{
		try
		{
			FileWriter fw = new FileWriter(fileName);
			// The header is 10 characters plus CR LF, which makes the 12 characters that loadObj
			// skips.
			fw.write("J3DOBJ1.10\r\n" + this.getBlueprint());
			fw.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Scales every object, either about its own reference or about the given origin in the
	 * overload, and then rebuilds the view.
	 */
	public void scale(float x, float y, float z)
	{
		for (int i = 0; i < this.vObjects.size(); i++)
			((BBModelObject) this.vObjects.elementAt(i)).scale(x, y, z);
		this.rebuildData();
	}

	public void scale(float x, float y, float z, Point3f origin)
	{
		for (int i = 0; i < this.vObjects.size(); i++)
			((BBModelObject) this.vObjects.elementAt(i)).scale(x, y, z, origin);
		this.rebuildData();
	}

	/**
	 * Moves every object by the same offset and rebuilds the view once at the end.
	 */
	public void translate(float x, float y, float z)
	{
		for (int i = 0; i < this.vObjects.size(); i++)
			((BBModelObject) this.vObjects.elementAt(i)).translate(x, y, z);
		this.rebuildData();
	}
}
