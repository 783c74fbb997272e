package ors;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stub.StationServer;

/**
 * The MIDlet jar running in MicroEmulator (headless), driven as a user does: keys and menu commands of the
 * current screen. The stub station and repository serve on localhost; the JVM's HTTP proxy points at them.
 */
public class Phone {
    /**
     * The port comes from the stub.port system property, 18000 by default. It is used both for the
     * stub and for the HTTP proxy.
     */
    public static final int PORT = Integer.getInteger("stub.port", 18000).intValue();
    public static final String STATION = "http://localhost:" + PORT + "/";
    /**
     * Temp file the MIDlet writes played audio to, named to it through the speaker.out property.
     */
    public static File speaker;
    static StationServer server;
    /** The first screen the MIDlet showed. */
    public static String firstScreen;

    @BeforeClass
    public static void start() throws Exception {
        // Default station: 400000 bytes/s and no answer delay.
        start(400000, 0);
    }

    /** Starts the station (rate bytes/s, answer delay ms), MicroEmulator with the jar, and the MIDlet from its launcher. */
    public static void start(int rate, int delay) throws Exception {
        speaker = File.createTempFile("speaker", ".raw");
        // All properties are set before Headless.main, so they are in place when the emulator and
        // MIDlet start.
        System.setProperty("speaker.out", speaker.getPath());
        System.setProperty("speaker.rate", "200000");
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        server = new StationServer(PORT, rate, 0, delay).start();
        Headless.main(new String[] {System.getProperty("midlet.jar")});
        launch();
    }

    /** Chooses the MIDlet in MicroEmulator's launcher, where it shows, and waits for the player screen. */
    public static void launch() throws Exception {
        waitFor("launcher or player screen", new Check() {
            public boolean ok() {
                Displayable d = current();
                // firstScreen is recorded only once and never reset. A relaunch keeps the screen
                // of the very first start.
                if (d != null && firstScreen == null && d.getClass().getName().startsWith("unnamed.")) {
                    firstScreen = d.getClass().getName();
                }
                // Either the launcher list has entries or the MIDlet already shows its player.
                return d instanceof List && ((List) d).size() > 0 || isPlayer();
            }
        });
        // Start is the launcher's own command, needed only when the launcher shows.
        if (!isPlayer()) command("Start");
        waitFor("player screen", new Check() {
            public boolean ok() {
                return isPlayer();
            }
        });
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check check) throws Exception {
        // Polls every 50 ms for up to 20 s. The failure message names the screen showing at the
        // time of the timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; showing " + describe());
            Thread.sleep(50);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static boolean isPlayer() {
        return current() != null && current().getClass().getName().equals("unnamed.MenuCanvas");
    }

    /** Presses and releases the key of a game action (Canvas.UP, FIRE, ...) on the current canvas. */
    public static void key(int gameAction) throws Exception {
        // Key codes come from the current canvas. The cast throws ClassCastException when a Form
        // or List shows.
        int code = ((Canvas) current()).getKeyCode(gameAction);
        display().keyPressed(code);
        display().keyReleased(code);
        // Gives the MIDlet time to handle the key before the next step or assertion.
        Thread.sleep(300);
    }

    public static Vector commands(Displayable d) throws Exception {
        // getCommands is reached by reflection with access checks turned off.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** The current screen's command with this label ("select" also names a list's select command), or null. */
    static Command find(String label) throws Exception {
        Vector commands = commands(current());
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) return (Command) commands.elementAt(i);
        }
        // A command actually labelled "select" wins. Only on a List does "select" fall back to
        // List.SELECT_COMMAND, which is not among the listed commands.
        return current() instanceof List && label.equals("select") ? List.SELECT_COMMAND : null;
    }

    /** Runs the menu command with this label on the current screen. */
    public static void command(String label) throws Exception {
        Command c = find(label);
        if (c == null) fail("no command " + label + " on " + describe());
        display().commandAction(c, current());
        Thread.sleep(300);
    }

    public static boolean hasCommand(String label) throws Exception {
        return find(label) != null;
    }

    /** Waits for an alert, returns its title and text, and dismisses it. */
    public static String alert() throws Exception {
        waitFor("an alert", new Check() {
            public boolean ok() {
                return current() instanceof Alert;
            }
        });
        Alert a = (Alert) current();
        // Returns the alert as "Title: text", e.g. "Warning: Fill in the link".
        String text = a.getTitle() + ": " + a.getString();
        display().commandAction(Alert.DISMISS_COMMAND, a);
        Thread.sleep(300);
        return text;
    }

    /** Adds a station with the add form; it becomes the last one. */
    public static void add(String title, String link) throws Exception {
        command("Add");
        fill(title, link);
        command("OK");
    }

    /** Fills the add / edit form's Title and Link fields. */
    public static void fill(String title, String link) {
        Form f = (Form) current();
        ((TextField) f.get(0)).setString(title);
        ((TextField) f.get(1)).setString(link);
    }

    static Object player(String getter) throws Exception {
        Displayable d = current();
        assertTrue("player screen expected, showing " + describe(), isPlayer());
        // Calls a static method of the screen's class that takes the screen itself as its only
        // parameter. The parameter type must be exactly the screen's class.
        return d.getClass().getMethod(getter, new Class[] {d.getClass()}).invoke(null, new Object[] {d});
    }

    /** The station titles the player screen lists. */
    public static String[] stations() throws Exception {
        return (String[]) player("getItems");
    }

    /** Index of the current station, -1 for none. */
    public static int currentIndex() throws Exception {
        return ((Integer) player("getCurrentIndex")).intValue();
    }

    /** Index of the playing station, -1 for none. */
    public static int playingIndex() throws Exception {
        return ((Integer) player("getPlayingIndex")).intValue();
    }

    public static int volume() throws Exception {
        return ((Integer) player("getVolume")).intValue();
    }

    public static String status() throws Exception {
        return (String) player("getStatusText");
    }

    /** Paints the current screen as the phone's display does. */
    public static void paint() {
        // 176 x 220 pixels. The painted image is thrown away; the call only shows that painting
        // does not throw.
        Image screen = Image.createImage(176, 220);
        display().paint(screen.getGraphics());
    }

    /** The bytes the stand-in speaker has played. */
    public static byte[] played() throws Exception {
        return java.nio.file.Files.readAllBytes(speaker.toPath());
    }

    /** Waits until the current station plays: the player screen marks it and the speaker gets its bytes. */
    public static void waitForPlaying() throws Exception {
        waitFor("playing", new Check() {
            public boolean ok() throws Exception {
                // A mark on the current station alone is not enough: the speaker must also have
                // received bytes.
                return isPlayer() && playingIndex() == currentIndex() && playingIndex() != -1 && speaker.length() > 0;
            }
        });
    }

    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static String describe() {
        Displayable d = current();
        if (d instanceof Alert) return "alert " + ((Alert) d).getString();
        // null shows as "nothing" in failure messages.
        return d == null ? "nothing" : d.getClass().getName() + " " + d.getTitle();
    }
}
