/*
 * Walks the title menu of a fresh MIDlet: the splash gives way to state 4, -3 and -4 move index
 * over four items with wrap-around, the soft keys open and close items, and the help pages stop at
 * both ends. The tests run in name order, each from where the last left, and the last one destroys
 * the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, the title menu, help, about and exit from the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static MainCanvas canvas;

    @BeforeClass
    public static void startHost() {
        canvas = GameHost.start();
    }

    @Test
    public void test1SplashGivesWayToTitle() {
        GameHost.waitState(4);
        assertEquals(0, canvas.index);
    }

    @Test
    public void test2TitleMenuWrapsAndOpensTheChosenItem() {
        GameHost.waitState(4);
        // From index 0, -3 wraps to 3 and -4 wraps back to 0.
        GameHost.press(-3);
        assertEquals(3, canvas.index);
        GameHost.press(-4);
        assertEquals(0, canvas.index);
        GameHost.press(-4);
        GameHost.press(-4);
        // At index 2 both -6 and, in test4, -5 open state 8.
        GameHost.press(-6);
        assertEquals(8, MainCanvas.state);
        GameHost.press(-7);
        assertEquals(4, MainCanvas.state);
        // Coming back resets index to 0, so a single -4 selects item 1, state 7, which -6 leaves
        // as well.
        GameHost.press(-4);
        GameHost.press(-5);
        assertEquals(7, MainCanvas.state);
        GameHost.press(-6);
        assertEquals(4, MainCanvas.state);
    }

    @Test
    public void test3HelpPagesStopAtBothEnds() {
        GameHost.press(-4);
        GameHost.press(-5);
        assertEquals(7, MainCanvas.state);
        // helpPageCount is set after help opens, so it is waited for; at least two pages are
        // needed for the checks below.
        GameHost.waitFor(() -> canvas.helpPageCount > 1);
        // In help, index is the page number: -3 on page 0 stays there, and pressing -4 two more
        // times than there are pages still stops on the last page.
        GameHost.press(-3);
        assertEquals(0, canvas.index);
        for (int i = 0; i < canvas.helpPageCount + 2; i++) {
            GameHost.press(-4);
        }
        assertEquals(canvas.helpPageCount - 1, canvas.index);
        GameHost.press(-3);
        assertEquals(canvas.helpPageCount - 2, canvas.index);
        GameHost.press(-7);
        assertEquals(4, MainCanvas.state);
        assertEquals(0, canvas.index);
    }

    @Test
    public void test4AboutOpensAndGoesBack() {
        GameHost.press(-4);
        GameHost.press(-4);
        GameHost.press(-5);
        assertEquals(8, MainCanvas.state);
        GameHost.press(-6);
        assertEquals(4, MainCanvas.state);
    }

    @Test
    public void test5ExitShowsFarewellAndDestroysTheMidlet() {
        // From index 0, -3 wraps to item 3, exit, which shows state 20 until the MIDlet instance
        // becomes null.
        GameHost.press(-3);
        GameHost.press(-5);
        assertEquals(20, MainCanvas.state);
        GameHost.waitFor(() -> GameMIDlet.instance == null);
    }
}
