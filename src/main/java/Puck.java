/**
 * Tracks an object's position, velocity, mass and drop progress, together with a toggle and an
 * active flag. step, applyDrag, advanceDrop and isStillMoving act only while both of these are
 * set. Each tick integrates motion in sub-steps through step. Contacts arrive as a nine-element
 * flag array: 1, 3, 5 and 7 stand for the up, right, down and left sides, and 2, 4, 6 and 8 for
 * the diagonals between them. filterSectors keeps only the flags the velocity heads into, and
 * reflectSectors bounces off those flags. saveState and restoreState cover only the toggle and
 * position, not velocity.
 */
class Puck {

	private Counter index;
	private ModeToggle toggle;
	private double x, y;
	private double dx, dy;
	private double mass;
	private ModeToggle savedToggle;
	private double savedX, savedY;
	private boolean active;
	private double lastX, lastY;
	private double prevDx, prevDy;

	private double dropDepth;

	protected Puck(int index, double mass) {
		this.index = new Counter(index);
		toggle = new ModeToggle();
		savedToggle = new ModeToggle();
		this.mass = mass;
	}

	protected int getIndex() {
		return index.getValue();
	}

	protected boolean isToggleOn() {
		return toggle.isEnabled();
	}

	protected double getX() {
		return x;
	}

	protected double getY() {
		return y;
	}

	protected int getRoundX() {
		// Adding 0.5 before the int cast rounds to the nearest integer for non-negative
		// coordinates, e.g. 3.5 becomes 4.
		return (int) (x + 0.5);
	}

	protected int getRoundY() {
		return (int) (y + 0.5);
	}

	protected double getDx() {
		return dx;
	}

	protected double getDy() {
		return dy;
	}

	protected double getSpeed() {
		return Math.sqrt(dx * dx + dy * dy);
	}

	protected double getMass() {
		return mass;
	}

	protected void resetPosition(double x, double y) {
		setToggle(true);
		setPosition(x, y);
	}

	protected void setToggle(boolean on) {
		toggle.setEnabled(on);
	}

	protected void setPosition(double x, double y) {
		this.x = x;
		this.y = y;
	}

	protected void setVelocity(double dx, double dy) {
		this.dx = dx;
		this.dy = dy;
	}

	protected void saveState() {
		savedToggle.setEnabled(toggle.isEnabled());
		savedX = x;
		savedY = y;
	}

	protected void restoreState() {
		toggle.setEnabled(savedToggle.isEnabled());
		x = savedX;
		y = savedY;
	}

	/**
	 * Velocity takes the acceleration before the position moves. Calling step with divisor 4 four
	 * times moves the object by one full dx and dy.
	 */
	protected void step(boolean accelerate, double ax, double ay, double divisor) {
		if (!(toggle.isEnabled() && active))
			return;

		if (accelerate) {
			dx += ax / divisor;
			dy += ay / divisor;
		}
		x += dx / divisor;
		y += dy / divisor;
	}

	/**
	 * Applied regardless of the toggle or active flag, so each call keeps 91.2% of the velocity.
	 */
	protected void applyFriction() {
		dx *= 0.912;
		dy *= 0.912;
	}

	protected void filterSectors(boolean[] sectors) {
		// Three set flags around one side, here 8, 1 and 2, mean flat contact with that side, so
		// the two diagonals are cleared and only the side remains.
		if (sectors[8] && sectors[1] && sectors[2]) {
			sectors[2] = false;
			sectors[8] = false;
		}
		if (sectors[2] && sectors[3] && sectors[4]) {
			sectors[4] = false;
			sectors[2] = false;
		}
		if (sectors[4] && sectors[5] && sectors[6]) {
			sectors[6] = false;
			sectors[4] = false;
		}
		if (sectors[6] && sectors[7] && sectors[8]) {
			sectors[8] = false;
			sectors[6] = false;
		}

		// A diagonal survives only if the velocity heads into it. For example, sector 2 (up-right)
		// survives for dx=1, dy=-1, and for dx=-1, dy=-2, where the upward part is larger.
		if (sectors[2])
			sectors[2] = (dx > 0 && dy < 0) || (dx < 0 && dy < 0 && -dy > -dx) || (dx > 0 && dy > 0 && dx > dy);
		if (sectors[4])
			sectors[4] = (dx > 0 && dy > 0) || (dx > 0 && dy < 0 && dx > -dy) || (dx < 0 && dy > 0 && dy > -dx);
		if (sectors[6])
			sectors[6] = (dx < 0 && dy > 0) || (dx > 0 && dy > 0 && dy > dx) || (dx < 0 && dy < 0 && -dx > -dy);
		if (sectors[8])
			sectors[8] = (dx < 0 && dy < 0) || (dx < 0 && dy > 0 && -dx > dy) || (dx > 0 && dy < 0 && -dy > dx);

		if (sectors[1])
			sectors[1] = dy < 0;
		if (sectors[5])
			sectors[5] = dy > 0;
		if (sectors[3])
			sectors[3] = dx > 0;
		if (sectors[7])
			sectors[7] = dx < 0;

		// Any remaining diagonal takes precedence and clears every side flag.
		if (sectors[2] || sectors[4] || sectors[6] || sectors[8])
			sectors[7] = sectors[5] = sectors[3] = sectors[1] = false;
	}

	protected void reflectSectors(boolean[] sectors) {
		if (sectors[1] || sectors[5]) {
			dy = -dy;
		}
		if (sectors[3] || sectors[7]) {
			dx = -dx;
		}
		// A diagonal hit swaps the components, and for 4 or 8 it also negates them. For example,
		// dx=2, dy=-1 against sector 4 becomes dx=1, dy=-2, and after the 0.81 loss this is 0.81
		// and -1.62.
		if (sectors[2] || sectors[6]) {
			double tmp = dx;
			dx = dy;
			dy = tmp;
		}
		if (sectors[4] || sectors[8]) {
			double tmp = dx;
			dx = -dy;
			dy = -tmp;
		}
		dx *= 0.81;
		dy *= 0.81;
	}

	protected void applyDrag(double dragFactor, double referenceSpeed) {
		if (!(toggle.isEnabled() && active))
			return;

		// The multiplier blends the fixed factor with relative speed. With dragFactor 0.9 and
		// speed equal to referenceSpeed, it is 0.9 + 0.1·0.75 = 0.975.
		double weightedSpeed = dragFactor + (1 - dragFactor) * (0.75 * getSpeed() / referenceSpeed);
		dx *= weightedSpeed;
		dy *= weightedSpeed;
	}

	protected int[] roundPosition() {
		int sx = getRoundX();
		int sy = getRoundY();
		x = sx;
		y = sy;
		return new int[]{sx, sy};
	}

	/**
	 * Each axis moves 0.85 per call until it is within 3 of the target. This band is wider than
	 * the step, so it stops instead of jittering.
	 */
	protected void moveTowards(int targetX, int targetY) {
		if (x < targetX - 3) {
			x += 0.85;
		}
		if (x > targetX + 3) {
			x -= 0.85;
		}
		if (y < targetY - 3) {
			y += 0.85;
		}
		if (y > targetY + 3) {
			y -= 0.85;
		}
	}

	protected void rotateVelocity(double rotationFactor, boolean[] sectors) {
		// atan alone covers only half the circle, so π is added when dx is negative. When dx is 0,
		// the angle is ±π/2, chosen by the sign of dy.
		double angle = (dx != 0 ? Math.atan(dy / dx) : (dy < 0 ? -1 : 1) * Math.PI * 0.5);
		if (dx < 0) {
			angle += Math.PI;
		}
		// The turn scales with computeAngle's result, reaching the full
		// rotationFactor·0.8975979010256552 at π/2. Speed is preserved.
		angle -= rotationFactor * 0.8975979010256552 * (computeAngle(sectors) / (Math.PI * 0.5));
		double speed = getSpeed();
		dx = Math.cos(angle) * speed;
		dy = Math.sin(angle) * speed;
	}

	protected void setActive(boolean value) {
		active = value;
		// Changing the active state in either direction cancels any drop in progress.
		dropDepth = 0;
	}

	protected void saveCenter() {
		lastX = x;
		lastY = y;
	}

	protected void saveVelocity() {
		prevDx = dx;
		prevDy = dy;
	}

	protected void enable() {
		active = true;
	}

	protected boolean isActive() {
		return active;
	}

	protected boolean isMoving() {
		return toggle.isEnabled() && active;
	}

	protected boolean isAtRest() {
		// This is true only when the toggle is on and dropDepth is exactly 0.
		return toggle.isEnabled() && dropDepth == 0;
	}

	protected double getSavedDx() {
		return prevDx;
	}

	protected double getSavedDy() {
		return prevDy;
	}

	protected void drop() {
		// Starting just above 0 makes isDropping true at once. advanceDrop then adds 0.18 per call
		// and may overshoot the limit: with limit 1, it reaches 1.09 after six calls.
		dropDepth = 0.01;
		dy = 0;
		dx = 0;
	}

	protected boolean isDropping() {
		return dropDepth > 0;
	}

	protected double getDropDepth() {
		return dropDepth;
	}

	protected void advanceDrop(double limit) {
		if (!(isMoving() && isDropping()))
			return;

		if (dropDepth < limit) {
			dropDepth += 0.18;
		}
	}

	protected boolean isStillMoving(double depthLimit, double minSpeed) {
		if (!(toggle.isEnabled() && active))
			return false;

		// The object counts as moving while a drop is below the limit or while its speed reaches
		// minSpeed. Otherwise the velocity is zeroed as a side effect.
		if (dropDepth > 0 && dropDepth < depthLimit)
			return true;

		if (getSpeed() >= minSpeed)
			return true;

		dy = 0;
		dx = 0;
		return false;
	}

	// A shot starts: only the struck cue ball is set moving
	protected void resetMotion(boolean moving) {
		toggle.setEnabled(moving);
	}

	// Nothing to set up for a frame or its steps: a ball set moving stays so for the shot, and
	// step() moves it
	protected void startFrame() {
	}

	protected void startStep() {
	}

	// A ball on the table that is not dropping can be struck
	protected boolean canCollide() {
		return active && !isDropping();
	}

	// A struck ball is set moving
	protected void beforeCollision() {
		toggle.setEnabled(true);
	}

	// Nothing is kept after a collision: it changed only the velocity
	protected void afterCollision() {
	}

	protected void stop() {
		dx = dy = 0;
		toggle.setEnabled(false);
	}

	// A new rack: at rest, not dropping
	protected void reset() {
		stop();
		dropDepth = 0;
	}

	// Angle between the movement direction and the direction towards the hit sectors.
	private double computeAngle(boolean[] sectors) {
		// The movement line runs from the position to one full velocity step ahead. The target
		// point lies one unit towards the flagged sectors, and an axis with no flagged sector
		// leaves that target coordinate at 0.
		double nextX = x + dx;
		double nextY = y + dy;

		double targetX = 0;
		double targetY = 0;

		if (sectors[2] || sectors[3] || sectors[4])
			targetX = x + 1;
		if (sectors[6] || sectors[7] || sectors[8])
			targetX = x - 1;
		if (sectors[4] || sectors[5] || sectors[6])
			targetY = y + 1;
		if (sectors[8] || sectors[1] || sectors[2])
			targetY = y - 1;

		// A vertical line has no finite slope, so ±Double.MAX_VALUE stands in for it, with the
		// sign taken from the y difference.
		double slope1 = (x - nextX) == 0 ? ((y - nextY) < 0 ? -Double.MAX_VALUE : Double.MAX_VALUE) : ((y - nextY) / (x - nextX));
		double slope2 = (x - targetX) == 0 ? ((y - targetY) < 0 ? -Double.MAX_VALUE : Double.MAX_VALUE) : ((y - targetY) / (x - targetX));

		// Perpendicular slopes would make the tangent formula divide by zero, so π/2 is returned
		// directly. The result is otherwise the acute angle between the two lines.
		if (slope1 * slope2 == -1) {
			return Math.PI * 0.5;
		}

		return Math.atan(Math.abs((slope1 - slope2) / (1 + slope1 * slope2)));
	}

}
