/*
 * Draws five toggle buttons in a two-column grid. A mouse press either acts on the table, reached
 * through the Game (which must be a GamePanel), or flips a shared option. Each press repaints both
 * the table and the bar, so the table shows changed options at once.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// The buttons between the player slots: draw mode, snap to grid and hint on the table, and the
// shadows and sound options; a button that is on shows pressed
class ButtonBar extends SPanel {

	private static final String[] LABELS = {"Draw", "Grid", "Hint", "Shadows", "Sound"};

	private AppContext resources;
	private Game game;
	private boolean drawMode, snap;

	protected ButtonBar(AppContext resources, Game game, GamePanel2 bar, int index) {
		this.resources = resources;
		this.game = game;
		this.setSize(150, 68);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				// Columns are 75 pixels wide and rows 22 high: a press at (100, 10) gives 1 + 0 =
				// 1, Grid, and one at (10, 30) gives 0 + 2 = 2, Hint; indices past 4 change
				// nothing.
				press(event.getX() / 75 + event.getY() / 22 * 2);
			}
		});
	}

	protected void update() {
		repaint();
	}

	// Draw mode and snapping off
	protected void reset() {
		// toggleDrawMode returns the new state, so calling it only when draw mode is on leaves it
		// off.
		if (drawMode)
			drawMode = board().toggleDrawMode();
		snap = false;
		board().setSnapToGrid(false);
		repaint();
	}

	public void paintContent(Graphics2D g) {
		for (int i = 0; i < LABELS.length; i++) {
			int x = i % 2 * 75, y = i / 2 * 22;
			g.setColor(Color.lightGray);
			g.fill3DRect(x + 2, y + 2, 71, 19, !isOn(i));
			g.setColor(Color.black);
			StringDraw.drawString(g, LABELS[i], x + 37, y + 16, 0);
		}
	}

	private void press(int button) {
		BallAimPanel board = board();
		if (button == 0)
			drawMode = board.toggleDrawMode();
		if (button == 1)
			board.setSnapToGrid(snap = !snap);
		if (button == 2)
			board.showHint();
		if (button == 3)
			resources.options.shadows = !resources.options.shadows;
		if (button == 4)
			resources.options.soundOn = !resources.options.soundOn;
		board.repaint();
		repaint();
	}

	private boolean isOn(int button) {
		// Hint never shows pressed.
		return new boolean[] {drawMode, snap, false, resources.options.shadows, resources.options.soundOn}[button];
	}

	private BallAimPanel board() {
		return ((GamePanel) game).grid;
	}

}
