/*
 * Runs the level's enemies. Each instance is set up from a short record as one of four types, then
 * stepped by updateAndDraw: update runs that type's state machine (0 idle or patrol, 1 attack, 2
 * dying, 3 hit), and draw renders the current pose and advances the animation counter. Per-type
 * tables of frame rectangles and frame sequences are static and filled by the first configure of
 * each type. All instances share one scene reference and one bullet list. Type 0 adds bullets to
 * that list in update, and the static drawBullets moves, draws and culls them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy {
    /**
     * Set by the first constructor call and kept afterwards; every enemy reads the hero, camera,
     * random source, image loading and drawing helpers through it.
     */
    static LevelScene game;
    // each bullet is {x, y, direction}; direction 0 moves left, 1 moves right
    static Vector bullets;
    /**
     * Hit points set per type in configure; update lowers them in state 3 for types 0, 1 and 3
     * only.
     */
    byte health;
    short posX;
    short posY;
    /**
     * Spawn x and the right end of the patrol span, which runs left to originX - range.
     */
    short originX;
    short range;
    /**
     * Pixels moved per patrol update; type 0 gets 0 and never moves.
     */
    byte speed;
    byte type;
    byte hitFrame;
    /**
     * Animation counter. draw uses it to index animFrames or shootFrames, so it must stay below
     * the length of the sequence that the current state uses.
     */
    byte frame;
    /**
     * Only type 0 uses this, to pace idle checks and its shooting steps.
     */
    byte timer;
    byte state;
    boolean facingLeft;
    /**
     * Cleared after the dying state is handled; once false, draw renders nothing.
     */
    boolean alive;
    /**
     * Per type, source rectangles {x, y, width, height} in the sprite sheet, shared by every enemy
     * of that type.
     */
    static short[][][] frameRects = new short[4][][];
    /**
     * Per type, the rectangle index shown for each value of frame in the looping pose; a repeated
     * entry holds one pose for several draws.
     */
    static byte[][] animFrames = new byte[4][];
    /**
     * Only type 0 fills this; its entries are used while type 0 is in state 1.
     */
    static byte[][] shootFrames = new byte[4][];
    Image sprite;
    /**
     * Right-facing sheet; draw mirrors each rectangle's x into it instead of keeping a second
     * table.
     */
    Image spriteMirrored;
    /**
     * Loaded once by the first constructor and shared by all bullets.
     */
    static Image bulletImage;
    static Image bulletImageFlipped;

    /**
     * Resets the enemy from a record {x, y, type, range}, restarting it in state 0 facing right.
     * Images are loaded on every call; the shared tables are built only once per type. Only types
     * 0 to 3 set sprites, health and speed.
     */
    public final void configure(short[] config) {
        this.posX = config[0];
        this.posY = config[1];
        this.state = 0;
        this.frame = 0;
        this.timer = 0;
        this.type = (byte) config[2];
        this.range = config[3];
        // The patrol span is anchored at the spawn point: posX - range to posX.
        this.originX = this.posX;
        this.facingLeft = false;
        this.alive = true;

        switch (this.type) {
            case 0:
                this.sprite = game.loadImage("/pic/enemy0.png");
                this.spriteMirrored = game.loadImage("/pic/enemy0R.png");
                // The null checks let the first enemy of a type build the tables and later enemies
                // reuse them.
                if (animFrames[this.type] == null) {
                    animFrames[this.type] = new byte[]{0, 0, 1, 1};
                }
                if (shootFrames[this.type] == null) {
                    shootFrames[this.type] = new byte[]{2, 2};
                }
                if (frameRects[this.type] == null) {
                    // Rect 2, the widest at 39, is the shooting pose; rect 3 is drawn for the hit
                    // and dying states.
                    frameRects[this.type] = new short[][]{{0, 1, 32, 44},
                            {32, 0, 32, 45},
                            {64, 0, 39, 45},
                            {103, 0, 32, 45}};
                }
                // Health 7 and speed 0: this type stands still, turns toward the hero and fires.
                this.health = 7;
                this.speed = 0;
                break;
            case 1:
                this.sprite = game.loadImage("/pic/enemy1.png");
                this.spriteMirrored = game.loadImage("/pic/enemy1R.png");
                if (animFrames[this.type] == null) {
                    // Seven entries, matching the wrap at 7 in draw; rect 6 is also used for the
                    // hit and dying poses.
                    animFrames[this.type] = new byte[]{0, 1, 2, 3, 4, 5, 0};
                }
                if (frameRects[this.type] == null) {
                    frameRects[this.type] = new short[][]{{0, 3, 30, 37},
                            {30, 3, 41, 37},
                            {71, 0, 29, 40},
                            {100, 3, 45, 37},
                            {145, 7, 51, 33},
                            {196, 2, 35, 38},
                            {231, 0, 29, 40}};
                }
                this.health = 15;
                this.speed = 5;
                break;
            case 2:
                this.sprite = game.loadImage("/pic/enemy2.png");
                this.spriteMirrored = game.loadImage("/pic/enemy2R.png");
                if (animFrames[this.type] == null) {
                    // draw wraps frame at 2, so only the first two entries are ever shown.
                    animFrames[this.type] = new byte[]{0, 1, 2};
                }
                if (frameRects[this.type] == null) {
                    frameRects[this.type] = new short[][]{{0, 0, 30, 18}, {30, 0, 30, 18}, {60, 0, 30, 18}};
                }
                // update never lowers this type's health.
                this.health = 100;
                this.speed = 7;
                break;
            case 3:
                this.sprite = game.loadImage("/pic/enemy3.png");
                this.spriteMirrored = game.loadImage("/pic/enemy3R.png");
                if (animFrames[this.type] == null) {
                    // Rects 0 to 2 are each held for two draws; rect 3 is the hit pose.
                    animFrames[this.type] = new byte[]{0, 0, 1, 1, 2, 2};
                }
                if (frameRects[this.type] == null) {
                    frameRects[this.type] = new short[][]{{0, 0, 24, 16}, {24, 0, 29, 16}, {53, 0, 32, 16}, {85, 0, 24, 16}};
                }
                this.health = 5;
                this.speed = 2;
        }
    }

    /**
     * Advances the enemy one step, in pixels per call. It must run before draw in the same tick,
     * because draw reads the state and frame that this method may have just reset.
     */
    public final void update() {
        switch (this.type) {
            case 0:
                switch (this.state) {
                    case 0:
                        // While idle it faces the hero on every update; an equal x counts as
                        // facing right.
                        if (game.hero.posX < this.posX) {
                            this.facingLeft = true;
                        } else {
                            this.facingLeft = false;
                        }
                        // The timer counts to 36, then resets. The range check runs only at that
                        // point, so a hero who is 260 px or more away is checked again 36 updates
                        // later.
                        this.timer = (byte) (this.timer + 1);
                        if (this.timer > 35) {
                            this.timer = 0;
                            if (Math.abs(game.hero.posX - this.posX) < 260) {
                                // Idle drawing can leave frame at 2 or 3, but shootFrames has only
                                // two entries, so frame is reset before state 1 is drawn.
                                this.frame = 0;
                                this.state = 1;
                            }
                        }
                        break;
                    case 1:
                        // Timer is 0 when state 1 starts, so the bullet spawns on the second
                        // update, and the third update returns to idle: state 1 lasts three
                        // updates and fires once.
                        if (this.timer == 1) {
                            int[] bullet = new int[3];
                            // The bullet spawns 24 px above the enemy's bottom edge and ahead of
                            // the sprite: 20 px left of posX, or 43 px right of it.
                            bullet[1] = this.posY - 24;
                            if (this.facingLeft) {
                                bullet[2] = 0;
                                bullet[0] = this.posX - 20;
                            } else {
                                bullet[2] = 1;
                                bullet[0] = this.posX + 43;
                            }
                            bullets.addElement(bullet);
                        }
                        this.timer = (byte) (this.timer + 1);
                        if (this.timer > 2) {
                            this.timer = 0;
                            this.state = 0;
                        }
                        break;
                    case 3:
                        // Each hit drains health, which is the hit count left before dying. Type
                        // 0 starts with 7. Reaching 0 switches to dying, unless the frame wrap
                        // below returns the enemy to idle in the same step.
                        this.health = (byte) (this.health - 1);
                        if (this.health <= 0) {
                            this.state = 2;
                        }
                        // Frame counts the steps spent in the hit state. Starting from 0, the
                        // enemy returns to idle on the third update, which costs three health.
                        this.frame = (byte) (this.frame + 1);
                        if (this.frame > 2) {
                            this.frame = 0;
                            this.state = 0;
                        }
                        break;
                }
                break;
            case 1:
                switch (this.state) {
                    case 0:
                        if (this.facingLeft) {
                            // While facing left, it turns right in three cases: it has gone past
                            // the left end; it is more than 10 px inside both ends with the hero
                            // on its row, to its right and within 70 px; or it sits exactly on the
                            // left end with the hero on its row and more than 10 px away.
                            if (this.posX < this.originX - this.range || (this.posX > this.originX - this.range + 10 && this.posX < this.originX - 10 && game.hero.posX > this.posX && Math.abs(game.hero.posX - this.posX) < 70 && game.hero.posY == this.posY) || (this.posX == this.originX - this.range && Math.abs(game.hero.posX - this.posX) > 10 && game.hero.posY == this.posY)) {
                                this.facingLeft = false;
                            } else if ((this.posX <= this.originX - this.range || this.posX >= this.originX || Math.abs(game.hero.posX - this.posX) >= 5 || game.hero.posY != this.posY || game.hero.posX >= this.posX) && (this.posX >= this.originX - this.range || this.posX <= this.originX - this.range - 15 || Math.abs(game.hero.posX - this.posX) >= 5 || game.hero.posY != this.posY || game.hero.posX >= this.posX)) {
                                this.posX -= this.speed;
                            }
                        } else if (this.posX > this.originX || (this.posX > this.originX - this.range + 10 && this.posX < this.originX - 10 && game.hero.posX < this.posX && Math.abs(game.hero.posX - this.posX) < 70 && game.hero.posY == this.posY) || (this.posX == this.originX && Math.abs(game.hero.posX - this.posX) > 10 && game.hero.posY == this.posY)) {
                            this.facingLeft = true;
                        } else if ((this.posX <= this.originX - this.range || this.posX >= this.originX || Math.abs(game.hero.posX - this.posX) >= 5 || game.hero.posY != this.posY || game.hero.posX <= this.posX)) {
                            this.posX += this.speed;
                        }
                        break;
                    case 1:
                        // Attack ends once the hero is more than 60 px away. Frame is reset so the
                        // idle loop starts from its first entry.
                        if (Math.abs(game.hero.posX - this.posX) > 60) {
                            this.frame = 0;
                            this.state = 0;
                        }
                        break;
                    case 3:
                        // Knockback is 5 px away from the facing direction on each hit update.
                        // Four updates from frame 0 push the enemy 20 px.
                        if (this.facingLeft) {
                            this.posX += 5;
                        } else {
                            this.posX -= 5;
                        }
                        this.health = (byte) (this.health - 1);
                        if (this.health <= 0) {
                            this.state = 2;
                        }
                        this.frame = (byte) (this.frame + 1);
                        // The wrap at 3 gives four hit updates when frame starts at 0, so a hit
                        // costs four health here.
                        if (this.frame > 3) {
                            this.frame = 0;
                            this.state = 0;
                        }
                        break;
                }
                break;
            case 2:
                switch (this.state) {
                    case 0:
                    // The hit state shares the patrol code, so this type keeps moving and loses no
                    // health when hit.
                    case 3:
                        if (this.facingLeft) {
                            // The turn only flips the flag; this update still steps left, so the
                            // enemy overshoots. With originX 100, range 50 and speed 7, it steps
                            // to 44, turns there, moves to 37, then heads right.
                            if (this.posX < this.originX - this.range) {
                                this.facingLeft = false;
                            }
                            this.posX -= this.speed;
                        } else {
                            // The same overshoot happens at the right end: the flag flips after
                            // posX passes originX, and one more step right is still taken.
                            if (this.posX > this.originX) {
                                this.facingLeft = true;
                            }
                            this.posX += this.speed;
                        }
                        break;
                    case 2:
                        // In the dying state the enemy rises 12 px at frames 0 and 1 and falls 8
                        // px at any later frame.
                        if (this.frame == 0) {
                            this.posY -= 12;
                        } else if (this.frame == 1) {
                            this.posY -= 12;
                        } else if (this.frame == 2) {
                            this.posY += 8;
                        } else if (this.frame == 3) {
                            this.posY += 8;
                        } else {
                            this.posY += 8;
                        }
                        break;
                }
                break;
            case 3:
                switch (this.state) {
                    // Same patrol rules as type 1, at speed 2.
                    case 0:
                        if (this.facingLeft) {
                            if (this.posX < this.originX - this.range || (this.posX > this.originX - this.range + 10 && this.posX < this.originX - 10 && game.hero.posX > this.posX && Math.abs(game.hero.posX - this.posX) < 70 && game.hero.posY == this.posY) || (this.posX == this.originX - this.range && Math.abs(game.hero.posX - this.posX) > 10 && game.hero.posY == this.posY)) {
                                this.facingLeft = false;
                            } else if ((this.posX <= this.originX - this.range || this.posX >= this.originX || Math.abs(game.hero.posX - this.posX) >= 5 || game.hero.posY != this.posY || game.hero.posX >= this.posX) && (this.posX >= this.originX - this.range || this.posX <= this.originX - this.range - 15 || Math.abs(game.hero.posX - this.posX) >= 5 || game.hero.posY != this.posY || game.hero.posX >= this.posX)) {
                                this.posX -= this.speed;
                            }
                        } else if (this.posX > this.originX || (this.posX > this.originX - this.range + 10 && this.posX < this.originX - 10 && game.hero.posX < this.posX && Math.abs(game.hero.posX - this.posX) < 70 && game.hero.posY == this.posY) || (this.posX == this.originX && Math.abs(game.hero.posX - this.posX) > 10 && game.hero.posY == this.posY)) {
                            this.facingLeft = true;
                        } else if ((this.posX <= this.originX - this.range || this.posX >= this.originX || Math.abs(game.hero.posX - this.posX) >= 5 || game.hero.posY != this.posY || game.hero.posX <= this.posX)) {
                            this.posX += this.speed;
                        }
                        break;
                    case 1:
                        // Same exit rule as type 1: more than 60 px from the hero returns it to
                        // idle with frame 0.
                        if (Math.abs(game.hero.posX - this.posX) > 60) {
                            this.frame = 0;
                            this.state = 0;
                        }
                        break;
                    // Same knockback, health cost and four-update hit as type 1.
                    case 3:
                        if (this.facingLeft) {
                            this.posX += 5;
                        } else {
                            this.posX -= 5;
                        }
                        this.health = (byte) (this.health - 1);
                        if (this.health <= 0) {
                            this.state = 2;
                        }
                        this.frame = (byte) (this.frame + 1);
                        if (this.frame > 3) {
                            this.frame = 0;
                            this.state = 0;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Steps the enemy and then draws it. The visibility test uses posY after update has moved it.
     */
    public final void updateAndDraw(Graphics g) {
        // Update comes first, so draw sees a state change in the same tick, for example the frame
        // reset when type 0 starts shooting.
        this.update();
        // Only the call where state is 2 and alive is still true can roll the drop, because draw
        // (or, out of view, the branch below) clears alive in that same state. nextInt may be
        // negative, so the check passes for about one value in five of either sign.
        if (this.state == 2 && this.alive && game.random.nextInt() % 5 == 0) {
            game.dropItem();
        }
        // Enemies at or below cameraY + 328 are neither drawn nor advanced through their draw-side
        // steps; one dying there is cleared without its last pose.
        if (this.posY < game.cameraY + 8 + 320) {
            this.draw(g);
        } else if (this.state == 2) {
            this.alive = false;
        }
    }

    /**
     * Renders the current pose with (posX, posY) as its bottom-left corner and advances frame for
     * looping poses. Facing left takes the rectangle from sprite; facing right takes it from
     * spriteMirrored at source x = width - x - w. For type 0's rect {32, 0, 32, 45} on a sheet of
     * width W, that gives x = W - 64.
     */
    public final void draw(Graphics g) {
        if (this.alive) {
            switch (this.type) {
                case 0:
                    switch (this.state) {
                        case 0:
                        {
                            if (this.facingLeft) {
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][animFrames[this.type][this.frame]], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][animFrames[this.type][this.frame]][0] - frameRects[this.type][animFrames[this.type][this.frame]][2], frameRects[this.type][animFrames[this.type][this.frame]][1], frameRects[this.type][animFrames[this.type][this.frame]][2], frameRects[this.type][animFrames[this.type][this.frame]][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            // The wrap at 4 equals the length of type 0's animFrames, so each of
                            // the two poses shows for two draws.
                            this.frame = (byte) (this.frame + 1 >= 4 ? 0 : this.frame + 1);
                        }
                        break;
                        case 1: {
                            if (this.facingLeft) {
                                // The shooting pose is drawn 5 px further left when facing left
                                // and 2 px when facing right, because rect 2 is 39 px wide instead
                                // of 32.
                                game.drawFrameShorts(g, this.sprite, this.posX - 5, this.posY, frameRects[this.type][shootFrames[this.type][this.frame]], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX - 2, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][shootFrames[this.type][this.frame]][0] - frameRects[this.type][shootFrames[this.type][this.frame]][2], frameRects[this.type][shootFrames[this.type][this.frame]][1], frameRects[this.type][shootFrames[this.type][this.frame]][2], frameRects[this.type][shootFrames[this.type][this.frame]][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            // The wrap at 2 matches the two entries in shootFrames.
                            this.frame = (byte) (this.frame + 1 >= 2 ? 0 : this.frame + 1);
                        }
                        break;
                        case 2:
                            if (this.facingLeft) {
                                // The dying state shows the hit pose one last time.
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][3], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][3][0] - frameRects[this.type][3][2], frameRects[this.type][3][1], frameRects[this.type][3][2], frameRects[this.type][3][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            // Clearing alive makes this branch run once. The effect is placed 12
                            // px right of posX and 13 px above the bottom edge.
                            this.alive = false;
                            game.addEffect(this.posX + 12, this.posY - 13);
                            break;
                        case 3:
                            if (this.facingLeft) {
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][3], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][3][0] - frameRects[this.type][3][2], frameRects[this.type][3][1], frameRects[this.type][3][2], frameRects[this.type][3][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            break;
                    }
                    break;
                case 1:
                    // No case handles state 1, so type 1 draws nothing and keeps its frame while
                    // in that state.
                    switch (this.state) {
                        case 0:
                            if (this.facingLeft) {
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][animFrames[this.type][this.frame]], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][animFrames[this.type][this.frame]][0] - frameRects[this.type][animFrames[this.type][this.frame]][2], frameRects[this.type][animFrames[this.type][this.frame]][1], frameRects[this.type][animFrames[this.type][this.frame]][2], frameRects[this.type][animFrames[this.type][this.frame]][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            this.frame = (byte) (this.frame + 1 >= 7 ? 0 : this.frame + 1);
                            break;
                        case 2:
                            if (this.facingLeft) {
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][6], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][6][0] - frameRects[this.type][6][2], frameRects[this.type][6][1], frameRects[this.type][6][2], frameRects[this.type][6][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            // The frame reset leaves frame at 0 if the same enemy record is drawn
                            // again.
                            this.frame = 0;
                            this.alive = false;
                            game.addEffect(this.posX + 12, this.posY - 13);
                            break;
                        case 3:
                            if (this.facingLeft) {
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][6], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][6][0] - frameRects[this.type][6][2], frameRects[this.type][6][1], frameRects[this.type][6][2], frameRects[this.type][6][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (this.state) {
                        case 0:
                        case 3:
                            if (this.facingLeft) {
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][animFrames[this.type][this.frame]], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][animFrames[this.type][this.frame]][0] - frameRects[this.type][animFrames[this.type][this.frame]][2], frameRects[this.type][animFrames[this.type][this.frame]][1], frameRects[this.type][animFrames[this.type][this.frame]][2], frameRects[this.type][animFrames[this.type][this.frame]][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            // The wrap at 2 keeps frame on rect 0 or 1 for both patrol and hit.
                            this.frame = (byte) (this.frame + 1 >= 2 ? 0 : this.frame + 1);
                            break;
                        // Type 2 draws no final pose when dying, only the effect, and draws
                        // nothing in state 1.
                        case 2:
                            this.frame = 0;
                            this.alive = false;
                            game.addEffect(this.posX + 12, this.posY - 13);
                            break;
                    }
                    break;
                case 3:
                    switch (this.state) {
                        case 0:
                            if (this.facingLeft) {
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][animFrames[this.type][this.frame]], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][animFrames[this.type][this.frame]][0] - frameRects[this.type][animFrames[this.type][this.frame]][2], frameRects[this.type][animFrames[this.type][this.frame]][1], frameRects[this.type][animFrames[this.type][this.frame]][2], frameRects[this.type][animFrames[this.type][this.frame]][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            // The wrap at 6 equals the length of type 3's animFrames, holding each
                            // of rects 0 to 2 for two draws.
                            this.frame = (byte) (this.frame + 1 >= 6 ? 0 : this.frame + 1);
                            break;
                        case 2:
                            // Like type 2, type 3 shows no final pose when dying, only the effect;
                            // state 1 draws nothing.
                            this.frame = 0;
                            this.alive = false;
                            game.addEffect(this.posX + 12, this.posY - 13);
                            System.out.println("aaaaaaaaaaaaaaaaaaaa = " + this.frame);
                            break;
                        case 3:
                            if (this.facingLeft) {
                                game.drawFrameShorts(g, this.sprite, this.posX, this.posY, frameRects[this.type][3], Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                game.drawSpriteRegion(g, this.spriteMirrored, this.posX, this.posY, this.spriteMirrored.getWidth() - frameRects[this.type][3][0] - frameRects[this.type][3][2], frameRects[this.type][3][1], frameRects[this.type][3][2], frameRects[this.type][3][3], Graphics.BOTTOM | Graphics.LEFT);
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Draws each bullet at its current position and then moves it 8 px, so bullet speed depends on
     * how often this is called.
     */
    static final void drawBullets(Graphics g) {
        for (int i = 0; i < bullets.size(); i++) {
            int[] bullet = (int[]) bullets.elementAt(i);
            if (bullet[2] == 0) {
                game.drawSprite(g, bulletImage, bullet[0], bullet[1], Graphics.BOTTOM | Graphics.LEFT);
                bullet[0] = bullet[0] - 8;
            } else {
                // Right-moving bullets draw a fixed 16 by 5 region from the top-left of the
                // flipped image.
                game.drawSpriteRegion(g, bulletImageFlipped, bullet[0], bullet[1], 0, 0, 16, 5, Graphics.BOTTOM | Graphics.LEFT);
                bullet[0] = bullet[0] + 8;
            }
            // A bullet is removed once it is more than 240 px left or right of cameraX. This is
            // checked after the move, so its last drawn position can be just inside that band.
            if (bullet[0] < game.cameraX - 240 || bullet[0] > game.cameraX + 240) {
                bullets.removeElementAt(i);
                // Removing an element shifts the later ones down, so i is stepped back and the
                // bullet now in slot i is not skipped.
                i--;
            }
        }
    }

    /**
     * Only the first scene passed is kept. The bullet list is replaced on every construction,
     * which drops bullets already fired by any enemy.
     */
    public Enemy(LevelScene scene) {
        if (game == null) {
            game = scene;
        }

        // The list is set to null and then tested, so a fresh Vector is always created.
        bullets = null;
        if (bullets == null) {
            bullets = new Vector();
        }

        // The bullet images are loaded only on the first construction; the check keys on
        // bulletImage alone.
        if (bulletImage == null) {
            bulletImage = scene.loadImage("/pic/a.png");
            bulletImageFlipped = scene.loadImage("/pic/aR.png");
        }

    }
}
