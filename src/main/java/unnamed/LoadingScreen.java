/*
 * Splash canvas that shows a white full-screen image with the logo centred and one line of status
 * text at the bottom left. Progress text and errors both just store the message and repaint.
 * Cancel and tick do nothing, and cancellation is never reported. The backdrop image is built once
 * on the first paint and reused afterwards.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Canvas implements ProgressIndicator {
	private Image logo;

	private Font font;
	private String text;

	private int textX, textY;
	private int maxWidth;

	/**
	 * Constructor.
	 */
	public LoadingScreen () {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/* (non-Javadoc)
	 * @see ProgressIndicator#showText(java.lang.String)
	 */
	public final void showText(String s) {
		//Displays progress text
		showError(s);
	}

	/* (non-Javadoc)
	 * @see ProgressIndicator#isCancelled()
	 */
	public boolean isCancelled() {return false;}

	/* (non-Javadoc)
	 * @see ProgressIndicator#cancel()
	 */
	public final void cancel() {
		//Do nothing
	}

	/* (non-Javadoc)
	 * @see ProgressIndicator#tick()
	 */
	public final void tick() {
		//No gauge to move
	}

	/* (non-Javadoc)
	 * @see ProgressIndicator#showError(java.lang.String)
	 */
	public final void showError(String s) {
		text = s;
		repaint();
	}

	public final void paint(Graphics g) {
		if (logo == null) {
			buildLogo(g);

			layoutText(0, 0, logo.getWidth(), logo.getHeight());
		}
		
		g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);

		drawText(g);
	}

	/**
	 * With a 240x320 logo this gives textX 7, textY 315 and maxWidth 226, a small inset from the
	 * bottom-left corner.
	 */
	private void layoutText(int x, int y, int w, int h) {
		textX = x + 5;
		textY = y + h - 5;

		textX += 2;
		textY = y + h - 5;
		maxWidth = w - 14;
	}

	private void buildLogo(Graphics g) {
		// Sized to the first paint's clip; later paints reuse this image.
		logo = Image.createImage(g.getClipWidth(), g.getClipHeight());

		int w = logo.getWidth();
		int h = logo.getHeight();

		Graphics logoG = logo.getGraphics();

		logoG.setColor(0xFFFFFF);
		logoG.fillRect(0, 0, w, h);

		//Drawing in the central part of the screen
		try {
			// If the logo resource fails to load, the background stays plain white.
			logoG.drawImage(Image.createImage("/i/logo.png"), w/2, h/2, Graphics.VCENTER | Graphics.HCENTER);
		} catch (IOException ioe) {
		}

	}

	private void drawText(Graphics g) {
		char[] textChars = text.toCharArray();
		int textLen = text.length();

		// Cuts one character at a time from the end until the text fits maxWidth.
		while (font.charsWidth(textChars, 0, textLen) > maxWidth) {
			textLen--;
		}

		g.setColor(0x000000);
		g.setFont(font);

		g.drawSubstring(text, 0, textLen,
			textX, textY,
			Graphics.LEFT | Graphics.BOTTOM);
	}

}
