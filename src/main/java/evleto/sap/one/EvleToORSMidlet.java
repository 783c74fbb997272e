/*
 * Entry point: the first startApp builds the controller and reloads stations, later calls show the
 * player again, and each exit shuts the controller down before notifying the platform of
 * destruction.
 */
package evleto.sap.one;

import javax.microedition.midlet.MIDlet;

import unnamed.MidletController;
import unnamed.Playlist;

/**
 * Application entry point midlet.
 */
public class EvleToORSMidlet extends MIDlet {

	private MidletController controller;
	
	public EvleToORSMidlet() {
	}

	private void initController() {
		controller = new MidletController(this, new Playlist(this));
		controller.reloadStations();
	}

	public void exitMIDlet() {
		destroyApp(true);
		notifyDestroyed();
	}


	// lifecycle
	public void exit() {
		destroyApp(false);
		notifyDestroyed();
	}	

	public void startApp() {
		// startApp also runs on resume after a pause, so the controller is built only once.
		if (controller == null) {
			initController();
		} else {
			controller.showPlayer();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		controller.shutdown();
	}
}
