/*
 * Costs the hero lives in one game, by draining its energy or dropping it below the stage, and
 * checks each respawn point and the way the last life leads through state 10 back to the title.
 * The tests run in name order, and the later ones set MainCanvas.level before newGame to try other
 * levels.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Lives: running out of energy, falling below the stage, respawn points and game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LivesTest {

    static MainCanvas canvas;
    static Player hero;

    @BeforeClass
    public static void startGame() {
        canvas = GameHost.start();
        hero = GameHost.newGame();
    }

    /** Drops the hero below the stage at x and waits for the life it costs. */
    private static void fall(int x, int y) {
        int lives = hero.lives;
        GameHost.moveHero(x);
        hero.posY = (short) y;
        // The wait ends once lives drops below the count taken before the move.
        GameHost.waitFor(() -> hero.lives < lives);
    }

    @Test
    public void test1RunningOutOfEnergyCostsALife() {
        Enemy walker = canvas.game.enemies[10];
        GameHost.moveHero(walker.posX);
        // Energy 5 at the walker lets contact empty it, costing one life and refilling energy to
        // 240.
        hero.energy = 5;
        GameHost.waitFor(() -> hero.lives == 2);
        GameHost.waitFor(() -> hero.energy == 240);
    }

    @Test
    public void test2FallingRespawnsAtLevelZerosTwoPoints() {
        // A fall at x 500 respawns at 694 and one at x 2500 at 2663; lives is reset to 2 between
        // them, so each fall leaves 1.
        fall(500, 700);
        assertEquals(1, hero.lives);
        assertEquals(694, hero.posX);
        hero.lives = 2;
        fall(2500, 700);
        assertEquals(1, hero.lives);
        assertEquals(2663, hero.posX);
    }

    @Test
    public void test3LastLifeShowsGameOverThenTitle() {
        // With one life left, this fall shows state 10 and then the title, with level reset to 0.
        fall(500, 700);
        GameHost.waitState(10);
        GameHost.waitState(4);
        assertEquals(0, MainCanvas.level);
    }

    @Test
    public void test4FallingOnLevelTwoRespawnsAtItsCheckpoint() {
        // level 2 is chosen by setting the field before newGame; y 420 is below that stage's 15
        // rows of 24 pixels, which end at 360.
        MainCanvas.level = 2;
        hero = GameHost.newGame();
        hero.lives = 3;
        fall(1000, 420);
        assertEquals(981, hero.posX);
    }

    @Test
    public void test5LeftSoftKeyOnGameOverOpensTheTitleAtLevelZero() {
        hero.lives = 1;
        fall(1000, 420);
        GameHost.waitState(10);
        // Waits until index passes 3 in state 10, then -6 goes to the title with index and level
        // both 0.
        GameHost.waitFor(() -> canvas.index > 3);
        GameHost.press(-6);
        assertEquals(4, MainCanvas.state);
        assertEquals(0, canvas.index);
        assertEquals(0, MainCanvas.level);
    }

    @Test
    public void test6FallingOnLevelOneRespawnsAtItsStart() {
        MainCanvas.level = 1;
        hero = GameHost.newGame();
        hero.lives = 3;
        // A fall on level 1 at x 1000 puts the hero back at (72, 192), the point LevelsTest
        // expects on entering level 1.
        fall(1000, 300);
        GameHost.waitFor(() -> hero.state == 5 || MainCanvas.state != 9);
        assertEquals(2, hero.lives);
        assertEquals(72, hero.posX);
        assertEquals(192, hero.posY);
    }
}
