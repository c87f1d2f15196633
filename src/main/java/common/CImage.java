package common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Lays a photo out on a printer page (sizes in pixels).
 */
public class CImage {

	/** The photo turned to the page's orientation and fitted to the page */
	public static BufferedImage checkOrientation(int width, int height, InputStream photo) throws IOException {
		return compose(width, height, null, photo, 0);
	}

	/** The background stretched over the page, and the photo fitted on it inside a margin */
	public static BufferedImage backgroundImage(int width, int height, InputStream background, InputStream photo) throws IOException {
		return compose(width, height, ImageIO.read(background), photo, Math.min(width, height) / 20);
	}

	private static BufferedImage compose(int width, int height, BufferedImage background, InputStream photo, int margin) throws IOException {
		BufferedImage img = ImageIO.read(photo);
		if ((img.getWidth() > img.getHeight()) != (width > height)) {
			// Turn the photo a quarter to the right
			BufferedImage turned = new BufferedImage(img.getHeight(), img.getWidth(), BufferedImage.TYPE_INT_RGB);
			Graphics2D tg = turned.createGraphics();
			tg.translate(img.getHeight(), 0);
			tg.rotate(Math.PI / 2);
			tg.drawImage(img, 0, 0, null);
			tg.dispose();
			img = turned;
		}
		BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		if (background != null)
			g.drawImage(background, 0, 0, width, height, null);
		double scale = Math.min((width - 2.0 * margin) / img.getWidth(), (height - 2.0 * margin) / img.getHeight());
		int w = (int) Math.round(img.getWidth() * scale);
		int h = (int) Math.round(img.getHeight() * scale);
		g.drawImage(img, (width - w) / 2, (height - h) / 2, w, h, null);
		g.dispose();
		return page;
	}
}
