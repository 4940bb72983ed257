/*
 * Runs the game's front end on one 240x320 full-screen canvas as a state machine keyed by the
 * static byte state: paint draws the screen for the current state and advances that screen's
 * counters, and keyPressed moves between states on input. Every screen is driven only by repaint
 * calls, so per-frame counters such as index, animCounter and cursorFrame act as timers, and most
 * screens end by zeroing index and assigning a new state. The usual path runs splash (0), title
 * (4), level title (19), a one-time intro (1), opening wipe (13), play (9), then closing wipe
 * (12), which picks the next level title, game over (10) or the ending scroll (21). During play
 * LevelScene draws each frame and its hero receives the key events, while the in-game menu (5),
 * pause (18), help (7) and about (8) return to play or the title depending on returnToMenu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {

    /**
     * Created once in the constructor and reused for every level; reset and loadLevel prepare it
     * rather than building a new one.
     */
    LevelScene game;
    /**
     * Current screen id; paint and keyPressed both switch on it, so assigning it anywhere changes
     * what the next repaint draws.
     */
    protected static byte state;
    /**
     * Counts only frames rendered in play state 9; it is increased after each game.render and is
     * not reset here.
     */
    public static long tick;
    /**
     * Zero-based level; drawTransitionOut raises it only while it is below 3, so it stays in 0..3,
     * matching the four cases in drawLevelTitle, and each return to the title sets it back to 0.
     */
    public static byte level;
    /**
     * Flipped every frame by drawMenu, but set in a two-on, four-off pattern by drawCursorBlink,
     * so the two screens share it with different rhythms.
     */
    private boolean cursorBlink;
    private Image splashImage;
    private Image stoneImage;
    private Image logoImage;
    private Image logoLeftImage;
    private Image logoRightImage;
    private Image cursorLeftImage;
    private Image cursorRightImage;
    private Image animFrame1;
    private Image animFrame2;
    private Image animFrame3;
    private Image playerImage;
    /**
     * Reused by almost every screen: menu selection on the title and in-game menu, page number in
     * help, and frame counter or scroll offset elsewhere; screens zero it when they hand over,
     * because the next screen reads it from 0.
     */
    public short index = 0;
    /**
     * Runs 1 to 6 in drawCursorBlink, then wraps to 0.
     */
    public byte cursorFrame = 0;
    int scrollX = 0;
    /**
     * Falls by 5 per title frame from 0 to -190 and is never raised again, so the logo halves
     * slide apart only on the first title visit.
     */
    int logoOffset = 0;
    String[] endingLines;
    /**
     * Computed in drawHelp on each frame; keyPressed uses it to stop paging at the last page.
     */
    int helpPageCount;
    /**
     * Intro frame counter; in the last intro stage it instead selects which 38-pixel column of the
     * player strip is shown.
     */
    public short animCounter = 0;
    /**
     * Intro stage 0, 1 or 2; it is never reset, so once the intro has finished it cannot replay.
     */
    public short introStage = 0;
    public byte animTick = 0;
    /**
     * Stays true until the intro's last stage completes, so drawLevelTitle sends only the first
     * level-0 start through the intro.
     */
    private boolean introPending = true;
    /**
     * Shared by the title and the in-game menu; every confirm key sets it to null so the next
     * screen builds its own labels.
     */
    String[] menuItems;
    /**
     * True after play is left with -6; help and about then return to the in-game menu instead of
     * the title, and drawTitle clears it on every frame.
     */
    boolean returnToMenu = false;
    String[] aboutLines;

    static {
        state = 0;
        tick = 0L;
        level = 0;
    }

    public MainCanvas() {
        // Full-screen mode gives the drawing code the whole display; every coordinate in this
        // class assumes a 240x320 area.
        setFullScreenMode(true);
        game = new LevelScene(this);
    }

    /**
     * Drops references to the menu and intro images so they can be collected; play calls it on
     * every frame, and each draw method reloads its images when it finds them null.
     */
    public final void releaseImages() {
        splashImage = null;
        stoneImage = null;
        logoImage = null;
        logoLeftImage = null;
        logoRightImage = null;
        cursorLeftImage = null;
        cursorRightImage = null;
        animFrame1 = null;
        animFrame2 = null;
        animFrame3 = null;
    }

    /**
     * When the platform hides the canvas during play, the game switches to the pause screen
     * instead of running on unseen.
     */
    public final void hideNotify() {
        if (state == 9) {
            state = 18;
        }
    }

    /**
     * Left empty, so a hidden game stays paused until -7 is pressed in state 18.
     */
    public final void showNotify() {
    }

    /**
     * Scrolls the ending lines up from the bottom by 3 pixels a frame, then releases the tiles and
     * returns to the title at level 0.
     */
    private void drawGameEnd(Graphics g) {
        try {
            g.setColor(0x2cf2bc);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Built once on first use and kept for later endings.
            if (endingLines == null) {
                endingLines = (new String[]{
                    "      \u041a\u043E\u043D\u0435\u0446 \u0438\u0433\u0440\u044B     ", "", "", "", "",
                    "", "", " ", "", "", "...... "
                });
            }
            // Line i sits at y = 300 - index + 20i; with 11 lines this holds until index reaches
            // 520, and since index steps by 3 the last drawn frame has index 519, so the scroll
            // takes 174 frames.
            if (300 - index + endingLines.length * 20 > 0) {
                for (int i = 0; i < endingLines.length; i++) {
                    g.setColor(0x2cf2bc);
                    g.drawString(endingLines[i], 120, 300 - index + i * 20, Graphics.TOP | Graphics.HCENTER);
                }

                index += 3;
            } else {
                level = 0;
                index = 0;
                game.tilemapRenderer.release();
                state = 4;
            }
            // A black strip over the top 30 pixels, drawn after the text, hides lines as they
            // scroll into it.
            g.setColor(0);
            g.fillRect(0, 0, 240, 30);
        } catch (Exception exception) {
            System.out.println("drawGameEnd is err!!!");
        }
    }

    // Draws the screen belonging to the current state.
    protected final void paint(Graphics graphics) {
        // States without a case here draw nothing, leaving the previous picture.
        switch (state) {
            case 0:
                clearScreen(graphics);
                drawSplash(graphics);
                return;

            case 1:
                clearScreen(graphics);
                drawIntro(graphics);
                return;

            case 4:
                clearScreen(graphics);
                drawTitle(graphics);
                drawCursorBlink(graphics);
                return;

            case 5:
                clearScreen(graphics);
                drawMenu(graphics);
                return;

            case 7:
                clearScreen(graphics);
                drawHelp(graphics);
                return;

            case 8:
                clearScreen(graphics);
                drawAbout(graphics);
                return;

            case 9:
                // Menu and intro images are released during play so their memory is free for the
                // level.
                releaseImages();
                game.render(graphics);
                tick++;
                return;

            case 10:
                clearScreen(graphics);
                drawGameOver(graphics);
                return;

            case 12:
                // The wipes skip clearScreen; the closing wipe draws its bars over what is already
                // on the canvas, and the opening wipe redraws the tiles itself.
                drawTransitionOut(graphics);
                return;

            case 13:
                drawTransitionIn(graphics);
                return;

            case 18:
                // Drawn without clearing, so the label appears over the last game frame.
                drawOutlinedText(graphics, "\u041F\u0430\u0443\u0437\u0430", 120, 160);
                return;

            case 19:
                clearScreen(graphics);
                drawLevelTitle(graphics);
                return;

            case 20:
                clearScreen(graphics);
                drawFarewell(graphics);
                return;

            case 21:
                clearScreen(graphics);
                drawGameEnd(graphics);
                return;
        }
    }

    /**
     * Input depends on the screen: menus move a selection held in index and confirm it, help pages
     * through index, and play forwards every key to the hero before checking the menu and pause
     * keys.
     */
    public final void keyPressed(int keyCode) {
        switch (state) {
            case 4:
                switch (keyCode) {
                    default:
                        break;
                    case -6:
                    case -5:
                        // Cleared before the choice so whichever screen comes next rebuilds its
                        // own labels.
                        menuItems = null;
                        switch (index) {
                            case 0:
                                releaseImages();
                                state = 19;
                                // A fresh start at level 0 gets 3 lives; starting from any other
                                // level gives only 1.
                                if (level == 0) {
                                    game.hero.lives = 3;
                                } else {
                                    game.hero.lives = 1;
                                }
                                break;

                            case 1:
                                index = 0;
                                state = 7;
                                break;

                            case 2:
                                state = 8;
                                break;

                            case 3:
                                state = 20;
                                break;

                            default:
                                index = 0;
                                break;
                        }
                        break;

                    case -4:
                        // Selection wraps around the four entries: from 3 the next is 0, and from
                        // 0 the previous is 3.
                        index = index + 1 > 3 ? (short) 0 : (short) (index + 1);
                        break;

                    case -3:
                        index = index - 1 < 0 ? (short) 3 : (short) (index - 1);
                        break;
                }
                break;

            case 5:
                switch (keyCode) {
                    case -6:
                    case -5:
                        menuItems = null;
                        switch (index) {
                            case 0:
                                index = 0;
                                state = 9;
                                break;

                            case 1:
                                index = 0;
                                state = 7;
                                break;

                            case 2:
                                index = 0;
                                // Going back to the title clears the camera and the scene so a
                                // later start begins at level 0 from scratch.
                                LevelScene.cameraX = 0;
                                LevelScene.cameraY = 0;
                                game.reset();
                                state = 4;
                                level = 0;
                                break;

                            case 3:
                                state = 20;
                                break;
                        }
                        break;

                    case -1:
                        // The in-game menu lists its entries vertically, so -1 and -2 move the
                        // selection instead of the -3 and -4 used on the title.
                        index = index - 1 < 0 ? (short) 3 : (short) (index - 1);
                        break;

                    case -2:
                        index = index + 1 > 3 ? (short) 0 : (short) (index + 1);
                        break;
                }
                break;

            case 7:
                switch (keyCode) {
                    case -7:
                    case -6:
                        menuItems = null;
                        index = 0;
                        // Help was opened from the in-game menu only when returnToMenu is set;
                        // otherwise it came from the title.
                        if (returnToMenu) {
                            state = 5;
                            break;
                        }
                        state = 4;
                        break;

                    case -3:
                        if (index > 0) {
                            index--;
                        }
                        break;

                    case -4:
                        if (index < helpPageCount - 1) {
                            index++;
                        }
                        break;
                }
                break;

            case 8:
                switch (keyCode) {
                    case -7:
                    case -6:
                        if (returnToMenu) {
                            state = 5;
                        } else {
                            state = 4;
                        }
                        index = 0;
                        break;
                }
                break;

            case 9:
                // The hero sees every key, including -6 and -7, before they change the state.
                game.hero.onKeyPress(keyCode);
                switch (keyCode) {
                    case -6:
                        returnToMenu = true;
                        state = 5;
                        break;

                    case -7:
                        state = 18;
                        break;
                }
                break;

            case 10:
                switch (keyCode) {
                    case -6:
                        // Lets the player skip the game-over message, doing the same reset
                        // drawGameOver does when it times out.
                        index = 0;
                        returnToMenu = false;
                        state = 4;
                        level = 0;
                        break;
                }
                break;

            case 18:
                switch (keyCode) {
                    case -7:
                        state = 9;
                        break;
                }
                break;
        }
    }

    /**
     * Clears Player.keyHeld on every release in any state, but passes the key on only during play.
     */
    public final void keyReleased(int keyCode) {
        Player.keyHeld = false;
        if (state == 9) {
            game.hero.onKeyRelease(keyCode);
        }
    }

    /**
     * Plays the three-stage intro once before the first level: a tall image scrolls up, a second
     * image rises into the window, then the player sprite runs across, after which the opening
     * wipe starts.
     */
    public final void drawIntro(Graphics g) {
        // Images load only when all three frames are null, which holds on entry because
        // releaseImages ran when play was chosen.
        if (animFrame1 == null && animFrame2 == null && animFrame3 == null) {
            animFrame1 = LevelScene.loadImage("/pic/donghua1.png");
            animFrame2 = LevelScene.loadImage("/pic/donghua2.png");
            animFrame3 = LevelScene.loadImage("/pic/donghua3.png");
            playerImage = LevelScene.loadImage("/pic/player.png");
        }
        if (introStage == 0) {
            // Stage 0: the counter rises by 2 for 150 frames, moving the image from y 94 to y -204
            // inside the window from y 96 to y 224.
            if (animCounter < 300) {
                animCounter += 2;
                g.setClip(0, 96, 240, 128);
                g.drawImage(animFrame1, 0, 96 - animCounter, 0);
                return;
            }
            g.setClip(0, 96, 240, 128);
            g.drawImage(animFrame1, 0, -204, 0);
            introStage = 1;
            animCounter = 0;
            return;
        }
        // Stage 1: counter values 1 to 89 raise the second image from y 223 to y 135, values 90 to
        // 99 hold it at y 134, and at 100 stage 2 begins.
        if (introStage == 1) {
            g.setClip(0, 96, 240, 128);
            g.drawImage(animFrame1, 0, -204, 0);
            animCounter++;
            if (animCounter < 90) {
                g.setClip(0, 96, 240, 128);
                g.drawImage(animFrame3, 120 - animFrame3.getWidth() / 2, 224 - animCounter, 0);
                return;
            }
            if (animCounter < 100) {
                g.setClip(0, 96, 240, 130);
                g.drawImage(animFrame3, 120 - animFrame3.getWidth() / 2, 134, 0);
                return;
            }
            introStage = 2;
            animCounter = 0;
            return;
        }
        if (introStage == 2) {
            animFrame1 = null;
            animFrame3 = null;
            g.setClip(0, 96, 240, 128);
            g.drawImage(animFrame2, 0, 96, 0);
            // index rises by 5 a frame from 0 to 195, so the sprite walks right for 39 frames; the
            // next frame sees 195, passes the 190 test and finishes the intro.
            if (index <= 190) {
                index += 5;
                g.setClip(0 + index, 160, 38, 49);
                // The strip is shifted left by animCounter * 38 so that column's frame falls
                // inside the 38x49 clip at x = index.
                g.drawImage(playerImage, 0 - animCounter * 38 + index, 160, 0);
            } else {
                state = 13;
                index = 0;
                animCounter = 0;
                animFrame2 = null;
                playerImage = null;
                introPending = false;
            }
            // animTick delays the sprite frame change to every second repaint, cycling animCounter
            // through 0, 1, 2, 3.
            if (animTick < 1) {
                animTick++;
                return;
            }
            if (animCounter < 3) {
                animCounter++;
            } else {
                animCounter = 0;
            }
            animTick = 0;
        }
    }

    /**
     * Shows the first splash image for index 1 to 9; on the frame index reaches 10 the second
     * image loads, is shown up to index 25, and the title follows.
     */
    private void drawSplash(Graphics g) {
        if (index == 0) {
            splashImage = LevelScene.loadImage("/pic/sp1.png");
        }
        // Each call increments index before testing, so the first image is drawn on 9 frames.
        if (++index < 10) {
            LevelScene.drawSprite(g, splashImage, (240 - splashImage.getWidth()) / 2, (320 - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (index == 10) {
            splashImage = null;
            splashImage = LevelScene.loadImage("/pic/sp2.png");
        }
        // The second image is drawn on 15 frames, the last one by the else branch just before
        // switching to the title.
        if (++index < 25) {
            LevelScene.drawSprite(g, splashImage, (240 - splashImage.getWidth()) / 2, (320 - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            return;
        } else {
            LevelScene.drawSprite(g, splashImage, (240 - splashImage.getWidth()) / 2, (320 - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            splashImage = null;
            state = 4;
            index = 0;
            return;
        }
    }

    /**
     * Shows a farewell message for 15 frames, then ends the MIDlet.
     */
    private void drawFarewell(Graphics g) {
        if (++index > 15) {
            GameMIDlet.quit();
            return;
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawOutlinedText(g, "\u0414\u0430\u0432\u0430\u0439 \u0434\u043E \u0441\u0432\u0438\u0434\u0430\u043D\u0438\u044F!", 120, 160);
    }

    /**
     * Shows the level name for five frames and loads the level while it is on screen, then goes to
     * the intro or straight to the opening wipe.
     */
    private void drawLevelTitle(Graphics g) {
        // index is 0 on entry, so loading happens on the second frame, after the title has already
        // been painted once.
        if (index == 1) {
            game.loadLevel(level);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (++index > 5) {
            index = 0;
            // Only the first level-0 start goes through the intro; later starts and higher levels
            // go straight to the wipe.
            if (level == 0 && introPending) {
                state = 1;
                return;
            }
            state = 13;
            return;
        }
        switch (level) {
            case 0:
                drawOutlinedText(g, "\u0423\u0440\u043E\u0432\u0435\u043D\u044C 1 ", 120, 160);
                return;

            case 1:
                drawOutlinedText(g, "\u0423\u0440\u043E\u0432\u0435\u043D\u044C 2", 120, 160);
                return;

            case 2:
                drawOutlinedText(g, "\u0423\u0440\u043E\u0432\u0435\u043D\u044C 3", 120, 160);
                return;

            case 3:
                drawOutlinedText(g, "\u0423\u0440\u043E\u0432\u0435\u043D\u044C 4", 120, 160);
                break;
        }
    }

    /**
     * Draws the in-game menu: four entries 20 pixels apart and a pair of cursors framing the
     * selected one.
     */
    private void drawMenu(Graphics g) {
        if (menuItems == null) {
            menuItems = (new String[]{
                "\u041F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C", "\u041F\u043E\u043C\u043E\u0449\u044C", "\u0412 \u043C\u0435\u043D\u044E", "\u0412\u044B\u0445\u043E\u0434"
            });
        }
        g.setColor(0x215391);
        g.drawLine(0, 299, 240, 299);
        g.drawLine(0, 297, 240, 297);
        g.setColor(0x719ace);
        g.drawLine(0, 296, 240, 296);
        g.drawLine(0, 300, 240, 300);
        if (cursorLeftImage == null) {
            try {
                cursorLeftImage = Image.createImage("/pic/cursor1.png");
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        if (cursorRightImage == null) {
            try {
                cursorRightImage = Image.createImage("/pic/cursor2.png");
            } catch (IOException ioexception1) {
                ioexception1.printStackTrace();
            }
        }
        // Toggling every frame moves each cursor in and out by one pixel.
        cursorBlink = !cursorBlink;
        if (cursorBlink) {
            // Cursors sit at 73 + 20 * index, two pixels above the matching entry's 75 + 20 * i.
            LevelScene.drawSprite(g, cursorLeftImage, 62, 73 + 20 * index, Graphics.TOP | Graphics.LEFT);
            LevelScene.drawSprite(g, cursorRightImage, 163, 73 + 20 * index, Graphics.TOP | Graphics.LEFT);
        } else {
            LevelScene.drawSprite(g, cursorLeftImage, 63, 73 + 20 * index, Graphics.TOP | Graphics.LEFT);
            LevelScene.drawSprite(g, cursorRightImage, 162, 73 + 20 * index, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < menuItems.length; i++) {
            drawOutlinedText(g, menuItems[i], 120, 75 + 20 * i);
        }

    }

    /**
     * Draws the title screen: a logo whose two halves slide outward while only the selected
     * entry's label is shown near the bottom.
     */
    private void drawTitle(Graphics g) {
        // Any visit to the title ends the in-game context, so help and about entered from here
        // return to the title.
        returnToMenu = false;
        if (state == 4) {
            LevelScene.cameraX = 0;
            LevelScene.cameraY = 0;
        }
        if (menuItems == null) {
            menuItems = (new String[]{
                state == 5 ? "Continue" : "\u0418\u0433\u0440\u0430\u0442\u044C", "\u041F\u043E\u043C\u043E\u0449\u044C", state == 5 ? "BackMenu" : "\u041E\u0431 \u0438\u0433\u0440\u0435", "\u0412\u044B\u0445\u043E\u0434"
            });
        }
        if (stoneImage == null) {
            stoneImage = LevelScene.loadImage("/pic/stone.png");
        }
        if (logoImage == null) {
            logoImage = LevelScene.loadImage("/pic/logo1.png");
        }
        if (logoLeftImage == null) {
            logoLeftImage = LevelScene.loadImage("/pic/logo0_1.png");
        }
        if (logoRightImage == null) {
            logoRightImage = LevelScene.loadImage("/pic/logo0_2.png");
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (scrollX < -240) {
            scrollX = 0;
        }
        LevelScene.drawSpriteRegion(g, logoImage, 0, 320, 0, 0, 240, 320, Graphics.BOTTOM | Graphics.LEFT);
        // The left half moves right from x 120 to 310 and the right half left from x 0 to -190,
        // taking 38 frames.
        if (logoOffset >= -185) {
            logoOffset -= 5;
        }
        LevelScene.drawSpriteRegion(g, logoLeftImage, 120 - logoOffset, 0, 0, 0, 240, 320, Graphics.TOP | Graphics.LEFT);
        LevelScene.drawSpriteRegion(g, logoRightImage, 0 + logoOffset, 0, 0, 0, 240, 320, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // index is 0 to 3, kept in range by the wrap in keyPressed.
        drawOutlinedText(g, menuItems[index], 120, 300);
    }

    /**
     * Shows the help lines six to a page, with arrows marking pages before and after the current
     * one.
     */
    private void drawHelp(Graphics g) {
        String[] helpLines = {
            "", "", "\u041F\u0435\u0440\u0435\u0432\u043E\u0434 \u043D\u0430 \u0440\u0443\u0441\u0441\u043A\u0438\u0439 \u043E\u0442 ", "TranslatorOne & TranslatorTwo", "", " ",
            "\u0421\u0432\u044F\u0437\u044C \u0441 \u043F\u0435\u0440\u0435\u0432\u043E\u0434\u0447\u0438\u043A\u0430\u043C\u0438 -", "TranslatorOne:", "translator.one@mail.example", "TranslatorTwo: ", "translator.two@mail.example", "", "......", "", "9 - \u041E\u0440\u0443\u0436\u0438\u0435", "4 - \u0412\u043B\u0435\u0432\u043E",
            "6 - \u0412\u043F\u0440\u0430\u0432\u043E", "1/3 - \u041F\u0440\u044B\u0436\u043E\u043A", "\u041E\u0434\u0438\u043D \u0441 \u0434\u0443\u0445\u043E\u0432 \u043D\u0430\u0440\u0443\u0448\u0438\u043B", "\u043C\u0438\u0440\u043E\u0432\u043E\u0439 \u0431\u0430\u043B\u0430\u043D\u0441. \u0410\u0440\u044C\u0435 \u0431\u044B\u043B\u043E  ", "\u043F\u0440\u0438\u043A\u0430\u0437\u0430\u043D\u043E \u0438\u0437\u0431\u0430\u0432\u0438\u0442\u044C\u0441\u044F \u043E\u0442 \u043D\u0435\u0433\u043E. ", "\u041F\u043E\u043C\u043E\u0433\u0438\u0442\u0435 ,\u043D\u0430\u043A\u043E\u043D\u0435\u0446, \u0410\u0440\u044C\u0435 ", "\u0443\u043D\u0438\u0447\u0442\u043E\u0436\u0438\u0442\u044C \u0435\u0433\u043E!", "", "", "",
            "\u0421\u043F\u0430\u0441\u0438\u0431\u043E forum.example ", "\u0437\u0430 \u043F\u043E\u0434\u0434\u0435\u0440\u0436\u043A\u0443!", "", "", "", "\u0421\u043F\u0430\u0441\u0438\u0431\u043E HelperOne \u0437\u0430 \u043E\u0431\u0443\u0447\u0435\u043D\u0438\u0435.", "", "", "", "", "", "\u0421\u043F\u0430\u0441\u0438\u0431\u043E HelperTwo \u0437\u0430 \u0438\u0433\u0440\u0443.", "", " ", "", ""
        };
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Rounds up to whole pages of six; the 42 lines give (41 / 6) + 1 = 7 pages.
        helpPageCount = (helpLines.length - 1) / 6 + 1;
        // Folds an out-of-range page back into range, e.g. 7 becomes (7 + 7) % 7 = 0 and -1
        // becomes 6.
        if (index >= helpPageCount || index < 0) {
            index = (short) ((index + helpPageCount) % helpPageCount);
        }
        int i = index * 6;
        drawText(g, "\u041F\u043E\u043C\u043E\u0449\u044C", 120, 20);
        g.setColor(0x719ace);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The length test keeps the last page from reading past the array when the count is not a
        // multiple of six.
        for (int i1 = 0; i1 < 6 && (i + i1) < helpLines.length; i1++) {
            g.drawString(helpLines[i + i1], 120, 45 + i1 * 20, Graphics.TOP | Graphics.HCENTER);
        }

        // Both arrows are anchored at x 120, one right-aligned and one left-aligned, so they sit
        // on either side of the centre.
        if (index != 0) {
            g.drawString("<<", 120, 190, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (index != helpPageCount - 1) {
            g.drawString(">>", 120, 190, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Blinks the two title cursors beside the selected label.
     */
    private void drawCursorBlink(Graphics g) {
        if (cursorLeftImage == null) {
            try {
                cursorLeftImage = Image.createImage("/pic/cursor1.png");
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        if (cursorRightImage == null) {
            try {
                cursorRightImage = Image.createImage("/pic/cursor2.png");
            } catch (IOException ioexception1) {
                ioexception1.printStackTrace();
            }
        }
        // Values 1 and 2 show the cursors, 3 to 5 hide them, and 6 wraps to 0 while they stay
        // hidden, so they are visible two frames out of six.
        cursorFrame++;
        if (cursorFrame < 3) {
            cursorBlink = true;
        } else if (cursorFrame < 6) {
            cursorBlink = false;
        } else {
            cursorFrame = 0;
        }
        if (cursorBlink) {
            g.drawImage(cursorLeftImage, 80, 298, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(cursorRightImage, 160, 298, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawAbout(Graphics g) {
        if (aboutLines == null) {
            aboutLines = (new String[]{
                "\u0420\u0430\u0437\u0440\u0430\u0431\u043E\u0442\u0447\u0438\u043A:", "My Web", "\u041D\u043E\u043C\u0435\u0440 \u0438 E-mail:", "000-00000000", "service@developer.example"
            });
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawText(g, "\u041E\u0431 \u0438\u0433\u0440\u0435", 120, 20);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < aboutLines.length; i++) {
            drawText(g, aboutLines[i], 120, 60 + i * 20);
        }

    }

    /**
     * Shows the game-over message for 10 frames, then returns to the title at level 0.
     */
    private void drawGameOver(Graphics g) {
        if (++index > 10) {
            index = 0;
            returnToMenu = false;
            state = 4;
            level = 0;
            return;
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawOutlinedText(g, "\u041A\u043E\u043D\u0435\u0446 \u0438\u0433\u0440\u044B!", 120, 160);
    }

    /**
     * The splash screen has a white background; all others are black.
     */
    public final void clearScreen(Graphics g) {
        if (state == 0) {
            g.setColor(0xffffff);
        } else {
            g.setColor(0);
        }
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Closes the screen with black bars and stripes, then chooses what follows from the hero's
     * state and the level.
     */
    private void drawTransitionOut(Graphics g) {
        // The tiles are released on the first frame because this wipe draws only bars.
        if (index == 0) {
            game.tilemapRenderer.release();
        }
        g.setColor(0);
        // For index 0 to 22 the bars grow by 9 pixels a frame; at 22 the top one covers y -104 to
        // 94, the bottom one starts at y 226, and the stripes reach 198 pixels.
        if (index < 23) {
            g.fillRect(0, -104, 240, index * 9);
            g.fillRect(0, 424 - index * 9, 240, 320);
            for (int i = 0; i < 240; i += 2) {
                g.drawLine(i, 0, i, index * 9);
                g.drawLine(i + 1, 320, i + 1, 320 - index * 9);
            }

        } else {
            index = 0;
            // With energy and a life left the next level title follows, or the ending after level
            // 3; otherwise the boss flag is cleared and game over is shown.
            if (game.hero.energy > 0 && game.hero.lives > 0) {
                if (level < 3) {
                    System.gc();
                    level++;
                    state = 19;
                } else {
                    state = 21;
                }
            } else {
                Boss.loaded = false;
                state = 10;
            }
            return;
        }
        index++;
    }

    /**
     * Opens the screen on the loaded level by drawing the tiles and shrinking the black bars from
     * the middle outward.
     */
    private void drawTransitionIn(Graphics g) {
        // Drawing is shifted by the camera, so the bars are placed at camera coordinates to land
        // on the screen.
        g.translate(-LevelScene.cameraX, -LevelScene.cameraY);
        game.tilemapRenderer.drawTiles(g);
        g.setColor(0);
        // Each bar is 160 - 9 * index pixels high: 160 at index 0, 7 at index 17, and negative
        // from index 18 on, when it no longer covers anything.
        if (index < 20) {
            g.fillRect(LevelScene.cameraX, LevelScene.cameraY, 240, 160 - index * 9);
            g.fillRect(LevelScene.cameraX, LevelScene.cameraY + 160 + index * 9, 240, 160 - index * 9);
            for (int i = 0; i < 240; i += 2) {
                g.drawLine(LevelScene.cameraX + i, LevelScene.cameraY + index * 9, LevelScene.cameraX + i, LevelScene.cameraY + 320);
                g.drawLine(LevelScene.cameraX + i + 1, LevelScene.cameraY, LevelScene.cameraX + i + 1, LevelScene.cameraY + 320 - index * 9);
            }

        }
        index++;
        // index 20 draws the tiles alone, and the following increment to 21 starts play.
        if (index == 21) {
            state = 9;
            index = 0;
        }
    }

    /**
     * Draws a single centred line in the light blue menu colour, leaving that colour set.
     */
    public static final void drawText(Graphics g, String text, int x, int y) {
        g.setColor(0x719ace);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Fakes an outline by drawing the text four times 2 pixels off in light blue, four times 1
     * pixel off in dark blue, then once in white on top.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y) {
        g.setColor(0x719ace);
        g.drawString(text, x - 2, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x + 2, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x, y - 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x, y + 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x215391);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffffff);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }
}
