/*
 * Shows a dialog with three centered lines built from Config values and an OK button that disposes
 * it. The constructor packs it, centers it on the parent and shows it, so creating one is all a
 * caller does; when modal, the constructor returns only after the dialog closes.
 */
package elrotro;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * About the Print Station: name, version and copyright.
 */
public class AboutDialog extends JDialog {

	public AboutDialog(Frame parent, boolean modal) {
		super(parent, "About PT Print Station", modal);

		// Zero rows with one column gives one row per label added.
		JPanel text = new JPanel(new GridLayout(0, 1));
		text.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		text.add(new JLabel("PT Print Station", SwingConstants.CENTER));
		text.add(new JLabel("Version " + Config.VERSION, SwingConstants.CENTER));
		text.add(new JLabel("Copyright " + Config.COPYRIGHT_YEAR, SwingConstants.CENTER));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Dispose frees the window; the instance is not reused afterwards.
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(okButton);

		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}
