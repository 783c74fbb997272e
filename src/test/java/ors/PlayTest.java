/*
 * Runs three tests in name order on one shared session. a plays the first station, checks that the
 * speaker got the stream intact and in order, and checks the menu swap from Play to Stop. b stops
 * that station with FIRE and checks that output halts. c moves to the second station, plays it and
 * stops it with the Stop command.
 */
package ors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4 and 5 with the stub station. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends Phone {
    @Test
    public void a_playConnectsThenPlaysTheStreamInOrderShowingThePlayersEvents() throws Exception {
        Phone.command("Play");
        // Right after Play, the status screen is shown with two items before the stream starts.
        assertEquals("unnamed.StatusScreen", Phone.current().getClass().getName());
        assertEquals(2, ((Form) Phone.current()).size());
        Phone.waitForPlaying();
        assertEquals(0, Phone.playingIndex());
        assertTrue(Phone.hasCommand("Stop"));
        assertFalse(Phone.hasCommand("Play"));
        Phone.waitFor("three chunks played", new Phone.Check() {
            public boolean ok() {
                // Waits until more than three times 49152 bytes have been played, so the byte
                // check below spans several reads.
                return Phone.speaker.length() > 3 * 49152;
            }
        });
        byte[] played = Phone.played();
        for (int i = 0; i < played.length; i++) {
            // Byte i of the stub stream is i % 251. The check therefore catches lost, repeated or
            // reordered bytes: for example, byte 251 must be 0 and byte 252 must be 1.
            assertEquals("byte " + i, (byte) (i % 251), played[i]);
        }
        assertTrue(Phone.status().length() > 0);
    }

    @Test
    public void b_fireOnThePlayingStationStopsIt() throws Exception {
        Phone.key(Canvas.FIRE);
        Phone.waitFor("stopped", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.playingIndex() == -1;
            }
        });
        assertTrue(Phone.hasCommand("Play"));
        // An unchanged speaker length over 500 ms shows that output stopped along with the player.
        long length = Phone.speaker.length();
        Thread.sleep(500);
        assertEquals(length, Phone.speaker.length());
    }

    @Test
    public void c_fireOnAnotherStationPlaysItAndStopStopsIt() throws Exception {
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        Phone.waitForPlaying();
        assertEquals(1, Phone.playingIndex());
        Phone.command("Stop");
        assertEquals(-1, Phone.playingIndex());
        assertTrue(Phone.hasCommand("Play"));
    }
}
