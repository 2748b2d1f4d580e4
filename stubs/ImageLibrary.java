// Stand-in for the framework's image library: the image shipped under a key (/images/<key>.png on the
// class path), an image's pixels, an image made from pixels, and a faded copy of an image.
import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

class ImageLibrary {

	private Map<String, Image> images = new HashMap<>();

	protected synchronized Image get(String key) {
		Image image = images.get(key);
		if (image == null) {
			try (InputStream in = ImageLibrary.class.getResourceAsStream("/images/" + key + ".png")) {
				image = ImageIO.read(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			images.put(key, image);
		}
		return image;
	}

	protected int[] getPixels(Image image, int width, int height) {
		return copy(image, width, height, 1).getRGB(0, 0, width, height, null, 0, width);
	}

	protected Image createImage(int[] pixels, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		return image;
	}

	protected Image setTransparency(Image image, double alpha) {
		return copy(image, image.getWidth(null), image.getHeight(null), alpha);
	}

	// Draws the image into a new one, faded to the given opacity
	private static BufferedImage copy(Image image, int width, int height, double alpha) {
		BufferedImage copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) alpha));
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}

}
