/*
 * Steps one game through its start, the in-game menu, pausing and leaving play, by pressing keys
 * on the shared canvas and checking MainCanvas.state, index and tick. The tests run in name order
 * on one MIDlet started in startHost, each beginning in the state the previous one left. test5
 * ends by destroying the MIDlet, so it has to run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** New game, the in-game menu, pause, back to the title and exit from play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {

    static MainCanvas canvas;

    @BeforeClass
    public static void startHost() {
        canvas = GameHost.start();
    }

    @Test
    public void test1NewGamePlaysIntroOnceThenOpensLevelZero() {
        GameHost.waitState(4);
        GameHost.press(-5);
        // The new-game press moves straight to state 19, then play passes through state 1, which
        // test4 treats as the intro, before reaching play in state 9.
        assertEquals(19, MainCanvas.state);
        GameHost.waitState(1);
        GameHost.waitState(9);
        Player hero = canvas.game.hero;
        assertEquals(0, MainCanvas.level);
        assertEquals(3, hero.lives);
        assertEquals(240, hero.energy);
        assertEquals(30, hero.mana);
        GameHost.waitFor(() -> hero.posY == 600 && hero.state == 5);
    }

    @Test
    public void test2InGameMenuWrapsContinuesAndReturnsFromHelp() {
        // Key -6 opens state 5 at index 0; from there -1 wraps to the last item, 3, and -2 wraps
        // back to 0.
        GameHost.press(-6);
        assertEquals(5, MainCanvas.state);
        GameHost.press(-1);
        assertEquals(3, canvas.index);
        GameHost.press(-2);
        assertEquals(0, canvas.index);
        GameHost.press(-5);
        assertEquals(9, MainCanvas.state);
        GameHost.press(-6);
        // Selecting item 1 opens state 7, and -7 leads back to the menu, not to play.
        GameHost.press(-2);
        GameHost.press(-5);
        assertEquals(7, MainCanvas.state);
        GameHost.press(-7);
        assertEquals(5, MainCanvas.state);
        GameHost.press(-5);
        assertEquals(9, MainCanvas.state);
    }

    @Test
    public void test3PauseByKeyAndByHiding() throws Exception {
        // Key -7 pauses into state 18; tick staying unchanged for 300 ms shows the loop stopped,
        // and a second -7 resumes.
        GameHost.press(-7);
        assertEquals(18, MainCanvas.state);
        long tick = MainCanvas.tick;
        Thread.sleep(300);
        assertEquals(tick, MainCanvas.tick);
        GameHost.press(-7);
        assertEquals(9, MainCanvas.state);
        Display display = Display.getDisplay(GameMIDlet.instance);
        // Showing another screen also pauses, as does the platform calling pauseApp and then
        // startApp; each time -7 resumes, checked by tick advancing more than 5.
        display.setCurrent(new Form("away"));
        GameHost.waitState(18);
        display.setCurrent(canvas);
        GameHost.press(-7);
        GameHost.waitFor(() -> MainCanvas.tick > tick + 5);
        MIDletAccess platform = MIDletBridge.getMIDletAccess(GameMIDlet.instance);
        platform.pauseApp();
        platform.startApp();
        GameHost.waitState(18);
        GameHost.press(-7);
        long resumed = MainCanvas.tick;
        GameHost.waitFor(() -> MainCanvas.tick > resumed + 5);
    }

    @Test
    public void test4BackToTitleResetsAndSecondGameSkipsIntro() {
        // Two -2 presses select item 2, which returns to the title with level 0 and the enemies
        // and tiles dropped to null.
        GameHost.press(-6);
        GameHost.press(-2);
        GameHost.press(-2);
        GameHost.press(-5);
        assertEquals(4, MainCanvas.state);
        assertEquals(0, MainCanvas.level);
        assertNull(canvas.game.enemies);
        assertNull(canvas.game.tilemapRenderer.tiles);
        boolean[] intro = new boolean[1];
        GameHost.press(-5);
        // intro latches any pass through state 1 on the way to play, so even a brief one fails the
        // assertion.
        GameHost.waitFor(() -> (intro[0] |= MainCanvas.state == 1) || MainCanvas.state == 9);
        assertFalse(intro[0]);
    }

    @Test
    public void test5ExitFromInGameMenu() {
        GameHost.press(-6);
        // From index 0, -1 wraps to item 3, which exits through state 20 until the MIDlet instance
        // becomes null.
        GameHost.press(-1);
        GameHost.press(-5);
        assertEquals(20, MainCanvas.state);
        GameHost.waitFor(() -> GameMIDlet.instance == null);
    }
}
