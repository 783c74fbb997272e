/*
 * Checks the state reached on first start: the loading screen comes first, three stations are
 * listed, the cursor is on index 0 with -1 for playing, volume is 50 and Play is offered.
 */
package ors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Phone {
    @Test
    public void firstStartShowsTheLoadingScreenThenTheStationsOfTheAttributesInTheirLanguage() throws Exception {
        assertEquals("unnamed.LoadingScreen", Phone.firstScreen);
        assertArrayEquals(new String[] {"Rock FM", "Jazz Radio", Phone.STATION + "news"}, Phone.stations());
        assertEquals(0, Phone.currentIndex());
        assertEquals(-1, Phone.playingIndex());
        assertEquals(50, Phone.volume());
        assertTrue(Phone.hasCommand("Play"));
        // Called without an assertion, so the test fails only if drawing throws.
        Phone.paint();
    }
}
