package elrotro;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import common.CLog;

/**
 * OSX application menu handlers.
 */
public class MacHandler {

	/** Ask before quitting from the application menu */
	public static void setQuitHandler() {
		Application.getApplication().setQuitHandler(new QuitHandler() {

			@Override
			public void handleQuitRequestWith(AppEvent.QuitEvent qe, QuitResponse qr) {
				CLog.log("Quit requested");
				// The dialog quits on yes; otherwise keep running
				ElroTro.sw.confirmExit();
				qr.cancelQuit();
			}
		});
	}
}
