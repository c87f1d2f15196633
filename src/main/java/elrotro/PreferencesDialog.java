/*
 * Loads the current settings from CPrefs into form controls, lists the printers from the installed
 * print services, and on Save writes every field back; Cancel disposes without writing. The
 * constructor builds, packs, centers and shows the dialog itself. savePrefs reads the controls
 * kept in the fields, so they must be built before any button can be pressed.
 */
package elrotro;

import common.CLog;
import common.CPrefs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Settings: account, location, printer, prints folder, date folders and how long printed files are kept.
 */
public class PreferencesDialog extends JDialog {

	/**
	 * Controls kept as fields so savePrefs can read their values after the user edits them.
	 */
	private JTextField accountField;
	private JTextField locationField;
	private JComboBox<String> printerCombo;
	private JTextField printsFolderField;
	private JCheckBox dateFolderCheck;
	private JSpinner deleteAfterSpinner;

	public PreferencesDialog(Frame parent, boolean modal) {
		super(parent, "Settings", modal);

		accountField = new JTextField(CPrefs.getStringPref("account"), 20);
		locationField = new JTextField(CPrefs.getStringPref("location"), 20);
		printerCombo = new JComboBox<String>();
		// Null flavor and attributes ask for every installed print service; only their names go
		// into the list.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			printerCombo.addItem(service.getName());
		}
		// The combo is not editable, so a saved name missing from the list leaves the first
		// printer selected, and Save would then store that first name.
		printerCombo.setSelectedItem(CPrefs.getStringPref("printer_name"));
		// The "Not Set!" placeholder, matched in any case, is shown as
		// Config.DEFAULT_PRINTS_FOLDER.
		printsFolderField = new JTextField(CPrefs.getStringPref("printsfolder").equalsIgnoreCase("Not Set!") ? Config.DEFAULT_PRINTS_FOLDER : CPrefs.getStringPref("printsfolder"), 20);
		dateFolderCheck = new JCheckBox("Save prints in a folder for each day", CPrefs.getBoolPref("usedatefolder"));
		// Range 0 to 3650 in steps of 1; a saved value outside it makes SpinnerNumberModel throw
		// IllegalArgumentException and the dialog is not built.
		deleteAfterSpinner = new JSpinner(new SpinnerNumberModel(CPrefs.getIntPref("deleteafter"), 0, 3650, 1));

		// Two columns with 8-pixel gaps pair each label with its control; rows grow as pairs are
		// added.
		JPanel form = new JPanel(new GridLayout(0, 2, 8, 8));
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		form.add(new JLabel("Account:"));
		form.add(accountField);
		form.add(new JLabel("Location:"));
		form.add(locationField);
		form.add(new JLabel("Printer:"));
		form.add(printerCombo);
		form.add(new JLabel("Prints Folder:"));
		form.add(printsFolderField);
		form.add(new JLabel("Date Folder:"));
		form.add(dateFolderCheck);
		form.add(new JLabel("Keep Printed Files (days, 0 deletes at once):"));
		form.add(deleteAfterSpinner);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Save writes first, then closes, so the values are read while the controls still
				// hold them.
				savePrefs();
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(cancelButton);
		buttons.add(saveButton);

		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	private void savePrefs() {
		// Trimmed text such as "C:\prints " becomes "C:\prints\" on Windows.
		String folder = printsFolderField.getText().trim();
		// Callers append file names to the prints folder
		if (!folder.endsWith(File.separator))
			folder += File.separator;
		CPrefs.setStringPref("account", accountField.getText().trim());
		CPrefs.setStringPref("location", locationField.getText().trim());
		// Null when no print service exists; the stored printer name is then left as it was.
		if (printerCombo.getSelectedItem() != null)
			CPrefs.setStringPref("printer_name", (String) printerCombo.getSelectedItem());
		CPrefs.setStringPref("printsfolder", folder);
		CPrefs.setBoolPref("usedatefolder", dateFolderCheck.isSelected());
		try {
			// Take a number that is still being typed
			deleteAfterSpinner.commitEdit();
		} catch (ParseException e) {
			// After a failed parse the spinner still holds its last valid value, which is what
			// gets saved below.
			CLog.log("Keep Printed Files is not a number, keeping " + deleteAfterSpinner.getValue());
		}
		// The model was built from an int, so its value is an Integer and the cast holds.
		CPrefs.setIntPref("deleteafter", (Integer) deleteAfterSpinner.getValue());
		CLog.log("Settings saved");
	}
}
