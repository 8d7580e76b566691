/*
 * Shows the instructions text taken from MenuScreen in a form whose single command returns to the
 * race screen.
 */
package BraroTia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Simple form for displaying simple instruction lines
 *
 */
public class InstructionsForm extends Form implements CommandListener {
    
    private final BraroTiaMidlet midlet;

    public InstructionsForm(BraroTiaMidlet midlet) {
        
    	super("Instructions");
        this.midlet = midlet;

        // Appended once, as a plain string, when the form is built.
        append(MenuScreen.instructionsText.toString());

        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Any command on this form ends here.
        midlet.showScreen(midlet.raceScreen);
    }
}
