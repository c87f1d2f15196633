/*
 * Builds and shows the main Swing status window, then starts three background SwingWorkers: the
 * print worker, the print image worker and the monitor. Each worker is held in a static field.
 * Each start method creates a new worker only when none exists or the previous one has finished,
 * so repeated calls never run two side by side. The labels and status area are also static, and
 * initComponents assigns them. This lets static callers such as a worker's process() reach them
 * through updateStatus once a window has been constructed. main sets the look and feel and then
 * hands off to ElroTro.main on the event thread; that method sets up the log folder, preferences
 * and Terms of Use check before any window is built.
 */
package elrotro;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;

import common.CFile;
import common.CLog;
import common.CPrefs;
import common.CSource;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * GUI class for Print Station
 */

public class ElroTroWindow extends JFrame {

	//Workers
	protected static PrintWorker pw;
	/**
	 * Kept so startPrintImageWorker can tell whether the previous image worker is still running;
	 * printTestImage depends on that check.
	 */
	private static PrintImageWorker piw;
        
        /**
         * Same role as pw and piw, for the monitor worker started last by the constructor.
         */
        private static PrintWorkerMonitor pwm;

	/**
	 * Static so the static updateStatus can reach it; it is null until initComponents has run, and
	 * a second window would replace the first window's labels.
	 */
	private static JLabel accountLabel;
	private JMenu fileMenu;
	private JButton jButton1;
	private JLabel jLabel1;
	private JLabel jLabel12;
	private JLabel jLabel3;
	private JLabel jLabel6;
	private JMenuBar jMenuBar1;
	private JMenuItem jMenuItem1;
        private JMenuItem jMenuItem2;
	private JScrollPane jScrollPane1;
        private JButton kioskButton;
	private static JLabel locationLabel;
	private static JLabel mainTitle;
	/**
	 * Receives the text passed to updateStatus; it starts with "Starting up..." until the first
	 * status message arrives.
	 */
	private static JTextArea statusTextArea;
	private static JLabel versionLabel;

	/** Creates the Print Station window and starts the workers */
	public ElroTroWindow() {

		// Must come first: it assigns the static labels that checkLicense and later status updates
		// write to, so calling either one earlier would fail on a null label.
		initComponents();
		// pack() inside initComponents has already sized the frame, so centering on the screen
		// (null) uses the final size.
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		// Only overwrites the "0.0.0" placeholder version text that initComponents set.
		checkLicense();
                // Workers start after the window is visible, so any status update they post finds
                // the labels already created.
                startPrintWorker();
		setQuitHandler();
		startPrintImageWorker();
		setAboutHandler();
                
                startPrintWorkerMonitor();


	}

	private void checkLicense() {
		// Writes the shown version string over the placeholder; no other check is made here.
		versionLabel.setText("1.2.7");
	}

	/**
	 * Start "About" handler
	 */
	private void setAboutHandler() {
		// The com.apple.eawt Application API is only touched on macOS, as decided by
		// CFile.getOS().
		if (CFile.getOS() == Config.OS_MAC) {
			Application a = Application.getApplication();
			// Set the about menu handler
			a.setAboutHandler(new AboutHandler() {

				@Override
				public void handleAbout(AppEvent.AboutEvent ae) {
					// Logged first so the request appears in the log even if the dialog fails to
					// open.
					CLog.log("Opening About");
					aboutWindow();
				}
			});
		}
	}

	/**
	 * Builds an AboutDialog owned by this frame; the returned 1 is constant.
	 */
	private int aboutWindow() {

		new AboutDialog(this, true);
		return 1;
	}
        
        /**
         * Each call builds a new KioskWindow, so pressing the button twice gives two windows.
         */
        private void openKiosk() {
          new KioskWindow();
          
        }

	/**
	 * Start the print worker if it is not already running.
	 */
	protected static void startPrintWorker() {

		// Check if we have a worker running, if so, skip
		if (pw == null || pw.isDone()) {
			// Allow print worker to start no matter what
			pw = new PrintWorker();
			// execute() schedules doInBackground on a worker thread and returns at once, so the
			// constructor is not blocked.
			pw.execute();
		}
	}
        
        /**
         * Same guard as startPrintWorker: a new monitor is created only when none exists or the
         * last one has finished.
         */
        protected static void startPrintWorkerMonitor() {
          
          // Check if we have a worker running, if so, skip
          if (pwm == null || pwm.isDone()) {
              // Allow print worker to start no matter what
              pwm = new PrintWorkerMonitor();
              pwm.execute();
          }
        }

	/**
	 * Update status box with new text.
	 * 
	 * @param msg
	 *            String text to display
	 */
	protected static void updateStatus(String msg) {
		// Replaces the whole text rather than appending, so only the latest message is visible.
		statusTextArea.setText(msg);
		// Account and location are read again from preferences on every call, so changes made in
		// the preferences dialog show up with the next status message.
		accountLabel.setText(CPrefs.getStringPref("accountname"));
		locationLabel.setText(CPrefs.getStringPref("locationname"));
	}

	/**
	 * Shared by the File > Preferences menu item and the Settings button.
	 */
	private void openPrefsDialog() {
		//open preferences dialog
          new PreferencesDialog(this, true);
	}

	/**
	 * The frame's close action is DO_NOTHING_ON_CLOSE, so a close request reaches this method
	 * instead of disposing the window; the return value is always 1.
	 */
	public int confirmExit() {
		new ConfirmExitDialog(this, true);
		return 1;
        }

	/**
	 * Install the quit handler on OSX.
	 */
	public static void setQuitHandler() {

		// Installs the macOS quit handler through MacHandler only on that platform; nothing is
		// installed elsewhere.
		if (CFile.getOS() == Config.OS_MAC) {
			MacHandler.setQuitHandler();
		}
	}

	/**
	 * Stores "yes" under the "beta" preference and replaces the title text; the title's icon stays
	 * because only the text changes.
	 */
	private static void betaMode() {
		CPrefs.setStringPref("beta", "yes");
		mainTitle.setText("BETA MODE");
	}

	/**
	 * Reverses betaMode: stores "no" under "beta" and restores the normal title text.
	 */
	private static void liveMode() {
		CPrefs.setStringPref("beta", "no");
		mainTitle.setText("Kestrel Print Station");
	}

	/**
	 * Always switches to live mode, writing "no" to the beta preference.
	 */
	private static void betaMenu() {
		liveMode();
	}

	/**
	 * Start the print image worker if it is not already running.
	 */
	public static void startPrintImageWorker() {

		// Check if we have a worker running, if so, skip
		if (piw == null || piw.isDone()) {
			// Allow print image worker to start no matter what
			piw = new PrintImageWorker();
			// Once running, the worker scans the prints folder straight away and then once per
			// minute.
			piw.execute();
		}
	}
	
	/**
	 * Copies the bundled test image into the prints folder, where the image worker finds it like
	 * any other .jpg. If the worker is already running, the file is picked up on its next pass,
	 * which can be up to a minute later.
	 */
	public static void printTestImage() {
		
		// "Not Set!" is the preference value that means no folder was chosen, so the default
		// folder is used; PrintImageWorker resolves the folder the same way.
		String folder = CPrefs.getStringPref("printsfolder").equalsIgnoreCase("Not Set!") ? Config.DEFAULT_PRINTS_FOLDER : CPrefs.getStringPref("printsfolder");
		// The file name is appended directly, so the folder value must already end with a
		// separator, for example "/prints/" gives "/prints/testprint.jpg".
		String printpath = folder + "testprint.jpg";
		// Reads the image from the classpath through CSource and writes it to printpath.
		CFile.saveInputStreamToFile(CSource.getInputStream("/assets/PTQP_TestPrint.jpg"), printpath, 0);
		
		// Start the worker
		ElroTroWindow.startPrintImageWorker();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
        @SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// The static labels and status area are assigned here, replacing those of any earlier
		// window.
		mainTitle = new JLabel();
		jLabel12 = new JLabel();
		versionLabel = new JLabel();
		jLabel6 = new JLabel();
		jScrollPane1 = new JScrollPane();
		statusTextArea = new JTextArea();
		jLabel1 = new JLabel();
		accountLabel = new JLabel();
		jLabel3 = new JLabel();
		locationLabel = new JLabel();
		jButton1 = new JButton();
                kioskButton = new JButton();
		jMenuBar1 = new JMenuBar();
		fileMenu = new JMenu();
		jMenuItem1 = new JMenuItem();
                jMenuItem2 = new JMenuItem();

		// Keeps the window open on close so formWindowClosing can send the request to confirmExit.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("PT Print Station");
		setBackground(new Color(255, 255, 255));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
			
                                // Delegates so the close logic lives in one named method.
                                formWindowClosing(evt);
			}
		});

		mainTitle.setFont(new Font("Lucida Grande", Font.BOLD, 24));
		mainTitle.setHorizontalAlignment(SwingConstants.CENTER);
		// The icon is loaded from the classpath, so the asset must ship inside the application's
		// resources.
		mainTitle.setIcon(new ImageIcon(getClass().getResource(
				"/assets/phototouch.png"))); // NOI18N

		jLabel12.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel12.setText("Version");

		versionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		// Placeholder that checkLicense overwrites right after construction.
		versionLabel.setText("0.0.0");

		jLabel6.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel6.setText("Current Status:");

		// Read-only status display: four rows, wrapped at word boundaries, inside jScrollPane1 so
		// longer messages can scroll.
		statusTextArea.setEditable(false);
		statusTextArea.setBackground(new Color(242, 242, 242));
		statusTextArea.setColumns(20);
		statusTextArea.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
		statusTextArea.setForeground(new Color(0, 51, 102));
		statusTextArea.setLineWrap(true);
		statusTextArea.setRows(4);
		statusTextArea.setText("Starting up...");
		statusTextArea.setWrapStyleWord(true);
		jScrollPane1.setViewportView(statusTextArea);

		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setText("Account:");

		// Placeholder until the first updateStatus call fills in the account name from
		// preferences.
		accountLabel.setText("Getting Account Info...");

		jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel3.setText("Location:");

		// Placeholder until the first updateStatus call fills in the location name from
		// preferences.
		locationLabel.setText("Getting Account Info...");

		jButton1.setText("Settings");
		// The Settings button and the Preferences menu item both end in openPrefsDialog.
		jButton1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
                
                kioskButton.setText("Kiosk");
		// The Kiosk button opens a new KioskWindow through openKiosk.
		kioskButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
			
                                kioskButtonActionPerformed(evt);
			}
		});

		fileMenu.setText("File");

		jMenuItem1.setText("Preferences");
		jMenuItem1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItem1ActionPerformed(evt);
			}
		});
		fileMenu.add(jMenuItem1);
                
                // Lets a user print the bundled test page without placing a file in the prints
                // folder by hand.
                jMenuItem2.setText("Print Test Image");
		jMenuItem2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItem2ActionPerformed(evt);
			}
		});
		fileMenu.add(jMenuItem2);

		jMenuBar1.add(fileMenu);

		setJMenuBar(jMenuBar1);

		// Horizontally, the version pair sits after a fixed 363-pixel gap. The title is fixed at
		// 516 pixels wide. Below it, a column of caption labels sits beside a column holding the
		// buttons, the status area (404 preferred width), the account label and the location
		// label.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout
						.createSequentialGroup()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addGroup(
												layout.createSequentialGroup()
														.addGap(363, 363, 363)
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																		.addComponent(
																				jLabel12,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(
																				versionLabel,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)))
										.addGroup(
												layout.createSequentialGroup()
														.addContainerGap(39,
																Short.MAX_VALUE)
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																		.addComponent(
																				mainTitle,
																				GroupLayout.PREFERRED_SIZE,
																				516,
																				GroupLayout.PREFERRED_SIZE)
																		.addGroup(
																				layout.createSequentialGroup()
																						.addGroup(
																								layout.createParallelGroup(
																										GroupLayout.Alignment.TRAILING,
																										false)
																										.addComponent(
																												jLabel3,
																												GroupLayout.Alignment.LEADING,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												jLabel1,
																												GroupLayout.Alignment.LEADING,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												jLabel6,
																												GroupLayout.Alignment.LEADING,
																												GroupLayout.DEFAULT_SIZE,
																												100,
																												Short.MAX_VALUE))
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.RELATED)
																						.addGroup(
																								layout.createParallelGroup(
																										GroupLayout.Alignment.LEADING,
																										false)
																										.addGroup(
																												layout.createSequentialGroup()
																														.addComponent(
																																jButton1)
																														.addPreferredGap(
																																LayoutStyle.ComponentPlacement.RELATED,
																																GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE)
																														.addComponent(
																																kioskButton))
																										.addComponent(
																												jScrollPane1,
																												GroupLayout.DEFAULT_SIZE,
																												404,
																												Short.MAX_VALUE)
																										.addComponent(
																												accountLabel,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addComponent(
																												locationLabel,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE))))
														.addGap(0, 33,
																Short.MAX_VALUE))).addContainerGap()));
		// Vertically: title, then the status row (status area 93 high), the account and location
		// rows, the buttons, a stretchable gap of at least 119, and the version caption and value
		// at the bottom.
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(mainTitle)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(
														jLabel6,
														GroupLayout.PREFERRED_SIZE,
														29,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														jScrollPane1,
														GroupLayout.PREFERRED_SIZE,
														93,
														GroupLayout.PREFERRED_SIZE))
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addGroup(
														layout.createSequentialGroup()
																.addGap(16, 16,
																		16)
																.addComponent(
																		jLabel1,
																		GroupLayout.PREFERRED_SIZE,
																		26,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addGap(18, 18,
																		18)
																.addComponent(
																		accountLabel,
																		GroupLayout.PREFERRED_SIZE,
																		24,
																		GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING,
												false)
												.addComponent(
														jLabel3,
														GroupLayout.DEFAULT_SIZE,
														25, Short.MAX_VALUE)
												.addComponent(locationLabel,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(jButton1)
												.addComponent(kioskButton)
                                                                                                )
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED,
										119, Short.MAX_VALUE)
								.addComponent(jLabel12)
								.addGap(8, 8, 8)
								.addComponent(versionLabel)
								.addContainerGap()));

		// Sizes the frame to the layout's preferred sizes; the constructor's centering relies on
		// this size.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Reached through the WindowAdapter because the default close action does nothing.
	 */
	private void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
                confirmExit();
	}// GEN-LAST:event_formWindowClosing

	private void jMenuItem1ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jMenuItem1ActionPerformed
		openPrefsDialog();
	}// GEN-LAST:event_jMenuItem1ActionPerformed

	private void jButton1ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButton1ActionPerformed
		// Same action as the Preferences menu item.
		openPrefsDialog();
	}// GEN-LAST:event_jButton1ActionPerformed
         
         private void jMenuItem2ActionPerformed(ActionEvent evt) {
           // Writes the test image and starts the image worker if it is not running.
           printTestImage();
	}
         
         private void kioskButtonActionPerformed(ActionEvent evt) {
           // Each press opens another kiosk window.
           openKiosk();
	}

	/**
	 * Main application. Sets look and feel and opens the window.
	 * 
	 * @param args
	 *            String arguments from command line.
	 */
	public static void main(String args[]) {

		// Set Look and Feel
		try {

			// Uses the Nimbus look and feel when it is installed; if it is not, the loop ends
			// without a change and the default look and feel stays.
			for (UIManager.LookAndFeelInfo info : UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}

		} catch (ClassNotFoundException ex) {
			// Each look-and-feel failure is logged at SEVERE, and startup continues with the
			// default look and feel.
			Logger.getLogger(ElroTroWindow.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(ElroTroWindow.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(ElroTroWindow.class.getName()).log(
					Level.SEVERE, null, ex);
		} catch (UnsupportedLookAndFeelException ex) {
			Logger.getLogger(ElroTroWindow.class.getName()).log(
					Level.SEVERE, null, ex);
		}


		// Create and display the window
		EventQueue.invokeLater(new Runnable() {

			// Runs on the event thread, so the dialog or window that ElroTro.main builds is
			// created there.
			@Override
			public void run() {
				// Log folder, preferences and Terms of Use first
				ElroTro.main(args);
			}
		});
	}// main
}
