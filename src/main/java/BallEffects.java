// The sound of balls striking each other: one sound a hit, then none for a few frames
class BallEffects {

	private AppContext context;
	private String key;
	private int wait;

	protected BallEffects(AppContext context) {
		this(context, "ball");
	}

	protected BallEffects(AppContext context, String key) {
		this.context = context;
		this.key = key;
	}

	// Called each frame
	protected void tick() {
		if (wait > 0)
			wait--;
	}

	// Louder keys for harder hits, as for the shot
	protected void play(int strength) {
		// A zero or negative strength never plays, and neither does a hit within five ticks of the
		// last sound.
		if (wait > 0 || strength <= 0)
			return;
		// Strengths above 3 share the loudest key: with key "ball", strength 5 plays "ball3".
		context.soundManager.play(key + Math.min(strength, 3));
		wait = 5;
	}

}
