/*
 * Loads one stage of a tile-based level, picked by MainCanvas.level, and draws it frame by frame.
 * loadStage fills the tile map, tile images, decoration positions, moving effects, coins and the
 * tile-cycle list for that stage, and the draw methods read and update that state on each call.
 * drawTiles walks a 14-by-14 block of map cells starting at the cell under the camera. For each
 * visible cell it lets updateTile swap in an animated tile id, draws it, then puts the original id
 * back. drawMovers, drawCoins and drawBackground each move their animation on by one step per
 * call, so the call rate sets their speed. loadStage must run before any draw method, and release
 * drops what it loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageRenderer {
    LevelScene game;
    /**
     * Map in row-major order, one byte per cell; a cell's index is row * stageSizes[level][1] +
     * column. The value -1 marks an empty cell, and any other value indexes tileImages.
     */
    byte[] tiles;
    /**
     * One {x, y, width, height} rectangle per decoration group. Its length sets how many groups
     * spritePositions gets, and drawTiles reads the width and height of entry 0.
     */
    byte[][] clipRects;
    /**
     * spritePositions[group][n] is the {x, y} bottom-left anchor of one decoration, drawn with
     * decorImages[group].
     */
    short[][][] spritePositions;
    // {x, y, animation step}
    short[][] coins;
    public Image background, stone, stoneAlt;
    /**
     * Stone layer x position; drawBackground recomputes it from cameraX on every call, so values
     * set in loadStage are overwritten on the first frame.
     */
    int scrollX = 0;
    /**
     * Cycles 0..5: values 0 to 2 draw stone and 3 to 5 draw stoneAlt, so each image stays for
     * three calls.
     */
    public int stoneFrame = 0;
    
    /**
     * Per-stage source images, held only while selectElements copies them into tileImages.
     */
    public Image elements0[], elements1[], elements2[], elements3[];
    /**
     * Image drawn at each mover's current position by drawMovers.
     */
    public Image effectImage;
    Image toolsImage;
    // {axis (0 = moves along y, 1 = moves along x), fixed coordinate, min, max, current, direction (1 = increasing)}
    short[][] movers;
    /**
     * tileImages is indexed by tile id from the map; decorImages is indexed by decoration group.
     */
    Image tileImages[], decorImages[];
    /**
     * Cell size in pixels, used both to find the camera's cell and to turn a cell index back into
     * pixels.
     */
    public static byte tileWidth = 24, tileHeight = 24;
    /**
     * Per stage {rows, columns}. The product is the byte count loadMap reads, and the column count
     * is the row stride of tiles; for stage 0 that is 27 * 160 = 4320 bytes.
     */
    public static short[][] stageSizes = {
        { 27, 160 },
        { 10, 150 },
        { 15, 200 },
        { 10, 50 }
    };

    /**
     * Source rectangles {x, y, width, height} inside toolsImage for the coin frames; frameSequence
     * values index these rows.
     */
    byte frameRects[][] = {
      {0, 0, 43, 96},
        {43, 0, 43, 73},
        {86, 0, 43, 53},
        {86, 53, 43, 38},
    };

    /**
     * Coin animation: a coin's step (0..21) picks an entry here, and the entry picks a row of
     * frameRects.
     */
    byte frameSequence[] = {
        0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 3, 2, 1, 0
    };

    /**
     * Original tile id that drawTiles writes back after drawing a cell that updateTile swapped.
     */
    byte replacementTile = 0;
    /**
     * Position in cycleTiles, advanced once per drawTiles call so every cycled cell shows the same
     * id in a frame. With {5, 5, 13, 13}, each id shows for two calls.
     */
    int cycleIndex = 0;
    /**
     * Set by updateTile when it swaps a cell; drawTiles clears it after restoring the cell.
     */
    boolean tileChanged;
    byte cycleTiles[];
    /**
     * Stage 2 background counter, wrapping after 2.
     */
    byte bgFrame;
    /**
     * Number of 2-pixel steps drawBackground shifts the stone layer left; it grows by one per call
     * until the layer has moved a full 240 pixels.
     */
    int scrollStep;

    public StageRenderer(LevelScene game)
    {
        // Starting at 1 makes the first drawBackground call shift the stone layer by 2 pixels.
        scrollStep = 1;
        this.game = game;
    }

    /**
     * Builds all stage state for MainCanvas.level; a level outside 0..3 leaves every field as it
     * was. Every draw method dereferences fields set here, so this must run first.
     */
    public final void loadStage()
    {
        switch(MainCanvas.level)
        {
            case 0:
                // Only stage 0 loads the coin sheet; drawCoins draws only in stage 0.
                toolsImage = LevelScene.loadImage("/pic/tools1.png");
              
                clipRects = new byte[][]
                {
                    {0, 0, 86, 96},
                    {0, 0, 122, 96}
                };

                // The starting camera position; drawTiles derives its first map cell from these
                // values.
                LevelScene.cameraX = 0; LevelScene.cameraY = 328;
                background = LevelScene.loadImage("/pic/BGstage_0.png");
                stone = LevelScene.loadImage("/pic/stone.png");
                stoneAlt = LevelScene.loadImage("/pic/stone1.png");
                scrollX = game.startX;
            
                // Element files are numbered from 1, so slot i holds file i + 1; a failed load is
                // printed and leaves that slot null.
                Image[] sets = new Image[72];

                for (int i = 0; i < sets.length; i++)
                {
                    try {
                        sets[i] = Image.createImage("/pic/element_0_" + (i + 1) + ".png");
                    }
                    catch(Exception ex) {
                        System.out.println("xxxxxxxxxxxxxxx" + ex);
                    }
                }
                elements0 = sets;
                // Copies 9 * 8 = 72 entries, all of sets, so tile id n draws element_0_(n + 1).
                tileImages = selectElements(24, 24, 9, 8);
                // After the copy, tileImages is the only holder of these images.
                elements0 = null;

                effectImage = LevelScene.loadImage("/pic/FT.png");

                // Each row follows the layout comment on movers. For example, the first row moves
                // along y at x = 648 between 336 and 432, starts at 300 and is increasing.
                movers = new short[][]
                {
                    {0, 648, 336, 432, 300, 1},
                    {0, 696, 180, 264, 200, 1},
                    {1, 600, 2736, 2774, 2736, 1},
                    {1, 600, 2866, 2904, 2904, 0},
                    {0, 3168, 360, 528, 400, 1},
                    {0, 1968, 240, 366, 240, 1},
                    {0, 936, 432, 558, 432, 1},
                    {0, 3636, 360, 510, 360, 1},
                };

                // Two decoration images, one per spritePositions group, for both drawDecor and
                // drawTiles.
                decorImages = new Image[2];
                for(int i = 0; i < decorImages.length; i++) {
                    decorImages[i] = LevelScene.loadImage("/pic/" + i + ".png");
                }

                // loadMap sizes the map from stageSizes for the current MainCanvas.level, so the
                // level and the file must match.
                loadMap("/stage/stage_0.properties");

                // One position list per clipRects entry, giving two groups that line up with the
                // two decorImages.
                spritePositions = new short[clipRects.length][][];
                spritePositions[0] = new short[][]
                {
                    {1152, 216},
                    {1258, 216},
                    {1848, 408},
                    {1008, 600}
                };

                spritePositions[1] = new short[][] { };

                // Each coin's third value is its start step in frameSequence; mixing 10 and 20
                // keeps neighbouring coins out of phase.
                coins = new short[][]
                {
                    {1765, 312, 10},
                    {1715, 312, 20},
                    {1187, 312, 10},
                    {1237, 312, 20},
                    {1238, 504, 10},
                    {1288, 504, 20},
                    {1338, 504, 10},
                    {1388, 504, 20},
                    {3716, 456, 20},
                    {3766, 456, 10},
                };

                // Ids shown in turn on cells whose stored id is 5, as chosen in updateTile.
                cycleTiles = new byte[]
                {
                    5, 5, 13, 13
                };
            break;

            case 1:

                clipRects = new byte[][]
                {
                    {0, 0, 86, 96},
                    {0, 0, 122, 96}
                };

                LevelScene.cameraX = 0; LevelScene.cameraY = -80;

                background = LevelScene.loadImage("/pic/BGstage_1.png");
                stone = LevelScene.loadImage("/pic/stone.png");
                stoneAlt = LevelScene.loadImage("/pic/stone1.png");
                scrollX = game.startX;

                // 44 images; selectElements(2, 22) below copies all of them.
                Image[] sets1 = new Image[44];

                for (int i = 0; i < sets1.length; i++)
                {
                    try {
                        sets1[i] = Image.createImage("/pic/element_1_" + (i + 1) + ".png");
                    }
                    catch(Exception ex) {
                        System.out.println("ffffffffffffffffffffff = " + ex);
                    }
                }
                elements1 = sets1;
                tileImages = selectElements(24, 24, 2, 22);
                elements1 = null;

                effectImage = LevelScene.loadImage("/pic/FT.png");

                movers = new short[][]
                {
                    {0, 780, 240, 480, 300, 1},
                };

                decorImages = new Image[2];
                for(int i = 0; i < decorImages.length; i++) {
                    decorImages[i] = LevelScene.loadImage("/pic/" + i + ".png");
                }

                loadMap("/stage/stage_1.properties");

                spritePositions = new short[clipRects.length][][];
                spritePositions[0] = new short[][] { };

                spritePositions[1] = new short[][] { };

               
                // Cycle applied to cells holding id 11 in stage 1.
                cycleTiles = new byte[]
                {
                    12, 12, 11, 11
                };
            break;

            case 2:

                clipRects = new byte[][]
                {
                    {0, 0, 86, 96},
                    {0, 0, 122, 96}
                };

                LevelScene.cameraX = 0; LevelScene.cameraY = 40;

                background = LevelScene.loadImage("/pic/BGstage_2.png");
                scrollX = game.startX;

                // 17 images, all copied by selectElements(1, 17).
                Image[] sets2 = new Image[17];

                for (int i = 0; i < sets2.length; i++)
                {
                    try {
                        sets2[i] = Image.createImage("/pic/element_2_" + (i + 1) + ".png");
                    }
                    catch(IOException ex) {
                        ex.printStackTrace();
                    }
                }
                elements2 = sets2;
                tileImages = selectElements(24, 24, 1, 17);
                elements2 = null;

                effectImage = LevelScene.loadImage("/pic/FT.png");

                // Three rows, matching the fixed bound in drawMovers case 2.
                movers = new short[][]
                {
                    {0, 548, 240, 288, 288, 0},
                    {0, 644, 168, 216, 168, 1},
                    {1, 216, 2180, 2252, 2160, 1},
                };

                decorImages = new Image[2];
                for(int i = 0; i < decorImages.length; i++) {
                    decorImages[i] = LevelScene.loadImage("/pic/" + i + ".png");
                }

                loadMap("/stage/stage_2.properties");

                spritePositions = new short[clipRects.length][][];
                spritePositions[0] = new short[][] { };

                spritePositions[1] = new short[][] { };

                 // updateTile swaps nothing in stage 2, but drawTiles still wraps cycleIndex using
                 // this array's length.
                 cycleTiles = new byte[]
                {
                    0, 0, 3, 3
                };

            break;

            case 3:
                clipRects = new byte[][]
                {
                    {0, 0, 86, 96},
                    {0, 0, 122, 96}
                };

                LevelScene.cameraX = 0; LevelScene.cameraY = -80;

                // Stage 3 reuses the stage 0 background, stones and element images.
                background = LevelScene.loadImage("/pic/BGstage_0.png");
                stone = LevelScene.loadImage("/pic/stone.png");
                stoneAlt = LevelScene.loadImage("/pic/stone1.png");
                scrollX = game.startX;

                Image[] sets3 = new Image[72];

                for (int i = 0; i < sets3.length + 1; i++)
                {
                    try {
                        sets3[i] = Image.createImage("/pic/element_0_" + (i + 1) + ".png");
                    }
                    catch(IOException ex) {
                        ex.printStackTrace();
                    }
                }
                elements3 = sets3;
                tileImages = selectElements(24, 24, 9, 8);
                elements3 = null;

                decorImages = new Image[2];
                for(int i = 0; i < decorImages.length; i++) {
                    decorImages[i] = LevelScene.loadImage("/pic/" + i + ".png");
                }

                loadMap("/stage/stage_3.properties");

                spritePositions = new short[clipRects.length][][];
                // Decoration anchors for stage 3: one in group 0 and one in group 1.
                spritePositions[0] = new short[][] { {0, -180} };

                spritePositions[1] = new short[][] { {888, 192} };

                cycleTiles = new byte[]
                {
                    5, 5, 13, 13
                };
            break;
        }
    }

    /**
     * Draws every decoration position of groups 0 and 1, anchored bottom-left, and does so only in
     * stages 0 and 3.
     */
    public final void drawDecor(Graphics g)
    {
        switch(MainCanvas.level)
        {
            case 0:

                for(int i = 0; i < spritePositions[0].length; i++) {
                    LevelScene.drawSprite(g, decorImages[0], spritePositions[0][i][0], spritePositions[0][i][1], Graphics.BOTTOM | Graphics.LEFT);
                }

                for(int i = 0; i < spritePositions[1].length; i++) {
                    LevelScene.drawSprite(g, decorImages[1], spritePositions[1][i][0], spritePositions[1][i][1], Graphics.BOTTOM | Graphics.LEFT);
                }
            break;

            case 3:

                for(int i = 0; i < spritePositions[0].length; i++) {
                    LevelScene.drawSprite(g, decorImages[0], spritePositions[0][i][0], spritePositions[0][i][1], Graphics.BOTTOM | Graphics.LEFT);
                }

                for(int i = 0; i < spritePositions[1].length; i++) {
                    LevelScene.drawSprite(g, decorImages[1], spritePositions[1][i][0], spritePositions[1][i][1], Graphics.BOTTOM | Graphics.LEFT);
                }
            break;
        }
    }

    /**
     * Moves each mover one pixel per call and draws effectImage there. The four tests are separate
     * ifs, so a direction flip lets the next block run in the same call. For example, going up at
     * 431 with max 432, the first block reaches 432 and flips, then the second steps back to 431,
     * drawing at both spots.
     */
    public final void drawMovers(Graphics g)
    {
        switch(MainCanvas.level)
        {
            case 0:
                // The bound 8 matches the row count of the stage 0 movers table.
                for(int i = 0; i < 8; i++)
                {
                    if(movers[i][0] == 0 && movers[i][5] == 1)
                    {
                        // The cast is needed because short arithmetic widens to int.
                        movers[i][4] = (short) (movers[i][4] + 1);
                        if(movers[i][4] >= movers[i][3]) { movers[i][5] = 0; }

                        // On axis 0 the fixed coordinate is x and the moving value is y.
                        LevelScene.drawSprite(g, effectImage, movers[i][1], movers[i][4], Graphics.TOP | Graphics.LEFT);
                    }

                    if(movers[i][0] == 0 && movers[i][5] == 0)
                    {
                        movers[i][4] = (short) (movers[i][4] - 1);
                        if(movers[i][4] <= movers[i][2]) { movers[i][5] = 1; }

                        LevelScene.drawSprite(g, effectImage, movers[i][1], movers[i][4], Graphics.TOP | Graphics.LEFT);
                    }

                    if(movers[i][0] == 1 && movers[i][5] == 1)
                    {
                        movers[i][4] = (short) (movers[i][4] + 1);
                        if(movers[i][4] >= movers[i][3]) { movers[i][5] = 0; }

                        // On axis 1 the moving value is x and the fixed coordinate is y.
                        LevelScene.drawSprite(g, effectImage, movers[i][4], movers[i][1], Graphics.TOP | Graphics.LEFT);
                    }

                    if(movers[i][0] == 1 && movers[i][5] == 0)
                    {
                        movers[i][4] = (short) (movers[i][4] - 1);
                        if(movers[i][4] <= movers[i][2]) { movers[i][5] = 1; }

                        LevelScene.drawSprite(g, effectImage, movers[i][4], movers[i][1], Graphics.TOP | Graphics.LEFT);
                    }
                }

            break;

            case 2:
                for(int i = 0; i < 3; i++)
                {
                    if(movers[i][0] == 0 && movers[i][5] == 1)
                    {
                        movers[i][4] = (short) (movers[i][4] + 1);
                        if(movers[i][4] >= movers[i][3]) { movers[i][5] = 0; }

                        LevelScene.drawSprite(g, effectImage, movers[i][1], movers[i][4], Graphics.TOP | Graphics.LEFT);
                    }

                    if(movers[i][0] == 0 && movers[i][5] == 0)
                    {
                        movers[i][4] = (short) (movers[i][4] - 1);
                        if(movers[i][4] <= movers[i][2]) { movers[i][5] = 1; }

                        LevelScene.drawSprite(g, effectImage, movers[i][1], movers[i][4], Graphics.TOP | Graphics.LEFT);
                    }

                    if(movers[i][0] == 1 && movers[i][5] == 1)
                    {
                        movers[i][4] = (short) (movers[i][4] + 1);
                        if(movers[i][4] >= movers[i][3]) { movers[i][5] = 0; }

                        LevelScene.drawSprite(g, effectImage, movers[i][4], movers[i][1], Graphics.TOP | Graphics.LEFT);
                    }

                    if(movers[i][0] == 1 && movers[i][5] == 0)
                    {
                        movers[i][4] = (short) (movers[i][4] - 1);
                        if(movers[i][4] <= movers[i][2]) { movers[i][5] = 1; }

                        LevelScene.drawSprite(g, effectImage, movers[i][4], movers[i][1], Graphics.TOP | Graphics.LEFT);
                    }
                }

            break;

        }
    }

    /**
     * In stage 0, moves each of the 10 coins one step through frameSequence and draws the matching
     * part of toolsImage. For example, step 10 becomes 11, and frameSequence[11] = 3 selects {86,
     * 53, 43, 38}.
     */
    public final void drawCoins(Graphics g)
    {
        switch(MainCanvas.level)
        {
            case 0:
                for(int i = 0; i < 10; i++)
                {
                    // Increment first, so step 21 becomes 22 and wraps to 0 before it is used as
                    // an index.
                    coins[i][2]++;

                    if(coins[i][2] >= frameSequence.length) {
                        coins[i][2] = 0;
                    }

                    LevelScene.drawFrameBytes(g, toolsImage, coins[i][0], coins[i][1], frameRects[frameSequence[coins[i][2]]], Graphics.TOP | Graphics.LEFT);
                }
            break;
        }
    }

    // Draws the background and, outside stage 2, the scrolling stone layer
    public final void drawBackground(Graphics g) 
    {
        if(MainCanvas.level != 2)
        {
            g.drawImage(background, LevelScene.cameraX, LevelScene.cameraY, Graphics.TOP | Graphics.LEFT);

            // The stone offset comes only from the loop below: scrollX ends at cameraX - 2 *
            // scrollStep. At step 121 it reaches cameraX - 242, passes the 240 limit and snaps
            // back to cameraX with scrollStep 1, which also ends the loop.
            scrollX = LevelScene.cameraX;

            for (int i = 1; i <= scrollStep; i++) 
            {
                scrollX -= 2;
                if (scrollX < LevelScene.cameraX - 240)
                {
                    scrollX = LevelScene.cameraX;
                    scrollStep = 1;
                }
            }
            // After a reset this makes the next call use 2 steps, so that call draws at cameraX -
            // 4.
            scrollStep++;

            // Incremented before the switch, so the first call draws with frame 1.
            if (stoneFrame == 5) {
                stoneFrame = 0;
            }
            else {
                stoneFrame++;
            }

            switch (stoneFrame) 
            {
                case 0:
                case 1:
                case 2:

                    g.drawImage(stone, scrollX, LevelScene.cameraY, Graphics.TOP | Graphics.LEFT);
                    // A second copy 240 pixels to the right fills the space the first copy leaves
                    // as it slides left by up to 240.
                    g.drawImage(stone, scrollX + 240, LevelScene.cameraY, Graphics.TOP | Graphics.LEFT);

                    break;

                case 3:
                case 4:
                case 5:

                    g.drawImage(stoneAlt, scrollX, LevelScene.cameraY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(stoneAlt, scrollX + 240, LevelScene.cameraY, Graphics.TOP | Graphics.LEFT);

                break;
            }
        }




        else {
            g.drawImage(background, LevelScene.cameraX, LevelScene.cameraY, Graphics.TOP | Graphics.LEFT);
            bgFrame++;

            if(bgFrame > 2) { bgFrame = 0; }

        }
    }

    	/**
    	 * Draws decorations behind the map, then the tiles around the camera, with tile animation
    	 * applied only for the draw call.
    	 */
    	public final void drawTiles(Graphics g)
        {
            cycleIndex++;
            if(cycleIndex >= cycleTiles.length) { cycleIndex = 0; }

            g.setColor(0x000000);

            // Groups from 1 upward draw whole. Group 0 draws only the left half of its image:
            // width clipRects[0][2] / 2 = 43 and height 96.
            if(spritePositions != null)
            {
                for(int i = 1; i < spritePositions.length; i++)
                {
                    for(int j = 0; j < spritePositions[i].length; j++) {
                        LevelScene.drawSprite(g, decorImages[i], spritePositions[i][j][0], spritePositions[i][j][1], Graphics.BOTTOM | Graphics.LEFT);
                    }
                }

                for(int i = 0; i < spritePositions[0].length; i++) {
                    LevelScene.drawSpriteRegion(g, decorImages[0], spritePositions[0][i][0], spritePositions[0][i][1], 0, 0, clipRects[0][2] / 2, clipRects[0][3], Graphics.BOTTOM | Graphics.LEFT);
                }
            }

            // Integer division finds the camera's top-left cell. With cameraX 0 and cameraY 328,
            // the row is 13 and m = 0 + 13 * 160 = 2080. A negative camera truncates toward zero,
            // giving negative indices that the idx >= 0 check skips.
            int rx = LevelScene.cameraX / tileWidth;
            int ry = LevelScene.cameraY / tileHeight;
            int m = rx + ry * stageSizes[MainCanvas.level][1];

            // 14 rows of 14 cells, 336 pixels each way; each row starts one map width further on.
            for(int i = 0; i < 14; i++)
            {
                for(int j = m + i * stageSizes[MainCanvas.level][1], idx = j; idx < j + 14; idx++)
                {
                    // The window can extend past the map, so indices outside tiles and empty (-1)
                    // cells are skipped.
                    if(idx < tiles.length && idx >= 0 && tiles[idx] != -1)
                    {
                        // Turns the flat index back into a pixel position: the column is the
                        // remainder and the row is the quotient of the map width.
                        int xx = (idx % stageSizes[MainCanvas.level][1]) * tileWidth;
                        int yy = (idx / stageSizes[MainCanvas.level][1]) * tileHeight;

                        if(LevelScene.isOnScreen(xx, yy, tileWidth, tileHeight, Graphics.TOP | Graphics.LEFT))
                        {
                            // updateTile may replace the stored id with the current cycle id, and
                            // the draw below uses that replaced id.
                            updateTile(idx);
                            g.drawImage(tileImages[tiles[idx]], xx, yy, Graphics.TOP | Graphics.LEFT);

                            // Restoring the trigger id keeps the cell animating. Without this, a
                            // cell left at 13 would never match 5 again and would stop cycling.
                            if(tileChanged) {
                                tiles[idx] = replacementTile;
                                tileChanged = false;
                            }
                        }
                    }
                }
            }
        }

    /**
     * Replaces the cell's id with cycleTiles[cycleIndex] if it holds this stage's trigger id (5,
     * 11 or 5), and records that id for drawTiles to restore. For example, in stage 0 with
     * cycleIndex 2, a 5 is drawn as 13 and then set back to 5.
     */
    public final void updateTile(int idx)
    {
        switch(MainCanvas.level)
        {
            case 0:
                if(tiles[idx] == 5) {
                    tiles[idx] = cycleTiles[cycleIndex];
                    tileChanged = true;
                    replacementTile = 5;
                }
            break;

            case 1:
                if(tiles[idx] == 11) {
                    tiles[idx] = cycleTiles[cycleIndex];
                    tileChanged = true;
                    replacementTile = 11;
                }
            break;

            case 2:


            break;

            case 3:
                if(tiles[idx] == 5) {
                    tiles[idx] = cycleTiles[cycleIndex];
                    tileChanged = true;
                    replacementTile = 5;
                }
            break;
        }
    }

    /**
     * Reads exactly rows * columns bytes for the current level. If readFully hits the end of the
     * file early, the IOException is printed and cells it did not fill stay 0, which is a drawable
     * tile id.
     */
    public final void loadMap(String path) {
        int length = (stageSizes[MainCanvas.level][0] * stageSizes[MainCanvas.level][1]);
        tiles = new byte[length];

        byte[] temp = new byte[length];
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));

        try {
            stream.readFully(temp);
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        try {
            stream.close();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }

        // Copies the read bytes into the map array sized from stageSizes.
        System.arraycopy(temp, 0, tiles, 0, length);
    }

    /**
     * Copies the first row * col images of the current level's element array in order; i * col + j
     * runs through 0 to row * col - 1 with no gaps.
     */
    public final Image[] selectElements(int tw, int tc, int row, int col)
    {
        Image[] temp = new Image[row * col];
        for(int i = 0; i < row; i++)
        {
            for(int j = 0; j < col; j++) {

                if(MainCanvas.level == 0) {
                    temp[i * col + j] = elements0[i * col + j];
                }

                else if(MainCanvas.level == 1) {
                    temp[i * col + j] = elements1[i * col + j];
                }

                else if(MainCanvas.level == 2) {
                    temp[i * col + j] = elements2[i * col + j];
                }

                else if(MainCanvas.level == 3) {
                    temp[i * col + j] = elements3[i * col + j];
                }
            }
        }
        return temp;
    }

    /**
     * Drops references to stage images and tables so they can be collected, then asks for garbage
     * collection; loadStage must run again before any drawing.
     */
    public final void release()
    {
        tileImages = null; background = null; tiles = null;
        clipRects = null; spritePositions = null;
        stone = null; stoneAlt = null;
        toolsImage = null;
        effectImage = null;
        movers = null; decorImages = null; coins = null;
        cycleTiles = null;
        System.gc();
    }
}
