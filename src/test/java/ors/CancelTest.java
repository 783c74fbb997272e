/*
 * Starts the stub station slow, answering after 2000 ms and then sending 20000 bytes/s. That keeps
 * the player connecting and then buffering long enough to press Stop during each phase. Each test
 * then checks that stopping returns to an idle player screen, with Play offered and no bytes sent
 * to the speaker file.
 */
package ors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: a station that answers after 2 s and then sends 20 KB/s, so connecting and buffering take seconds. */
public class CancelTest extends Phone {
    /**
     * This static method has the same name as Phone.start(), so JUnit runs only this one, and the
     * server starts once with the slow settings.
     */
    @BeforeClass
    public static void start() throws Exception { // shadows Phone.start()
        Phone.start(20000, 2000);
    }

    /**
     * Reads the text of the first item of the current Form. On any other screen it gives "", so
     * the prefix check in stopAt fails and waitFor keeps polling.
     */
    static String message() {
        return Phone.current() instanceof Form ? ((StringItem) ((Form) Phone.current()).get(0)).getText() : "";
    }

    /**
     * message is a prefix of the status text to wait for. Once it shows, Stop is run, and one
     * second later the player must still be idle.
     */
    static void stopAt(final String message) throws Exception {
        Phone.key(Canvas.FIRE);
        Phone.waitFor(message, new Phone.Check() {
            public boolean ok() {
                return message().startsWith(message);
            }
        });
        Phone.command("Stop");
        Phone.waitFor("player screen", new Phone.Check() {
            public boolean ok() {
                return Phone.isPlayer();
            }
        });
        Thread.sleep(1000);
        assertTrue(Phone.isPlayer());
        assertEquals(-1, Phone.playingIndex());
        assertTrue(Phone.hasCommand("Play"));
        // The speaker file must stay empty, showing that no stream bytes were played before the
        // stop.
        assertEquals(0, Phone.speaker.length());
    }

    @Test
    public void stopWhileConnectingStopsTheOperation() throws Exception {
        stopAt("Connecting");
    }

    @Test
    public void stopWhileBufferingStopsTheOperation() throws Exception {
        stopAt("Buffer 1: ");
    }
}
