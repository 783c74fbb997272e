package unnamed;

/**
 * Simple exception class for players queue errors.
 */
public final class QueueException extends Exception {

	/**
	 * Sole constructor.
	 * @param msg human-readable error message.
	 */
	public QueueException(String msg) {
		super(msg);
	}

}
