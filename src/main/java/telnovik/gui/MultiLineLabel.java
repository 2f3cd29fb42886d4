/*
 * Canvas that shows a text label over several lines. getPreferredSize measures the text's
 * newline-separated lines in the current font, plus the insets. paint re-wraps the text to the
 * canvas width through TelnoVik.formatString and draws one line per font height.
 */
package telnovik.gui;

import telnovik.util.TelnoVik;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.StringTokenizer;

public class MultiLineLabel extends Canvas {
	String          label = "";
	Insets		ins = new Insets(0,0,0,0);

	public void setText(String text) {
		label = text;
		repaint();
	}

	public String getText() {return label;}

	public void setFont(Font font) {
		super.setFont(font);
		repaint();
	}

	public void setInsets(Insets insets) {ins = insets;}
	public Insets getInsets() {return ins;}

	public Dimension getPreferredSize() {
		Dimension retVal = new Dimension();
		FontMetrics fontMetrics;
		Font font = getFont();

		// If no font is set, 12-point dialog is installed so the text can still be measured.
		if (font == null) {
			setFont(new Font("dialog", Font.PLAIN, 12));
		}
		font = getFont();
		if (font != null && label != null) {
			fontMetrics = getToolkit().getFontMetrics(font);
			String text = new String(label);
			StringTokenizer lines = new StringTokenizer(text, "\n");
			int maxWidth = 0;
			int numlines = 0;

			while (lines.hasMoreTokens()) {
				String currentLine = lines.nextToken();
				int tempLength = fontMetrics.stringWidth(currentLine);

				if (tempLength > maxWidth) maxWidth = tempLength;
				numlines++;
			}

			retVal = new Dimension(maxWidth + ins.left + ins.right, numlines * fontMetrics.getHeight() + ins.top + ins.bottom);
		} else retVal = new Dimension(200,60);

		return retVal;
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		Dimension d = getSize();

		if (g == null || d.width <= 0 || d.height <= 0) return;

                Font f = getFont();
                FontMetrics fontMetrics = getToolkit().getFontMetrics(f);
		String formattedText = TelnoVik.formatString(d.width - (ins.left + ins.right), label, f);
		StringTokenizer lines = new StringTokenizer(formattedText, "\n");
		// Starting at 1 puts the first baseline one line height below the top inset, leaving room
		// above it for the glyphs.
		int curVertPos = 1;

		while (lines.hasMoreTokens()) {
			String curLine = lines.nextToken();

			g.drawString(curLine, ins.left, curVertPos * fontMetrics.getHeight() + ins.top);
			curVertPos++;
		}
	}
}
