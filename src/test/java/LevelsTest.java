/*
 * Plays one game through all four levels. The hero is placed near each stage's end and walked
 * right until the change (state 12) opens the next level. Then the boss of level 3 is fought, a
 * replay checks that it starts afresh, and its burrowing is stepped by hand while the game is
 * paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Reaching each level's end opens the next; the boss of level 3 ends the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {

    static MainCanvas canvas;
    static Player hero;

    @BeforeClass
    public static void startGame() {
        canvas = GameHost.start();
        hero = GameHost.newGame();
    }

    @Test
    public void test1EachLevelEndOpensTheNext() {
        // Expected hero start (x, y) on levels 1, 2 and 3.
        int[][] starts = {{72, 192}, {20, 312}, {20, 192}};
        for (int level = 0; level < 3; level++) {
            GameHost.waitFor(() -> hero.state == 5);
            // stageSizes[level][1] is the stage width in tiles; the hero goes 2 tiles short of the
            // end plus 4, for example (200 - 2) * 24 + 4 = 4756 on a 200-tile stage.
            GameHost.moveHero((StageRenderer.stageSizes[level][1] - 2) * 24 + 4);
            canvas.keyPressed(-4);
            GameHost.waitState(12);
            canvas.keyReleased(-4);
            GameHost.waitState(9);
            assertEquals(level + 1, MainCanvas.level);
            short[] size = StageRenderer.stageSizes[level + 1];
            // The new tile array holds height times width entries.
            assertEquals(size[0] * size[1], canvas.game.tilemapRenderer.tiles.length);
            assertEquals(starts[level][0], hero.posX);
            assertEquals(starts[level][1], hero.posY);
        }
    }

    @Test
    public void test2BossComesPastNineHundredAndItsDeathEndsTheGame() {
        Boss boss = canvas.game.boss;
        // 896 is just short of 900; walking right must bring the boss in, with the hero at 900 or
        // beyond by then.
        GameHost.moveHero(896);
        canvas.keyPressed(-4);
        GameHost.waitFor(() -> Boss.loaded);
        canvas.keyReleased(-4);
        assertTrue(hero.posX >= 900);
        // Each poll keeps the hero 20 pixels left of the boss, facing it, and punches from rest;
        // once health falls below 700, it is cut to 10 so that a few hits finish the fight, which
        // ends when play leaves state 9.
        GameHost.waitFor(() -> {
            hero.posX = (short) (boss.posX - 20);
            Player.facingLeft = false;
            if (hero.state == 5) {
                canvas.keyPressed(-5);
            }
            if (boss.health < 700 && boss.health > 10) {
                boss.health = 10;
            }
            return MainCanvas.state != 9;
        });
        assertTrue(boss.health <= 0);
        GameHost.waitState(21);
        GameHost.waitState(4);
        assertEquals(0, MainCanvas.level);
    }

    @Test
    public void test3ReplayMeetsTheBossAfresh() {
        // Setting level before newGame starts play on level 3; for 20 ticks the boss must stay
        // unloaded at its full 700 health.
        MainCanvas.level = 3;
        GameHost.newGame();
        long tick = MainCanvas.tick;
        GameHost.waitFor(() -> MainCanvas.tick > tick + 20 || MainCanvas.state != 9);
        assertEquals(9, MainCanvas.state);
        assertFalse(Boss.loaded);
        assertEquals(700, canvas.game.boss.health);
    }

    @Test
    public void test4BurrowingAgainWhileItsShotFliesKeepsTheBossOnTheGround() {
        // Pausing stops the game loop, so render runs only when called here.
        GameHost.press(-7);
        GameHost.waitState(18);
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        Boss boss = canvas.game.boss;
        hero.posX = 100;
        boss.posX = 600;
        boss.state = 0;
        boss.frame = 0;
        // Each frame keeps a boss bullet in flight at the camera's left edge; the boss must stay
        // in state 0 with posY never above 192, ending at exactly 192.
        for (int i = 0; i < 60; i++) {
            Boss.bulletActive = true;
            Boss.bulletX = LevelScene.cameraX;
            boss.render(graphics);
            assertEquals(0, boss.state);
            assertTrue(boss.posY <= 192);
        }
        assertEquals(192, boss.posY);
    }
}
