/*
 * Runs one level of a side-scrolling action game. setupLevel builds enemies from a per-level spawn
 * table. Each render call draws the stage, enemies, pickups, hero, boss and bullets in layers,
 * then resolves combat between the hero, enemies, boss and boss bullet, collects pickups, scrolls
 * the camera and checks for the level end. The tile queries turn world pixels into tile codes and
 * test them against per-level sets, and movers count as grabbable platforms. Static camera, rope
 * and effect state is shared with the static draw helpers, and loadLevel must run before render,
 * which indexes enemies.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScene {
	public short startX;
	/**
	 * World pixel at the top-left of the 240x320 view. render translates the graphics by its
	 * negation, and isOnScreen measures sprites against it.
	 */
	public static short cameraX;
	public static short cameraY;
	MainCanvas canvas;
	Random random;
	StageRenderer tilemapRenderer;
	Player hero;
	/**
	 * One row per enemy, each handed whole to Enemy.configure; setupLevel sizes enemies to its
	 * length.
	 */
	short[][] spawnData;
	Enemy[] enemies;
	/**
	 * Index of the enemy most recently struck by a melee hit or the wave; dropItem places its
	 * pickup at that enemy.
	 */
	int hitIndex;
	/**
	 * Set by tryGrabRope when the hero lands on a mover; updateCamera reads it with ropeIndex to
	 * ride along with that mover.
	 */
	static boolean onRope;
	/**
	 * Scratch value written by every tileAt call.
	 */
	int tileIndex;
	Image bloodImage;
	Image blastImage;
	Image toolsImage;
	Image batImage;
	Image heartImage;
	// Each slot: x, y, animation frame (-1 marks a free slot)
	short[][] pickups;
	/**
	 * Source rectangles {x, y, width, height}, four 40x24 cells side by side; drawPickups steps
	 * through them.
	 */
	byte[][] blastFrames = { { 0, 0, 40, 24 }, { 40, 0, 40, 24 }, { 80, 0, 40, 24 }, { 120, 0, 40, 24 } };
	/**
	 * Frames of varying width on the blast image; drawEffects drops an effect after showing all
	 * four.
	 */
	public static final byte[][] effectFrames = { { 0, 0, 10, 18 }, { 10, 0, 21, 18 }, { 31, 0, 24, 18 },
			{ 55, 0, 25, 18 } };
	Boss boss;
	byte[][] batFrames = { { 0, 0, 10, 19 }, { 10, 0, 10, 19 }, { 20, 0, 10, 19 }, { 30, 0, 10, 19 } };
	/**
	 * Read as 25 rows of screen-relative x, y; drawRain adds the camera offset when drawing.
	 */
	public short[][] rainPositions;
	public static byte[] rainSpeeds;
	public static byte[] rainFrames;
	/**
	 * Base fall rate, added twice to every drop's step, so with 15 a drop moves at least 30 pixels
	 * per update.
	 */
	public static int rainSpeed;
	// Each entry: x, y, animation frame
	public static Vector effects;
	/**
	 * Row of tilemapRenderer.movers for the mover the hero last grabbed.
	 */
	int ropeIndex;

	public LevelScene(MainCanvas mainCanvas) {
		this.startX = 20;
		this.ropeIndex = 0;
		// All six pickup slots start free.
		this.pickups = new short[][] { { 0, 0, -1 }, { 0, 0, -1 }, { 0, 0, -1 }, { 0, 0, -1 }, { 0, 0, -1 },
				{ 0, 0, -1 } };
		this.random = new Random();
		this.canvas = mainCanvas;
		this.tilemapRenderer = new StageRenderer(this);
		this.hero = new Player(this);
		this.boss = new Boss(this);
		this.bloodImage = loadImage("/pic/blood.png");
		this.blastImage = loadImage("/pic/blastSmall.png");
		this.batImage = loadImage("/pic/bat.png");
		this.toolsImage = loadImage("/pic/tools.png");
		this.heartImage = loadImage("/pic/heart.png");
	}

	/**
	 * Leaves enemies null, and render and updateCollisions index it, so setupLevel (through
	 * loadLevel) must run before the next render.
	 */
	public final void reset() {
		this.enemies = null;
		this.tilemapRenderer.release();
	}

	/**
	 * Uses the first free slot only; when all six slots are busy the drop is lost. Needs enemies
	 * and hitIndex to be valid.
	 */
	public final void dropItem() {
		for (int i = 0; i < this.pickups.length; ++i) {
			if (this.pickups[i][2] == -1) {
				this.pickups[i][0] = this.enemies[this.hitIndex].posX;
				this.pickups[i][1] = this.enemies[this.hitIndex].posY;
				this.pickups[i][2] = 0;
				break;
			}
		}
	}

	public final void drawPickups(final Graphics graphics) {
		for (int i = 0; i < this.pickups.length; ++i) {
			if (this.pickups[i][2] >= 0) {
				drawFrameBytes(graphics, this.toolsImage, this.pickups[i][0], this.pickups[i][1], this.blastFrames[this.pickups[i][2]], Graphics.BOTTOM | Graphics.LEFT);
				// Loops the frame 0, 1, 2, 3, 0; drawing never frees a slot, only collectPickups
				// sets it back to -1.
				this.pickups[i][2] = ((this.pickups[i][2] + 1 >= 4) ? 0
						: ((byte) (this.pickups[i][2] + 1)));
			}
		}
	}

	public final void loadLevel(final int level) {
		// The tick counter is cleared first, then the stage is loaded, the hero reset and enemies
		// built; the boss is reset last with the level number.
		MainCanvas.tick = 0L;
		this.tilemapRenderer.loadStage();
		this.hero.reset();
		this.setupLevel(level);
		this.boss.reset(level);
	}

	/**
	 * For a level other than 0 to 3 no case matches, so spawnData keeps the table from the
	 * previous call.
	 */
	public final void setupLevel(final int level) {
		switch (level) {
		case 0: {
			this.spawnData = new short[][] { { 572, 600, 0, 0 }, { 1800, 216, 0, 0 },
					{ 1368, 408, 0, 0 }, { 1156, 600, 0, 0 }, { 1608, 600, 0, 0 },
					{ 1704, 600, 0, 0 }, { 1344, 216, 1, 264 }, { 1872, 216, 1, 321 },
					{ 1632, 408, 1, 336 }, { 1080, 600, 1, 200 }, { 3216, 600, 1, 216 },
					{ 1512, 216, 2, 108 }, { 1104, 408, 2, 90 }, { 2320, 600, 2, 220 },
					{ 3552, 360, 2, 270 }, { 504, 600, 3, 144 }, { 672, 600, 3, 192 },
					{ 1008, 216, 3, 170 }, { 1968, 408, 3, 120 }, { 1992, 408, 3, 100 },
					{ 2520, 552, 3, 144 }, { 3672, 552, 3, 75 }, { 2424, 552, 3, 48 } };
			break;
		}
		case 1: {
			this.spawnData = new short[][] { { 542, 192, 0, 0 }, { 360, 192, 0, 0 },
					{ 2208, 192, 0, 0 }, { 3434, 192, 0, 0 }, { 3528, 192, 0, 0 },
					{ 1466, 192, 2, 180 }, { 2832, 192, 2, 110 }, { 2664, 192, 2, 110 },
					{ 912, 192, 1, 230 }, { 1090, 192, 1, 220 }, { 1848, 192, 1, 192 },
					{ 1950, 192, 1, 168 }, { 2400, 192, 1, 125 }, { 3264, 192, 1, 288 } };
			break;
		}
		case 2: {
			this.spawnData = new short[][] { { 1160, 168, 0, 0 }, { 2060, 216, 0, 0 },
					{ 2574, 216, 0, 0 }, { 2862, 216, 0, 0 }, { 4080, 312, 0, 0 },
					{ 4700, 312, 0, 0 }, { 264, 312, 1, 90 }, { 960, 168, 1, 216 },
					{ 2880, 216, 1, 384 }, { 3768, 312, 1, 140 }, { 4152, 312, 1, 240 },
					{ 3768, 216, 1, 90 }, { 4660, 312, 1, 120 }, { 456, 312, 2, 90 },
					{ 3096, 264, 2, 120 }, { 4056, 216, 2, 148 }, { 1200, 168, 3, 120 },
					{ 1296, 216, 3, 48 }, { 1416, 216, 3, 168 }, { 1920, 240, 3, 72 } };
			break;
		}
		case 3: {
			// The only level-3 enemy stands at x 900, the same x at which checkLevelEnd loads the
			// boss.
			this.spawnData = new short[][] { { 900, 192, 2, 500 } };
			break;
		}
		}
		this.enemies = null;
		// A fresh Enemy is built for every row, so no enemy state carries over between calls.
		this.enemies = new Enemy[this.spawnData.length];
		for (int i = 0; i < this.spawnData.length; ++i) {
			(this.enemies[i] = new Enemy(this))
					.configure(this.spawnData[i]);
		}
	}

	public final void updateEnemyHits() {
		// The attack box is anchored at the hero position plus the attack offset, with its size
		// taken from the current attack frame.
		final short attackX = (short) (this.hero.posX + this.hero.attackOffsetX);
		final short attackY = (short) (this.hero.posY + this.hero.attackOffsetY);
		if (this.hero.state == 6 || this.hero.state == 7) {
			final short attackWidth = this.hero.attackFrames[Player.frameIndex][2];
			final short attackHeight = this.hero.attackFrames[Player.frameIndex][3];
			// Melee states 6 and 7 take 10 from the boss on every call in which the boxes overlap.
			if (!this.boss.exploded && Boss.loaded && intersects(attackX, attackY, attackWidth, attackHeight, this.boss.posX, this.boss.posY, this.boss.hitWidth, this.boss.hitHeight)) {
				this.boss.health -= 10;
			}
		}
		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i].alive && this.enemies[i].state != 2) {
				final short enemyWidth = Enemy.frameRects[this.enemies[i].type][this.enemies[i].hitFrame][2];
				short enemyHeight = Enemy.frameRects[this.enemies[i].type][this.enemies[i].hitFrame][3];
				// The slide attack triggers only on the frame whose sprite equals slideFrames[9];
				// it hurts every visible enemy that is not type 2, with no box test.
				if (this.hero.state == 14 && this.hero.spriteIndex == this.hero.slideFrames[9]) {
					if (isOnScreen(this.enemies[i].posX, this.enemies[i].posY, enemyWidth, enemyHeight, Graphics.BOTTOM | Graphics.LEFT) && this.enemies[i].type != 2) {
						this.enemies[i].frame = 0;
						this.enemies[i].state = 3;
						this.enemies[i].health -= 20;
					}
					if (this.enemies[i].health <= 0) {
						this.enemies[i].state = 2;
					}
					// This runs once per living, non-dying enemy in the loop, so with four such
					// enemies the boss loses 20 in one call.
					if (!this.boss.exploded && Boss.loaded) {
						this.boss.health -= 5;
					}
				}
				if (this.hero.state == 6 || this.hero.state == 7) {
					final short attackWidth = this.hero.attackFrames[Player.frameIndex][2];
					final short attackHeight = this.hero.attackFrames[Player.frameIndex][3];
					if (this.enemies[i].type == 3) {
						// Since y is the bottom edge, the extra 30 pixels extend a type-3 enemy's
						// box upward, and only for this melee test.
						enemyHeight += 30;
					}
					if (intersects(attackX, attackY, attackWidth, attackHeight, this.enemies[i].posX, this.enemies[i].posY, enemyWidth, enemyHeight)) {
						this.enemies[i].frame = 0;
						this.enemies[i].state = 3;
						this.hitIndex = i;
						// A hit only kills the enemy once its health has reached 0. Until then
						// the enemy goes to state 3, the hurt animation.
						if (this.enemies[i].health <= 0) {
							this.enemies[i].state = 2;
						}
					}
				}
			}
		}
	}

	private void attackEnemies() {
		// The wave box is a fixed 63x24 at the hero's wave position.
		final short waveX = this.hero.waveX;
		final short waveY = this.hero.waveY;
		if (!this.boss.exploded && Boss.loaded && intersects(waveX, waveY, 63, 24, this.boss.posX, this.boss.posY, this.boss.hitWidth, this.boss.hitHeight)) {
			this.boss.health -= 30;
		}
		for (int i = 0; i < this.enemies.length; ++i) {
			// Type-2 enemies are not affected by the wave; any other overlapped enemy dies at
			// once, and hitIndex ends up at the last one in array order.
			if (this.enemies[i].alive && this.enemies[i].state != 2 && this.enemies[i].type != 2) {
				final short enemyWidth = Enemy.frameRects[this.enemies[i].type][this.enemies[i].hitFrame][2];
				final short enemyHeight = Enemy.frameRects[this.enemies[i].type][this.enemies[i].hitFrame][3];
				if (intersects(waveX, waveY, 63, 24, this.enemies[i].posX, this.enemies[i].posY, enemyWidth, enemyHeight)) {
					this.enemies[i].frame = 0;
					this.enemies[i].health = 0;
					this.hitIndex = i;
					this.enemies[i].state = 2;
				}
			}
		}
	}

	/**
	 * Skipped while the hero has a cooldown or is in state 8 or 14. Without a state-9 check, each
	 * overlapping call takes another 10.
	 */
	private void checkHazardHit() {
		if (Player.cooldown != 0) {
			return;
		}
		if (this.hero.state == 8) {
			return;
		}
		if (this.hero.state == 14) {
			return;
		}
		// Insets the hero's box by 6 pixels on every side: a 30x40 frame at (100, 200) becomes x
		// 106 to 124, bottom 194, top 166 instead of 160.
		short heroX = (short) (this.hero.posX + 6);
		short heroY = (short) (this.hero.posY - 6);
		short heroWidth = (short) (this.hero.playerFrames[this.hero.spriteIndex][2] - 12);
		short heroHeight = (short) (this.hero.playerFrames[this.hero.spriteIndex][3] - 12);
		if (intersects(heroX, heroY, heroWidth, heroHeight, Boss.bulletX, Boss.bulletY, 57, 10)) {
			this.hero.energy -= 10;
			this.hero.state = 9;
		}
	}

	/**
	 * Contact damage is 5 and applies only when the hero is not already in state 9, so one call
	 * costs at most 5 however many sources overlap.
	 */
	private void updateEnemyAttacks() {
		if (Player.cooldown != 0) {
			return;
		}
		if (this.hero.state == 8) {
			return;
		}
		if (this.hero.state == 14) {
			return;
		}
		short heroX = (short) (this.hero.posX + 6);
		short heroY = (short) (this.hero.posY - 6);
		short heroWidth = (short) (this.hero.playerFrames[this.hero.spriteIndex][2] - 12);
		short heroHeight = (short) (this.hero.playerFrames[this.hero.spriteIndex][3] - 12);
		if (!this.boss.exploded && Boss.loaded && intersects(heroX, heroY, heroWidth, heroHeight, this.boss.posX, this.boss.posY, this.boss.hitWidth, this.boss.hitHeight) && this.hero.state != 9) {
			this.hero.energy -= 5;
			this.hero.state = 9;
		}
		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i].alive && this.enemies[i].state != 2 && intersects(heroX, heroY, heroWidth, heroHeight, this.enemies[i].posX, this.enemies[i].posY, Enemy.frameRects[this.enemies[i].type][this.enemies[i].hitFrame][2], Enemy.frameRects[this.enemies[i].type][this.enemies[i].hitFrame][3]) && this.hero.state != 9) {
				this.hero.energy -= 5;
				this.hero.state = 9;
			}
		}
		for (int j = 0; j < Enemy.bullets.size(); ++j) {
			final int[] array = (int[]) Enemy.bullets.elementAt(j);
			// A bullet that touches the hero is removed even when it deals no damage because the
			// hero is already in state 9.
			if (intersects(heroX, heroY, heroWidth, heroHeight, array[0], array[1], 16, 5)) {
				Enemy.bullets.removeElementAt(j);
				if (this.hero.state != 9) {
					this.hero.energy -= 5;
					this.hero.state = 9;
				}
			}
		}
	}

	/**
	 * Drawing and game updates are interleaved: enemies and the hero update while drawing, and
	 * collisions, camera and level end run after drawing, so their results show on the next frame.
	 */
	public final void render(final Graphics graphics) {
		graphics.translate(-LevelScene.cameraX, -LevelScene.cameraY);
		graphics.setColor(0);
		// After the translate, this rectangle is exactly the visible 240x320 view in world
		// coordinates.
		graphics.fillRect(LevelScene.cameraX, LevelScene.cameraY, 240, 320);
		this.tilemapRenderer.drawBackground(graphics);
		if (MainCanvas.level != 1) {
			this.tilemapRenderer.drawTiles(graphics);
		}
		if (MainCanvas.level == 3) {
			this.tilemapRenderer.drawDecor(graphics);
		}
		if (MainCanvas.level == 0 || MainCanvas.level == 2) {
			this.tilemapRenderer.drawMovers(graphics);
		}
		for (int i = 0; i < this.enemies.length; ++i) {
			this.enemies[i].updateAndDraw(graphics);
		}
		this.drawPickups(graphics);
		this.hero.update(graphics);
		if (this.hero.waveActive) {
			this.attackEnemies();
		}
		this.tilemapRenderer.drawCoins(graphics);
		if (Boss.loaded && !this.boss.exploded) {
			this.boss.render(graphics);
		}
		if (Boss.bulletActive) {
			this.checkHazardHit();
		}
		Enemy.drawBullets(graphics);
		// On level 1 the tiles are drawn after the actors, so they cover them; level 0 draws its
		// decor on top the same way.
		if (MainCanvas.level == 1) {
			this.tilemapRenderer.drawTiles(graphics);
		}
		if (MainCanvas.level == 0) {
			this.tilemapRenderer.drawDecor(graphics);
		}
		// Clips to a region from 500 pixels left of the hero to 240 pixels right of it before the
		// HUD is drawn.
		graphics.setClip(this.hero.posX - 500, this.hero.posY - 500, 740, 820);
		this.drawHud(graphics, LevelScene.cameraX, LevelScene.cameraY);
		// Moves the camera after this frame's drawing, so the new position applies from the next
		// frame.
		this.updateCamera();
		LevelScene.drawEffects(graphics, this.blastImage);
		this.updateCollisions();
		this.checkLevelEnd();
	}

	/**
	 * Sets canvas state 12 with index 0 when the level is done.
	 */
	private void checkLevelEnd() {
		switch (MainCanvas.level) {
		case 0:
		case 1:
		case 2: {
			// Ends at two tiles before the stage's right edge plus 10 pixels; with 100 columns of
			// 24-pixel tiles that is x 2362.
			if (this.hero.posX >= (StageRenderer.stageSizes[MainCanvas.level][1] - 2) * StageRenderer.tileWidth + 10) {
				this.canvas.index = 0;
				MainCanvas.state = 12;
				break;
			}
			break;
		}
		case 3: {
			if (this.boss.exploded) {
				this.canvas.index = 0;
				MainCanvas.state = 12;
			}
			// This branch runs after the exploded test and clears exploded on every call once x
			// reaches 900, so the level ends only when exploded became true earlier in the same
			// frame.
			if (this.hero.posX >= 900) {
				Boss.loaded = true;
				this.boss.exploded = false;
				break;
			}
			break;
		}
		}
	}

	private void updateCollisions() {
		// The hero is damaged first, then enemies are hit, then pickups are collected.
		this.updateEnemyAttacks();
		this.updateEnemyHits();
		this.collectPickups();
	}

	private void collectPickups() {
		for (int i = 0; i < this.pickups.length; ++i) {
			// The hero's box is 20x20, starting 5 pixels right of its x; a pickup is 13x13.
			if (this.pickups[i][2] != -1 && intersects(this.hero.posX + 5, this.hero.posY, 20, 20, this.pickups[i][0], this.pickups[i][1], 13, 13)) {
				this.pickups[i][2] = -1;
				this.hero.mana += 6;
				// Each pickup gives 6 mana, capped at 30: 27 plus 6 gives 30.
				if (this.hero.mana >= 30) {
					this.hero.mana = 30;
				}
			}
		}
	}

	public final void updateCamera() {
		if (Player.facingLeft) {
			// Facing left, the camera moves left while the hero is within 175 pixels of its left
			// edge; facing right, it moves right once the hero is 40 or more pixels away. The step
			// is 6, or 5 in hero states 2 and 3. With the camera at 100 and the hero at 150 facing
			// right, the camera moves to 106.
			if (Math.abs(LevelScene.cameraX - this.hero.posX) <= 175) {
				if (this.hero.state != 2 && this.hero.state != 3) {
					cameraX -= 6;
				} else {
					cameraX -= 5;
				}
			}
		} else if (Math.abs(LevelScene.cameraX - this.hero.posX) >= 40) {
			if (this.hero.state != 2 && this.hero.state != 3) {
				LevelScene.cameraX += 6;
			} else {
				LevelScene.cameraX += 5;
			}
		}
		// Follow the moving platform the hero is standing on
		if (LevelScene.onRope && this.tilemapRenderer.movers[this.ropeIndex][0] == 1) {
			if (this.tilemapRenderer.movers[this.ropeIndex][5] == 0) {
				--LevelScene.cameraX;
			} else {
				++LevelScene.cameraX;
			}
		}
		if (LevelScene.onRope && this.tilemapRenderer.movers[this.ropeIndex][0] == 0) {
			if (this.tilemapRenderer.movers[this.ropeIndex][5] == 1) {
				++LevelScene.cameraY;
			} else {
				--LevelScene.cameraY;
			}
		} else {
			// Keeps the hero between 90 and 150 pixels below the view's top, moving 8 pixels per
			// frame.
			if (Math.abs(LevelScene.cameraY - this.hero.posY) > 150) {
				LevelScene.cameraY += 8;
			}
			if (Math.abs(LevelScene.cameraY - this.hero.posY) < 90) {
				LevelScene.cameraY -= 8;
			}
		}
		LevelScene.cameraX = (short) Math.max(LevelScene.cameraX, 0);
		LevelScene.cameraY = (short) Math.max(LevelScene.cameraY, 0);
		// The upper clamp comes after the lower one, so a stage narrower than 240 pixels or
		// shorter than 320 gives a negative camera value.
		LevelScene.cameraX = (short) Math.min(LevelScene.cameraX,
				StageRenderer.stageSizes[MainCanvas.level][1] * StageRenderer.tileWidth - 240);
		LevelScene.cameraY = (short) Math.min(LevelScene.cameraY,
				StageRenderer.stageSizes[MainCanvas.level][0] * StageRenderer.tileHeight - 320);
	}

	/**
	 * Probes the tile one pixel ahead in the facing direction and 5 pixels above y. A tile in the
	 * level's blocking set returns false; level 3, other levels and off-map probes (tile -1)
	 * return true.
	 */
	public final boolean canMoveForward(int x, int y) {
		if (Player.facingLeft) {
			--x;
		} else {
			++x;
		}
		y -= 5;
		switch (MainCanvas.level) {
		case 0: {
			if (this.tileAt(x, y) != 24 && this.tileAt(x, y) != 8 && this.tileAt(x, y) != 16
					&& this.tileAt(x, y) != 48 && this.tileAt(x, y) != 49 && this.tileAt(x, y) != 56
					&& this.tileAt(x, y) != 57) {
				break;
			}
			return false;
		}
		case 1: {
			if (this.tileAt(x, y) != 1 && this.tileAt(x, y) != 7 && this.tileAt(x, y) != 8
					&& this.tileAt(x, y) != 48 && this.tileAt(x, y) != 30 && this.tileAt(x, y) != 23) {
				break;
			}
			return false;
		}
		case 2: {
			if (this.tileAt(x, y) != 0 && this.tileAt(x, y) != 2 && this.tileAt(x, y) != 3
					&& this.tileAt(x, y) != 5 && this.tileAt(x, y) != 6 && this.tileAt(x, y) != 8) {
				break;
			}
			return false;
		}
		}
		return true;
	}

	/**
	 * Only level 0 has coins here, and only the first ten are checked. A coin counts only while
	 * its animation is on sequence value 0.
	 */
	public final boolean isTouchingCoin(final int x, final int y) {
		switch (MainCanvas.level) {
		case 0: {
			final short heroWidth = this.hero.playerFrames[this.hero.spriteIndex][2];
			final short heroHeight = this.hero.playerFrames[this.hero.spriteIndex][3];
			for (int i = 0; i < 10; ++i) {
				// The coin's y is shifted down by its frame height, so the stored y is the coin's
				// top and its box is 43 wide.
				if (intersects(x, y, heroWidth - 4, heroHeight, this.tilemapRenderer.coins[i][0], this.tilemapRenderer.coins[i][1] + this.tilemapRenderer.frameRects[this.tilemapRenderer.frameSequence[this.tilemapRenderer.coins[i][2]]][3], 43, this.tilemapRenderer.frameRects[this.tilemapRenderer.frameSequence[this.tilemapRenderer.coins[i][2]]][3]) && this.tilemapRenderer.frameSequence[this.tilemapRenderer.coins[i][2]] == 0) {
					return true;
				}
			}
			break;
		}
		}
		return false;
	}

	/**
	 * Tests the tile 43 pixels above y; only tile 16 on level 0 blocks, and every other level
	 * always returns true.
	 */
	public final boolean isCeilingClear(int x, int y) {
		y -= 43;
		switch (MainCanvas.level) {
		case 0: {
			if (this.tileAt(x, y) == 16) {
				return false;
			}
			break;
		}
		}
		return true;
	}

	/**
	 * On a miss it clears onRope, and isSolidTile calls it on every ground probe, so any probe
	 * that misses all movers leaves the rope. Levels other than 0 and 2 return false and leave
	 * onRope as it was.
	 */
	public final boolean tryGrabRope(final int x, final int y) {
		switch (MainCanvas.level) {
		case 0: {
			// Level 0 has 8 movers and level 2 has 3. movers needs at least that many rows.
			for (int i = 0; i < 8; ++i) {
				short ropeX;
				short ropeY;
				// A vertical mover keeps its x in column 1 and its y in column 4; a horizontal
				// mover swaps them.
				if (this.tilemapRenderer.movers[i][0] == 0) {
					ropeX = this.tilemapRenderer.movers[i][1];
					ropeY = this.tilemapRenderer.movers[i][4];
				} else {
					ropeY = this.tilemapRenderer.movers[i][1];
					ropeX = this.tilemapRenderer.movers[i][4];
				}
				// The grab zone lies strictly inside a 47-pixel span and within 4 pixels above or
				// below the mover's y: with the mover at (200, 300), x 201 to 246 and y 296 to 304
				// grab. The hero's y then snaps to the mover's.
				if (x < ropeX + 47 && x > ropeX && y < ropeY + 5 && y > ropeY - 5) {
					this.hero.posY = ropeY;
					LevelScene.onRope = true;
					this.ropeIndex = i;
					return true;
				}
			}
			LevelScene.onRope = false;
			break;
		}
		case 2: {
			for (int j = 0; j < 3; ++j) {
				short ropeX;
				short ropeY;
				if (this.tilemapRenderer.movers[j][0] == 0) {
					ropeX = this.tilemapRenderer.movers[j][1];
					ropeY = this.tilemapRenderer.movers[j][4];
				} else {
					ropeY = this.tilemapRenderer.movers[j][1];
					ropeX = this.tilemapRenderer.movers[j][4];
				}
				if (x < ropeX + 47 && x > ropeX && y < ropeY + 5 && y > ropeY - 5) {
					this.hero.posY = ropeY;
					LevelScene.onRope = true;
					this.ropeIndex = j;
					return true;
				}
			}
			LevelScene.onRope = false;
			break;
		}
		}
		return false;
	}

	/**
	 * Moves the hero 1 pixel per call along the grabbed mover: vertical direction 0 up and 1 down,
	 * horizontal direction 0 left and 1 right. It uses ropeIndex whether or not onRope is set.
	 */
	public final void climbRope() {
		switch (MainCanvas.level) {
		case 0:
		case 2: {
			if (this.tilemapRenderer.movers[this.ropeIndex][0] == 0) {
				if (this.tilemapRenderer.movers[this.ropeIndex][5] == 0) {
					--this.hero.posY;
				}
				if (this.tilemapRenderer.movers[this.ropeIndex][5] == 1) {
					++this.hero.posY;
				}
			}
			if (this.tilemapRenderer.movers[this.ropeIndex][0] == 1) {
				if (this.tilemapRenderer.movers[this.ropeIndex][5] == 0) {
					--this.hero.posX;
				}
				if (this.tilemapRenderer.movers[this.ropeIndex][5] == 1) {
					++this.hero.posX;
				}
			}
			break;
		}
		}
	}

	/**
	 * Besides the solid tile codes, levels 0, 2 and 3 count a mover under (x, y) as ground, which
	 * also snaps the hero's y and sets onRope. Level 3 shares level 0's tile set, but tryGrabRope
	 * has no level-3 case.
	 */
	public final boolean isSolidTile(final int x, final int y) {
		switch (MainCanvas.level) {
		case 0: {
			if (this.tileAt(x, y) == 48 || this.tileAt(x, y) == 49 || this.tileAt(x, y) == 6
					|| this.tileAt(x, y) == 7 || this.tileAt(x, y) == 71) {
				return true;
			}
			if (this.tryGrabRope(x, y)) {
				return true;
			}
			break;
		}
		case 1: {
			if (this.tileAt(x, y) == 32 || this.tileAt(x, y) == 33 || this.tileAt(x, y) == 34
					|| this.tileAt(x, y) == 35 || this.tileAt(x, y) == 36 || this.tileAt(x, y) == 37
					|| this.tileAt(x, y) == 38 || this.tileAt(x, y) == 39 || this.tileAt(x, y) == 40
					|| this.tileAt(x, y) == 42 || this.tileAt(x, y) == 11 || this.tileAt(x, y) == 12) {
				return true;
			}
			break;
		}
		case 2: {
			if (this.tileAt(x, y) == 0 || this.tileAt(x, y) == 1 || this.tileAt(x, y) == 2
					|| this.tileAt(x, y) == 3 || this.tileAt(x, y) == 4 || this.tileAt(x, y) == 5
					|| this.tileAt(x, y) == 14 || this.tileAt(x, y) == 15 || this.tileAt(x, y) == 16) {
				return true;
			}
			if (this.tryGrabRope(x, y)) {
				return true;
			}
			break;
		}
		case 3: {
			if (this.tileAt(x, y) == 48 || this.tileAt(x, y) == 49 || this.tileAt(x, y) == 6
					|| this.tileAt(x, y) == 7 || this.tileAt(x, y) == 71) {
				return true;
			}
			if (this.tryGrabRope(x, y)) {
				return true;
			}
			break;
		}
		}
		return false;
	}

	/**
	 * i and j are the camera origin, so the HUD stays fixed on screen.
	 */
	private void drawHud(final Graphics graphics, final int i, final int j) {
		graphics.setColor(0xff0000);
		graphics.fillRect(i + 60, j + 12, 89, 6);
		graphics.setColor(0x0098f8);
		// Energy is scaled from 0 to 240 onto 89 pixels over a red background: energy 120 gives 44
		// pixels after integer division.
		graphics.fillRect(i + 60, j + 12, 89 * this.hero.energy / 240, 6);
		graphics.setColor(0x00ff00);
		// Mana 0 to 30 maps to 48 pixels: mana 15 fills 24.
		graphics.fillRect(i + 60, j + 22, 48 * this.hero.mana / 30, 6);
		graphics.drawImage(this.bloodImage, i + 1, j + 1, Graphics.TOP | Graphics.LEFT);
		// Hearts are laid out right to left from the view's right edge, 12 pixels apart, 24 pixels
		// above the bottom.
		for (int n = 0; n < this.hero.lives; ++n) {
			graphics.drawImage(this.heartImage, i + 240 - 12 * (n + 1), j + 320 - 24, Graphics.TOP | Graphics.LEFT);
		}
		if (Boss.loaded && !this.boss.exploded) {
			// The clip is reset to the view first because the hero-centred clip set in render
			// still applies.
			graphics.setClip(LevelScene.cameraX, LevelScene.cameraY, 240, 320);
			graphics.setColor(0xff0000);
			graphics.fillRect(LevelScene.cameraX + 38, LevelScene.cameraY + 200 + 100, 100, 5);
			graphics.setColor(0xffff00);
			// One pixel per 7 health, so 700 health fills the 100-pixel bar.
			graphics.fillRect(LevelScene.cameraX + 38, LevelScene.cameraY + 200 + 100,
					this.boss.health / 7, 5);
		}
	}

	private int tileAt(final int x, final int y) {
		// Row-major index: with 24-pixel tiles and 100 columns, (50, 70) is column 2, row 2, index
		// 202. Only the flat index is bounds-checked, so an x past the last column reads a tile in
		// the next row.
		this.tileIndex = x / StageRenderer.tileWidth + y / StageRenderer.tileHeight
				* StageRenderer.stageSizes[MainCanvas.level][1];
		if (this.tileIndex >= 0 && this.tileIndex < this.tilemapRenderer.tiles.length) {
			return this.tilemapRenderer.tiles[this.tileIndex];
		}
		return -1;
	}

	// Rectangle overlap test; the y coordinates are the bottom edges of the boxes
	public final boolean intersects(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
		// Edges that only touch count as overlap: a box at x 0 of width 10 and one at x 10
		// intersect.
		final int top1 = y1 - h1;
		final int top2 = y2 - h2;
		return x1 <= x2 + w2 && x2 <= x1 + w1 && top1 <= top2 + h2 && top2 <= top1 + h1;
	}

	/**
	 * On a failed load it prints the stack trace and returns null.
	 */
	public static final Image loadImage(final String s) {
		Image image = null;
		try {
			image = Image.createImage(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return image;
	}

	/**
	 * Draws the whole image as one frame.
	 */
	public static final void drawSprite(final Graphics graphics, final Image image, final int x, final int y,
			final int anchor) {
		drawSpriteRegion(graphics, image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor);
	}

	/**
	 * Byte and short frames share the layout {srcX, srcY, width, height}.
	 */
	public static final void drawFrameBytes(final Graphics graphics, final Image image, final int x, final int y,
			final byte[] frame, final int anchor) {
		drawSpriteRegion(graphics, image, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
	}

	public static final void drawFrameShorts(final Graphics graphics, final Image image, final int x, final int y,
			final short[] frame, final int anchor) {
		drawSpriteRegion(graphics, image, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
	}

	/**
	 * Clips to the destination rectangle and draws the whole image shifted by the source offset,
	 * so only the frame shows through the clip.
	 */
	public static final void drawSpriteRegion(final Graphics graphics, final Image image, final int x, final int y,
			final int srcX, final int srcY, final int width, final int height, final int anchor) {
		// An anchor not listed below is not drawn. Afterwards the clip is reset to the whole stage,
		// so later drawing is not cut off.
		if (isOnScreen(x, y, width, height, anchor)) {
			switch (anchor) {
			case 0:
			case Graphics.TOP | Graphics.LEFT: {
				graphics.setClip(x, y, width, height);
				graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case Graphics.VCENTER | Graphics.HCENTER: {
				// width >>> 1 halves the size for centring: a width of 25 shifts left by 12.
				graphics.setClip(x - (width >>> 1), y - (height >>> 1), width, height);
				graphics.drawImage(image, x - srcX - (width >>> 1), y - srcY - (height >>> 1), Graphics.TOP | Graphics.LEFT);
				break;
			}
			case Graphics.TOP | Graphics.HCENTER: {
				graphics.setClip(x - (width >>> 1), y, width, height);
				graphics.drawImage(image, x - srcX - (width >>> 1), y - srcY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case Graphics.TOP | Graphics.RIGHT: {
				graphics.setClip(x - width, y, width, height);
				graphics.drawImage(image, x - srcX - width, y - srcY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case Graphics.BOTTOM | Graphics.HCENTER: {
				graphics.setClip(x - (width >>> 1), y - height, width, height);
				graphics.drawImage(image, x - srcX - (width >>> 1), y - srcY - height, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case Graphics.BOTTOM | Graphics.LEFT: {
				// Example: frame {40, 0, 40, 24} at bottom-left (100, 200) clips to (100, 176, 40,
				// 24) and draws the image at (60, 176).
				graphics.setClip(x, y - height, width, height);
				graphics.drawImage(image, x - srcX, y - srcY - height, Graphics.TOP | Graphics.LEFT);
				break;
			}
			}
			graphics.setClip(0, 0, StageRenderer.stageSizes[MainCanvas.level][1] * StageRenderer.tileWidth,
					StageRenderer.stageSizes[MainCanvas.level][0] * StageRenderer.tileHeight);
		}
	}

	public static final boolean isOnScreen(final int x, final int y, final int width, final int height, final int anchor) {
		// In MainCanvas states 4 and 5, everything counts as visible. Only the top-left and
		// bottom-left anchors are culled; for every other anchor this returns false.
		if (MainCanvas.state != 5 && MainCanvas.state != 4) {
			switch (anchor) {
			case Graphics.TOP | Graphics.LEFT: {
				// The top-left test allows 20 extra pixels below the view; the bottom-left test
				// takes y as the bottom edge and allows up to the sprite's height below the view.
				if (x - LevelScene.cameraX > -width && x - LevelScene.cameraX < 240 && y - LevelScene.cameraY > -height
						&& y - LevelScene.cameraY < 340) {
					return true;
				}
				break;
			}
			case Graphics.BOTTOM | Graphics.LEFT: {
				if (x - LevelScene.cameraX > -width && x - LevelScene.cameraX < 240 && y - LevelScene.cameraY > 0
						&& y - LevelScene.cameraY < 320 + height) {
					return true;
				}
				break;
			}
			}
			return false;
		}
		return true;
	}

	/**
	 * Each call shows the next frame; an effect is removed after its fourth frame, so it lasts
	 * four draws.
	 */
	public static final void drawEffects(final Graphics graphics, final Image image) {
		for (int i = 0; i < LevelScene.effects.size(); ++i) {
			final int[] array = (int[]) LevelScene.effects.elementAt(i);
			drawSpriteRegion(graphics, image, array[0], array[1], LevelScene.effectFrames[array[2]][0],
					LevelScene.effectFrames[array[2]][1], LevelScene.effectFrames[array[2]][2],
					LevelScene.effectFrames[array[2]][3], Graphics.BOTTOM | Graphics.LEFT);
			++array[2];
			if (array[2] == LevelScene.effectFrames.length) {
				LevelScene.effects.removeElementAt(i);
			}
		}
	}

	/**
	 * Static, so any class can queue an effect at a world position; it starts at frame 0.
	 */
	public static final void addEffect(final int x, final int y) {
		LevelScene.effects.addElement(new int[] { x, y, 0 });
	}

	public final void updateRain() {
		for (int i = 0; i < 25; ++i) {
			// Each drop falls by its own speed plus twice rainSpeed: speed 2 with rainSpeed 15
			// moves 32 pixels.
			this.rainPositions[i][1] += LevelScene.rainSpeeds[i] + LevelScene.rainSpeed * 2;
			if (this.rainPositions[i][1] > 320) {
				// Drops are recycled only while the hero is in state 8: new x 0 to 239, y -319 to
				// 0, speed rainSpeed plus 0 to 2, frame 0 to 3. Otherwise the drop is marked -1
				// and is finished.
				if (this.hero.state == 8) {
					this.rainPositions[i][0] = (short) (Math.abs(this.random.nextInt()) % 240);
					this.rainPositions[i][1] = (short) (-Math.abs(this.random.nextInt() % 320));
					LevelScene.rainSpeeds[i] = (byte) (Math.abs(this.random.nextInt()) % 3
							+ LevelScene.rainSpeed);
					LevelScene.rainFrames[i] = (byte) Math.abs(this.random.nextInt() % 4);
				} else {
					LevelScene.rainFrames[i] = -1;
				}
			}
		}
	}

	public final void drawRain(final Graphics graphics) {
		byte b = 0;
		for (int i = 0; i < 25; ++i) {
			if (LevelScene.rainFrames[i] == -1) {
				// The count reaches 25 only at the last index, so after clearRain nulls the arrays
				// the loop ends, and effectActive is already false, so updateRain is skipped.
				if (++b == 25) {
					this.hero.effectActive = false;
					this.clearRain();
				}
			} else {
				this.drawBat(graphics, this.rainPositions[i][0] + LevelScene.cameraX, this.rainPositions[i][1] + LevelScene.cameraY, LevelScene.rainFrames[i]);
				// Animates through the four bat frames, wrapping 3 to 0.
				LevelScene.rainFrames[i] = ((LevelScene.rainFrames[i] + 1 >= 4) ? 0
						: ((byte) (LevelScene.rainFrames[i] + 1)));
			}
		}
		if (this.hero.effectActive) {
			this.updateRain();
		}
	}

	/**
	 * drawRain and updateRain need new arrays before they are called again.
	 */
	public final void clearRain() {
		this.rainPositions = null;
		LevelScene.rainSpeeds = null;
		LevelScene.rainFrames = null;
	}

	public final void drawBat(final Graphics graphics, final int x, final int y, final int frame) {
		// frame must be 0 to 3, one of the four 10x19 bat frames.
		drawFrameBytes(graphics, this.batImage, x, y, this.batFrames[frame], Graphics.BOTTOM | Graphics.LEFT);
	}

	static {
		// Static state is shared by every scene; effects starts empty and the base rain speed is
		// 15.
		LevelScene.onRope = false;
		LevelScene.cameraX = 0;
		LevelScene.cameraY = 0;
		LevelScene.effects = new Vector();
		LevelScene.rainSpeed = 15;
	}
}
