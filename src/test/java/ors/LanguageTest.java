/*
 * Checks the language choice. OK relabels the screens in the chosen language and keeps the current
 * station and the volume, while Cancel leaves the language as it was.
 */
package ors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LanguageTest extends Phone {
    static ChoiceGroup languages() {
        return (ChoiceGroup) ((Form) Phone.current()).get(0);
    }

    @Test
    public void okSwitchesEveryScreenAndCancelKeepsTheLanguage() throws Exception {
        // RIGHT makes station 1 current and DOWN raises the volume, so the asserts below show that
        // the switch keeps both.
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.DOWN);
        Phone.command("Lang");
        assertEquals("English", languages().getString(0));
        assertEquals("Русский", languages().getString(1));
        assertEquals(0, languages().getSelectedIndex());
        languages().setSelectedIndex(1, true);
        Phone.command("OK");
        assertTrue(Phone.hasCommand("Играть"));
        assertEquals(1, Phone.currentIndex());
        assertEquals(60, Phone.volume());
        // The add form built after the switch must also carry the Russian title.
        Phone.command("Добавить");
        assertEquals("Новая станция", Phone.current().getTitle());
        Phone.command("Отмена");
        Phone.command("Язык");
        // On reopening, the choice shows the active language, Russian at index 1.
        assertEquals(1, languages().getSelectedIndex());
        languages().setSelectedIndex(0, true);
        // Cancel after selecting English must keep the Russian labels.
        Phone.command("Отмена");
        assertTrue(Phone.hasCommand("Играть"));
        Phone.command("Язык");
        languages().setSelectedIndex(0, true);
        Phone.command("OK");
        assertTrue(Phone.hasCommand("Play"));
    }
}
