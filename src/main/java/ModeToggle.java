// A switch held in an object, so that parts can share it
class ModeToggle {

	/**
	 * Off until set; the returned value lets callers assign and test in one step.
	 */
	private boolean enabled;

	protected boolean isEnabled() {
		return enabled;
	}

	// Returns the new value
	protected boolean setEnabled(boolean enabled) {
		this.enabled = enabled;
		return enabled;
	}

}
