/*
 * Asks before quitting: No disposes the dialog and the application keeps running, while Yes logs
 * and ends the process. The constructor shows the dialog itself, and when modal it blocks until a
 * button is pressed or the window is closed.
 */
package elrotro;

import common.CLog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks before the Print Station quits: yes quits, no keeps it running.
 */
public class ConfirmExitDialog extends JDialog {

	public ConfirmExitDialog(Frame parent, boolean modal) {
		super(parent, "Quit Print Station", modal);

		JLabel question = new JLabel("Quit the Print Station? No print jobs are fetched or printed while it is closed.");
		question.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		JButton noButton = new JButton("No");
		noButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JButton yesButton = new JButton("Yes");
		yesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				CLog.log("Quitting Print Station");
				// Ends the JVM with status 0, so nothing after this line runs and no caller sees a
				// return.
				System.exit(0);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(noButton);
		buttons.add(yesButton);

		getContentPane().add(question, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		// Closing from the title bar only hides the dialog, the JDialog default, so it acts like
		// No.
		setVisible(true);
	}
}
