/*
 * Draws only the current station in one orange rounded box, for screens too short for a list. The
 * canvas passes the font pair, and the playing station uses the selected font. The box fits one
 * line of normalFont, while getHeight reports the full space given for stacking.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SingleRowPanel implements Panel {
	// fonts
	private Font normalFont;
	private Font selectedFont;
		
	// height of the whole panel
	private int panelHeight = 0;
	private int cellHeight = 0;
	private int margin = 0;
	
	private final MenuCanvas owner;

	public SingleRowPanel(MenuCanvas owner, Font normalFont, Font selectedFont, int panelHeight) {
		this.owner = owner;
		margin = 10;
		this.normalFont = normalFont;
		this.selectedFont = selectedFont;
		this.panelHeight = panelHeight;
		// Margin 10 plus 2 + 2 padding plus one line; e.g. a 14 px font gives 28, drawn 18 tall
		// after the margin.
		cellHeight = margin + 2 + 2 + normalFont.getHeight();
	}
		
	public final int getHeight() {
		return panelHeight;
	}
		
	public final void paint(Graphics g, int offsetX, int offsetY, int width, int height) {
		int paddingH = 5, paddingV = 5;
		int offsetH = paddingH;
		int offsetV = paddingV;		
		
		// inner content x/y
		final int INNER_PADDING = 2;
		
		int x1 = offsetX + offsetH + INNER_PADDING;
		int y1 = offsetY + offsetV + INNER_PADDING;
		int textareaWidth = width - (paddingH + 5) - INNER_PADDING - INNER_PADDING;
		
		// draw inner block rect
		g.setColor(0xFF7800);
		g.fillRoundRect(x1 - INNER_PADDING, y1 - INNER_PADDING, width - margin, cellHeight - margin, 10, 10);
		
		// nothing to show without a current item
		if (MenuCanvas.getCurrentIndex(owner) < 0) {
			return;
		}
		
		// draw inner block text
		Font font; 
		int c;
		// Both branches use white, so only the font marks the playing station.
		if (MenuCanvas.getCurrentIndex(owner) == MenuCanvas.getPlayingIndex(owner)) {
			font = selectedFont;
			c = 0xFFFFFF;
		} else {
			font = normalFont;
			c = 0xFFFFFF;
		}
		String ins = MenuCanvas.getItems(owner)[MenuCanvas.getCurrentIndex(owner)];
		// draw normally
		int ty = y1;
		// Centred in the text area; a name wider than it starts further left and is not shortened.
		int tx = x1 + (textareaWidth - font.stringWidth(ins)) / 2;			
		g.setColor(c);
		g.setFont(font);
		g.drawString(ins, tx, ty, Graphics.LEFT | Graphics.TOP);
	}
}
