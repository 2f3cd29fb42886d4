/*
 * Stacks the text in an MLL across two grid columns above a row of buttons, sizes the box with
 * pack, centres it on the owner and shows it; OK, Cancel and the window's close each end it
 * through dispose.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * A modal box that shows text line by line. Type 1 offers OK and Cancel, any other type OK
 * alone. setVisible in the constructor blocks until the box is closed, and okHit then tells
 * whether OK closed it.
 */
class MessageBox extends Dialog implements WindowListener, ActionListener {

	Button bOk, bCancel;
	boolean okHit = false;
	int width;

	public MessageBox(Frame f, String title, String text, int type) {
		// Width 0 keeps the width that pack computes.
		this(f, title, text, 0, type);
	}

	/**
	 * A width above 0 is the box's width.
	 */
	public MessageBox(Frame f, String title, String text, int width, int type) {

		// Modal, so the final setVisible returns only once dispose has run.
		super(f, title, true);
		// Stored before pack runs, because pack asks getPreferredSize, which reads width.
		this.width = width;
		addWindowListener(this);

		MLL mll = new MLL();
		mll.setText(text);

		bOk = new Button("OK");
		bOk.addActionListener(this);

		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(8, 8, 4, 8);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbl.setConstraints(mll, gbc);
		this.add(mll);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(4, 0, 8, 0);
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weighty = 0;
		// ipadx pads the buttons wider than their labels.
		gbc.ipadx = 25;
		// With Cancel, OK takes column 0 and Cancel column 1; alone, OK spans both columns and the
		// CENTER anchor centres it.
		if (type == 1) {
			bCancel = new Button("Cancel");
			bCancel.addActionListener(this);
			gbc.gridx = 1;
			gbl.setConstraints(bCancel, gbc);
			this.add(bCancel);
			gbc.gridx = 0;
		} else
			gbc.gridwidth = 2;
		gbl.setConstraints(bOk, gbc);
		this.add(bOk);

		pack();
		setLocationRelativeTo(f);
		setVisible(true);
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (width > 0)
			d.width = width;
		return d;
	}

	public void actionPerformed(ActionEvent e) {
		// Only OK sets okHit; Cancel leaves it false.
		okHit = (e.getSource() == bOk);
		dispose();
	}

	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		// Closing the window leaves okHit false, as Cancel does.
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
