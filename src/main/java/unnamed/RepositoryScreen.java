package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Station links of the online repository.
 */
public final class RepositoryScreen extends List implements CommandListener {

    private MidletController controller;
    private Vector urls;
    private Command backCommand;

    public RepositoryScreen(String title, MidletController controller) {
        super(title, List.IMPLICIT);
        this.controller = controller;
        urls = new Vector();
        backCommand = new Command(controller.getStrings().get("Back"), Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Downloads the page at <code>url</code> and lists its links
     * <code>&lt;a href="URL"&gt;text&lt;/a&gt;</code> that a handler accepts.
     * @param title not used: the list keeps the title it was made with.
     * @param url page location.
     * @throws IOException if the page can't be downloaded.
     */
    public final void fetch(String title, String url) throws IOException {
        String page = StationHandler.fetchText(url);
        deleteAll();
        urls.removeAllElements();
        int start = 0;
        while ((start = page.indexOf("<a href=\"", start)) != -1) {
            int urlEnd = page.indexOf('"', start + 9);
            int textStart = page.indexOf('>', urlEnd) + 1;
            int textEnd = page.indexOf("</a>", textStart);
            if (urlEnd == -1 || textStart == 0 || textEnd == -1) break;
            String link = page.substring(start + 9, urlEnd);
            if (controller.canHandle(link)) {
                append(page.substring(textStart, textEnd).trim(), null);
                urls.addElement(link);
            }
            start = textEnd;
        }
        controller.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            controller.returnToPlayer();
        } else if (c == SELECT_COMMAND && getSelectedIndex() != -1) {
            controller.handleUrl(getString(getSelectedIndex()), (String) urls.elementAt(getSelectedIndex()));
        }
    }
}
