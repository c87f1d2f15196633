package elrotro;

import common.CLog;
import common.CPrefs;

/**
 * <p>
 * The main entry point (and main class) for the Print Station application.
 * </p>
 */
public class ElroTro {

    public static ElroTroWindow sw;
    public static TOUDialog tou;

    /**
     * Check log folder and display Terms of Use if they have not been accepted for this version.
     *
     * @param args
     *              String [] when passed on start up.
     */
    public static void main(String[] args) {

        // Check to make sure we have a log folder (using the default "not set")
        // before starting anything else
        CLog.setLogFolder(Config.DEFAULT_LOG_FOLDER);

        // This version string must match the Terms of Use check below and the text set in
        // ElroTroWindow.checkLicense.
        CLog.log("Starting Up Print Station Version 1.2.7");

        // Check for preferences
        CPrefs.startPref("/PT-ElroTro");

        // Use the screen menu bar on OSX
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        // Check for Terms of Use (and if we should show the window or not) ...
        if (!CPrefs.getStringPref("termsofuse").equalsIgnoreCase("1.2.7")) {
            // Terms of Use Hasn't Been Accepted
            CLog.log("Displaying Terms of Use Dialog");
            // Only the dialog is created on this branch; the main window comes from start().
            tou = new TOUDialog();

        } else {
            CLog.log("Display Print Station Window");
            start();
        }
    }// Main

    /**
     * Each call builds a new window, and the window's constructor starts the workers.
     */
    protected static void start() {
        sw = new ElroTroWindow();
    }

}
