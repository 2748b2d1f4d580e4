/*
 * Starts games the way the program does and drives them from tests. join wires two GameClients to
 * one GameServer and waits until both panels have started. solo starts a single panel as side -1.
 * The other helpers synthesize AWT mouse events, poll with a timeout, or edit balls and call the
 * rules directly as the table would at the end of a shot. Helpers taking an array apply the same
 * edit to both windows. The server's deliveries run on each client's inbox thread, not the test
 * thread.
 */
import com.playray.tools.Tools;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

// Test helper: games started as the program starts them, the mouse, waiting, and a few table setups
class Tables {

	/**
	 * Names by side: GameServer.join builds its names in join order, and join below adds side 0
	 * first, so the two orders match.
	 */
	static final String[] NAMES = {"Ann", "Bob"};

	// Two windows joined through the server, once the game has started in both
	static DualPileGamePanel[] join(int type, int target) {
		GameServer server = new GameServer(7);
		DualPileGamePanel[] panels = new DualPileGamePanel[2];
		for (int side = 0; side < 2; side++) {
			GameClient client = new GameClient(server, NAMES[side]);
			// Each panel gets its own client. The second client.join makes the server start both,
			// so neither starts before both exist.
			panels[side] = new DualPileGamePanel(new AppContext(client, null), type, 0, target, false);
			client.join(panels[side]);
		}
		// Starting runs on each client's inbox thread, so this waits for both names and for the
		// shooter's board to reach state 1 before any input is sent.
		await(() -> panels[0].names != null && panels[1].names != null && shooter(panels).grid.getState() == 1);
		return panels;
	}

	// A game judged in one window that plays neither side, as a replay window does
	static DualPileGamePanel solo(int type, int target) {
		DualPileGamePanel panel = new DualPileGamePanel(new AppContext(null, null), type, 0, target, false);
		// startGame runs on the test thread here, so unlike join nothing needs awaiting.
		panel.startGame(-1, 7, NAMES);
		return panel;
	}

	static DualPileGamePanel shooter(DualPileGamePanel[] panels) {
		// Indexing by currentSide relies on panel i playing side i, which join's order gives.
		return panels[panels[0].currentSide];
	}

	static DualPileGamePanel watcher(DualPileGamePanel[] panels) {
		return panels[1 - panels[0].currentSide];
	}

	static void mouse(Component component, int id, int x, int y, int button) {
		// Button 3 sets the right-button mask; any other value sets the left one.
		int mask = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		// dispatchEvent delivers on the calling thread, so the board has handled the event when
		// this returns.
		component.dispatchEvent(new MouseEvent(component, id, 0, mask, x, y, 1, false, button));
	}

	static void click(Component component, int x, int y) {
		mouse(component, MouseEvent.MOUSE_PRESSED, x, y, 1);
	}

	// A shot at the point at full power (right button) or at the least; returns once it has run
	static void shoot(GameBoard board, int x, int y, boolean full) {
		mouse(board, MouseEvent.MOUSE_PRESSED, x, y, full ? 3 : 1);
		mouse(board, MouseEvent.MOUSE_RELEASED, x, y, full ? 3 : 1);
		// The extra 300 ms waits on no condition, so anything the caller needs from the other
		// window still has to be awaited, as SyncTest does.
		await(() -> !board.isLocked());
		Tools.sleep(300);
	}

	static void await(BooleanSupplier done) {
		// Polls every 20 ms. A condition already true returns without sleeping; after 60 s without
		// success, assertTrue fails the test with "timed out".
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Tools.sleep(20);
		}
	}

	// In both windows: the ball at the point
	static void place(DualPileGamePanel[] panels, int ball, double x, double y) {
		for (DualPileGamePanel panel : panels)
			put(panel, ball, x, y);
	}

	// In both windows: the cue ball at the point, and the turn starts again with it there
	static void aim(DualPileGamePanel[] panels, double x, double y) {
		place(panels, 0, x, y);
		// Each panel restarts with its own currentSide, which join keeps equal in both.
		for (DualPileGamePanel panel : panels)
			panel.beginTurn(panel.currentSide);
	}

	static void put(GamePanel panel, int ball, double x, double y) {
		// Nothing is sent: this edits only this panel, so synced tests must call it on both
		// panels.
		panel.grid.getBalls()[ball].setActive(true);
		panel.grid.getBalls()[ball].setPosition(x, y);
	}

	// As the table ends a shot: the ball goes, the rules hear of it
	static void pocket(GamePanel panel, int ball, boolean called) {
		panel.ballPocketed(ball, called);
		panel.grid.getBalls()[ball].setActive(false);
	}

	// As the table ends a shot: the rules count what is left
	static void settle(GamePanel panel) {
		// Counts active balls 1 to 21 and leaves out the cue ball. With only ball 19 off, as in
		// TableTest, left is 20.
		int left = 0;
		for (int i = 1; i < 22; i++)
			if (panel.grid.getBalls()[i].isActive())
				left++;
		panel.setBallsLeft(left);
	}

	static BufferedImage paint(com.playray.client.SPanel panel) {
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
		// Only paintContent is called, so no background is painted first. Pixels the panel doesn't
		// draw stay 0, which the score-table test relies on at (1,1).
		panel.paintContent(image.createGraphics());
		return image;
	}

}
