/*
 * Runs four tests in name order on the same three-station playlist, so each test starts from the
 * list the previous one left. The tests cover wrapping navigation, add with its warnings, edit in
 * place, and delete down to an empty list. On the empty list the Delete command is gone and FIRE
 * opens the add form.
 */
package ors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 7, 8 and 9 on one playlist, in the order of the method names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaylistTest extends Phone {
    /**
     * The third station is listed by its link, so this value serves as both its title and its link
     * in the asserts.
     */
    static final String NEWS = Phone.STATION + "news";

    @Test
    public void a_leftAndRightChooseTheStationWrappingAround() throws Exception {
        // From index 0 of three stations, LEFT wraps to the last index, 2, and RIGHT from 2 wraps
        // back to 0.
        Phone.key(Canvas.LEFT);
        assertEquals(2, Phone.currentIndex());
        Phone.key(Canvas.RIGHT);
        assertEquals(0, Phone.currentIndex());
        Phone.key(Canvas.RIGHT);
        assertEquals(1, Phone.currentIndex());
        Phone.key(Canvas.LEFT);
        assertEquals(0, Phone.currentIndex());
    }

    @Test
    public void b_addWarnsOnAnEmptyFieldOrAKnownLinkAndAddsANewStation() throws Exception {
        Phone.command("Add");
        assertEquals("Add station", Phone.current().getTitle());
        Phone.fill("Talk", "");
        // An empty link is refused with a warning, and the form stays open for the next fill.
        Phone.command("OK");
        assertEquals("Warning: Fill in the link", Phone.alert());
        Phone.fill("", Phone.STATION + "talk");
        // An empty title is refused the same way.
        Phone.command("OK");
        assertEquals("Warning: Fill in the title", Phone.alert());
        Phone.fill("Other", NEWS);
        Phone.command("OK");
        // A link already in the playlist is refused even under a new title, and the add form stays
        // shown.
        assertEquals("Warning: Already in playlist: " + NEWS, Phone.alert());
        assertTrue(Phone.current() instanceof Form);
        Phone.fill("Classic", Phone.STATION + "classic");
        Phone.command("OK");
        // A valid station is appended after the existing ones.
        assertArrayEquals(new String[] {"Rock FM", "Jazz Radio", NEWS, "Classic"}, Phone.stations());
        Phone.command("Add");
        Phone.fill("Never", Phone.STATION + "never");
        // Cancel discards the filled form, so the count stays at 4.
        Phone.command("Cancel");
        assertEquals(4, Phone.stations().length);
    }

    @Test
    public void c_editShowsTheCurrentStationAndReplacesIt() throws Exception {
        // RIGHT makes "Jazz Radio" at index 1 current, the station Edit then loads.
        Phone.key(Canvas.RIGHT);
        Phone.command("Edit");
        Form form = (Form) Phone.current();
        assertEquals("Edit station", form.getTitle());
        assertEquals("Jazz Radio", ((TextField) form.get(0)).getString());
        assertEquals(Phone.STATION + "jazz.mp3", ((TextField) form.get(1)).getString());
        // Edit applies the same non-empty title rule as add.
        Phone.fill("", Phone.STATION + "jazz.mp3");
        Phone.command("OK");
        assertEquals("Warning: Fill in the title", Phone.alert());
        Phone.fill("Smooth Jazz", Phone.STATION + "jazz.mp3");
        Phone.command("OK");
        assertArrayEquals(new String[] {"Rock FM", "Smooth Jazz", NEWS, "Classic"}, Phone.stations());
        // The edited station replaces the old one at the same index and stays current.
        assertEquals(1, Phone.currentIndex());
        Phone.command("Edit");
        Phone.fill("Lost", Phone.STATION + "lost");
        Phone.command("Cancel");
        assertEquals("Smooth Jazz", Phone.stations()[1]);
    }

    @Test
    public void d_deleteMakesThePreviousOrElseTheNextStationCurrent() throws Exception {
        // Deleting index 1 makes the previous station, index 0, current.
        Phone.command("Delete");
        assertArrayEquals(new String[] {"Rock FM", NEWS, "Classic"}, Phone.stations());
        assertEquals(0, Phone.currentIndex());
        // Index 0 has no previous station, so the next one moves into index 0 and becomes current.
        Phone.command("Delete");
        assertArrayEquals(new String[] {NEWS, "Classic"}, Phone.stations());
        assertEquals(0, Phone.currentIndex());
        // RIGHT selects "Classic" at index 1. Deleting it leaves the news station current, and the
        // second delete empties the list.
        Phone.key(Canvas.RIGHT);
        Phone.command("Delete");
        Phone.command("Delete");
        assertEquals(0, Phone.stations().length);
        assertEquals(-1, Phone.currentIndex());
        // With no stations, the current index is -1 and the Delete command is no longer offered.
        assertFalse(Phone.hasCommand("Delete"));
        // The empty player screen must paint without throwing.
        Phone.paint();
        // On an empty playlist, FIRE opens the add form.
        Phone.key(Canvas.FIRE);
        assertEquals("Add station", Phone.current().getTitle());
    }
}
