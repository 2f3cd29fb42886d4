/*
 * Holds the car editor's model state in static fields and carries out its editing commands and its
 * compile step. Edit actions change grp, the current BBModelGroup, through the cur* and *Idx
 * selection fields. Many of them first call pushUndo, which stores a clone of grp, and end with
 * redraw, which refreshes the three views and, when asked, calls grp.rebuildData. Selection goes
 * through setSelected or setSelectedNoLink, which fill grp.vSelected and grp.vLinked and update
 * the status label. actionCompileCar works on a clone of grp: it strips unused points, adds
 * texture coordinates, merges components by group and links objects into an actor tree. It then
 * writes binary .DAT, .ACT, SHELL.DAT and .MAT files and template .TXT and .WAM files into
 * carPath.
 */
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.vecmath.Point3f;

/**
 * Every member is static, so one editor session's state lives here; creating an instance only sets
 * baseDir and fresh undo, redo and clip vectors.
 */
public class CarEdImpl
{
	/**
	 * Each entry is a BBModelGroup snapshot, with the newest last. pushUndo and actionRedo add to
	 * vUndoStack, and actionUndo moves the live group onto vRedoStack. pushUndo empties
	 * vRedoStack, so a new edit discards any redo history.
	 */
	static Vector vUndoStack, vRedoStack;
	/**
	 * Holds the vertex objects that actionCopy or actionCut took from the selection. actionCopy
	 * stores the references themselves, so edits made to those vertices before a paste show up in
	 * what actionPaste clones.
	 */
	private static Vector vClip;

	/**
	 * Trim threshold checked before each push: a stack of 7 drops its oldest entry to 6 and then
	 * grows back to 7, so at most undoSize + 1 snapshots are kept.
	 */
	private static int undoSize = 6;

	/**
	 * Undo and redo replace this reference with a stored snapshot, so code must read grp again
	 * after those calls rather than keep an earlier reference.
	 */
	public static BBModelGroup grp;

	/**
	 * Current component, face and vertex with their indices; actionRemovePoint, actionRemoveFace
	 * and the next and last actions read the indices against curObj's vertex and face vectors.
	 */
	public static BBModelObject curObj;
	public static int objIdx;

	public static BBModelFace curFace;
	public static int faceIdx;

	public static BBModelVertex curVert;
	public static int vertIdx;

	/**
	 * carPath is baseDir, carName and a separator, set by actionNewModel; the compile step appends
	 * file names directly to it.
	 */
	public static String carName = null;
	public static String carPath = null;

	/**
	 * Working directory with a trailing separator, filled by the constructor; it stays null if
	 * getCanonicalPath throws, since the exception is swallowed.
	 */
	public static String baseDir = null;

	public CarEdImpl()
	{
		// A File with an empty path resolves, through getCanonicalPath, to the current working
		// directory.
		File f = new File("");
		try
		{
			baseDir = f.getCanonicalPath();
			// The trailing separator lets actionNewModel append the car name by plain
			// concatenation.
			if (!baseDir.endsWith(File.separator))
				baseDir = baseDir + File.separator;

		}
		catch (Exception e)
		{
		}

		// Creating the vectors here means any static method using them needs an instance to have
		// been constructed first; each new instance also drops the previous history and clipboard.
		vUndoStack = new Vector(1);
		vRedoStack = new Vector(1);
		vClip = new Vector(1);
	}

	/**
	 * Sets the x of every selected and linked vertex to the magnitude of one reference vertex
	 * while keeping each vertex's side of the x = 0 plane, so mirrored halves stay symmetric.
	 */
	public static void actionAlignX()
	{
		// The snapshot is taken before any vertex moves, so undo restores the original positions.
		pushUndo();
		Vector vl = getLinkSelected();
		int cidx = 0;
		for (int i = 0; i < vl.size(); i++)
		{
			BBModelVertex va = (BBModelVertex) vl.elementAt(i);
			for (int j = 0; j < vl.size(); j++)
			{
				BBModelVertex vb = (BBModelVertex) vl.elementAt(j);
				if (va.x == vb.x)
				{
					cidx = i;
					break;
				}
			}
		}

		// Needs at least one vertex in vl; with an empty selection elementAt throws
		// ArrayIndexOutOfBoundsException.
		BBModelVertex va = (BBModelVertex) vl.elementAt(cidx);
		for (int i = 0; i < vl.size(); i++)
		{
			BBModelVertex vb = (BBModelVertex) vl.elementAt(i);
			// A vertex on va's side copies va.x, any other takes -va.x. With va.x = 2, a vertex at
			// -1.5 becomes -2 and one at 0.7 becomes 2; a vertex at exactly 0 falls to the else
			// branch and becomes -2.
			if ((va.x > 0 && vb.x > 0) || (va.x < 0 && vb.x < 0))
				vb.x = va.x;
			else
				vb.x = -va.x;
		}
		// true makes redraw call grp.rebuildData after the coordinates change.
		redraw(true);
	}

	/**
	 * Same rule as actionAlignX applied to y: each vertex takes va.y or -va.y depending on whether
	 * it lies on va's side of y = 0.
	 */
	public static void actionAlignY()
	{
		pushUndo();
		Vector vl = getLinkSelected();
		int cidx = 0;
		for (int i = 0; i < vl.size(); i++)
		{
			BBModelVertex va = (BBModelVertex) vl.elementAt(i);
			for (int j = 0; j < vl.size(); j++)
			{
				BBModelVertex vb = (BBModelVertex) vl.elementAt(j);
				if (va.y == vb.y)
				{
					cidx = i;
					break;
				}
			}
		}

		BBModelVertex va = (BBModelVertex) vl.elementAt(cidx);
		for (int i = 0; i < vl.size(); i++)
		{
			BBModelVertex vb = (BBModelVertex) vl.elementAt(i);
			if ((va.y > 0 && vb.y > 0) || (va.y < 0 && vb.y < 0))
				vb.y = va.y;
			else
				vb.y = -va.y;
		}
		redraw(true);
	}

	/**
	 * Same rule as actionAlignX applied to z: each vertex takes va.z or -va.z depending on whether
	 * it lies on va's side of z = 0.
	 */
	public static void actionAlignZ()
	{
		pushUndo();
		Vector vl = getLinkSelected();
		int cidx = 0;
		for (int i = 0; i < vl.size(); i++)
		{
			BBModelVertex va = (BBModelVertex) vl.elementAt(i);
			for (int j = 0; j < vl.size(); j++)
			{
				BBModelVertex vb = (BBModelVertex) vl.elementAt(j);
				if (va.z == vb.z)
				{
					cidx = i;
					break;
				}
			}
		}

		BBModelVertex va = (BBModelVertex) vl.elementAt(cidx);
		for (int i = 0; i < vl.size(); i++)
		{
			BBModelVertex vb = (BBModelVertex) vl.elementAt(i);
			if ((va.z > 0 && vb.z > 0) || (va.z < 0 && vb.z < 0))
				vb.z = va.z;
			else
				vb.z = -va.z;
		}
		redraw(true);
	}

	/**
	 * Runs the whole export in one pass. Each check that shows a MessageBox runs before the first
	 * file is opened, so a rejected model writes nothing. Order matters: texture vertices must
	 * exist before writing, because the writers cast every vertex to BBModelTextureVertex, and
	 * names must be final before the tree, ACT and WAM stages read them.
	 */
	public static void actionCompileCar()
	{
		try
		{
			Date d = new Date();
			long startTime = d.getTime();

			// At least one material is required; the TXT template later reads vMats.elementAt(0)
			// with no further check.
			if (ASCObjectEd.aoe.vMats.size() <= 0)
			{
				new MessageBox(ASCEd.ae, "Error", "You must have at least one texture defined", 0);
				return;
			}

			// All later stages work on g, the clone, and the grp reference itself is never
			// reassigned here.
			BBModelGroup g = (BBModelGroup) grp.clone();

			// A car name starting with simple_ in any case skips the SHELL.DAT, TXT and WAM
			// outputs and gives the root model a .1 name.
			boolean isSimple = false;
			if (g.carName.toLowerCase().startsWith("simple_"))
				isSimple = true;

			// Remove unreferenced points
			System.out.println("Removing unused points");
			int prem = 0;
			for (int i = 0; i < g.vObjects.size(); i++)
			{
				// For each object
				BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);
				for (int j = 0; j < o.vVerts.size(); j++)
				{
					// For each vertex in the object;
					boolean found = false;
					for (int k = 0; k < o.vFaces.size(); k++)
					{
						BBModelFace f = (BBModelFace) o.vFaces.elementAt(k);
						// A vertex counts as used when any face of the same object refers to its
						// index; the search stops at the first hit.
						if (f.a == j || f.b == j || f.c == j)
						{
							found = true;
							break;
						}

					}

					if (!found)
					{
						// j-- makes the next pass test slot j again, which then holds the vertex
						// that followed the removed one in vVerts.
						o.removeVertex((BBModelVertex) o.vVerts.elementAt(j));
						prem++;
						j--;
					}
				}
			}
			System.out.println("   " + prem + " points removed");

			// Build texture points
			System.out.println("Generating texture map points");
			for (int i = 0; i < g.vObjects.size(); i++)
			{
				// For each object
				BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);

				// The bounds start at 100 and -100, so they close in on the object's real extent
				// when its coordinates lie within that range.
				Point3f vMin = new Point3f(100, 100, 100), vMax = new Point3f(-100, -100, -100);
				for (int j = 0; j < o.vVerts.size(); j++)
				{
					BBModelVertex v = (BBModelVertex) o.vVerts.elementAt(j);
					if (v.x > vMax.x)
						vMax.x = v.x;
					if (v.x < vMin.x)
						vMin.x = v.x;

					if (v.y > vMax.y)
						vMax.y = v.y;
					if (v.y < vMin.y)
						vMin.y = v.y;

					if (v.z > vMax.z)
						vMax.z = v.z;
					if (v.z < vMin.z)
						vMin.z = v.z;
				}

				for (int j = 0; j < o.vVerts.size(); j++)
				{
					// For each vertex in the object;
					BBModelVertex v = (BBModelVertex) o.vVerts.elementAt(j);
					// Each plain vertex is swapped for a BBModelTextureVertex built from it,
					// carrying the object's texture number; setElementAt keeps the index, so face
					// indices stay valid.
					BBModelTextureVertex tv = new BBModelTextureVertex(v);
					tv.texture = o.texture;
					// map picks the two axes of the texture plane and which are reversed: 0 uses x
					// and z, 1 x and reversed z, 2 z and reversed y, 3 reversed z and reversed y,
					// 4 reversed x and reversed y, any other value x and reversed y. With x from
					// -1 to 1, x = 0.5 gives tx = 1.5 / 2 = 0.75, or 0.25 reversed. A zero range
					// on a used axis makes the float division give NaN.
					if (o.map == 0)
					{
						tv.tx = (tv.x - vMin.x) / (vMax.x - vMin.x);
						tv.ty = (tv.z - vMin.z) / (vMax.z - vMin.z);
					}
					else if (o.map == 1)
					{
						tv.tx = (tv.x - vMin.x) / (vMax.x - vMin.x);
						tv.ty = 1.0f - (tv.z - vMin.z) / (vMax.z - vMin.z);
					}
					else if (o.map == 2)
					{
						tv.tx = (tv.z - vMin.z) / (vMax.z - vMin.z);
						tv.ty = 1.0f - (tv.y - vMin.y) / (vMax.y - vMin.y);
					}
					else if (o.map == 3)
					{
						tv.tx = 1.0f - (tv.z - vMin.z) / (vMax.z - vMin.z);
						tv.ty = 1.0f - (tv.y - vMin.y) / (vMax.y - vMin.y);
					}
					else if (o.map == 4)
					{
						tv.tx = 1.0f - (tv.x - vMin.x) / (vMax.x - vMin.x);
						tv.ty = 1.0f - (tv.y - vMin.y) / (vMax.y - vMin.y);
					}
					else
					{
						tv.tx = (tv.x - vMin.x) / (vMax.x - vMin.x);
						tv.ty = 1.0f - (tv.y - vMin.y) / (vMax.y - vMin.y);
					}
					o.vVerts.setElementAt(tv, j);
				}
			}

			// Merge objects
			System.out.println("Merging by group");
			// Each group collapses into its first component, which takes the group's name and
			// link; the other components' points are appended and their faces shifted past the
			// master's existing points.
			for (int i = 0; i < g.vGroups.size(); i++)
			{
				C2Group gr = (C2Group) g.vGroups.elementAt(i);
				if (gr.vComponents.size() > 0)
				{
					BBModelObject oMaster = (BBModelObject) g.vObjects.elementAt(((Integer) gr.vComponents.elementAt(0)).intValue());
					oMaster.name = gr.name;
					oMaster.link = gr.link;

					System.out.println("   " + gr.name.toUpperCase());

					for (int j = 1; j < gr.vComponents.size(); j++)
					{
						BBModelObject otmp = (BBModelObject) g.vObjects.elementAt(((Integer) gr.vComponents.elementAt(j)).intValue());

						// vOfs is the master's point count before appending; with 8 master points,
						// a face (0, 1, 2) of the merged component becomes (8, 9, 10).
						int vOfs = oMaster.vVerts.size();
						for (int k = 0; k < otmp.vVerts.size(); k++)
							oMaster.addVertex((BBModelVertex) otmp.vVerts.elementAt(k));

						for (int k = 0; k < otmp.vFaces.size(); k++)
						{
							BBModelFace f = (BBModelFace) otmp.vFaces.elementAt(k);
							f.a += vOfs;
							f.b += vOfs;
							f.c += vOfs;
							oMaster.vFaces.addElement(f);
						}
						g.removeObject(otmp);
						j--;
					}
				}
				else
				{
					// A group with no components still gets an empty object carrying its name and
					// link, so the tree and the ACT file have a node for it; with no points it is
					// left out of the DAT file.
					BBModelObject o = new BBModelObject();
					o.name = gr.name;
					o.link = gr.link;
					g.vObjects.addElement(o);
				}
			}

			// Pad object names to 4 characters
			for (int i = 0; i < g.vObjects.size(); i++)
			{
				BBModelObject oi = (BBModelObject) g.vObjects.elementAt(i);
				// AB becomes AB__; names of four or more characters are only uppercased.
				for (int j = oi.name.length(); j < 4; j++)
					oi.name = oi.name + "_";
				oi.name = oi.name.toUpperCase();
			}

			// Make sure object names are unique
			for (int i = 0; i < g.vObjects.size(); i++)
			{
				BBModelObject oi = (BBModelObject) g.vObjects.elementAt(i);
				for (int j = 0; j < g.vObjects.size(); j++)
				{
					if (i == j)
						continue;
					BBModelObject oj = (BBModelObject) g.vObjects.elementAt(j);
					// The comparison ignores case and stops at the first clash, showing the
					// message and returning before any file is written; each pair is checked
					// twice, once from each side.
					if (oi.name.toLowerCase().equals(oj.name.toLowerCase()))
					{
						new MessageBox(ASCEd.ae, "Error", "Components and Groups can not share\n the same name:" + oj.name,
								0);
						return;
					}
				}
			}

			// Create tree
			System.out.println("Creating actor tree");
			// The first group flagged isMaster names the root. If no object carries that name,
			// getObjectByName returns null and the check below rejects the model just as when no
			// group is flagged.
			BBModelObject root = null;
			int rootIdx = 0;
			for (int i = 0; i < g.vGroups.size(); i++)
			{
				C2Group gr = (C2Group) g.vGroups.elementAt(i);
				if (gr.isMaster)
				{
					// Object names were padded to four characters above; the lookup pads the
					// group name the same way.
					root = getObjectByName(g, gr.name.toUpperCase());
					rootIdx = g.vObjects.indexOf(root);
					break;
				}
			}

			if (root == null)
			{
				new MessageBox(ASCEd.ae, "Error", "No Master Component Group is defined", 0);
				return;
			}

			// numWheels counts the objects left out of the WAM crush list: names containing WHEEL
			// plus the two pivot objects.
			int numWheels = 0;
			for (int i = 0; i < g.vObjects.size(); i++)
			{
				BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);
				// WHEEL names get .DAT appended unless they already end in .dat in any case, so
				// FRWHEEL becomes FRWHEEL.DAT; writeActor later swaps the last three characters
				// for ACT.
				if (o.name.indexOf("WHEEL") != -1 && !o.name.toLowerCase().endsWith(".dat"))
				{
					o.name = o.name + ".DAT";
				}
				if (o.name.indexOf("WHEEL") != -1 || o.name.equals("FRPIVOT.ACT") || o.name.equals("FLPIVOT.ACT"))
					numWheels++;

				// link becomes the parent's index in g.vObjects, with -1 marking the root.
				if (i == rootIdx)
				{
					o.link = -1;
				}
				else if (o.name.indexOf("FRWHEEL") != -1)
				{
					// A front wheel gets its own pivot appended to vObjects and becomes its child.
					// Because the loop re-reads vObjects.size(), it reaches the new pivot later;
					// its link of -1 then hits the link <= 0 branch and becomes rootIdx, giving
					// root, pivot, wheel, and the pivot is counted in numWheels.
					BBModelObject op = new BBModelObject();
					op.name = "FRPIVOT.ACT";
					g.vObjects.addElement(op);

					o.link = g.vObjects.size() - 1;
					op.link = -1;
				}
				else if (o.name.indexOf("FLWHEEL") != -1)
				{
					BBModelObject op = new BBModelObject();
					op.name = "FLPIVOT.ACT";
					g.vObjects.addElement(op);

					o.link = g.vObjects.size() - 1;
					op.link = -1;
				}
				else if (o.link <= 0)
				{
					// A link of 0 or less attaches the object straight to the root.
					o.link = rootIdx;
				}
				else
				{
					// Turns the 1-based group number into the index of the object now carrying
					// that group's name; link 3 means vGroups element 2.
					C2Group gr = (C2Group) g.vGroups.elementAt(o.link - 1);
					BBModelObject ol = getObjectByName(g, gr.name.toUpperCase());
					o.link = g.vObjects.indexOf(ol);
				}
			}

			try
			{
				// nc + 1 is the number of objects reachable from the root. With 6 objects and only
				// 4 reachable, some link chain never reaches the root and the model is rejected.
				int nc = buildTree(g, root, rootIdx, 0) + 1;

				if (nc < g.vObjects.size())
				{
					new MessageBox(ASCEd.ae, "Error", "Groups contain cyclic links", 0);
					return;
				}
			}
			catch (Exception ex)
			{
				if (ex.toString().startsWith("Cyclic"))
				{
					new MessageBox(ASCEd.ae, "Error", "Groups contain cyclic links", 0);
					return;
				}
			}

			// Remap duplicate points
			System.out.println("Remapping duplicate points");
			// Exactly coincident points within one object are nudged apart: v2.x grows by a random
			// amount below 1/70000, and prem counts each nudge.
			prem = 0;
			for (int i = 0; i < g.vObjects.size(); i++)
			{
				// For each object
				BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);
				for (int j = 0; j < o.vVerts.size(); j++)
				{
					for (int k = 0; k < o.vVerts.size(); k++)
					{
						if (k == j)
							continue;
						BBModelVertex v1 = (BBModelVertex) o.vVerts.elementAt(j);
						BBModelVertex v2 = (BBModelVertex) o.vVerts.elementAt(k);
						if (v1.x == v2.x && v1.y == v2.y && v1.z == v2.z)
						{
							prem++;
							v2.x = (float) (v2.x + (Math.random() / 70000.0f));
						}
					}
				}
			}
			System.out.println("   " + prem + " points remapped");


			// Write binary .DAT
			System.out.println("Creating model: " + g.carName.toUpperCase() + ".DAT");
			// Every value goes out big-endian through getInt or getShort. The .DAT, .ACT and .MAT
			// files open with four header ints in the same form, differing only in the third
			// value.
			FileOutputStream fos = new FileOutputStream(carPath + g.carName.toUpperCase() + ".DAT");
			fos.write(getInt(BBModelGroup._HEADER));
			fos.write(getInt(0x08));
			fos.write(getInt(0xFACE));
			fos.write(getInt(0x02));
			for (int i = 0; i < g.vObjects.size(); i++)
			{
				BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);
				// Objects without points, such as pivots and empty group objects, get no model
				// chunk here but still get a record in the ACT file.
				if (o.vVerts.size() > 0)
				{
					// The root takes the car's own name here, and writeActor reads it later. For a
					// simple car the first seven characters, the length of simple_, are dropped:
					// simple_eagle gives EAGLE.1; otherwise eagle gives EAGLE.DAT.
					if (i == rootIdx)
					{
						if (isSimple)
							o.name = g.carName.substring(7, g.carName.length()).toUpperCase() + ".1";
						else
							o.name = g.carName.toUpperCase() + ".DAT";
					}

					System.out.print("   " + o.name);

					fos.write(getInt(BBModelGroup.NAME)); // tag
					// Size covers the 2-byte ID written by getShort(3), the name and its zero
					// terminator. "FRWHEEL.DAT" (11 characters) gives 14.
					fos.write(getInt(o.name.length() + 3)); // Object size
					fos.write(getShort(3)); // Object ID
					fos.write(o.name.getBytes()); // Object Name
					fos.write(0);

					// write points
					fos.write(getInt(BBModelGroup.VERTICIES)); // tag
					// Chunk sizes cover the count int plus the entries: three 4-byte floats per
					// point, so 100 points give 1204.
					fos.write(getInt(o.vVerts.size() * 12 + 4));
					fos.write(getInt(o.vVerts.size())); // number of points
					for (int j = 0; j < o.vVerts.size(); j++)
					{
						BBModelVertex v = (BBModelVertex) o.vVerts.elementAt(j);
						fos.write(getInt(Float.floatToIntBits(v.x)));
						fos.write(getInt(Float.floatToIntBits(v.y)));
						fos.write(getInt(Float.floatToIntBits(v.z)));
					}
					System.out.print(" V:" + o.vVerts.size());

					// write texture points
					fos.write(getInt(BBModelGroup.TEXTURE_POINTS)); // tag
					// Two 4-byte floats per texture point plus the count: 100 points give 804.
					fos.write(getInt(o.vVerts.size() * 8 + 4));

					fos.write(getInt(o.vVerts.size())); // number of texture points
					for (int j = 0; j < o.vVerts.size(); j++)
					{
						// This cast holds because the texture stage replaced every vertex, and
						// merged points came from objects already converted.
						BBModelTextureVertex v = (BBModelTextureVertex) o.vVerts.elementAt(j);
						fos.write(getInt(Float.floatToIntBits(v.tx)));
						fos.write(getInt(Float.floatToIntBits(v.ty)));
					}

					// write faces
					fos.write(getInt(BBModelGroup.FACES)); // tag
					// Each face takes 9 bytes, three 2-byte indices, a 2-byte value and one single
					// byte, so 10 faces give 94.
					fos.write(getInt(o.vFaces.size() * 9 + 4));
					fos.write(getInt(o.vFaces.size())); // number of faces
					for (int j = 0; j < o.vFaces.size(); j++)
					{
						BBModelFace v = (BBModelFace) o.vFaces.elementAt(j);
						fos.write(getShort(v.a));
						fos.write(getShort(v.b));
						fos.write(getShort(v.c));
						fos.write(getShort(1)); // page?
						fos.write(0); // flags?
					}
					System.out.print(" F:" + o.vFaces.size());

					// texture vertex map
					Vector vtm = new Vector();
					// vtm lists the distinct zero-based material indices used by the object's
					// points, in first-seen order, skipping texture 0; point textures 2, 2, 0, 5
					// give [1, 4].
					for (int j = 0; j < o.vVerts.size(); j++)
					{
						BBModelTextureVertex v = (BBModelTextureVertex) o.vVerts.elementAt(j);
						boolean found = false;
						for (int k = 0; k < vtm.size(); k++)
						{
							int tidx = ((Integer) vtm.elementAt(k)).intValue();
							if (tidx == v.texture - 1)
							{
								found = true;
								break;
							}
						}
						if (!found && v.texture != 0)
							vtm.addElement(new Integer(v.texture - 1));
					}

					if (vtm.size() > 0)
					{
						System.out.print(" T:" + vtm.size());

						// Size is the name bytes, one terminator per name and the count int: BODY
						// and GLASS give 5 + 6 + 4 = 15.
						int textureLength = 0;
						for (int j = 0; j < vtm.size(); j++)
							textureLength += ((C2Texture) ASCObjectEd.aoe.vMats.elementAt(((Integer) vtm.elementAt(j)).intValue())).name.length() + 1;

						fos.write(getInt(BBModelGroup.MATERIAL_NAMES));
						fos.write(getInt(textureLength + 4));

						fos.write(getInt(vtm.size()));
						for (int j = 0; j < vtm.size(); j++)
						{
							fos.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(((Integer) vtm.elementAt(j)).intValue())).name.getBytes());
							fos.write(0);
						}

						fos.write(getInt(20 + 6));
						// The face count and the value 2 are 4 bytes each, and each face adds a
						// 2-byte slot from getShort; 10 faces give 28.
						fos.write(getInt(o.vFaces.size() * 2 + 8));
						fos.write(getInt(o.vFaces.size()));
						fos.write(getInt(2));
						for (int j = 0; j < o.vFaces.size(); j++)
						{
							// A face's material comes from its first vertex only and is written as
							// its 1-based position in vtm; with vtm [1, 4], texture 5 writes 2 and
							// texture 0 writes 0.
							BBModelTextureVertex v = (BBModelTextureVertex) o.vVerts.elementAt(((BBModelFace) o.vFaces.elementAt(j)).a);
							if (v.texture != 0)
							{
								int k = 0;
								for (k = 0; k < vtm.size(); k++)
								{
									int tidx = ((Integer) vtm.elementAt(k)).intValue();
									if (tidx == v.texture - 1)
										break;
								}
								fos.write(getShort(k + 1));
							}
							else
							{
								fos.write(getShort(0));
							}
						}
					}

					System.out.println("");

					// Two zero ints close the object's chunk list.
					fos.write(getInt(0)); // end tag.
					fos.write(getInt(0));
				}
			}
			fos.close();

			// write ACT
			System.out.println("Creating actor: " + g.carName.toUpperCase() + ".ACT");
			// writeActor walks the tree that buildTree stored in vChildren, starting at the root,
			// so the file nests children inside their parents.
			fos = new FileOutputStream(carPath + g.carName.toUpperCase() + ".ACT");
			fos.write(getInt(BBModelGroup._HEADER));
			fos.write(getInt(0x08));
			fos.write(getInt(0x01));
			fos.write(getInt(0x02));
			writeActor(root, fos, root);
			fos.close();

			// write properties
			File fil = new File(carPath + g.carName + ".TXT");
			// Created only when missing, so an existing TXT is never overwritten; simple cars get
			// none.
			if (!fil.exists() && !isSimple)
			{
				System.out.println("Creating template properties: " + g.carName + ".TXT");
				// Lines end with explicit CR LF strings on every platform. Only the car name, the
				// editor version and the first material's name come from the model; everything
				// else in the template is fixed text.
				FileWriter fw = new FileWriter(fil);
				fw.write("VERSION 2\r\n");
				fw.write("// Generated by CarEd " + ASCEd.version + "\r\n");
				fw.write("\r\n");
				fw.write(g.carName.toUpperCase() + ".TXT        // Name of Car\r\n");
				fw.write("\r\n");
				fw.write("0.5             // softness 0.7 is soft(sportscar), 0.2 is tough(truck), 0.0 is a rock(solig granite car) \r\n");
				fw.write("\r\n");
				fw.write("START OF DRIVABLE STUFF\r\n");
				fw.write("\r\n");
				fw.write("-0.08,0.179,0   // Offset of driver's head in 3D space\r\n");
				fw.write("80,-70          // Angles to turn to make head go left and right\r\n");
				fw.write("0,0.175,0.2,30  // Offset of 'mirror camera' in 3D space, viewing angle of mirror\r\n");
				fw.write("none,none,PRATBDRT.PIX,PRATBDHZ.PIX   // Pratcam border names (left, top, right, bottom)\r\n");
				fw.write("\r\n");
				fw.write("END OF DRIVABLE STUFF\r\n");
				fw.write("\r\n");
				fw.write("5300,5301,5302                        // Engine noise (normal, enclosed space, underwater)\r\n");
				fw.write("stealworthy                           // Can be stolen\r\n");
				fw.write("// Damage info for top impacts\r\n");
				fw.write("1                   // Number of clauses               \r\n");
				fw.write("  always            \r\n");
				fw.write("  1                 // Systems count                   \r\n");
				fw.write("  driver,1.5        // Damage                                  \r\n");
				fw.write("// Damage info for bottom impacts  \r\n");
				fw.write("5                   // Number of clauses               \r\n");
				fw.write("  always            \r\n");
				fw.write("  1                 // Systems count\r\n");
				fw.write("  transmission,0.2  // Damage               \r\n");
				fw.write("  z<0.25&x<0.25     // Condition           \r\n");
				fw.write("  3                 // Systems count\r\n");
				fw.write("  lf_wheel,0.5      // Damage              \r\n");
				fw.write("  lf_brake,0.5      // Damage              \r\n");
				fw.write("  steering,0.3      // Damage              \r\n");
				fw.write("  z<0.25&x>0.75     // Condition           \r\n");
				fw.write("  3                 // Systems count\r\n");
				fw.write("  rf_wheel,0.5      // Damage              \r\n");
				fw.write("  rf_brake,0.5      // Damage              \r\n");
				fw.write("  steering,0.3      // Damage              \r\n");
				fw.write("  z>0.75&x<0.25     // Condition           \r\n");
				fw.write("  2                 // Systems count\r\n");
				fw.write("  lr_wheel,0.5      // Damage              \r\n");
				fw.write("  lr_brake,0.5      // Damage              \r\n");
				fw.write("  z>0.75&x>0.75     // Condition           \r\n");
				fw.write("  2                 // Systems count\r\n");
				fw.write("  rr_wheel,0.5      // Damage              \r\n");
				fw.write("  rr_brake,0.5      // Damage              \r\n");

				fw.write("// Damage info for left impacts            \r\n");
				fw.write("3                   // Number of cla\r\n");
				fw.write("  z>0.25&z<0.75     \r\n");
				fw.write("  1                 // Systems count\r\n");
				fw.write("  driver,1.0        // Damage               \r\n");
				fw.write("  z<0.25            // Condition            \r\n");
				fw.write("  3                 // Systems count\r\n");
				fw.write("  lf_wheel,0.5      // Damage                       \r\n");
				fw.write("  lf_brake,0.5      // Damage                       \r\n");
				fw.write("  steering,0.3      // Damage                       \r\n");
				fw.write("  z>0.75            // Condition            \r\n");
				fw.write("  2                 // Systems count\r\n");
				fw.write("  lr_wheel,0.5      // Damage                       \r\n");
				fw.write("  lr_brake,0.5      // Damage                       \r\n");

				fw.write("// Damage info for right impacts\r\n");
				fw.write("3                   // Number of clauses               \r\n");
				fw.write("  z>0.25&z<0.75                         \r\n");
				fw.write("  1                 // Systems count\r\n");
				fw.write("  driver,1.0        // Damage               \r\n");
				fw.write("  z<0.25            // Condition            \r\n");
				fw.write("  3                 // Systems count\r\n");
				fw.write("  rf_wheel,0.5      // Damage                       \r\n");
				fw.write("  rf_brake,0.5      // Damage                       \r\n");
				fw.write("  steering,0.3      // Damage                       \r\n");
				fw.write("  z>0.75            // Condition            \r\n");
				fw.write("  2                 // Systems count\r\n");
				fw.write("  rr_wheel,0.5      // Damage                       \r\n");
				fw.write("  rr_brake,0.5      // Damage                       \r\n");

				fw.write("// Damage info for front impacts\r\n");
				fw.write("3                   // Number of clauses               \r\n");
				fw.write("  always            // Condition            \r\n");
				fw.write("  2                 // Systems count\r\n");
				fw.write("  engine,1.0        // Damage               \r\n");
				fw.write("  transmission,0.3  // Damage                       \r\n");
				fw.write("  x<0.25            // Condition            \r\n");
				fw.write("  3                 // Systems count\r\n");
				fw.write("  lf_wheel,0.5      // Damage                       \r\n");
				fw.write("  lf_brake,0.5      // Damage                       \r\n");
				fw.write("  steering,0.5      // Damage                       \r\n");
				fw.write("  x>0.75            // Condition            \r\n");
				fw.write("  3                 // Systems count\r\n");
				fw.write("  rf_wheel,0.5      // Damage                       \r\n");
				fw.write("  rf_brake,0.5      // Damage                       \r\n");
				fw.write("  steering,0.5      // Damage                       \r\n");

				fw.write("// Damage info for rear impacts\r\n");
				fw.write("3                   // Number of clauses               \r\n");
				fw.write("  always            // Condition            \r\n");
				fw.write("  1                 // Systems count\r\n");
				fw.write("  transmission,0.5  // Damage                       \r\n");
				fw.write("  x<0.25            // Condition            \r\n");
				fw.write("  2                 // Systems count\r\n");
				fw.write("  lr_wheel,0.5      // Damage                       \r\n");
				fw.write("  lr_brake,0.5      // Damage                       \r\n");
				fw.write("  x>0.75            // Condition            \r\n");
				fw.write("  2                 // Systems count\r\n");
				fw.write("  rr_wheel,0.5      // Damage                       \r\n");
				fw.write("  rr_brake,0.5      // Damage                       \r\n");

				fw.write("                                                                  \r\n");
				fw.write("GEAGLEF.PIX,GEAGLEF.PIX,GEAGLEA.PIX     // Grid image (opponent, frank, annie)\r\n");
				fw.write("\r\n");
				fw.write("1                   // Number of extra levels of detail\r\n");
				fw.write("8                   // min_dist_squared                \r\n");
				fw.write("\r\n");
				fw.write(g.carName.toUpperCase() + ".WAM                         // crush data file\r\n");
				fw.write("\r\n");
				fw.write("CARWSCRN.PIX        // Name of reflective screen material (or none if non-reflective)\r\n");
				fw.write("100                 // Percentage transparency of windscreen         \r\n");
				fw.write("\r\n");
				fw.write("2                   // Number of steerable wheels                               \r\n");
				fw.write("7                   // GroovyFunkRef of 1st steerable wheel                     \r\n");
				fw.write("8                   // GroovyFunkRef of 2nd steerable wheel                     \r\n");
				fw.write("\r\n");
				fw.write("4,-1,-1,-1          // Left-front suspension parts GroovyFunkRef                        \r\n");
				fw.write("3,-1,-1,-1          // Right-front suspension parts GroovyFunkRef                       \r\n");
				fw.write("6,-1                // Left-rear suspension parts GroovyFunkRef                         \r\n");
				fw.write("5,-1                // Right-rear suspension parts GroovyFunkRef                        \r\n");
				fw.write("                                                                                        \r\n");
				fw.write("-1,-1,2,1           // Driven wheels GroovyFunkRefs (for spinning) - MUST BE 4 ITEMS    \r\n");
				fw.write("10,9,-1,-1          // Non-driven wheels GroovyFunkRefs (for spinning) - MUST BE 4 ITEMS\r\n");
				fw.write("                                                                                        \r\n");
				fw.write("0.14                // Driven wheels diameter                                           \r\n");
				fw.write("0.14                // Non-driven wheels diameter                                       \r\n");
				fw.write("\r\n");
				fw.write("START OF FUNK\r\n");
				fw.write("\r\n");
				fw.write("\r\n");
				// vMats.elementAt(0) exists because the compile stops at the start when no
				// material is defined.
				fw.write("// This is just a placeholder, replace the \"" + ((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + "\" texture names\r\n");
				fw.write("// below when you have defined brake lights.\r\n");
				fw.write("// Look at some sample cars to get an idea of what to use here.\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + "\r\n");
				fw.write("constant\r\n");
				fw.write("piss off\r\n");
				fw.write("no fucking lighting bastards\r\n");
				fw.write("frames\r\n");
				fw.write("accurate\r\n");
				fw.write("texturebits\r\n");
				fw.write("VB\r\n");
				fw.write("4\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + ",2,0,2,0\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + ",2,1,2,0\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + ",2,0,2,1\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + ",2,1,2,1\r\n");
				fw.write("\r\n");
				fw.write("NEXT FUNK\r\n");
				fw.write("\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + "\r\n");
				fw.write("constant\r\n");
				fw.write("piss off\r\n");
				fw.write("no fucking lighting bastards\r\n");
				fw.write("frames\r\n");
				fw.write("accurate\r\n");
				fw.write("texturebits\r\n");
				fw.write("VB\r\n");
				fw.write("4\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + ",2,0,2,0\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + ",2,1,2,0\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + ",2,0,2,1\r\n");
				fw.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(0)).name + ",2,1,2,1\r\n");
				fw.write("\r\n");
				fw.write("END OF FUNK\r\n");
				fw.write("\r\n");
				fw.write("START OF GROOVE\r\n");
				fw.write("\r\n");
				fw.write("FRPIVOT.ACT\r\n");
				fw.write("not a lollipop\r\n");
				fw.write("constant\r\n");
				fw.write("straight\r\n");
				fw.write("absolute\r\n");
				fw.write("0,0,0\r\n");
				fw.write("3\r\n");
				fw.write("0,1,0\r\n");
				fw.write("rock\r\n");
				fw.write("absolute\r\n");
				fw.write("7\r\n");
				fw.write("0,0,0\r\n");
				fw.write("y\r\n");
				fw.write("0\r\n");
				fw.write("\r\n");
				fw.write("NEXT GROOVE\r\n");
				fw.write("\r\n");
				fw.write("FLPIVOT.ACT\r\n");
				fw.write("not a lollipop\r\n");
				fw.write("constant\r\n");
				fw.write("straight\r\n");
				fw.write("absolute\r\n");
				fw.write("0,0,0\r\n");
				fw.write("4\r\n");
				fw.write("0,1,0\r\n");
				fw.write("rock\r\n");
				fw.write("absolute\r\n");
				fw.write("8\r\n");
				fw.write("0,0,0\r\n");
				fw.write("y\r\n");
				fw.write("0\r\n");
				fw.write("\r\n");
				fw.write("NEXT GROOVE\r\n");
				fw.write("\r\n");
				fw.write("RRWHEEL.ACT\r\n");
				fw.write("not a lollipop\r\n");
				fw.write("constant\r\n");
				fw.write("straight\r\n");
				fw.write("absolute\r\n");
				fw.write("0,0,0\r\n");
				fw.write("5\r\n");
				fw.write("0,1,0\r\n");
				fw.write("spin\r\n");
				fw.write("controlled\r\n");
				fw.write("1\r\n");
				fw.write("0,0,0\r\n");
				fw.write("x\r\n");
				fw.write("\r\n");
				fw.write("NEXT GROOVE\r\n");
				fw.write("\r\n");
				fw.write("RLWHEEL.ACT\r\n");
				fw.write("not a lollipop\r\n");
				fw.write("constant\r\n");
				fw.write("straight\r\n");
				fw.write("absolute\r\n");
				fw.write("0,0,0\r\n");
				fw.write("6\r\n");
				fw.write("0,1,0\r\n");
				fw.write("spin\r\n");
				fw.write("controlled\r\n");
				fw.write("2\r\n");
				fw.write("0,0,0\r\n");
				fw.write("x\r\n");
				fw.write("\r\n");
				fw.write("NEXT GROOVE\r\n");
				fw.write("\r\n");
				fw.write("FRWHEEL.ACT\r\n");
				fw.write("not a lollipop\r\n");
				fw.write("constant\r\n");
				fw.write("no path\r\n");
				fw.write("spin\r\n");
				fw.write("controlled\r\n");
				fw.write("9\r\n");
				fw.write("0,0,0\r\n");
				fw.write("x\r\n");
				fw.write("\r\n");
				fw.write("NEXT GROOVE\r\n");
				fw.write("\r\n");
				fw.write("FLWHEEL.ACT\r\n");
				fw.write("not a lollipop\r\n");
				fw.write("constant\r\n");
				fw.write("no path\r\n");
				fw.write("spin\r\n");
				fw.write("controlled\r\n");
				fw.write("10\r\n");
				fw.write("0,0,0\r\n");
				fw.write("x\r\n");
				fw.write("\r\n");
				fw.write("END OF GROOVE\r\n");
				fw.write("\r\n");
				fw.write("// END OF CRUSH DATA\r\n");
				fw.write("\r\n");
				fw.write("START OF MECHANICS STUFF version 1\r\n");
				fw.write("\r\n");
				fw.write("// Minimum turning circle. How sharp of a turn you can make at low speed.\r\n");
				fw.write("// 0.5 is average and 0.3 is super tight\r\n");
				fw.write("0.420000\r\n");
				fw.write("1.000000  // Brake multiplier.           \r\n");
				fw.write("1.000000  // Braking strength multiplier.\r\n");
				fw.write("6         // Number of gears.            \r\n");
				fw.write("200.0000  // Speed at red line in highest gear.\r\n");
				fw.write("// Acceleration: This value determines how fast your car will be. The average is about 5.0,\r\n");
				fw.write("// setting it up to 7.0 or 8.0 is about the limit of being able to handle it.\r\n");
				fw.write("5.500000  // Acceleration in highest gear (m/s^2) i.e. engine strength.                                                                     \r\n");
				fw.write("\r\n");
				fw.write("// Sub member: Root part\r\n");
				fw.write("normal                      // Type\r\n");
				fw.write("none                        // Identifier\r\n");
				fw.write(g.carName.toUpperCase() + ".ACT                    // Actor\r\n");
				fw.write("// Sub member: Joint data\r\n");
				fw.write("none                        // Type                                                                                                         \r\n");
				fw.write("// Centre of mass: The closer this value is to the center of your 4 wheels the better.    \r\n");
				fw.write("// If it is too high you will flip over in a turn and if it is to far back\r\n");
				fw.write("// or forward, you will easily lose control in a turn.                    \r\n");
				fw.write("0.000000,0.040000,-0.040000\r\n");
				fw.write("// Mass: The more mass you have the more damage you can inflict.           \r\n");
				fw.write("// 1.5 - 2 is average, but 60-80 tons will let you smash through just\r\n");
				fw.write("// about anything.\r\n");
				fw.write("4\r\n");
				fw.write("0.320000,0.270000,0.800000  // Angular momentum proportions     \r\n");
				fw.write("50.000000                   // Downforce-to-weight balance speed\r\n");
				fw.write("4                           // Number of 'Wheels' entries.      \r\n");
				fw.write("// Wheels entry #1                                              \r\n");
				fw.write("0                           // Type                             \r\n");
				fw.write("Left front                  // Identifier                       \r\n");
				fw.write("FLWHEEL.ACT                 // Actor                            \r\n");
				fw.write("-0.16,0.06,-0.24            // Position                         \r\n");
				fw.write("1                           // Steerable flags                  \r\n");
				fw.write("0                           // Driven flags                     \r\n");
				fw.write("// Suspension give: Each of your wheels has this attribute. The average is about 0.01.      \r\n");
				fw.write("// Stepping it up to 0.015 will give you a super plush ride, just make sure\r\n");
				fw.write("// you car is far enough off the ground to allow it.                       \r\n");
				fw.write("0.013000\r\n");
				fw.write("1.300000                    // Damping factor                                                                                               \r\n");
				fw.write("1.000000                    // Fractional reduction in friction when slipping                                                               \r\n");
				fw.write("// Friction angles: Each of your wheels has this attribute. This value determines how much         \r\n");
				fw.write("// traction your wheels have. The closer the number                               \r\n");
				fw.write("// is to 90 the more traction you will get. 83 is average, but 89 is about as much\r\n");
				fw.write("// as you can handle before you get a headache.                                   \r\n");
				fw.write("85.700000,85.700000\r\n");
				fw.write("2.000000                    // Traction fractional multiplier\r\n");
				fw.write("0.050000                    // Rolling resistance            \r\n");
				fw.write("// Wheels entry #2                                           \r\n");
				fw.write("1                           // Type                          \r\n");
				fw.write("Right front                 // Identifier                    \r\n");
				fw.write("FRWHEEL.ACT                 // Actor                         \r\n");
				fw.write("0.16,0.06,-0.24             // Position                      \r\n");
				fw.write("1                           // Steerable flags               \r\n");
				fw.write("0                           // Driven flags                  \r\n");
				fw.write("0.013000                    // Suspension give               \r\n");
				fw.write("1.300000                    // Damping factor                \r\n");
				fw.write("1.000000                    // Fractional reduction in friction when slipping\r\n");
				fw.write("85.700000,85.700000         // Friction angles               \r\n");
				fw.write("2.000000                    // Traction fractional multiplier\r\n");
				fw.write("0.050000                    // Rolling resistance            \r\n");
				fw.write("// Wheels entry #3                                           \r\n");
				fw.write("1                           // Type                          \r\n");
				fw.write("Left rear                   // Identifier                    \r\n");
				fw.write("RLWHEEL.ACT                 // Actor                         \r\n");
				fw.write("-0.16,0.06,0.24             // Position                      \r\n");
				fw.write("0                           // Steerable flags               \r\n");
				fw.write("0                           // Driven flags                  \r\n");
				fw.write("0.013000                    // Suspension give               \r\n");
				fw.write("1.300000                    // Damping factor                \r\n");
				fw.write("1.000000                    // Fractional reduction in friction when slipping\r\n");
				fw.write("85.700000,85.700000         // Friction angles               \r\n");
				fw.write("2.000000                    // Traction fractional multiplier\r\n");
				fw.write("0.050000                    // Rolling resistance            \r\n");
				fw.write("// Wheels entry #4                                           \r\n");
				fw.write("1                           // Type                          \r\n");
				fw.write("Right rear                  // Identifier                    \r\n");
				fw.write("RRWHEEL.ACT                 // Actor                         \r\n");
				fw.write("0.16,0.06,0.24              // Position                      \r\n");
				fw.write("0                           // Steerable flags               \r\n");
				fw.write("0                           // Driven flags                  \r\n");
				fw.write("0.013000                    // Suspension give               \r\n");
				fw.write("1.300000                    // Damping factor                \r\n");
				fw.write("1.000000                    // Fractional reduction in friction when slipping\r\n");
				fw.write("85.700000,85.700000         // Friction angles               \r\n");
				fw.write("2.000000                    // Traction fractional multiplier\r\n");
				fw.write("0.050000                    // Rolling resistance            \r\n");
				fw.write("\r\n");
				fw.write("1                           // Number of 'Bounding shapes' entries.\r\n");
				fw.write("\r\n");
				fw.write("// Bounding shape: This shape definition is used for all collisions in the game.                       \r\n");
				fw.write("// It is important to get this shape to fit your car as                                \r\n");
				fw.write("// close as possible. It will add a lot of realism to your car. If you are adding a lot\r\n");
				fw.write("// of suspension, remember to raise this shape as needed.                              \r\n");
				fw.write("polyhedron                  // Type\r\n");
				fw.write("8\r\n");
				fw.write("-0.266,0.080,-0.533  // L B F      \r\n");
				fw.write("0.266,0.080,-0.533   // R B F      \r\n");
				fw.write("0.266,0.27,-0.533    // R T F       \r\n");
				fw.write("-0.266,0.27,-0.533   // L T F       \r\n");
				fw.write("\r\n");
				fw.write("-0.266,0.080, 0.46   // L B R      \r\n");
				fw.write("0.266,0.080, 0.46    // R B R      \r\n");
				fw.write("0.266,0.376, 0.46    // R T R      \r\n");
				fw.write("-0.266,0.376, 0.46   // L T R      \r\n");
				fw.write("\r\n");
				fw.write("\r\n");
				fw.write("0                           // Number of sub-parts.\r\n");
				fw.write("\r\n");
				fw.write("END OF MECHANICS STUFF\r\n");
				fw.write("\r\n");
				fw.write("// Materials for shrapnel\r\n");
				fw.write("1                           // number of materials\r\n");
				fw.write("125, 2, 248     // Purple    \r\n");
				fw.write("\r\n");
				fw.write("\r\n");
				fw.write("//damage vertices fire points\r\n");
				fw.write("1                       // engine point\r\n");
				fw.write("1                       // transmission\r\n");
				fw.write("1                       // driver      \r\n");
				fw.write("5                       // steering    \r\n");
				fw.write("1                       // lf brake    \r\n");
				fw.write("1                       // rf brake    \r\n");
				fw.write("1                       // lr brake    \r\n");
				fw.write("1                       // rr brake    \r\n");
				fw.write("1                       // lf wheel    \r\n");
				fw.write("4                       // rf wheel    \r\n");
				fw.write("6                       // lr wheel    \r\n");
				fw.write("1                       // rr wheel    \r\n");
				fw.write("\r\n");
				fw.write("\r\n");
				fw.write("// start of keyword stuff              \r\n");
				fw.write("CAMERA_POSITIONS\r\n");
				fw.write("0, 0.1786, -0.35            // bumper position \r\n");
				fw.write("0, 0.272000, 0.021000       // cockpit position\r\n");
				fw.write("\r\n");
				fw.write("CAMERA_TURN_OFF_MATERIALS\r\n");
				fw.write("0                           // Count\r\n");
				fw.write("\r\n");
				fw.write("\r\n");
				fw.write("\r\n");
				fw.write("// End of keyword stuff\r\n");
				fw.write("END\r\n");
				fw.flush();
				fw.close();
			}

			// write smash data
			fil = new File(carPath + g.carName.toUpperCase() + ".WAM");
			// Same rule as the TXT file: written only when absent and never for simple cars.
			if (!fil.exists() && !isSimple)
			{
				System.out.println("Creating template smash data: " + g.carName.toUpperCase() + ".WAM");
				FileWriter fw = new FileWriter(fil);
				fw.write("VERSION 4\r\n\r\n");
				fw.write("// Generated by CarEd " + ASCEd.version + "\r\n");
				fw.write("// Sub member: Master-crush data\r\n");
				fw.write("1                           // Number of 'X mins' entries.\r\n");
				fw.write("0.104000                    // X mins                     \r\n");
				fw.write("1                           // Number of 'X maxs' entries.\r\n");
				fw.write("-0.107000                   // X maxs                     \r\n");
				fw.write("1                           // Number of 'Y mins' entries.\r\n");
				fw.write("0.138000                    // Y mins                     \r\n");
				fw.write("1                           // Number of 'Y maxs' entries.\r\n");
				fw.write("0.062000                    // Y maxs                     \r\n");
				fw.write("1                           // Number of 'Z mins' entries.\r\n");
				fw.write("0.215000                    // Z mins                     \r\n");
				fw.write("1                           // Number of 'Z maxs' entries.\r\n");
				fw.write("-0.227000                   // Z maxs                     \r\n");
				fw.write("1.000000                    // Bendability factor         \r\n");
				fw.write("-0.064000                   // Bend point Z min           \r\n");
				fw.write("0.152000                    // Bend point Z max           \r\n");
				fw.write("1.000000                    // Snappability factor        \r\n");
				fw.write("0                           // Y split position           \r\n");
				fw.write("0.056000,0.163000,0.053000  // Driver position            \r\n\r\n");
				// The entry count subtracts numWheels, and the loop below skips objects with the
				// same name test that counted numWheels.
				fw.write((g.vObjects.size() - numWheels) + "                          // Number of 'Crush data' entries.\r\n\r\n");

				int entIdx = 1;
				for (int i = 0; i < g.vObjects.size(); i++)
				{
					BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);
					if (o.name.indexOf("WHEEL") == -1 && !o.name.equals("FRPIVOT.ACT") && !o.name.equals("FLPIVOT.ACT"))
					{
						fw.write("// entry " + entIdx + "\r\n");
						// The root's name now ends in .DAT, so its entry names the car's .ACT file
						// instead.
						if (o == root)
							fw.write(g.carName.toUpperCase() + ".ACT       // actor\r\n");
						else
							fw.write(o.name + "          // actor\r\n");
						fw.write("normal        // softness\r\n");
						fw.write("boring        // crush type \"boring\" only dent,\"detach\" falls off, \"flap\" has a hinge\r\n");
						fw.write("0             // number of smashable textures\r\n\r\n");
						entIdx++;
					}
				}
				fw.write("// Here are some sample crush data settings\r\n");
				fw.write("//\r\n");
				fw.write("// // Crush data entry #2  (a simple bumper) \r\n");
				fw.write("// MAFBMP      // Actor    \r\n");
				fw.write("// normal      // Softness \r\n");
				fw.write("// detach      // Crush type  \r\n");
				fw.write("// normal      // Ease of detachment  \r\n");
				fw.write("// stubborn    // Type  \"normal\",\"stubborn\",\"fully_detach\" \r\n");
				fw.write("// box         // shape\r\n");
				fw.write("// 0           // Number of 'Smash data' entries.  \r\n");
				fw.write("//\r\n");
				fw.write("// // Crush data entry #5  (a car hood)      \r\n");
				fw.write("// MAHOOD      // Actor                                  \r\n");
				fw.write("// normal      // Softness (uncrushable,very_hard,hard,normal,soft,vey_soft)\r\n");
				fw.write("// flap        // Crush type  (flap,detach,fully_detach,joint_index) \r\n");
				fw.write("// 2           // Hinge point 0 (index of the vertex from the model) \r\n");
				fw.write("// 3           // Hinge point 1 (index of the vertex from the model) \r\n");
				fw.write("// 0           // Hinge point 2 (index of the vertex from the model) \r\n");
				fw.write("// 0           // Kev-o-flap? 1 = door     2 = hood,bumper... \r\n");
				fw.write("// hard        // Ease of flap (very_hard,hard,normal,soft,vey_soft) \r\n");
				fw.write("// box         // shape\r\n");
				fw.write("// 0           // Number of 'Smash data' entries.  \r\n");
				fw.write("//\r\n");
				fw.write("// // Crush data entry #12  (a rear wheel guard with a tail light)\r\n");
				fw.write("// MARRWG      // Actor             \r\n");
				fw.write("// normal      // Softness          \r\n");
				fw.write("// detach      // Crush type        \r\n");
				fw.write("// normal      // Ease of detachment\r\n");
				fw.write("// normal      // Type              \r\n");
				fw.write("// box         // shape \r\n");
				fw.write("// 1           // Number of 'Smash data' entries.        \r\n");
				fw.write("// // smashable part #1\r\n");
				fw.write("//   MARTL       // name of material                           \r\n");
				fw.write("//   mbacklig    // pixelmap to use when intact                \r\n");
				fw.write("//   1           // Number of levels                   \r\n");
				fw.write("//   0.002       // trigger threshold (default if zero)\r\n");
				fw.write("//   0           // flags\r\n");
				fw.write("//   // Connotations: \r\n");
				fw.write("//   1           // number of possible sounds   \r\n");
				fw.write("//   4520        // sound ID                            \r\n");
				fw.write("//   1           // Shrapnel count              \r\n");
				fw.write("//   shards      // Shrapnel type                       \r\n");
				fw.write("//   0,0         // Min,max speed towards car   \r\n");
				fw.write("//   1.0         // Impactee velocity factor    \r\n");
				fw.write("//   10.0        // Random velocity (max)               \r\n");
				fw.write("//   2.0         // Random up velocity (max)    \r\n");
				fw.write("//   0           // Random normal velocity (max)\r\n");
				fw.write("//   100.0       // Random spin rate (max)              \r\n");
				fw.write("//   0.75,1.25   // Min time, Max time                  \r\n");
				fw.write("//   0.005       // Min cut length                      \r\n");
				fw.write("//   0x01        // flags                               \r\n");
				fw.write("//   RLFRAG      // name of shrapnel material           \r\n");
				fw.write("//   0           // Explosion size\r\n");
				fw.write("//   none        // Slick material        \r\n");
				fw.write("//   0           // Number of non-cars activated \r\n");
				fw.write("//   0           // Radius of side-effect smashes\r\n");
				fw.write("//   0           // Extensions flags             \r\n");
				fw.write("//   0           // Room turn on code            \r\n");
				fw.write("//   none        // Award code                   \r\n");
				fw.write("//   0           // No run-time variable changes \r\n");
				fw.write("//   1           // Number of pixelmaps          \r\n");
				fw.write("//   MBACKBRK    // pixelmap to use when smashed \r\n");
				fw.flush();
				fw.close();
			}

			// The shell model folds every object without WHEEL in its name into object 0, renamed
			// SHELL; wheel objects are removed without merging, so only object 0 remains.
			System.out.println("Merging all components");
			BBModelObject oMaster = (BBModelObject) g.vObjects.elementAt(0);
			oMaster.name = "SHELL";
			for (int j = 1; j < g.vObjects.size(); j++)
			{
				BBModelObject otmp = (BBModelObject) g.vObjects.elementAt(j);

				if (otmp.name.indexOf("WHEEL") == -1)
				{
					// Same offset rule as the group merge: faces of the appended object shift by
					// the master's earlier point count.
					int vOfs = oMaster.vVerts.size();
					for (int k = 0; k < otmp.vVerts.size(); k++)
						oMaster.addVertex((BBModelVertex) otmp.vVerts.elementAt(k));
	
					for (int k = 0; k < otmp.vFaces.size(); k++)
					{
						BBModelFace f = (BBModelFace) otmp.vFaces.elementAt(k);
						f.a += vOfs;
						f.b += vOfs;
						f.c += vOfs;
						oMaster.vFaces.addElement(f);
					}
				}

				// j-- keeps j at 1, so each pass takes the object that moved into slot 1 after the
				// removal.
				g.removeObject(otmp);
				j--;
			}

			// Final remap
			System.out.println("Remapping duplicate points");
			// Merging brings points from several objects together, so coincident ones are
			// separated again before SHELL.DAT is written.
			prem = 0;
			for (int i = 0; i < g.vObjects.size(); i++)
			{
				// For each object
				BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);
				for (int j = 0; j < o.vVerts.size(); j++)
				{
					for (int k = 0; k < o.vVerts.size(); k++)
					{
						if (k == j)
							continue;
						BBModelVertex v1 = (BBModelVertex) o.vVerts.elementAt(j);
						BBModelVertex v2 = (BBModelVertex) o.vVerts.elementAt(k);
						if (v1.x == v2.x && v1.y == v2.y && v1.z == v2.z)
						{
							prem++;
							v2.x = (float) (v2.x + (Math.random() / 70000.0f));
						}
					}
				}
			}
			System.out.println("   " + prem + " points remapped");

			if (!isSimple)
			{
				System.out.println("Creating model: " + g.carName.toUpperCase() + "SHELL.DAT");
				// Same chunk layout as the per-object DAT above, written for the single SHELL
				// object.
				fos = new FileOutputStream(carPath + g.carName.toUpperCase() + "SHELL.DAT");
				fos.write(getInt(BBModelGroup._HEADER));
				fos.write(getInt(0x08));
				fos.write(getInt(0xFACE));
				fos.write(getInt(0x02));
				BBModelObject o = (BBModelObject) g.vObjects.elementAt(0);

				System.out.print("   " + o.name);

				fos.write(getInt(BBModelGroup.NAME)); // tag
				fos.write(getInt(o.name.length() + 3)); // Object size
				fos.write(getShort(3)); // Object ID
				fos.write(o.name.getBytes()); // Object Name
				fos.write(0);

				// write points
				fos.write(getInt(BBModelGroup.VERTICIES)); // tag
				fos.write(getInt(o.vVerts.size() * 12 + 4));
				fos.write(getInt(o.vVerts.size()));
				for (int j = 0; j < o.vVerts.size(); j++)
				{
					BBModelVertex v = (BBModelVertex) o.vVerts.elementAt(j);
					fos.write(getInt(Float.floatToIntBits(v.x)));
					fos.write(getInt(Float.floatToIntBits(v.y)));
					fos.write(getInt(Float.floatToIntBits(v.z)));
				}
				System.out.print(" V:" + o.vVerts.size());

				// write texture points
				fos.write(getInt(BBModelGroup.TEXTURE_POINTS)); // tag
				fos.write(getInt(o.vVerts.size() * 8 + 4));

				fos.write(getInt(o.vVerts.size())); // number of texture points
				for (int j = 0; j < o.vVerts.size(); j++)
				{
					BBModelTextureVertex v = (BBModelTextureVertex) o.vVerts.elementAt(j);
					fos.write(getInt(Float.floatToIntBits(v.tx)));
					fos.write(getInt(Float.floatToIntBits(v.ty)));
				}

				// write faces
				fos.write(getInt(BBModelGroup.FACES)); // tag
				fos.write(getInt(o.vFaces.size() * 9 + 4));
				fos.write(getInt(o.vFaces.size())); // number of faces
				for (int j = 0; j < o.vFaces.size(); j++)
				{
					BBModelFace v = (BBModelFace) o.vFaces.elementAt(j);
					fos.write(getShort(v.a));
					fos.write(getShort(v.b));
					fos.write(getShort(v.c));
					fos.write(getShort(1)); // page?
					fos.write(0); // flags?
				}
				System.out.print(" F:" + o.vFaces.size());

				Vector vtm = new Vector();
				for (int j = 0; j < o.vVerts.size(); j++)
				{
					BBModelTextureVertex v = (BBModelTextureVertex) o.vVerts.elementAt(j);
					boolean found = false;
					for (int k = 0; k < vtm.size(); k++)
					{
						int tidx = ((Integer) vtm.elementAt(k)).intValue();
						if (tidx == v.texture - 1)
						{
							found = true;
							break;
						}
					}
					if (!found && v.texture != 0)
						vtm.addElement(new Integer(v.texture - 1));
				}

				if (vtm.size() > 0)
				{
					System.out.print(" T:" + vtm.size());

					int textureLength = 0;
					for (int j = 0; j < vtm.size(); j++)
						textureLength += ((C2Texture) ASCObjectEd.aoe.vMats.elementAt(((Integer) vtm.elementAt(j)).intValue())).name.length() + 1;

					fos.write(getInt(BBModelGroup.MATERIAL_NAMES));
					fos.write(getInt(textureLength + 4));

					fos.write(getInt(vtm.size()));
					for (int j = 0; j < vtm.size(); j++)
					{
						fos.write(((C2Texture) ASCObjectEd.aoe.vMats.elementAt(((Integer) vtm.elementAt(j)).intValue())).name.getBytes());
						fos.write(0);
					}

					fos.write(getInt(20 + 6));
					fos.write(getInt(o.vFaces.size() * 2 + 8));
					fos.write(getInt(o.vFaces.size()));
					fos.write(getInt(2));
					for (int j = 0; j < o.vFaces.size(); j++)
					{
						BBModelTextureVertex v = (BBModelTextureVertex) o.vVerts.elementAt(((BBModelFace) o.vFaces.elementAt(j)).a);
						if (v.texture != 0)
						{
							int k = 0;
							for (k = 0; k < vtm.size(); k++)
							{
								int tidx = ((Integer) vtm.elementAt(k)).intValue();
								if (tidx == v.texture - 1)
									break;
							}
							fos.write(getShort(k + 1));
						}
						else
						{
							fos.write(getShort(0));
						}
					}
				}

				System.out.println("");

				fos.write(getInt(0)); // end tag.
				fos.write(getInt(0));

				fos.close();
			}

			// write MAT
			System.out.println("Creating material list: " + g.carName.toUpperCase() + ".MAT");
			// One material chunk per vMats entry, all from fixed bytes except the transparency
			// byte, the material name and the image name.
			fos = new FileOutputStream(carPath + g.carName.toUpperCase() + ".MAT");
			fos.write(getInt(BBModelGroup._HEADER));
			fos.write(getInt(0x08));
			fos.write(getInt(0x05));
			fos.write(getInt(0x02));
			for (int i = 0; i < ASCObjectEd.aoe.vMats.size(); i++)
			{
				C2Texture t = (C2Texture) ASCObjectEd.aoe.vMats.elementAt(i);

				fos.write(getInt(0x3C));
				fos.write(getInt(68 + t.name.length()));

				fos.write(0xFF);
				fos.write(0xFF);
				fos.write(0xFF);
				fos.write(0xFF);

				fos.write(0x3D);
				fos.write(0xCC);
				fos.write(0xCC);
				fos.write(0xCD);

				fos.write(0x3F);
				fos.write(0x33);
				fos.write(0x33);
				fos.write(0x33);

				fos.write(0x00);
				fos.write(0x00);
				fos.write(0x00);
				fos.write(0x00);

				fos.write(0x41);
				fos.write(0xA0);
				fos.write(0x00);
				fos.write(0x00);

				fos.write(0x00);
				fos.write(0x00);
				fos.write(0x00);
				// Only this byte depends on t.trans: 0x10 when set, 0x00 otherwise.
				if (t.trans)
					fos.write(0x10);
				else
					fos.write(0x00);

				fos.write(0x01);

				fos.write(0x3F);

				fos.write(0x80);
				for (int j = 0; j < 10; j++)
					fos.write(0x00);

				fos.write(0x3F);

				fos.write(0x80);
				for (int j = 0; j < 10; j++)
					fos.write(0x00);

				fos.write(0x0A);

				fos.write(0x1F);

				for (int j = 0; j < 15; j++)
					fos.write(0x00);

				fos.write(t.name.getBytes());
				fos.write(0x00);
				fos.write(0x00);
				fos.write(0x00);
				fos.write(0x00);

				fos.write(0x1C);

				fos.write(0x00);
				fos.write(0x00);
				fos.write(0x00);
				// write(int) keeps only the low 8 bits, and with the three zero bytes before it
				// this forms a 4-byte big-endian size; an 8-character image name writes 9,
				// counting its terminator.
				fos.write(t.image.length() + 1);
				fos.write(t.image.getBytes());
				for (int j = 0; j < 9; j++)
					fos.write(0x00);
			}
			fos.close();

			d = new Date();
			long endTime = d.getTime();
			// Elapsed wall-clock time in milliseconds between the two Date readings.
			System.out.println("Done in " + (endTime - startTime) + " ms.");
		}
		catch (Exception ex)
		{
			// Any exception, file errors included, ends the compile here with a stack trace and no
			// MessageBox; files already written stay on disk.
			System.out.println("Error compiling model");
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the clipboard with the selected vertex references, leaving out linked vertices; no
	 * undo point is stored because the model does not change.
	 */
	public static void actionCopy()
	{
		vClip = new Vector(1);
		for (int i = 0; i < grp.vSelected.size(); i++)
		{
			BBModelVertex v = (BBModelVertex) grp.vSelected.elementAt(i);
			vClip.addElement(v);
		}
	}

	/**
	 * Removes each selected vertex, and every face using it, from the object that owns it.
	 */
	public static void actionCut()
	{
		pushUndo();

		vClip = new Vector(1);
		BBModelObject co = curObj;

		for (int i = 0; i < grp.vSelected.size(); i++)
		{
			BBModelVertex v = (BBModelVertex) grp.vSelected.elementAt(i);
			// actionRemovePoint works on curObj and vertIdx, so both are pointed at the vertex's
			// owner and position for each call; curObj is restored afterwards, while vertIdx is
			// left at the last removed index.
			vertIdx = v.o.vVerts.indexOf(v);
			curObj = v.o;
			vClip.addElement(v);
			actionRemovePoint();
		}

		curObj = co;

		// The removed vertices are no longer in the model, so the selection is cleared.
		setSelected(new Vector(1));
		redraw(true);
	}

	/**
	 * Builds a triangle in curObj from exactly three selected vertices and orients it against a
	 * neighbouring face; with any other count it does nothing and pushes no undo entry.
	 */
	public static void actionDefineFace()
	{
		if (grp.vSelected.size() != 3)
			return;

		pushUndo();

		boolean sameObj = true;
		int idx[] = new int[grp.vSelected.size()];
		for (int i = 0; i < grp.vSelected.size(); i++)
		{
			BBModelVertex v = (BBModelVertex) grp.vSelected.elementAt(i);
			// A vertex from another object is cloned into curObj, since a face indexes only its
			// own object's vertices; the original stays in its object.
			if (v.o != curObj)
			{
				BBModelVertex vn = (BBModelVertex) v.clone();
				curObj.addVertex(vn);
				v = vn;
			}
			idx[i] = curObj.vVerts.indexOf(v);
		}

		BBModelFace f = new BBModelFace(idx[0], idx[1], idx[2]);

		// Find a face sharing at least two vertices with the new one
		BBModelFace f2 = null;
		// If no face shares two vertices, the loop leaves f2 at the last face, so the match is
		// tested again before use.
		for (int i = 0; i < curObj.vFaces.size(); i++)
		{
			f2 = (BBModelFace) curObj.vFaces.elementAt(i);
			if (vMatch(f, f2) >= 2)
				break;
		}

		if (f2 != null && vMatch(f, f2) == 2)
		{
			// A neighbour shares an edge; when the new face runs along it in the same direction as
			// f2, the winding is flipped. With f2 = (0, 1, 2) and f = (1, 2, 3), edge 1 to 2 runs
			// the same way in both, so f is inverted.
			if ((f.a == f2.a && f.b == f2.b) || (f.a == f2.b && f.b == f2.c) || (f.a == f2.c && f.b == f2.a))
				f.invertNormal();
			if ((f.b == f2.a && f.c == f2.b) || (f.b == f2.b && f.c == f2.c) || (f.b == f2.c && f.c == f2.a))
				f.invertNormal();
			if ((f.c == f2.a && f.a == f2.b) || (f.c == f2.b && f.a == f2.c) || (f.c == f2.c && f.a == f2.a))
				f.invertNormal();
		}

		curObj.vFaces.addElement(f);
		// The new face is last in vFaces, so its index is size - 1.
		ASCObjectEd.aoe.selectTriangle(curObj.vFaces.size() - 1);

		redraw(true);
	}

	/**
	 * Flips curFace in place after storing an undo point; no redraw is requested here.
	 */
	public static void actionInvertFace()
	{
		pushUndo();
		curFace.invertNormal();
	}

	/**
	 * Steps back through curObj's vertices, wrapping from 0 to the last index; an object with no
	 * vertices passes -1 to selectPoint.
	 */
	public static void actionLastPoint()
	{
		vertIdx--;
		if (vertIdx < 0)
			vertIdx = curObj.vVerts.size() - 1;
		ASCObjectEd.aoe.selectPoint(vertIdx);
	}

	/**
	 * Steps back through curObj's faces, wrapping from 0 to the last index; an object with no
	 * faces passes -1 to selectTriangle.
	 */
	public static void actionLastPoly()
	{
		faceIdx--;
		if (faceIdx < 0)
			faceIdx = curObj.vFaces.size() - 1;
		ASCObjectEd.aoe.selectTriangle(faceIdx);
	}

	/**
	 * Adds an empty component with no undo point and selects it by its new last index.
	 */
	public static void actionNewComponent()
	{
		BBModelObject o = new BBModelObject();
		grp.addObject(o);
		ASCObjectEd.aoe.selectComponent(grp.vObjects.size() - 1);
	}

	/**
	 * Starts a new car: clears undo and redo, asks for a name, creates its folders under baseDir
	 * and resets the model, materials and selection indices.
	 */
	public static void actionNewModel()
	{
		vUndoStack = new Vector(1);
		vRedoStack = new Vector(1);

		NameDialog nd = new NameDialog(ASCEd.ae, "NewCar", "Enter the name of the new car");
		if (nd.name == null)
			nd.name = "NewCar";

		// Spaces become underscores before the name is used in folder and file names: My Car gives
		// My_Car.
		nd.name = nd.name.replace(' ', '_');
		carName = nd.name;

		carPath = baseDir + carName + File.separator;
		File f = new File(carPath);
		// mkdir creates one level only, so baseDir must already exist.
		if (!f.exists())
			f.mkdir();

		// The tiffrgb subfolder is made inside the car folder.
		f = new File(carPath + File.separator + "tiffrgb" + File.separator);
		if (!f.exists())
			f.mkdir();

		grp = new BBModelGroup();
		ASCObjectEd.aoe.vMats = new Vector(1);
		grp.carName = new String(carName);

		curObj = null;
		objIdx = 0;

		curFace = null;
		faceIdx = 0;

		curVert = null;
		vertIdx = 0;

		ASCObjectEd.aoe.resetComponents();
		ASCObjectEd.aoe.resetTextures();
		redraw(true);

		ASCEd.ae.setTitle("CarEd " + ASCEd.version + " - [" + carName + "]");
	}

	/**
	 * Steps forward, wrapping past the last vertex to 0; with no vertices it passes 0.
	 */
	public static void actionNextPoint()
	{
		vertIdx++;
		if (vertIdx >= curObj.vVerts.size())
			vertIdx = 0;
		ASCObjectEd.aoe.selectPoint(vertIdx);
	}

	/**
	 * Steps forward, wrapping past the last face to 0; with no faces it passes 0.
	 */
	public static void actionNextPoly()
	{
		faceIdx++;
		if (faceIdx >= curObj.vFaces.size())
			faceIdx = 0;
		ASCObjectEd.aoe.selectTriangle(faceIdx);
	}

	/**
	 * Adds clones of the clipboard vertices to curObj, so pasting twice gives two independent
	 * sets; the clones become the selection without linked vertices.
	 */
	public static void actionPaste()
	{
		pushUndo();

		Vector vtc = new Vector(1);
		for (int i = 0; i < vClip.size(); i++)
			vtc.addElement(((BBModelVertex) vClip.elementAt(i)).clone());

		for (int i = 0; i < vtc.size(); i++)
			curObj.addVertex((BBModelVertex) vtc.elementAt(i));

		setSelectedNoLink(vtc);
		// false: no rebuildData after pasting.
		redraw(false);
	}

	/**
	 * Moves the newest redo snapshot back into grp, first saving a clone of the current group on
	 * the undo stack under the same trim rule as pushUndo; component, point and face selection go
	 * back to index 0.
	 */
	public static void actionRedo()
	{
		if (vRedoStack.size() > 0)
		{
			if (vUndoStack.size() > undoSize)
				vUndoStack.removeElementAt(0);
			vUndoStack.addElement(grp.clone());

			grp = (BBModelGroup) vRedoStack.elementAt(vRedoStack.size() - 1);
			ASCObjectEd.aoe.selectComponent(0);
			ASCObjectEd.aoe.selectPoint(0);
			ASCObjectEd.aoe.selectTriangle(0);

			vRedoStack.removeElementAt(vRedoStack.size() - 1);

			redraw(true);
		}
	}

	/**
	 * Refreshes the views without rebuilding group data.
	 */
	public static void actionRedraw()
	{
		redraw(false);
	}

	/**
	 * Removes the current component after storing an undo point and rebuilds the component list;
	 * curObj itself is not changed here.
	 */
	public static void actionRemoveComponent()
	{
		pushUndo();

		grp.removeObject(curObj);
		ASCObjectEd.aoe.resetComponents();
	}

	/**
	 * Deletes the face at faceIdx with no undo point; an index at or past the end is ignored.
	 * actionRemovePoint and actionTessPoly rely on faceIdx being set first.
	 */
	public static void actionRemoveFace()
	{
		if (faceIdx < curObj.vFaces.size())
			curObj.vFaces.removeElementAt(faceIdx);
	}

	/**
	 * Deletes the vertex at vertIdx and every face using it, then renumbers the remaining face
	 * indices; no undo point is stored, so callers push one.
	 */
	public static void actionRemovePoint()
	{
		if (vertIdx < curObj.vVerts.size())
		{
			for (int i = 0; i < curObj.vFaces.size(); i++)
			{
				BBModelFace f = (BBModelFace) curObj.vFaces.elementAt(i);
				if (f.a == vertIdx || f.b == vertIdx || f.c == vertIdx)
				{
					faceIdx = i;
					actionRemoveFace();
					// i-- because removing face i shifts the next face into slot i; faceIdx is
					// left at the last removed face.
					i--;
				}
			}

			curObj.vVerts.removeElementAt(vertIdx);
			// Indices above the removed one move down by one: after removing vertex 3, face (2, 4,
			// 5) becomes (2, 3, 4).
			for (int i = 0; i < curObj.vFaces.size(); i++)
			{
				BBModelFace f = (BBModelFace) curObj.vFaces.elementAt(i);
				if (f.a > vertIdx)
					f.a--;
				if (f.b > vertIdx)
					f.b--;
				if (f.c > vertIdx)
					f.c--;
			}
		}
	}

	/**
	 * Splits the current face into three triangles meeting at its centroid.
	 */
	public static void actionTessPoly()
	{
		pushUndo();

		int a = curFace.a;
		int b = curFace.b;
		int c = curFace.c;

		BBModelVertex v1 = (BBModelVertex) curObj.vVerts.elementAt(a);
		BBModelVertex v2 = (BBModelVertex) curObj.vVerts.elementAt(b);
		BBModelVertex v3 = (BBModelVertex) curObj.vVerts.elementAt(c);

		// Centroid of the three corners: (0, 0, 0), (3, 0, 0) and (0, 3, 0) give (1, 1, 0).
		float x = (v1.x + v2.x + v3.x) / 3.0f;
		float y = (v1.y + v2.y + v3.y) / 3.0f;
		float z = (v1.z + v2.z + v3.z) / 3.0f;

		// actionRemoveFace deletes the face at faceIdx, so faceIdx must point at curFace for the
		// split to replace it.
		actionRemoveFace();
		BBModelVertex vm = new BBModelVertex(x, y, z);
		curObj.addVertex(vm);

		int nv = curObj.vVerts.size() - 1;
		// Each new face keeps one original edge in its original direction, a to b, b to c, c to a,
		// with the centroid as third corner, so the winding matches the removed face.
		BBModelFace f1 = new BBModelFace(a, b, nv);
		BBModelFace f2 = new BBModelFace(b, c, nv);
		BBModelFace f3 = new BBModelFace(c, a, nv);

		curObj.vFaces.addElement(f1);
		curObj.vFaces.addElement(f2);
		curObj.vFaces.addElement(f3);

		redraw(false);
	}

	/**
	 * Puts the live group on the redo stack and restores the newest undo snapshot, then reselects
	 * the previous component, point and face where the indices fit the restored model.
	 */
	public static void actionUndo()
	{
		if (vUndoStack.size() > 0)
		{
			vRedoStack.addElement(grp);

			int lcidx = objIdx;
			int lfidx = faceIdx;
			int lpidx = vertIdx;

			grp = (BBModelGroup) vUndoStack.elementAt(vUndoStack.size() - 1);

			Vector vSTemp = new Vector();
			Vector vLTemp = new Vector();
			// The restored group's selection is copied before the select calls and written back
			// after them, so whatever those calls do to vSelected and vLinked is replaced by the
			// snapshot's selection.
			for (int i = 0; i < grp.vSelected.size(); i++)
				vSTemp.addElement(grp.vSelected.elementAt(i));
			for (int i = 0; i < grp.vLinked.size(); i++)
				vLTemp.addElement(grp.vLinked.elementAt(i));

			// Index 0 fails the > 0 test but still selects 0 through the else branch, and
			// out-of-range indices also fall back to 0; the point and face checks use curObj's
			// counts.
			if (lcidx > 0 && lcidx < grp.vObjects.size())
				ASCObjectEd.aoe.selectComponent(lcidx);
			else
				ASCObjectEd.aoe.selectComponent(0);

			if (lpidx > 0 && lpidx < curObj.vVerts.size())
				ASCObjectEd.aoe.selectPoint(lpidx);
			else
				ASCObjectEd.aoe.selectPoint(0);

			if (lfidx > 0 && lfidx < curObj.vFaces.size())
				ASCObjectEd.aoe.selectTriangle(lfidx);
			else
				ASCObjectEd.aoe.selectTriangle(0);

			grp.vSelected = vSTemp;
			grp.vLinked = vLTemp;

			vUndoStack.removeElementAt(vUndoStack.size() - 1);

			redraw(true);
		}
	}

	/**
	 * Depth-first walk that gives o a fresh vChildren list holding every object whose link equals
	 * idx and recurses into each; it returns the number of descendants found, not counting o.
	 * Every call scans all objects and prints one indented tree line.
	 */
	static int buildTree(BBModelGroup g, BBModelObject o, int idx, int depth) throws Exception
	{
		int nc = 0;

		// A chain deeper than the number of objects must revisit an object, so the recursion stops
		// by throwing.
		if (depth > g.vObjects.size())
			throw new Exception("Cyclic link exception");

		String s = "   ";
		for (int i = 0; i < depth; i++)
			s += "  ";
		s += o.name + "[" + idx + "] -> " + o.link;
		System.out.println(s);

		o.vChildren = new Vector(1);

		for (int i = 0; i < g.vObjects.size(); i++)
		{
			BBModelObject o2 = (BBModelObject) g.vObjects.elementAt(i);
			if (o2.link == idx)
			{
				o.vChildren.addElement(o2);
				nc++;
				nc += buildTree(g, o2, i, depth + 1);
			}
		}
		return nc;
	}

	/**
	 * Reverses getInt(Float.floatToIntBits(f)): the bytes are read as an unsigned number, cast to
	 * int to restore the bit pattern, then converted to a float.
	 */
	static float getFloat(byte[] b)
	{
		int bits = (int) getInt(b);
		float f = Float.intBitsToFloat(bits);
		return f;
	}

	/**
	 * Writes the low 16 bits of l, high byte first, and drops anything above 0xFFFF. The object
	 * ID, the face indices and the face material numbers are two-byte fields. A vertex index of
	 * 70000 would be written as 4464.
	 */
	static byte[] getShort(int l)
	{
		byte[] b = new byte[2];
		b[0] = (byte) ((l & 0xff00) >> 8);
		b[1] = (byte) (l & 0xff);
		return b;
	}

	/**
	 * Splits the low 32 bits of l into four bytes, high byte first; 0x1234 gives 00 00 12 34, and
	 * bits above 32 are dropped.
	 */
	static byte[] getInt(long l)
	{
		byte[] b = new byte[4];
		b[0] = (byte) ((l & 0xff000000) >> 24);
		b[1] = (byte) ((l & 0xff0000) >> 16);
		b[2] = (byte) ((l & 0xff00) >> 8);
		b[3] = (byte) (l & 0xff);
		return b;
	}

	/**
	 * Reads the bytes as one unsigned big-endian number, the inverse of getShort and getInt.
	 * Adding 256 undoes Java's signed byte, so 0xFF counts as 255, not -1. An empty array gives 0.
	 */
	static long getInt(byte[] b)
	{
		long rv = 0;
		for (int i = 0; i < b.length; i++)
		{
			rv <<= 8;
			int ib = b[i];
			if (ib < 0)
				ib += 256;
			rv += ib;
		}
		return rv;
	}

	/**
	 * Returns a new vector of selected then linked vertices, so callers can act on both together;
	 * with no group it is empty. Changing the returned vector leaves grp's lists as they are,
	 * though the vertices are the same objects.
	 */
	public static Vector getLinkSelected()
	{
		Vector vSel = new Vector();
		if (grp == null)
			return vSel;

		for (int i = 0; i < grp.vSelected.size(); i++)
			vSel.addElement(grp.vSelected.elementAt(i));
		for (int i = 0; i < grp.vLinked.size(); i++)
			vSel.addElement(grp.vLinked.elementAt(i));
		return vSel;
	}

	/**
	 * Exact, case-sensitive match of the name padded to four characters, as the compile pads object
	 * names; returns null when no object has the name.
	 */
	static BBModelObject getObjectByName(BBModelGroup g, String name)
	{
		for (int j = name.length(); j < 4; j++)
			name = name + "_";
		for (int i = 0; i < g.vObjects.size(); i++)
		{
			BBModelObject o = (BBModelObject) g.vObjects.elementAt(i);
			if (o.name.equals(name))
				return o;
		}
		return null;
	}

	/**
	 * Unlike getLinkSelected this returns grp.vSelected itself, so changes to it alter the
	 * selection.
	 */
	public static Vector getSelected()
	{
		if (grp == null)
			return new Vector(1);
		return grp.vSelected;
	}

	/**
	 * Stores a clone of grp as the newest undo point before an edit; pending redo history is
	 * dropped, and the oldest entry goes once the stack holds more than undoSize.
	 */
	public static void pushUndo()
	{
		if (vUndoStack.size() > undoSize)
			vUndoStack.removeElementAt(0);
		if (vRedoStack.size() > 0)
			vRedoStack = new Vector(1);
		vUndoStack.addElement(grp.clone());
	}

	/**
	 * Refreshes the three view panes; when b is true and a group exists, grp.rebuildData runs
	 * after the refresh calls.
	 */
	public static void redraw(boolean b)
	{
		ASCEd.ae.czy.refresh();
		ASCEd.ae.cxy.refresh();
		ASCEd.ae.cxz.refresh();

		if (b && grp != null)
			grp.rebuildData();
	}

	/**
	 * Makes vSel the selection and, when the effect-links menu item is checked, fills grp.vLinked
	 * with other vertices at the same place, then updates the status label.
	 */
	public static void setSelected(Vector vSel)
	{
		// vLinked is rebuilt from scratch on each call, so links from an earlier selection never
		// carry over.
		grp.vLinked = new Vector(1);
		if (ASCEd.ae.miEffectLinks.getState() && vSel.size() > 0)
		{
			for (int i = 0; i < grp.vObjects.size(); i++)
			{
				BBModelObject o = (BBModelObject) grp.vObjects.elementAt(i);
				for (int j = 0; j < o.vVerts.size(); j++)
				{
					BBModelVertex v = (BBModelVertex) o.vVerts.elementAt(j);

					boolean exists = false;
					for (int k = 0; k < vSel.size(); k++)
					{
						if (vSel.elementAt(k) == v)
						{
							exists = true;
							break;
						}
					}
					if (!exists)
					{
						for (int k = 0; k < vSel.size(); k++)
						{
							BBModelVertex vl = (BBModelVertex) vSel.elementAt(k);
							// Within 0.00001 on every axis counts as the same place: a selected
							// point at (1, 0, 0) links a vertex at (1.000005, 0, 0) in any object.
							// A vertex near several selected points is added once for each.
							if (Math.abs(vl.x - v.x) < 0.00001 && Math.abs(vl.y - v.y) < 0.00001 && Math.abs(vl.z - v.z) < 0.00001)
							{
								grp.vLinked.addElement(v);
							}
						}
					}
				}
			}
		}

		grp.vSelected = vSel;

		// Green marks exactly three points, the count actionDefineFace needs.
		if (grp.vSelected.size() == 3)
		{
			ASCObjectEd.aoe.lStatTri.setForeground(Color.green);
		}
		else
		{
			ASCObjectEd.aoe.lStatTri.setForeground(Color.black);
		}

		if (grp.vSelected.size() == 1)
		{
			BBModelVertex v = (BBModelVertex) grp.vSelected.elementAt(0);
			String sinf = "1 Point Selected IDX:";

			// For a single point the label shows its position in the merged group object, adding
			// the point counts of the group's components listed before its own. With components
			// [2, 5], object 2 holding 10 points and the point at index 4 of object 5, it shows
			// 14; a point in no group shows its plain index.
			int gidx = -1, addTo = 0;
			for (int i = 0; i < grp.vGroups.size(); i++)
			{
				addTo = 0;
				C2Group g = (C2Group) grp.vGroups.elementAt(i);
				for (int j = 0; j < g.vComponents.size(); j++)
				{
					int objidx = ((Integer) g.vComponents.elementAt(j)).intValue();
					if (objidx == grp.vObjects.indexOf(v.o))
					{
						gidx = i;
						break;
					}
					addTo += ((BBModelObject) grp.vObjects.elementAt(objidx)).vVerts.size();
				}
				if (gidx != -1)
					break;
			}

			if (gidx >= 0)
				sinf += "" + (addTo + v.o.vVerts.indexOf(v));
			else
				sinf += "" + v.o.vVerts.indexOf(v);

			ASCObjectEd.aoe.lStatTri.setText(sinf);
		}
		else
		{
			ASCObjectEd.aoe.lStatTri.setText(grp.vSelected.size() + " Points Selected");
		}
	}

	/**
	 * Same selection and status-label update as setSelected without the linked-vertex search;
	 * actionPaste calls it so the new clones are selected alone.
	 */
	public static void setSelectedNoLink(Vector vSel)
	{
		grp.vLinked = new Vector(1);
		grp.vSelected = vSel;

		if (grp.vSelected.size() == 3)
		{
			ASCObjectEd.aoe.lStatTri.setForeground(Color.green);
		}
		else
		{
			ASCObjectEd.aoe.lStatTri.setForeground(Color.black);
		}

		if (grp.vSelected.size() == 1)
		{
			BBModelVertex v = (BBModelVertex) grp.vSelected.elementAt(0);
			String sinf = "1 Point Selected IDX:";

			int gidx = -1, addTo = 0;
			for (int i = 0; i < grp.vGroups.size(); i++)
			{
				addTo = 0;
				C2Group g = (C2Group) grp.vGroups.elementAt(i);
				for (int j = 0; j < g.vComponents.size(); j++)
				{
					int objidx = ((Integer) g.vComponents.elementAt(j)).intValue();
					if (objidx == grp.vObjects.indexOf(v.o))
					{
						gidx = i;
						break;
					}
					addTo += ((BBModelObject) grp.vObjects.elementAt(objidx)).vVerts.size();
				}
				if (gidx != -1)
					break;
			}

			if (gidx >= 0)
				sinf += "" + (addTo + v.o.vVerts.indexOf(v));
			else
				sinf += "" + v.o.vVerts.indexOf(v);

			ASCObjectEd.aoe.lStatTri.setText(sinf);
		}
		else
		{
			ASCObjectEd.aoe.lStatTri.setText(grp.vSelected.size() + " Points Selected");
		}
	}

	/**
	 * Counts how many corners of f1 appear anywhere in f2, from 0 to 3, ignoring order; (1, 2, 3)
	 * against (2, 3, 4) gives 2.
	 */
	static int vMatch(BBModelFace f1, BBModelFace f2)
	{
		int count = 0;
		if (f1.a == f2.a || f1.a == f2.b || f1.a == f2.c)
			count++;
		if (f1.b == f2.a || f1.b == f2.b || f1.b == f2.c)
			count++;
		if (f1.c == f2.a || f1.c == f2.b || f1.c == f2.c)
			count++;
		return count;
	}

	/**
	 * Writes one actor record for o and, recursively, for its vChildren, closing each record after
	 * its children so nesting follows the tree from buildTree.
	 */
	static void writeActor(BBModelObject o, FileOutputStream fos, BBModelObject oRoot) throws IOException
	{
		// Identity transform: three rows of 1.0f on the diagonal, zero translation
		byte[] bDefault =
				{(byte) 0x3f, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				(byte) 0x3f, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				(byte) 0x3f, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

		fos.write(getInt(0x23)); // tag
		// Size counts the two flag bytes, the name and its terminator; the name swapped below
		// keeps the same length, so this size still fits.
		fos.write(getInt(o.name.length() + 3)); // Object size
		// First byte is 1 when the object has points, 0 for empty objects such as pivots.
		if (o.vVerts.size() > 0)
			fos.write(0x01);
		else
			fos.write(0x00);
		fos.write(0x04);
		// Root names set in the DAT stage and wheel names end in .DAT, so the last three
		// characters become ACT: FRWHEEL.DAT gives FRWHEEL.ACT. A simple car's root ends in .1 and
		// is kept.
		if (o == oRoot || o.name.indexOf("WHEEL") != -1)
		{
			if (o.name.endsWith(".1"))
				fos.write(o.name.getBytes()); // Object Name
			else
			{
				String name = o.name.substring(0, o.name.length() - 3) + "ACT";
				fos.write(name.getBytes()); // Object Name
			}
		}
		else
			fos.write(o.name.getBytes()); // Object Name
		fos.write(0x0);

		fos.write(getInt(0x2b)); // local matrix tag
		fos.write(getInt(0x30)); // local matrix size

		fos.write(bDefault); // default transform

		fos.write(getInt(0x25)); // tag
		fos.write(getInt(0x00));

		// Wheels get a material chunk naming their own material when texture is set, else a fixed
		// default; the size counts the terminator, so the 7-character default gives 8.
		if (o.name.indexOf("WHEEL") != -1)
		{
			if (o.texture > 0)
			{
				// texture is 1-based with 0 meaning none, so texture 3 reads vMats element 2.
				String t1 = ((C2Texture) ASCObjectEd.aoe.vMats.elementAt(o.texture - 1)).name;
				fos.write(getInt(0x26)); // tag
				fos.write(getInt(t1.length() + 1)); // length
				fos.write(t1.getBytes());
				fos.write(0x00);
			}
			else
			{
				fos.write(getInt(0x26)); // tag
				fos.write(getInt(8)); // length
				String tName = "ewheel6";
				fos.write(tName.getBytes());
				fos.write(0x00);
			}
		}

		// Write entry
		if (o.vVerts.size() > 0)
		{
			// The model reference uses o.name unchanged, the same name written in the DAT name
			// chunk, and appears only for objects that have points.
			fos.write(getInt(0x24)); // tag
			fos.write(getInt(o.name.length() + 1)); // length
			fos.write(o.name.getBytes());
			fos.write(0x00);
		}

		// Write children
		if (o.vChildren != null)
		{
			// Children are written inside the parent's record, before its closing tag.
			for (int i = 0; i < o.vChildren.size(); i++)
			{
				BBModelObject obj = (BBModelObject) o.vChildren.elementAt(i);
				writeActor(obj, fos, oRoot);
			}
		}

		// End frame tag
		if (o == oRoot)
		{
			// The root closes with two zero ints, like the end of each DAT object; other records
			// close with tag 0x2A and a zero size.
			fos.write(getInt(0x00));
			fos.write(getInt(0x00));
		}
		else
		{
			fos.write(getInt(0x2A));
			fos.write(getInt(0x00));
		}
	}
}
