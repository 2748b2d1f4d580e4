// The sound of balls striking the cushions
class PocketEffects extends BallEffects {

	protected PocketEffects(AppContext context) {
		// Plays cushion1 to cushion3, with the same five-tick wait.
		super(context, "cushion");
	}

}
