/*
 * Draws the station list as an orange box with image corners, holding a window of rows around the
 * canvas's current item. The constructor sizes the box from the canvas's small and large font
 * heights, while getHeight reports the larger height it was given, for stacking. Each paint reads
 * items, indices and images through MenuCanvas's static getters and picks the rows that fit. It
 * then draws each row centred and cut with dots, with the current row in a large font on a blue
 * selector bar.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ListPanel implements Panel {
	// lineCount
	private int visibleRows = 0;
	
	// height of the whole panel
	private int panelHeight = 0;
	/**
	 * Height of the drawn box, set in the constructor; panelHeight is only what getHeight reports
	 * to the canvas for stacking.
	 */
	private int cellHeight = 0;
	private int margin = 0;
	private int padding = 0;
	
	private final MenuCanvas owner;

	public ListPanel(MenuCanvas owner, int lineCount, int panelHeight) {
		this.owner = owner;
		padding = 4;
		margin = 10;
		this.visibleRows = lineCount;
		this.panelHeight = panelHeight;
		// Room for visibleRows-1 small rows and one large row, each with a 2 px gap, plus margin
		// 10, padding 2*4 and 2; e.g. 3 rows, small 12, large 16: 10+8+14*2+18+2 = 66.
		cellHeight = margin + padding * 2 + (2 + MenuCanvas.getSmallFont(owner).getHeight()) * (this.visibleRows - 1)
			+ (2 + MenuCanvas.getLargeFont(owner).getHeight()) + 2;
	}
	
	public final int getHeight() {
		return panelHeight;
	}
	
	public final void paint(Graphics g, int offsetX, int offsetY, int width, int height) {
		int paddingH = 5, paddingV = 5;
		int offsetH = paddingH;
		int offsetV = paddingV;		

		int x1 = offsetX + offsetH + 2;
		int y1 = offsetY + offsetV + 2;
		// Text area width: the panel width less 10 px of outer inset and 2 px on each side.
		int textareaWidth = width - (paddingH + 5) - 2 - 2;
		
		// rect with border //
		// load corner images
		Image imgDot = MenuCanvas.getImages(owner)[3];
		Image imgTopLeft = MenuCanvas.getImages(owner)[4];
		Image imgCorner = MenuCanvas.getImages(owner)[5];
		Image imgLineH = MenuCanvas.getImages(owner)[6];
		Image imgMiniCorner = MenuCanvas.getImages(owner)[8];
		
		// corner positions
		int x21 = offsetX + offsetH - 1;
		int y21 = offsetY + offsetV - 1;
		int x22 = offsetX + width - offsetH - imgCorner.getWidth() + 1;
		int y22 = offsetY + cellHeight - offsetV - imgCorner.getWidth() + 1;

		// Define visible lines
		int count = MenuCanvas.getItems(owner).length;
		// Window of rows: normally one row after the current one is shown, so with 10 items and 4
		// rows, current 5 gives rows 3 to 6 and current 9, the last, gives 6 to 9; current 1 first
		// gives top -1, which the shift below turns into rows 0 to 3.
		int top = 0;
		int last = count - 1;
		// Stays -1 with an empty list, so the row loop draws nothing.
		int lastVisible = -1;
		if (MenuCanvas.getItems(owner).length > 0) {
			if (MenuCanvas.getCurrentIndex(owner) < last) {
				lastVisible = MenuCanvas.getCurrentIndex(owner) + 1;
				top = lastVisible - (visibleRows - 1);
			} else if (MenuCanvas.getCurrentIndex(owner) == 0) {
				top = 0;
				lastVisible = visibleRows - 1;
			} else if (MenuCanvas.getCurrentIndex(owner) == last) {
				lastVisible = MenuCanvas.getCurrentIndex(owner);
				top = lastVisible - (visibleRows - 1);
			}
			if (top < 0) {
				lastVisible -= top;
				top = 0;
			}
			// Clamp for lists shorter than the window, e.g. 2 items with 4 rows end at row 1.
			if (lastVisible > last) {
				lastVisible = last;
			}
		}
		
		int offset = padding;
		
		Font font;
		
		/* Draw box */
		g.setColor(0xFF7800);
		g.fillRect(offsetX + offsetH, 
			offsetY + offsetV, 
			width - margin, cellHeight - margin);
							
		// corners
		drawIcon(g, imgCorner, Sprite.TRANS_ROT270, x21, y21);
		drawIcon(g, imgCorner, Sprite.TRANS_NONE, x22, y21);
		drawIcon(g, imgCorner, Sprite.TRANS_ROT90, x22, y22);
		drawIcon(g, imgCorner, Sprite.TRANS_ROT180, x21, y22);
		
		// draw normally
		int row = top;
		// The current row uses a large font, bold on colour displays or underlined otherwise when
		// it is also playing; other rows use the small font, underlined when playing.
		while (row <= lastVisible) {
			// Choose font size
			if (row == MenuCanvas.getCurrentIndex(owner)) {
				// select font color
				if (MenuCanvas.isColorDisplay(owner)) {
					if (row == MenuCanvas.getPlayingIndex(owner)) {
						font = MenuCanvas.getLargeBoldFont(owner);
					} else {
						font = MenuCanvas.getLargeFont(owner);
					}				
				} else {
					if (row == MenuCanvas.getPlayingIndex(owner)) {
						font = MenuCanvas.getLargeUnderlineFont(owner);
					} else {
						font = MenuCanvas.getLargeFont(owner);
					}
				}
			} else {
				if (row == MenuCanvas.getPlayingIndex(owner)) {
					font = MenuCanvas.getSmallUnderlineFont(owner);
				} else {
					font = MenuCanvas.getSmallFont(owner);
				}
			}
			
			String ins = MenuCanvas.getItems(owner)[row];
			
			int tx;
			
			int c = 0xFFFFFF;
			
			// draw normally
			int ty = y1 + offset;
			// Centred in the text area but never starting left of the cursor dot plus 2 px, so dot
			// and text cannot overlap.
			tx = x1 + (textareaWidth - font.stringWidth(ins)) / 2;
			int dimaxX = x1 + 6 + imgDot.getWidth();
			if (tx < dimaxX + 2) {
				tx = dimaxX + 2;
			}
			int tmaxX = x1 + textareaWidth;
			
			// if current row, draw selector
			if (row == MenuCanvas.getCurrentIndex(owner)) {
				int lx, ly;
				// paint whole rect
				g.setColor(0xFFFFFF);
				g.fillRect(x1 + 2/* offset */, ty - 1, textareaWidth, 2 + font.getHeight());					

				// paint right corners of the selector
				int miniX = offsetX + width - offsetH - imgMiniCorner.getWidth();
				// A full corner image is used above the selector only when it fits below the box
				// top, else the smaller corner; the same test is made against the box bottom
				// below.
				if (ty - 1 - imgCorner.getHeight() > offsetY + offsetV) {
					drawIcon(g, imgCorner, Sprite.TRANS_ROT90, x22, ty - imgCorner.getWidth());
				} else {
					drawIcon(g, imgMiniCorner, Sprite.TRANS_NONE, miniX, ty - imgMiniCorner.getHeight() - 1);
				}
				if (ty + font.getHeight() + imgCorner.getHeight() < offsetY + offsetV + cellHeight - margin) {
					drawIcon(g, imgCorner, Sprite.TRANS_NONE, x22, ty + font.getHeight());
				} else {
					drawIcon(g, imgMiniCorner, Sprite.TRANS_NONE, miniX, ty + font.getHeight() + 1);
				}
				
				// paint area
				g.setColor(0x3399FF);
				g.fillRect(x1 + 2 + 1, ty, textareaWidth - 1, font.getHeight());
				
				// paint lines
				lx = offsetX + width - offsetH - imgLineH.getHeight() + 1;
				ly = ty - 1;
				drawIcon(g, imgLineH, Sprite.TRANS_NONE, lx, ly);
				ly = ty + font.getHeight() - imgLineH.getWidth() + 1;
				drawIcon(g, imgLineH, Sprite.TRANS_ROT90, lx, ly);

				lx = x1 + 2;
				ly = ty - 1;
				drawIcon(g, imgTopLeft, Sprite.TRANS_NONE, lx, ly);
				ly = ty + font.getHeight() - imgTopLeft.getWidth() + 1;
				drawIcon(g, imgTopLeft, Sprite.TRANS_ROT270, lx, ly);
				
				// paint cursor
				int littlePadding = ty + (font.getHeight() / 2) - imgDot.getHeight() / 2;
				g.drawImage(imgDot, x1 + 6, littlePadding, Graphics.TOP | Graphics.LEFT);
			}
			
			g.setFont(font);
			g.setColor(c);
			
			// get substring to fit in a screen										
			int ww = tmaxX - tx;						
							
			// draw centered substring with 3 dots(3 simbols) at the end
			char[] chins3 = {'.', '.', '.'};
			int dots3width = font.charsWidth(chins3, 0, chins3.length);
			char[] chins = MenuCanvas.getItems(owner)[row].toCharArray();
			
			int w = MenuCanvas.getItems(owner)[row].length();
			
			// string visibilty check
			boolean trunc = false;
			// Drops characters until the text fits between tx and the right edge of the text area,
			// then three more so the dots fit after it.
			while (font.charsWidth(chins, 0, w) > ww) {
				w--;
				trunc = true;
			}
			// sub-string visibilty control
			if (trunc) {
				w -= 3;
				g.drawSubstring(MenuCanvas.getItems(owner)[row], 0, w, tx, ty, Graphics.LEFT | Graphics.TOP);
				tx += font.charsWidth(chins, 0, w);
				g.drawString("...", tx, ty, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawString(ins, tx, ty, Graphics.LEFT | Graphics.TOP);
			}

			row++;
			// The next row starts below this one by its font height plus a 2 px gap, matching the
			// sizing in the constructor.
			offset += 2;
			offset += font.getHeight();
		}
	}
	
	/**
	 * Draws the whole image with the given transform, anchored top-left.
	 */
	private static void drawIcon(Graphics g, Image i, int rotMode, int offsetX, int offsetY) {
		g.drawRegion(i, 0, 0, i.getWidth(), i.getHeight(), rotMode, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
