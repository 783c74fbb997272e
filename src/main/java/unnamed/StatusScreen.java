/*
 * Shows a message, and optionally a gauge, while an operation runs, and acts as the
 * ProgressIndicator through which that operation reports text and steps and checks whether Stop
 * was pressed. Call show() before each new operation: it replaces the cancel flag, so a Stop
 * pressed earlier does not cancel the next run.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * Progress of connecting and buffering; its Stop command cancels the operation.
 */
public final class StatusScreen extends Form implements CommandListener, ProgressIndicator {

    private StringItem messageItem;
    private Gauge gauge;
    private Command stopCommand;
    private CancelFlag cancelFlag;

    public StatusScreen(MidletController controller) {
        super(null);
        messageItem = new StringItem(null, "");
        gauge = new Gauge(null, false, 10, 0);
        append(messageItem);
        stopCommand = new Command(controller.getStrings().get("Stop"), Command.STOP, 1);
        addCommand(stopCommand);
        setCommandListener(this);
        cancelFlag = new CancelFlag(false);
    }

    public final void show(String message, boolean showGauge) {
        cancelFlag = new CancelFlag(false);
        showText(message);
        // The message is always item 0, so the gauge can only be item 1; the size checks keep it
        // from being appended twice or deleted when absent.
        if (showGauge && size() == 1) {
            append(gauge);
        } else if (!showGauge && size() == 2) {
            delete(1);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == stopCommand) cancel();
    }

    public final boolean isCancelled() {
        return cancelFlag.isStopped();
    }

    public final void cancel() {
        cancelFlag.stop();
    }

    public final void showText(String message) {
        messageItem.setText(message);
    }

    public final void showError(String message) {
        showText(message);
    }

    public final void tick() {
        // The gauge cycles through 0 to 10 to show activity, not real progress: at 10, (10 + 1) %
        // 11 gives 0.
        gauge.setValue((gauge.getValue() + 1) % (gauge.getMaxValue() + 1));
    }
}
