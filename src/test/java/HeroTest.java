/*
 * Drives the hero on level 0 by feeding key codes to the canvas and polling fields until the game
 * loop changes them: walking, jumping, punching, the mana-costing wave, enemy damage, pickups and
 * a moving platform. All tests share one game started in startGame and run in name order, so each
 * begins where the last left the hero. State 5 is the state the tests wait for after each move.
 * Several tests write fields such as posX, mana, energy or random directly, to set up a case
 * without steering there by keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The hero's moves and combat on level 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroTest {

    static MainCanvas canvas;
    static Player hero;

    @BeforeClass
    public static void startGame() {
        canvas = GameHost.start();
        hero = GameHost.newGame();
        // Waits for state 5, so the first test never starts in whatever state newGame left the
        // hero.
        GameHost.waitFor(() -> hero.state == 5);
    }

    /**
     * Moves the hero and camera together through moveHero, then waits for state 5 so that later
     * keys act from rest.
     */
    private static void standAt(int x) {
        GameHost.moveHero(x);
        GameHost.waitFor(() -> hero.state == 5);
    }

    @Test
    public void test1WalkWhileHeldStopOnRelease() throws InterruptedException {
        short start = hero.posX;
        // Key -4 is held, not pressed, so the hero keeps walking in state 1 until the release,
        // covering at least 60 pixels to the right.
        canvas.keyPressed(-4);
        GameHost.waitFor(() -> hero.posX >= start + 60);
        assertEquals(1, hero.state);
        canvas.keyReleased(-4);
        GameHost.waitFor(() -> hero.state == 5);
        short stopped = hero.posX;
        // Key 52 walks the other way, in state 0, and 30 pixels is enough to show the turn.
        canvas.keyPressed(52);
        GameHost.waitFor(() -> hero.posX <= stopped - 30);
        assertEquals(0, hero.state);
        canvas.keyReleased(52);
        GameHost.waitFor(() -> hero.state == 5);
        short still = hero.posX;
        // posX staying the same for 200 ms after the release shows the hero does not keep sliding.
        Thread.sleep(200);
        assertEquals(still, hero.posX);
    }

    /**
     * Jumps from the floor at posY 600 and checks that the hero first leaves 600, then rests at
     * exactly 600 again; dx is the sign of the horizontal travel, for example 1 when it lands to
     * the right of where it took off.
     */
    private static void jump(int keyCode, int dx) {
        short x = hero.posX;
        GameHost.press(keyCode);
        GameHost.waitFor(() -> hero.posY < 600);
        GameHost.waitFor(() -> hero.state == 5);
        assertEquals(600, hero.posY);
        assertEquals(dx, Integer.signum(hero.posX - x));
    }

    @Test
    public void test2JumpsLandOnTheFloor() {
        standAt(100);
        // The expected signs make key 50 a jump straight up, 51 a jump to the right and 49 a jump
        // to the left.
        jump(50, 0);
        jump(51, 1);
        jump(49, -1);
    }

    @Test
    public void test3KeyFivePunches() {
        GameHost.press(53);
        // press delivers the key press and release together, and state 6 is already set when it
        // returns, so the punch starts inside keyPressed, not on a later tick.
        assertEquals(6, hero.state);
        GameHost.waitFor(() -> hero.state == 5);
    }

    @Test
    public void test4WaveCostsManaOnlyOneAtATime() {
        GameHost.press(57);
        // From the starting mana of 30, a wave costs 5.
        assertEquals(8, hero.state);
        assertEquals(25, hero.mana);
        GameHost.waitFor(() -> hero.waveActive && hero.state == 5);
        // A second wave while the first is still active is refused: the state stays 5 and mana
        // stays 25.
        GameHost.press(57);
        assertEquals(5, hero.state);
        assertEquals(25, hero.mana);
        GameHost.waitFor(() -> !hero.waveActive);
        // Mana of 4 is below the 5 a wave costs, so this press is refused too; mana is set back to
        // 30 afterwards for the later tests.
        hero.mana = 4;
        GameHost.press(57);
        assertEquals(5, hero.state);
        assertEquals(4, hero.mana);
        hero.mana = 30;
    }

    @Test
    public void test5EnemiesHurtByContactAndBullet() {
        // A patrolling enemy of type 1 that does not shoot, far from every shooter.
        Enemy walker = canvas.game.enemies[10];
        standAt(walker.posX);
        hero.energy = 240;
        // Set again after standAt's wait, because the walker may have moved on during it.
        hero.posX = walker.posX;
        GameHost.waitFor(() -> hero.energy < 240);
        assertTrue(Enemy.bullets.isEmpty());

        // Between two shooters of type 0: in range of their shots, clear of their bodies.
        standAt(1480);
        hero.energy = 240;
        boolean[] shot = new boolean[1];
        // shot latches once any bullet has existed, because that bullet may be gone by the time
        // the energy drop is seen; the wait ends only when both have happened.
        GameHost.waitFor(() -> (shot[0] |= !Enemy.bullets.isEmpty()) && hero.energy < 240);
    }

    /**
     * Returns the first slot whose third entry is not -1, meaning a pickup is there, or -1 when
     * every slot is empty.
     */
    private static int pickupSlot() {
        for (int i = 0; i < canvas.game.pickups.length; i++) {
            if (canvas.game.pickups[i][2] != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Waits for a drop, sets mana, places the hero 5 pixels left of the pickup at its height, then
     * waits for its third entry to become -1. Here 20 becomes 26, while in test7 28 becomes only
     * 30.
     */
    private static void collectPickup(int mana, int expected) {
        GameHost.waitFor(() -> pickupSlot() >= 0);
        // Holding the row itself lets the wait below see the game clear that slot in place.
        short[] pickup = canvas.game.pickups[pickupSlot()];
        hero.mana = (byte) mana;
        hero.posX = (short) (pickup[0] - 5);
        hero.posY = pickup[1];
        GameHost.waitFor(() -> pickup[2] == -1);
        assertEquals(expected, hero.mana);
    }

    @Test
    public void test6PunchHitsUntilHealthRunsOutAndPickupGivesMana() {
        // Every death drops a pickup.
        canvas.game.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        Enemy target = canvas.game.enemies[0];
        // 27 pixels left of the target and facing right is the punching spot, and posX is set
        // again on every poll because the target moves.
        standAt(target.posX - 27);
        Player.facingLeft = false;
        boolean[] hit = new boolean[1];
        GameHost.waitFor(() -> {
            hero.posX = (short) (target.posX - 27);
            // hit latches that the target was in state 3 while still alive, so the punches hurt it
            // before it died.
            hit[0] |= target.state == 3 && target.alive;
            // A punch is started only from state 5, so presses are not fed in while a punch is
            // under way.
            if (hero.state == 5) {
                canvas.keyPressed(-5);
            }
            return !target.alive;
        });
        assertTrue(hit[0]);
        assertTrue(target.health <= 0);
        collectPickup(20, 26);
    }

    @Test
    public void test7WaveKillsAllButTypeTwo() {
        standAt(2400);
        Player.facingLeft = false;
        Enemy flyer = canvas.game.enemies[13];
        Enemy shooter = canvas.game.enemies[3];
        // range 0 pins the flyer near originX, so it stays ahead of the hero inside the wave's
        // path.
        flyer.posX = flyer.originX = 2450;
        flyer.range = 0;
        shooter.posX = 2500;
        assertEquals(2, flyer.type);
        assertEquals(0, shooter.type);
        GameHost.press(57);
        GameHost.waitFor(() -> hero.waveActive);
        GameHost.waitFor(() -> !hero.waveActive);
        // The shooter's death is awaited separately, because it can come after the wave has ended.
        GameHost.waitFor(() -> !shooter.alive);
        assertTrue(flyer.alive);
        collectPickup(28, 30);
    }

    @Test
    public void test8LastMoverOfLevelZeroMovesAndCarries() {
        // Mover 7 is the eighth row; entry 4 changes as it moves and entry 1 serves as its x. The
        // hero is held 10 pixels past that x at entry 4's height until the scene reports onRope
        // with ropeIndex 7.
        short[] mover = canvas.game.tilemapRenderer.movers[7];
        short start = mover[4];
        GameHost.waitFor(() -> mover[4] != start);
        GameHost.moveHero(mover[1] + 10);
        GameHost.waitFor(() -> {
            hero.posX = (short) (mover[1] + 10);
            hero.posY = mover[4];
            return LevelScene.onRope && canvas.game.ropeIndex == 7;
        });
    }
}
