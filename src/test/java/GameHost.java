import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless runner (once per JVM) and drives the MainCanvas it
 * shows, the way the host delivers keys.
 */
final class GameHost {

    static MainCanvas canvas;

    /**
     * The cast holds only while the first screen the MIDlet shows is the MainCanvas. Waiting first
     * for both the instance and a current screen means `start` never returns before the canvas
     * exists.
     */
    static MainCanvas start() {
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
        waitFor(() -> GameMIDlet.instance != null && Display.getDisplay(GameMIDlet.instance).getCurrent() != null);
        canvas = (MainCanvas) Display.getDisplay(GameMIDlet.instance).getCurrent();
        return canvas;
    }

    static void press(int keyCode) {
        // Press and release arrive back to back, so this only triggers actions taken on key press.
        // Movement that lasts while a key is held needs separate keyPressed and keyReleased calls.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 2 ms for up to 60 s. On timeout the failure names MainCanvas.state, which is
        // usually enough to see where play got stuck.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out in state " + MainCanvas.state);
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void waitState(int state) {
        waitFor(() -> MainCanvas.state == state);
    }

    /** From the title, opens the first item and waits for play. */
    static Player newGame() {
        waitState(4);
        press(-5);
        waitState(9);
        return canvas.game.hero;
    }

    /** Puts the hero at x with the camera beside it, as a respawn does. */
    static void moveHero(int x) {
        canvas.game.hero.posX = (short) x;
        // Keeps the camera 100 px left of the hero and never below 0. For example, x 500 gives
        // camera 400, and x 50 gives 0.
        LevelScene.cameraX = (short) Math.max(0, x - 100);
    }
}
