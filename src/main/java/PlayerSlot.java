/*
 * Keeps one side's display state and paints it, reading the turn highlight, the selection and the
 * focus from the owning bar. The score grows by the number of each ball pocketed, with one flag
 * per ball. getText and setText turn score, marker and flags into colon-separated text and back,
 * so another slot can take over the same state. reset clears everything for a new rack, while
 * clear drops only the marker.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;

// One player's half of the top bar: name and second label, the group taken, the score, the marker and
// the balls this side pocketed; lit on its turn, framed on this window's turn and when it won
class PlayerSlot extends SPanel {

	private static final Font NAME_FONT = new Font(Font.DIALOG, Font.BOLD, 14);
	private static final Font TEXT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

	private AppContext resources;
	private GamePanel2 bar;
	private int index;
	private String name = "", label = "";
	private int group, value, extra;
	private boolean[] flags;

	protected PlayerSlot(AppContext resources, GamePanel2 bar, int index, int width, int height) {
		this.resources = resources;
		this.bar = bar;
		this.index = index;
		this.setSize(width, height);
		reset();
	}

	protected void setLabels(String name, String label) {
		this.name = name;
		this.label = label;
		repaint();
	}

	// The group taken: 0 the balls 1 to 7, 1 the balls 9 to 15, -1 none yet
	protected void setBaseValue(int group) {
		this.group = group;
		repaint();
	}

	// A pocketed ball adds its number to the score
	protected void setValue(int ball) {
		// A ball pocketed twice counts twice.
		value += ball;
		flags[ball] = true;
		repaint();
	}

	protected int getValue() {
		return value;
	}

	protected void setExtra(int extra) {
		this.extra = extra;
		repaint();
	}

	protected boolean[] getFlags() {
		return flags;
	}

	// The state as text, the same for each game type: score, marker and the balls pocketed
	protected String getText(int type) {
		int mask = 0;
		for (int i = 0; i < 16; i++)
			if (flags[i])
				mask |= 1 << i;
		return value + ":" + extra + ":" + mask;
	}

	protected void setText(int type, String text) {
		String[] parts = text.split(":");
		value = Integer.parseInt(parts[0]);
		extra = Integer.parseInt(parts[1]);
		int mask = Integer.parseInt(parts[2]);
		for (int i = 0; i < 16; i++)
			flags[i] = (mask >> i & 1) != 0;
		repaint();
	}

	// A new rack
	protected void reset() {
		group = -1;
		value = extra = 0;
		flags = new boolean[16];
		repaint();
	}

	// The marker goes when the side's turn starts
	protected void clear() {
		extra = 0;
		repaint();
	}

	protected void clearSelection() {
		repaint();
	}

	public void paintContent(Graphics2D g) {
		int width = getWidth(), height = getHeight();
		Image[] balls = resources.ballSet.getImages()[0];
		g.setColor(bar.getHighlight() == index ? new Color(255, 236, 150) : new Color(220, 220, 220));
		g.fillRect(0, 0, width, height);
		// The green frame for the winner takes precedence over the blue frame for this window's
		// turn.
		Color frame = bar.getSelection() == index ? new Color(0, 150, 0) : bar.getFocus() == index ? Color.blue : null;
		if (frame != null) {
			g.setColor(frame);
			g.fillRect(0, 0, width, 3);
			g.fillRect(0, height - 3, width, 3);
		}

		g.setColor(Color.black);
		g.setFont(NAME_FONT);
		g.drawString(name, 8, 20);
		if (group >= 0)
			g.drawImage(balls[group * 8 + 1], 8 + g.getFontMetrics().stringWidth(name) + 6, 9, this);
		// With a target of 100, a score of 12 shows as "12 / 100".
		StringDraw.drawString(g, bar.getTargetScore() > 0 ? value + " / " + bar.getTargetScore() : "" + value, width - 10, 20, 1);
		g.setFont(TEXT_FONT);
		g.drawString(label, 8, 36);
		if (extra != 0) {
			g.setColor(extra > 0 ? new Color(0, 150, 0) : Color.red);
			g.fillOval(width - 20, 27, 10, 10);
		}

		for (int i = 1; i < 16; i++)
			if (flags[i])
				g.drawImage(balls[i], 8 + (i - 1) * 14, 48, this);
	}

}
