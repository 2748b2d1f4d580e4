/*
 * Drives two panels joined through one in-process GameServer and checks that what one window does
 * shows up in the other. Each test acts on the shooter's board with synthesized mouse events or
 * direct rule calls. It then polls with Tables.await until the watcher matches. The shooter is
 * read from currentSide after join, so no test assumes side 0 goes first. Lines reach the watcher
 * through its GameClient's single-thread inbox, so the watcher changes on another thread and is
 * only checked after an await.
 */
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

// The two windows in step through the server: moves, aims, pocket calls, turn ends, the score table
public class SyncTest {

	/**
	 * The pixel value a painted board has where the cue is drawn; the aim test samples it at one
	 * point behind the cue ball.
	 */
	private static final int CUE_COLOR = 0xFFA06E32;

	@Test
	public void moveInOneWindowPlaysTheSameInTheOther() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		DualPileGamePanel shooter = Tables.shooter(panels), watcher = Tables.watcher(panels);
		for (DualPileGamePanel panel : panels) {
			// Both windows get the same edit, ball 5 at (180,150) and ball 14 off, so they start
			// the shot from the same table.
			Tables.put(panel, 5, 180, 150);
			panel.grid.getBalls()[14].setActive(false);
		}
		// Out of step: the turn end puts it back
		watcher.grid.getBalls()[15].setActive(false);

		// A press at (110,150) places the cue ball; the watcher's ball 0 turning active shows the
		// placement line has arrived.
		Tables.click(shooter.grid, 110, 150);
		Tables.await(() -> watcher.grid.getBalls()[0].isActive());
		// A least-power shot at ball 5. The wait on ball 15 rather than on the shot proves the
		// watcher has handled the turn end, since only that restores it there.
		Tables.shoot(shooter.grid, 180, 150, false);
		Tables.await(() -> watcher.grid.getBalls()[15].isActive());

		Puck[] shot = shooter.grid.getBalls(), seen = watcher.grid.getBalls();
		// Ball 5 must have moved, or matching positions would prove nothing.
		assertNotEquals(180, shot[5].getRoundX());
		// Covers the whole ball array: cue ball 0 and balls 1 to 21.
		for (int i = 0; i < 22; i++) {
			assertEquals(shot[i].isActive(), seen[i].isActive());
			assertEquals(shot[i].getRoundX(), seen[i].getRoundX());
			assertEquals(shot[i].getRoundY(), seen[i].getRoundY());
		}
		assertEquals(shooter.currentSide, watcher.currentSide);
		assertEquals(shooter.getChecksum(), watcher.getChecksum());
	}

	@Test
	public void aimShowsInTheOtherWindowUntilTheMouseLeaves() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		DualPileGamePanel shooter = Tables.shooter(panels), watcher = Tables.watcher(panels);
		// Places the cue ball at (120,160) and aims straight right along y 160.
		Tables.click(shooter.grid, 120, 160);
		Tables.mouse(shooter.grid, MouseEvent.MOUSE_MOVED, 300, 160, 0);
		// The cue lies behind the cue ball, away from the aim
		assertEquals(CUE_COLOR, Tables.paint(shooter.grid).getRGB(90, 160));
		// The watcher repaints from the aim line it was sent, so its pixel is polled rather than
		// asserted at once.
		Tables.await(() -> Tables.paint(watcher.grid).getRGB(90, 160) == CUE_COLOR);

		// dispatchEvent runs on this thread, so the shooter can be checked at once; the watcher
		// again needs polling.
		Tables.mouse(shooter.grid, MouseEvent.MOUSE_EXITED, 300, 160, 0);
		assertNotEquals(CUE_COLOR, Tables.paint(shooter.grid).getRGB(90, 160));
		Tables.await(() -> Tables.paint(watcher.grid).getRGB(90, 160) != CUE_COLOR);
	}

	@Test
	public void pocketCalledShowsInTheOtherWindow() {
		DualPileGamePanel[] panels = Tables.join(0, 0);
		DualPileGamePanel shooter = Tables.shooter(panels), watcher = Tables.watcher(panels);
		// The shooter's group is taken and cleared
		shooter.firstContact(1, true);
		shooter.ballPocketed(1, false);
		for (int ball = 1; ball < 8; ball++)
			shooter.grid.getBalls()[ball].setActive(false);
		// beginTurn is called again so the turn starts from the cleared table.
		shooter.beginTurn(shooter.currentSide);

		// Placing the cue ball must leave state 2 here. The press at (50,50) then calls the pocket
		// there, giving state 3, and the watcher's pixel at (22,22) turns 0xFFFF0000 once the call
		// arrives.
		Tables.click(shooter.grid, 120, 160);
		assertEquals(2, shooter.grid.getState());
		Tables.click(shooter.grid, 50, 50);
		assertEquals(3, shooter.grid.getState());
		Tables.await(() -> Tables.paint(watcher.grid).getRGB(22, 22) == 0xFFFF0000);
	}

	@Test
	public void finishedGameFillsBothScoreTables() {
		// Joined as type 3, so the server records the win under type 3; before any game ends, the
		// score table leaves (1,1) unpainted.
		DualPileGamePanel[] panels = Tables.join(3, 0);
		DualPileGamePanel shooter = Tables.shooter(panels);
		assertEquals(0, Tables.paint(panels[0].scoreTable).getRGB(1, 1));
		shooter.firstContact(1, true);
		// Five balls are pocketed with no call. settle then counts what stays active, and result
		// must name the shooter's side.
		for (int ball : new int[] {15, 14, 13, 12, 7})
			Tables.pocket(shooter, ball, false);
		Tables.settle(shooter);
		assertEquals(shooter.currentSide, shooter.result);
		// Each window gets the table through its own client's inbox thread, so each is awaited
		// separately.
		for (DualPileGamePanel panel : panels)
			Tables.await(() -> Tables.paint(panel.scoreTable).getRGB(1, 1) != 0);
	}

}
