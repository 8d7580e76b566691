package BraroTia;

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

    /** Stops the race thread, which the game starts again whenever it shows a screen. */
    static void stopThread() throws InterruptedException {
        screen().stopThread();
        Thread.sleep(30);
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

    /** Moves the main-menu highlight to item and selects it. */
    static void menu(int item) {
        MenuScreen.selectedItem = (byte) item;
        key(SELECT);
    }

    static void right() {
        action(Canvas.RIGHT);
    }
}
