// Stand-in for the framework's panel: an AWT Panel with a null layout whose painting, double-buffered
// unless asked otherwise, calls paintContent(Graphics2D).
package com.playray.client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;

public class SPanel extends Panel {

	private boolean buffered;
	private Image buffer;

	public SPanel() {
		this(true);
	}

	public SPanel(boolean buffered) {
		this.buffered = buffered;
		setLayout(null);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		if (!buffered || width <= 0 || height <= 0) {
			paintContent((Graphics2D) g);
			return;
		}
		if (buffer == null || buffer.getWidth(null) != width || buffer.getHeight(null) != height)
			buffer = createImage(width, height);
		Graphics2D bg = (Graphics2D) buffer.getGraphics();
		bg.setColor(getBackground());
		bg.fillRect(0, 0, width, height);
		paintContent(bg);
		bg.dispose();
		g.drawImage(buffer, 0, 0, null);
	}

	// Subclasses draw here
	public void paintContent(Graphics2D g) {
	}

}
