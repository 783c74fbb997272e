/*
 * Main player screen: shows the station list, volume arrows and bar, a status line and a logo, and
 * turns keys and commands into controller calls. State (items, current and playing index, volume)
 * is pulled from the controller by refresh or pushed in by setItems, and the panels read it back
 * through the static getters. The first paint sizes an off-screen buffer from the clip, builds
 * five panels and chooses a station panel that fits the space left. Every paint then redraws all
 * panels into that buffer and copies it to the screen; player events become the status text.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/* The class, which is responsible for drawing any part of screen,
 * except the cases, when drawing is handled by other objects. */

public final class MenuCanvas extends Canvas implements CommandListener, PlayerListener {
	
	private MidletController controller;

	private String[] items = new String[0];
	/**
	 * -1 means no selection; updateCommands then removes the item commands and fire opens the
	 * editor for a new station.
	 */
	private int currentIndex = 0;
	/**
	 * -1 means nothing is playing; playSelected and updateCommands compare it with currentIndex.
	 */
	private int playingIndex = -1;
	private int volume = 0;
	private String statusText = "";
	/**
	 * Game action of the key held down, 0 when none; the volume panel draws the matching arrow
	 * with the pressed image while it is set.
	 */
	private int keyAction = 0;

	private Command exitCommand;
	private Command playCommand;
	private Command stopCommand;
	private Command editCommand;
	private Command deleteCommand;
	private Command addCommand;
	private Command helpCommand;
	private Command langCommand;
	
	/**
	 * Panels index this table by position, so reordering it changes what they draw: 0 and 1 normal
	 * and pressed arrow, 2 logo, 3 cursor dot, 4, 5, 6 and 8 list pieces (5 also status corners),
	 * 9 frame corners.
	 */
	private static final String[] imagePaths = new String[] {
		"/i/up.png",
		"/i/up_pressed.png",
		"/i/logo-small.png",
		"/i/dot.png",
		"/i/bg-tl.png",
		"/i/b-tr.png",
		"/i/g-tr.png",
		"/i/bg-tr.png",
		"/i/b-tr-2.png",
		"/i/black-tl.png"
	};

	private Image[] images = new Image[imagePaths.length];

	// fonts
	private Font largeFont;
	private Font largeBoldFont;
	private Font largeUnderlineFont;
	private Font smallBoldFont;
	private Font smallFont;
	private Font smallUnderlineFont;
	private boolean colorDisplay;

	// buffer
	private Image backBuffer = null;

	/**
	 * Built with the buffer on the first paint: 0 frame, 1 station list, 2 volume, 3 status, 4
	 * logo; paint relies on this order.
	 */
	private Panel[] panels;

	/**
	 * Fonts are fixed for the life of the canvas, and colour support is asked of the controller
	 * once so the panels read a cached flag.
	 */
	public MenuCanvas(MidletController controller) {
		// inits fonts
		this.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		this.largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.largeUnderlineFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
		this.smallBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.smallUnderlineFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		
		this.controller = controller;
		
		loadImages();
		createCommands();
		this.controller.setPlayerListener(this);
		this.controller.setPlaybackView(this);
		colorDisplay = this.controller.isColorDisplay();
	}

	/* Public methods */

	public final void refresh() {
		// State is loaded first because updateCommands chooses the commands from the freshly read
		// indices.
		loadState();
		updateCommands();
		repaint();
	}
	
	private void setStatus(String text) {
		statusText = text;
		repaint();
	}

	/* End of public methods */

	/* Automatically called methods */

	public final void keyPressed(int keyCode) {
		// Only records the action and repaints so the arrow shows pressed; the action itself runs
		// on release.
		keyAction = getGameAction(keyCode);
		repaint();
	}

	public final void keyReleased(int keyCode) {
		// The pressed state is cleared before handling, so the next paint shows the arrows
		// released.
		keyAction = 0;
		handleAction(getGameAction(keyCode));
	}

	/**
	 * Commands are matched by identity with those built in createCommands; each maps to one
	 * controller call, and stop passes this canvas to finishOperation.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == exitCommand) {
			controller.exitApp();
		} else if (cmd == playCommand) {
			controller.startPlayback();
		} else if (cmd == stopCommand) {
			controller.finishOperation(this);
		} else if (cmd == editCommand) {
			controller.editCurrentStation();
		} else if (cmd == deleteCommand) {
			controller.deleteCurrentStation();
		} else if (cmd == addCommand) {
			controller.showStationEditorNew();
		} else if (cmd == helpCommand) {
			controller.showBuffer(1);
		} else if (cmd == langCommand) {
			controller.showLanguageScreen();
		}
	}

	public final void paint(Graphics g) {
		// The buffer and panels are built lazily, sized from the clip rectangle of this first
		// paint call.
		if (backBuffer == null) {
			createPanels(g);
		}
		
		int screenWidth = backBuffer.getWidth(), screenHeight = backBuffer.getHeight();
		int offsetX = 0;
		int offsetY = 0;
		Graphics bg = backBuffer.getGraphics();

		// Panel 0 fills the whole buffer as the background frame.
		panels[0].paint(bg, offsetX, offsetY, screenWidth, screenHeight);

		offsetX = offsetY = 0;
		// Middle panels stack downward from the top at their reported heights; e.g. 120, 40 and 26
		// put them at y 0, 120 and 160, and the station height was chosen so the three fill the
		// screen.
		for (int i = 1; i < panels.length - 1; i++) {
			int panelHeight = panels[i].getHeight();
			panels[i].paint(bg, offsetX, offsetY, screenWidth, panelHeight);
			offsetY += panelHeight;
		}
		
		// The last panel gets the full screen and draws the logo in its bottom right corner over
		// the rest.
		panels[panels.length - 1].paint(bg, 0, 0, screenWidth, screenHeight);
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final synchronized void setItems(Enumeration items, int itemCount) {
		// The array is replaced only when the count changes, otherwise entries are overwritten in
		// place; the enumeration must yield itemCount strings.
		if (this.items.length != itemCount) {
			this.items = null;
			this.items = new String[itemCount];
		}
		int i = 0;
		while (items.hasMoreElements()) {
			this.items[i] = (String) items.nextElement();
			i++;
		}
	}

	public final synchronized void playerUpdate(Player player, String event, Object data) {
		// The player event name itself becomes the status text.
		setStatus(event);
	}
	
	/* End of automatically called methods */

	/* Private methods */

	private void createCommands() {
		// Labels come from the localized strings; the priority numbers order the screen commands.
		LocaleStrings ls = controller.getStrings();
		playCommand = new Command(ls.get("Play"), Command.SCREEN, 1);
		editCommand = new Command(ls.get("Edit"), Command.SCREEN, 2);
		addCommand = new Command(ls.get("Add"), Command.SCREEN, 3);
		deleteCommand = new Command(ls.get("Delete"), Command.SCREEN, 4);
		helpCommand = new Command(ls.get("Help"), Command.SCREEN, 5);
		langCommand = new Command(ls.get("Lang"), Command.SCREEN, 6);
		stopCommand = new Command(ls.get("Stop"), Command.STOP, 1);
		exitCommand = new Command(ls.get("Exit"), Command.EXIT, 1);

		// currentIndex still holds its initial 0 here, so play, edit and delete are added; refresh
		// adjusts the set later through updateCommands.
		if (currentIndex != -1) {
			addCommand(playCommand);
			addCommand(editCommand);
			addCommand(deleteCommand);
		}
		addCommand(addCommand);
		addCommand(helpCommand);
		addCommand(exitCommand);
		addCommand(langCommand);

		setCommandListener(this);
	}

	private void loadImages() {
		// A resource that fails to load leaves its slot null and no error is reported.
		for (int i = 0; i < imagePaths.length; i++) {
			try {
				images[i] = Image.createImage(imagePaths[i]);
			} catch (IOException e) {
			}
		}
	}

	private void createPanels(Graphics g) {
		backBuffer = Image.createImage(g.getClipWidth(), g.getClipHeight());
		int screenHeight = backBuffer.getHeight();
		Panel volumePanel = new Panel() {
			// constants
			private int cellCount = 10;

			// auto-calculated values
			public int panelHeight = 0;
			private int margin = 0;
			private int barWidth = 0;
			private int cellWidth = 0;

			{
				margin = 10;
				// Two and a half arrow heights: one for the up arrow, half for the bar, one for
				// the down arrow.
				panelHeight = getImages(MenuCanvas.this)[0].getHeight() * 2 + getImages(MenuCanvas.this)[0].getHeight() / 2;
			}

			public final int getHeight() {
				return panelHeight;
			}

			public final void paint(Graphics g, int offsetX, int offsetY, int width, int height) {
				int paddingH = margin / 2;
				int I_BAR_WIDTH = 2;

				int x = offsetX + paddingH;
				int y = offsetY + 2;

				int realWidth = width - margin;

				int imgHeight = getImages(MenuCanvas.this)[0].getHeight();
				int imgWidth = getImages(MenuCanvas.this)[0].getWidth();

				// recalculate bar rect size

				if (barWidth == 0) {
					// Computed on the first paint only: the width between the side arrows less 2
					// px each, trimmed down to a multiple of cellCount; e.g. 166 px with 16 px
					// arrows gives 130, cells of 13.
					barWidth = realWidth - 2 * (imgWidth + I_BAR_WIDTH);
					// make it multiply by cellCount
					while (barWidth / cellCount * cellCount != barWidth) {
						barWidth--;
					}
					cellWidth = barWidth / cellCount;
				}

				// The bar sits one arrow height below the top, centred; each of the four arrows
				// takes the pressed image 1 while keyAction matches its direction.
				int barOffsetH = x + (realWidth - barWidth) / 2, barOffsetV = y + imgHeight;

				// paint toggle button
				drawIcon(g, getImages(MenuCanvas.this)[getKeyAction(MenuCanvas.this) == Canvas.LEFT ? 1 : 0], x, barOffsetV - imgHeight / 4, Sprite.TRANS_ROT270);

				// paint toggle button
				drawIcon(g, getImages(MenuCanvas.this)[getKeyAction(MenuCanvas.this) == Canvas.RIGHT ? 1 : 0], x + realWidth - imgWidth, barOffsetV - imgHeight / 4, Sprite.TRANS_ROT90);

				// paint toggle button
				drawIcon(g, getImages(MenuCanvas.this)[getKeyAction(MenuCanvas.this) == Canvas.UP ? 1 : 0], x + (realWidth - imgWidth) / 2, y, Sprite.TRANS_NONE);

				// paint toggle button
				drawIcon(g, getImages(MenuCanvas.this)[getKeyAction(MenuCanvas.this) == Canvas.DOWN ? 1 : 0], x + (realWidth - imgWidth) / 2, y + imgHeight + imgHeight / 2, Sprite.TRANS_ROT180);

				// paint inner bar rect
				for (int i = 0; i < cellCount; i++) {
					// Cells below volume / cellCount are lit; volume 45 lights 45 / 10 = 4 cells,
					// 0 to 3.
					g.setColor(i < getVolume(MenuCanvas.this) / cellCount ? 0xFF7800 : 0xCCCCCC);
					g.fillRect(barOffsetH + i * cellWidth, barOffsetV, cellWidth, imgHeight / 2);
					g.setColor(0xFFFFFF);
					g.drawRect(barOffsetH + i * cellWidth, barOffsetV, cellWidth, imgHeight / 2);
				}
			}

			private void drawIcon(Graphics g, Image i, int offsetX, int offsetY, int rotMode) {
				g.drawRegion(i, 0, 0, i.getWidth(), i.getHeight(), rotMode, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
			}
		};
		
		Panel statusPanel = new Panel() {
			// auto-calculated values
			public int panelHeight = 0;
			private int margin = 0;

			{
				margin = 10;
				// One small text line plus 4 px, with the margin split above and below the box.
				panelHeight = margin + 4 + getSmallFont(MenuCanvas.this).getHeight();
			}

			public final int getHeight() {
				return panelHeight;
			}

			public final void paint(Graphics g, int offsetX, int offsetY, int width, int height) {
				Image imgCorner = getImages(MenuCanvas.this)[5];
				int paddingH = margin / 2, paddingV = margin / 2;
				int offsetH = paddingH;
				int offsetV = paddingV;

				int x1 = offsetX + offsetH - 1;
				int y1 = offsetY + offsetV - 1;
				int x2 = offsetX + width - offsetH - imgCorner.getWidth() + 1;
				int y2 = offsetY + height - offsetV - imgCorner.getHeight() + 1;
				int tx = offsetX + offsetH + 2;
				int ty = offsetY + offsetV + 2;

				// draw background
				g.setColor(0xFF7800);
				g.fillRect(x1 + 1, y1 + 1, width - margin, panelHeight - margin);

				// draw corner images
				drawIcon(g, imgCorner, Sprite.TRANS_ROT270, x1, y1);
				drawIcon(g, imgCorner, Sprite.TRANS_NONE, x2, y1);
				drawIcon(g, imgCorner, Sprite.TRANS_ROT90, x2, y2);
				drawIcon(g, imgCorner, Sprite.TRANS_ROT180, x1, y2);

				// draw status
				g.setColor(0xFFFFFF);
				g.setFont(getSmallFont(MenuCanvas.this));
				g.drawString(getStatusText(MenuCanvas.this), tx, ty, Graphics.LEFT | Graphics.TOP);
			}

			private void drawIcon(Graphics g, Image i, int rotMode, int offsetX, int offsetY) {
				g.drawRegion(i, 0, 0, i.getWidth(), i.getHeight(), rotMode, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
			}
		};

		// determine station panel height
		int dotHeight = 2;

		// panel height
		int panelHeight = screenHeight - volumePanel.getHeight() - statusPanel.getHeight();

		// small font height
		int smallPanelHeight = panelHeight - 5 * 2;
		// Each row costs its font height plus a 2 px gap; the 5 * 2 subtracted above is the 5 px
		// inset at top and bottom.
		int smallFontHeight = dotHeight + smallFont.getHeight();
		
		// large font height
		int largePanelHeight = panelHeight - 5 * 2;
		int largeFontHeight = dotHeight + largeFont.getHeight();

		// calculate line count
		int lineCount = smallPanelHeight / smallFontHeight; 
		/* two ways: in case there are not enough space for one normal string */

		Panel stationPanel;
		// With fewer than three small rows: a two-row list if one large and one small row fit with
		// 6 px, else a single large row if it fits with 4 px, else a single small row.
		if (lineCount < 3) {
			if (largePanelHeight < 6 + largeFont.getHeight() + smallFont.getHeight()) {
				if (largePanelHeight < 4 + largeFont.getHeight()) {
					// only small font
					stationPanel = new SingleRowPanel(this, smallFont, smallBoldFont, panelHeight);
				} else {
					// only large font
					stationPanel = new SingleRowPanel(this, largeFont, largeBoldFont, panelHeight);
				}
			} else {
				stationPanel = new ListPanel(this, 2, panelHeight);
			}
		} else {
			// The current row is drawn large, so one row is dropped when lineCount-1 small rows, a
			// large row and 2 px do not fit; e.g. 110 px, small 12, large 16: 7 rows need
			// 6*14+18+2 = 104, so 7 stay.
			if (largePanelHeight < (lineCount - 1) * smallFontHeight + largeFontHeight + dotHeight) {
				lineCount--;
			}
			stationPanel = new ListPanel(this, lineCount, panelHeight);
		}		
		
		panels = new Panel[5];
		
		panels[0] = new Panel() {
			private int border = 0;

			{
				border = 4;
			}

			public final int getHeight() {
				return 5;
			}

			public final void paint(Graphics g, int offsetX, int offsetY, int width, int height) {
				Image imgCorner = getImages(MenuCanvas.this)[9];
				int paddingH = 2, paddingV = 2;
				int offsetH = paddingH;
				int offsetV = paddingV;

				int x1 = offsetX + offsetH;
				int y1 = offsetY + offsetV;
				int x2 = offsetX + width - offsetH - imgCorner.getWidth();
				int y2 = offsetY + height - offsetV - imgCorner.getHeight();

				// draw border
				g.setColor(0x000000);
				// Black over the whole area, then white inset 2 px on each side (border 4 in
				// total), leaves a 2 px black frame that the corner images round off.
				g.fillRect(offsetX, offsetY, width, height);

				// draw background
				g.setColor(0xFFFFFF);
				g.fillRect(x1, y1, width - border, height - border);

				// draw corner images
				drawIcon(g, imgCorner, Sprite.TRANS_NONE, x1, y1);
				drawIcon(g, imgCorner, Sprite.TRANS_ROT90, x2, y1);
				drawIcon(g, imgCorner, Sprite.TRANS_ROT180, x2, y2);
				drawIcon(g, imgCorner, Sprite.TRANS_ROT270, x1, y2);
			}

			private void drawIcon(Graphics g, Image image, int rotate, int x, int y) {
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
						rotate, x, y,
						Graphics.TOP | Graphics.LEFT);
			}
		};
		panels[1] = stationPanel;
		panels[2] = volumePanel;
		panels[3] = statusPanel;
		panels[4] = new Panel() {
			public final int getHeight() {
				return getImages(MenuCanvas.this)[2].getHeight();
			}

			public final void paint(Graphics g, int offsetX, int offsetY, int width, int height) {
				Image imgFire = getImages(MenuCanvas.this)[2];
				// draw logo
				g.drawImage(imgFire, offsetX + width - 5 - imgFire.getWidth() + 2, offsetY + height - 5 - imgFire.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			}
		};
	}
		
	private void handleAction(int keyAction) {
		// UP lowers and DOWN raises the volume, LEFT and RIGHT step stations; FIRE plays or stops
		// the selection, or opens the editor for a new station when nothing is selected.
		switch (keyAction) {
			case Canvas.UP:
				controller.volumeDown();
				break;
			case Canvas.DOWN:
				controller.volumeUp();
				break;
			case Canvas.LEFT:
				controller.previousStation();
				break;
			case Canvas.RIGHT:
				controller.nextStation();
				break;
			case Canvas.FIRE:
				if (currentIndex > -1) {
					playSelected();
				} else {
					controller.showStationEditorNew();
				}
				break;
		}
	}
		
	private void playSelected() {
		// Fire on the station already playing stops it; on any other station, or when nothing
		// plays, playback starts.
		if (playingIndex != -1) {
			if (playingIndex == currentIndex) {
				controller.finishOperation(this);
			} else {
				controller.startPlayback();
			}
		} else if (currentIndex > -1) {
			controller.startPlayback();
		}
	}
	
	private void useStopCommand() {
		// Swaps play for stop so only one of the two is offered.
		removeCommand(playCommand);
		addCommand(stopCommand);
	}
	
	private void usePlayCommand() {
		removeCommand(stopCommand);
		addCommand(playCommand);
	}
	
	private void loadState() {
		currentIndex = controller.getCurrentIndex();
		// Read from the controller's field directly, unlike the other two values.
		playingIndex = controller.playingIndex;
		volume = controller.getVolume();
	}
	
	private void updateCommands() {
		// With no selection every item command is removed; otherwise edit and delete are added
		// again, which does nothing if present, and play or stop depends on whether the selection
		// is playing.
		if (currentIndex == -1) {
			removeCommand(editCommand);
			removeCommand(playCommand);
			removeCommand(stopCommand);
			removeCommand(deleteCommand);
		} else {
			addCommand(editCommand);
			addCommand(deleteCommand);
			if (currentIndex == playingIndex) {
				useStopCommand();
			} else {
				usePlayCommand();
			}
		}
	}
	
/* End of private methods */
	
/* Getters */
	
	public static int getCurrentIndex(MenuCanvas mc) {
		// Static getters like this one, taking the canvas as argument, are how the panel classes
		// read its private state while painting.
		return mc.currentIndex;
	}
	
	public static int getPlayingIndex(MenuCanvas mc) {
		return mc.playingIndex;
	}
	
	public static String[] getItems(MenuCanvas mc) {
		return mc.items;
	}
	
	public static Font getSmallFont(MenuCanvas mc) {
		return mc.smallFont;
	}

	public static Font getLargeFont(MenuCanvas mc) {
		return mc.largeFont;
	}

	public static Image[] getImages(MenuCanvas mc) {
		return mc.images;
	}

	public static boolean isColorDisplay(MenuCanvas mc) {
		return mc.colorDisplay;
	}

	public static Font getLargeBoldFont(MenuCanvas mc) {
		return mc.largeBoldFont;
	}

	public static Font getLargeUnderlineFont(MenuCanvas mc) {
		return mc.largeUnderlineFont;
	}

	public static Font getSmallUnderlineFont(MenuCanvas mc) {
		return mc.smallUnderlineFont;
	}

	public static String getStatusText(MenuCanvas mc) {
		return mc.statusText;
	}

	public static int getKeyAction(MenuCanvas mc) {
		return mc.keyAction;
	}

	public static int getVolume(MenuCanvas mc) {
		return mc.volume;
	}
}
