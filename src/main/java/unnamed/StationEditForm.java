/*
 * Form for adding a new station or editing the selected one, with title and link fields and OK,
 * Cancel and Help commands. setStation must run before each use: it picks the mode, clears or
 * fills the fields, and shows a hyperlink to the online repository only when adding. Commands are
 * then routed by mode to the add or edit handler, which check both fields and hand a new Station
 * to the controller.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 *  Screen for adding or editing a station.
 */
public final class StationEditForm extends Form implements CommandListener, ItemCommandListener {

    /**
     * 0 until setStation runs, then 1 for adding and 2 for editing; while it is 0, OK, Cancel and
     * Help do nothing.
     */
    private int mode;
    private MidletController controller;
    private Command gotoOnlineCommand;
    private StringItem onlineItem;
    /**
     * Position of the hyperlink in the form, or -1 when it is not appended.
     */
    private int onlineItemIndex;
    private Command okCommand;
    private Command cancelCommand;
    private Command helpCommand;
    private TextField titleField;
    private TextField urlField;

    public final void commandAction(Command c, Item item) {
        if (item == getOnlineItem() && c == gotoOnlineCommand) controller.checkForUpdate();
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // After delegating, the command still reaches the mode handlers, which ignore it because
        // it matches none of their commands.
        if (cmd == gotoOnlineCommand) commandAction(cmd, getOnlineItem());
        if (mode == 2) {
            handleEditCommand(cmd);
        } else if (mode == 1) {
            handleAddCommand(cmd);
        }
    }

    private void handleEditCommand(Command cmd) {
        LocaleStrings strings = controller.getStrings();
        if (cmd == okCommand) {
            // The URL is checked before the title, so with both empty only the URL warning appears
            // and the form stays shown.
            if (urlField.getString().length() == 0) {
                controller.showWarning(strings.get("Fill_URL_field"),
                        this);
            } else if (titleField.getString().length() == 0) {
                controller.showWarning(strings.get("Fill_TITLE_field"),
                        this);
            } else {
                controller.replaceCurrentStation(new Station(urlField.getString(), titleField.getString()));
                controller.backFromEditor();
            }
        } else if (cmd == cancelCommand) {
            controller.backFromEditor();
        } else if (cmd == helpCommand) controller.showBuffer(2);
    }

    private void handleAddCommand(Command cmd) {
        LocaleStrings strings = controller.getStrings();
        if (cmd == okCommand) {
            if (urlField.getString().length() == 0)
                controller.showWarning(strings.get("Fill_URL_field"),
                        this);
            else if (titleField.getString().length() == 0)
                controller.showWarning(strings.get("Fill_TITLE_field"),
                        this);
            else if (controller.addStationIfNew(new Station(urlField.getString(), titleField.getString())))
                controller.backFromAdd();
        } else if (cmd == cancelCommand) {
            controller.backFromAdd();
        } else if (cmd == helpCommand) controller.showBuffer(3);
    }

    private void buildFields() {
        LocaleStrings strings = controller.getStrings();

        titleField = new TextField(strings.get("Title"),
                "", 120, 0);
        append(titleField);

        // Both fields take up to 120 characters, and the link field uses the URL input constraint.
        urlField = new TextField(strings.get("Link"),
                "", 120, TextField.URL);
        append(urlField);
    }

    private void buildCommands() {
        LocaleStrings strings = controller.getStrings();

        // Not added to the form here; showOnlineItem adds it only in add mode. It must exist
        // before getOnlineItem, which sets it as the hyperlink's default command.
        gotoOnlineCommand = new Command(strings.get("Goto_online"),
                Command.ITEM, 1);

        okCommand = new Command(strings.get("OK"), Command.OK, 1);
        addCommand(okCommand);
        cancelCommand = new Command(strings.get("Cancel"),
                Command.CANCEL, 2);
        addCommand(cancelCommand);
        helpCommand = new Command(strings.get("Help"),
                Command.SCREEN, 2);
        addCommand(helpCommand);
        setCommandListener(this);
    }

    private void showOnlineItem() {
        // Appending only when the index is -1 keeps repeated add sessions from adding the
        // hyperlink twice.
        if (onlineItemIndex == -1) onlineItemIndex = append(getOnlineItem());
        addCommand(gotoOnlineCommand);
    }

    private void hideOnlineItem() {
        removeCommand(gotoOnlineCommand);
        if (onlineItemIndex != -1) {
            // Deletes by the index saved when the item was appended, then marks the item as
            // absent.
            delete(onlineItemIndex);
            onlineItemIndex = -1;
        }
    }

    private StringItem getOnlineItem() {
        if (onlineItem == null) {
            onlineItem = new StringItem("", controller.getStrings().get("Online_repository"), Item.HYPERLINK);
            onlineItem.setDefaultCommand(gotoOnlineCommand);
            onlineItem.setItemCommandListener(this);
        }
        return onlineItem;
    }

    public final void setStation(Station station) {
        LocaleStrings strings = controller.getStrings();
        if (station == null) {
            mode = 1;
            setTitle(strings.get("Add_Station"));
            titleField.setString("");
            urlField.setString("");
            showOnlineItem();
            return;
        }
        mode = 2;
        setTitle(strings.get("Edit_Station"));
        titleField.setString(station.title);
        urlField.setString(station.url);
        hideOnlineItem();
    }

    public StationEditForm(MidletController controller) {
        super("");
        this.controller = controller;
        mode = 0;
        onlineItemIndex = -1;
        buildCommands();
        buildFields();
    }

}
