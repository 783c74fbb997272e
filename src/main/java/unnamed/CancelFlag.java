package unnamed;

public final class CancelFlag {

    private boolean stopped;
    private Object lock = new Object();

    /**
     * Instantiates the object with given state
     *
     * @param state initial state of the flag
     */
    public CancelFlag(boolean state) {
        stopped = state;
    }

    /**
     * Sets the flag to true
     */
    public final void stop() {
        synchronized (lock) {
            stopped = true;
        }
    }

    /**
     * Returns the current state of flag
     *
     * @return true when the flag is set
     */
    public final boolean isStopped() {
        synchronized (lock) {
            return stopped;
        }
    }
}
