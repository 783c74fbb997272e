/*
 * Opens the help screen from the player, the edit form and the add form. It checks that each shows
 * its own text and that Back returns to the screen it was opened from.
 */
package ors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class HelpTest extends Phone {
    /**
     * start is a prefix of the expected English help text. back is the expected title of the
     * screen Back leads to, and null stands for the player canvas, which has no title.
     */
    static void help(String start, String back) throws Exception {
        Phone.command("Help");
        Form help = (Form) Phone.current();
        assertEquals("Help", help.getTitle());
        assertTrue(((StringItem) help.get(0)).getText().startsWith(start));
        Phone.command("Back");
        assertEquals(back, Phone.current().getTitle());
    }

    @Test
    public void eachScreenShowsItsOwnHelpAndBackReturnsToIt() throws Exception {
        help("LEFT / RIGHT", null);
        assertTrue(Phone.isPlayer());
        Phone.command("Edit");
        help("Change the title", "Edit station");
        // Cancel leaves the edit form for the player, so Add can open the add form next.
        Phone.command("Cancel");
        Phone.command("Add");
        help("Enter the title", "Add station");
    }
}
