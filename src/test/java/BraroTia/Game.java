package BraroTia;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts BraroTiaMidlet as the host does (MicroEmulator headless, record stores in memory) and
 * drives it through RaceScreen's own keyPressed, updateState and paint, with the race thread
 * stopped so each step is the test's.
 */
final class Game {

    static final int SELECT = -6;
    static final int BACK = -7;
    static final int STAR = 42;

    private static Graphics graphics;

    private Game() {
    }

    /** Starts the MIDlet once per JVM and waits for the main menu. */
    static synchronized RaceScreen start() throws Exception {
        if (graphics == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "BraroTia.jad", "BraroTia.BraroTiaMidlet"});
            long end = System.currentTimeMillis() + 20000;
            while (RaceScreen.currentState != 9 || RaceScreen.loadingPhase != 0) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("no main menu, state " + RaceScreen.currentState);
                }
                Thread.sleep(20);
            }
            graphics = Image.createImage(RaceScreen.screenWidth, RaceScreen.screenHeight).getGraphics();
        }
        stopThread();
        return screen();
    }

    static RaceScreen screen() {
        return BraroTiaMidlet.raceScreen;
    }

    /**
     * Stops the race thread, which the game starts again whenever it shows a screen, and waits
     * until its last frame has ended.
     */
    static void stopThread() throws Exception {
        Field field = RaceScreen.class.getDeclaredField("gameThread");
        field.setAccessible(true);
        Thread thread;
        synchronized (screen()) {
            thread = (Thread) field.get(screen());
            screen().stopThread();
        }
        if (thread != null) {
            thread.join(20000);
            if (thread.isAlive()) {
                throw new IllegalStateException("race thread still running");
            }
        }
    }

    static void paint() {
        screen().paint(graphics);
    }

    static void key(int keyCode) {
        screen().keyPressed(keyCode);
        paint();
    }

    static void action(int gameAction) {
        key(screen().getKeyCode(gameAction));
    }

    static void keys(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    static void tick() {
        screen().updateState();
        paint();
    }

    /** Puts the game on the menu of type, as the main-menu state draws and reads it. */
    static void onMenu(int type) {
        MenuScreen.setMenu((byte) type);
        RaceScreen.currentState = 9;
    }

    /** Moves the main-menu highlight to item and selects it. */
    static void menu(int item) {
        MenuScreen.selectedItem = (byte) item;
        key(SELECT);
    }

    static void right() {
        action(Canvas.RIGHT);
    }

    /**
     * Runs the game's loading state again, as the next start of the MIDlet does, and ticks it
     * until the main menu: the loading state leaves only once the clock has moved on.
     */
    static void restart() throws InterruptedException {
        MenuScreen.teamCreated = 0;
        BraroTiaMidlet.soundOn = 1;
        screen().splashStart = -1L;
        screen().splashTimeout = 0L;
        RaceScreen.currentState = 1;
        tick();
        for (int i = 0; i < 1000 && RaceScreen.currentState != 9; i++) {
            Thread.sleep(1);
            tick();
        }
        if (RaceScreen.currentState != 9) {
            throw new IllegalStateException("no main menu, state " + RaceScreen.currentState);
        }
    }

    /** Start Game, enter the name, spend the skill points (50 each) and continue to the season menu. */
    static void newTeam(String name) throws Exception {
        MenuScreen.teamCreated = 0;
        onMenu(0);
        menu(0);
        enterName(name);
        for (int skill = 0; skill < 3; skill++) {
            for (int i = 0; i < 10; i++) {
                right();
            }
            action(Canvas.DOWN);
        }
        key(SELECT);
        key(SELECT);
    }

    /** Types name into the name form and sends its command, as the form's listener receives it. */
    static void enterName(String name) throws Exception {
        NameEntryForm form = BraroTiaMidlet.nameForm;
        form.nameField.setString(name);
        form.commandAction(form.enterNameCommand, form);
        stopThread();
    }

    /**
     * From the season menu, New Season (item 0) or Online Season (item 2), then Race and through
     * the race weekend to the green lights.
     */
    static void startRace(int seasonItem) {
        onMenu(1);
        menu(seasonItem);
        menu(0);
        key(SELECT);
        key(SELECT);
        key(SELECT);
        for (int i = 0; i < 30 && RaceScreen.currentState == 18; i++) {
            paint();
        }
        key(SELECT);
        for (int i = 0; i < 40 && RaceScreen.countdownTicks > 0; i++) {
            paint();
        }
    }

    /** Ticks the race until it reaches state, handling pit stops on the way unless state is 17. */
    static void raceUntil(int state) {
        for (int i = 0; i < 100000 && RaceScreen.currentState != state; i++) {
            if (RaceScreen.currentState == 17) {
                pitStop();
            } else {
                tick();
            }
        }
    }

    /** Fills the tank, sends the crews to all four tyres, waits for them and exits the pit. */
    static void pitStop() {
        tick();
        for (int i = 0; i < 6; i++) {
            key(STAR);
        }
        for (int row = 1; row <= 4; row++) {
            keys(code(row));
        }
        for (int i = 0; i < 25; i++) {
            paint();
        }
        key(SELECT);
    }

    static String code(int row) {
        return "" + RaceScreen.codeTable[row][0] + RaceScreen.codeTable[row][1] + RaceScreen.codeTable[row][2];
    }
}
