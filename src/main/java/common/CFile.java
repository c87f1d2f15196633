package common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class CFile {

	/** 1 Windows, 2 Unix/Linux, 3 Mac, 0 other */
	public static int getOS() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.contains("win"))
			return 1;
		if (os.contains("mac"))
			return 3;
		if (os.contains("nux") || os.contains("nix") || os.contains("aix"))
			return 2;
		return 0;
	}

	/**
	 * Save a stream to a file, making missing folders. When length is above 0
	 * the file must hold that many bytes.
	 */
	public static boolean saveInputStreamToFile(InputStream is, String path, long length) {
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		long written = 0;
		try (OutputStream os = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
				written += n;
			}
			is.close();
		} catch (IOException e) {
			CLog.logStackTrace(e);
			return false;
		}
		return length <= 0 || written == length;
	}

	/** Check that a stream holds an image, leaving the stream at its start (it needs mark/reset) */
	public static boolean verifyInputStreamIsImage(InputStream is) {
		try {
			is.mark(1 << 20);
			boolean isimage = ImageIO.getImageReaders(new MemoryCacheImageInputStream(is)).hasNext();
			is.reset();
			return isimage;
		} catch (IOException e) {
			CLog.logStackTrace(e);
			return false;
		}
	}

	public static String currentDateFolder() {
		return new SimpleDateFormat("MM-dd-yyyy").format(new Date());
	}

	public static boolean rename(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	public static void deleteFolderContents(String folder) {
		deleteFolderContents(folder, 0);
	}

	/** Delete the files in a folder and its subfolders that are older than the given days */
	public static void deleteFolderContents(String folder, int days) {
		File[] files = new File(folder).listFiles();
		if (files == null)
			return;
		long cutoff = System.currentTimeMillis() - days * 86400000L;
		for (File f : files) {
			if (f.isDirectory())
				deleteFolderContents(f.getPath(), days);
			else if (f.lastModified() <= cutoff)
				f.delete();
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean moveFile(String from, String to) {
		try {
			Files.move(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			CLog.log("Cannot move " + from + " to " + to + ": " + e);
			return false;
		}
	}

	public static String getFileNameFromPath(String path) {
		return new File(path).getName();
	}
}
