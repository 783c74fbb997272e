/*
 * Runs four tests in name order against the stub repository page. a lists the accepted links, b
 * adds stations by choosing them and reads the resulting alerts, c returns to the player and plays
 * an added station, and d checks the error after the stub server is closed.
 */
package ors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 12 with the stub repository site, in the order of the method names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RepositoryTest extends Phone {
    /**
     * The add form's third item is the repository entry. Go online then downloads the page, and
     * the wait lasts until a screen titled "Repository" is current.
     */
    static void openRepository() throws Exception {
        Phone.command("Add");
        assertEquals("Online repository", ((StringItem) ((Form) Phone.current()).get(2)).getText());
        Phone.command("Go online");
        Phone.waitFor("repository", new Phone.Check() {
            public boolean ok() {
                return "Repository".equals(Phone.current().getTitle());
            }
        });
    }

    /**
     * Selects every entry whose text equals title, runs the list's select command and returns the
     * alert it produces. If no entry matches, the earlier selection stays and is chosen.
     */
    static String choose(String title) throws Exception {
        List list = (List) Phone.current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(title)) list.setSelectedIndex(i, true);
        }
        Phone.command("select");
        return Phone.alert();
    }

    @Test
    public void a_theLinkListsThePagesPlaylistFilesAndMp3Streams() throws Exception {
        openRepository();
        List list = (List) Phone.current();
        String[] titles = new String[list.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = list.getString(i);
        // Only links the program accepts appear, in page order, each under its link text.
        assertArrayEquals(new String[] {"Rock FM", "Jazz Radio", "News 24", "Classic Wave", "Lounge", "Broken list"}, titles);
    }

    @Test
    public void b_choosingLinksAddsTheirStationsOrSaysWhyNot() throws Exception {
        assertEquals("Info: Classic Wave saved in playlist", choose("Classic Wave"));
        // The double space is expected: the saved title ends with a space, and the message text
        // starts with its own space.
        assertEquals("Info: Lounge  saved in playlist", choose("Lounge"));
        // "Rock FM" is already in the playlist, so choosing it gives a warning instead of a second
        // copy.
        assertEquals("Warning: Already in playlist: Rock FM", choose("Rock FM"));
        assertEquals("Error: Invalid URL", choose("Broken list"));
        // After each alert, the repository list is current again, ready for the next choice.
        assertEquals("Repository", Phone.current().getTitle());
    }

    @Test
    public void c_backReturnsToThePlayerWhereAnAddedStationPlays() throws Exception {
        Phone.command("Back");
        // The two chosen stations were appended in the order they were chosen.
        assertArrayEquals(new String[] {"Rock FM", "Jazz Radio", Phone.STATION + "news", "Classic Wave", "Lounge"},
                Phone.stations());
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.LEFT);
        // Plays a station added from the repository, which shows its saved link is playable.
        Phone.key(Canvas.FIRE);
        Phone.waitForPlaying();
        Phone.command("Stop");
    }

    @Test
    public void d_aFailedDownloadGivesAnError() throws Exception {
        openRepository();
        // Closing the stub server before the choice makes the download fail, and the
        // ConnectException shows in the error alert.
        Phone.server.close();
        assertTrue(choose("News 24").startsWith("Error: Can't get file: java.net.ConnectException"));
    }
}
