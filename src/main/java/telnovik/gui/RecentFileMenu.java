package telnovik.gui;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A menu of recently used files, newest first. Choosing an entry sends an ActionEvent whose
 * source is this menu and whose command is the entry's path. The menu is written with its
 * entries; the listeners are not, and are added again after it is read back.
 */
public class RecentFileMenu extends Menu implements ActionListener {
	static final int MAX_FILES = 5;

	transient Vector listeners;

	public RecentFileMenu() {
		super("Recent Files");
	}

	/**
	 * Puts the path at the top, labelled with the given name. A path already listed moves up.
	 */
	public void add(String path, String label) {
		for (int i = getItemCount() - 1; i >= 0; i--) {
			if (getItem(i).getActionCommand().equals(path)) remove(i);
		}
		MenuItem mi = new MenuItem(label);
		mi.setActionCommand(path);
		mi.addActionListener(this);
		insert(mi, 0);
		while (getItemCount() > MAX_FILES) remove(MAX_FILES);
	}

	public void addActionListener(ActionListener l) {
		if (listeners == null) listeners = new Vector(1);
		listeners.addElement(l);
	}

	public void actionPerformed(ActionEvent e) {
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand());
		for (int i = 0; listeners != null && i < listeners.size(); i++)
			((ActionListener) listeners.elementAt(i)).actionPerformed(ae);
	}
}
