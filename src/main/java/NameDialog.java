/*
 * Shows a modal prompt where the label and a text field preset to the passed name each span two
 * columns, with OK and Cancel side by side below; the constructor returns only after dispose.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * A modal dialog that asks for a name. OK or Enter leaves the typed text in name; Cancel or
 * closing the window leaves name null.
 */
class NameDialog extends Dialog implements WindowListener, ActionListener {

	Button bOk, bCancel;
	TextField tfName;
	String name = null;

	public NameDialog(Frame f, String name, String prompt) {

		super(f, "Name", true);
		addWindowListener(this);

		Label l = new Label(prompt);
		// 24 columns set the field's preferred width, which pack uses to size the dialog.
		tfName = new TextField(name, 24);
		// A TextField fires an ActionEvent on Enter, so Enter takes the same path as OK.
		tfName.addActionListener(this);
		bOk = new Button("OK");
		bCancel = new Button("Cancel");
		bOk.addActionListener(this);
		bCancel.addActionListener(this);

		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(4, 4, 0, 4);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbl.setConstraints(l, gbc);
		this.add(l);

		// The same constraints serve the field; only the row changes.
		gbc.gridy = 1;
		gbl.setConstraints(tfName, gbc);
		this.add(tfName);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(4, 0, 5, 0);
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.ipadx = 25;
		gbl.setConstraints(bOk, gbc);
		this.add(bOk);

		gbc.gridx = 1;
		gbl.setConstraints(bCancel, gbc);
		this.add(bCancel);

		pack();
		setLocationRelativeTo(f);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// Any source but Cancel, that is OK or the field's Enter, stores the text; an empty field
		// gives an empty string, not null.
		if (e.getSource() != bCancel)
			name = tfName.getText();
		dispose();
	}

	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		// Disposing here skips actionPerformed, so name stays null.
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
