/*
 * Static wrapper over a java.util.prefs user-root node, so settings persist between runs of the
 * program.
 */
package common;

import java.util.prefs.Preferences;

public class CPrefs {
	private static String PREF_LOC = "/Preferences/";
	private static Preferences prefs;
	private static boolean prefStarted = false;
	
	/**
	 * Must run before any getter or setter, because prefs stays null until here and each accessor
	 * would throw NullPointerException.
	 */
	public static void startPref(String prefloc){
		PREF_LOC = prefloc;
		prefs = Preferences.userRoot().node(PREF_LOC);
		prefStarted = true;
	}
	/**
	 * Missing keys read back as "Not Set!", 0 or false, so a stored value equal to one of these
	 * cannot be told apart from an absent one.
	 */
	public static String getStringPref(String pref) {
	   return prefs.get(pref, "Not Set!"); 
	}
	public static void setStringPref(String pref, String value) {
		   prefs.put(pref, value);
	}
	public static void setIntPref(String pref, int value) {
		   prefs.putInt(pref, value);
	}
	public static int getIntPref(String pref) {
		   return prefs.getInt(pref, 0);
	}
	public static boolean getBoolPref(String pref) {
		   return prefs.getBoolean(pref, false);
	}
	public static void setBoolPref(String pref, boolean value) {
		   prefs.putBoolean(pref, value);
	
	}
}
