package common;

import java.io.InputStream;

public class CSource {

	/** A resource packed with the application, such as /assets/PTQP_TestPrint.jpg */
	public static InputStream getInputStream(String path) {
		return CSource.class.getResourceAsStream(path);
	}

	/** The last path segment of a URL */
	public static String getFilename(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
