/*
 * Unit tests for the static helpers in the common package, each building its input in memory or
 * under target/purge and checking one rule. The image helper at the end encodes a BufferedImage
 * into a byte stream with ImageIO; that stream is how test pictures reach CFile and CImage, as if
 * read from a file or download.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The rules the print jobs rest on: reading the server's XML, purging printed files, checking and composing images.
 */
public class CommonTest {

	@Test
	public void xmlGivesNullWhereThereIsNoElementOrNoXml() {
		// The XML holds one print with one code, so the missing tag, index 1 of code and the
		// missing attribute each give null; "No Print Jobs" fails to parse and gives null as well.
		String xml = "<printjob><print id=\"7\"><code>A</code></print></printjob>";
		assertNull(CXml.parseXMLString(xml, "imageurl", 0));
		assertNull(CXml.parseXMLString(xml, "code", 1));
		assertNull(CXml.getXMLFieldAttribute(xml, "print", 0, "name"));
		assertNull(CXml.parseXMLNode("No Print Jobs", "print", 0));
		assertNull(CXml.parseXMLString(null, "imageurl", 0));
	}

	@Test
	public void purgeDeletesOnlyFilesOlderThanTheDays() throws IOException {
		// The files sit one folder down, so deleting them needs deleteFolderContents to recurse
		// into subfolders.
		File day = new File("target/purge/20260101");
		day.mkdirs();
		File old = new File(day, "old.jpg");
		File fresh = new File(day, "fresh.jpg");
		Files.write(old.toPath(), new byte[10]);
		Files.write(fresh.toPath(), new byte[10]);
		// With days 2 the cutoff is now minus 2 days: old, at minus 3 days, is at or before it and
		// is deleted; fresh, at minus 1 day, is after it and is kept.
		old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
		fresh.setLastModified(System.currentTimeMillis() - 86400000L);
		CFile.deleteFolderContents("target/purge", 2);
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}

	@Test
	public void imageCheckLeavesTheStreamWhole() throws IOException {
		byte[] jpeg = image(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg").readAllBytes();
		// BufferedInputStream supports mark and reset, which the check needs; reading all bytes
		// afterwards and comparing them with the JPEG proves reset put the stream back at its
		// start.
		InputStream is = new BufferedInputStream(new ByteArrayInputStream(jpeg));
		assertTrue(CFile.verifyInputStreamIsImage(is));
		assertArrayEquals(jpeg, is.readAllBytes());
	}

	@Test
	public void landscapePhotoIsTurnedToAPortraitPage() throws IOException {
		// A 200 by 100 landscape photo on a 100 by 200 portrait page: turned it is 100 by 200, the
		// scale is min(100/100, 200/200) = 1, and it fills the page.
		BufferedImage photo = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = photo.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 100, 100);
		g.setColor(Color.BLUE);
		g.fillRect(100, 0, 100, 100);
		BufferedImage page = CImage.checkOrientation(100, 200, image(photo, "png"));
		// Turned a quarter to the right, the photo's left side is at the top of the page
		assertEquals(Color.RED.getRGB(), page.getRGB(50, 20));
		assertEquals(Color.BLUE.getRGB(), page.getRGB(50, 180));
	}

	@Test
	public void backgroundShowsAroundThePhoto() throws IOException {
		// The margin is min(100, 200) / 20 = 5; the scale is min(90/100, 190/200) = 0.9, so the
		// photo is drawn 90 by 180 at (5, 10). Pixel (1, 1) falls in the green margin, (50, 100)
		// in the red photo.
		BufferedImage background = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = background.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 10, 10);
		BufferedImage photo = new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB);
		g = photo.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 100, 200);
		BufferedImage page = CImage.backgroundImage(100, 200, image(background, "png"), image(photo, "png"));
		assertEquals(Color.GREEN.getRGB(), page.getRGB(1, 1));
		assertEquals(Color.RED.getRGB(), page.getRGB(50, 100));
	}

	private static InputStream image(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImageIO.write(img, format, os);
		return new ByteArrayInputStream(os.toByteArray());
	}
}
