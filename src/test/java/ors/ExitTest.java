/*
 * Edits the playlist, switches to Russian and exits during playback. It then relaunches to check
 * that sound stopped and that the playlist and language came back. A second round deletes one more
 * station and exits again to confirm the change was stored.
 */
package ors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 13, and job 1 on a later start. */
public class ExitTest extends Phone {
    @Test
    public void exitStopsPlaybackAndTheNextStartHasTheSavedPlaylistAndLanguage() throws Exception {
        Phone.command("Delete");
        Phone.add("Classic", Phone.STATION + "classic");
        Phone.command("Lang");
        ((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(1, true);
        Phone.command("OK");
        Phone.key(Canvas.FIRE);
        Phone.waitForPlaying();
        Phone.command("Выход");
        // An unchanged speaker length after half a second shows that playback ended with the exit.
        long length = Phone.speaker.length();
        Thread.sleep(500);
        assertEquals(length, Phone.speaker.length());
        Phone.launch();
        // "Rock FM" was deleted first and "Classic" appended last. The news station is listed by
        // its link.
        assertArrayEquals(new String[] {"Jazz Radio", Phone.STATION + "news", "Classic"}, Phone.stations());
        assertTrue(Phone.hasCommand("Играть"));
        // The labels are now Russian, so commands must be named in Russian to be found.
        Phone.command("Удалить");
        Phone.command("Выход");
        Phone.launch();
        assertArrayEquals(new String[] {Phone.STATION + "news", "Classic"}, Phone.stations());
    }
}
