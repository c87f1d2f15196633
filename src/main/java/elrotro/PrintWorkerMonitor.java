/*
 * Watches the print worker from the background: after a minute's delay it checks each minute
 * whether ElroTroWindow.pw is missing, done or cancelled, and restarts it if so. Each pass also
 * prunes "printedFolder" beside the prints folder when the deleteafter pref is positive. Status
 * messages only go to the log.
 */
package elrotro;

import common.CFile;
import common.CLog;
import common.CPrefs;

import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

public class PrintWorkerMonitor extends SwingWorker <Void, String> {
    
    /**
     * Set at construction, so later changes to the prints folder pref are not seen.
     */
    String strPrintsFolder = CPrefs.getStringPref("printsfolder").equalsIgnoreCase("Not Set!") ? Config.DEFAULT_PRINTS_FOLDER : CPrefs.getStringPref("printsfolder");
    public PrintWorkerMonitor ()
    {
    }
    
    @Override
    protected void done () {
        CLog.verbose("Finished monitoring print worker...");
    }
    
    @Override
    protected void process (List<String> messages) {
        
        String msg = messages.get(messages.size()-1);
        
        CLog.log("Status update: " + msg);
    }
    
    protected Void doInBackground() throws Exception {
        
        CLog.verbose("Starting background thread to get monitor print worker");
        Thread.sleep (60000);
        
        if(strPrintsFolder == null)
            return null;
        
        File fileDir = new File(strPrintsFolder);
        // If the folder is missing at start, the monitor exits and no restart checks run.
        if(!fileDir.exists())
            return null;
        
        String strParentName = fileDir.getParent();
        // This is a sibling of the prints folder: /data/prints gives /data/printedFolder.
        String strPrintedFolderName = strParentName + File.separator + "printedFolder";
        
        boolean keepgoing = true;
        while (keepgoing) {            
            this.publish(new String[]{"Checking print worker"});
            
            // Check to see if printworker is still running
            if (ElroTroWindow.pw == null || ElroTroWindow.pw.isDone() || ElroTroWindow.pw.isCancelled()) {
                CLog.log("Print worker stopped.  Restarting...");
                ElroTroWindow.startPrintWorker();
            }
            else
                CLog.log("print worker running...");
            
            Thread.sleep (60000);
            if (CPrefs.getIntPref("deleteafter") >0) {
                CFile.deleteFolderContents(strPrintedFolderName, CPrefs.getIntPref("deleteafter"));
            }
        }

        return null;
    }
    
}
