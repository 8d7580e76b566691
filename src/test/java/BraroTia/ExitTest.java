/*
 * Starts the game, puts it on main menu 0 and presses BACK, then polls for up to about two seconds
 * for BraroTiaMidlet to stop being the current MIDlet.
 */
package BraroTia;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13: Exit on the main menu ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitOnTheMainMenuEndsTheMidlet() throws Exception {
        Game.start();
        MenuScreen.setMenu((byte) 0);
        Game.key(Game.BACK);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof BraroTiaMidlet; i++) {
            Thread.sleep(20);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BraroTiaMidlet);
    }
}
