/*
 * Shows the Terms of Use in a read-only wrapped text area with Decline and Accept. Decline logs
 * and ends the process; Accept stores Config.VERSION under "termsofuse", disposes the dialog and
 * calls ElroTro.start(). The dialog has no owner and is modeless, so its constructor returns at
 * once and start runs later from the Accept handler.
 */
package elrotro;

import common.CLog;
import common.CPrefs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Terms of Use, shown until they are accepted for this version.
 */
public class TOUDialog extends JDialog {

	/**
	 * Built once when the class loads, with the version text fixed into it.
	 */
	private static final String TERMS = "PT Print Station " + Config.VERSION + " - Terms of Use\n\n"
			+ "The Print Station fetches your location's print jobs from the print service, "
			+ "downloads each photo to this computer and prints it on the printer chosen in Settings. "
			+ "Printed photos are kept on this computer for the days set in Settings.\n\n"
			+ "Print only photos that you have the right to print. "
			+ "Accept to use the Print Station, or Decline to quit.";

	public TOUDialog() {
		setTitle("Terms of Use");
		// Closing from the title bar only disposes the dialog, so neither start nor exit is
		// called.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JTextArea termsText = new JTextArea(TERMS, 12, 40);
		termsText.setEditable(false);
		termsText.setLineWrap(true);
		termsText.setWrapStyleWord(true);
		termsText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JButton declineButton = new JButton("Decline");
		declineButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				CLog.log("Terms of Use declined");
				System.exit(0);
			}
		});
		JButton acceptButton = new JButton("Accept");
		acceptButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				CLog.log("Terms of Use accepted");
				// Records the version whose terms were accepted before the window goes away and
				// the station starts.
				CPrefs.setStringPref("termsofuse", Config.VERSION);
				dispose();
				// Runs on the Swing event thread, inside the button handler.
				ElroTro.start();
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(declineButton);
		buttons.add(acceptButton);
		getContentPane().add(new JScrollPane(termsText), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		// With no parent, a null reference centers the dialog on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
