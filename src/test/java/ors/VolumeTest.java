/*
 * Volume tests that run in name order and share state. Test b relies on test a leaving the level
 * at 50.
 */
package ors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VolumeTest extends Phone {
    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) Phone.key(key);
    }

    @Test
    public void a_upLowersAndDownRaisesTheBarWithin0To100() throws Exception {
        press(Canvas.UP, 1);
        // UP and DOWN move the level in steps of 10, clamped to 0..100. For example, 50 goes to
        // 40, seven DOWNs go to 100, eleven UPs go to 0 and five DOWNs go back to 50.
        assertEquals(40, Phone.volume());
        press(Canvas.DOWN, 7);
        assertEquals(100, Phone.volume());
        press(Canvas.UP, 11);
        assertEquals(0, Phone.volume());
        press(Canvas.DOWN, 5);
        assertEquals(50, Phone.volume());
    }

    /**
     * Follows controller, player, playerThread and currentPlayer. Returns null until the thread
     * exists.
     */
    static Player playing() throws Exception {
        Object player = Phone.field(Phone.field(MIDletBridge.getCurrentMIDlet(), "controller"), "player");
        Object thread = Phone.field(player, "playerThread");
        return thread == null ? null : (Player) Phone.field(thread, "currentPlayer");
    }

    @Test
    public void b_aPlayingStreamTakesTheNewLevelAtOnce() throws Exception {
        System.setProperty("speaker.rate", "8000");
        Phone.key(Canvas.FIRE);
        // Polls because the chunk Player appears only after playback has started.
        Phone.waitFor("a chunk playing", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.isPlayer() && playing() != null;
            }
        });
        Player chunk = playing();
        assertEquals(50, ((VolumeControl) chunk.getControl("VolumeControl")).getLevel());
        Phone.key(Canvas.DOWN);
        // The same Player must receive the new level, so the stream is not restarted.
        assertSame(chunk, playing());
        assertEquals(60, ((VolumeControl) chunk.getControl("VolumeControl")).getLevel());
    }
}
