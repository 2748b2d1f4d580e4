/**
 * Produces non-negative ints from a 48-bit linear congruential state; negative outputs are
 * negated, and Integer.MIN_VALUE, which stays negative, becomes 0.
 */
class LcgRandom {

	private long seed;

	protected LcgRandom(long seed) {
		this.seed = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
	}

	protected int nextPositiveInt() {
		int nx = nextSeed();
		if (nx < 0) {
			nx = -nx;
			if (nx < 0)
				nx = 0;
		}
		return nx;
	}

	// 48-bit linear congruential step, returning the upper 32 bits.
	private int nextSeed() {
		seed = ((seed * 25214903917L) + 11) & ((1L << 48) - 1);
		return (int) (seed >>> 16);
	}

}
