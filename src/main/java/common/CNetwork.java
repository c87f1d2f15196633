/*
 * Static network helpers: a lookup of this machine's address, an HTTP GET that fills a caller's
 * RequestObject, and a random code generator. sendGetRequest sets requestStatus to 1 before
 * connecting and to 2 once done, on success and failure alike. On failure it keeps any error body
 * in response and sets contentLength to 0. The one-argument overload reads the body as text, while
 * passing true hands back the open stream and leaves reading it to the caller.
 */
package common;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Random;
import java.util.Scanner;

public class CNetwork {
	
	/**
	 * Returns the first non-loopback, site-local address found on any interface. Failing that, it
	 * returns the first other non-loopback address, then the JDK's local host, and "Unknown" when
	 * a lookup throws.
	 */
	public static String getIPAddress() {
		try {
			InetAddress candidateAddress = null;
			
			for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements();) {
				NetworkInterface iface = ifaces.nextElement();
				for (Enumeration<InetAddress> inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements();) {
					InetAddress inetAddr = inetAddrs.nextElement();
					if (!inetAddr.isLoopbackAddress()) {						
						if (inetAddr.isSiteLocalAddress())
							return inetAddr.getHostAddress();
						else if (candidateAddress == null) 
							candidateAddress = inetAddr;
					}
				}
			}
			
			if (candidateAddress != null)
				 return candidateAddress.getHostAddress();
			
			InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
			  if (jdkSuppliedAddress != null) 
			    return jdkSuppliedAddress.getHostAddress();
			
		} catch (Exception e) {
			CLog.logStackTrace(e);
			return "Unknown";
		}
		return "Unknown";
	}
	
	public static RequestObject sendGetRequest(RequestObject ro, boolean getIS){
		
		HttpURLConnection httpConnection = null;
		
		try{
			
			ro.requestStatus = 1;
						
			URL request_url = new URL(ro.url);
			URLConnection connection = request_url.openConnection();
			connection.setConnectTimeout(60000);			
			
			// The cast throws for a URL whose connection is not HTTP, leaving httpConnection null,
			// so the catch reads no error body.
			httpConnection = (HttpURLConnection) connection;
			
			ro.statusCode = httpConnection.getResponseCode();
			
			// HttpURLConnection throws here for error statuses such as 404, which sends control to
			// the catch with statusCode already filled in.
			InputStream in = httpConnection.getInputStream();
			ro.contentLength = httpConnection.getContentLength(); 
			
			// The Scanner's delimiter is the pattern "eof", so response holds the body up to the
			// first "eof" in it, or to the end of the stream.
			if (getIS)
				ro.is = new BufferedInputStream(in); // verified as an image (mark/reset), then saved
			else
				ro.response = new Scanner(in,"UTF-8").useDelimiter("eof").next();
			
			ro.requestStatus = 2;
				
		}
		catch (Exception ex){
			
			InputStream error = httpConnection != null ? httpConnection.getErrorStream() : null;
			if (error != null) {
				Scanner s = new Scanner(error,"UTF-8").useDelimiter("eof");
				ro.response = s.hasNext() ? s.next() : null; // an empty body has no token
			}
			
			CLog.passiveLog("Status Code: " + ro.statusCode);
			CLog.passiveLog("Response: " + ro.response);
			// Failure also ends at 2, so requestStatus marks completion only; statusCode and
			// response carry the outcome.
			ro.requestStatus = 2;	
			ro.contentLength = 0; 
		}
		
		return ro;
	}
	
	
	public static RequestObject sendGetRequest(RequestObject ro){
		return sendGetRequest(ro, false);
	}
	
	public static String generateCode(int length){
		Character c;
		
		String code = "";
		Random random = new Random();
		for (int i=0; i< length ; i ++ ){
			
			// nextInt(35) yields 0 to 34. Values 1 to 9 become digits via 48 + n, and 10 to 34
			// become letters 'A' to 'Y' via 55 + n. For example, 10 gives 65 ('A'), and 24 is
			// bumped to 25, giving 80 ('P').
			int randnum = random.nextInt(35);
			
			// '0' becomes '1' and 'O' becomes 'P'
			if (randnum < 10 ){
				if ( randnum == 0 )
					randnum ++;
				c = (char) (48 + randnum);
				code += c;
			}
			else {
				if ( randnum == 24 )
					randnum ++;
				c = (char) (55 + randnum);
				code += c;
			}
		}
		
		return code;
	}
	
}
