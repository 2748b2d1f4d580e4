/*
 * Holds one window's shared services and settings. Each window makes one and hands it to its
 * panels, which read the fields directly. The ball art is built lazily: the first getImages call
 * draws all 22 balls twice, once plain and once greyed, and later calls return the same arrays.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

// One window's services and settings: images, texts, sounds, the ball art, the player's options,
// the connection to the server, and the record the window replays (none in a live game)
class AppContext {

	protected ImageLibrary imageLibrary = new ImageLibrary();
	protected TextManager textManager = new TextManager();
	protected SoundManager soundManager = new SoundManager();
	protected BallSet ballSet = new BallSet();
	protected Options options = new Options();
	/**
	 * Null when the window replays a record, since Main passes a record only in that case.
	 */
	protected GameClient client;
	protected ParsedRecord record;

	protected AppContext(GameClient client, ParsedRecord record) {
		this.client = client;
		this.record = record;
	}

	// Set by the player in the button bar
	static class Options {
		protected boolean shadows, soundOn;
	}

	// Placeholder ball art: a plain disc a ball, striped for 9 to 15; [1] greyed, after the game ended
	static class BallSet {

		private static final Color[] COLORS = {Color.white, Color.yellow, Color.blue, Color.red,
				new Color(128, 0, 128), Color.orange, new Color(0, 128, 0), new Color(128, 0, 0), Color.black};
		private static final Color[] SPOT_COLORS = {Color.yellow, new Color(0, 128, 0), new Color(139, 69, 19),
				Color.blue, Color.pink, Color.black};

		private Image[][] images;

		protected Image[][] getImages() {
			if (images == null) {
				// Index 0 holds the normal art and index 1 the greyed art, each with 22 balls: 0
				// to 15 and the six spot balls 16 to 21.
				images = new Image[2][22];
				for (int i = 0; i < 22; i++) {
					images[0][i] = draw(i, false);
					images[1][i] = draw(i, true);
				}
			}
			return images;
		}

		private static Image draw(int ball, boolean grey) {
			BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Balls 9 to 15 reuse the colour of the ball eight lower, so ball 12 takes COLORS[4]
			// like ball 4; balls 16 to 21 take SPOT_COLORS[0] to [5].
			g.setColor(ball < 16 ? COLORS[ball > 8 ? ball - 8 : ball] : SPOT_COLORS[ball - 16]);
			g.fillOval(0, 0, 12, 12);
			// SrcAtop keeps the stripes and the grey wash inside the disc, so the corners of the
			// 12-pixel square stay transparent.
			g.setComposite(AlphaComposite.SrcAtop);
			if (ball > 8 && ball < 16) {
				g.setColor(Color.white);
				g.fillRect(0, 0, 12, 3);
				g.fillRect(0, 9, 12, 3);
			}
			if (grey) {
				g.setColor(new Color(128, 128, 128, 160));
				g.fillRect(0, 0, 12, 12);
			}
			g.dispose();
			return image;
		}

	}

}
