// Stand-in for the framework's text drawing: draws a string left (-1), centred (0) or right (1) of x.
package com.playray.client;

import java.awt.Graphics;

public class StringDraw {

	public static void drawString(Graphics g, String text, int x, int y, int align) {
		int width = g.getFontMetrics().stringWidth(text);
		g.drawString(text, align < 0 ? x : align == 0 ? x - width / 2 : x - width, y);
	}

}
