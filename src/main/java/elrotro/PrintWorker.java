/*
 * Polls a print server in the background for print jobs, saves each job's image into the prints
 * folder and signals the window to print it. doInBackground fetches the location's background
 * image once, then loops: it checks the location and account prefs, asks for the next job, acts on
 * the HTTP status and sleeps a minute. Status text goes through publish to process on the event
 * thread. The token "printitnow" starts the image-printing worker instead of being shown. A
 * downloaded job is then confirmed with the server, with bounded retries; a failed download is
 * reported as an error job instead.
 */
package elrotro;

import common.CFile;
import common.CLog;
import common.CNetwork;
import common.CPrefs;
import common.CSource;
import common.CXml;
import common.RequestObject;

import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

public class PrintWorker extends SwingWorker <Void, String> {
    
    public PrintWorker ()
    {
    }
    
    @Override
    protected void done () {
        // get() rethrows anything thrown in doInBackground, wrapped in an ExecutionException, so a
        // background failure is logged here rather than lost.
        try {
            get();
        } catch (Exception e) {
            CLog.logStackTrace(e);
        }
        CLog.verbose("Finished getting print jobs...");
    }
    
    @Override
    protected void process (List<String> messages) {
        
        // Several publish calls can arrive in one batch, and only the newest message of the batch
        // is acted on.
        String msg = messages.get(messages.size()-1);
        // "printitnow" is a control token published by processRawPrintXML after a successful
        // download, not status text; the match ignores case.
        if (msg != null && msg.equalsIgnoreCase("printitnow")) {
            ElroTroWindow.startPrintImageWorker();
            ElroTroWindow.updateStatus("Printing image...");
        }
        else {
            ElroTroWindow.updateStatus(msg);
        }
        CLog.verbose("Status update: " + msg);
    }
    
    protected Void doInBackground() throws Exception {
        
        CLog.verbose("Starting background thread to get print data");
        // Waits Config.HTTP_STARTUPTIME milliseconds before the first request.
        Thread.sleep (Config.HTTP_STARTUPTIME);
        
        RequestObject sro = new RequestObject();
        RequestObject rro;
        int statusCode;
        String response;

        // Runs once per worker start, before the loop, so the background only changes when the
        // worker is restarted; its result is ignored.
        downloadBackground("http://upload.printservice.example/imagebackground?locationcode=" + CPrefs.getStringPref("location") ); 
        
        boolean keepgoing = true;
        while (keepgoing) {
            this.publish(new String[]{"Getting prints"});
            
            // 2 Make sure we have the necessary prefs set
            String location = CPrefs.getStringPref("location");
            String account = CPrefs.getStringPref("account");
            // "Not Set!" is the stored value for an unset pref; the worker waits a minute here and
            // retries without contacting the server, and continue skips the sleep at the loop's
            // end.
            if (location.equalsIgnoreCase("Not Set!") || account.equalsIgnoreCase("Not Set!")) {
                this.publish(new String[]{"Location Code Not Set"});
                Thread.sleep (60000);
                continue;
            }
            
            // 3 Build the url string to check for print jobs
            String starturl = "http://upload.printservice.example/prints/getjob/";
            sro.url = starturl + "?locationid=" + location + "&photographer=" + account;
            
            // 4 Get the next print job
            rro = CNetwork.sendGetRequest(sro);
            statusCode = rro.statusCode;
            response = rro.response;
            
            // 5 Process the response
            switch (statusCode) {
               case 200:  //OK/Success
                  // A 200 body holds a job; a 404 body holds a server message, for example that no
                  // jobs are available, plus account and location names.
                  processRawPrintXML(response);
                  break;
               case 404:
                  processErrorXML(response);
                  break;
               case 403:  // Forbidden/not authenticated
                  String msg = "Error: "+response;
                  // Only the cached display names are reset; location and account are kept, so the
                  // next pass polls with the same values.
                  CPrefs.setStringPref("accountname", "Not Set!");
                  CPrefs.setStringPref("locationname", "Not Set!");
                  this.publish(new String[]{msg});
                  break;
               default:  // Unknown
                  msg = "Unknown Response: "+response;
                  this.publish(new String[]{msg});
                  break;
            }
            
            // 6 Sleep for the interval time then re-enter request loop
            Thread.sleep (60000);
        }

        return null;
    }
    
    private void processErrorXML (String rawxml) {
        // The server's "No Print Jobs Available" text becomes a waiting status, and any names
        // found refresh the stored prefs.
        String message = CXml.parseXMLString(rawxml, "message", 0);
        if (message != null && message.equalsIgnoreCase("No Print Jobs Available"))
            message = "Waiting for a Print Job";
        String accountname = CXml.parseXMLString(rawxml, "accountname", 0);
        String locationname = CXml.parseXMLString(rawxml, "locationname", 0);
        
        if (accountname != null)
            CPrefs.setStringPref("accountname", accountname);
        if (locationname != null)
            CPrefs.setStringPref("locationname", locationname);        

        this.publish(new String[]{message});
    }
    
    private void processRawPrintXML (String rawxml) throws Exception {
        CLog.log("Raw xml: "+rawxml);
        
        RequestObject sro = new RequestObject();
        String starturl;

        String location = CPrefs.getStringPref("location");
        String account = CPrefs.getStringPref("account");
        
        // The image URL is read from inside the first print node, while the id and code are read
        // from the whole document.
        String printdata = CXml.parseXMLNode(rawxml, "print", 0);
        String imageurl = CXml.parseXMLString(printdata, "imageurl", 0);
        String printid = CXml.getXMLFieldAttribute(rawxml, "print", 0, "id");
        String imgcode = CXml.parseXMLString(rawxml, "code", 0);
        
        // Both values are needed, because the error report and the confirmation both identify the
        // job by its id.
        if (imageurl != null && printid != null) {
            // Download the image
            this.publish(new String[]{"Getting: "+CSource.getFilename (imageurl)});
            boolean rsp = downloadImage(imageurl, imgcode);
            // The server is told through the errorjob request, the method returns without printing
            // or confirming, and the reply to that report is not checked.
            if (rsp == false) {
                this.publish(new String[]{"Error downloading image."});
                // Report to the print server that there was a download error
                starturl = "http://upload.printservice.example/prints/errorjob/";
                sro.url = starturl + "?locationid=" + location + "&photographer=" + account + "&printjobid=" + printid + "&message=Error+downloading+image";
                CLog.log("Error URL: "+sro.url);
                CNetwork.sendGetRequest(sro);
                return;
            }

            // Printing starts on the event thread while this thread goes on to confirm the job.
            this.publish(new String[]{"printitnow"});

            // Confirm the print job with the print server, retrying a few times
            starturl = "http://upload.printservice.example/prints/confirmjob/";
            sro.url = starturl + "?locationid=" + location + "&photographer=" + account + "&printjobid=" + printid;
            // statusCode starts at 0, so at least one request is made. If HTTP_RETRIES were 3,
            // four failed attempts would end the loop, with a minute between them, and nothing
            // further is done about the failure.
            int retries = Config.HTTP_RETRIES;
            int retrycount = 0;
            RequestObject rro;
            int statusCode = 0;
            while (statusCode != 200){
                CLog.log("Url Request: "+sro.url);
                rro = CNetwork.sendGetRequest(sro);
                statusCode = rro.statusCode;
                if (statusCode == 200 || ++retrycount > retries)
                    break;
                Thread.sleep(60000);
            }            
        } else {
            String msg = "No imageurl or printid provided in print job";
            CLog.log(msg);
            this.publish(new String[]{msg});
        }
    }
    
    /**
     * Returns true only if the status is 2xx, the declared length is at least 50 KB, the stream
     * checks as an image, and both the save and the rename succeed.
     */
    private boolean downloadImage (String url, String imgcode) {
        
        CLog.log("Downloading "+url);
        RequestObject sro = new RequestObject();
        sro.url = url;
        RequestObject rro = CNetwork.sendGetRequest(sro, true);
        
        if (rro.statusCode < 200 || rro.statusCode >= 300) {
            CLog.log("Error downloading file.  Status: "+rro.statusCode);
            return false;
        }
        
        CLog.log("Verify downloaded image");        
        // Integer division: 51199 bytes gives 49 and is rejected, while 51200 gives 50 and passes.
        long fileSizeInKB = rro.contentLength / 1024;
        if (fileSizeInKB < 50) {
            CLog.log("Invalid image file size");
            return false;
        }        
        
        boolean isimage = CFile.verifyInputStreamIsImage (rro.is);
        if (!isimage) {
            CLog.log("Invalid image file type");
            return false;
        }
        
        String printsfolder = null;
        // Falls back to the default folder when the pref is unset; the folder string is joined to
        // the file name directly, so it must end with a separator.
        if (CPrefs.getStringPref("printsfolder").endsWith("Not Set!"))
            printsfolder = Config.DEFAULT_PRINTS_FOLDER;
        else
            printsfolder = CPrefs.getStringPref("printsfolder");
        
        if (CPrefs.getBoolPref("usedatefolder")) {
            printsfolder += CFile.currentDateFolder()+ File.separator;
        }
        
        String filename = CSource.getFilename (url);
        if (imgcode != null && imgcode.length() > 0) {
            // With an image code, the name becomes the code, "_", four characters from
            // generateCode and the last four characters of the URL's name; for photo.jpg and code
            // K9 that is K9_ followed by the four characters and .jpg.
            filename = imgcode + "_" + CNetwork.generateCode(4) + filename.substring(filename.length()-4, filename.length());
        }
        
        // The replacements apply only to the file name, not to the folder part.
        String filepath = printsfolder + filename.replace("@", "_").replace("*", "_").replace("-", "_");
        // Saving under a .tmp suffix and renaming afterwards means a partly written file carries
        // the suffix rather than the final name.
        String temppath = filepath+".tmp";
        
        CLog.log("Saving downloaded image to "+temppath);
        boolean result = CFile.saveInputStreamToFile (rro.is, temppath, rro.contentLength);
        if (result == false) {
            CLog.log("Error saving input stream to file");
            return false;
        }
        
        CLog.log("Renaming file...");
        result = CFile.rename(temppath, filepath);
        if (result == false) {
            CLog.log("Error renaming file");
        }
        return result;
    }
    
    private boolean downloadBackground (String url) {
        CLog.log("Downloading "+url);
        RequestObject sro = new RequestObject();
        sro.url = url;
        RequestObject rro = CNetwork.sendGetRequest(sro, true);
        
        // A 404 means the location has no background, so the folder is emptied and the pref
        // cleared.
        if (rro.statusCode == 404) {
            CLog.log("No background image for this location, clearing background"); 
            CFile.deleteFolderContents(Config.DEFAULT_BACKGROUND_FOLDER);
            CPrefs.setStringPref("printbackground", "");
            return false;
        }
        
        if (rro.statusCode < 200 || rro.statusCode >= 300) {
            CLog.log("Error downloading background file.  Status: "+rro.statusCode);
            return false;
        }
        
        CLog.log("Verify downloaded image");        
        long fileSizeInKB = rro.contentLength / 1024;
        if (fileSizeInKB < 50) {
            CLog.log("Invalid image file size");
            return false;
        }        
        
        boolean isimage = CFile.verifyInputStreamIsImage (rro.is);
        if (!isimage) {
            CLog.log("Invalid image file type");
            return false;
        }
        
        // The old background is removed only after the new download passes the size and type
        // checks.
        CFile.deleteFolderContents(Config.DEFAULT_BACKGROUND_FOLDER);
        
        String filepath = Config.DEFAULT_BACKGROUND_FOLDER+"Background.jpg";
        String temppath = filepath+".download";
        
        CLog.log("Saving downloaded image to "+temppath);
        boolean result = CFile.saveInputStreamToFile (rro.is, temppath, 0);
        if (result == false) {
            CLog.log("Error saving input stream to file");
            return false;
        }
        
        CLog.log("Renaming file...");
        result = CFile.rename(temppath, filepath);
        if (result == false) {
            CLog.log("Error renaming file");
        }
        
        // The path is stored even when the rename reports failure.
        CPrefs.setStringPref("printbackground", filepath);
        return result;
    }
}
