/*
 * Contract for stacked screen parts: reported height, and painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Panel {
	public abstract void paint(Graphics g, int offsetX, int offsetY, int width, int height);
	
	public abstract int getHeight();
}
