/*
 * Sends one user print request, built from the location pref and the code typed at the kiosk, and
 * reports the outcome to KioskWindow. Results are published as "OK~text" or "Error~text", and
 * process splits them to show a success or an error. The worker then sleeps 60 s on success or 5 s
 * otherwise before done tells KioskWindow it has finished, so the sleep sets how long the message
 * stands first.
 */
package elrotro;

import common.CLog;
import common.CNetwork;
import common.CPrefs;
import common.RequestObject;

import java.util.List;

import javax.swing.SwingWorker;

public class UserJobWorker extends SwingWorker <Void, String> {
    
    public UserJobWorker ()
    {
    }
    
    @Override
    protected void done () {
        CLog.verbose("Finished getting user print jobs...");
        KioskWindow.userJobWorkerDone();
    }
    
    @Override
    protected void process (List<String> messages) {
        
        String msg = messages.get(messages.size()-1);
        CLog.log("Status update: " + msg);
        // A response that itself contains "~" is cut: "Error~Bad~code" shows only "Bad".
        String[] elements = msg.split("~");
        
        if (elements[0].equalsIgnoreCase("OK"))
            KioskWindow.showSuccess(elements[1]);
        else
            KioskWindow.showError(elements[1]);
    } 

    protected Void doInBackground() throws Exception {

        CLog.verbose("Starting background thread to get send user print job");
                
        RequestObject sro = new RequestObject();
        String fingerprint;
        // A new 32-character fingerprint is made for each request.
        fingerprint = CNetwork.generateCode(32);
        
        String userCode = KioskWindow.userCode;
        // Hyphens, spaces and underscores become "~", the same separator placed after the
        // location: location L1 and code "AB-12" give "L1~AB~12".
        userCode = userCode.replace("-","~").replace(" ","~").replace("_","~");
        
        String starturl = "http://upload.printservice.example/prints/userjob/";
        sro.url = starturl + "?userjobcode=" + CPrefs.getStringPref("location") + "~" + userCode + "&fingerprint=" + fingerprint;
        
        CLog.log("Url Request: "+sro.url);
        RequestObject rro = CNetwork.sendGetRequest(sro);
        int statusCode = rro.statusCode;
        String response = rro.response;

        switch (statusCode) {
           case 200 :
              CLog.verbose("status code 200");
              CLog.verbose("Response: " + response);
              publish(new String[]{"OK~Your Photo Will Print Shortly"});
              Thread.sleep (60000);
              break;
           case 403:
              CLog.verbose("status code 403");
              CLog.verbose("Response: " + response);
              publish(new String[]{"Error~" + response});
              Thread.sleep (5000);
              break;
           case 404:
              CLog.verbose("status code 404");
              CLog.verbose("Response: " + response);
              publish(new String[]{"Error~" + response});
              Thread.sleep (5000);
              break;
           default:
              CLog.verbose("status code Unknown");
              CLog.verbose("Response: " + response);
              publish(new String[]{"Error~" + response});
              Thread.sleep (5000);
              break;  
        }
        
        return null;
    }
    
}
