/*
 * Checks the table a fresh game leaves and how the board answers placing, aiming and respotting.
 * Two tests join windows through the server. The aim and spot tests use Tables.solo, one panel
 * started with side -1 on the test thread, so calls take effect at once. Positions are compared as
 * rounded pixels.
 */
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The start, the rack, placing the cue ball, the aim path, the spot balls
public class TableTest {

	@Test
	public void startJoinsBothWindowsOnOneRack() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		assertEquals(0, panels[0].mySide);
		assertEquals(1, panels[1].mySide);
		assertEquals(panels[0].currentSide, panels[1].currentSide);
		// The side not on turn has a board in state 0, while join already waited for the shooter's
		// to reach state 1.
		assertEquals(0, Tables.watcher(panels).grid.getState());

		Puck[] balls = panels[0].grid.getBalls();
		// Ball 0 starts off the table; balls 1 to 21 all start on it.
		assertFalse(balls[0].isActive());
		for (int i = 1; i < 22; i++)
			assertTrue(balls[i].isActive());
		// The apex of the triangle, its back row, and the spots
		assertEquals(449, balls[1].getRoundX());
		assertEquals(165, balls[1].getRoundY());
		assertEquals(492, balls[15].getRoundX());
		assertEquals(300, balls[19].getRoundX());
		assertEquals(165, balls[19].getRoundY());
		assertEquals(139, balls[18].getRoundX());
	}

	@Test
	public void cueBallIsPlacedOnlyInTheDClearOfBalls() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		GameBoard board = Tables.shooter(panels).grid;
		// The two refused presses stand for the two rules in the test's name: one outside the D
		// and one overlapping a ball. The state must stay 1.
		Tables.click(board, 200, 165);
		Tables.click(board, 132, 165);
		assertEquals(1, board.getState());

		// A legal press goes straight to state 3, and the watcher sees the ball at the same
		// rounded point.
		Tables.click(board, 120, 160);
		assertEquals(3, board.getState());
		Puck watched = Tables.watcher(panels).grid.getBalls()[0];
		Tables.await(() -> watched.isActive());
		assertEquals(120, watched.getRoundX());
		assertEquals(160, watched.getRoundY());
	}

	@Test
	public void aimPathStopsAtTheFirstBallAndSpaceHidesIt() {
		DualPileGamePanel panel = Tables.solo(0, 0);
		BallAimPanel board = panel.grid;
		// The cue ball sits on y 165, so aiming at (440,165) runs through the brown ball.
		Tables.put(panel, 0, 110, 165);
		// The brown spot ball at 138.8 blocks the path: the ghost cue ball stands short of it
		assertTrue(ghostBeforeBrown(board, 440, 165));
		// Aiming up at (110,40) leaves that line, so nothing lands on the sampled pixel.
		assertFalse(ghostBeforeBrown(board, 110, 40));
		// After a space key press, the same aim that drew the ghost draws nothing there.
		board.keyPressed(new KeyEvent(board, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
		assertFalse(ghostBeforeBrown(board, 440, 165));
	}

	@Test
	public void pocketedSpotBallGoesBesideItsTakenSpot() {
		DualPileGamePanel panel = Tables.solo(0, 0);
		Puck[] balls = panel.grid.getBalls();
		// Ball 19 is off and ball 5 sits on its spot at (300,165), so settle must bring 19 back
		// beside it: 13 pixels right, at x 313 on the same y.
		balls[19].setActive(false);
		Tables.put(panel, 5, 300, 165);
		Tables.settle(panel);
		assertTrue(balls[19].isActive());
		assertEquals(313, balls[19].getRoundX());
		assertEquals(165, balls[19].getRoundY());
	}

	/**
	 * Draws only the aim path onto a transparent image and reports whether pixel (127,161) got any
	 * alpha. That point lies short of the brown ball's x 138.8, where a ghost stopped by it would
	 * be drawn.
	 */
	private static boolean ghostBeforeBrown(BallAimPanel board, int x, int y) {
		BufferedImage image = new BufferedImage(600, 330, BufferedImage.TYPE_INT_ARGB);
		board.drawAimLine(image.createGraphics(), x, y);
		return (image.getRGB(127, 161) >>> 24) != 0;
	}

}
