/*
 * Lays out two PlayerSlot panels at the left and right edges, with a ButtonBar in the 150-pixel
 * gap between them. It holds panel-wide state (target score, option flag, highlight, focus,
 * selection) and exposes it through getters. Its setters pass data to both slots and then repaint
 * them. Methods that take a slot use it to index the two-element slots array, so only 0 and 1 are
 * valid.
 */
import com.playray.client.SPanel;

class GamePanel2 extends SPanel {

	private Counter targetScore;
	private boolean enabled;
	private int highlight;
	private int focus;
	private int selection;
	private PlayerSlot[] slots;
	private ButtonBar buttons;

	protected GamePanel2(AppContext resources, Game gameWindow, int buttonIndex, int targetScore,
			boolean enabled, int width, int height) {

		super(false);

		this.setSize(width, height);

		this.targetScore = new Counter(targetScore);

		this.enabled = enabled;
		// Nothing is selected or focused at first; highlight starts at -2, which is distinct from
		// the -1 used by the other two.
		selection = -1;
		focus = -1;
		highlight = -2;

		// Each slot gets half of what remains after a 150-pixel middle column: for width 450,
		// partWidth is 150, the right slot starts at x=300 and the buttons start at x=150, 68
		// pixels above the bottom.
		int partWidth = (width - 150) / 2;

		slots = new PlayerSlot[2];

		slots[0] = new PlayerSlot(resources, this, 0, partWidth, height);
		slots[0].setLocation(0, 0);
		this.add(slots[0]);

		slots[1] = new PlayerSlot(resources, this, 1, partWidth, height);
		slots[1].setLocation(width - partWidth, 0);
		this.add(slots[1]);

		buttons = new ButtonBar(resources, gameWindow, this, buttonIndex);
		buttons.setLocation(partWidth, height - 68);
		this.add(buttons);

	}

	protected int getTargetScore() {
		return targetScore.getValue();
	}

	protected boolean isOptionEnabled() {
		return enabled;
	}

	protected int getHighlight() {
		return highlight;
	}

	protected int getFocus() {
		return focus;
	}

	protected int getSelection() {
		return selection;
	}

	/**
	 * The first and third entries go to the left slot, and the second and fourth go to the right
	 * slot.
	 */
	protected void setEntries(String entry0, String entry1, String entry2, String entry3, int value) {
		highlight = value;
		slots[0].setLabels(entry0, entry2);
		slots[1].setLabels(entry1, entry3);
	}

	protected void clearSelection() {
		selection = -1;
		slots[0].clearSelection();
		slots[1].clearSelection();
	}

	protected void resetSlots() {
		slots[0].reset();
		slots[1].reset();
	}

	protected void setFocus(int value) {
		focus = value;
		buttons.update();
		slots[0].repaint();
		slots[1].repaint();
	}

	protected void setValues(int[] values) {
		slots[0].setBaseValue(values[0]);
		slots[1].setBaseValue(values[1]);
	}

	protected void setSlotValue(int slot, int value) {
		slots[slot].setValue(value);
	}

	protected void setSlotExtra(int slot, int value) {
		slots[slot].setExtra(value);
	}

	protected int getSlotValue(int slot) {
		return slots[slot].getValue();
	}

	protected void setSelection(int value) {
		selection = value;
		// Setting a selection drops any focus.
		focus = -1;
		slots[0].repaint();
		slots[1].repaint();
		this.buttons.repaint();
	}

	protected String getSlotText(int slot) {
		// The same row is read from both slots and the two texts are joined with a comma, which
		// setSlotText splits again.
		String key = slots[0].getText(slot);
		String entry = slots[1].getText(slot);
		return key + "," + entry;
	}

	protected void setSlotText(int slot, String value) {
		// The value is split at the first comma. A value without a comma makes idx -1, and
		// substring then throws StringIndexOutOfBoundsException.
		int idx = value.indexOf(',');
		slots[0].setText(slot, value.substring(0, idx));
		slots[1].setText(slot, value.substring(idx + 1));
	}

	protected void clearSlot(int index) {
		slots[index].clear();
	}

	protected void resetButtons() {
		buttons.reset();
	}

	protected boolean[][] getSlotFlags() {
		boolean[][] flags = new boolean[2][];
		flags[0] = slots[0].getFlags();
		flags[1] = slots[1].getFlags();
		return flags;
	}

}
