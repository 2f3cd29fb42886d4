import telnovik.gui.BorderPanel;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

/**************************************************************************
*Title: Component Edit
*Description: The current component of CarEdImpl.grp, its current point
*and face, and the model's textures
**************************************************************************/

class ASCObjectEd extends Frame
	implements WindowListener, ActionListener, ItemListener, TextListener
{
	static ASCObjectEd aoe;

	// The model's textures; BBModelObject.texture counts from 1 into it, 0 is none
	Vector vMats = new Vector(1);

	// The one component shown when not -1
	int visOnly = -1;

	// One entry per component of CarEdImpl.grp.vObjects
	Choice ch;
	TextField tfName;
	Button bNew, bRemove, bMerge;
	Checkbox cbVisible, cbVisOnly;
	Choice chTexture, chMap;

	Label lPoint, lFace;
	Button bTess;
	// The selection status that CarEdImpl.setSelected writes
	Label lStatTri;
	// Set: a box in a view takes the points of every visible component
	Checkbox cbAllVis;

	List lTextures;
	ImageCanvas icTexture;
	TextField tfTexName, tfTexImage;
	Button bAddTexture;

	/**
	 * Builds the window and shows it to the left of the main window. Nothing is redrawn here:
	 * ASCEd makes this window before its views exist.
	 */
	public ASCObjectEd()
	{
		super("Component Edit");
		aoe = this;
		addWindowListener(this);

		ch = new Choice();
		ch.addItemListener(this);
		tfName = new TextField();
		tfName.addTextListener(this);
		bNew = new Button("New");
		bNew.addActionListener(this);
		bRemove = new Button("Remove");
		bRemove.addActionListener(this);
		bMerge = new Button("Merge");
		bMerge.addActionListener(this);
		cbVisible = new Checkbox("Visible", true);
		cbVisible.addItemListener(this);
		cbVisOnly = new Checkbox("Show only this");
		cbVisOnly.addItemListener(this);
		chTexture = new Choice();
		chTexture.addItemListener(this);
		chMap = new Choice();
		String[] sMaps = new BBModelObject().sMaps;
		for (int i = 0; i < sMaps.length; i++)
			chMap.add(sMaps[i]);
		chMap.addItemListener(this);

		lPoint = new Label();
		lFace = new Label();
		bTess = new Button("Tessellate");
		bTess.addActionListener(this);
		lStatTri = new Label("0 Points Selected");
		cbAllVis = new Checkbox("Select in all visible components");

		lTextures = new List();
		lTextures.addItemListener(this);
		icTexture = new ImageCanvas();
		tfTexName = new TextField();
		tfTexImage = new TextField();
		bAddTexture = new Button("Add");
		bAddTexture.addActionListener(this);

		setLayout(new GridBagLayout());

		BorderPanel bpc = new BorderPanel("Component");
		bpc.setLayout(new GridBagLayout());
		place(bpc, ch, 0, 0, 3, 0);
		place(bpc, new Label("Name:"), 0, 1, 1, 0);
		place(bpc, tfName, 1, 1, 2, 0);
		place(bpc, bNew, 0, 2, 1, 0);
		place(bpc, bRemove, 1, 2, 1, 0);
		place(bpc, bMerge, 2, 2, 1, 0);
		place(bpc, cbVisible, 0, 3, 1, 0);
		place(bpc, cbVisOnly, 1, 3, 2, 0);
		place(bpc, new Label("Texture:"), 0, 4, 1, 0);
		place(bpc, chTexture, 1, 4, 2, 0);
		place(bpc, new Label("Map:"), 0, 5, 1, 0);
		place(bpc, chMap, 1, 5, 2, 0);
		place(this, bpc, 0, 0, 1, 0);

		BorderPanel bps = new BorderPanel("Point and Face");
		bps.setLayout(new GridBagLayout());
		place(bps, lPoint, 0, 0, 2, 0);
		place(bps, lFace, 0, 1, 2, 0);
		place(bps, bTess, 0, 2, 1, 0);
		place(bps, lStatTri, 1, 2, 1, 0);
		place(bps, cbAllVis, 0, 3, 2, 0);
		place(this, bps, 0, 1, 1, 0);

		BorderPanel bpt = new BorderPanel("Textures");
		bpt.setLayout(new GridBagLayout());
		place(bpt, lTextures, 0, 0, 2, 1);
		place(bpt, icTexture, 2, 0, 1, 0);
		place(bpt, new Label("Name:"), 0, 1, 1, 0);
		place(bpt, tfTexName, 1, 1, 2, 0);
		place(bpt, new Label("Image:"), 0, 2, 1, 0);
		place(bpt, tfTexImage, 1, 2, 2, 0);
		place(bpt, bAddTexture, 1, 3, 1, 0);
		place(this, bpt, 0, 2, 1, 1);

		resetTextures();
		showPoint(0);
		showTriangle(0);

		setBounds(0, 20, 400, 640);
		setVisible(true);
	}

	void place(Container c, Component comp, int x, int y, int w, double weighty)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = weighty;
		((GridBagLayout) c.getLayout()).setConstraints(comp, gbc);
		c.add(comp);
	}

	/**
	 * Fills ch from CarEdImpl.grp and selects CarEdImpl.objIdx where it still exists, else the
	 * first component, else none.
	 */
	public void resetComponents()
	{
		if (CarEdImpl.grp != null && CarEdImpl.objIdx < CarEdImpl.grp.vObjects.size())
			selectComponent(CarEdImpl.objIdx);
		else
			selectComponent(0);
	}

	/**
	 * Fills the texture list and the component's texture choice from vMats.
	 */
	public void resetTextures()
	{
		lTextures.removeAll();
		chTexture.removeAll();
		chTexture.add("none");
		for (int i = 0; i < vMats.size(); i++)
		{
			C2Texture t = (C2Texture) vMats.elementAt(i);
			lTextures.add(t.name);
			chTexture.add(t.name);
		}
		icTexture.setImage(null);
		BBModelObject o = CarEdImpl.curObj;
		if (o != null && o.texture < chTexture.getItemCount())
			chTexture.select(o.texture);
	}

	/**
	 * Makes component idx current, with its first point and face. ch is filled again, so it also
	 * shows a component just added.
	 */
	public void selectComponent(int idx)
	{
		BBModelGroup g = CarEdImpl.grp;
		ch.removeAll();
		for (int i = 0; g != null && i < g.vObjects.size(); i++)
			ch.add(((BBModelObject) g.vObjects.elementAt(i)).name);

		CarEdImpl.curObj = null;
		if (idx >= 0 && idx < ch.getItemCount())
		{
			BBModelObject o = (BBModelObject) g.vObjects.elementAt(idx);
			CarEdImpl.objIdx = idx;
			CarEdImpl.curObj = o;
			ch.select(idx);
			tfName.setText(o.name);
			cbVisible.setState(o.visible);
			cbVisOnly.setState(visOnly == idx);
			chMap.select(o.map);
		}
		else
			tfName.setText("");
		resetTextures();
		showPoint(0);
		showTriangle(0);
		CarEdImpl.redraw(false);
	}

	void showPoint(int idx)
	{
		BBModelObject o = CarEdImpl.curObj;
		CarEdImpl.vertIdx = idx;
		CarEdImpl.curVert = null;
		if (o != null && idx >= 0 && idx < o.vVerts.size())
			CarEdImpl.curVert = (BBModelVertex) o.vVerts.elementAt(idx);
		BBModelVertex v = CarEdImpl.curVert;
		lPoint.setText(v == null ? "Point: none" : "Point " + idx + ": " + v.x + ", " + v.y + ", " + v.z);
	}

	void showTriangle(int idx)
	{
		BBModelObject o = CarEdImpl.curObj;
		CarEdImpl.faceIdx = idx;
		CarEdImpl.curFace = null;
		if (o != null && idx >= 0 && idx < o.vFaces.size())
			CarEdImpl.curFace = (BBModelFace) o.vFaces.elementAt(idx);
		BBModelFace f = CarEdImpl.curFace;
		lFace.setText(f == null ? "Face: none" : "Face " + idx + ": " + f.a + " " + f.b + " " + f.c);
	}

	/**
	 * Makes point idx of the current component current and selects it alone.
	 */
	public void selectPoint(int idx)
	{
		showPoint(idx);
		if (CarEdImpl.curVert != null)
		{
			Vector vSel = new Vector(1);
			vSel.addElement(CarEdImpl.curVert);
			CarEdImpl.setSelected(vSel);
		}
		CarEdImpl.redraw(false);
	}

	/**
	 * Makes face idx of the current component current and selects its three points.
	 */
	public void selectTriangle(int idx)
	{
		showTriangle(idx);
		BBModelFace f = CarEdImpl.curFace;
		if (f != null)
		{
			Vector vSel = new Vector(3);
			vSel.addElement(CarEdImpl.curObj.vVerts.elementAt(f.a));
			vSel.addElement(CarEdImpl.curObj.vVerts.elementAt(f.b));
			vSel.addElement(CarEdImpl.curObj.vVerts.elementAt(f.c));
			CarEdImpl.setSelected(vSel);
		}
		CarEdImpl.redraw(false);
	}

	/**
	 * Adds a texture whose image is <car folder>/tiffrgb/<image>.tif.
	 */
	void addTexture()
	{
		C2Texture t = new C2Texture();
		t.name = tfTexName.getText();
		t.image = tfTexImage.getText();
		t.load(CarEdImpl.carPath + "tiffrgb" + File.separator + t.image + ".tif");
		vMats.addElement(t);
		resetTextures();
	}

	// Each control does nothing while no model is open.
	public void actionPerformed(ActionEvent e)
	{
		if (CarEdImpl.grp == null) return;
		Object s = e.getSource();
		if (s == bNew) CarEdImpl.actionNewComponent();
		else if (s == bAddTexture) addTexture();
		else if (CarEdImpl.curObj == null) return;
		else if (s == bRemove)
		{
			CarEdImpl.actionRemoveComponent();
			// The removed component's points leave the selection.
			CarEdImpl.setSelected(new Vector(1));
			CarEdImpl.redraw(true);
		}
		else if (s == bMerge) new ObjectJoin(this);
		else if (s == bTess && CarEdImpl.curFace != null)
		{
			CarEdImpl.actionTessPoly();
			// The current face is gone; the last of its three new faces takes its place.
			selectTriangle(CarEdImpl.curObj.vFaces.size() - 1);
			CarEdImpl.redraw(true);
		}
	}

	public void itemStateChanged(ItemEvent e)
	{
		Object s = e.getSource();
		if (s == lTextures)
		{
			int idx = lTextures.getSelectedIndex();
			if (idx >= 0) icTexture.setImage(((C2Texture) vMats.elementAt(idx)).i);
			return;
		}
		if (CarEdImpl.grp == null) return;
		if (s == ch)
		{
			selectComponent(ch.getSelectedIndex());
			return;
		}
		BBModelObject o = CarEdImpl.curObj;
		if (o == null) return;
		if (s == cbVisible) o.setVisible(cbVisible.getState());
		else if (s == cbVisOnly) visOnly = cbVisOnly.getState() ? CarEdImpl.objIdx : -1;
		else if (s == chTexture) o.texture = chTexture.getSelectedIndex();
		else if (s == chMap) o.map = chMap.getSelectedIndex();
		CarEdImpl.redraw(true);
	}

	// Renames the current component and its entry in ch.
	public void textValueChanged(TextEvent e)
	{
		BBModelObject o = CarEdImpl.curObj;
		if (o == null || o.name.equals(tfName.getText())) return;
		o.name = tfName.getText();
		ch.insert(o.name, CarEdImpl.objIdx);
		ch.remove(CarEdImpl.objIdx + 1);
		ch.select(CarEdImpl.objIdx);
	}

	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	// View > Component Edit shows the window again.
	public void windowClosing(WindowEvent e) { setVisible(false); }
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
