/*
 * Plays real shots across two joined windows with the Tables helpers. Each test checks where the
 * balls come to rest, how the rules and the turn react, and that the other window catches up
 * through the server. reboundX builds a fresh game for every shot, so the spin comparisons all
 * start from the same position.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

// Shots played with the mouse: the balls roll, collide, bounce, drop and come to rest, and the
// rules hear of it
public class ShotTest {

	@Test
	public void shotPocketsABallAndKeepsTheTurn() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		DualPileGamePanel shooter = Tables.shooter(panels);
		int side = shooter.currentSide;
		Tables.place(panels, 5, 300, 80);
		Tables.aim(panels, 300, 100);
		// The last argument picks the heavier hit used in the follow-through test.
		Tables.shoot(shooter.grid, 300, 60, false);

		Puck[] balls = shooter.grid.getBalls();
		assertFalse(balls[5].isActive());
		// Every ball has stopped by the time shoot returns.
		for (Puck ball : balls)
			assertEquals(0, ball.getSpeed(), 0);
		// The first pocket gives the group, and the turn stays
		assertEquals(5, shooter.pileBoard.getSlotValue(0) + shooter.pileBoard.getSlotValue(1));
		// The groups follow the side that potted: t12 for side 0, t21 for side 1.
		assertTrue(shooter.encodeState().startsWith(side == 0 ? "t12" : "t21"));
		assertEquals(side, shooter.currentSide);
		assertEquals(3, shooter.grid.getState());
		// The other window plays the same shot and loses ball 5 too.
		Tables.await(() -> !panels[1 - side].grid.getBalls()[5].isActive());
	}

	@Test
	public void missedShotReboundsOffTheCushionAndGivesBallInHand() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		DualPileGamePanel shooter = Tables.shooter(panels);
		int side = shooter.currentSide;
		Tables.aim(panels, 200, 80);
		Tables.shoot(shooter.grid, 200, 40, false);

		// Straight up and back down, no further than the cushion
		Puck cue = shooter.grid.getBalls()[0];
		assertEquals(200, cue.getX(), 0);
		assertTrue(cue.getY() > 36 && cue.getY() < 80);
		// No ball struck before the break: ball in hand in the D for the other side
		assertFalse(cue.isActive());
		assertEquals(1 - side, shooter.currentSide);
		DualPileGamePanel next = panels[1 - side];
		// The next side's table waits in state 1 for the cue ball; a click at (400, 100) lies
		// outside the D and is refused.
		Tables.await(() -> next.grid.getState() == 1);
		Tables.click(next.grid, 400, 100);
		assertEquals(1, next.grid.getState());
	}

	@Test
	public void spinSetInTheSidePanelBendsTheRebound() {
		assertNotEquals(reboundX(false, 80, 240, 40), reboundX(true, 80, 240, 40), 5);
		// Straight into the top cushion and straight into the bottom one: the same bend, mirrored
		assertEquals(400 - reboundX(true, 250, 200, 290), reboundX(true, 80, 200, 40), 1);
	}

	@Test
	public void cueBallFollowsTheHeavierHitIntoThePocketForBallInHandAnywhere() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		DualPileGamePanel shooter = Tables.shooter(panels);
		int side = shooter.currentSide;
		Tables.place(panels, 3, 300, 80);
		Tables.aim(panels, 300, 100);
		Tables.shoot(shooter.grid, 300, 20, true);

		// The cue ball, heavier, goes on after the hit and drops too: the turn passes
		assertFalse(shooter.grid.getBalls()[3].isActive());
		assertFalse(shooter.grid.getBalls()[0].isActive());
		assertEquals(1 - side, shooter.currentSide);
		DualPileGamePanel next = panels[1 - side];
		Tables.await(() -> next.grid.getState() == 1);
		// Anywhere but on a cushion
		Tables.click(next.grid, 20, 100);
		assertEquals(1, next.grid.getState());
		Tables.click(next.grid, 400, 100);
		assertEquals(3, next.grid.getState());
	}

	// Where the cue ball ends after a shot from (200, fromY) at the point, with spin set or not
	private static double reboundX(boolean spin, int fromY, int toX, int toY) {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		DualPileGamePanel shooter = Tables.shooter(panels);
		Tables.aim(panels, 200, fromY);
		if (spin)
			Tables.click(shooter.infoPanel, 82, 140);
		Tables.shoot(shooter.grid, toX, toY, false);
		return shooter.grid.getBalls()[0].getX();
	}

}
