/*
 * Modal dialog that merges other model objects into the one selected in ASCObjectEd.aoe.ch. It
 * lists each object in CarEdImpl.grp.vObjects except the selected one. On Ok, the chosen objects'
 * vertices and faces are appended to the selected object, and the chosen objects are removed from
 * the group and from ASCObjectEd.aoe.ch. Both buttons and closing the window dispose of the
 * dialog.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class ObjectJoin extends Dialog implements WindowListener, ActionListener {

	Button bOk, bCancel;
	Choice cObjects;
	List li = new List();
	/**
	 * Index of the target object in vObjects; the list leaves it out, so list indexes from here on
	 * are one lower than object indexes.
	 */
	int selIdx;

	public ObjectJoin(Frame f) {

		super(f, "Merge with", true);
		// Multiple mode lets several objects be merged in one step.
		li.setMultipleMode(true);
		addWindowListener(this);

		cObjects = new Choice();

		selIdx = ASCObjectEd.aoe.ch.getSelectedIndex();

		for (int i = 0; i < CarEdImpl.grp.vObjects.size(); i++) {
			if (i != selIdx) {
				BBModelObject o = (BBModelObject) CarEdImpl.grp.vObjects.elementAt(i);
				cObjects.add(o.name);
				li.add(o.name);
			}
		}

		bOk = new Button("Ok");
		bCancel = new Button("Cancel");

		bOk.addActionListener(this);
		bCancel.addActionListener(this);

		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);

		Label l = new Label("Select Objects to merge");

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(4, 4, 0, 4);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbl.setConstraints(l, gbc);
		add(l);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(4, 4, 0, 4);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbl.setConstraints(li, gbc);
		this.add(li);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(4, 0, 5, 0);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.ipadx = 25;
		gbc.ipady = 0;
		gbl.setConstraints(bOk, gbc);
		this.add(bOk);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(4, 0, 5, 0);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbl.setConstraints(bCancel, gbc);
		this.add(bCancel);

		setBounds(100, 100, 350, 300);
		// The dialog is modal, so this call blocks until dispose.
		setVisible(true);

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == bOk) {
			// Records undo state before any object is changed.
			CarEdImpl.pushUndo();
			int[] ia = li.getSelectedIndexes();
			BBModelObject o1 = (BBModelObject) CarEdImpl.grp.vObjects.elementAt(selIdx);
			for (int i = 0; i < ia.length; i++) {

				// For example, with selIdx 2 the list shows objects 0, 1, 3 and 4, and list index
				// 2 maps to object 3.
				if (ia[i] >= selIdx)
					ia[i]++; // the list leaves out the selected object
				BBModelObject o2 = (BBModelObject) CarEdImpl.grp.vObjects.elementAt(ia[i]);

				// This is o1's vertex count before this object's vertices are appended, and o2's
				// face indices are shifted by it. With 10 vertices already in o1, face (0,1,2)
				// becomes (10,11,12).
				int ofs = o1.vVerts.size();
				for (int j = 0; j < o2.vVerts.size(); j++)
					o1.addVertex((BBModelVertex) o2.vVerts.elementAt(j));
				for (int j = 0; j < o2.vFaces.size(); j++) {
					// Face objects are changed in place and moved into o1, not copied.
					BBModelFace f = (BBModelFace) o2.vFaces.elementAt(j);
					f.a += ofs;
					f.b += ofs;
					f.c += ofs;
					o1.vFaces.addElement(f);
				}

			}
			// Removes from the end of ia backwards, so with ascending indexes, each removal leaves
			// the indexes still to be removed pointing at the same objects. The same index is
			// removed from ASCObjectEd.aoe.ch, matching how selIdx was taken from it.
			for (int i = ia.length - 1; i >= 0; i--) {
				CarEdImpl.grp.removeObject((BBModelObject) CarEdImpl.grp.vObjects.elementAt(ia[i]));
				ASCObjectEd.aoe.ch.remove(ia[i]);
			}
			// The editor is refreshed only when at least one object was merged.
			if (ia.length > 0) {
				ASCObjectEd.aoe.resetComponents();
				CarEdImpl.redraw(true);
			}
		}
		// Reached for both Ok and Cancel.
		dispose();
	}

	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		dispose();
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}

}
