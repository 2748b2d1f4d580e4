/*
 * Draws a four-column table over a background image, with a header and five label/score rows per
 * column, after setEntries has parsed a flat string array. Until setEntries is called, labels is
 * null and painting draws nothing. A nonzero Game.flowFlag, read once per call, cuts both loops
 * short after the first row and column.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

class ScoreTablePanel extends SPanel {

	private static final int[] KEY = {97, 85, 99, 36, 90};
	private static final String[] STRINGS = {decode(""), decode(""), decode("")};

	private static final Font font = new Font(STRINGS[2], Font.BOLD, 11);

	private AppContext resources;
	private int width;
	private String[][] labels;
	private int[][] scores;

	// XOR-decodes an obfuscated string literal.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % 5]);
		}
		return new String(chars).intern();
	}

	protected ScoreTablePanel(AppContext resources, int width, int height) {
		this.resources = resources;
		this.width = width;
		this.setSize(width, height);
	}

	public void paintContent(Graphics2D g) {

		final int flowFlag = Game.flowFlag;

		if (labels == null)
			return;

		g.drawImage(resources.imageLibrary.get(STRINGS[1]), 0, 0, this);

		g.setFont(font);

		for (int c = 0; c < 4; c++) {

			int topCellWidth = 10;
			// Columns are a quarter of the width each. For width 400, column 1 spans leftX 113 to
			// rightX 183, and the score is drawn at rightX.
			int leftX = 3 + c * (width / 4) + topCellWidth;
			int rightX = 3 + (c + 1) * (width / 4) - topCellWidth * 2;

			g.setColor(Color.black);
			// The header text comes from the text manager, keyed by a constant prefix plus the
			// column index.
			g.drawString(resources.textManager.get(STRINGS[0] + c), leftX, 17);
			g.setColor(Color.white);
			for (int i = 0; i < 5; i++) {
				// Row baselines start at 44 and are 16 pixels apart.
				g.drawString(labels[c][i], leftX, 29 + 15 + i * 16);
				StringDraw.drawString(g, "" + scores[c][i], rightX, 29 + 15 + i * 16, 1);
				if (flowFlag != 0)
					break;
			}

			if (flowFlag != 0)
				return;

		}

	}

	protected void setEntries(String[] entries) {
		final int flowFlag = Game.flowFlag;
		labels = new String[4][5];
		scores = new int[4][5];
		for (int c = 0; c < 4; c++) {
			for (int i = 0; i < 5; i++) {
				// The first two entries are skipped, then each column takes ten entries,
				// alternating label and score. For c=1, i=2, the label is entries[16] and the
				// score is entries[17]. Fewer than 42 entries throws, and so does a non-numeric
				// score.
				labels[c][i] = entries[2 + c * 5 * 2 + i * 2];
				scores[c][i] = Integer.parseInt(entries[2 + c * 5 * 2 + i * 2 + 1]);
				if (flowFlag != 0)
					break;
			}
			if (flowFlag != 0)
				break;
		}
		this.repaint();
	}

}
