/*
 * A modal dialog that edits the shared group table in CarEdImpl.grp: it creates, renames, deletes
 * and links groups, and moves model objects between an ungrouped list and the selected group's
 * contents. Objects are held as Integer indices into CarEdImpl.grp.vObjects. vUng keeps the
 * ungrouped indices in the same order as lUnused, and the selected group's vComponents lines up
 * with lContents. The constructor builds the layout, fills the lists through initUI and shows the
 * dialog. The listener methods then change the group objects directly, so edits take effect with
 * no separate save step.
 */
import telnovik.gui.BorderPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextListener;
import java.awt.event.WindowListener;
import java.util.Vector;

/**************************************************************************
*Title: Component Group Dialog
**************************************************************************/

public class ComponentGroup extends java.awt.Dialog implements
  WindowListener, ActionListener, TextListener, ItemListener
{
   /**
    * lGroups lists vGroups in the same order, so its selected index is also the vGroups index that
    * every handler uses.
    */
   java.awt.List lGroups, lContents, lUnused;
   java.awt.Button bAdd, bRemove, bGAdd, bGRemove, bDone;
   //TextBox for entering group name
   java.awt.TextField tfName;
   java.awt.Checkbox cbMaster;
   //DropDown list for selecting other groups to link to
   java.awt.Choice cLink; 
   /**
    * Integer indices of objects that no group holds, kept parallel to lUnused so that one index
    * addresses both.
    */
   Vector vUng;

   //constructor
   public ComponentGroup(java.awt.Frame f, int cmp)
   {
      // The true argument makes the dialog modal, so the setVisible call at the end of this
      // constructor blocks until the dialog is disposed.
      super(f, "Group Components", true);
      this.addWindowListener(this);
      lGroups = new java.awt.List();
      lGroups.addItemListener(this);
      lContents = new java.awt.List();
      lUnused = new java.awt.List();
      bAdd = new java.awt.Button("+");
      bAdd.addActionListener(this);
      bRemove = new java.awt.Button("X");
      bRemove.setBackground(java.awt.Color.red);
      bRemove.addActionListener(this);
      tfName = new java.awt.TextField();
      tfName.addTextListener(this);
      bGAdd = new java.awt.Button(">");
      bGAdd.addActionListener(this);
      bGRemove = new java.awt.Button("<");
      bGRemove.addActionListener(this);
      bDone = new java.awt.Button("Done");
      bDone.addActionListener(this);
      cbMaster = new java.awt.Checkbox("Is Master Group");
      cbMaster.addItemListener(this);
      cLink = new java.awt.Choice();
      cLink.addItemListener(this);

      // One constraints object is reused for every component, so each block below sets every field
      // again rather than inherit values from the component placed before it.
      GridBagConstraints gbc = new GridBagConstraints(); 
      GridBagLayout gbl = new GridBagLayout(); 
      this.setLayout(gbl);
      //BEGIN Unused components list panel
      BorderPanel bpu = new BorderPanel("Ungrouped Components");
      bpu.setLayout(new java.awt.BorderLayout());
      bpu.add(lUnused, java.awt.BorderLayout.CENTER);
      // Outer grid: column 0 holds this panel over rows 0 to 2, column 1 holds the two move
      // buttons in rows 1 and 2, and column 2 holds the groups panel, then contents, then Done.
      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.BOTH; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 0; 
      gbc.gridy = 0; 
      gbc.gridwidth = 1;
      gbc.gridheight = 3;
      gbc.weightx = 1.0; 
      gbc.weighty = 1.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gbl.setConstraints(bpu, gbc);
      this.add(bpu);
      //END Unused components list panel

      //BEGIN Groups panel
      BorderPanel bpg = new BorderPanel("Groups");
      GridBagLayout gblc = new GridBagLayout();
      bpg.setLayout(gblc);
      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.BOTH; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 0; 
      gbc.gridy = 0; 
      gbc.gridwidth = 2;
      gbc.gridheight = 2;
      gbc.weightx = 1.0; 
      gbc.weighty = 1.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      // Inside the groups panel the list takes a two-by-two block, the add and remove buttons
      // stack in column 2 beside it, and rows 2 to 4 hold the name, master flag and link controls.
      gblc.setConstraints(lGroups, gbc);
      bpg.add(lGroups);
      //Add group button
      gbc.anchor = gbc.CENTER;
      gbc.fill = gbc.NONE; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 2; 
      gbc.gridy = 0; 
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0; 
      gbc.weighty = 1.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gblc.setConstraints(bAdd, gbc);
      bpg.add(bAdd);

      gbc.anchor = gbc.CENTER;
      gbc.fill = gbc.NONE; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 2; 
      gbc.gridy = 1; 
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0; 
      gbc.weighty = 1.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gblc.setConstraints(bRemove, gbc);
      bpg.add(bRemove);

      java.awt.Label lName = new java.awt.Label("Name:");
      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.HORIZONTAL; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 0; 
      gbc.gridy = 2; 
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0; 
      gbc.weighty = 0.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gblc.setConstraints(lName, gbc);
      bpg.add(lName);
      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.HORIZONTAL; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 1; 
      gbc.gridy = 2; 
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.weightx = 1.0; 
      gbc.weighty = 0.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gblc.setConstraints(tfName, gbc);
      bpg.add(tfName);
      //cbMaster check box
      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.HORIZONTAL; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 0; 
      gbc.gridy = 3; 
      gbc.gridwidth = 3;
      gbc.gridheight = 1;
      gbc.weightx = 1.0; 
      gbc.weighty = 0.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gblc.setConstraints(cbMaster, gbc);
      bpg.add(cbMaster);
      //cLink, choice to select what group to link to
      java.awt.Label lLink = new java.awt.Label("Link to:");
      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.HORIZONTAL; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 0; 
      gbc.gridy = 4; 
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0; 
      gbc.weighty = 0.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gblc.setConstraints(lLink, gbc);
      bpg.add(lLink);
      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.HORIZONTAL; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 1; 
      gbc.gridy = 4; 
      gbc.gridwidth = 2;
      gbc.gridheight = 1;
      gbc.weightx = 1.0; 
      gbc.weighty = 0.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gblc.setConstraints(cLink, gbc);
      bpg.add(cLink);

      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.BOTH; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 2; 
      gbc.gridy = 0; 
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0; 
      gbc.weighty = 1.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      // The groups panel sits at column 2, row 0 of the outer grid, directly above the contents
      // panel.
      gbl.setConstraints(bpg, gbc);
      this.add(bpg);
      //END Groups panel
      
      //Center group buttons
      gbc.anchor = gbc.CENTER;
      gbc.fill = gbc.NONE; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 1; 
      gbc.gridy = 1; 
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0; 
      gbc.weighty = 1.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gbl.setConstraints(bGAdd, gbc);
      this.add(bGAdd);

      gbc.anchor = gbc.CENTER;
      gbc.fill = gbc.NONE; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 1; 
      gbc.gridy = 2; 
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0.0; 
      gbc.weighty = 1.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gbl.setConstraints(bGRemove, gbc);
      this.add(bGRemove);

      //BEGIN Contents list panel
      BorderPanel bpc = new BorderPanel("Contents");
      bpc.setLayout(new java.awt.BorderLayout());
      bpc.add(lContents, java.awt.BorderLayout.CENTER);
      gbc.anchor = gbc.WEST;
      gbc.fill = gbc.BOTH; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 2; 
      gbc.gridy = 1; 
      gbc.gridwidth = 1;
      gbc.gridheight = 2;
      gbc.weightx = 1.0; 
      gbc.weighty = 1.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gbl.setConstraints(bpc, gbc);
      this.add(bpc);
      //END Contents list panel
      
      //Done button
      gbc.anchor = gbc.CENTER;
      gbc.fill = gbc.NONE; 
      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 2; 
      gbc.gridy = 3; 
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0; 
      gbc.weighty = 0.0; 
      gbc.ipadx = 0; 
      gbc.ipady = 0; 
      gbl.setConstraints(bDone, gbc);
      this.add(bDone);
      // initUI must run after every widget exists, because it fills the lists and calls
      // selectGroup, which writes to tfName, cLink and cbMaster.
      initUI();

      setBounds(250, 250, 500, 460);
      // Because the dialog is modal, this call returns only after Done or the window's close box
      // disposes it.
      setVisible(true);
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == bDone)
      {
         this.dispose();
      }
      else if (e.getSource() == bAdd)
      { //Add new group
         C2Group g = new C2Group();
         CarEdImpl.grp.vGroups.addElement(g);
         // Appending keeps cLink in step with resetLinks: the new group is at vGroups position
         // size - 1, which is choice position size after the MASTER entry.
         cLink.add(g.name);
         lGroups.add(g.name);
         //Select the new group
         selectGroup(CarEdImpl.grp.vGroups.size() - 1);
         // Selects characters 0 to 8 of the name and moves focus to the field, so typing replaces
         // that selection.
         tfName.select(0, 8);
         tfName.requestFocus();
      }
      else if (e.getSource() == bRemove)
      {
         //Remove the selected group
         int gidx = lGroups.getSelectedIndex();
         if (gidx == -1) return;
         C2Group g = (C2Group) CarEdImpl.grp.vGroups
         .elementAt(lGroups.getSelectedIndex());
         // The deleted group's objects go to the end of both lUnused and vUng, which keeps the two
         // parallel.
         for (int i = 0; i < g.vComponents.size(); i++)
         {
            Object o = g.vComponents.elementAt(i);
            lUnused.add(getName(o));
            vUng.addElement(o);
         }
         //Change the link of groups that linked to this group
         for (int i = 0; i < CarEdImpl.grp.vGroups.size(); i++)
         {
            g = (C2Group) CarEdImpl.grp.vGroups.elementAt(i);
            // Link 0 is the MASTER entry and is never shifted. Group gidx is link gidx + 1.
            if (g.link > 0)
            {
               // Example: deleting gidx 1, whose link value is 2, turns a link of 3 into 2 and a
               // link of 2 into 0, and leaves a link of 1 unchanged.
               if (g.link > gidx + 1) g.link--;
               //if linked to the group being removed reset to master
               else if (g.link == gidx + 1) g.link = 0;
            }
         }
         CarEdImpl.grp.vGroups.removeElementAt(gidx);
         lGroups.remove(gidx);
         // The choice is rebuilt from the shortened vGroups, so its positions match the renumbered
         // link values.
         resetLinks();
         // If groups remain, the first is shown. Otherwise the contents list and name field are
         // cleared, so the deleted group's data does not stay on screen.
         if (CarEdImpl.grp.vGroups.size() > 0)
            selectGroup(0);
         else
         {
            lContents.removeAll();
            tfName.setText("");
         }
      }
      else if (e.getSource() == bGAdd)
      { //Add the selected unused component to the group
        //There needs to be at least one group
         if (CarEdImpl.grp.vGroups.size() > 0)
         {
            // vUng and lUnused share indices, so the same fidx removes the object from both.
            int fidx = lUnused.getSelectedIndex();
            if (fidx == -1) return;
            C2Group g = (C2Group) CarEdImpl.grp.vGroups
            .elementAt(lGroups.getSelectedIndex());
            Object o = vUng.elementAt(fidx);
            vUng.removeElementAt(fidx);
            lUnused.remove(fidx);
            lContents.add(getName(o));
            // The moved entry is selected in its new list, so the opposite arrow button can move
            // it straight back.
            lContents.select(lContents.getItemCount() - 1);
            g.vComponents.addElement(o);
         }
      }
      else if (e.getSource() == bGRemove)
      { //Remove the selected component from the group
        //There needs to be at least one group
         if (CarEdImpl.grp.vGroups.size() > 0)
         {
            int fidx = lContents.getSelectedIndex();
            if (fidx == -1) return;
            C2Group g = (C2Group) CarEdImpl.grp.vGroups
            .elementAt(lGroups.getSelectedIndex());
            // selectGroup fills lContents in vComponents order, so fidx indexes the group's vector
            // as well as the list.
            Object o = g.vComponents.elementAt(fidx);
            g.vComponents.removeElementAt(fidx);
            lContents.remove(fidx);
            lUnused.add(getName(o));
            lUnused.select(lUnused.getItemCount() - 1);
            vUng.addElement(o);
         }
      }
   }

   /**
    * The argument must be an Integer index into CarEdImpl.grp.vObjects; any other type fails the
    * cast with a ClassCastException.
    */
   String getName(Object objIndex)
   {
      int index = ((Integer) objIndex).intValue();
      BBModelObject o = (BBModelObject)
      CarEdImpl.grp.vObjects.elementAt(index);
      return o.name;
   }

   public void initUI()
   { //Initialize this dialog based on the current objects and groups
      lGroups.removeAll();
      //Create a list of all unused components
      vUng = new Vector(1);
      // Every object index from 0 to size - 1 starts out as ungrouped. The loop below strikes out
      // the indices that some group holds, and what remains is the ungrouped set.
      for (int i = 0; i < CarEdImpl.grp.vObjects.size(); i++)
      {
         vUng.addElement(new Integer(i));
      }
      //Create a list of all groups
      resetLinks();
      for (int i = 0; i < CarEdImpl.grp.vGroups.size(); i++)
      {
         C2Group g = (C2Group) CarEdImpl.grp.vGroups.elementAt(i);
         lGroups.add(g.name);
         //Remove all components in the group from the unused list
         for (int j = 0; j < g.vComponents.size(); j++)
         {
            // Integer.equals compares values, so a group's stored index matches the new Integer
            // made for the same object. The break means only the first match is removed.
            for (int k = 0; k < vUng.size(); k++)
               if (vUng.elementAt(k).equals(g.vComponents.elementAt(j)))
               {
                  vUng.removeElementAt(k);
                  k--;
                  break;
               }
         }
      }
      //Populate the unused components list
      for (int k = 0; k < vUng.size(); k++)
         lUnused.add(getName(vUng.elementAt(k)));
      // The first group is shown only when one exists, because selectGroup reads vGroups at the
      // given index without a bounds check.
      if (CarEdImpl.grp.vGroups.size() > 0)
         selectGroup(0); //Select the first group
   }

   public void itemStateChanged(ItemEvent e)
   {
      if (e.getSource() == cbMaster)
      {
         if (lGroups.getSelectedIndex() == -1) return;
         // Checking the box clears the flag on every group first, so at most one group is master
         // through this path. Unchecking clears only the selected group.
         if (cbMaster.getState())
         { //Reset all other groups isMaster to false
            for (int i = 0; i < CarEdImpl.grp.vGroups.size(); i++)
            {
               C2Group g = (C2Group) CarEdImpl.grp.vGroups.elementAt(i);
               g.isMaster = false;
            }
         }
         C2Group g = (C2Group) CarEdImpl.grp.vGroups
         .elementAt(lGroups.getSelectedIndex());
         g.isMaster = cbMaster.getState();
      }
      else if (e.getSource() == lGroups)
      {
         int gidx = lGroups.getSelectedIndex();
         if (gidx == -1) return;
         selectGroup(gidx);
      }
      else if (e.getSource() == cLink)
      {
         if (lGroups.getSelectedIndex() == -1) return;
         int idx = cLink.getSelectedIndex();
         C2Group g = (C2Group) CarEdImpl.grp.vGroups
         .elementAt(lGroups.getSelectedIndex());
         // The choice position is stored unchanged: 0 means MASTER, and n means vGroups position n
         // - 1.
         g.link = idx;
      }
   }

   /**
    * Every group is listed, the master group too, so Choice position i + 1 is vGroups position i.
    */
   public void resetLinks()
   {
      cLink.removeAll();
      //Add master to the linked list
      cLink.add("MASTER (default)");
      for (int i = 0; i < CarEdImpl.grp.vGroups.size(); i++)
      {
         C2Group g = (C2Group) CarEdImpl.grp.vGroups.elementAt(i);
         cLink.add(g.name);
      }
   }

   /**
    * Copies the group at idx into every editing widget. cLink must already list all groups,
    * because g.link is used directly as a choice position.
    */
   public void selectGroup(int idx)
   {
      C2Group g = (C2Group) CarEdImpl.grp.vGroups.elementAt(idx);
      lGroups.select(idx);
      cLink.select(g.link);
      tfName.setText(g.name);
      // Contents are rebuilt in vComponents order, which the move handlers rely on when they use
      // one index for both the list and the vector.
      lContents.removeAll();
      for (int i = 0; i < g.vComponents.size(); i++)
         lContents.add(getName(g.vComponents.elementAt(i)));
      cbMaster.setState(g.isMaster);
   }

    //TextEvent
   public void textValueChanged(java.awt.event.TextEvent e)
   {
      int gidx = lGroups.getSelectedIndex();
      if (gidx == -1) return;
      C2Group g = (C2Group) CarEdImpl.grp.vGroups
      .elementAt(lGroups.getSelectedIndex());
      // Each keystroke renames the group object at once, so there is no separate confirm step.
      g.name = tfName.getText();
      lGroups.replaceItem(tfName.getText(), gidx);
      // The link list shows the new name too, with the group's own link still chosen.
      resetLinks();
      cLink.select(g.link);
      // replaceItem removes the entry and adds it again, which can drop the selection. Selecting
      // it again keeps later handlers pointed at this group.
      lGroups.select(gidx);
   }

    //WindowEvents
   public void windowActivated(java.awt.event.WindowEvent e)
   {
   }

   public void windowClosed(java.awt.event.WindowEvent e)
   {
   }

   /**
    * Closing the window disposes the dialog just as Done does. Nothing is rolled back, because
    * every edit already went into the group objects.
    */
   public void windowClosing(java.awt.event.WindowEvent e)
   {
      this.dispose();
   }

   public void windowDeactivated(java.awt.event.WindowEvent e)
   {
   }

   public void windowDeiconified(java.awt.event.WindowEvent e)
   {
   }

   public void windowIconified(java.awt.event.WindowEvent e)
   {
   }

   public void windowOpened(java.awt.event.WindowEvent e)
   {
   }
}
