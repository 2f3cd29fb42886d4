package telnovik.gui;

import telnovik.util.TelnoVik;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Shows two components with a splitter between them that the mouse drags. Orientation 0 puts
 * them side by side, 1 one above the other.
 */
public class BBSplitPanel extends Panel implements MouseListener, MouseMotionListener {
	Component a, b;
	int orientation = 0;
	int splitterWidth = 4;
	boolean absoluteResize = false;
	// Where the splitter starts: as a share of the panel, and in pixels
	double share = 0.5;
	int pos = -1;

	public BBSplitPanel(Component a, Component b) {
		this.a = a;
		this.b = b;
		setLayout(null);
		add(a);
		add(b);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setSplitterWidth(int splitterWidth) {
		this.splitterWidth = splitterWidth;
		invalidate();
	}

	public void setAbsoluteResize(boolean absoluteResize) {
		this.absoluteResize = absoluteResize;
	}

	// The length the two components share along the split
	int getSpace() {
		Dimension d = getSize();
		return (orientation == 0 ? d.width : d.height) - splitterWidth;
	}

	/**
	 * With absolute resize the splitter keeps its pixel position when the panel is resized,
	 * otherwise it keeps its share of the panel.
	 */
	public void doLayout() {
		Dimension d = getSize();
		int space = getSpace();
		if (!absoluteResize || pos < 0) pos = (int) (space * share);
		if (pos > space) pos = space;
		if (pos < 0) pos = 0;

		if (orientation == 0) {
			a.setBounds(0, 0, pos, d.height);
			b.setBounds(pos + splitterWidth, 0, space - pos, d.height);
		} else {
			a.setBounds(0, 0, d.width, pos);
			b.setBounds(0, pos + splitterWidth, d.width, space - pos);
		}
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(TelnoVik.getLightBevel(getBackground()));
		if (orientation == 0) g.drawLine(pos + 1, 0, pos + 1, d.height);
		else g.drawLine(0, pos + 1, d.width, pos + 1);
		g.setColor(TelnoVik.getDarkBevel(getBackground()));
		if (orientation == 0) g.drawLine(pos + splitterWidth - 2, 0, pos + splitterWidth - 2, d.height);
		else g.drawLine(0, pos + splitterWidth - 2, d.width, pos + splitterWidth - 2);
	}

	// Only the splitter lies outside both components, so every drag here moves it.
	public void mouseDragged(MouseEvent e) {
		int space = getSpace();
		if (space <= 0) return;
		pos = (orientation == 0 ? e.getX() : e.getY()) - splitterWidth / 2;
		share = (double) pos / space;
		invalidate();
		validate();
		repaint();
	}

	public void mouseMoved(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
}
