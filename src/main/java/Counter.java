// A counter held in an object, so that parts can share it
class Counter {

	private int value;

	protected Counter() {
		this(0);
	}

	protected Counter(int value) {
		this.value = value;
	}

	protected int getValue() {
		return value;
	}

	protected void setValue(int value) {
		this.value = value;
	}

	/**
	 * There is no lower bound, so repeated calls take the value below zero.
	 */
	protected void decrement() {
		value--;
	}

}
