/*
 * Adds a station that cannot be played and makes it current by stepping right until the new last
 * entry is reached. It presses FIRE and reads the error alert. The cases are an unreachable host,
 * a non-200 answer and an unsupported content type. A further test plays stations without a port
 * to show they are reached on port 80.
 */
package ors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.Assume;
import org.junit.Test;

import stub.StationServer;

/** Job 4's error paths: each station is added, made current and played. */
public class PlayErrorTest extends Phone {
    /**
     * Phone.add appends the station as the last entry. The loop then moves the current index there
     * before FIRE starts playback.
     */
    static void addAndPlay(String title, String link) throws Exception {
        Phone.add(title, link);
        while (Phone.currentIndex() != Phone.stations().length - 1) Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
    }

    static String play(String title, String link) throws Exception {
        addAndPlay(title, link);
        // Phone.alert waits for the alert, returns it as "title: text" and dismisses it.
        return Phone.alert();
    }

    @Test
    public void aStationThatCantBeReachedGivesAnError() throws Exception {
        // Nothing is expected to listen on port 1, so the connection fails, the player screen
        // returns and no station is marked as playing.
        assertEquals("Error: Can't start player for \"Nobody\": Can't connect", play("Nobody", "http://localhost:1/none"));
        assertTrue(Phone.isPlayer());
        assertEquals(-1, Phone.playingIndex());
    }

    @Test
    public void aStatusOtherThan200GivesAnError() throws Exception {
        assertEquals("Error: Can't start player for \"Missing\": HTTP response code 404 Not Found",
                play("Missing", Phone.STATION + "missing"));
    }

    @Test
    public void aContentTypeThePhoneCantPlayGivesAnError() throws Exception {
        assertEquals("Error: Can't start player for \"Talk\": Content type audio/ogg is not supported",
                play("Talk", Phone.STATION + "talk.ogg"));
    }

    @Test
    public void aStationWithoutAPortIsOnPort80EvenWithAColonInItsPath() throws Exception {
        StationServer port80;
        try {
            // Opening port 80 can fail, for example without the rights to bind it. Assume then
            // marks the test as skipped instead of failed.
            port80 = new StationServer(80, 400000, 0, 0).start();
        } catch (IOException e) {
            Assume.assumeNoException(e);
            return;
        }
        try {
            addAndPlay("Port 80", "http://localhost/rock");
            Phone.waitForPlaying();
            Phone.command("Stop");
            // The colon in "12:00" belongs to the query, so the host has no port and the stream
            // must still come from port 80.
            addAndPlay("At noon", "http://localhost/news?at=12:00");
            Phone.waitForPlaying();
            Phone.command("Stop");
        } finally {
            // Closing in finally frees port 80 even when a wait times out.
            port80.close();
        }
    }
}
