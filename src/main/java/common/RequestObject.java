package common;

import java.io.InputStream;

/**
 * One HTTP request and what came back, filled in by CNetwork.
 */
public class RequestObject {
	public String url;
	public int requestStatus = 0;
	public int statusCode = 0;
	public long contentLength = 0;
	public InputStream is;
	public String response;
}
