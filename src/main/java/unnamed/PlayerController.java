package unnamed;

import javax.microedition.media.PlayerListener;

/**
 * Controls audiostream player.
 */
public final class PlayerController {

	/**
	 * Current entry.
	 */
	private Station entry;
	private StreamPlayerThread reader;
	private PlaybackThread playerThread;
	private PlayerQueue queue;
	public PlayerListener listener;

	/**
	 * Central command class.
	 */
	private MidletController controller;

	/**
	 * Whether the player threads have been started.
	 */
	private boolean running;

	/**
	 * Constructor.
	 * @param controller central command class.
	 */
	public PlayerController(MidletController controller) {
		this.controller = controller;
		listener = null;
		running = false;
	}

	/**
	 * Chooses a station and initializes player.
	 * 
	 * @throws Exception
	 */
	public synchronized final void init(Station ent) throws Exception {
		// A station can be chosen only while stopped, so call stop() before switching stations.
		if (running) {
			throw new ProtocolException(
					controller.getStrings().getString("Must_be_stopped"));
		}

		controller.setProgressMessage(controller.getStrings().getString("Initialize"));
		prepare(ent);
	}

	/**
	 * Starts playing selected station.
	 * 
	 * @throws Exception
	 */
	public synchronized final void start() throws Exception {
		if (running) {
			throw new Exception(
					controller.getStrings().getString("Must_be_stopped"));
		}

		if (reader == null || playerThread == null) {
			throw new Exception(
					controller.getStrings().getString("Must_be_inited"));
		}

		reader.start();
		playerThread.start();

		running = true;
	}

	/**
	 * Kills audiostream player.
	 */
	public synchronized final void stop() {
		//Attempting to cancel
		if (!running) {
			return;
		}

		//Close and clean
		boolean readerWorking;
		// A thread that calls stop() on itself is not signalled or waited for, because it cannot
		// wait for its own end. The same rule applies to the player thread below.
		readerWorking = reader != null && !reader.stopFlag.isStopped() && reader != Thread.currentThread();
		if (readerWorking) {
			if (reader.isAlive()) reader.stopStreaming();
		}

		if (queue != null) queue.clear();


		boolean playerWorking;
		playerWorking = playerThread != null
				&& !playerThread.stopFlag.isStopped()
				&& playerThread != Thread.currentThread();

		if (playerWorking) {
			if (playerThread.isAlive()) playerThread.requestStop();
		}

		Thread.yield();

		int i = 0;
		try {
			// This waits at most 6 × 500 ms = 3 s for both threads. After that the references are
			// dropped even if a thread is still alive.
			while ((readerWorking && reader.isAlive() || playerWorking && playerThread.isAlive()) && i < 6) {
				Thread.sleep(500);
				controller.checkInterrupt();
				i++;
			}
		} catch(InterruptedException ie) {
			// Thread's got interrupted before player stops working
		}

		reader = null;
		playerThread = null;
		queue = null;

		running = false;
	}

	/**
	 * Sets volume.
	 * 
	 * @param val
	 */
	public final void setVolume(int val) {
		if (playerThread != null) {
			playerThread.setVolume(val);
		}
	}

	//Attempting to open the given stream
	private void prepare(Station ent) throws Exception {
		entry = ent;

		try {
			controller.checkInterrupt();
			queue = new PlayerQueue(controller);
			
			reader = new StreamPlayerThread(controller);
			playerThread = new PlaybackThread(queue, controller);
			reader.open(entry.url, queue, playerThread);
			
			controller.checkInterrupt();
		} catch(Exception e) {
			// On any failure all three are cleared, so start() fails with Must_be_inited until a
			// later init succeeds.
			playerThread = null;
			reader = null;
			queue = null;

			System.gc();
			throw e;
		}
	}

}
