/*
 * Draws the cue stick for the shot being set up, fed by aim updates from the local mouse and from
 * the other window. The local aim is also sent on through Game.send, and setRemoteAim stores the
 * opponent's. startAiming, beginShot and reset choose which of the two aims draw shows, or clear
 * them.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

// Draws the cue: behind the cue ball, pointing at the aim point, drawn back by the power and moved
// sideways by the spin; while it is not this window's turn, the cue of the opponent's aim
class BoardRenderer {

	private static final Color CUE_COLOR = new Color(160, 110, 50);

	private Game game;
	private GameBoard board;
	private int aimX = -1, aimY = -1, remoteX = -1, remoteY = -1;
	private boolean aiming;

	protected BoardRenderer(AppContext context, Game game, GameBoard board, boolean first, boolean second) {
		this.game = game;
		this.board = board;
	}

	// The aim follows the mouse (-1 when it leaves) and goes to the other window
	protected void updateAim(int x, int y) {
		aimX = x;
		aimY = y;
		game.send(x + "," + y);
	}

	protected void setRemoteAim(int x, int y) {
		remoteX = x;
		remoteY = y;
	}

	protected void startAiming() {
		aiming = true;
	}

	// The shot starts: the aim stays for the power, the opponent's aim goes
	protected void beginShot() {
		aiming = false;
		remoteX = remoteY = -1;
	}

	// A new turn: no aim yet
	protected void reset() {
		aiming = false;
		aimX = aimY = remoteX = remoteY = -1;
	}

	protected void draw(Graphics2D g, double spin, int strength, boolean animating) {
		// The own aim shows while aiming and while the balls roll; otherwise the opponent's aim
		// shows.
		boolean own = aiming || animating;
		int x = own ? aimX : remoteX, y = own ? aimY : remoteY;
		Puck cue = board.getBalls()[0];
		double dx = cue.getX() - x, dy = cue.getY() - y, length = Math.sqrt(dx * dx + dy * dy);
		// An aim of -1 means none, and a length under 1 would make the division below useless as a
		// direction.
		if (x < 0 || !cue.isActive() || length < 1)
			return;
		dx /= length;
		dy /= length;

		// The tip: behind the ball, back by the power, sideways by the spin
		double back = board.ballRadius + 3 + strength * 0.4, side = spin * board.ballRadius;
		// (-dy, dx) is perpendicular to the cue, so spin shifts the tip sideways by up to a ball
		// radius per unit of spin.
		double tipX = cue.getX() + dx * back - dy * side, tipY = cue.getY() + dy * back + dx * side;
		Stroke stroke = g.getStroke();
		g.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.setColor(CUE_COLOR);
		// The butt lies 240 pixels further along the line away from the aim point.
		g.drawLine((int) tipX, (int) tipY, (int) (tipX + dx * 240), (int) (tipY + dy * 240));
		g.setStroke(stroke);
	}

}
