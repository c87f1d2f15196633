/*
 * Constants shared across the print client: preference keys and defaults, folders under the user's
 * home directory, production and beta service endpoints, HTTP timing values and operating-system
 * codes. Every field is static final, so none of these values change at run time.
 */
package elrotro;

import java.awt.Color;

public class Config {

  public static final String VERSION = "1.2.7";
	public static final boolean BETA_MODE = false;
	
	// Default Preferences Values:
	public static final String PREF_LOC = "/PT-ElroTro";
	/**
	 * Equals the default that CPrefs.getStringPref returns, so comparing a read value against it
	 * detects a key that was never stored.
	 */
	public static final String PREF_NOTSET = "Not Set!";
	// Login
	public static final String PREF_ACCOUNT = "account";			
	/**
	 * These are key names within the preferences node; renaming one makes reads fall back to the
	 * default instead of finding the value saved under the old name.
	 */
	public static final String PREF_ACCOUNT_NAME = "accountname";
	public static final String PREF_LOCATION = "location";
	public static final String PREF_LOCATION_NAME = "locationname";
	public static final String PREF_BETA = "beta";
	// Settings
	public static final String PREF_DATEFOLDERFORMAT = "datefolderformat";
	public static final String PREF_USEDATEFOLDER = "usedatefolder";
	public static final String PREF_PRINTSFOLDER = "printsfolder";
	public static final String PREF_BACKGROUND = "printbackground";
	// Other
	public static final String PREF_TERMSOFUSE = "termsofuse";
	public static final String PREF_FINGERPRINT = "fingerprint";
	public static final String PREF_DELETEAFTER = "deleteafter";
	
	
	// Default Colors
	public static final Color GREEN = new Color( 20 , 120, 40 );
	/**
	 * Color components run from 0 to 255 for red, green and blue.
	 */
	public static final Color RED = new Color(180, 0 , 0 );
	
	/**
	 * Each folder path ends in a slash, so a file name can be appended directly; user.home is read
	 * once, when the class initializes.
	 */
	public static final String DEFAULT_LOG_FOLDER = System.getProperty("user.home")+"/PT-ElroTro/Log/";
	public static final String DEFAULT_PRINTS_FOLDER = System.getProperty("user.home")+"/PT-ElroTro/Prints/";
	public static final String DEFAULT_PRINTED_FOLDER = System.getProperty("user.home")+"/PT-ElroTro/Printed/";
	public static final String DEFAULT_BACKGROUND_FOLDER = System.getProperty("user.home")+"/PT-ElroTro/Background/";
	public static final String DEFAULT_SAVETOFOLDER = "Save to Folder";
	public static final String DEFAULT_QR_FOLDER = System.getProperty("user.home")+"/PT-ElroTro/QR/";
	/**
	 * Month-day-year pattern with a two-digit month, a two-digit day and a four-digit year,
	 * separated by hyphens.
	 */
	public static final String DEFAULT_DATEFOLDERFORMAT = "MM-dd-yyyy";
	
	public static final String COPYRIGHT_YEAR = "2017";
	
	
	// Web URL's
	public static final String PRINT_URL = "http://upload.printservice.example/prints/getjob/";
	public static final String CONFIRM_URL = "http://upload.printservice.example/prints/confirmjob/";
	public static final String ERROR_URL = "http://upload.printservice.example/prints/errorjob/";
	/**
	 * Ends in the locationcode query parameter, so the caller appends the code itself; unlike the
	 * job endpoints, it has no beta counterpart here.
	 */
	public static final String BACKGROUND_URL = "http://upload.printservice.example/imagebackground?locationcode=";
	public static final String USERJOB_URL = "http://upload.printservice.example/prints/userjob/";
	
	/**
	 * Same paths as the production endpoints above, served from the beta host instead.
	 */
	public static final String BETA_PRINT_URL = "http://beta.upload.printservice.example/prints/getjob/";
	public static final String BETA_CONFIRM_URL = "http://beta.upload.printservice.example/prints/confirmjob/";
	public static final String BETA_ERROR_URL = "http://beta.upload.printservice.example/prints/errorjob/";
	public static final String BETA_USERJOB_URL = "http://beta.upload.printservice.example/prints/userjob/";
	
	
	// HTTP Connection Timeout
	public static final int HTTP_TIMEOUT = 60000;
	/**
	 * The connect timeout above equals the value CNetwork passes to setConnectTimeout, which
	 * counts milliseconds.
	 */
	public static final int HTTP_READTIMEOUT = 5000;
	// HTTP Request send start-up time
	public static final int HTTP_STARTUPTIME = 100;
	public static final int HTTP_RETRIES = 5;
	
	// Recent Job Log Size
	public static final int RECENT_LOG_SIZE = 100;
	
	// VERBOSE Logging
	public static final boolean VERBOSELOGGING = true;
	
	
	// Print Options
	public static final String PREF_PRINTER_NAME = "printer_name";
	public static final String PREF_PAPER_SIZE = "paper_size";
	public static final String PREF_PRINT_METHOD = "print_method";
	public static final String PRINT_METHOD = "Print Job";
	
	// Operation System Detect
	public static final int OS_INIT_PROBLEM = -1;
	/**
	 * Codes for the detected operating system, with -1 reserved for a detection that failed.
	 */
	public static final int OS_OTHER = 0;
	public static final int OS_WINDOWS = 1;
	public static final int OS_UNIX = 2;
	public static final int OS_POSIX_UNIX = 3;
	public static final int OS_MAC = 3;

}
