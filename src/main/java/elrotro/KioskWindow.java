/*
 * Builds a one-column kiosk form with a prompt, a code field, a print button and a message label.
 * Pressing the button stores the trimmed code in the static userCode, disables the button and runs
 * a UserJobWorker in the background. The components live in static fields so that the static
 * methods showSuccess, showError and userJobWorkerDone can reach the form without a window
 * reference. Each new KioskWindow overwrites those fields, so the static methods act on the most
 * recently built form; before any form exists they would throw NullPointerException.
 */
package elrotro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Kiosk: a customer types the code of a photo and asks for it to be printed.
 */
public class KioskWindow extends JFrame {

	/** The code the customer typed, read by UserJobWorker */
	public static String userCode = "";

	/**
	 * Static, and replaced by each constructor call, so the static message methods reach the
	 * latest form.
	 */
	private static JTextField codeField;
	private static JButton printButton;
	private static JLabel messageLabel;

	public KioskWindow() {
		setTitle("PT Print Station Kiosk");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JLabel prompt = new JLabel("Type the code of your photo:", SwingConstants.CENTER);
		prompt.setFont(new Font("Lucida Grande", Font.BOLD, 24));
		codeField = new JTextField(12);
		codeField.setFont(new Font("Lucida Grande", Font.PLAIN, 28));
		codeField.setHorizontalAlignment(JTextField.CENTER);
		printButton = new JButton("Print My Photo");
		printButton.setFont(new Font("Lucida Grande", Font.BOLD, 20));
		printButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				printButtonActionPerformed(evt);
			}
		});
		messageLabel = new JLabel(" ", SwingConstants.CENTER);
		messageLabel.setFont(new Font("Lucida Grande", Font.BOLD, 20));

		// Zero rows and one column stack the four components top to bottom in equal cells, 10
		// pixels apart.
		JPanel panel = new JPanel(new GridLayout(0, 1, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.add(prompt);
		panel.add(codeField);
		panel.add(printButton);
		panel.add(messageLabel);
		getContentPane().add(panel, BorderLayout.CENTER);
		// pack sizes the frame from its components before it is centred on the screen and shown.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void printButtonActionPerformed(ActionEvent evt) {
		// userCode must be set before execute, since the worker reads it; trimming turns " kid-777
		// " into "kid-777". The button stays disabled until userJobWorkerDone, so one customer
		// cannot start two workers.
		userCode = codeField.getText().trim();
		printButton.setEnabled(false);
		new UserJobWorker().execute();
	}

	public static void showSuccess(String msg) {
		showMessage(msg, Config.GREEN);
	}

	public static void showError(String msg) {
		showMessage(msg, Config.RED);
	}

	private static void showMessage(String msg, Color color) {
		messageLabel.setForeground(color);
		messageLabel.setText(msg);
	}

	/** Ready for the next customer */
	public static void userJobWorkerDone() {
		// Resets what printButtonActionPerformed changed, plus the message.
		codeField.setText("");
		messageLabel.setText(" ");
		printButton.setEnabled(true);
	}
}
