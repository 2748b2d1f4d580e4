/*
 * Shows the side to play and a running clock, and holds the spin the player picks by clicking a
 * drawn ball. A daemon thread repaints once a second so the clock advances. resetTimer, which the
 * game calls at each turn, zeroes both the clock and the spin. Spin is stored in units of the
 * drawn ball's radius and is taken only once the table's setSpin accepts it.
 */
import com.playray.client.SPanel;
import com.playray.tools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// The side panel: whose turn it is and the time of the turn, and the spin control: a click on the
// ball sets where the cue strikes it in the next shot
class InfoPanel extends SPanel implements Runnable {

	private static final int SPIN_X = 62, SPIN_Y = 140, SPIN_RADIUS = 40;

	private GamePanel game;
	private long turnStart;
	private double spinX, spinY;

	protected InfoPanel(AppContext context, Game game, boolean useBot, int width, int height) {
		this.game = (GamePanel) game;
		this.setSize(width, height);
		turnStart = System.currentTimeMillis();
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				setSpin(event.getX(), event.getY());
			}
		});
		Thread clock = new Thread(this);
		clock.setDaemon(true);
		clock.start();
	}

	// A turn or a shot starts: the time from zero, no spin
	protected void resetTimer() {
		turnStart = System.currentTimeMillis();
		spinX = spinY = 0;
		repaint();
	}

	public void run() {
		while (true) {
			Tools.sleep(1000);
			repaint();
		}
	}

	public void paintContent(Graphics2D g) {
		g.setColor(Color.black);
		g.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
		if (game.names != null)
			g.drawString(game.names[game.currentSide], 8, 24);
		long seconds = (System.currentTimeMillis() - turnStart) / 1000;
		// 75 seconds shows as 1:15 and 65 seconds as 1:05.
		g.drawString(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, 8, 48);

		g.setColor(Color.white);
		g.fillOval(SPIN_X - SPIN_RADIUS, SPIN_Y - SPIN_RADIUS, 2 * SPIN_RADIUS, 2 * SPIN_RADIUS);
		g.setColor(Color.black);
		g.drawOval(SPIN_X - SPIN_RADIUS, SPIN_Y - SPIN_RADIUS, 2 * SPIN_RADIUS, 2 * SPIN_RADIUS);
		g.setColor(Color.red);
		g.fillOval((int) (SPIN_X + spinX * SPIN_RADIUS) - 4, (int) (SPIN_Y + spinY * SPIN_RADIUS) - 4, 8, 8);
	}

	// Within the shot's range of spin, and only while the player aims
	private void setSpin(int x, int y) {
		// A click at (82, 140) gives sx = 20 / 40 = 0.5 and sy = 0.
		double sx = (double) (x - SPIN_X) / SPIN_RADIUS, sy = (double) (y - SPIN_Y) / SPIN_RADIUS;
		// The 0.95 limit on the squared distance keeps the point just inside the rim; a refused
		// click leaves the old spin in place.
		if (sx * sx + sy * sy <= 0.95 && game.grid.setSpin(sx, sy)) {
			spinX = sx;
			spinY = sy;
			repaint();
		}
	}

}
