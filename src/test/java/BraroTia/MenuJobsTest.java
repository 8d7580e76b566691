/*
 * Drives the main-menu jobs through Game's helpers, with each test starting on main menu 0. The
 * host shows forms on its own thread, so shown polls the display before each identity check.
 * Game.restart runs the loading state again, which checks what a later start reads back from the
 * record stores.
 */
package BraroTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2, 9, 10 and 11: new team, instructions, game options, about. */
public class MenuJobsTest {

    @Before
    public void mainMenu() throws Exception {
        Game.start();
        Game.onMenu(0);
    }

    /** The screen on display once the host has shown expected, which it does on its own thread. */
    private static Displayable shown(Displayable expected) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, then returns whatever is current; a
        // miss shows up as a failed assertSame, not a hang.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        for (int i = 0; i < 100 && display.getCurrent() != expected; i++) {
            Thread.sleep(20);
        }
        return display.getCurrent();
    }

    @Test
    public void newTeamRefusesAnEmptyNameIsSavedAndSkipsNameEntryOnTheNextStart() throws Exception {
        MenuScreen.teamCreated = 0;
        Game.menu(0);
        assertSame(BraroTiaMidlet.nameForm, shown(BraroTiaMidlet.nameForm));
        String name = RaceScreen.cars[0].name;
        // An empty name must leave the form on display and the car's name as it was.
        Game.enterName("");
        assertSame(BraroTiaMidlet.nameForm, shown(BraroTiaMidlet.nameForm));
        assertEquals(name, RaceScreen.cars[0].name);

        Game.enterName("Rapid");
        assertEquals(4, RaceScreen.currentState);
        // The test expects ten right presses to raise the first skill to 50 and leave 20 skill
        // points.
        for (int i = 0; i < 10; i++) {
            Game.right();
        }
        assertEquals(50, RaceScreen.cars[0].skillLevels[0]);
        assertEquals(20, RaceScreen.skillPoints);
        Game.key(Game.SELECT);
        assertEquals(6, RaceScreen.currentState);
        Game.key(Game.SELECT);
        assertEquals(9, RaceScreen.currentState);
        assertEquals(1, MenuScreen.menuType);

        // restart clears teamCreated and runs loading again, so the name, the skill and the
        // skipped name entry must come from saved data; item 0 now goes straight to season menu 1.
        Game.restart();
        assertEquals(9, RaceScreen.currentState);
        assertEquals("Rapid", RaceScreen.cars[0].name);
        assertEquals(50, RaceScreen.cars[0].skillLevels[0]);
        MenuScreen.setMenu((byte) 0);
        Game.menu(0);
        assertEquals(1, MenuScreen.menuType);
    }

    @Test
    public void instructionsShowAndBackReturnsToTheMenu() throws Exception {
        Game.menu(1);
        assertSame(BraroTiaMidlet.instructionsForm, shown(BraroTiaMidlet.instructionsForm));
        // The form's listener gets a null command and a null displayable and must still return to
        // the race screen; stopThread then halts the thread that showing the screen starts.
        BraroTiaMidlet.instructionsForm.commandAction(null, null);
        Game.stopThread();
        assertSame(BraroTiaMidlet.raceScreen, shown(BraroTiaMidlet.raceScreen));
        assertEquals(9, RaceScreen.currentState);
    }

    @Test
    public void changeTeamNameIsSavedAndReturnsToTheMainMenu() throws Exception {
        Game.menu(2);
        Game.menu(0);
        assertSame(BraroTiaMidlet.nameForm, shown(BraroTiaMidlet.nameForm));
        Game.enterName("Bolt");
        assertEquals(9, RaceScreen.currentState);
        assertEquals(0, MenuScreen.menuType);
        // Overwriting the name in memory before loading the team store shows that "Bolt" came from
        // the saved record.
        RaceScreen.cars[0].name = "other";
        RecordStoreManager.loadRecordStore("BraroTia_TeamRS", RaceScreen.cars[0]);
        assertEquals("Bolt", RaceScreen.cars[0].name);
    }

    @Test
    public void soundOffIsSavedReadAtStartAndSilencesTheSoundPlayer() throws Exception {
        // An empty record is stored under the sound key before a restart, and the start must still
        // reach the main menu.
        RecordStore truncated = RecordStore.openRecordStore("F1P_SoundOn", true);
        truncated.addRecord(new byte[0], 0, 0);
        truncated.closeRecordStore();
        Game.restart();

        Game.menu(2);
        Game.menu(2);
        assertEquals(0, BraroTiaMidlet.soundOn);
        Game.restart();
        assertEquals(0, BraroTiaMidlet.soundOn);

        // currentSound is read by reflection; with sound off, play must leave it null, and with
        // sound on it must be set.
        SoundPlayer player = new SoundPlayer();
        Field current = SoundPlayer.class.getDeclaredField("currentSound");
        current.setAccessible(true);
        player.play(1, (byte) 1);
        assertNull(current.get(player));

        Game.menu(2);
        Game.menu(1);
        Game.restart();
        assertEquals(1, BraroTiaMidlet.soundOn);
        player.play(1, (byte) 1);
        assertNotNull(current.get(player));
    }

    @Test
    public void aboutShowsTheDescriptorVersion() {
        Game.menu(4);
        assertEquals(30, RaceScreen.currentState);
        // The version comes from BraroTia.jad, the descriptor that Game.start passes to the
        // headless host.
        assertEquals("1.0.0", BraroTiaMidlet.appVersion);
        Game.key(Game.BACK);
        assertEquals(9, RaceScreen.currentState);
    }
}
