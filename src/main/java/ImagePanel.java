/*
 * A fixed 125×20 panel that draws one image from the shared image library at its top-left corner,
 * looked up by a constant key.
 */
import com.playray.client.SPanel;

import java.awt.Graphics2D;

class ImagePanel extends SPanel {

	private static final int[] KEY = {45, 9, 88, 94, 76};
	private static final String IMAGE_KEY = decode("");

	private AppContext resources;

	// XOR-decodes an obfuscated string literal.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % 5]);
		}
		return new String(chars).intern();
	}

	protected ImagePanel(AppContext resources) {
		this.resources = resources;
		this.setSize(125, 20);
	}

	public void paintContent(Graphics2D g) {
		// The panel is passed as the image observer, so AWT repaints it as the image data arrives.
		g.drawImage(resources.imageLibrary.get(IMAGE_KEY), 0, 0, this);
	}

}
