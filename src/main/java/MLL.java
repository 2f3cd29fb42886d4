/*
 * Shows multi-line text in a Panel as a column of AWT Labels, one per line. setText splits the
 * text on newlines, replaces any earlier labels, and stacks the new ones in a GridBagLayout.
 * getPreferredSize then sizes the panel from the widest line and the number of lines.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;
import java.util.Vector;

class MLL extends Panel
{

  String text;
  Vector vLabels;

  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public Dimension getPreferredSize()
  {
    int h = 0;
    int w = 0;
    // Before the first setText there are no labels, so a fixed 100 by 20 is reported.
    if (vLabels == null) return new Dimension(100,20);
    Font f = getFont();
  
    // Falls back to a plain 12-point dialog font when the panel has no font set or inherited.
    if (f == null)
      f = new Font("dialog", 0, 12);
    FontMetrics fm = this.getToolkit().getFontMetrics(f);
    for (int i=0;i<vLabels.size();i++) {
      if (w<fm.stringWidth(((Label)vLabels.elementAt(i)).getText()))
        w = fm.stringWidth(((Label)vLabels.elementAt(i)).getText());
    }
    // The width is the widest line, and each line takes the font height plus 5 pixels,
    // or more where the Labels' peers ask for more (they pad their text).
    h=(fm.getHeight()+5)*vLabels.size();
    Dimension d = super.getPreferredSize();
    
    return new Dimension(Math.max(w,d.width),Math.max(h,d.height));
  }

  public void setText(String text) {
    setText(text,false);
  }

  public void setText(String text,boolean center)
  {

    this.text = text;
    removeAll();
    vLabels = new Vector(1);

    // StringTokenizer skips empty tokens, so blank lines and a trailing newline produce no Label;
    // "a\n\nb" gives two labels.
    StringTokenizer st = new StringTokenizer(text, "\n");
    while (st.hasMoreTokens()) {
      vLabels.addElement(new Label(st.nextToken()));
      if (center) ((Label)vLabels.elementAt(vLabels.size()-1)).setAlignment(Label.CENTER);
    }

    GridBagConstraints gbc = new GridBagConstraints();
    GridBagLayout gbl = new GridBagLayout();
    this.setLayout(gbl);
    for (int i = 0; i < vLabels.size(); i++) {
      // Each label fills its row horizontally with weight 1, so every line gets the panel's full
      // width, and row i holds line i.
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 0, 0, 0);
      gbc.gridx = 0;
      gbc.gridy = i;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1;
      gbc.weighty = 0;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbl.setConstraints((Component)vLabels.elementAt(i), gbc);
      this.add((Component)vLabels.elementAt(i));
    }

  }

}
