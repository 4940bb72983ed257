/*
 * Checks single rules on level 2 with the game paused in state 18, so nothing moves unless a test
 * calls update, render or draw itself. The rules covered are box overlap, tiles outside the map,
 * camera clamping, the punch combo, patrol turns, a single drop per death and mover bounds. With
 * no fixed order, each test sets up what it needs on the shared scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, checked on level 2 while the game is paused. */
public class RulesTest {

    static LevelScene scene;
    static Graphics graphics;

    @BeforeClass
    public static void pauseOnLevelTwo() {
        MainCanvas canvas = GameHost.start();
        GameHost.waitState(4);
        MainCanvas.level = 2;
        GameHost.newGame();
        GameHost.press(-7);
        GameHost.waitState(18);
        scene = canvas.game;
        // An offscreen 240x320 Graphics for the draw calls the tests make themselves.
        graphics = Image.createImage(240, 320).getGraphics();
    }

    @Test
    public void boxesWhoseEdgesTouchOverlap() {
        // The four cases fit x, y, width, height with y as the bottom edge: the first box covers x
        // 10 to 30 and y 40 to 50, so a box starting at x 30 touches it but one at 31 does not,
        // and a box with its bottom at 40 touches it but one at 39 does not.
        assertTrue(scene.intersects(10, 50, 20, 10, 30, 50, 5, 5));
        assertFalse(scene.intersects(10, 50, 20, 10, 31, 50, 5, 5));
        assertTrue(scene.intersects(10, 50, 20, 10, 10, 40, 5, 5));
        assertFalse(scene.intersects(10, 50, 20, 10, 10, 39, 5, 5));
    }

    @Test
    public void tileOutsideTheMapIsMinusOne() throws Exception {
        // tileAt is private and is reached by reflection; with 15 rows of 24 pixels, y 14*24 is in
        // the last row, while 15*24 and x -24 fall outside.
        Method tileAt = LevelScene.class.getDeclaredMethod("tileAt", int.class, int.class);
        tileAt.setAccessible(true);
        assertEquals(0, tileAt.invoke(scene, 0, 14 * 24));
        assertEquals(-1, tileAt.invoke(scene, 0, 15 * 24));
        assertEquals(-1, tileAt.invoke(scene, -24, 0));
    }

    @Test
    public void cameraIsClampedToTheStage() {
        Player hero = scene.hero;
        short x = hero.posX;
        // The camera is clamped to the stage less the 240 by 320 screen: x to 200*24 - 240 = 4560
        // and y to 0 here, then x to 0 and y to 15*24 - 320 = 40 in the opposite case.
        hero.posX = 4700;
        LevelScene.cameraX = 30000;
        LevelScene.cameraY = -300;
        scene.updateCamera();
        assertEquals(200 * 24 - 240, LevelScene.cameraX);
        assertEquals(0, LevelScene.cameraY);
        hero.posX = x;
        LevelScene.cameraX = -300;
        LevelScene.cameraY = 30000;
        scene.updateCamera();
        assertEquals(0, LevelScene.cameraX);
        assertEquals(15 * 24 - 320, LevelScene.cameraY);
    }

    /**
     * With the loop paused, the punch is stepped by hand for up to 10 updates, until the hero is
     * back in state 5.
     */
    private static void punch(Player hero) {
        hero.onKeyPress(-5);
        hero.onKeyRelease(-5);
        for (int i = 0; i < 10 && hero.state != 5; i++) {
            hero.update(graphics);
        }
    }

    @Test
    public void fourthPunchEndsTheCombo() {
        Player hero = scene.hero;
        for (int i = 1; i <= 3; i++) {
            punch(hero);
            assertEquals(i, hero.comboCount);
        }
        // After combos of 1, 2 and 3, the fourth punch resets comboCount to 0.
        punch(hero);
        assertEquals(0, hero.comboCount);
    }

    @Test
    public void patrolTurnsAtTheEndsOfItsRoute() {
        Enemy enemy = scene.enemies[16];
        assertEquals(3, enemy.type);
        int turns = 0;
        boolean left = enemy.facingLeft;
        for (int i = 0; i < 300; i++) {
            enemy.update();
            // Over 300 updates, the type-3 enemy stays between originX - range - speed and originX
            // + speed, so it overshoots an end by at most one step, and it must turn at least 3
            // times.
            assertTrue(enemy.posX >= enemy.originX - enemy.range - enemy.speed);
            assertTrue(enemy.posX <= enemy.originX + enemy.speed);
            if (enemy.facingLeft != left) {
                left = enemy.facingLeft;
                turns++;
            }
        }
        assertTrue(turns >= 3);
    }

    @Test
    public void enemyDyingOutOfViewDropsAtMostOnce() {
        scene.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        Enemy enemy = scene.enemies[0];
        // hitIndex 0 and state 2 set up enemy 0's death, and posY 400 below the camera puts it out
        // of view; ten frames must leave exactly one occupied pickup slot.
        scene.hitIndex = 0;
        enemy.state = 2;
        enemy.posY = (short) (LevelScene.cameraY + 400);
        for (int i = 0; i < 10; i++) {
            enemy.updateAndDraw(graphics);
        }
        assertFalse(enemy.alive);
        int drops = 0;
        for (int i = 0; i < scene.pickups.length; i++) {
            if (scene.pickups[i][2] != -1) {
                drops++;
            }
        }
        assertEquals(1, drops);
    }

    @Test
    public void moversFlipAtTheirBounds() {
        short[][] movers = scene.tilemapRenderer.movers;
        int flips = 0;
        for (int i = 0; i < 300; i++) {
            // Entry 4 is the mover's position and entry 5 its direction: across 300 draws it stays
            // between entries 2 and 3, and each flip happens within 1 of the bound it was heading
            // for, entry 3 when the direction was 1 and entry 2 otherwise.
            short direction = movers[0][5];
            scene.tilemapRenderer.drawMovers(graphics);
            assertTrue(movers[0][4] >= movers[0][2] && movers[0][4] <= movers[0][3]);
            if (movers[0][5] != direction) {
                flips++;
                assertTrue(Math.abs((direction == 1 ? movers[0][3] : movers[0][2]) - movers[0][4]) <= 1);
            }
        }
        assertTrue(flips >= 3);
    }
}
