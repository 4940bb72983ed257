/*
 * A level boss enemy whose behaviour is driven entirely by render, called once per game frame: it
 * first switches to the death state when health runs out, then lets updateMovement move the boss
 * during a burrow, then draws the sprite for the current state and advances the frame counter that
 * times each state. States cycle from idle to burrow, and a burrow ends in a close-range attack or
 * a shot whose bullet render keeps drawing and moving until it leaves the camera range. Sprites
 * come from frameRects, read directly for the left-facing sheet and mirrored across the sheet
 * width for the right-facing one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss
{

    /**
     * Gives access to the hero position and the shared random generator used to choose moves.
     */
    LevelScene  engine;
    Image       bossImage;
    Image       bossImageRight;
    Image       bulletImage;
    Image       bulletImageRight;
    /**
     * Static, so the flag is one value shared by every Boss instance.
     */
    static boolean         loaded           = false;
    /**
     * Each row is source x, y, width and height in the boss sheet, passed in that order to the
     * draw helpers; state code picks rows by index (0 idle, 6 burrowed, others from attackFrames
     * and chargeFrames).
     */
    short frameRects[][]    = { 
            {  0, 26, 38, 50 }, 
            { 38, 15, 37, 61 }, 
            { 75, 17, 42, 59 }, 
            {117, 47, 61, 29 }, 
            { 75, 17, 42, 59 }, 
            {221,  0, 32, 76 }, 
            {253, 38, 41, 38 }, 
            {294, 21, 54, 55 }, 
            {348, 18, 49, 56 }, 
            {397, 17, 43, 59 }, 
            {440, 27, 64, 49 }, 
            {504, 27, 50, 49 }
    };
    /**
     * Two animation frames of the bullet, toggled on each call to renderBullet.
     */
    short bulletFrameRects[][] = {
            {0,0,60,10},
            {60,0,57,10}
    };
            
    int health           = 700;
    byte frame            = 0;
    /**
     * State codes follow the case comments in render: 0 burrow, 1 attack, 2 idle, 3 death, 4
     * shoot.
     */
    byte state            = 2;
    short posX             = 300;
    short offsetX          = 0;
    short posY             = 192;
    /**
     * Bullet position and the flight flag are static, so all Boss instances share one bullet.
     */
    static   short bulletX;
    static   short bulletY;
    short bulletFrame;
    static   boolean bulletActive = false;
    byte hitWidth         = 0;
    byte hitHeight        = 0;
    boolean facingLeft     = false;
    boolean exploded       = false;
    /**
     * Maps each of the ten attack steps to a frameRects row; attack state indexes it with frame,
     * so frame must stay below its length.
     */
    byte attackFrames[]    = { 7, 7, 8, 8, 9, 9, 9, 10, 11, 11 };
    /**
     * Same role for the shoot state; the bullet is launched on step 3, whose row is 3.
     */
    byte chargeFrames[]    = { 1, 2, 3, 3, 0, 0, 0,  0,  0,  0 };

    public Boss(LevelScene engine)
    {
        this.engine = engine;
    }

    public final void reset(int level)
    {
        // Only level 3 has a boss, so other levels leave every field unchanged.
        if(level == 3)
        {
            loadImages();
            loaded       = false;
            exploded     = false;
            bulletActive = false;
            // Places the boss back on the ground line at posY 192 in the idle state with full
            // health.
            posX         = 1056;
            offsetX      = 0;
            posY         = 192;
            health       = 700;
            state        = 2;
        }
    }

    public final void loadImages()
    {
        bossImage        = LevelScene.loadImage("/pic/boss.png");
        bossImageRight   = LevelScene.loadImage("/pic/bossR.png");
        bulletImage      = LevelScene.loadImage("/pic/bo.png");
        bulletImageRight = LevelScene.loadImage("/pic/boR.png");
    }
 
    public final void updateMovement()
    {
            // Only the burrow state moves the boss here; every other state is positioned by render
            // alone.
            switch(state)
            {
                default:
                break;
                case(0): // burrow
                {
                    if(frame == 0)
                    {
                        Math.abs(engine.random.nextInt() % 240);
                    }
                    // Steps 0 to 9 rise 7 pixels each and steps 10 to 19 fall 7 each, so a full
                    // burrow of 20 steps moves posY by -70 then +70 and lands back where it
                    // started.
                    if(frame < 10)
                    {
                        // nextInt() % 5 lies between -4 and 4, so each step moves 3 to 11 pixels
                        // toward the facing side.
                        if(!facingLeft)
                            posX += 7 + engine.random.nextInt() % 5;
                        else
                            posX -= 7 + engine.random.nextInt() % 5;
                        posY -= 7;
                    }
                    else
                    {
                        if(!facingLeft)
                            posX += 7 + engine.random.nextInt() % 5;
                        else
                            posX -= 7 + engine.random.nextInt() % 5;
                        posY += 7;
                    }
                    // This runs before render increments frame, so the check first succeeds on
                    // step 19, after the last descent.
                    if(frame > 18)
                    {
                        frame = 0;
                        // Close range is measured from posX, so the reach differs by facing: under
                        // 35 pixels to the left, under 48 to the right.
                        if((facingLeft && Math.abs((engine.hero.posX) - posX) < 35) || (!facingLeft && Math.abs((engine.hero.posX) - posX) < 48))
                        {
                            state = 1;
                            break;
                        }
                        // A new shot is allowed only when no bullet is still in flight; otherwise
                        // the boss burrows again.
                        if(!bulletActive)
                            state = 4;
                        else
                            frame = -1; // render's increment starts the next burrow at frame 0
                    }
                }
                break;
            }
    }

    public final void render(Graphics g)
    {
        // The state != 3 guard makes this switch happen once, so the death animation's frame
        // counter is not reset on every call.
        if(health <= 0 && state != 3)
        {
            frame = 0;
            state = 3;
        }
            // Movement runs before drawing, and any state it changes is drawn in this same call
            // starting from frame 0.
            updateMovement();
            switch(state)
            {
                default:
                break;
                case(0): // burrowed
                {
                    if(!facingLeft)
                    {
                        // For the right-facing sheet the source x is width minus x minus w,
                        // mirroring the row; for row 6 {253, 38, 41, 38} that is width - 294.
                        LevelScene.drawSpriteRegion(g, bossImageRight, posX, posY, (bossImageRight.getWidth() - frameRects[6][0]- frameRects[6][2]), frameRects[6][1], frameRects[6][2], frameRects[6][3], Graphics.BOTTOM | Graphics.LEFT);
                    }
                    else
                    {
                        LevelScene.drawFrameShorts(g, bossImage, posX, posY, frameRects[6], Graphics.BOTTOM | Graphics.LEFT);
                    }
                frame++;
                }
                break;
                case(1): // attack 
                {
                    // The boss turns toward the hero every step of the attack, so the facing can
                    // flip mid-animation.
                    if(posX - (engine.hero.posX) > 0)
                    {
                        facingLeft = true;
                    }
                    else
                    {
                        facingLeft = false;
                    }
                    if(!facingLeft)
                    {
                        // Per-step x offsets realign sprites of different widths so the body stays
                        // in place; they differ by facing because the left-facing sheet is
                        // anchored at its left edge.
                        switch (frame)
                        {
                            case 0:
                            case 1:
                                offsetX = 0;
                                break;
                            case 2:
                            case 3:
                                offsetX = -12;
                                break;
                            case 4:
                            case 5:
                            case 6:
                                offsetX = -6;
                                break;
                            case 7:                                
                                offsetX = +2;
                                break;
                            case 8:
                            case 9:
                                offsetX = -12;
                                break;
                            default:
                                break;
                        }
                            LevelScene.drawSpriteRegion(g, bossImageRight, posX + offsetX, posY, (bossImageRight.getWidth() - frameRects[ attackFrames[frame] ][0]- frameRects[ attackFrames[frame] ][2]), frameRects[attackFrames[frame]][1], frameRects[attackFrames[frame]][2], frameRects[attackFrames[frame]][3], Graphics.BOTTOM | Graphics.LEFT);
                        
                    }                    
                    else
                    {
                        switch (frame)
                        {
                            case 0:
                            case 1:
                                offsetX = -16;
                                break;
                            case 2:
                            case 3:
                                offsetX = 0;
                                break;
                            case 4:
                            case 5:
                            case 6:                                
                                offsetX = 0;
                                break;
                            case 7:                                
                                offsetX = -28;
                                break;
                            case 8:
                            case 9:
                                offsetX = 0;
                                break;
                            default:
                                break;
                        }
                        LevelScene.drawFrameShorts(g, bossImage, posX + offsetX, posY, frameRects[attackFrames[frame]], Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // After all ten steps the attack restarts; nextInt() % 2 yields -1, 0 or 1, so
                    // only a positive odd value returns to idle.
                    if(++frame >= attackFrames.length)
                    {
                        frame = 0;
                        if( (engine.random.nextInt() % 2) == 1)
                        {
                            state = 2;
                        }
                    }
                }
                break;
                case(2): // idle
                {
                    if(posX - (engine.hero.posX) > 0)
                    {
                        facingLeft = true;
                    }
                    else
                    {
                        facingLeft = false;
                    }
                    // The hit box is set from row 0, giving 38 by 50 pixels, and only in the idle
                    // state.
                    hitWidth  = (byte) frameRects[0][2];
                    hitHeight = (byte) frameRects[0][3];
                    if(!facingLeft)
                        LevelScene.drawSpriteRegion(g, bossImageRight, posX, posY, (bossImageRight.getWidth() - frameRects[0][0]- frameRects[0][2]), frameRects[0][1], frameRects[0][2], frameRects[0][3], Graphics.BOTTOM | Graphics.LEFT);
                    else
                        LevelScene.drawFrameShorts(g, bossImage, posX, posY, frameRects[0], Graphics.BOTTOM | Graphics.LEFT);

                    // On leaving idle the boss starts a burrow at frame 0.
                    if(++frame > 12 + engine.random.nextInt())
                    {
                        frame = 0;
                        state = 0;
                    }
                }
                break;
                case(3): // death
                    {
                        // The idle sprite is kept on the ground line for the first five death
                        // steps, then only the effects remain.
                        if(frame < 5)
                        {
                            posY = 192;
                            if(!facingLeft)
                                LevelScene.drawSpriteRegion(g, bossImageRight, posX, posY, (bossImageRight.getWidth() - frameRects[0][0]- frameRects[0][2]), frameRects[0][1], frameRects[0][2], frameRects[0][3], Graphics.BOTTOM | Graphics.LEFT);
                            else
                                LevelScene.drawFrameShorts(g, bossImage, posX, posY, frameRects[0], Graphics.BOTTOM | Graphics.LEFT);
                        }
                        // Ten effects are spawned, one per step, each jittered by up to 9 pixels
                        // in x and y around the body.
                        if(frame < 10)
                            LevelScene.addEffect(posX + 10 + engine.random.nextInt() % 10, posY-15 + engine.random.nextInt() % 10);
                        // From step 10 on, exploded stays true for the rest of the level.
                        if(frame >= 10)
                        {
                            exploded = true;
                        }
                        frame++;
                        
                    }
                break;
                case(4): // shoot
                {
                    if(posX - (engine.hero.posX) > 0)
                    {
                        facingLeft = true;
                    }
                    else
                    {
                        facingLeft = false;
                    }
                    if(!facingLeft)
                    {
                        switch(frame)
                        {
                            case 0:
                                offsetX = 1;
                                break;
                            case 1:
                                offsetX = -4;
                                break;
                            case 2:
                            case 3:
                                offsetX = -3;
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                offsetX = 0;
                                break;
                            default:
                                break;
                        }
                        LevelScene.drawSpriteRegion(g, bossImageRight, posX + offsetX, posY, (bossImageRight.getWidth()- frameRects[ chargeFrames[frame] ][0]- frameRects[ chargeFrames[frame] ][2]), frameRects[chargeFrames[frame]][1], frameRects[chargeFrames[frame]][2], frameRects[chargeFrames[frame]][3], Graphics.BOTTOM | Graphics.LEFT);
                    }                    
                    else
                    {
                        switch(frame)
                        {
                            case 0:
                                offsetX = 0;
                                break;
                            case 1:
                                offsetX = 0;
                                break;
                            case 2:
                            case 3:
                                offsetX = -20;
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                offsetX = 0;
                                break;
                            default:
                                break;
                        }
                        LevelScene.drawFrameShorts(g, bossImage, posX + offsetX, posY, frameRects[chargeFrames[frame]], Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // Step 3 launches the bullet 80 pixels left of posX or 58 pixels right, on the
                    // ground line at y 192.
                    if(frame == 3)
                    {
                        bulletActive = true;
                        if(facingLeft)
                        {
                            bulletX = posX;
                            bulletX-=80;
                        }
                        else
                        {
                            bulletX = posX;
                            bulletX += 58;                            
                        }
                        bulletY = 192;
                    }
                    // Like the attack, the shot repeats unless a positive odd random value sends
                    // the boss back to idle.
                    if(++frame >= chargeFrames.length)
                    {
                        frame = 0;
                        if( (engine.random.nextInt() % 2) == 1)
                        {
                            state = 2;
                        }
                    }
                }
                break;
            }
            // The bullet is drawn after the boss in every state, including death, while it is in
            // flight.
            if (bulletActive)
            {
                renderBullet(g);
            }
    }
    
    private void renderBullet(Graphics g)
    {
        // bulletFrame alternates 0, 1, 0, 1 on successive calls.
        bulletFrame++;
        if(bulletFrame > 1)
            bulletFrame = 0;
            // The bullet's direction follows the boss's current facing at each call, and it moves
            // 16 pixels after being drawn.
            if(!facingLeft)
            {
                LevelScene.drawSpriteRegion(g, bulletImageRight, bulletX, bulletY, (bulletImageRight.getWidth()- bulletFrameRects[bulletFrame][0]- bulletFrameRects[bulletFrame][2]), bulletFrameRects[bulletFrame][1], bulletFrameRects[bulletFrame][2], bulletFrameRects[bulletFrame][3], Graphics.BOTTOM | Graphics.LEFT);
                bulletX += 16;            
            }
            else
            {
                LevelScene.drawFrameShorts(g, bulletImage, bulletX, bulletY, bulletFrameRects[bulletFrame], Graphics.BOTTOM | Graphics.LEFT);
                bulletX -= 16;        
            }        
            
        // Flight ends once the bullet is more than 240 pixels from cameraX on either side, which
        // lets the shoot state fire again.
        if (bulletX < LevelScene.cameraX - 240 || bulletX > LevelScene.cameraX + 240)
        {
            bulletActive = false;
        }                
    }
}
