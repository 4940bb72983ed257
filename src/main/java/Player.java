/*
 * Drives one side-scrolling player character on a MIDP Canvas, tracking its position, lives,
 * energy, mana and a byte-coded animation state. Key handlers only switch the state, mostly out of
 * idle (5). Once per frame the host calls update(graphics), which runs combo bookkeeping, then
 * updateState for movement and collision, checkLanding, drawState to paint and advance the
 * animation, and checkFall for life loss and respawn, in that order. Tile, rope and camera queries
 * and the sprite blitting go through LevelScene, and the stage bounds come from StageRenderer.
 * frameIndex, facingLeft, cooldown, waveFrame and keyHeld are static, so every Player instance
 * shares them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {
   /**
    * When true, jumps and falls move only vertically. Key 2 sets it for a straight jump; keys 1,
    * 3, 4 and 6 clear it so the player can steer in the air.
    */
   boolean autoMove = true;
   /**
    * Set by any key press and cleared by any key release. A walk (state 0 or 1) stops on the next
    * update once this is false, so releasing any key ends a walk even if another key is still
    * down.
    */
   public static boolean keyHeld = false;
   /**
    * While true, drawFrame blinks the sprite and pins energy and mana to their maxima, so the
    * player takes no lasting damage until the 20-call blink ends.
    */
   private boolean flashing = false;
   private byte flashTimer = 0;
   Image playerImage;
   Image playerImageFlipped;
   Image waveImage;
   Image waveImageFlipped;
   /**
    * Source rectangles on the player sheet as {x, y, width, height}. The tables below hold indices
    * into this table, and drawFrame mirrors the x for the flipped sheet.
    */
   short[][] playerFrames = new short[][]{
      {152, 5, 25, 44}, {0, 10, 38, 39}, {38, 10, 38, 39}, {76, 10, 38, 39}, {114, 10, 38, 39}, {177, 7, 35, 42}, {212, 0, 38, 49}, {250, 3, 33, 46}, {283, 5, 38, 44}, {321, 5, 38, 44}, {7, 78, 37, 37}, {77, 78, 37, 37}, {114, 83, 39, 32}, {180, 84, 40, 31}, {224, 50, 29, 65}, {253, 75, 64, 40}, {359, 6, 38, 43}, {397, 6, 38, 43}, {256, 125, 64, 36}, {226, 74, 36, 42}, {263, 74, 35, 42}, {358, 54, 28, 61}, {386, 54, 25, 61}
   };
   /**
    * Overlay rectangles in the same {x, y, w, h} form. A punch uses entries 0 to 3, one per punch
    * frame, and a kick uses entry 4.
    */
   short[][] attackFrames = new short[][]{{0, 131, 71, 31}, {71, 130, 18, 15}, {114, 115, 66, 52}, {213, 161, 11, 10}, {320, 147, 51, 16}};
   short[][] waveFrames = new short[][]{{0, 0, 63, 24}, {64, 0, 63, 24}, {129, 0, 63, 24}};
   /**
    * Animation step shared by every state. States 0 and 1 advance it in updateState, and the
    * others advance it in drawState; re-entering a state resets it by comparing against prevState.
    */
   static byte frameIndex = 0;
   /**
    * Starts at 1, so the first wave drawn after loading uses rectangle 2 and the cycle then runs
    * 0, 1, 2.
    */
   static byte waveFrame = 1;
   /**
    * Each walk sprite appears twice, so it stays on screen for two updates while the index steps
    * through all 8 entries.
    */
   byte[] walkFrames = new byte[]{1, 1, 2, 2, 3, 3, 4, 4};
   byte[] punchFrames = new byte[]{10, 11, 12, 13};
   byte[] kickFrames = new byte[]{16, 17, 18, 18};
   byte[] specialFrames = new byte[]{19, 19, 19, 20, 20, 19};
   byte[] slideFrames = new byte[]{21, 22, 21, 22, 21, 22, 21, 22, 21, 22};
   byte[] hitFrames = new byte[]{9, 8, 9, 8};
   LevelScene game;
   /**
    * Set to 4 on every update spent in state 9 and lowered by one per update afterwards, so it
    * reaches 0 four updates after the hit state ends.
    */
   static byte cooldown = 0;
   boolean waveActive = false;
   boolean effectActive = false;
   /**
    * State codes as used here: 0 walk left, 1 walk right, 2 rising, 3 falling, 4 out of lives, 5
    * idle, 6 punch, 7 kick, 8 wave attack, 9 knockback, 13 crouch used both before a jump and
    * after a landing, 14 the frames in slideFrames.
    */
   byte state = 5;
   /**
    * Remembers the state of the previous update. A state uses it to restart frameIndex when newly
    * entered, and state 13 uses it to tell a landing (prevState 3) from a take-off.
    */
   byte prevState = 5;
   byte spriteIndex;
   static boolean facingLeft;
   boolean attackQueued;
   boolean waveRight;
   /**
    * The draw anchor is BOTTOM|LEFT, so (posX, posY) is the left edge at the feet. Collision
    * probes use posX+3 and posX+22 as the two foot columns and posY-33 as head height.
    */
   public short posX;
   public short waveX;
   public short posY;
   public short waveY;
   /**
    * Capped at 240 by reset, respawn and blinking. It drops by 50 on each update where
    * game.isTouchingCoin reports contact, and checkFall costs a life once it reaches 0 or below.
    */
   short energy;
   byte lives = 3;
   byte drawOffsetX = 0;
   byte attackOffsetX = 0;
   byte attackOffsetY = 0;
   byte mana;
   byte comboCount;
   byte comboTimer;

   /**
    * Loads a normal and a horizontally mirrored sheet for both the player and the wave, so
    * left-facing frames come from the mirrored image and need no runtime transform.
    */
   public Player(LevelScene game) {
      this.game = game;
      this.playerImage = LevelScene.loadImage("/pic/player.png");
      this.playerImageFlipped = LevelScene.loadImage("/pic/playerL.png");
      this.waveImage = LevelScene.loadImage("/pic/wave.png");
      this.waveImageFlipped = LevelScene.loadImage("/pic/waveR.png");
   }

   /**
    * Puts the player in idle at the current level's spawn with full energy (240) and mana (30).
    * Only level 0 also restores lives to 3, so on the other levels the lives carry over.
    */
   public final void reset() {
      this.state = 5;
      this.autoMove = true;
      this.posX = this.game.startX;
      switch (MainCanvas.level) {
         case 0:
            this.posY = 600;
            this.lives = 3;
            break;
         case 1:
            // Level 1 overrides the startX assigned above with a fixed spawn column.
            this.posX = 72;
            this.posY = 192;
            break;
         case 2:
            this.posY = 312;
            break;
         case 3:
            this.posY = 192;
      }

      facingLeft = false;
      this.attackQueued = false;
      this.energy = 240;
      frameIndex = 0;
      this.mana = 30;
      this.comboCount = 0;
      this.comboTimer = 0;
      this.waveActive = false;
      this.effectActive = false;
   }

   /**
    * The order matters: updateState reads the frameIndex that drawState advanced on the previous
    * call, and checkFall runs after drawing so a respawn appears on the next frame.
    */
   public final void update(Graphics graphics) {
      // The window is renewed to 10 on each counted punch. For example, after three punches inside
      // their windows comboCount is 3, and the fourth press takes the reset branch in onKeyPress.
      --this.comboTimer;
      if (this.comboTimer <= 0 && this.comboCount != 0) {
         this.comboCount = 0;
      }

      // Counts the punch queued by onKeyPress, with the count topping out at 3.
      if (this.comboCount < 3 && this.attackQueued) {
         ++this.comboCount;
         this.attackQueued = false;
      }

      // Without a key held, a walk returns to idle with its animation restarted.
      if (!keyHeld && (this.state == 0 || this.state == 1)) {
         frameIndex = 0;
         this.state = 5;
      }

      if (cooldown > 0) {
         --cooldown;
      }

      this.updateState();
      this.checkLanding();
      this.drawState(graphics);
      this.checkFall();
   }

   /**
    * Handles three cases in priority order: falling below the stage costs a life and respawns the
    * player at a checkpoint; contact reported by isTouchingCoin drains 50 energy; running out of
    * energy costs a life with no change of position. If no lives are left, the state becomes 4.
    */
   private void checkFall() {
      // The bottom limit is the stage height in pixels (rows times tileHeight) plus 44. The lives
      // > 0 guard stops a dead player who keeps falling from losing more lives.
      if (this.posY > StageRenderer.stageSizes[MainCanvas.level][0] * StageRenderer.tileHeight + 44 && this.lives > 0) {
         --this.lives;
         if (this.lives <= 0) {
            this.state = 4;
         } else {
            this.energy = 240;
            this.mana = 30;
            // Checkpoints are chosen by how far the player had got along x. For example, falling
            // at posX 1200 on level 2 passes the 440 and 950 tests, fails the 1350 test, and
            // respawns at (981, 168) with the camera at (945, 33).
            if (MainCanvas.level == 0) {
               if (this.posX < 2000) {
                  this.posX = 694;
                  this.posY = 600;
                  LevelScene.cameraX = 660;
                  LevelScene.cameraY = 440;
               } else {
                  this.posX = 2663;
                  this.posY = 600;
                  LevelScene.cameraX = 2628;
                  LevelScene.cameraY = 440;
               }
            } else if (MainCanvas.level == 2) {
               if (this.posX < 440) {
                  this.posX = 284;
                  this.posY = 312;
                  LevelScene.cameraX = 246;
                  LevelScene.cameraY = 152;
               } else if (this.posX < 950) {
                  this.posX = 477;
                  this.posY = 312;
                  LevelScene.cameraX = 437;
                  LevelScene.cameraY = 152;
               } else if (this.posX < 1350) {
                  this.posX = 981;
                  this.posY = 168;
                  LevelScene.cameraX = 945;
                  LevelScene.cameraY = 33;
               } else if (this.posX < 2050) {
                  this.posX = 1435;
                  this.posY = 216;
                  LevelScene.cameraX = 1401;
                  LevelScene.cameraY = 73;
               } else if (this.posX < 3050) {
                  this.posX = 2110;
                  this.posY = 216;
                  LevelScene.cameraX = 2072;
                  LevelScene.cameraY = 89;
               } else if (this.posX < 4150) {
                  this.posX = 3110;
                  this.posY = 264;
                  LevelScene.cameraX = 3078;
                  LevelScene.cameraY = 119;
               } else {
                  this.posX = 4222;
                  this.posY = 312;
                  LevelScene.cameraX = 4186;
                  LevelScene.cameraY = 152;
               }
            } else {
               // Levels 1 and 3 have no checkpoints: the player goes back to the level's start.
               this.posX = MainCanvas.level == 1 ? 72 : this.game.startX;
               this.posY = 192;
               LevelScene.cameraX = 0;
            }

            // Starts the blink period, during which drawFrame keeps energy and mana full.
            this.flashing = true;
         }
      } else if (this.game.isTouchingCoin(this.posX - 2, this.posY)) {
         this.energy -= 50;
      } else if (this.energy <= 0) {
         --this.lives;
         if (this.lives <= 0) {
            this.state = 4;
         } else {
            this.energy = 240;
            this.mana = 30;
            this.flashing = true;
         }
      }
   }

   /**
    * Puts a grounded player (walking or idle) into falling when neither foot column has a solid
    * tile at the feet. Only one foot needs support to stay up.
    */
   private void checkLanding() {
      if ((this.state == 0 || this.state == 1 || this.state == 5) && !this.game.isSolidTile(this.posX + 3, this.posY) && !this.game.isSolidTile(this.posX + 22, this.posY)) {
         this.state = 3;
      }

   }

   /**
    * Applies movement and state transitions for the current state, then clamps posX to the stage
    * width. Horizontal steps need both the foot and head probes (posY and posY-33) to be clear in
    * the direction of travel.
    */
   private void updateState() {
      switch (this.state) {
         // Walking left and right move 6 pixels per update and loop frameIndex over walkFrames.
         // The right-hand probe at posX+26 allows for the sprite width.
         case 0:
            if (this.game.canMoveForward(this.posX - 1, this.posY) && this.game.canMoveForward(this.posX - 1, this.posY - 33)) {
               this.posX = (short)(this.posX - 6);
            }

            facingLeft = true;
            if (this.prevState != 0) {
               frameIndex = 0;
            }

            this.prevState = 0;
            // frameIndex wraps from 7 back to 0 here, and drawState then reads walkFrames at that
            // index.
            frameIndex = (byte)(frameIndex + 1 >= this.walkFrames.length ? 0 : frameIndex + 1);
            break;
         case 1:
            if (this.game.canMoveForward(this.posX + 26, this.posY) && this.game.canMoveForward(this.posX + 26, this.posY - 33)) {
               this.posX = (short)(this.posX + 6);
            }

            facingLeft = false;
            if (this.prevState != 1) {
               frameIndex = 0;
            }

            this.prevState = 1;
            frameIndex = (byte)(frameIndex + 1 >= this.walkFrames.length ? 0 : frameIndex + 1);
            break;
         // Rising. Worked example: entering from state 13 resets frameIndex to 0, and drawState
         // adds 1 each update. The 8-pixel rise therefore runs at frameIndex 0 through 6, which is
         // 56 pixels, before the >= 6 check hands over to falling. A steered jump also moves 7
         // pixels right or 5 pixels left per step.
         case 2:
            if (this.prevState != 2) {
               frameIndex = 0;
            }

            this.prevState = 2;
            // frameIndex never reaches 20 on this path, because it becomes 0 as soon as it is 6 or
            // more, so this test always passes.
            if (frameIndex < 20) {
               if (!facingLeft) {
                  if (this.autoMove) {
                     this.posX = (short)(this.posX + 0);
                  } else if (this.game.canMoveForward(this.posX + 26, this.posY) && this.game.canMoveForward(this.posX + 26, this.posY - 33)) {
                     this.posX = (short)(this.posX + 7);
                  }
               } else if (this.autoMove) {
                  this.posX = (short)(this.posX - 0);
               } else if (this.game.canMoveForward(this.posX - 1, this.posY) && this.game.canMoveForward(this.posX - 1, this.posY - 33)) {
                  this.posX = (short)(this.posX - 5);
               }

               // If either head probe is blocked, frameIndex is forced to 7 so the check below
               // ends the rise in this same update.
               if (this.game.isCeilingClear(this.posX + 3, this.posY) && this.game.isCeilingClear(this.posX + 22, this.posY)) {
                  this.posY = (short)(this.posY - 8);
               } else {
                  frameIndex = 7;
               }
            }

            if (frameIndex >= 6) {
               frameIndex = 0;
               this.state = 3;
            }
            break;
         // Falling. Each update first tests for ground under either foot. Without ground, a
         // steered fall moves 5 pixels sideways, and the drop of 8 pixels starts only from
         // frameIndex 2, giving the fall two hang frames.
         case 3:
            if (this.prevState != 3) {
               frameIndex = 0;
            }

            this.prevState = 3;
            // Example of the snap, with a tile height of 24: posY 197 gives 197/24 = 8, and 8*24 =
            // 192 is less than 197, so posY becomes 192. The snap is skipped when a rope is found
            // at either foot.
            if (this.game.isSolidTile(this.posX + 3, this.posY) || this.game.isSolidTile(this.posX + 22, this.posY)) {
               // snap onto the tile row when landing
               if (this.posY / StageRenderer.tileHeight * StageRenderer.tileHeight < this.posY && !this.game.tryGrabRope(this.posX + 3, this.posY) && !this.game.tryGrabRope(this.posX + 22, this.posY)) {
                  this.posY = (short)(this.posY / StageRenderer.tileHeight * StageRenderer.tileHeight);
               }

               frameIndex = 0;
               this.prevState = 3;
               // Landing goes through state 13 with prevState 3, which case 13 turns into idle on
               // the next update.
               this.state = 13;
               break;
            }

            if (!facingLeft) {
               if (this.autoMove) {
                  this.posX = (short)(this.posX + 0);
               } else if (this.game.canMoveForward(this.posX + 26, this.posY) && this.game.canMoveForward(this.posX + 26, this.posY - 33)) {
                  this.posX = (short)(this.posX + 5);
               }
            } else if (this.autoMove) {
               this.posX = (short)(this.posX - 0);
            } else if (this.game.canMoveForward(this.posX - 1, this.posY) && this.game.canMoveForward(this.posX - 1, this.posY - 33)) {
               this.posX = (short)(this.posX - 5);
            }

            if (frameIndex > 1) {
               this.posY = (short)(this.posY + 8);
            }
            break;
         // While idle, standing on a rope at either foot column hands control to game.climbRope.
         case 5:
            if (this.game.tryGrabRope(this.posX + 3, this.posY) || this.game.tryGrabRope(this.posX + 22, this.posY)) {
               this.game.climbRope();
            }

            this.prevState = 5;
            break;
         case 6:
         case 8:
         case 14:
            if (this.game.tryGrabRope(this.posX + 3, this.posY) || this.game.tryGrabRope(this.posX + 22, this.posY)) {
               this.game.climbRope();
            }
            break;
         case 7:
            if (this.game.tryGrabRope(this.posX + 3, this.posY) || this.game.tryGrabRope(this.posX + 22, this.posY)) {
               this.game.climbRope();
            }
            break;
         // Knockback moves the player 4 pixels away from the facing direction. The step is undone
         // if it would pass the camera's left edge or cameraX+130. There is no push while
         // blinking.
         case 9:
            cooldown = 4;
            if (this.prevState != 9) {
               frameIndex = 0;
            }

            if (!this.flashing) {
               if (!facingLeft && this.game.canMoveForward(this.posX - 1, this.posY) && this.game.canMoveForward(this.posX - 1, this.posY - 33)) {
                  this.posX = (short)(this.posX - 4);
                  if (this.posX < LevelScene.cameraX) {
                     this.posX = (short)(this.posX + 4);
                  }
               }

               if (facingLeft && this.game.canMoveForward(this.posX + 26, this.posY) && this.game.canMoveForward(this.posX + 26, this.posY - 33)) {
                  this.posX = (short)(this.posX + 4);
                  if (this.posX > LevelScene.cameraX + 130) {
                     this.posX = (short)(this.posX - 4);
                  }
               }
            }

            this.prevState = 9;
            break;
         // The same crouch state serves two purposes: after a landing (prevState 3) it returns to
         // idle, and otherwise it launches the rise. This case falls through into the empty cases
         // below.
         case 13:
            if (this.prevState == 3) {
               frameIndex = 0;
               this.state = 5;
            } else {
               frameIndex = 0;
               this.state = 2;
            }
         case 4:
         case 10:
         case 11:
         case 12:
      }

      // Keeps posX within 0 to the stage width in pixels minus 20 (columns times tileWidth, minus
      // 20), so the sprite never leaves the map horizontally.
      this.posX = (short)Math.max(this.posX, 0);
      this.posX = (short)Math.min(this.posX, StageRenderer.stageSizes[MainCanvas.level][1] * StageRenderer.tileWidth - 20);
   }

   /**
    * Picks the sprite for the current state, sets the horizontal draw offset for the facing
    * direction, and draws. Attack, hit, wave and slide states advance frameIndex here and return
    * to idle (5) when their table is used up.
    */
   private void drawState(Graphics graphics) {
      switch (this.state) {
         case 0:
            this.spriteIndex = this.walkFrames[frameIndex];
            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            break;
         case 1:
            this.spriteIndex = this.walkFrames[frameIndex];
            // Only the right walk sets an offset. The left walk, idle and dead cases draw at the
            // zero left by the reset after the switch.
            this.drawOffsetX = -12;
            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            break;
         case 2:
            this.spriteIndex = 6;
            if (facingLeft) {
               this.drawOffsetX = 1;
            } else {
               this.drawOffsetX = -11;
            }

            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            ++frameIndex;
            break;
         case 3:
            this.spriteIndex = 7;
            if (facingLeft) {
               this.drawOffsetX = 2;
            } else {
               this.drawOffsetX = -7;
            }

            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            ++frameIndex;
            break;
         case 4:
            this.spriteIndex = 9;
            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            // Hands control back to MainCanvas by setting its state to 12, with the last sprite
            // drawn in place.
            MainCanvas.state = 12;
            break;
         case 5:
            this.spriteIndex = 0;
            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            break;
         // Punch: four body frames, each with an overlay from attackFrames at the same index and
         // placed at per-frame offsets that depend on facing.
         case 6:
            this.spriteIndex = this.punchFrames[frameIndex];
            if (facingLeft) {
               switch (frameIndex) {
                  case 0:
                     this.drawOffsetX = -15;
                     break;
                  case 1:
                     this.drawOffsetX = -15;
                     break;
                  case 2:
                     this.drawOffsetX = -17;
                     break;
                  case 3:
                     this.drawOffsetX = -18;
               }
            } else {
               this.drawOffsetX = 3;
            }

            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            if (facingLeft) {
               switch (frameIndex) {
                  case 0:
                     this.attackOffsetX = -42;
                     this.attackOffsetY = -9;
                     break;
                  case 1:
                     this.attackOffsetX = 10;
                     this.attackOffsetY = -26;
                     break;
                  case 2:
                     this.attackOffsetX = -44;
                     this.attackOffsetY = -4;
                     break;
                  case 3:
                     this.attackOffsetX = -22;
                     this.attackOffsetY = 0;
               }
            } else {
               switch (frameIndex) {
                  case 0:
                     this.attackOffsetX = -4;
                     this.attackOffsetY = -9;
                     break;
                  case 1:
                     this.attackOffsetX = -3;
                     this.attackOffsetY = -26;
                     break;
                  case 2:
                     this.attackOffsetX = 3;
                     this.attackOffsetY = -4;
                     break;
                  case 3:
                     this.attackOffsetX = 33;
                     this.attackOffsetY = 0;
               }
            }

            this.drawAttackFrame(graphics, this.posX, this.posY, frameIndex);
            ++frameIndex;
            if (frameIndex >= this.punchFrames.length) {
               frameIndex = 0;
               this.state = 5;
            }
            break;
         case 7:
            this.spriteIndex = this.kickFrames[frameIndex];
            if (facingLeft) {
               switch (frameIndex) {
                  case 0:
                  case 1:
                     this.drawOffsetX = -8;
                     break;
                  case 2:
                  case 3:
                     this.drawOffsetX = -41;
               }
            } else {
               switch (frameIndex) {
                  case 0:
                  case 1:
                     this.drawOffsetX = -5;
                     break;
                  case 2:
                  case 3:
                     this.drawOffsetX = 3;
               }
            }

            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            // These branches only zero drawOffsetX. The kick overlay below is therefore placed at
            // whatever attackOffsetX and attackOffsetY were last set by a punch.
            if (facingLeft) {
               switch (frameIndex) {
                  case 0:
                  case 1:
                     this.drawOffsetX = 0;
                     this.drawOffsetX = 0;
                     break;
                  case 2:
                  case 3:
                     this.drawOffsetX = 0;
               }
            } else {
               switch (frameIndex) {
                  case 0:
                  case 1:
                     this.drawOffsetX = 0;
                     this.drawOffsetX = 0;
                     break;
                  case 2:
                  case 3:
                     this.drawOffsetX = 0;
               }
            }

            if (frameIndex == 2 || frameIndex == 3) {
               this.drawAttackFrame(graphics, this.posX, this.posY, 4);
            }

            ++frameIndex;
            if (frameIndex >= this.kickFrames.length) {
               frameIndex = 0;
               this.state = 5;
            }
            break;
         // Wave attack: after the sixth frame the projectile spawns 66 pixels left of posX or 28
         // pixels right of it, at the player's posY, and the player returns to idle.
         case 8:
            this.spriteIndex = this.specialFrames[frameIndex];
            if (facingLeft) {
               switch (frameIndex) {
                  case 0:
                  case 1:
                  case 2:
                  case 5:
                     this.drawOffsetX = -6;
                     break;
                  case 3:
                  case 4:
                     this.drawOffsetX = -3;
               }
            } else {
               switch (frameIndex) {
                  case 0:
                  case 1:
                  case 2:
                  case 5:
                     this.drawOffsetX = -5;
                     break;
                  case 3:
                  case 4:
                     this.drawOffsetX = -7;
               }
            }

            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            ++frameIndex;
            if (frameIndex == this.specialFrames.length) {
               this.waveActive = true;
               if (facingLeft) {
                  this.waveX = this.posX;
                  this.waveX = (short)(this.waveX - 66);
               } else {
                  this.waveX = this.posX;
                  this.waveX = (short)(this.waveX + 28);
               }

               this.waveY = this.posY;
               this.waveRight = !facingLeft;
               frameIndex = 0;
               this.state = 5;
            }
            break;
         case 9:
            this.spriteIndex = this.hitFrames[frameIndex];
            // frameIndex is advanced before the draw, but spriteIndex was already read from the
            // old index, so each of the four hit sprites is still shown.
            ++frameIndex;
            if (frameIndex >= this.hitFrames.length) {
               frameIndex = 0;
               this.state = 5;
            }

            if (facingLeft) {
               this.drawOffsetX = 0;
            } else {
               this.drawOffsetX = -13;
            }

            // While blinking, the hit sprite is skipped entirely. Because drawFrame is not called,
            // the blink timer does not advance during knockback.
            if (!this.flashing) {
               this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            }
            break;
         case 13:
            this.spriteIndex = 5;
            if (facingLeft) {
               this.drawOffsetX = 0;
            } else {
               this.drawOffsetX = -7;
            }

            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            break;
         case 14:
            this.spriteIndex = this.slideFrames[frameIndex];
            if (facingLeft) {
               this.drawOffsetX = 0;
            } else {
               switch (frameIndex) {
                  case 0:
                  case 2:
                  case 4:
                  case 6:
                  case 8:
                     this.drawOffsetX = -3;
               }
            }

            this.drawFrame(graphics, this.posX, this.posY, this.spriteIndex);
            // Once set, effectActive keeps game.drawRain running every frame after the switch.
            // This case falls through into the empty cases.
            this.effectActive = true;
            ++frameIndex;
            if (frameIndex >= this.slideFrames.length) {
               frameIndex = 0;
               this.state = 5;
            }
         case 10:
         case 11:
         case 12:
      }

      // Resets the offset so that the next state's drawing starts from zero.
      this.drawOffsetX = 0;
      if (this.waveActive) {
         this.drawWave(graphics);
      }

      if (this.effectActive) {
         this.game.drawRain(graphics);
      }

   }

   /**
    * Blits playerFrames[frame] anchored bottom-left at (x + drawOffsetX, y). Left-facing frames
    * take the mirrored sheet, where the source x becomes sheetWidth - x - width; for example,
    * rectangle {0, 10, 38, 39} is read from x = sheetWidth - 38.
    */
   private void drawFrame(Graphics graphics, int x, int y, int frame) {
      // Blinking draws only on even timer counts, so over the 20 calls the sprite appears 10
      // times, on counts 2, 4 and so on up to 20.
      if (this.flashing) {
         // blink every other frame while invulnerable after losing a life
         ++this.flashTimer;
         if (this.flashTimer % 2 == 0) {
            if (!facingLeft) {
               LevelScene.drawFrameShorts(graphics, this.playerImage, x + this.drawOffsetX, y, this.playerFrames[frame], Graphics.BOTTOM | Graphics.LEFT);
            } else {
               LevelScene.drawSpriteRegion(graphics, this.playerImageFlipped, x + this.drawOffsetX, y, this.playerImageFlipped.getWidth() - this.playerFrames[frame][0] - this.playerFrames[frame][2], this.playerFrames[frame][1], this.playerFrames[frame][2], this.playerFrames[frame][3], Graphics.BOTTOM | Graphics.LEFT);
            }
         }

         // Refilled on every blinking call, so damage taken during the blink has no lasting
         // effect.
         this.energy = 240;
         this.mana = 30;
         if (this.flashTimer >= 20) {
            this.flashTimer = 0;
            this.flashing = false;
         }
      } else if (!facingLeft) {
         LevelScene.drawFrameShorts(graphics, this.playerImage, x + this.drawOffsetX, y, this.playerFrames[frame], Graphics.BOTTOM | Graphics.LEFT);
      } else {
         LevelScene.drawSpriteRegion(graphics, this.playerImageFlipped, x + this.drawOffsetX, y, this.playerImageFlipped.getWidth() - this.playerFrames[frame][0] - this.playerFrames[frame][2], this.playerFrames[frame][1], this.playerFrames[frame][2], this.playerFrames[frame][3], Graphics.BOTTOM | Graphics.LEFT);
      }

   }

   /**
    * Draws an attack overlay at (x + attackOffsetX, y + attackOffsetY), mirroring the source
    * rectangle in the same way as drawFrame.
    */
   private void drawAttackFrame(Graphics graphics, int x, int y, int frame) {
      if (!facingLeft) {
         LevelScene.drawFrameShorts(graphics, this.playerImage, x + this.attackOffsetX, y + this.attackOffsetY, this.attackFrames[frame], Graphics.BOTTOM | Graphics.LEFT);
      } else {
         LevelScene.drawSpriteRegion(graphics, this.playerImageFlipped, x + this.attackOffsetX, y + this.attackOffsetY, this.playerImageFlipped.getWidth() - this.attackFrames[frame][0] - this.attackFrames[frame][2], this.attackFrames[frame][1], this.attackFrames[frame][2], this.attackFrames[frame][3], Graphics.BOTTOM | Graphics.LEFT);
      }

   }

   /**
    * Moves the projectile 16 pixels per update in its launch direction while cycling three frames,
    * and drops it once it is more than 240 pixels left or right of cameraX.
    */
   private void drawWave(Graphics graphics) {
      ++waveFrame;
      if (waveFrame > 2) {
         waveFrame = 0;
      }

      if (this.waveRight) {
         // The wave is drawn 12 pixels above waveY, which is the player's foot height at launch.
         LevelScene.drawFrameShorts(graphics, this.waveImage, this.waveX, this.waveY - 12, this.waveFrames[waveFrame], Graphics.BOTTOM | Graphics.LEFT);
         this.waveX = (short)(this.waveX + 16);
      } else {
         LevelScene.drawSpriteRegion(graphics, this.waveImageFlipped, this.waveX, this.waveY - 12, this.waveImageFlipped.getWidth() - this.waveFrames[waveFrame][0] - this.waveFrames[waveFrame][2], this.waveFrames[waveFrame][1], this.waveFrames[waveFrame][2], this.waveFrames[waveFrame][3], Graphics.BOTTOM | Graphics.LEFT);
         this.waveX = (short)(this.waveX - 16);
      }

      if (this.waveX < LevelScene.cameraX - 240 || this.waveX > LevelScene.cameraX + 240) {
         this.waveActive = false;
      }

   }

   /**
    * Every key release clears the single keyHeld flag, whichever key was pressed.
    */
   public final void onKeyRelease(int keyCode) {
      keyHeld = false;
   }

   /**
    * Most actions start only from idle (state 5), with frameIndex reset so the new animation
    * begins at frame 0. Key 4/6 and their negative codes can also steer a rise or fall. Every key,
    * even one with no action, sets keyHeld.
    */
   public final void onKeyPress(int keyCode) {
      keyHeld = true;
      switch (keyCode) {
         case -5:
         case Canvas.KEY_NUM5:
            if (this.state == 5) {
               // A press at combo count 3 still punches but clears the count without renewing the
               // window or queueing another count.
               if (this.comboCount == 3) {
                  frameIndex = 0;
                  this.state = 6;
                  this.comboCount = 0;
                  return;
               }

               // Opens a 10-update window and queues the count. update() then raises comboCount
               // before this punch's first movement step.
               this.comboTimer = 10;
               frameIndex = 0;
               this.state = 6;
               this.attackQueued = true;
               return;
            }
            break;
         case -4:
         case Canvas.KEY_NUM6:
            if (this.state == 5) {
               frameIndex = 0;
               this.state = 1;
            }

            // The frameIndex test always holds, so any press while rising or falling steers right
            // and ends autoMove.
            if ((this.state == 2 || this.state == 3) && (frameIndex < 9 || frameIndex > 0)) {
               this.autoMove = false;
               facingLeft = false;
               return;
            }
            break;
         case -3:
         case Canvas.KEY_NUM4:
            if (this.state == 5) {
               frameIndex = 0;
               this.state = 0;
            }

            if ((this.state == 2 || this.state == 3) && (frameIndex < 9 || frameIndex > 0)) {
               this.autoMove = false;
               facingLeft = true;
               return;
            }
            break;
         // Key 8 and its negative code have no action here beyond setting keyHeld.
         case -2:
         case Canvas.KEY_NUM8:
            return;
         case -1:
         case Canvas.KEY_NUM2:
            // A straight jump goes through the crouch state first. Since prevState is not 3, case
            // 13 then launches the rise.
            if (this.state == 5) {
               frameIndex = 0;
               this.state = 13;
               this.autoMove = true;
               return;
            }
            break;
         // Keys 1 and 3 skip the crouch and start a steered diagonal rise to the left or right at
         // once.
         case Canvas.KEY_NUM1:
            if (this.state == 5) {
               frameIndex = 0;
               facingLeft = true;
               this.state = 2;
               this.autoMove = false;
            }

            if (this.state != 2 && this.state == 3) {
               return;
            }
            break;
         case Canvas.KEY_NUM3:
            if (this.state == 5) {
               frameIndex = 0;
               facingLeft = false;
               this.state = 2;
               this.autoMove = false;
            }

            if (this.state != 2 && this.state == 3) {
               return;
            }
            break;
         case Canvas.KEY_NUM9:
            // The wave attack needs idle, no wave already in flight, and at least 5 mana, which it
            // spends. Starting from 30 that allows six waves before a refill.
            if (this.state == 5 && !this.waveActive && this.mana - 5 >= 0) {
               this.mana = (byte)(this.mana - 5);
               frameIndex = 0;
               this.state = 8;
            }
      }

   }
}
