package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Help screen: shows one help text, its Back command returns to the screen it was called from.
 */
public final class BufferScreen extends Form implements CommandListener {

    private MidletController controller;
    private StringItem textItem;
    private Command backCommand;
    private Displayable back;

    public BufferScreen(MidletController controller) {
        super(controller.getStrings().get("Help"));
        this.controller = controller;
        textItem = new StringItem(null, "");
        append(textItem);
        backCommand = new Command(controller.getStrings().get("Back"), Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * @param id help text: 1 player screen, 2 edit form, 3 add form.
     * @param back screen to return to.
     */
    public final void show(int id, Displayable back) {
        this.back = back;
        textItem.setText(controller.getStrings().get("Help_" + id));
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) controller.showScreen(back);
    }
}
