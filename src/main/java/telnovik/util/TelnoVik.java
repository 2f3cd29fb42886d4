/*
 * Static AWT helpers: a default Toolkit fetched on first use for font metrics and font lists, a
 * default font, bevel colours derived from a base colour, and a word wrapper that fits text to a
 * pixel width. formatString measures through getFontMetrics, so it shares the same cached Toolkit.
 */
package telnovik.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

public class TelnoVik {
    static Toolkit toolkit;
    static long	   doubleClickThreshold = 350;

    public static String getVersion() {
	return new String("TelnoVik v.1.0 beta 6 (c) 1997,1998 Jane Q. Sample");
    }

    public static Toolkit getToolkit() {
	toolkit = Toolkit.getDefaultToolkit();
	return toolkit;
    }

    public static FontMetrics getFontMetrics(Font f) {
	if (TelnoVik.toolkit == null) TelnoVik.getToolkit();
	return TelnoVik.toolkit.getFontMetrics(f);
    }

    public static String[] getFontList() {
	if (TelnoVik.toolkit == null) TelnoVik.getToolkit();
	return TelnoVik.toolkit.getFontList();
    }

    public static Font getDefaultFont() {
	return new Font("Dialog", Font.PLAIN, 12);
    }

    public static void setDoubleClickThreshold(long threshold) {}

    public static long getDoubleClickThreshold() {
	return TelnoVik.doubleClickThreshold;
    }

    /**
     * Each channel is raised by 70, unless it is already 185 or more, in which case it is set to
     * 255. For example, (100, 200, 30) becomes (170, 255, 100), and the largest raised value, 184,
     * becomes 254.
     */
    public static Color getLightBevel(Color normal) {
	int r = normal.getRed();
	int g = normal.getGreen();
	int b = normal.getBlue();

	if (r < 185) r += 70;
	else r = 255;

	if (g < 185) g += 70;
	else g = 255;

	if (b < 185) b += 70;
	else b = 255;

	return new Color(r,g,b);
    }

    public static Color getDarkBevel(Color normal) {

	return normal.darker();
    }

    /**
     * Wraps greedily. For each output line it moves the break from space to space while the prefix
     * stays narrower than width, but it cuts at a newline that comes before that space. The line
     * is appended with a newline, and the text after the break character is scanned again.
     */
    public static String formatString(int width, String original, Font f) {
        boolean	moreToFormat = true;
        FontMetrics fm = TelnoVik.getFontMetrics(f);
        String formattedString = new String("");
        String wrapText = new String(original);

        while (moreToFormat == true) {
	    int nextBreak, nextSpace = 0, nextCR;
	    nextBreak = -1;
	    nextCR = wrapText.indexOf("\n");
	    
	    while (true) {
		nextSpace = wrapText.indexOf(" ",nextBreak + 1);

		int stringWidth = -1;

		if (nextSpace != -1) {
		    stringWidth = fm.stringWidth(wrapText.substring(0,nextSpace));
		} else {
		    nextSpace = wrapText.length();
		    stringWidth = fm.stringWidth(wrapText.substring(0,nextSpace));
		    
		    if (stringWidth < width) nextBreak = nextSpace;
		    
		    break;
		}
		
		if (stringWidth < width && nextSpace > nextCR && nextCR > -1) {
		    nextBreak = nextCR;
		    nextSpace = nextCR;
		    break;
		}
		
		if (stringWidth < width) nextBreak = nextSpace;
		else {
		    if (nextBreak == 0) nextBreak = nextSpace;
		    break;
		}
	    }
	    
	    // A first word wider than width has no fitting space, so the line ends at that word and
	    // overflows instead of stopping the loop.
	    if (nextBreak == -1) nextBreak = nextSpace;
	    
	    if (nextBreak > nextCR && nextCR > -1) {
		formattedString +=  wrapText.substring(0,nextCR + 1);
		wrapText = wrapText.substring(nextCR + 1, wrapText.length());
	    } else if (nextBreak > -1) {
		formattedString += wrapText.substring(0,nextBreak) + "\n";
		if (nextBreak + 1 < wrapText.length()) wrapText = wrapText.substring(nextBreak + 1, wrapText.length());
		else moreToFormat = false;
	    } else if (nextSpace == -1 && nextCR == -1) {
		formattedString += wrapText;
		moreToFormat = false;
	    } else if (nextCR > -1) {
		formattedString += wrapText.substring(0, nextCR + 1);
		wrapText = wrapText.substring(nextCR + 1, wrapText.length());
	    }
	}
        
        return formattedString;
    }
}
