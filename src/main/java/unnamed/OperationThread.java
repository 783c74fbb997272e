/*
 * Runs one long controller task off the user-interface thread, chosen by the action code given at
 * construction. Reload loads the playlist and refills the player screen. Play stops current
 * playback and starts the selected station. Update fetches from the update URL into the repository
 * screen. screen is where the user is sent after a cancel or an error during play, and with any
 * error message shown.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class OperationThread extends Thread {
    public static final int OP_PLAY = 3;
    public static final int OP_RELOAD = 1;
    public static final int OP_UPDATE = 5;
    private final MidletController controller;
    private Displayable screen;
    private int action;

    public OperationThread(MidletController controller, int action, Displayable screen) {
        this.controller = controller;
        this.action = action;
        this.screen = screen;
    }

    public final void run() {
        try {
            switch (action) {
                case OperationThread.OP_RELOAD:
                    MidletController.playlistOf(controller).load();
                    try {
                        // Pauses two seconds after loading, before filling and showing the player
                        // screen; an interrupt only cuts the pause short.
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                    }
                    MidletController.playerScreenOf(controller).setItems(MidletController.playlistOf(controller).getTitles(), MidletController.playlistOf(controller).size());
                    MidletController.playerScreenOf(controller).refresh();
                    controller.showIfNotCurrent(MidletController.playerScreenOf(controller));
                    return;
                case OperationThread.OP_PLAY:
                    try {
                        // Locking on the player keeps two play threads from stopping and starting
                        // it at the same time.
                        synchronized (MidletController.playerOf(controller)) {
                            controller.finishOperation(null);
                            controller.checkInterrupt();
                            MidletController.playerOf(controller).init(controller.getCurrentStation());
                            MidletController.playerOf(controller).start();
                            // Recorded only after start returns without an exception.
                            MidletController.setPlayingIndex(controller, MidletController.playlistOf(controller).index);
                            controller.checkInterrupt();
                        }
                    } catch (InterruptedException ie) {
                        controller.setCurrent(screen);
                    } catch (ProtocolException pe) {
                    } catch (Throwable e) {
                        controller.showError(new StringBuffer().append(MidletController.stringsOf(controller).get("Error_start_player_for")).append("\"").append(controller.getCurrentStation().title).append("\": ").append(e.getMessage()).toString(), screen);
                    }
                    return;
                case OperationThread.OP_UPDATE:
                    MidletController.repositoryScreenOf(controller).fetch(null, MidletController.updateUrlOf(controller));
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            controller.showError(new StringBuffer().append("Exception: ").append(e.getMessage()).toString(), screen);
        }
    }
}
