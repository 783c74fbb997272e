/*
 * Form letting the user pick one language from an exclusive list and hand the choice back to the
 * controller. The constructor builds the localized OK and Cancel commands and an empty choice
 * group; setLanguages then fills it, and selectLanguage can preselect an entry. Either command
 * ends in MidletController.changeLanguage.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LanguageScreen extends Form implements CommandListener {

    private Command okCommand;
    private Command cancelCommand;
    private ChoiceGroup choices;
    private LocaleStrings[] languages;
    private MidletController app;

    public LanguageScreen(MidletController app) {
        super(app.getStrings().getString("Lang"));
        this.app = app;
        initCommands();
        initChoices();
    }

    private void initChoices() {
        choices = new ChoiceGroup("", Choice.EXCLUSIVE);
        append(choices);
        
   }
    private void initCommands() {
        okCommand = new Command(app.getStrings().getString("OK"), Command.OK, 1);
        cancelCommand = new Command(app.getStrings().getString("Cancel"), Command.CANCEL, 1);
        addCommand(okCommand); addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * Names are appended in array order, so choice index i corresponds to languages[i], which
     * commandAction relies on.
     */
    public final void setLanguages(LocaleStrings[] languages) {
        this.languages = languages;
        for (int i = 0; i < languages.length; i++)
            choices.append(languages[i].getName(), null);
    }

    public final void commandAction(Command c, Displayable d) {
        LocaleStrings ls = null;
        if (c == okCommand)
            ls = languages[choices.getSelectedIndex()];
        // Cancel passes null, so the controller receives no selection.
        app.changeLanguage(ls);
    }

    public final void selectLanguage(LocaleStrings ls) {
        if (languages != null)
            for (int i = 0; i < languages.length; i++) {
                 // Matching uses equals; if nothing matches, or no list was set, the current
                 // selection stays.
                 if (languages[i].equals(ls)) {
                     choices.setSelectedIndex(i, true);
                     break;
                 }
            }
    }
}
