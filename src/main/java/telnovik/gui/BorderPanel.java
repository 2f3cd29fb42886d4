package telnovik.gui;

import telnovik.util.TelnoVik;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel with an etched border and a title round its components.
 */
public class BorderPanel extends Panel {
	String title;

	public BorderPanel(String title) {
		this.title = title;
	}

	FontMetrics getMetrics() {
		Font f = getFont();
		if (f == null) f = TelnoVik.getDefaultFont();
		return TelnoVik.getFontMetrics(f);
	}

	// The top inset leaves room for the title, the others for the border.
	public Insets getInsets() {
		return new Insets(getMetrics().getHeight() + 2, 8, 8, 8);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		FontMetrics fm = getMetrics();
		int y = fm.getHeight() / 2;

		g.setColor(TelnoVik.getDarkBevel(getBackground()));
		g.drawRect(2, y, d.width - 6, d.height - y - 4);
		g.setColor(TelnoVik.getLightBevel(getBackground()));
		g.drawRect(3, y + 1, d.width - 6, d.height - y - 4);

		// The title interrupts the top edge of the border.
		g.setColor(getBackground());
		g.fillRect(8, 0, fm.stringWidth(title) + 6, fm.getHeight());
		g.setColor(getForeground());
		g.drawString(title, 11, fm.getAscent());
	}
}
