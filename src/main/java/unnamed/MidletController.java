/*
 * Coordinates the player application: it owns the display, the playlist, the player and the
 * screens, which are built on first use and cached, and it routes user actions to them. Long tasks
 * such as starting playback, reloading the playlist and checking for updates run on
 * OperationThread, usually while a status or loading screen is shown. That screen is kept as the
 * progress indicator so checkInterrupt can poll it for a cancel. A language change clears the
 * screen cache so each screen is rebuilt with the new labels. currentScreen tracks the last screen
 * that is not an alert and is where alerts return to.
 */
package unnamed;

import evleto.sap.one.EvleToORSMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.PlayerListener;

public final class MidletController {

    private ProgressIndicator progress;
    private PlayerController player;
    private MenuCanvas playerScreen;
    private StatusScreen statusScreen;
    private RepositoryScreen repositoryScreen;
    private BufferScreen bufferScreen;
    private LanguageScreen languageScreen;
    private StationEditForm stationEditor;
    private Display display;
    private Displayable currentScreen;
    private EvleToORSMidlet midlet;
    private Playlist playlist;
    /**
     * Tried in this order by canHandle and handleUrl, so StationHandler wins when both accept a
     * URL. The array is built in a field initializer, before the constructor body runs.
     */
    private CommandHandler[] handlers = {
            new StationHandler(this),
            new UpdateHandler(this)
    };
    private String updateUrl;
    /**
     * Index of the station whose playback last started, or -1 when none is recorded.
     */
    public int playingIndex;
    private Object flagLock;
    /**
     * Guarded by flagLock; true while finishOperation is stopping playback and switching screens.
     */
    private boolean busy;
    private PlayerError lastError;
    private LocaleStrings strings;

    public Station getCurrentStation() {
        return playlist.getEntry(playlist.index);

    }

    public int getCurrentIndex() {
        return playlist.index;
    }

    public void replaceCurrentStation(Station station) {
        if (station != null) {
            playlist.replaceEntry(playlist.index, station);
        }
    }

    public boolean addStationIfNew(Station station) {
        if (station != null) {
            if (playlist.containsUrl(station.url)) {
                Station oldStation = playlist.getEntryByUrl(station.url);
                showWarning(new StringBuffer().append(strings.get("Station_in_playlist")).append(oldStation.title).toString(),
                        currentScreen);
            } else {
                playlist.addEntry(station);
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the new selection before removing the entry: index 3 becomes 2, index 0 stays 0 when
     * other entries exist, and a lone entry leaves -1.
     */
    public void deleteCurrentStation() {
        int oldIndex = playlist.index;
        int newIndex;
        if (oldIndex > 0) newIndex = oldIndex - 1;
        else if (playlist.size() > 1) newIndex = oldIndex;
        else newIndex = -1;
        playlist.setIndex(newIndex);
        playlist.removeEntry(oldIndex);
        refreshPlayerScreen();
    }

    public void previousStation() {
        if (playlist.size() > 0) {
            // Wraps around: with five entries, previous from index 0 goes to 4, and next from
            // index 4 goes back to 0.
            playlist.setIndex(playlist.index > 0 ? playlist.index - 1 : playlist.size() - 1);
        }
        refreshPlayerScreen();
    }

    public void nextStation() {
        if (playlist.size() > 0) {
            playlist.setIndex(playlist.index < (playlist.size() - 1) ? playlist.index + 1 : 0);
        }
        refreshPlayerScreen();
    }

    public boolean canHandle(String url) {
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i].accepts(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first accepting handler gets the URL; when none accepts, the call does nothing.
     */
    public void handleUrl(String title, String url) {
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i].accepts(url)) {
                handlers[i].handle(title, url);
                return;
            }
        }
    }

    public int getVolume() {
        return playlist.volume;
    }

    /**
     * Changes in steps of 10, only while below 100 (or above 0 when lowering), and passes the new
     * level to the player before redrawing.
     */
    public void volumeUp() {
        if (playlist.volume < 100) {
            playlist.volume += 10;
            player.setVolume(playlist.volume);
        }
        refreshPlayerScreen();
    }

    public void volumeDown() {
        if (playlist.volume > 0) {
            playlist.volume -= 10;
            player.setVolume(playlist.volume);
        }
        refreshPlayerScreen();
    }

    public void setProgressMessage(String message) {
        if (progress != null) progress.showText(message);
    }

    /**
     * The status screen is shown before the thread starts so that the thread's checkInterrupt
     * calls find it as the progress indicator.
     */
    private void startWithProgress(Thread thread, String message, boolean showGauge) {
        showStatus(message, showGauge);
        thread.start();
    }

    private void startWithLoading(Thread thread, String message) {
        LoadingScreen loading = new LoadingScreen();
        loading.showText(message);
        progress = loading;
        setCurrent(loading);
        thread.start();
    }

    /**
     * Throws when the current progress screen was cancelled and otherwise advances it. With no
     * progress screen it does nothing, which is why methods that show other screens set progress
     * to null.
     */
    public void checkInterrupt() throws InterruptedException {
        if (progress != null) {
            if (progress.isCancelled()) {
                throw new InterruptedException(strings.get("Operation_interrupted"));
            }
            progress.tick();
        }
    }

    public void showStatus(String message, boolean showGauge) {
        StatusScreen status = getStatusScreen();
        // Swaps only when the status screen is not already shown, so a second call while it is up
        // leaves its text unchanged.
        if (currentScreen != status) {
            status.show(message, showGauge);
            progress = status;
            setCurrent(status);
        }
    }

    public void showIfNotCurrent(Displayable screen) {
        // Never switches to the status screen this way, and clears progress so later
        // checkInterrupt calls stop polling.
        if (currentScreen != screen && screen != getStatusScreen()) {
            progress = null;
            setCurrent(screen);
        }
    }

    public void showError(String message, Displayable nextScreen) {
        showAlert(strings.get("Error"), message, AlertType.ERROR, nextScreen);
    }

    public void showWarning(String message, Displayable nextScreen) {
        showAlert(strings.get("Warning"), message, AlertType.WARNING, nextScreen);
    }

    public void showInfo(String message, Displayable nextScreen) {
        showAlert(strings.get("Info"), message, AlertType.INFO, nextScreen);
    }

    private void showAlert(String title, String message, AlertType type, Displayable nextScreen) {
        Alert alert = new Alert(title, message, null, type);
        // FOREVER keeps the alert up until the user dismisses it; with no nextScreen given, the
        // current screen is shown afterwards.
        alert.setTimeout(Alert.FOREVER);
        setCurrentAlert(alert, nextScreen != null ? nextScreen : currentScreen);
    }

    private void showLastError() {
        if (lastError != null) {
            showInfo(lastError.toString(), currentScreen);
        }
    }

    public void setPlayerListener(PlayerListener pl) {
        if (player != null) {
            player.listener = pl;
        }
    }

    public void setPlaybackView(MenuCanvas screen) {
        playlist.listener = screen;
    }

    public boolean isColorDisplay() {
        return display.isColor();
    }

    private void refreshPlayerScreen() {
        getPlayerScreen().refresh();
    }

    private static boolean hasUpdateUrl() {
        return !"".equals("http://updates.example/wap/midlet/update/");
    }

    public Displayable setCurrent(Displayable nextScreen) {
        display.setCurrent(nextScreen);
        // Alerts are not recorded, so currentScreen keeps naming the screen that comes back after
        // an alert.
        if (!(nextScreen instanceof Alert)) {
            currentScreen = nextScreen;
        }
        return nextScreen;
    }

    private Displayable setCurrentAlert(Alert alert, Displayable nextScreen) {
        display.setCurrent(alert, nextScreen);
        if (!(nextScreen instanceof Alert)) {
            currentScreen = nextScreen;
        }
        return nextScreen;
    }

    private StationEditForm getStationEditor() {
        if (stationEditor == null) {
            stationEditor = new StationEditForm(this);
        }
        return stationEditor;
    }

    private MenuCanvas getPlayerScreen() {
        if (playerScreen == null) {
            playerScreen = new MenuCanvas(this);
        }
        return playerScreen;
    }

    private StatusScreen getStatusScreen() {
        if (statusScreen == null) {
            statusScreen = new StatusScreen(this);
        }
        return statusScreen;
    }

    private Displayable getRepositoryScreen() {
        if (repositoryScreen == null) {
            repositoryScreen = new RepositoryScreen(strings.get("Repository"), this);
        }
        return repositoryScreen;
    }

    /**
     * Acts only when strings is already loaded and differs; dropping the cached screens makes each
     * getter build a fresh one with the new labels.
     */
    private void setStrings(LocaleStrings newStrings) {
        if (strings != null && !strings.equals(newStrings)) {
            strings = newStrings;
            progress = null;
            statusScreen = null;
            playerScreen = null;
            stationEditor = null;
            repositoryScreen = null;
            bufferScreen = null;
            languageScreen = null;
        }
    }

    public LocaleStrings getStrings() {
        // Loaded lazily from the playlist's language code; several methods read the strings field
        // directly and rely on this having run first.
        if (strings == null) {
            strings = LocaleStrings.forCode(playlist.language);
        }
        return strings;
    }

    public void changeLanguage(LocaleStrings newStrings) {
        // strings must already be loaded, since equals is called on it. After the switch the
        // player screen is rebuilt at once and the new code is stored in the playlist.
        if (newStrings != null && !strings.equals(newStrings)) {
            setStrings(newStrings);
            getPlayerScreen();
            playlist.setLanguage(strings.code);
        }
        showPlayer();
    }

    public void showLanguageScreen() {
        progress = null;
        getLanguageScreen().selectLanguage(strings);
        setCurrent(getLanguageScreen());
    }

    private LanguageScreen getLanguageScreen() {
        if (languageScreen == null) {
            languageScreen = new LanguageScreen(this);
            languageScreen.setLanguages(LocaleStrings.allLanguages());
        }
        return languageScreen;
    }

    public void showBuffer(int id) {
        if (bufferScreen == null) {
            bufferScreen = new BufferScreen(this);
        }
        // The buffer screen is handed the screen shown at the moment, and then takes its place.
        bufferScreen.show(id, currentScreen);
        progress = null;
        setCurrent(bufferScreen);
    }

    public void showScreen(Displayable screen) {
        setCurrent(screen);
    }

    /**
     * strings is not set here; it stays null until getStrings is first called.
     */
    public MidletController(EvleToORSMidlet midlet, Playlist playlist) {
        this.midlet = midlet;
        this.playlist = playlist;
        playingIndex = -1;
        flagLock = new Object();
        busy = false;
        display = Display.getDisplay(midlet);
        player = new PlayerController(this);
        progress = null;
        bufferScreen = null;
        lastError = null;
    }

    public void startPlayback() {
        // Reads the strings field directly, so getStrings must have run earlier.
        startWithProgress(new OperationThread(this, OperationThread.OP_PLAY, getPlayerScreen()), strings.get("Connecting"), true);
    }

    public void finishOperation(Displayable nextScreen) {
        // A call that arrives while another is still stopping playback returns at once and does
        // nothing.
        synchronized (flagLock) {
            if (busy) return;
            busy = true;
        }
        player.stop();
        if (nextScreen != null) setCurrent(nextScreen);
        // Redraws the player screen only if it is the one shown after the optional switch.
        if (currentScreen == getPlayerScreen()) getPlayerScreen().refresh();
        synchronized (flagLock) {
            busy = false;
        }
    }

    public void reloadStations() {
        startWithLoading(new OperationThread(this, OperationThread.OP_RELOAD, null), "");
    }

    public void shutdown() {
        finishOperation(null);
        showLastError();
        playlist.save();
        try {
            // Pauses longer when showLastError had an error to show.
            Thread.sleep((lastError == null) ? 1000 : 4000);
        } catch (InterruptedException ie) {
        }
    }

    public void exitApp() {
        progress = null;
        setCurrent(null);
        midlet.exitMIDlet();
    }

    public void editCurrentStation() {
        getStationEditor().setStation(playlist.getEntry(playlist.index));
        progress = null;
        setCurrent(getStationEditor());
    }

    public void backFromEditor() {
        showPlayer();
    }

    public void showStationEditorNew() {
        getStationEditor().setStation(null);
        progress = null;
        setCurrent(getStationEditor());
    }

    public void backFromAdd() {
        showPlayer();
    }

    public void showPlayer() {
        getPlayerScreen().refresh();
        progress = null;
        setCurrent(getPlayerScreen());
    }

    public void checkForUpdate() {
        if (!hasUpdateUrl()) return;
        updateUrl = "http://updates.example/wap/midlet/update/";
        // Runs the fetch on its own thread without showing a status screen first.
        new OperationThread(this, OperationThread.OP_UPDATE, getRepositoryScreen()).start();
    }

    public void returnToPlayer() {
        progress = null;
        setCurrent(getPlayerScreen());
    }

    public void refreshInBackground() {
        // Refreshes and shows the player screen off the calling thread; showIfNotCurrent does not
        // switch when it is already shown.
        new Thread(new Runnable() {
            public void run() {
                getPlayerScreen().refresh();
                showIfNotCurrent(getPlayerScreen());
            }
        }).start();
    }

    public void showPrefetching() {
        showStatus(strings.get("Prefetching"), true);
    }

    public void toggleMainScreen() {
        MenuCanvas main = getPlayerScreen();
        // When another screen is shown, finishOperation stops playback and switches to the player
        // screen; when the player screen is already current, it only stops playback and redraws.
        finishOperation(currentScreen != main ? main : null);
    }

    public void toggleMainView() {
        MenuCanvas vis = getPlayerScreen();
        finishOperation(currentScreen != vis ? vis : null);
    }

    public void toggleMainPanel() {
        MenuCanvas vis = getPlayerScreen();
        finishOperation(currentScreen != vis ? vis : null);
    }

    public void reshowScreen() {
        playingIndex = -1;
        // busy is read here without flagLock. While an operation is finishing, the player screen
        // is only redrawn when already shown and is never switched to.
        if (!busy) {
            if (currentScreen != getPlayerScreen()) showPlayer();
            else refreshPlayerScreen();
        } else {
            if (currentScreen != getPlayerScreen()) return;
            refreshPlayerScreen();
        }
    }

    /**
     * These static accessors give OperationThread access to private fields; setPlayingIndex
     * returns the value it stored.
     */
    public static MenuCanvas playerScreenOf(MidletController m) {
        return m.getPlayerScreen();
    }

    public static PlayerController playerOf(MidletController m) {
        return m.player;
    }

    public static int setPlayingIndex(MidletController m, int value) {
        m.playingIndex = value;
        return value;
    }

    public static Playlist playlistOf(MidletController m) {
        return m.playlist;
    }

    public static LocaleStrings stringsOf(MidletController m) {
        return m.strings;
    }

    public static String updateUrlOf(MidletController m) {
        return m.updateUrl;
    }

    public static RepositoryScreen repositoryScreenOf(MidletController m) {
        return m.repositoryScreen;
    }
}
