/*
 * Runs the whole game on one MIDP canvas. A background thread started by the constructor loops and
 * ticks whichever screen Power_Ranger.screenState names, and paint switches on the same value to
 * draw the splash, sound prompt, title, menu, game, message, high-score, settings and text
 * screens. For play, loadLevel fills per-stage coordinate tables and builds the Obstacle and Enemy
 * objects. updateLevel and the enemy and player updates advance them each tick, updateCameraBounds
 * moves the view one 176 by 208 screen at a time, and drawGame paints everything through the
 * GameWorld held in camera. keyPressed turns soft keys, game actions and number keys into state
 * changes, menu moves and player states, while nextLevel and the game-over restart reload stage
 * data behind a Loading screen; message text is wrapped by drawTextLines, typed out by the run
 * loop and drawn with a bitmap font by drawAlignedText.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * headingFont is reassigned by drawHighScores, drawSettings and the Loading screen, and
     * drawTextBox draws body text with whatever it last held. boldFont is only created by loadText
     * and used for the title, so drawTextBox needs a loadText call first.
     */
    public Font headingFont;
    public Font boldFont;
    /**
     * Title bar height in pixels: the bold font height plus 2 when loadText gets a non-empty
     * title, otherwise 0. It is added to the top padding before the first text line.
     */
    public short titleHeight = 0;

    // Dimensions of the textbox.
    public int boxWidth = 0;
    public int boxHeight = 0;

    // The width of the text region.
    public int textWidth = 0;

    // The height of the textarea.
    public int textAreaHeight = 0;

    // The width and height of the padding around the textarea.
    public int padding = 0;

    // Current page number.
    public int pageNumber = 1;
    /**
     * Index into lines of the first entry drawTextBox shows. With centered set it moves in whole
     * pages, (pageNumber - 1) * linesPerPage, so page 3 with 4 lines per page starts at entry 8;
     * otherwise it moves one line per page number, pageNumber - 1.
     */
    public int scrollOffset = 0;
    /**
     * Shared by two text systems. loadText sets it to textAreaHeight / lineSpacing for
     * drawTextBox, and drawMessageBox overwrites it with textBoxHeight / 10 on every paint, so
     * whichever ran last decides its value.
     */
    public int linesPerPage;

    // A flag indicating whether whole pages are scrolled instead of single lines.
    public boolean centered = false;

    // The line distance used while drawing on the textarea.
    public short lineSpacing = 0;

    /**
     * Wrapped lines of textChars, each stored as a String "start,length"; drawTextBox parses the
     * pair back and cuts those characters out of textChars.
     */
    public Vector lines;

    // Set to true when the last page of the text is shown.
    public boolean lastPage = false;

    public String title = "";
    /**
     * Raw characters of the last loadText resource, including its terminating '#'. lines only
     * holds offsets into this array, so both must come from the same loadText call.
     */
    public char[] textChars;
    /**
     * While true, paint shows only the Loading text and keyPressed ignores every key; nextLevel
     * and the game-over restart set it around their stage loads.
     */
    public boolean loading;

    /**
     * These are pointed at the arrays of game.scoreStore itself, so the sort in drawHighScores
     * reorders the store's names and scores in place.
     */
    public String[] highScoreNames;
    public int[] highScores;
    public boolean newHighScore = false;
    /**
     * Static count of enemies that drawGame draws and updateEnemyVisibility checks; each stage in
     * loadLevel sets it to the length of that stage's enemy tables.
     */
    public static int enemyCount;

    // Number of objects present in each level.
    public int liftCount = 0;
    public int doorCount = 0;
    public int tutorialPointCount = 0;
    public int boxCount = 0;
    public int trapCount = 0;
    public int fallingSpikeCount = 0;
    public int vanishingPlatformCount = 0;
    public int sliderCount = 0;
    public int windowCount = 0;
    public int scrollingSpikeCount = 0;
    public int pickupCount = 0;

    // Water sprite locations.
    public int[] dropXs;
    /**
     * The four drop arrays are parallel, one entry per drop. drawWater clips a dropWidths by
     * dropHeights window at (dropXs, dropYs) in screen coordinates and shifts waterImage so that
     * the wanted part of the image shows through.
     */
    public int[] dropYs;
    public int[] dropWidths;
    public int[] dropHeights;

    // Object locations of the current level.
    public int[] scrollingSpikeXs;
    public int[] scrollingSpikeYs;
    public int[] windowXs;
    public int[] windowYs;
    public int[] fireFrameXs;
    public int[] fireFrameYs;
    public int[] fireFrameWidths;
    public int[] fireFrameHeights;
    public int[] doorXs;
    public int[] doorYs;
    public int[] doorColumns;
    public int[] doorRows;
    public int[] doorKeyXs;
    public int[] doorKeyYs;
    public int[] trapXs;
    public int[] trapYs;
    /**
     * Size of each trap group in array order. A group's traps sit next to each other in the trap
     * tables, so stage 1's sizes {1, 3, 4, 4, 1} give slices starting at 0, 1, 4, 8 and 12.
     */
    public int[] trapGroupSizes;
    public int[] fallingSpikeXs;
    public int[] fallingSpikeYs;
    /**
     * Size of each falling-spike group, indexed by fallingSpikeGroup; updateLevel pairs each group
     * with the start index it puts in fallingSpikeStart.
     */
    public int[] fallingSpikeGroupSizes;
    public int[] tutorialXs;
    public int[] tutorialYs;
    public int[] vanishingPlatformXs;
    public int[] vanishingPlatformYs;
    public int[] sliderXs;
    public int[] sliderYs;
    public int[] boxXs;
    public int[] boxYs;
    public int[] pickupXs;
    public int[] pickupYs;
    public int[] liftXs;
    public int[] liftYs;
    /**
     * Per-lift upper bound for the lift's flagOffset: run treats the player as riding lift i only
     * while flagOffset lies strictly between 11 and liftLimits[i].
     */
    public int[] liftLimits;

    /**
     * The MIDlet that owns this canvas. It supplies scoreStore, display, the name-entry form
     * fields and the showScreen, destroyApp and notifyDestroyed calls used below.
     */
    public Power_Ranger game;
    /**
     * Map view. offsetX and offsetY hold the negative pixel offset of the shown screen, and
     * rendered is cleared here whenever the view moves or a stage loads.
     */
    public GameWorld camera;
    /**
     * Set by updateEnemyVisibility when any enemy is inside the current screen cell, and cleared
     * at the start of updateCameraBounds each tick; drawGame shows enemyImage in the HUD corner
     * while it is set.
     */
    public boolean enemyIndicator = false;
    /**
     * Stage 2 only: updateLevel moves sliders 3 and 4 only once this is true. loadLevel clears it
     * and places the lever at leverX, leverY.
     */
    public boolean leverPulled = false;
    public int leverX;
    public int leverY;
    /**
     * Water-drop animation counter. run advances it only while the player is on a screen with
     * drops and wraps it at 17, so it runs 0..16 and drawWater uses animStep / 2 as frame 0..8.
     * animStep2 cycles 0..5 on stage 3.
     */
    public int animStep = 0;
    public int animStep2 = 0;

    public Obstacle[] lifts;
    public Obstacle[] doors;
    public Obstacle[] tutorialPoints;
    public Obstacle[] boxes;
    public Obstacle[] traps;
    public Obstacle[] fallingSpikes;
    public Obstacle[] vanishingPlatforms;
    public Obstacle[] sliders;
    public Obstacle[] windows;
    public Obstacle[] scrollingSpikes;
    public Obstacle[] pickups;
    /**
     * Falling-spike sequencing. fallingSpikeStart is the array index of the current group's first
     * spike, fallingSpikeGroup picks its size in fallingSpikeGroupSizes, and fallingSpikeIndex is
     * the position of the active spike inside that group.
     */
    public int fallingSpikeIndex = 0;
    public int fallingSpikeGroup = 0;
    public int fallingSpikeStart = 0;
    /**
     * Trap sequencing for the stage-1 group that fires in turn. trapIndex is the trap now active
     * within the slice that starts at trapStart, and trapEnd is one past the slice's last trap.
     */
    public int trapIndex = 0;
    /**
     * False while every trap of the group is stepped together, true while they are stepped one by
     * one; updateLevel flips it both ways.
     */
    public boolean trapsInTurn = false;
    public int trapGroup = 0;
    public int trapStart = 0;
    public int trapEnd = 0;
    /**
     * True while a tutorial message is open; key 5 on the message screen and key 0 clear it.
     */
    public boolean tutorialReached = false;
    public boolean paused = false;

    public RangerSprite player;
    public Enemy[] enemies;

    /**
     * Read once when the object is built, before the constructor switches to full-screen mode, so
     * they keep the canvas size of that moment. Most drawing code uses fixed 176 by 208 numbers
     * instead.
     */
    public int screenWidth = getWidth();
    public int screenHeight = getHeight();
    public Font tinyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font tinyBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public boolean soundOn = false;
    /**
     * False while the in-game pause menu is open. The timer, updateLevel, the enemies and the
     * player all stop, and Up and Down move menuIndex instead. It starts true and is set back to
     * true when the pause menu closes.
     */
    public boolean playing = true;
    /**
     * Pause-menu row: 0 Resume, 1 Sound, 2 Main Menu. Row 3 is the exit confirmation, which Up and
     * Down leave alone.
     */
    public byte menuIndex = 0;
    public boolean keyHeld = false;
    public Image rangerImage;
    public Image backBuffer;
    public Image windowImage;
    public Image splashImage;
    public Image splashPowerImage;
    public Image backgroundImage;
    public Image menuBackground;
    public Image bigFontImage;
    public Image smallFontImage;
    public Image spikeSideImage;
    public Image spikeDownBigImage;
    public Image spikeDownSmallImage;
    public Image copyrightImage;
    public Image healthImage;
    public Image fireImage;
    public Image treasureBoxImage;
    public Image waterImage;
    public Image lockHandleImage;
    public Image spareImage2;
    public Image playerImage;
    public Image hudImage;
    public Image numbersImage;
    public Image spikeUpImage;
    public Image vanishImage;
    public Image movingImage;
    public Image doorImage;
    public Image enemyImage;
    public Image keyImage1;
    public Image keyImage2;
    public Image timerImage;
    public Graphics bufferGraphics;
    public Image liftImage;
    public Image bookImage;
    public Image pageImage;
    public Image boxImage;
    public Image menuRImage;
    public Image normalRectImage;
    public Image highlightRectImage;
    /**
     * Splash frame counter, increased once per splash pass of run and wrapped after 99; drawSplash
     * leaves the splash when it passes 30.
     */
    public byte animFrame;
    /**
     * Main-menu labels. The selected index is passed to game.showScreen, and drawMenu lays the
     * rows out 20 pixels apart.
     */
    public String[] menuItems = {"New Game", "About", "Instructions", "High Scores", "Setting", "Exit"};
    public boolean showSummary = false;
    public boolean levelComplete = false;
    public int[] enemyXs = {48, 152, 200, 400, 676, 803, 912, 925};
    public int[] enemyYs = {224, 96, 352, 224, 96, 224, 352, 96};
    public boolean gameOver = false;
    public boolean missionComplete = false;
    /**
     * Column and row of the 176 by 208 screen cell the camera shows. updateCameraBounds moves them
     * together with the camera offsets, and updateEnemyVisibility reads them.
     */
    public int screenColumn;
    public int screenRow;
    /**
     * The game branch of run ticks only while this is true; the constructor clears it.
     */
    public boolean started;

    // Offsets and widths of the glyphs in the bitmap fonts.
    public static final int[] upperOffsets;
    public static final int[] lowerOffsets;
    /**
     * Glyph widths in pixels for the big font, indexed by charIndex. Slot 0 is the
     * unknown-character slot with width 0, 1 to 26 are letters, 27 to 36 digits and the rest
     * punctuation and symbols, 62 entries in all.
     */
    public static final int[] upperWidths = {
            0,
            5, 5, 5, 5, 4, 4, 5, 5, 2,
            4, 5, 4, 5, 5, 5, 5, 5, 5,
            5, 4, 5, 5, 5, 4, 5, 4, 4,
            4, 4, 4, 4, 4, 4, 4, 4, 4,
            4, 4, 2, 2, 2, 6, 5, 5, 5,
            2, 5, 5, 2, 5, 5, 5, 2, 7,
            7, 7, 7, 8, 8, 2, 6 };
    public static final int[] lowerWidths;

    static {
        // Each offset is the sum of all earlier widths, which gives the glyph's x position in the
        // font strip: upperOffsets[1] = 0, upperOffsets[2] = 0 + 5 = 5, upperOffsets[3] = 10.
        // drawAlignedText shifts the image left by this amount inside a clip one glyph wide.
        upperOffsets = new int[62];
        int pos = 0;
        for (int i = 0; i < 62; i++) {
            upperOffsets[i] = pos;
            pos += upperWidths[i];
        }
        // Widths for the small font, with the same indexing; the space slot, 53, is 2 pixels wide.
        lowerWidths = new int[]{
                0,
                4, 4, 4, 4, 4, 4, 5, 4, 1,
                3, 4, 1, 5, 4, 4, 4, 4, 4,
                4, 4, 4, 4, 5, 4, 4, 4, 1,
                2, 1, 1, 3, 3, 4, 4, 4, 3,
                2, 3, 5, 4, 3, 1, 1, 5, 5,
                2, 5, 5, 2, 5, 5, 5, 2, 7,
                7, 7, 7, 8, 8, 2, 6 };
        // Running sums again: lowerOffsets[1] = 0, lowerOffsets[2] = 4, lowerOffsets[3] = 8,
        // matching the 4-pixel a and b glyphs.
        lowerOffsets = new int[62];
        pos = 0;
        for (int i = 0; i < 62; i++) {
            lowerOffsets[i] = pos;
            pos += lowerWidths[i];
        }
    }

    /**
     * Highlighted main-menu row, 0 to menuItems.length - 1; keys 2 and 8 move it and wrap at both
     * ends.
     */
    public int menuSelection = 0;
    public int animTimer = 0;
    public String currentText = "here in the ranger going out tjffk askdkskd";
    /**
     * Lines of the message being typed. After drawTextLines it refers to textLinesA or textLinesB
     * and secondaryLines to the other, so the previous message's lines survive while the next one
     * is typed.
     */
    public Vector activeLines = new Vector(1);
    /**
     * Characters revealed so far on the message screen: run adds one per pass, and drawMessageBox
     * draws only that many characters of activeLines.
     */
    public int textTimer = 0;
    /**
     * Step of the three-hit attack combo, 0, 1 or 2. Key 5 sets player states 7, 8 and 16 in turn
     * and returns to 0 after the third.
     */
    public int actionStep = 0;
    /**
     * On the message screen the select soft key does nothing unless promptShown is true; with it
     * set, the key loads the next stage and clears the flag.
     */
    public boolean promptShown;
    public boolean pausedPrompt;
    /**
     * Chooses which of textLinesA and textLinesB drawTextLines fills, and where drawMessageBox
     * puts the older lines: (3, 83) when true, (40, 40) when false. The typing loop flips it
     * between messages.
     */
    public boolean usePrimaryBox = true;
    /**
     * Message array being shown, with textIndex selecting the entry. Every array assigned to it in
     * this class holds one entry, so the run loop finishes after the first message.
     */
    public String[] messages;
    public String[] tutorialElevator = {"Use the elevator to move to the next floor. Press 5 to continue."};
    public String[] tutorialJump = {"Jump over the spikes popping out of the floor. Press 5 to continue."};
    public String[] tutorialSpikes = {"Watch out for the falling spikes! Press 5 to continue."};
    public String[] tutorialSlide = {"Use the sliding platforms to  move ahead now. Press 5 to continue."};
    public String[] tutorialTile = {"Step on the tile to open the door! Press 5 to continue."};
    public String[] tutorialPlatform = {"Watch out! Some platforms disappear after some time. Press 5 to continue."};
    /**
     * A '|' inside a message is a forced line break: drawTextLines splits on it just as on the
     * breaks it inserts itself.
     */
    public String[] tutorialTreasure = {"You are very near to the treasure, don't loose the patience!|Press 5"};
    public String[] mapPiece1Text = {"You have got first piece of map,proceed to next level!|Press 5"};
    public String[] tutorialSwitch = {"Look for the switch to open this   door. Press 5 to continue."};
    public String[] tutorialLever = {"Press the lever to move the platforms ahead. Press 5 to continue."};
    public String[] mapPiece2Text = {"You have got second piece of map,proceed to next level!|Press 5"};
    public String[] winText = {"You have won the game,you have found the teasure!|Press 5"};
    public int textIndex = 0;
    /**
     * First line drawMessageBox draws while typing. It grows by one each time the typed text runs
     * past the four visible lines, and keys 2 and 8 move it by a page in state 10.
     */
    public int scrollLine = 0;
    /**
     * Height of the message area; drawMessageBox derives 41 / 10 = 4 visible lines of 10 pixels
     * from it.
     */
    public int textBoxHeight = 41;
    public int textX;
    public int textY;
    public int speakerX;
    public int speakerY;
    /**
     * Total characters in activeLines without the '|' breaks. Once textTimer passes it, the run
     * loop treats the message as fully typed.
     */
    public int textLength;
    public Vector textLinesA = new Vector(1);
    public Vector textLinesB = new Vector(1);
    public Vector secondaryLines;
    /**
     * Running score across stages. calculateScore adds each stage's result to it, and only
     * resetCounters sets it back to 0.
     */
    public int totalScore = 0;
    public int enemiesKilled = 0;
    public int mapsCollected = 0;
    /**
     * Game ticks while playing. elapsedSeconds goes up whenever this is a multiple of 10 before
     * its increment, so ticks 0, 10 and 20 each add one and 25 ticks give 3.
     */
    public int frameCounter = 0;
    public int timeBonus = 0;
    public int minutes = 0;
    /**
     * The 360 here is replaced by 0 in the constructor and again by each stage load. drawGame
     * splits the count into minutes and seconds for the HUD timer, and calculateScore reads those
     * minutes.
     */
    public int elapsedSeconds = 360;
    public int remainderSeconds = 0;
    public int spareCounter = 0;
    public int flickerTick = 0;
    public boolean textFinished;
    /**
     * Holds "menu" or "game". loadImages picks the menu or stage image set by comparing with ==,
     * which matches because every assignment uses the same string literals and Java interns
     * literals.
     */
    public String menuTarget = "";
    /**
     * Stage number 1 to 3, kept next to GameWorld.stage. nextLevel increments both, and most
     * per-stage branches in this class test this one.
     */
    public int levelNumber = 1;
    public boolean exitPrompt;
    public Player music;
    /**
     * Recomputed every game tick from the lifts and sliders; while either is true, key 5 starts no
     * attack.
     */
    public boolean ridingLift;
    public boolean ridingSlider;
    /**
     * Set when the canvas is hidden; showNotify restarts music only after that, and only with
     * sound on.
     */
    public boolean hidden;

    public GameCanvas(Power_Ranger game)
    {
        // screenState must be 1 before loadImages, so that only the splash image, HUD, fonts and
        // timer digits are loaded.
        Power_Ranger.screenState = 1;
        this.game = game;
        loadImages();

        camera = new GameWorld(this);
        player = new RangerSprite(this);

        // The loop thread starts here and runs for the life of the canvas; while screenState is 1
        // it only repaints the splash and counts animFrame.
        Thread t = new Thread(this);
        t.start();
        started = false;
        // Overrides the field initializer of 360. The back buffer is created last, after the
        // thread is already running.
        elapsedSeconds = 0;
        setFullScreenMode(true);
        backBuffer = Image.createImage(187, 220);
        bufferGraphics = backBuffer.getGraphics();
    }

    public final void loadMusic()
    {
        try
        {
            // Creates a looping MIDI player for /menu.mid and moves it to PREFETCHED, so start has
            // little left to do. A failure is swallowed, and if music stays null, playMusic and
            // stopMusic end in their own catch blocks.
            music = Manager.createPlayer(getClass().getResourceAsStream("/menu.mid"), "audio/midi");
            music.setLoopCount(-1);
            music.realize();
            music.prefetch();
        }
        catch (Exception e)
        {
        }
    }

    public final void playMusic()
    {
        try
        {
            // Starts the loaded player only when sound is enabled; a missing or failed player
            // raises an exception that is ignored.
            if (soundOn)
                music.start();
        }
        catch (Exception e)
        {
        }
    }

    public final void stopMusic()
    {
        try
        {
            // deallocate drops the player back to REALIZED. MMAPI's start prefetches again on its
            // own, so playMusic can resume it without another loadMusic.
            music.stop();
            music.deallocate();
        }
        catch (Exception e)
        {
            System.out.println("Error stop sound" + e.toString());
        }
    }

    public final void resetCounters()
    {
        // Clears the score inputs and the total; loadLevel resets elapsedSeconds separately.
        enemiesKilled = 0;
        mapsCollected = 0;
        frameCounter = 0;
        timeBonus = 0;
        totalScore = 0;
    }

    public final void loadLevel(byte stage)
    {
        // Clearing rendered makes the view redraw for the new stage. Every stage then sets its
        // counts, fills the coordinate tables, sizes the object arrays from the counts, resets the
        // per-stage flags and builds the objects, so the tables and counts must agree.
        camera.rendered = false;
        player.health = 100;
        switch (stage)
        {
            case 1:
                try
                {
                    // Each stage load adds one map piece, so mapsCollected counts stage loads,
                    // including the reload after game over.
                    addMapPiece();
                    liftCount = 6;
                    doorCount = 2;
                    tutorialPointCount = 7;
                    boxCount = 0;
                    trapCount = 13;
                    fallingSpikeCount = 8;
                    vanishingPlatformCount = 3;
                    sliderCount = 2;
                    // windowCount and scrollingSpikeCount are not set here, so they keep whatever
                    // earlier stages left in them.
                    pickupCount = 4;

                    pickupXs = new int[]{242, 396, 967, 1199};
                    pickupYs = new int[]{385, 176, 385, 176};
                    doorXs = new int[]{693, 1221};
                    doorYs = new int[]{220, 11};
                    doorColumns = new int[]{61, 109};
                    doorRows = new int[]{37, 19};
                    doorKeyXs = new int[]{583, 990};
                    doorKeyYs = new int[]{418, 209};
                    trapXs = new int[]{144, 628, 650, 672, 782, 804, 826, 848, 870, 892, 914, 936, 1013};
                    trapYs = new int[]{409, 409, 409, 409, 616, 616, 616, 616, 616, 616, 616, 616, 200};
                    // Slices for updateLevel: group 0 is trap 0, group 1 traps 1-3, group 2 traps
                    // 4-7, group 3 traps 8-11 and group 4 trap 12. That is 13 traps in all, equal
                    // to trapCount.
                    trapGroupSizes = new int[]{1, 3, 4, 4, 1};
                    fallingSpikeXs = new int[]{242, 264, 286, 990, 1034, 1287, 1309, 1332};
                    fallingSpikeYs = new int[]{21, 21, 21, 21, 22, 21, 21, 21};
                    // Falling-spike groups of 3, 2 and 3 start at indexes 0, 3 and 5, the starts
                    // updateLevel sets for stage 1, and together cover all 8 spikes.
                    fallingSpikeGroupSizes = new int[]{3, 2, 3};
                    tutorialXs = new int[]{88, 264, 473, 715, 121, 308, 1287};
                    tutorialYs = new int[]{584, 374, 374, 374, 165, 165, 165};
                    vanishingPlatformXs = new int[]{803, 858, 913};
                    vanishingPlatformYs = new int[]{418, 396, 418};
                    sliderXs = new int[]{440, 1101};
                    sliderYs = new int[]{209, 209};
                    boxXs = new int[]{1100, 1133, 1166, 1199, 1133, 1166, 1199};
                    boxYs = new int[]{605, 605, 605, 605, 583, 583, 583};
                    liftXs = new int[]{198, 1001, 1177, 1265, 11, 1353};
                    liftYs = new int[]{605, 605, 605, 605, 396, 396};
                    liftLimits = new int[]{176, 176, 176, 176, 176, 176};
                    // Arrays are sized from the counts set above; boxes gets length 0 because
                    // boxCount is 0.
                    lifts = new Obstacle[liftCount];
                    doors = new Obstacle[doorCount];
                    tutorialPoints = new Obstacle[tutorialPointCount];
                    boxes = new Obstacle[boxCount];
                    traps = new Obstacle[trapCount];
                    fallingSpikes = new Obstacle[fallingSpikeCount];
                    vanishingPlatforms = new Obstacle[vanishingPlatformCount];
                    sliders = new Obstacle[sliderCount];
                    pickups = new Obstacle[pickupCount];

                    // Per-stage reset, repeated in every stage, so that sequencing indexes,
                    // prompts, pause and end flags from the last stage or attempt do not carry
                    // over.
                    player.health = 100;
                    player.direction = 2;
                    player.setState(1);
                    showSummary = false;
                    fallingSpikeIndex = 0;
                    fallingSpikeGroup = 0;
                    fallingSpikeStart = 0;
                    trapIndex = 0;
                    trapsInTurn = false;
                    trapGroup = 0;
                    trapStart = 0;
                    trapEnd = 0;
                    animStep = 0;
                    tutorialReached = false;
                    paused = false;
                    keyHeld = false;
                    levelComplete = false;
                    playing = true;
                    gameOver = false;
                    missionComplete = false;
                    actionStep = 0;
                    enemyIndicator = false;

                    // World coordinates. 585 / 208 = 2, so the player starts in screen row 2,
                    // which matches screenRow and the camera offsets below.
                    player.posX = 22;
                    player.posY = 585;

                    elapsedSeconds = 0;
                    screenColumn = 0;
                    screenRow = 2;
                    // Offsets are minus the cell origin minus an 11-pixel margin: row 2 gives -(2
                    // * 208 + 11) = -427, and column 0 gives -11. updateCameraBounds then moves
                    // them in steps of 176 and 208.
                    camera.offsetX = -11;
                    camera.offsetY = -427;
                    enemyCount = 5;
                    enemyXs = new int[]{253, 66, 1111, 121, 912};
                    enemyYs = new int[]{576, 367, 367, 158, 158};
                    // Lifts are placed at the liftXs/liftYs points.
                    for (int i = 0; i < liftCount; i++)
                    {
                        lifts[i] = new Obstacle(this, liftXs[i], liftYs[i]);
                    }
                    for (int i = 0; i < doorCount; i++)
                    {
                        // Each object kind uses its own Obstacle constructor signature; for doors
                        // only the position varies between entries.
                        doors[i] = new Obstacle(this, doorXs[i], doorYs[i], 0, 0, 0, 0, false);
                    }
                    // Pickups take the pickupXs/pickupYs points.
                    for (int i = 0; i < pickupCount; i++)
                    {
                        pickups[i] = new Obstacle(this, pickupXs[i], pickupYs[i], false, false, false, false);
                    }
                    // Tutorial points read tutorialXs/tutorialYs, which hold 7 entries here to match
                    // tutorialPointCount = 7.
                    for (int i = 0; i < tutorialPointCount; i++)
                    {
                        tutorialPoints[i] = new Obstacle(this, tutorialXs[i], tutorialYs[i], 0, 0);
                        tutorialReached = false;
                    }
                    levelComplete = false;
                    for (int i = 0; i < boxCount; i++)
                    {
                        boxes[i] = new Obstacle(this, boxXs[i], boxYs[i], 0);
                    }
                    for (int i = 0; i < trapCount; i++)
                    {
                        traps[i] = new Obstacle(this, trapXs[i], trapYs[i], 1, 1, 0);
                    }
                    for (int i = 0; i < fallingSpikeCount; i++)
                    {
                        fallingSpikes[i] = new Obstacle(this, fallingSpikeXs[i], fallingSpikeYs[i], 0, 1, 0, 0, 0);
                    }
                    for (int i = 0; i < vanishingPlatformCount; i++)
                    {
                        // Each vanishing platform starts with its phase 5 further on than the previous
                        // one, so the platforms do not vanish together.
                        vanishingPlatforms[i] = new Obstacle(this, vanishingPlatformXs[i], vanishingPlatformYs[i], 0, 0 + (i * 5), 0, 0, 0, 0);
                    }
                    for (int i = 0; i < sliderCount; i++)
                    {
                        sliders[i] = new Obstacle(this, sliderXs[i], sliderYs[i], 0, 0, false, 0, 0, 0, 0);
                    }

                    // Enemy arrays are sized from enemyXs here and in stage 3, but from enemyCount
                    // in stage 2; the tables keep the two equal.
                    enemies = new Enemy[enemyXs.length];
                    for (int i = 0; i < enemyXs.length; i++)
                    {
                        enemies[i] = new Enemy(this, enemyXs[i], enemyYs[i], 1);
                    }
                }
                catch (Exception ee)
                {
                    System.out.println("eXCETOION IN LOADINF LEVEL 1111  " + ee);
                }
                break;
            case 2:
            {
                // Stage 2 also sets windowCount and the water-drop tables. boxCount is 0 here, so
                // no boxes are built although box coordinates are filled.
                addMapPiece();
                windowCount = 9;
                liftCount = 3;
                doorCount = 2;
                tutorialPointCount = 3;
                boxCount = 0;
                trapCount = 7;
                fallingSpikeCount = 3;
                vanishingPlatformCount = 6;
                sliderCount = 5;
                pickupCount = 3;
                player.posX = 66;
                player.posY = 145;
                pickupXs = new int[]{138, 601, 921};
                pickupYs = new int[]{534, 403, 403};
                // 18 drop entries; drawWater's frames read indexes 0 to 17, up to dropFrame + 10 =
                // 17 in frame 7.
                dropXs = new int[]{67, 56, 10, 58, 155, 9, 154, 11, 4, 155, 11, 104, 102, 13, 12, 101, 12, 97};
                dropYs = new int[]{186, 187, 195, 187, 187, 192, 187, 186, 190, 188, 185, 194, 192, 200, 187, 187, 200, 190};
                dropWidths = new int[]{10, 10, 13, 7, 10, 16, 10, 10, 26, 7, 10, 13, 16, 20, 7, 10, 20, 26};
                dropHeights = new int[]{10, 10, 10, 5, 10, 12, 8, 10, 15, 4, 8, 10, 12, 4, 4, 10, 6, 15};
                windowXs = new int[]{46, 233, 255, 409, 607, 761, 761, 948, 882};
                windowYs = new int[]{316, 107, 316, 525, 316, 107, 316, 107, 525};
                doorXs = new int[]{495, 685};
                doorYs = new int[]{429, 11};
                doorColumns = new int[]{46, 62};
                doorRows = new int[]{55, 18};
                doorKeyXs = new int[]{385, 847};
                doorKeyYs = new int[]{616, 418};
                trapXs = new int[]{275, 319, 429, 462, 748, 781, 814};
                trapYs = new int[]{198, 198, 605, 605, 198, 198, 198};
                // Trap groups of 2, 2 and 3 give the slices [0,2), [2,4) and [4,7), the trapStart
                // and trapEnd pairs updateLevel uses for stage 2.
                trapGroupSizes = new int[]{2, 2, 3};
                fallingSpikeXs = new int[]{232, 265, 309};
                fallingSpikeYs = new int[]{231, 231, 231};
                fallingSpikeGroupSizes = new int[]{3};
                tutorialXs = new int[]{473, 616, 1155};
                tutorialYs = new int[]{165, 165, 374};
                vanishingPlatformXs = new int[]{66, 66, 121, 165, 290, 253};
                vanishingPlatformYs = new int[]{583, 583, 550, 583, 550, 583};
                // Five sliders; updateLevel moves sliders 3 and 4 only after leverPulled is set.
                sliderXs = new int[]{11, 539, 1089, 1243, 1342};
                sliderYs = new int[]{418, 209, 418, 209, 418};
                boxXs = new int[]{132, 165, 198, 165};
                boxYs = new int[]{189, 189, 189, 167};
                liftXs = new int[]{423, 633, 984};
                liftYs = new int[]{385, 583, 385};
                liftLimits = new int[]{165, 154, 165};
                // Only stage 2 builds windows; drawGame draws them only when levelNumber is
                // 2.
                windows = new Obstacle[windowCount];
                lifts = new Obstacle[liftCount];
                doors = new Obstacle[doorCount];
                tutorialPoints = new Obstacle[tutorialPointCount];
                boxes = new Obstacle[boxCount];
                traps = new Obstacle[trapCount];
                fallingSpikes = new Obstacle[fallingSpikeCount];
                vanishingPlatforms = new Obstacle[vanishingPlatformCount];
                sliders = new Obstacle[sliderCount];
                pickups = new Obstacle[pickupCount];
                leverPulled = false;
                leverX = 1210;
                leverY = 385;

                player.direction = 2;
                player.setState(1);
                player.health = 100;
                elapsedSeconds = 0;
                screenColumn = 0;
                // posY 145 lies in row 0, so the camera starts at -11, -11, which is the top-left
                // cell plus the 11-pixel margin.
                screenRow = 0;
                camera.offsetX = -11;
                camera.offsetY = -11;
                showSummary = false;
                fallingSpikeIndex = 0;
                fallingSpikeGroup = 0;
                fallingSpikeStart = 0;
                trapIndex = 0;
                trapsInTurn = false;
                trapGroup = 0;
                trapStart = 0;
                trapEnd = 0;
                animStep = 0;
                tutorialReached = false;
                paused = false;
                keyHeld = false;
                levelComplete = false;
                gameOver = false;
                missionComplete = false;
                playing = true;
                actionStep = 0;
                enemyIndicator = false;
                enemyCount = 3;
                enemyXs = new int[]{79, 581, 938};
                enemyYs = new int[]{371, 569, 161};
                for (int i = 0; i < windowCount; i++)
                {
                    windows[i] = new Obstacle(this, windowXs[i], windowYs[i], false, false);
                }
                for (int i = 0; i < liftCount; i++)
                {
                    lifts[i] = new Obstacle(this, liftXs[i], liftYs[i]);
                }
                for (int i = 0; i < pickupCount; i++)
                {
                    pickups[i] = new Obstacle(this, pickupXs[i], pickupYs[i], false, false, false, false);
                }
                for (int i = 0; i < doorCount; i++)
                {
                    doors[i] = new Obstacle(this, doorXs[i], doorYs[i], 0, 0, 0, 0, false);
                }
                for (int i = 0; i < tutorialPointCount; i++)
                {
                    tutorialPoints[i] = new Obstacle(this, tutorialXs[i], tutorialYs[i], 0, 0);
                    tutorialReached = false;
                }
                levelComplete = false;
                for (int i = 0; i < boxCount; i++)
                {
                    boxes[i] = new Obstacle(this, boxXs[i], boxYs[i], 0);
                }
                for (int i = 0; i < trapCount; i++)
                {
                    // Stage 2 passes each trap's own index as its last argument; stages 1 and
                    // 3 pass 0.
                    traps[i] = new Obstacle(this, trapXs[i], trapYs[i], 1, 1, i);
                }
                for (int i = 0; i < fallingSpikeCount; i++)
                {
                    fallingSpikes[i] = new Obstacle(this, fallingSpikeXs[i], fallingSpikeYs[i], 0, 1, 0, 0, 0);
                }
                for (int i = 0; i < vanishingPlatformCount; i++)
                {
                    vanishingPlatforms[i] = new Obstacle(this, vanishingPlatformXs[i], vanishingPlatformYs[i], 0,
                            0 + (i * 5), 0, 0, 0, 0);
                }
                for (int i = 0; i < sliderCount; i++)
                {
                    // Sliders get their index so that updateSlider/drawSlider can pick
                    // per-slider data.
                    sliders[i] = new Obstacle(this, sliderXs[i], sliderYs[i], 0, 0, false, i, 0, 0, 0);
                }
                // 3 enemies, matching the three-entry enemy tables that run and drawGame index
                // through enemyXs.length and enemyCount.
                enemies = new Enemy[enemyCount];
                for (int i = 0; i < enemyCount; i++)
                {
                    enemies[i] = new Enemy(this, enemyXs[i], enemyYs[i], 1);
                }
                break;
            }
            case 3:
            {
                // Stage 3 adds scrolling spikes, boxes and the fire-frame tables, and starts the
                // player in row 0.
                addMapPiece();
                liftCount = 3;
                doorCount = 2;
                boxCount = 7;
                trapCount = 3;
                fallingSpikeCount = 2;
                sliderCount = 5;
                scrollingSpikeCount = 2;
                pickupCount = 4;

                pickupXs = new int[]{340, 627, 825, 649};
                pickupYs = new int[]{383, 176, 176, 583};

                System.out.println("in loading level     " + camera.offsetX);
                // Each stage 3 drop x is the stage 2 value minus 11; the y, width and height
                // tables are the same as in stage 2.
                dropXs = new int[]{56, 45, -1, 47, 144, -2, 143, 0, -7, 144, 0, 93, 91, 2, 1, 90, 1, 86};
                dropYs = new int[]{186, 187, 195, 187, 187, 192, 187, 186, 190, 188, 185, 194, 192, 200, 187, 187, 200, 190};
                dropWidths = new int[]{10, 10, 13, 7, 10, 16, 10, 10, 26, 7, 10, 13, 16, 20, 7, 10, 20, 26};
                dropHeights = new int[]{10, 10, 10, 5, 10, 12, 8, 10, 15, 4, 8, 10, 12, 4, 4, 10, 6, 15};
                // Seven-entry x, y, width and height tables for the fire frames, filled only for
                // stage 3.
                fireFrameXs = new int[]{0, 0, 0, 21, 46, 67, 0};
                fireFrameYs = new int[]{64, 0, 16, 0, 0, 0, 48};
                fireFrameWidths = new int[]{16, 16, 20, 25, 21, 21, 21};
                fireFrameHeights = new int[]{6, 16, 32, 79, 88, 81, 16};
                doorXs = new int[]{484, 1034};
                doorYs = new int[]{220, 11};
                doorColumns = new int[]{44, 94};
                doorRows = new int[]{38, 19};
                doorKeyXs = new int[]{407, 924};
                doorKeyYs = new int[]{418, 209};
                scrollingSpikeXs = new int[]{328, 1219};
                scrollingSpikeYs = new int[]{561, 594};
                trapXs = new int[]{429, 473, 1012};
                trapYs = new int[]{418, 418, 209};
                // Group sizes of 1 are set, but on stage 3 updateLevel steps every trap each tick
                // without using groups.
                trapGroupSizes = new int[]{1, 1, 1};
                fallingSpikeXs = new int[]{1012, 825};
                fallingSpikeYs = new int[]{11, 418};
                // Two groups of one spike each, at the starts 0 and 1 that updateLevel sets for
                // stage 3.
                fallingSpikeGroupSizes = new int[]{1, 1};
                sliderXs = new int[]{11, 572, 814, 1078, 748};
                sliderYs = new int[]{407, 418, 209, 209, 605};
                boxXs = new int[]{232, 265, 298, 1124, 1157, 1190, 1309};
                boxYs = new int[]{609, 609, 609, 609, 609, 609, 396};
                liftXs = new int[]{110, 275, 1155};
                liftYs = new int[]{396, 583, 583};
                liftLimits = new int[]{176, 154, 154};
                // Stage 3 does not reallocate tutorialPoints or vanishingPlatforms; updateLevel and
                // drawGame skip both when levelNumber is 3.
                lifts = new Obstacle[liftCount];
                doors = new Obstacle[doorCount];
                scrollingSpikes = new Obstacle[scrollingSpikeCount];
                boxes = new Obstacle[boxCount];
                traps = new Obstacle[trapCount];
                fallingSpikes = new Obstacle[fallingSpikeCount];
                sliders = new Obstacle[sliderCount];
                pickups = new Obstacle[pickupCount];

                player.direction = 2;
                player.setState(1);
                player.health = 100;
                player.posX = 22;
                player.posY = 167;
                elapsedSeconds = 0;
                screenColumn = 0;
                screenRow = 0;
                camera.offsetX = -11;
                camera.offsetY = -11;
                showSummary = false;
                fallingSpikeIndex = 0;
                fallingSpikeGroup = 0;
                fallingSpikeStart = 0;
                trapIndex = 0;
                trapsInTurn = false;
                trapGroup = 0;
                trapStart = 0;
                trapEnd = 0;
                animStep = 0;
                tutorialReached = false;
                paused = false;
                keyHeld = false;
                levelComplete = false;
                gameOver = false;
                missionComplete = false;
                playing = true;
                actionStep = 0;
                enemyIndicator = false;

                enemyCount = 5;

                enemyXs = new int[]{83, 636, 775, 774, 918};
                enemyYs = new int[]{588, 588, 380, 170, 170};

                for (int i = 0; i < liftCount; i++)
                {
                    lifts[i] = new Obstacle(this, liftXs[i], liftYs[i]);
                }
                for (int i = 0; i < doorCount; i++)
                {
                    doors[i] = new Obstacle(this, doorXs[i],
                            doorYs[i], 0, 0, 0, 0, false);
                }
                for (int i = 0; i < pickupCount; i++)
                {
                    pickups[i] = new Obstacle(this, pickupXs[i], pickupYs[i], false, false, false, false);
                }
                levelComplete = false;
                for (int i = 0; i < boxCount; i++)
                {
                    boxes[i] = new Obstacle(this, boxXs[i], boxYs[i], 0);
                }
                for (int i = 0; i < trapCount; i++)
                {
                    traps[i] = new Obstacle(this, trapXs[i], trapYs[i], 1, 1, 0);
                }
                for (int i = 0; i < scrollingSpikeCount; i++)
                {
                    // Scrolling spikes are built from scrollingSpikeXs/scrollingSpikeYs, which have 2
                    // entries to match scrollingSpikeCount = 2.
                    scrollingSpikes[i] = new Obstacle(this, scrollingSpikeXs[i], scrollingSpikeYs[i], 1, 1, 0, 0, 0, 0, 0, 0);
                }
                for (int i = 0; i < fallingSpikeCount; i++)
                {
                    fallingSpikes[i] = new Obstacle(this, fallingSpikeXs[i], fallingSpikeYs[i], 0, 1, 0, 0, 0);
                }
                for (int i = 0; i < sliderCount; i++)
                {
                    sliders[i] = new Obstacle(this, sliderXs[i], sliderYs[i], 0, 0, false, i, 0, 0, 0);
                }
                enemies = new Enemy[enemyXs.length];
                for (int i = 0; i < enemyXs.length; i++)
                {
                    // Stage 3 enemies start 21 pixels (42 - 63) above their table y, and respawn
                    // in run() there too.
                    enemies[i] = new Enemy(this, enemyXs[i], enemyYs[i] + 42 - 63, 2);
                }
                break;
            }
            default:
                break;
        }
        // Runs for every stage, so the visible flags and enemyIndicator match the start screen
        // before the first frame.
        updateEnemyVisibility();
    }

    public final void loadImages()
    {
        // The previous image set is dropped first, so the device holds one screen's images at a
        // time. The choice depends on screenState, menuTarget and levelNumber, so callers set all
        // three before calling.
        releaseImages();
        try
        {
            hudImage = Image.createImage("/hud.png");
            bigFontImage = Image.createImage("/blk_big_font_joint.png");
            smallFontImage = Image.createImage("/blk_small_font_joint.png");
            timerImage = Image.createImage("/timer_numbers.png");

            // HUD, fonts and timer digits are reloaded in every state; the rest is picked by
            // state: 1 splash, 2 title art, 3 menu art, 4 stage art.
            if (Power_Ranger.screenState == 1)
            {
                splashImage = Image.createImage("/splash.png");
            }
            else if (Power_Ranger.screenState == 2)
            {
                splashPowerImage = Image.createImage("/splashpower.png");
                copyrightImage = Image.createImage("/copyright.png");
            }
            else if (Power_Ranger.screenState == 3 && menuTarget == "menu")
            {
                System.gc();
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }

                highlightRectImage = Image.createImage("/highlight_rect.png");
                normalRectImage = Image.createImage("/normal_rect.png");
                menuRImage = Image.createImage("/menuR.png");
                menuBackground = Image.createImage("/MenuBg.png");
            }
            else if (Power_Ranger.screenState == 4 && menuTarget == "game")
            {
                System.gc();

                if (levelNumber == 1)
                {
                    backgroundImage = Image.createImage("/BKrybot.png");
                    enemyImage = Image.createImage("/enemy_1.png");
                    liftImage = Image.createImage("/lift_img.png");
                    vanishImage = Image.createImage("/vanish_img.png");
                    movingImage = Image.createImage("/moving_img.png");
                    bookImage = Image.createImage("/book_img.png");
                    spikeDownSmallImage = Image.createImage("/spikeDown_small.png");
                    spikeDownBigImage = Image.createImage("/spikeDown_big.png");
                    spikeUpImage = Image.createImage("/SpkUp_img.png");
                    // releaseImages does not clear these images, so the null checks load them once
                    // and later stages reuse them.
                    if (healthImage == null)
                        healthImage = Image.createImage("/health.png");
                    if (keyImage1 == null)
                        keyImage1 = Image.createImage("/key_image1.png");
                    if (keyImage2 == null)
                        keyImage2 = Image.createImage("/key_image2.png");
                    if (doorImage == null)
                        doorImage = Image.createImage("/door_img.png");
                    if (pageImage == null)
                        pageImage = Image.createImage("/page_img.png");
                    if (boxImage == null)
                        boxImage = Image.createImage("/Box.png");
                    if (numbersImage == null)
                        numbersImage = Image.createImage("/numbers.png");
                }
                else if (levelNumber == 2)
                {
                    // Stage 2 loads no background; releaseImages does not clear backgroundImage,
                    // so the one loaded earlier stays assigned.
                    liftImage = Image.createImage("/lift_2.png");
                    vanishImage = Image.createImage("/vanish_2.png");
                    movingImage = Image.createImage("/moving_2.png");
                    bookImage = Image.createImage("/book_img.png");
                    spikeSideImage = Image.createImage("/SpikeDown_2.png");
                    spikeUpImage = Image.createImage("/SpikeUp_2.png");
                    windowImage = Image.createImage("/window_2.png");
                    waterImage = Image.createImage("/water.png");
                    lockHandleImage = Image.createImage("/lockHandel.png");
                    enemyImage = Image.createImage("/enemy_1.png");
                }
                else if (levelNumber == 3)
                {
                    waterImage = Image.createImage("/water.png");
                    backgroundImage = Image.createImage("/en2.png");
                    liftImage = Image.createImage("/lift_3.png");
                    movingImage = Image.createImage("/moving_3.png");
                    spikeSideImage = Image.createImage("/SpikeSide.png");
                    fireImage = Image.createImage("/fire.png");
                    treasureBoxImage = Image.createImage("/TreasureBox.png");
                    enemyImage = Image.createImage("/enemy_2.png");
                }
            }
        }
        catch (Exception ee)
        {
            // A failed load stops the branch at that image and leaves the rest of its images null.
            System.out.println("Images not load");
        }
    }

    public final void releaseImages()
    {
        // Only the images that differ between screens or stages are cleared; the health, key,
        // door, page, box, number and background images stay. The collections between the groups
        // free memory before the next load.
        hudImage = null;
        bigFontImage = null;
        smallFontImage = null;
        timerImage = null;
        splashImage = null;
        splashPowerImage = null;
        copyrightImage = null;
        highlightRectImage = null;
        normalRectImage = null;
        menuRImage = null;
        menuBackground = null;

        System.gc();

        enemyImage = null;
        liftImage = null;
        vanishImage = null;
        movingImage = null;
        bookImage = null;
        spikeDownSmallImage = null;
        spikeDownBigImage = null;
        spikeUpImage = null;

        spikeSideImage = null;
        windowImage = null;
        waterImage = null;
        lockHandleImage = null;
        enemyImage = null;
        fireImage = null;
        treasureBoxImage = null;

        System.gc();
    }

    public final void showNotify()
    {
        // Music restarts on return only if the canvas was hidden and sound is on.
        if (hidden && soundOn)
        {
            playMusic();
        }
    }

    public final void hideNotify()
    {
        // stopMusic deallocates the player, so showNotify's playMusic starts it again from
        // REALIZED.
        hidden = true;
        stopMusic();
    }

    public final void run()
    {
        try
        {
            // Each pass handles the current screen state, then sleeps 12 ms and repaints. States
            // without a branch here, such as the title or settings, are only repainted.
            for (;;)
            {
                // Splash: each pass sleeps 50 ms here on top of the common 12 ms, and animFrame
                // rises by one per pass.
                if (Power_Ranger.screenState == 1)
                {
                    repaint();
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (Exception e)
                    {
                    }
                    animFrame++;
                    if (animFrame > 99)
                        animFrame = 0;
                }
                else if (Power_Ranger.screenState == 3)
                {
                    // Menu: only the frame counter advances, wrapping after 99.
                    ++animTimer;
                    if (animTimer > 99)
                        animTimer = 0;

                    repaint();
                }
                else if (Power_Ranger.screenState == 7)
                {
                    // Typewriter effect: one more character per tick.
                    textTimer++;
                    // textLength < textTimer means every character is shown and one more tick has
                    // passed; a 60-character message counts as typed when textTimer reaches 61.
                    // The continue below also skips the 12 ms sleep for that pass.
                    if (textLength < textTimer && !textFinished)
                    {
                        textIndex++;
                        // At the last message the index stays put, typing stops and the loop
                        // skips the repaint for this pass.
                        if (textIndex >= messages.length)
                        {
                            textIndex--;
                            textFinished = true;
                            resetScroll();
                            continue;
                        }

                        scrollLine = 0;

                        // The two branches differ only in which vector becomes active:
                        // drawTextLines then fills the other one, and the previous message stays
                        // in secondaryLines.
                        if (usePrimaryBox)
                        {
                            usePrimaryBox = false;
                            textTimer = 0;
                            drawTextLines(47, 87, 97, 50);
                        }
                        else
                        {
                            usePrimaryBox = true;
                            textTimer = 0;
                            drawTextLines(47, 87, 97, 50);
                        }
                    }

                    repaint();
                }
                else if (Power_Ranger.screenState == 4 && started && !gameOver)
                {
                    // While the summary is up, the tick skips all updates but keeps sleeping and
                    // repainting.
                    if (!showSummary)
                    {
                        if (playing)
                        {
                            if ((frameCounter % 10) == 0)
                                elapsedSeconds++;
                            frameCounter++;
                        }
                        // nextLevel holds the same lock, so a stage loaded from a key never
                        // changes under this pass.
                        synchronized (this)
                        {
                        try
                        {
                            if (playing)
                            {
                                updateLevel();
                            }
                            // The else sets false on every miss, but the break stops at the first
                            // lift carrying the player, so the result is true if any lift
                            // qualifies. With no lifts the old value stays.
                            for (byte i = 0; i < liftCount; i++)
                            {
                                // ridingLift is set while the player rides a lift
                                // between 11 and that platform's lift limit; it blocks attacks in
                                // keyPressed.
                                if (lifts[i].playerOnLift == 1 && lifts[i].flagOffset > 11 && lifts[i].flagOffset < liftLimits[i])
                                {
                                    ridingLift = true;
                                    break;
                                }
                                else
                                {
                                    ridingLift = false;
                                }
                            }
                            // ridingSlider is set while any slider carries the player; it also
                            // blocks attacks.
                            for (byte i = 0; i < sliderCount; i++)
                            {
                                if (sliders[i].flagPlayerOnIt)
                                {
                                    ridingSlider = true;
                                    break;
                                }
                                else
                                {
                                    ridingSlider = false;
                                }
                            }

                            if (levelNumber == 3)
                            {
                                animStep2++;
                                if (animStep2 >= 6) animStep2 = 0;
                            }
                            // Advances the drop animation only on the screens where drawWater
                            // draws drops: row 2, columns 0-1 on stage 2 and columns 4-5 on stage
                            // 3.
                            if ((levelNumber == 2 && player.posY / 208 == 2 && (player.posX / 176 == 0 || player.posX / 176 == 1))
                                    || (levelNumber == 3 && player.posY / 208 == 2 && (player.posX / 176 == 4 || player.posX / 176 == 5)))
                            {
                                animStep++;
                                if (animStep >= 17) animStep = 0;
                            }

                            // levelComplete is set elsewhere. Here it picks the stage's closing
                            // message, wraps it and hands over to the message screen, so the game
                            // tick stops until a key returns to state 4.
                            if (levelComplete)
                            {
                                usePrimaryBox = true;

                                if (levelNumber == 1)
                                    messages = mapPiece1Text;
                                else if (levelNumber == 2)
                                    messages = mapPiece2Text;
                                else if (levelNumber == 3)
                                    messages = winText;

                                drawTextLines(47, 80, 97, 50);

                                textTimer = 0;
                                textFinished = false;
                                textIndex = 0;
                                Power_Ranger.screenState = 7;
                            }

                            // For each enemy: a visible enemy with no blink timer runs its update.
                            // One that is respawning waits 100 ticks and reappears at its table
                            // position with full health. After that, respawnTimer counts up from 1
                            // and returns to 0 on reaching 10, which is the phase in which
                            // drawGame blinks it.
                            for (int i = 0; i < enemyXs.length; i++)
                            {
                                if (enemies[i].visible && enemies[i].respawnTimer == 0)
                                {
                                    if (playing)
                                        enemies[i].update(i);
                                }
                                else if (enemies[i].respawning)
                                {
                                    enemies[i].respawnCounter++;
                                    if (enemies[i].respawnCounter >= 100)
                                    {
                                        enemies[i].respawnTimer++;
                                        enemies[i].respawnCounter = 0;
                                        enemies[i].respawning = false;
                                        enemies[i].posX = enemyXs[i];
                                        // Places the enemy so its bottom edge sits 42 pixels below
                                        // its table y, whatever its height.
                                        enemies[i].posY = enemyYs[i] + 42 - enemies[i].height;
                                        enemies[i].reset((byte) 1);
                                        enemies[i].health = 100;
                                    }
                                }
                                else if (enemies[i].respawnTimer > 0)
                                {
                                    enemies[i].respawnTimer++;
                                    if (enemies[i].respawnTimer >= 10)
                                        enemies[i].respawnTimer = 0;
                                }
                            }

                            // The player moves after the enemies and before the camera check, so
                            // updateCameraBounds and updateEnemyVisibility see this tick's
                            // position.
                            if (playing)
                                player.update();

                            updateCameraBounds();
                            updateEnemyVisibility();
                        }
                        catch (Exception ee)
                        {
                            System.out.println("here in rin " + started + "   " + ee);
                        }
                        }
                    }

                    // The game state sleeps 50 ms here on top of the common 12 ms below.
                    try
                    {
                        Thread.sleep(50);
                        repaint();
                    }
                    catch (Exception e)
                    {
                    }
                }

                try
                {
                    Thread.sleep(12);
                    repaint();
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception ex)
        {
            // Reaching here ends run, and after that this thread no longer ticks or repaints any
            // screen.
            System.out.println("exception in run  " + ex);
        }
    }

    public final void addEnemyKill()
    {
        enemiesKilled += 1;
    }

    public final void addMapPiece()
    {
        mapsCollected += 1;
    }

    /**
     * The time bonus depends on minutes: under 1 gives 1000, 1 to 2 gives 500, more than 2 gives
     * 250. Example: 2 kills, 3 maps, health 60 and a bonus of
     * 1000 add 200 + 600 + 3000 + 1000 = 4800. The result adds to totalScore and does not replace
     * it.
     */
    public final long calculateScore()
    {
        // minutes is set by drawGame from elapsedSeconds, so the bonus uses the timer as it was
        // last painted.
        if (minutes < 1)
            timeBonus = 1000;
        if (minutes >= 1 && minutes <= 2)
            timeBonus = 500;
        if (minutes > 2)
            timeBonus = 250;

        totalScore += (enemiesKilled * 100) + (mapsCollected * 200) + (player.health * 50) + timeBonus;

        return totalScore;
    }

    /**
     * Draws the box set up by loadText at (x, y): background, title, page arrows when the text
     * spans more than one page, then up to linesPerPage lines from scrollOffset, each lineSpacing
     * apart. textHAlign and titleHAlign take Graphics.LEFT, HCENTER or RIGHT; other values give an
     * offset of 0.
     */
    public final void drawTextBox(Graphics g, int x, int y, int textHAlign, int titleHAlign, int bgColour, int tColour)
    {
        // Draw the box itself.
        g.setColor(bgColour);
        g.fillRect(x, y, boxWidth, boxHeight);

        // Draw the outline of the box.
        g.setColor(bgColour);
        g.drawRect(x, y, boxWidth, boxHeight);
        // Draw the title area.
        g.setColor(bgColour);
        g.fillRect(x, y, boxWidth, titleHeight);

        // Set the title drawing colour.
        g.setColor(tColour);

        int tHAlign = 0;

        // Assign the proper alignment for the title.
        switch (titleHAlign)
        {
            case Graphics.HCENTER:
                // The offset moves the anchor inside the text width. With textWidth 160 and
                // padding 4, HCENTER centres the title at x + 4 + 80.
                tHAlign = textWidth >> 1;
                break;
            case Graphics.LEFT:
                tHAlign = 0;
                break;
            case Graphics.RIGHT:
                tHAlign = textWidth;
                break;
        }

        // And given the alignment, draw the title.
        g.setFont(boldFont);
        g.drawString(title, x + tHAlign + padding, y + 3, titleHAlign | Graphics.TOP);

        // Set the font that will be used for displaying the text.
        g.setFont(headingFont);

        // Scroll indicators below the text when there is more than one page.
        if (lines.size() > linesPerPage)
        {
            g.setColor(bgColour);
            g.fillRect(x, y + boxHeight - padding, boxWidth, padding);
            // Page arrows in the bottom padding strip: a down arrow on the first page, up and down
            // arrows side by side on middle pages, and an up arrow on the last page.
            if (!lastPage && (pageNumber - 1) == 0)
            {
                g.setColor(tColour);
                int arrX = 0;
                int arrY = y + boxHeight - padding,
                        arrX2 = x + (boxWidth >> 1) - 4;
                g.drawRect(arrX2 + 1, arrY + 1, 5, 1);
                g.drawRect(arrX2 + 2, arrY + 2, 3, 1);
                g.drawRect(arrX2 + 3, arrY + 3, 1, 1);
            }
            else if (!lastPage && (pageNumber - 1) != 0)
            {
                g.setColor(tColour);
                int arrX = 0;
                int arrY = y + boxHeight - padding;
                int arrX2 = x + (boxWidth >> 1) - 4;
                g.drawRect(arrX2 - 1, arrY + 1, 1, 1);
                g.drawRect(arrX2 - 2, arrY + 2, 3, 1);
                g.drawRect(arrX2 - 3, arrY + 3, 5, 1);
                int arrX3 = x + (boxWidth >> 1);
                g.drawRect(arrX3 + 1, arrY + 1, 5, 1);
                g.drawRect(arrX3 + 2, arrY + 2, 3, 1);
                g.drawRect(arrX3 + 3, arrY + 3, 1, 1);
            }
            else if (lastPage)
            {
                g.setColor(tColour);
                int arrX = 0;
                int arrY = y + boxHeight - padding,
                        arrX2 = x + (boxWidth >> 1);
                g.drawRect(arrX2 - 1, arrY + 1, 1, 1);
                g.drawRect(arrX2 - 2, arrY + 2, 3, 1);
                g.drawRect(arrX2 - 3, arrY + 3, 5, 1);
            }
        }
        // The starting position of the text region.
        int xPos = x + padding;
        int yPos = y + padding + titleHeight;

        // Compute the alignment for the text region.
        int lAlign = 0;
        switch (textHAlign)
        {
            case Graphics.HCENTER:
                lAlign = textWidth >> 1;
                break;
            case Graphics.LEFT:
                lAlign = 0;
                break;
            case Graphics.RIGHT:
                lAlign = textWidth;
                break;
        }

        // Start printing the text line by line at the desired position.
        int i;
        String s;
        StringBuffer sb;
        int comma, startPos, len;
        // Entries past the end of lines are skipped, so a short last page leaves blank space.
        for (i = 0; i < linesPerPage; i++)
        {
            if (scrollOffset + i < lines.size())
            {
                // Each entry holds "start,length" into the text.
                s = lines.elementAt(scrollOffset + i).toString();

                comma = s.indexOf(",");

                // For example, "12,20" gives startPos 12 and len 20, the characters 12 to 31 of
                // textChars.
                startPos = Integer.parseInt(s.substring(0, comma));
                len = Integer.parseInt(s.substring(comma + 1, s.length()));

                int unused = 0;
                // trim drops the space a word wrap leaves at the start of a line, along with any
                // line-break characters.
                sb = new StringBuffer(new String(textChars, startPos, len).trim());

                g.setColor(tColour);
                g.drawString(sb.toString(), xPos + lAlign, yPos, textHAlign | Graphics.TOP);
                yPos = yPos + lineSpacing;
            }
        }
    }

    /**
     * Reads a text resource into textChars and sizes the box from the arguments and the font. It
     * then wraps the text into lines and sets the page state from the current pageNumber. The
     * resource's text must end with '#'.
     */
    public final void loadText(String filename, Font font, int width, int height, int padding,
                               String title, boolean centered)
    {
        InputStream file = this.getClass().getResourceAsStream("/" + filename);

        // Counting starts at 1 so the total includes the '#': for "Hi#" the loop counts H and i,
        // stops on '#' and leaves i = 3.
        int i = 1;
        textChars = new char[1];
        try
        {
            // Count the characters up to and including the terminating '#'.
            while (file.read() != '#')
            {
                i++;
            }

            file.close();

            // Open the text file again in order to store the content in the array.
            InputStreamReader is = new InputStreamReader(this.getClass().getResourceAsStream("/" + filename));

            // Second pass: the stream is reopened and read as characters into an array of exactly
            // the counted length.
            textChars = new char[i];
            is.read(textChars, 0, i);

            is.close();
        }
        catch (IOException e)
        {
            System.out.println("Exception thrown in reading file :" + e);
        }

        // Lines are spaced one pixel more than the font height.
        lineSpacing = (short) (font.getHeight() + 1);

        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        short tempTitleHeight = (short) boldFont.getHeight();

        this.title = title;

        short tempTitleWidth = 0;
        titleHeight = 0;

        if (this.title != "")
        {
            titleHeight = (short) (tempTitleHeight + 2);
            // Uses the padding of the previous text, set further below.
            tempTitleWidth = (short) (boldFont.stringWidth(this.title) + (this.padding << 1));
        }
        else
        {
            titleHeight = 0;
        }

        this.boxWidth = width;
        this.boxHeight = height;
        this.centered = centered;
        this.padding = padding;

        // The box is at least four 'W' widths plus both paddings wide, e.g. 4 * 9 + 2 * 4 = 44
        // pixels for a 9-pixel W and padding 4. It is also at least one line plus padding and
        // title high.
        if (this.boxWidth < ((font.charWidth('W') << 2) + (this.padding << 1)))
        {
            this.boxWidth = ((font.charWidth('W') << 2) + (this.padding << 1));
        }

        if (this.boxHeight < (lineSpacing + (this.padding << 1) + titleHeight))
        {
            this.boxHeight = lineSpacing + (this.padding << 1) + titleHeight;
        }

        if (this.boxWidth <= tempTitleWidth)
        {
            this.boxWidth = tempTitleWidth;
        }

        // flag and segments both start at 1 and advance together when a page fills, so every break
        // below records a line; pointsPerPage counts the lines of the current page.
        int flag = 1;
        int len = textChars.length;

        // Compute the width of the textarea.
        textWidth = this.boxWidth - (this.padding << 1);
        textAreaHeight = this.boxHeight - (this.padding << 1) - titleHeight;
        linesPerPage = textAreaHeight / lineSpacing;

        // Break the text into lines.
        int start = 0;
        int lineWidth = 0;
        int segments = 1;
        int pointsPerPage = 0;
        lines = new Vector(1);

        // Every character except '|' adds its width, the trailing '#' included. A '|' ends the
        // line, and running past textWidth starts a word wrap.
        for (i = 0; i < len; i++)
        {
            if (textChars[i] != '|')
            {
                lineWidth = lineWidth + font.charWidth(textChars[i]);
            }
            if (textChars[i] == '|')
            {
                if (segments == flag)
                {
                    lines.addElement(new String(start + "," + (i - start)));
                    pointsPerPage++;
                }
                else
                {
                    segments++;
                }
                // The next line starts after the '|'. The extra i++ means the first character of
                // that line is not added to lineWidth.
                start = i + 1;
                i++;
                lineWidth = 0;
            }
            else if (lineWidth > textWidth)
            {
                // When the overflowing character is inside a word, walk back to the space before
                // it while summing widths; a space or '#' breaks the line right there.
                if (textChars[i] != ' ' && textChars[i] != '#')
                {
                    // Step back to the start of the current word.
                    short startPos = (short) (0 + font.charWidth(textChars[i]));
                    int startIndex = i;
                    for (; textChars[i] != ' ' && startPos < textWidth; startPos += font.charWidth(textChars[i]))
                    {
                        font.charWidth(textChars[i - 1]);
                        font.charWidth(textChars[i]);
                        if (i > 0) i--;
                    }

                    // The walk back covered textWidth without finding a space, so the word cannot
                    // fit on one line. Return to the overflow point, and break two characters
                    // earlier when the character two back is not a space.
                    if (startPos >= textWidth)
                    {
                        i = startIndex;
                        if (startIndex > 1 && textChars[i - 2] != ' ')
                        {
                            font.charWidth(textChars[i - 2]);
                            font.charWidth(textChars[i - 1]);
                            font.charWidth(textChars[i]);
                            if (i > 1) i = i - 2;
                        }
                    }
                }
                // The line ends just before i. start = i puts the space or the split word at the
                // start of the next line, and i-- makes the loop look at i again with a fresh
                // lineWidth.
                int x = i - start;

                if (segments == flag)
                {
                    lines.addElement(new String(start + "," + x));
                    pointsPerPage++;
                }
                else
                {
                    segments++;
                }
                start = i;
                lineWidth = 0;
                if (i > 0)
                {
                    i--;
                }
                font.charWidth(textChars[i]);
            }

            // A full page advances flag and segments together and restarts the page's line count.
            if (pointsPerPage == linesPerPage)
            {
                flag++;
                segments++;
                pointsPerPage = 0;
            }
        }

        // The last line runs to the end minus one, which drops the '#': for "Hi#" with start 0 its
        // length is 3 - 0 - 1 = 2.
        if (segments == flag)
        {
            lines.addElement(new String(start + "," + (len - start - 1)));
        }
        scrollOffset = 0;

        // Keeps the pageNumber held before the call; resetTextBox sets it back to 1.
        if (this.centered)
            scrollOffset = (pageNumber - 1) * linesPerPage;
        else
            scrollOffset = pageNumber - 1;

        // lastPage when the window reaches past the last index. With 10 lines, 4 per page and
        // centered, page 2 gives 4 + 4 = 8, not above 9, while page 3 gives 12 and is the last.
        if ((scrollOffset + linesPerPage) > (lines.size() - 1))
            lastPage = true;
        else
            lastPage = false;
    }

    /**
     * Restores the layout and paging fields to their defaults, so the next loadText starts on page
     * 1; lines and textChars are kept.
     */
    public final void resetTextBox()
    {
        // Initialise all object parameters.
        linesPerPage = 0;
        titleHeight = 0;
        boxWidth = 0;
        boxHeight = 0;
        textWidth = 0;
        textAreaHeight = 0;
        padding = 0;
        pageNumber = 1;
        scrollOffset = 0;
        centered = false;
        lineSpacing = 0;
        lastPage = false;
    }

    /**
     * Moves on one page when centered and one line otherwise. The page number never goes past
     * lines.size() - 1, and nothing moves on the last page; the offset and lastPage are then
     * recomputed as in loadText.
     */
    public final void nextLine()
    {
        // What to do when the down key is pressed.
        if (!lastPage && pageNumber + 1 < lines.size())
            pageNumber++;
        else if (lastPage)
            return;

        if (centered)
            scrollOffset = (pageNumber - 1) * linesPerPage;
        else
            scrollOffset = pageNumber - 1;

        if ((scrollOffset + linesPerPage) > (lines.size() - 1))
            lastPage = true;
        else
            lastPage = false;
    }

    /**
     * Steps back while above page 1; going back always leaves the last page.
     */
    public final void previousLine()
    {
        // What to do when the up key is pressed.
        if (pageNumber > 1)
        {
            pageNumber--;

            lastPage = false;

            if (centered)
                scrollOffset = (pageNumber - 1) * linesPerPage;
            else
                scrollOffset = pageNumber - 1;
        }
    }

    /**
     * Per-frame level logic. It picks the trap group and falling-spike group for the player's screen,
     * then steps platforms, pickups, doors, sliders, spikes and tutorial prompts.
     */
    public final void updateLevel()
    {
        // Screen cells not listed keep trapStart, trapEnd and trapGroup as they were, so the group
        // last entered keeps running; at stage start that is trap 0.
        if (levelNumber == 1)
        {
            // Screen row is posY/208 and screen column is posX/176. Each screen cell chooses a
            // slice [trapStart, trapEnd) of the traps array.
            if (player.posY / 208 == 1 && player.posX / 176 == 0)
            {
                trapStart = 0;
                trapEnd = 1;
                trapGroup = 0;
            }
            else if (player.posY / 208 == 1 && player.posX / 176 == 3)
            {
                trapStart = 1;
                trapEnd = 4;
                trapGroup = 1;
            }
            else if (player.posY / 208 == 2 && player.posX / 176 == 4)
            {
                trapStart = 4;
                trapEnd = 8;
                trapGroup = 2;
            }
            else if (player.posY / 208 == 2 && player.posX / 176 == 5)
            {
                trapStart = 8;
                trapEnd = 12;
                trapGroup = 3;
            }
            else if (player.posY / 208 == 0 && player.posX / 176 == 5)
            {
                trapStart = 12;
                trapEnd = 13;
                trapGroup = 4;
            }
            // Groups that start at 0 or 12 hold one trap and take the else branch below.
            if (trapStart != 0 && trapStart != 12)
            {
                // Groups 2 and 3 step only their first trap, traps[4] or traps[8].
                if (trapStart >= 4 && trapEnd <= 8)
                {
                    traps[trapStart].updateTrap();
                }
                else if (trapStart >= 8 && trapEnd <= 12)
                {
                    traps[trapStart].updateTrap();
                }
                else if (trapStart >= 1 && trapEnd <= 4)
                {
                    // This group moves its traps one after another.
                    if (!trapsInTurn)
                    {
                        // Together mode: each trap of the slice whose pagePopuptimer is 1 is
                        // stepped. The extra pass at i == size checks whether the first trap's
                        // trapTimer is back at 0 and, if so, switches to turn mode with the first
                        // trap armed.
                        for (int i = 0; i <= trapGroupSizes[trapGroup]; i++)
                        {
                            // Once all traps are checked and the first one's counter is 0, the
                            // group switches to one-at-a-time mode.
                            if (i >= trapGroupSizes[trapGroup] && traps[trapStart].trapTimer == 0)
                            {
                                trapsInTurn = true;
                                traps[trapStart].pagePopuptimer = 1;
                            }
                            else if (traps[trapStart + i].pagePopuptimer == 1)
                            {
                                traps[trapStart + i].updateTrap();
                            }
                        }
                    }
                    else if (trapIndex < trapGroupSizes[trapGroup])
                    {
                        // Turn mode: the current trap runs while its pagePopuptimer is 1. When
                        // that changes, the next trap is armed; after the last one, such as trap 3
                        // in slice 1-3, all three are re-armed with trapTimer 0 and together mode
                        // resumes.
                        if (traps[trapIndex + trapStart].pagePopuptimer == 1)
                        {
                            traps[trapIndex + trapStart].updateTrap();
                        }
                        else
                        {
                            trapIndex++;
                            if (trapIndex >= trapGroupSizes[trapGroup])
                            {
                                trapIndex = 0;
                                trapsInTurn = false;
                                for (int i = 0; i < trapGroupSizes[trapGroup]; i++)
                                {
                                    traps[trapStart + i].pagePopuptimer = 1;
                                    traps[trapStart + i].trapTimer = 0;
                                }
                            }
                            else
                            {
                                traps[trapIndex + trapStart].pagePopuptimer = 1;
                            }
                        }
                    }
                }
            }
            else
            {
                traps[trapStart].updateTrap();
            }
        }
        else if (levelNumber == 2)
        {
            // Stage 2 cells select the slices [0,2), [2,4) and [4,7) of the seven traps.
            if (player.posY / 208 == 0 && player.posX / 176 == 1)
            {
                trapStart = 0;
                trapEnd = 2;
                trapGroup = 0;
            }
            else if (player.posY / 208 == 2 && player.posX / 176 == 2)
            {
                trapStart = 2;
                trapEnd = 4;
                trapGroup = 1;
            }
            else if (player.posY / 208 == 0 && player.posX / 176 == 4)
            {
                trapStart = 4;
                trapEnd = 7;
                trapGroup = 2;
            }
            // trapStart >= 0 always holds, so this branch handles every group whose end is 2
            // or less.
            if (trapStart >= 0 && trapEnd <= 2)
            {
                // Each trap in the slice that has pagePopuptimer 1 is stepped.
                for (int i = 0; i < trapGroupSizes[trapGroup]; i++)
                {
                    if (traps[trapStart + i].pagePopuptimer == 1)
                    {
                        traps[trapStart + i].updateTrap();
                    }
                }
            }
            else if (trapStart >= 2 && trapEnd <= 4)
            {
                for (int i = 0; i < trapGroupSizes[trapGroup]; i++)
                {
                    if (traps[trapStart + i].pagePopuptimer == 1)
                    {
                        traps[trapStart + i].updateTrap();
                    }
                }
            }
            else if (trapStart >= 4 && trapEnd <= 7)
            {
                try
                {
                    for (int i = 0; i < trapGroupSizes[trapGroup]; i++)
                    {
                        if (traps[trapStart + i].pagePopuptimer == 1)
                        {
                            traps[trapStart + i].updateTrap();
                        }
                    }
                }
                catch (Exception e)
                {
                    System.out.println("here is the exception " + e);
                }
            }
        }
        // Stage 3 steps every scrolling spike and every trap each tick, with no screen-cell test.
        if (levelNumber == 3)
        {
            for (int i = 0; i < scrollingSpikeCount; i++)
            {
                scrollingSpikes[i].updateScroll(i);
            }
            for (int i = 0; i < trapCount; i++)
            {
                traps[i].updateTrap();
            }
        }
        // Falling-spike groups by screen cell; as with traps, other cells keep the last group.
        if (levelNumber == 1)
        {
            if (player.posY / 208 == 0 && player.posX / 176 == 1)
            {
                fallingSpikeStart = 0;
                fallingSpikeGroup = 0;
            }
            else if (player.posY / 208 == 0 && player.posX / 176 == 5)
            {
                fallingSpikeStart = 3;
                fallingSpikeGroup = 1;
            }
            else if (player.posY / 208 == 0 && player.posX / 176 == 7)
            {
                fallingSpikeStart = 5;
                fallingSpikeGroup = 2;
            }
        }
        else if (levelNumber == 2)
        {
            if (player.posY / 208 == 1 && player.posX / 176 == 1)
            {
                fallingSpikeStart = 0;
                fallingSpikeGroup = 0;
            }
        }
        else if (levelNumber == 3)
        {
            if (player.posY / 208 == 0 && player.posX / 176 == 5)
            {
                fallingSpikeStart = 0;
                fallingSpikeGroup = 0;
            }
            else if (player.posY / 208 == 2 && player.posX / 176 == 4)
            {
                fallingSpikeStart = 1;
                fallingSpikeGroup = 1;
            }
        }
        try
        {
            // The falling spikes of the current group appear one after another.
            if (fallingSpikeIndex < fallingSpikeGroupSizes[fallingSpikeGroup])
            {
                // The active spike runs while its pagePopuptimer is 1. When that changes, the
                // index moves on, wrapping to 0, and the next spike is armed; stage 1 group 1
                // (start 3, size 2) cycles spikes 3, 4, 3, 4.
                if (fallingSpikes[fallingSpikeIndex + fallingSpikeStart].pagePopuptimer == 1)
                {
                    fallingSpikes[fallingSpikeIndex + fallingSpikeStart].updateFallingSpike();
                }
                else
                {
                    fallingSpikeIndex++;
                    if (fallingSpikeIndex >= fallingSpikeGroupSizes[fallingSpikeGroup])
                    {
                        fallingSpikeIndex = 0;
                    }
                    fallingSpikes[fallingSpikeIndex + fallingSpikeStart].pagePopuptimer = 1;
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("here in world sprite update =" + e);
        }
        // Each lift steps its motion and then checks whether to start; both calls get the lift's
        // index.
        for (int i = 0; i < liftCount; i++)
        {
            lifts[i].updateLift(i);
            lifts[i].tryStartLift(i);
        }
        for (int i = 0; i < pickupCount; i++)
        {
            // Each pickup runs its collision handling every tick.
            pickups[i].handleCollision();
        }
        for (int i = 0; i < doorCount; i++)
        {
            // Each door checks its trigger and updates, and camera.updateDoors runs once after all
            // the doors.
            doors[i].checkDoorTrigger(i);
            doors[i].updateDoor();
        }
        camera.updateDoors();
        for (int i = 0; i < sliderCount; i++)
        {
            // Stage 2: sliders 3 and 4 wait for the lever, and the others move every tick. Stages
            // 1 and 3 move every slider and hold flickerTick at 0.
            if (levelNumber != 1 && levelNumber != 3)
            {
                if (levelNumber == 2)
                {
                    if (i != 3 && i != 4)
                    {
                        flickerTick++;
                        sliders[i].updateSlider(i);
                    }
                    else
                    {
                        flickerTick++;
                        if (leverPulled)
                        {
                            sliders[i].updateSlider(i);
                        }
                    }
                }
            }
            else
            {
                flickerTick++;
                flickerTick = 0;
                sliders[i].updateSlider(i);
            }
        }
        if (levelNumber != 3)
        {
            for (int i = 0; i < vanishingPlatformCount; i++)
            {
                vanishingPlatforms[i].updateBlinker();
            }
        }
        if (levelNumber != 3)
        {
            for (int i = 0; i < tutorialPointCount; i++)
            {
                tutorialPoints[i].checkBannerTrigger(i);
                // A tutorial point with pagePopuptimer == 1 means the player reached it. That index
                // chooses the message, and the screen switches to the message state until 5 is
                // pressed.
                if (tutorialPoints[i].pagePopuptimer == 1)
                {
                    tutorialReached = true;
                    usePrimaryBox = true;
                    if (levelNumber == 1)
                    {
                        switch (i)
                        {
                            case 0:
                                messages = tutorialElevator;
                                break;
                            case 1:
                                messages = tutorialJump;
                                break;
                            case 2:
                                messages = tutorialTile;
                                break;
                            case 3:
                                messages = tutorialPlatform;
                                break;
                            case 4:
                                messages = tutorialSpikes;
                                break;
                            case 5:
                                messages = tutorialSlide;
                                break;
                            case 6:
                                messages = tutorialTreasure;
                                break;
                            default:
                                break;
                        }
                    }
                    else if (levelNumber == 2)
                    {
                        switch (i)
                        {
                            case 0:
                                messages = tutorialElevator;
                                break;
                            case 1:
                                messages = tutorialSwitch;
                                break;
                            case 2:
                                messages = tutorialLever;
                                break;
                            default:
                                break;
                        }
                    }
                    // Wraps the chosen message into the active vector at (47, 80) within 92 pixels
                    // and switches to the message screen. If two points read 1 in one pass, the
                    // higher index's message is the one shown.
                    drawTextLines(47, 80, 92, 50);
                    textTimer = 0;
                    textFinished = false;
                    textIndex = 0;
                    Power_Ranger.screenState = 7;
                }
            }
        }
    }

    /**
     * Looks for a store entry with the given name and the current total; finding one sets
     * newHighScore and repaints. The store must hold at least 5 names and scores.
     */
    public final void checkNewHighScore(String name)
    {
        highScoreNames = new String[5];
        highScores = new int[5];
        highScoreNames = game.scoreStore.names;
        highScores = game.scoreStore.scores;
        int score = totalScore;
        newHighScore = false;
        for (int i = 0; i < 5; i++)
        {
            if (highScoreNames[i] != null && highScoreNames[i].equals(name) && highScores[i] == score)
            {
                newHighScore = true;
                break;
            }
        }
        if (newHighScore)
        {
            repaint();
        }
    }

    /**
     * Points the display arrays at the store's arrays and repaints; the arrays created just before
     * are replaced at once.
     */
    public final void loadHighScores()
    {
        newHighScore = false;
        highScoreNames = new String[5];
        highScores = new int[5];
        highScoreNames = game.scoreStore.names;
        highScores = game.scoreStore.scores;
        repaint();
    }

    /**
     * Dispatches on the shared screen state, and values without a case draw nothing. State 4 shows
     * a plain Loading screen while a stage loads.
     */
    public final void paint(Graphics g)
    {
        switch (Power_Ranger.screenState)
        {
            case 1:
                drawSplash(g);
                return;
            case 2:
                drawTitle(g);
                return;
            case 3:
                drawMenu(g);
                return;
            case 4:
                if (loading)
                {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(14933433);
                    headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                    g.setFont(headingFont);
                    g.drawString("Loading...", 88, 98, Graphics.HCENTER | Graphics.TOP);
                    return;
                }
                drawGame(g);
                return;
            case 5:
                drawHighScores(g);
                return;
            case 6:
                drawSoundPrompt(g);
                return;
            case 7:
                drawMessageScreen(g);
                return;
            case 9:
                drawSettings(g);
                return;
            case 10:
                drawAbout(g);
                return;
            case 13:
                drawInstructions(g);
                break;
            default:
                break;
        }
    }

    /**
     * Counts the leading non-null names, at most 5, and sorts that many pairs by score, highest
     * first. It then draws every non-null name 20 pixels apart from y 40.
     */
    public final void drawHighScores(Graphics g)
    {
        headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(14933433);
        getWidth();
        headingFont.stringWidth("High Scores");
        g.setFont(headingFont);
        g.drawString("High Scores", 88, 10, Graphics.HCENTER | Graphics.TOP);
        headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(headingFont);
        int y = 40;
        int count = 0;
        if (highScoreNames[0] == null)
        {
            g.setFont(headingFont);
            g.drawString("NO SCORES EXIST", 88, 104, Graphics.HCENTER | Graphics.TOP);
        }
        // Stops at the first null name or after 5 entries; with names in slots 0-2, count ends at
        // 3.
        while (highScoreNames[count] != null && ++count != 5)
        {
        }
        // Sort the entries by score, highest first.
        for (int i = 0; i < count - 1; i++)
        {
            for (int j = i + 1; j < count; j++)
            {
                // Swapping scores and names together keeps the pairs aligned: {30, 50, 40} becomes
                // {50, 30, 40} after i = 0 and {50, 40, 30} after i = 1.
                if (highScores[j] > highScores[i])
                {
                    int tempScore = highScores[i];
                    highScores[i] = highScores[j];
                    highScores[j] = tempScore;
                    String tempName = highScoreNames[i];
                    highScoreNames[i] = highScoreNames[j];
                    highScoreNames[j] = tempName;
                }
            }
        }
        for (int i = 0; i < 5; i++)
        {
            if (highScoreNames[i] != null)
            {
                g.drawString(highScoreNames[i], 15, y, Graphics.LEFT | Graphics.TOP);
                g.drawString(": " + highScores[i], getWidth() * 2 / 3, y, Graphics.LEFT | Graphics.TOP);
                y += 20;
            }
        }
        g.drawString("Back", 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws the text prepared by loadText into a box at (0, 7), with title and text centred (1 is
     * Graphics.HCENTER). Up and Down page it through previousLine and nextLine.
     */
    public final void drawInstructions(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        g.setFont(tinyFont);
        g.setColor(221, 211, 170);
        drawTextBox(g, 0, 7, 1, 1, 0, 14933433);
        g.drawString("Back", 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Same layout as drawInstructions; the text shown is whatever loadText loaded last.
     */
    public final void drawAbout(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        g.setFont(tinyFont);
        g.setColor(221, 211, 170);
        drawTextBox(g, 0, 7, 1, 1, 0, 14933433);
        g.drawString("Back", 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Centres the splash image and moves to the sound prompt once animFrame passes 30; the new
     * state is drawn on the next paint.
     */
    public final void drawSplash(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        int x = getWidth() / 2 - splashImage.getWidth() / 2;
        int y = getHeight() / 2 - splashImage.getHeight() / 2;
        g.drawImage(splashImage, x, y, Graphics.LEFT | Graphics.TOP);
        if (animFrame > 30)
        {
            Power_Ranger.screenState = 6;
        }
    }

    public final void drawSettings(Graphics g)
    {
        headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        g.setFont(tinyFont);
        g.setColor(14933433);
        g.drawString("Setting", 88, 10, Graphics.HCENTER | Graphics.TOP);
        headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(tinyFont);
        if (soundOn)
            g.drawString("Sound : On", 88, 104, Graphics.HCENTER | Graphics.TOP);
        else
            g.drawString("Sound : Off", 88, 104, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Select", 1, 207, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Back", 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The box is centred on (88, 104), as wide as " Do you want to " plus 6 pixels and four font
     * lines tall. The left key answers Yes and the right key No.
     */
    public final void drawSoundPrompt(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        int x = 88 - font.stringWidth(" Do you want to ") / 2;
        int y = 104 - font.getHeight() * 4 / 2;
        g.setColor(0, 0, 0);
        g.fillRoundRect(x - 3, y, font.stringWidth(" Do you want to ") + 6, font.getHeight() * 4, 8, 8);
        g.setColor(255, 255, 255);
        g.drawRoundRect(x - 3, y, font.stringWidth(" Do you want to ") + 6, font.getHeight() * 4, 8, 8);
        g.drawString(" Do you want to ", 88, y + font.getHeight() - 4, Graphics.HCENTER | Graphics.TOP);
        g.drawString(" play sounds? ", 88, y + font.getHeight() * 2 + 4, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Yes", 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("No", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Each paint drops the splash image, which is not needed once the title shows.
     */
    public final void drawTitle(Graphics g)
    {
        splashImage = null;
        System.gc();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(splashPowerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0, 0, 0);
        g.fillRect(0, getHeight() - 13, getWidth(), 13);
        g.drawImage(copyrightImage, getWidth() / 2, getHeight() - 10, Graphics.HCENTER | Graphics.TOP);
        g.setColor(255, 255, 255);
        g.setFont(tinyFont);
        g.drawString("Press 5", 88, 193, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Draws the menu background, a frame made from one corner image and the six buttons 20 pixels
     * apart from y 43. The selected button is then drawn again with the highlight image, so
     * selection 2 is redrawn at y 83.
     */
    public final void drawMenu(Graphics g)
    {
        g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setFont(tinyFont);
        // The frame is one image drawn in four mirrored/rotated quarters.
        g.setClip(25, 30, 66, 74);
        g.drawImage(menuRImage, 25, 30, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 208, 176);
        // Mirror, 180-degree rotation and mirrored rotation of the same 66 by 71 region give the
        // top-right, bottom-right and bottom-left corners.
        g.drawRegion(menuRImage, 0, 0, 66, 71, Sprite.TRANS_MIRROR, 89, 30, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 208, 176);
        g.drawRegion(menuRImage, 0, 0, 66, 71, Sprite.TRANS_ROT180, 89, 103, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 208, 176);
        g.drawRegion(menuRImage, 0, 0, 66, 71, Sprite.TRANS_MIRROR_ROT180, 25, 103, Graphics.LEFT | Graphics.TOP);
        for (byte i = 0; i < menuItems.length; i++)
        {
            g.setClip(40, 43 + i * 20, 100, 20);
            g.drawImage(normalRectImage, 40, 43 + i * 20, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, 176, 208);
            drawAlignedText(g, "" + menuItems[i], screenWidth / 2 + 2, 49 + i * 20, 0, 1, true);
        }
        g.setClip(40, 43 + menuSelection * 20, 100, 20);
        g.drawImage(highlightRectImage, 40, 43 + menuSelection * 20, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 176, 208);
        drawAlignedText(g, "" + menuItems[menuSelection], screenWidth / 2, 49 + menuSelection * 20, 0, 1, true);
        // With the exit prompt open, the dialog replaces the Select label.
        if (exitPrompt)
        {
            drawExitPrompt(g);
            return;
        }
        g.setColor(255, 255, 255);
        g.drawString("Select", 1, 203, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Dialog centred on (88, 104) and sized from " Do you want "; two outlines one pixel apart
     * give a thicker border.
     */
    public final void drawExitPrompt(Graphics g)
    {
        if (exitPrompt)
        {
            g.setClip(0, 0, 176, 208);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            int x = 88 - font.stringWidth(" Do you want ") / 2;
            int y = 104 - font.getHeight() * 4 / 2;
            g.setColor(0, 0, 0);
            g.fillRoundRect(x - 5, y, font.stringWidth(" Do you want ") + 6, font.getHeight() * 4, 8, 8);
            g.setColor(255, 255, 255);
            g.setColor(221, 211, 170);
            g.drawRoundRect(x - 5, y, font.stringWidth(" Do you want ") + 6, font.getHeight() * 4, 8, 8);
            g.drawRoundRect(x - 4, y - 1, font.stringWidth(" Do you want ") + 6, font.getHeight() * 4, 8, 8);
            g.setColor(221, 211, 170);
            g.drawString(" Do you want", 88 - font.stringWidth(" Do you want ") / 2, y + font.getHeight() - 4, Graphics.LEFT | Graphics.TOP);
            g.drawString(" to exit? ", 88 - font.stringWidth(" to exit? ") / 2, y + font.getHeight() * 2 + 4, Graphics.LEFT | Graphics.TOP);
            g.drawString("Yes", 1, 208, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("No", 175, 208, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Background for the message screen: the map page on level completion, otherwise the tutorial
     * icons.
     */
    public final void drawMessageScreen(Graphics g)
    {
        if (levelComplete)
        {
            g.setClip(26, 65, 124, 78);
            g.drawImage(pageImage, 26, 65, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, 176, 208);
        }
        else
        {
            for (int i = 0; i < tutorialPointCount; i++)
            {
                tutorialPoints[i].drawIcon(g);
            }
        }
        drawMessageBox(g);
    }

    // Wraps the current message into lines that fit maxWidth pixels.
    public final void drawTextLines(int x, int y, int maxWidth, int lineHeight)
    {
        // Measures with the bitmap font: each character adds its glyph width + 1, and a space adds
        // 2 more. For "ab c": a gives 5, b 10, the space 2 + 3 = 15, c 20. When the sum passes
        // maxWidth, the last space seen becomes '|' and the count restarts at 0. An exception,
        // such as an overflow before the first space, ends the scan and keeps the breaks made so
        // far.
        currentText = messages[textIndex];
        int len = 0;
        // Room for up to 60 space positions per message.
        int[] spaceAt = new int[60];
        char[] chars = currentText.toCharArray();
        int index = -1;
        int lineStart = 0;
        textX = x;
        textY = y;

        try
        {
            for (int i = 0; i < chars.length; i++)
            {
                char ch = chars[i];
                int charIndex = charIndex(ch);
                if (ch == ' ')
                {
                    index++;
                    spaceAt[index] = i;
                    len += 2;
                }

                if (ch >= 'A' && ch <= 'Z')
                {
                    len += (upperWidths[charIndex] + 1);
                }
                else
                {
                    len += (lowerWidths[charIndex] + 1);
                }
                if (len > maxWidth)
                {
                    len = 0;
                    chars[spaceAt[index]] = '|';
                }
            }
        }
        catch (Exception e)
        {
        }

        currentText = new String(chars);

        // The active vector is cleared and refilled, and the other one keeps the previous message
        // as secondaryLines.
        if (usePrimaryBox)
        {
            activeLines = textLinesA;
            secondaryLines = textLinesB;
        }
        else
        {
            activeLines = textLinesB;
            secondaryLines = textLinesA;
        }

        activeLines.removeAllElements();

        // Splits at every '|', forced or inserted; the text after the last one becomes the final
        // line.
        for (int i = 0; i < chars.length; i++)
        {
            if (chars[i] == '|')
            {
                String line = currentText.substring(lineStart, i);

                activeLines.addElement(line);
                lineStart = i + 1;
            }
        }

        activeLines.addElement(currentText.substring(lineStart, currentText.length()));

        // Character count without the '|' separators, so "ab|cd" gives 4.
        textLength = 0;

        for (byte i = 0; i < activeLines.size(); i++)
            textLength += ((String) activeLines.elementAt(i)).length();
    }

    // Draws the text lines on the dialog box.
    public final void drawMessageBox(Graphics g)
    {
        int lineCount = 0;
        int numChars = 0;
        // Four visible lines of 10 pixels from a 41-pixel box.
        linesPerPage = textBoxHeight / 10;
        int count = 0;
        byte lineNum = 0;

        // Once typing is done, drawing starts at scrollLine and shows every remaining line without
        // the scroll checks.
        if (textFinished)
            lineNum = (byte) scrollLine;

        for (byte counter = lineNum; counter < activeLines.size(); counter++)
        {
            if (!textFinished)
            {
                // While typing, lines above scrollLine are skipped. Reaching the fifth visible
                // line bumps scrollLine and stops, so the next paint shows the window one line
                // lower.
                if (count < scrollLine)
                {
                    count++;
                    continue;
                }
                if (count >= scrollLine + linesPerPage)
                {
                    scrollLine++;
                    break;
                }
                count++;
            }

            String s = (String) activeLines.elementAt(counter);

            // toShow is how many of this line's characters textTimer covers. With textTimer 25 and
            // a first line of 24 characters, the second line shows 1 character and the loop stops
            // there.
            int toShow = textTimer - numChars;
            numChars += s.length();

            if (!textFinished && textTimer < numChars)
            {
                drawAlignedText(g, s.substring(0, toShow), textX, textY + lineCount, 0, Graphics.LEFT, true);
                break;
            }
            drawAlignedText(g, s, textX, textY + lineCount, 0, Graphics.LEFT, true);
            lineCount += 10;
        }

        // The previous message is drawn only while the new one is still typing.
        if (textFinished)
            return;

        int speakerYStart = 0;
        if (usePrimaryBox)
        {
            speakerX = 3;
            speakerY = 83;
        }
        else
        {
            speakerX = 40;
            speakerY = 40;
        }

        // At most four old lines, 10 pixels apart, from the speaker position.
        for (byte counter = 0; counter < secondaryLines.size(); counter++)
        {
            if (counter >= linesPerPage)
            {
                return;
            }

            drawAlignedText(g, (String) secondaryLines.elementAt(counter), speakerX, speakerY + speakerYStart, 0, Graphics.LEFT, true);
            speakerYStart += 10;
        }
    }

    /**
     * Called when typing finishes, so the finished text is drawn from its first line.
     */
    public final void resetScroll()
    {
        scrollLine = 0;
    }

    /**
     * Summary panel drawn over the game screen, each label and value 8 pixels apart and centred on
     * x 88. It shows the factors calculateScore uses and the total it produced.
     */
    public final void drawSummary(Graphics g)
    {
        g.setFont(tinyFont);

        g.setColor(56, 45, 33);
        g.fillRect(0, 0, 176, 208);
        g.setColor(156, 166, 99);
        g.setClip(40, 62, 100, 106);
        g.fillRect(40, 62, 100, 106);
        g.setClip(0, 0, 176, 208);

        drawAlignedText(g, "Enemy killed", 88, 74, 0, 1, true);
        drawAlignedText(g, "" + enemiesKilled + "x100", 88, 74 + 8, 0, 1, true);
        drawAlignedText(g, "Map collected", 88, 82 + 8, 0, 1, true);
        drawAlignedText(g, "" + mapsCollected + "x200", 88, 82 + 16, 0, 1, true);
        drawAlignedText(g, "Health remaining", 88, 90 + 16, 0, 1, true);
        drawAlignedText(g, "" + player.health + "x50", 88, 90 + 24, 0, 1, true);
        drawAlignedText(g, "Time taken", 88, 98 + 24, 0, 1, true);
        drawAlignedText(g, "" + elapsedSeconds, 88, 98 + 32, 0, 1, true);
        drawAlignedText(g, "Bonus:" + timeBonus, 88, 106 + 32, 0, 1, true);
        drawAlignedText(g, "Total score:" + totalScore, 88, 114 + 32, 0, 1, true);
    }

    /**
     * Layers are painted bottom to top: map, water, windows, pickups, lifts, tutorial icons,
     * boxes, doors, traps, spikes, platforms, sliders, enemies and player. Then come the HUD with
     * timer and health bars, the pause box, the summary and the end banner.
     */
    public final void drawGame(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 176, 208);
        camera.paint(g);

        drawWater(g);

        if (levelNumber == 2)
        {
            for (int i = 0; i < windowCount; i++)
            {
                windows[i].drawWindow(g);
            }
        }

        for (int i = 0; i < pickupCount; i++)
        {
            pickups[i].drawPickup(g);
        }
        for (int i = 0; i < liftCount; i++)
        {
            lifts[i].drawLift(g);
        }

        if (levelNumber != 3)
        {
            for (int j = 0; j < tutorialPointCount; j++)
            {
                tutorialPoints[j].drawIcon(g);
            }
        }

        for (int i = 0; i < boxCount; i++)
        {
            boxes[i].drawBox(g, i);
        }

        for (int i = 0; i < doorCount; i++)
        {
            doors[i].drawDoor(g);
            doors[i].drawHitMarker(g);
        }

        for (int i = 0; i < trapCount; i++)
        {
            traps[i].drawTrap(g);
        }

        for (int i = 0; i < fallingSpikeCount; i++)
        {
            fallingSpikes[i].drawFallingSpike(g);
        }
        if (levelNumber == 3)
        {
            // This loop is bounded by fallingSpikeCount but reads scrollingSpikes, which has
            // scrollingSpikeCount entries; on stage 3 both are 2.
            for (int i = 0; i < fallingSpikeCount; i++)
            {
                scrollingSpikes[i].drawScrolling(g);
            }
        }
        if (levelNumber != 3)
        {
            for (int i = 0; i < vanishingPlatformCount; i++)
            {
                vanishingPlatforms[i].drawBlinker(g);
            }
        }
        for (int i = 0; i < sliderCount; i++)
        {
            sliders[i].drawSlider(g, i);
        }
        // A respawned enemy blinks: while respawnTimer runs from 1 to 9 it is drawn only on even
        // values.
        for (int i = 0; i < enemyCount; i++)
        {
            if (enemies[i].visible)
            {
                // Blink while respawning.
                if (enemies[i].respawnTimer <= 0)
                    enemies[i].draw(g);
                else if ((enemies[i].respawnTimer % 2) == 0)
                    enemies[i].draw(g);
            }
        }
        player.render(g);
        g.setClip(0, 0, 176, 208);
        g.drawImage(hudImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        if (enemyIndicator)
        {
            g.setClip(148, 1, 26, 25);
            g.drawImage(enemyImage, 148, 1, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, 176, 209);

        // Every visible living enemy draws its bar in the same place, so the last one in array
        // order ends up on top. The width is health / 4 + 2, 27 pixels at 100.
        for (int i = 0; i < enemyXs.length; i++)
        {
            if (enemies[i].visible && enemies[i].health > 0)
            {
                g.setColor(255, 0, 0);
                g.fillRect(108, 14, (enemies[i].health / 4) + 2, 3);
            }
        }

        if (player.health > 0)
        {
            g.setColor(255, 0, 0);
            g.fillRect(39, 14, (player.health / 4) + 2, 3);
        }

        // For example, elapsedSeconds 200 gives 3 minutes and 20 seconds.
        minutes = elapsedSeconds / 60;
        remainderSeconds = elapsedSeconds % 60;

        // Each digit is a 5 by 7 clip, with the digit strip shifted left 5 pixels per digit value:
        // 3 minutes draws the tens digit 0 at x 75 and the units at 81 - 15 = 66.
        g.setClip(75, 5, 5, 7);
        g.drawImage(timerImage, 75 - (minutes / 10) * 5, 5, Graphics.LEFT | Graphics.TOP);
        g.setClip(81, 5, 5, 7);
        g.drawImage(timerImage, 81 - (minutes % 10) * 5, 5, Graphics.LEFT | Graphics.TOP);

        // A 1-pixel clip at x 87 with the image at 37 shows image column 50 as the separator.
        g.setClip(87, 5, 1, 7);
        g.drawImage(timerImage, 37, 5, Graphics.LEFT | Graphics.TOP);

        g.setClip(89, 5, 5, 7);
        g.drawImage(timerImage, 89 - (remainderSeconds / 10) * 5, 5, Graphics.LEFT | Graphics.TOP);
        g.setClip(96, 5, 5, 7);
        g.drawImage(timerImage, 96 - (remainderSeconds % 10) * 5, 5, Graphics.LEFT | Graphics.TOP);

        // While playing, a small down arrow sits in the corner; while paused, the pause box is
        // drawn and menuIndex picks the bright row.
        if (playing && !gameOver)
        {
            g.setClip(0, 0, 176, 208);
            g.setColor(221, 221, 170);
            g.fillRect(170, 198, 5, 1);
            g.fillRect(171, 199, 3, 1);
            g.fillRect(172, 200, 1, 1);
        }
        else if (!playing)
        {
            int x = 88 - tinyBoldFont.stringWidth(" Exit Current ") / 2 - 8, y = 81, w = tinyBoldFont.stringWidth(" Exit Current ") + 16, h = tinyBoldFont.getHeight() * 2 + 30;
            g.setClip(0, 0, 176, 208);
            g.setColor(0, 0, 0);
            g.fillRoundRect(x, y, w, h, 8, 8);
            g.setColor(255, 255, 255);
            g.drawRoundRect(x, y, w, h, 8, 8);
            g.setFont(tinyBoldFont);

            switch (menuIndex)
            {
                case 0:
                    g.setColor(221, 211, 170);
                    g.drawString("Resume", 88, 85, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(119, 102, 68);
                    if (soundOn)
                        g.drawString("Sound : On", 88, 104, Graphics.HCENTER | Graphics.TOP);
                    else
                        g.drawString("Sound : Off", 88, 104, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Main Menu", 88, 123, Graphics.HCENTER | Graphics.TOP);

                    g.setColor(221, 211, 170);
                    g.drawString("Select", 2, 207, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 1:
                    g.setColor(221, 211, 170);
                    if (soundOn)
                        g.drawString("Sound : On", 88, 104, Graphics.HCENTER | Graphics.TOP);
                    else
                        g.drawString("Sound : Off", 88, 104, Graphics.HCENTER | Graphics.TOP);

                    g.setColor(119, 102, 68);
                    g.drawString("Resume", 88, 85, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Main Menu", 88, 123, Graphics.HCENTER | Graphics.TOP);

                    g.setColor(221, 211, 170);
                    g.drawString("Select", 2, 207, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 2:
                    g.setColor(221, 211, 170);
                    g.drawString("Main Menu", 88, 123, Graphics.HCENTER | Graphics.TOP);

                    g.setColor(119, 102, 68);
                    g.drawString("Resume", 88, 85, Graphics.HCENTER | Graphics.TOP);

                    if (soundOn)
                        g.drawString("Sound : On", 88, 104, Graphics.HCENTER | Graphics.TOP);
                    else
                        g.drawString("Sound : Off", 88, 104, Graphics.HCENTER | Graphics.TOP);

                    g.setColor(221, 211, 170);
                    g.drawString("Select", 2, 207, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 3:
                    g.setColor(221, 211, 170);

                    g.drawString("Exit current", 88, 104 - ((15 - tinyBoldFont.getHeight()) + 15), Graphics.HCENTER | Graphics.TOP);
                    g.drawString("   game?   ", 88, 111, Graphics.HCENTER | Graphics.TOP);

                    g.drawString("No", 174, 207, Graphics.BOTTOM | Graphics.RIGHT);
                    g.drawString("Yes", 2, 207, Graphics.BOTTOM | Graphics.LEFT);
                    break;
            }
        }
        if (showSummary)
            drawSummary(g);

        // End banner for game over or a finished mission. For game over, keyPressed answers the
        // soft keys: left restarts the stage and right returns to the menu.
        if (gameOver || missionComplete)
        {
            g.setClip(0, 0, 176, 208);
            g.setFont(tinyBoldFont);

            g.setColor(255, 170, 0);
            g.fillRect(0, 89, 176, 25);

            g.setColor(255, 0, 0);
            if (gameOver)
                g.drawString("Try again?", 88, 90, Graphics.HCENTER | Graphics.TOP);
            else
                g.drawString("Mission Complete!!!", 88, 94, Graphics.HCENTER | Graphics.TOP);

            g.setColor(255, 170, 0);
            g.drawString("No", 174, 207, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString("Yes", 2, 207, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Draws the water strip and the animated drops. Drops pick frames from animStep/2 (0..8), and
     * the drop tables set by loadLevel place them.
     */
    public final void drawWater(Graphics g)
    {
        // animStep runs 0 to 16, so dropFrame is 0 to 8; frame 8 matches no case and draws no
        // drops.
        int dropFrame = animStep / 2;

        if (levelNumber == 2)
        {
            // Water strip: 28 tiles 11 pixels apart along world y 627, each clipped to 22 by 11
            // with the image lifted 5 pixels; positions follow the camera offsets.
            for (int i = 0; i < 28; i++)
            {
                g.setClip(0 + camera.offsetX + i * 11, 627 + camera.offsetY, 22, 11);
                g.drawImage(waterImage, 0 + camera.offsetX + i * 11 - 0, 627 + camera.offsetY - 5, Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (levelNumber == 3)
        {
            // Stage 3 strip: 20 tiles starting at world x 746.
            for (int i = 0; i < 20; i++)
            {
                g.setClip(746 + camera.offsetX + i * 11, 627 + camera.offsetY, 22, 11);
                g.drawImage(waterImage, 746 + camera.offsetX + i * 11 - 0, 627 + camera.offsetY - 5, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Animated water drops, hidden where they would leave the visible area.
        if (levelNumber == 2 && player.posY / 208 == 2 && (player.posX / 176 == 0 || player.posX / 176 == 1))
        {
            // Frames use the drop tables in order: frame 0 entry 0, frame 1 entry 1, frame 2
            // entries 2-4, frame 3 entries 5-6, frame 4 entries 7-9, frame 5 entries 10-11, frame
            // 6 entries 12-14, frame 7 entries 15-17. The subtracted numbers choose the part of
            // waterImage that shows in each clip.
            switch (dropFrame)
            {
                case 0:
                    // In screen column 1 a drop is drawn only if its right edge stays left of 176
                    // - 5 tiles; in column 0 every drop is drawn.
                    if ((dropXs[dropFrame] + dropWidths[dropFrame]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame], dropYs[dropFrame], dropWidths[dropFrame], dropHeights[dropFrame]);
                        g.drawImage(waterImage, dropXs[dropFrame] - 78, dropYs[dropFrame] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    break;

                case 1:
                    if ((dropXs[dropFrame] + dropWidths[dropFrame]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame], dropYs[dropFrame], dropWidths[dropFrame], dropHeights[dropFrame]);
                        g.drawImage(waterImage, dropXs[dropFrame] - 88, dropYs[dropFrame] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    break;

                case 2:
                    if ((dropXs[dropFrame] + dropWidths[dropFrame]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame], dropYs[dropFrame], dropWidths[dropFrame], dropHeights[dropFrame]);
                        g.drawImage(waterImage, dropXs[dropFrame] - 22, dropYs[dropFrame] - 6, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 1] + dropWidths[dropFrame + 1]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 1], dropYs[dropFrame + 1], dropWidths[dropFrame + 1], dropHeights[dropFrame + 1]);
                        g.drawImage(waterImage, dropXs[dropFrame + 1] - 98, dropYs[dropFrame + 1] - 2, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 2] + dropWidths[dropFrame + 2]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 2], dropYs[dropFrame + 2], dropWidths[dropFrame + 2], dropHeights[dropFrame + 2]);
                        g.drawImage(waterImage, dropXs[dropFrame + 2] - 78, dropYs[dropFrame + 2] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    break;

                case 3:
                    if ((dropXs[dropFrame + 2] + dropWidths[dropFrame + 2]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 2], dropYs[dropFrame + 2], dropWidths[dropFrame + 2], dropHeights[dropFrame + 2]);
                        g.drawImage(waterImage, dropXs[dropFrame + 2] - 35, dropYs[dropFrame + 2] - 4, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 3] + dropWidths[dropFrame + 3]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 3], dropYs[dropFrame + 3], dropWidths[dropFrame + 3], dropHeights[dropFrame + 3]);
                        g.drawImage(waterImage, dropXs[dropFrame + 3] - 88, dropYs[dropFrame + 3] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    break;

                case 4:
                    if ((dropXs[dropFrame + 3] + dropWidths[dropFrame + 3]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 3], dropYs[dropFrame + 3], dropWidths[dropFrame + 3], dropHeights[dropFrame + 3]);
                        g.drawImage(waterImage, dropXs[dropFrame + 3] - 78, dropYs[dropFrame + 3] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 4] + dropWidths[dropFrame + 4]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 4], dropYs[dropFrame + 4], dropWidths[dropFrame + 4], dropHeights[dropFrame + 4]);
                        g.drawImage(waterImage, dropXs[dropFrame + 4] - 51, dropYs[dropFrame + 4] - 0, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 5] + dropWidths[dropFrame + 5]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 5], dropYs[dropFrame + 5], dropWidths[dropFrame + 5], dropHeights[dropFrame + 5]);
                        g.drawImage(waterImage, dropXs[dropFrame + 5] - 98, dropYs[dropFrame + 5] - 2, Graphics.LEFT | Graphics.TOP);
                    }
                    break;

                case 5:
                    if ((dropXs[dropFrame + 5] + dropWidths[dropFrame + 5]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 5], dropYs[dropFrame + 5], dropWidths[dropFrame + 5], dropHeights[dropFrame + 5]);
                        g.drawImage(waterImage, dropXs[dropFrame + 5] - 88, dropYs[dropFrame + 5] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 6] + dropWidths[dropFrame + 6]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 6], dropYs[dropFrame + 6], dropWidths[dropFrame + 6], dropHeights[dropFrame + 6]);
                        g.drawImage(waterImage, dropXs[dropFrame + 6] - 22, dropYs[dropFrame + 6] - 6, Graphics.LEFT | Graphics.TOP);
                    }
                    break;

                case 6:
                    if ((dropXs[dropFrame + 6] + dropWidths[dropFrame + 6]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 6], dropYs[dropFrame + 6], dropWidths[dropFrame + 6], dropHeights[dropFrame + 6]);
                        g.drawImage(waterImage, dropXs[dropFrame + 6] - 35, dropYs[dropFrame + 6] - 4, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 7] + dropWidths[dropFrame + 7]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 7], dropYs[dropFrame + 7], dropWidths[dropFrame + 7], dropHeights[dropFrame + 7]);
                        g.drawImage(waterImage, dropXs[dropFrame + 7] - 78, dropYs[dropFrame + 7] - 11, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 8] + dropWidths[dropFrame + 8]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 8], dropYs[dropFrame + 8], dropWidths[dropFrame + 8], dropHeights[dropFrame + 8]);
                        g.drawImage(waterImage, dropXs[dropFrame + 8] - 98, dropYs[dropFrame + 8] - 2, Graphics.LEFT | Graphics.TOP);
                    }
                    break;

                case 7:
                    if ((dropXs[dropFrame + 8] + dropWidths[dropFrame + 8]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 8], dropYs[dropFrame + 8], dropWidths[dropFrame + 8], dropHeights[dropFrame + 8]);
                        g.drawImage(waterImage, dropXs[dropFrame + 8] - 78, dropYs[dropFrame + 8] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 9] + dropWidths[dropFrame + 9]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 9], dropYs[dropFrame + 9], dropWidths[dropFrame + 9], dropHeights[dropFrame + 9]);
                        g.drawImage(waterImage, dropXs[dropFrame + 9] - 98, dropYs[dropFrame + 9] - 10, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 10] + dropWidths[dropFrame + 10]) < (176 - GameWorld.tileSize * 5) || player.posX / 176 != 1)
                    {
                        g.setClip(dropXs[dropFrame + 10], dropYs[dropFrame + 10], dropWidths[dropFrame + 10], dropHeights[dropFrame + 10]);
                        g.drawImage(waterImage, dropXs[dropFrame + 10] - 51, dropYs[dropFrame + 10] - 0, Graphics.LEFT | Graphics.TOP);
                    }
                    break;

                default:
                    break;
            }
            return;
        }

        // Stage 3 hides drops at or left of 5 tiles in column 4, and drops reaching 176 - 12 tiles
        // in column 5. The last drop of each frame uses early returns for the same test.
        if (levelNumber == 3 && player.posY / 208 == 2 && (player.posX / 176 == 4 || player.posX / 176 == 5))
        {
            switch (dropFrame)
            {
                case 0:
                    if (dropXs[dropFrame] <= GameWorld.tileSize * 5 && player.posX / 176 == 4) return;
                    if ((dropXs[dropFrame] + dropWidths[dropFrame]) >= (176 - GameWorld.tileSize * 12) && player.posX / 176 == 5) return;
                    g.setClip(dropXs[dropFrame], dropYs[dropFrame], dropWidths[dropFrame], dropHeights[dropFrame]);
                    g.drawImage(waterImage, dropXs[dropFrame] - 78, dropYs[dropFrame] - 1, Graphics.LEFT | Graphics.TOP);
                    return;

                case 1:
                    if (dropXs[dropFrame] <= GameWorld.tileSize * 5 && player.posX / 176 == 4) return;
                    if ((dropXs[dropFrame] + dropWidths[dropFrame]) >= (176 - GameWorld.tileSize * 12) && player.posX / 176 == 5) return;
                    g.setClip(dropXs[dropFrame], dropYs[dropFrame], dropWidths[dropFrame], dropHeights[dropFrame]);
                    g.drawImage(waterImage, dropXs[dropFrame] - 88, dropYs[dropFrame] - 1, Graphics.LEFT | Graphics.TOP);
                    return;

                case 2:
                    if ((dropXs[dropFrame] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame] + dropWidths[dropFrame]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame], dropYs[dropFrame], dropWidths[dropFrame], dropHeights[dropFrame]);
                        g.drawImage(waterImage, dropXs[dropFrame] - 22, dropYs[dropFrame] - 6, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 1] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 1] + dropWidths[dropFrame + 1]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 1], dropYs[dropFrame + 1], dropWidths[dropFrame + 1], dropHeights[dropFrame + 1]);
                        g.drawImage(waterImage, dropXs[dropFrame + 1] - 98, dropYs[dropFrame + 1] - 2, Graphics.LEFT | Graphics.TOP);
                    }
                    if (dropXs[dropFrame + 2] <= GameWorld.tileSize * 5 && player.posX / 176 == 4) return;
                    if ((dropXs[dropFrame + 2] + dropWidths[dropFrame + 2]) >= (176 - GameWorld.tileSize * 12) && player.posX / 176 == 5) return;
                    g.setClip(dropXs[dropFrame + 2], dropYs[dropFrame + 2], dropWidths[dropFrame + 2], dropHeights[dropFrame + 2]);
                    g.drawImage(waterImage, dropXs[dropFrame + 2] - 78, dropYs[dropFrame + 2] - 1, Graphics.LEFT | Graphics.TOP);
                    return;

                case 3:
                    if ((dropXs[dropFrame + 2] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 2] + dropWidths[dropFrame + 2]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 2], dropYs[dropFrame + 2], dropWidths[dropFrame + 2], dropHeights[dropFrame + 2]);
                        g.drawImage(waterImage, dropXs[dropFrame + 2] - 35, dropYs[dropFrame + 2] - 4, Graphics.LEFT | Graphics.TOP);
                    }
                    if (dropXs[dropFrame + 3] <= GameWorld.tileSize * 5 && player.posX / 176 == 4) return;
                    if ((dropXs[dropFrame + 3] + dropWidths[dropFrame + 3]) >= (176 - GameWorld.tileSize * 12) && player.posX / 176 == 5) return;
                    g.setClip(dropXs[dropFrame + 3], dropYs[dropFrame + 3], dropWidths[dropFrame + 3], dropHeights[dropFrame + 3]);
                    g.drawImage(waterImage, dropXs[dropFrame + 3] - 88, dropYs[dropFrame + 3] - 1, Graphics.LEFT | Graphics.TOP);
                    return;

                case 4:
                    if ((dropXs[dropFrame + 3] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 3] + dropWidths[dropFrame + 3]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 3], dropYs[dropFrame + 3], dropWidths[dropFrame + 3], dropHeights[dropFrame + 3]);
                        g.drawImage(waterImage, dropXs[dropFrame + 3] - 78, dropYs[dropFrame + 3] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 4] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 4] + dropWidths[dropFrame + 4]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 4], dropYs[dropFrame + 4], dropWidths[dropFrame + 4], dropHeights[dropFrame + 4]);
                        g.drawImage(waterImage, dropXs[dropFrame + 4] - 51, dropYs[dropFrame + 4] - 0, Graphics.LEFT | Graphics.TOP);
                    }
                    if (dropXs[dropFrame + 5] <= GameWorld.tileSize * 5 && player.posX / 176 == 4) return;
                    if ((dropXs[dropFrame + 5] + dropWidths[dropFrame + 5]) >= (176 - GameWorld.tileSize * 12) && player.posX / 176 == 5) return;
                    g.setClip(dropXs[dropFrame + 5], dropYs[dropFrame + 5], dropWidths[dropFrame + 5], dropHeights[dropFrame + 5]);
                    g.drawImage(waterImage, dropXs[dropFrame + 5] - 98, dropYs[dropFrame + 5] - 2, Graphics.LEFT | Graphics.TOP);
                    return;

                case 5:
                    if ((dropXs[dropFrame + 5] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 5] + dropWidths[dropFrame + 5]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 5], dropYs[dropFrame + 5], dropWidths[dropFrame + 5], dropHeights[dropFrame + 5]);
                        g.drawImage(waterImage, dropXs[dropFrame + 5] - 88, dropYs[dropFrame + 5] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    if (dropXs[dropFrame + 6] <= GameWorld.tileSize * 5 && player.posX / 176 == 4) return;
                    if ((dropXs[dropFrame + 6] + dropWidths[dropFrame + 6]) >= (176 - GameWorld.tileSize * 12) && player.posX / 176 == 5) return;
                    g.setClip(dropXs[dropFrame + 6], dropYs[dropFrame + 6], dropWidths[dropFrame + 6], dropHeights[dropFrame + 6]);
                    g.drawImage(waterImage, dropXs[dropFrame + 6] - 22, dropYs[dropFrame + 6] - 6, Graphics.LEFT | Graphics.TOP);
                    return;

                case 6:
                    if ((dropXs[dropFrame + 6] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 6] + dropWidths[dropFrame + 6]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 6], dropYs[dropFrame + 6], dropWidths[dropFrame + 6], dropHeights[dropFrame + 6]);
                        g.drawImage(waterImage, dropXs[dropFrame + 6] - 35, dropYs[dropFrame + 6] - 4, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 7] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 7] + dropWidths[dropFrame + 7]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 7], dropYs[dropFrame + 7], dropWidths[dropFrame + 7], dropHeights[dropFrame + 7]);
                        g.drawImage(waterImage, dropXs[dropFrame + 7] - 78, dropYs[dropFrame + 7] - 11, Graphics.LEFT | Graphics.TOP);
                    }
                    if (dropXs[dropFrame + 8] <= GameWorld.tileSize * 5 && player.posX / 176 == 4) return;
                    if ((dropXs[dropFrame + 8] + dropWidths[dropFrame + 8]) >= (176 - GameWorld.tileSize * 12) && player.posX / 176 == 5) return;
                    g.setClip(dropXs[dropFrame + 8], dropYs[dropFrame + 8], dropWidths[dropFrame + 8], dropHeights[dropFrame + 8]);
                    g.drawImage(waterImage, dropXs[dropFrame + 8] - 98, dropYs[dropFrame + 8] - 2, Graphics.LEFT | Graphics.TOP);
                    return;

                case 7:
                    if ((dropXs[dropFrame + 8] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 8] + dropWidths[dropFrame + 8]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 8], dropYs[dropFrame + 8], dropWidths[dropFrame + 8], dropHeights[dropFrame + 8]);
                        g.drawImage(waterImage, dropXs[dropFrame + 8] - 78, dropYs[dropFrame + 8] - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    if ((dropXs[dropFrame + 9] > GameWorld.tileSize * 5 || player.posX / 176 != 4)
                            && ((dropXs[dropFrame + 9] + dropWidths[dropFrame + 9]) < (176 - GameWorld.tileSize * 12) || player.posX / 176 != 5))
                    {
                        g.setClip(dropXs[dropFrame + 9], dropYs[dropFrame + 9], dropWidths[dropFrame + 9], dropHeights[dropFrame + 9]);
                        g.drawImage(waterImage, dropXs[dropFrame + 9] - 98, dropYs[dropFrame + 9] - 10, Graphics.LEFT | Graphics.TOP);
                    }
                    if (dropXs[dropFrame + 10] <= GameWorld.tileSize * 5 && player.posX / 176 == 4) return;
                    if ((dropXs[dropFrame + 10] + dropWidths[dropFrame + 10]) >= (176 - GameWorld.tileSize * 12) && player.posX / 176 == 5) return;
                    g.setClip(dropXs[dropFrame + 10], dropYs[dropFrame + 10], dropWidths[dropFrame + 10], dropHeights[dropFrame + 10]);
                    g.drawImage(waterImage, dropXs[dropFrame + 10] - 51, dropYs[dropFrame + 10] - 0, Graphics.LEFT | Graphics.TOP);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles each key in three passes: soft keys by screen state, then game actions rewritten to
     * number-key codes (Canvas.KEY_NUM0 is 48, KEY_NUM5 is 53), then the number-key switch. A
     * return in an earlier pass skips the later ones.
     */
    public final void keyPressed(int keyCode)
    {
        // Keys are ignored while a stage loads.
        if (loading)
            return;
        // Codes treated as the left soft key, labelled Select or Yes on screen.
        if ((keyCode == -21) || (keyCode == 21) || keyCode == -6)
        {
            // Sound prompt: Yes turns sound on and goes to the title; the title images load before
            // the music starts.
            if (Power_Ranger.screenState == 6)
            {
                Power_Ranger.screenState = 2;
                soundOn = true;
                loadImages();
                playMusic();
            }
            else if (Power_Ranger.screenState == 9)
            {
                if (soundOn)
                {
                    stopMusic();
                    soundOn = false;
                }
                else
                {
                    soundOn = true;
                    playMusic();
                }
            }
            else if (Power_Ranger.screenState == 3)
            {
                // With the exit prompt open, Select quits the MIDlet; otherwise the highlighted
                // item opens through game.showScreen.
                if (exitPrompt)
                {
                    stopMusic();
                    game.destroyApp(false);
                    game.notifyDestroyed();
                    return;
                }

                menuTarget = "game";
                game.showScreen(menuSelection);
                return;
            }
            else if ((Power_Ranger.screenState == 7) && (!promptShown && !pausedPrompt))
            {
            }
            else if ((Power_Ranger.screenState == 7) && promptShown)
            {
                // textIndex is reset so the next stage's messages start from their first entry.
                textIndex = 0;
                nextLevel();
                promptShown = false;
            }
            else if (Power_Ranger.screenState == 4)
            {
                // Pause menu: Resume ends the pause, Sound toggles music, and Main Menu opens the
                // confirmation (row 3). Select there returns to the menu and loads its images.
                if (!playing && !gameOver)
                {
                    switch (menuIndex)
                    {
                        case 0:
                            playing = true;
                            menuIndex = 0;
                            break;

                        case 1:
                            if (soundOn)
                            {
                                soundOn = false;
                                stopMusic();
                            }
                            else
                            {
                                soundOn = true;
                                playMusic();
                            }
                            break;

                        case 2:
                            menuIndex = 3;
                            break;

                        case 3:
                            Power_Ranger.screenState = 3;
                            menuTarget = "menu";
                            loadImages();
                            menuIndex = 0;
                            playing = true;
                            break;
                    }
                }
                else if (gameOver)
                {
                    // Restart the current stage.
                    Power_Ranger.screenState = 4;
                    menuTarget = "game";
                    // Restart: loading plus serviceRepaints shows the Loading screen before the
                    // stage reloads. loadImages is not called, so the current stage's images stay
                    // in use; totalScore is kept and addMapPiece counts the reload.
                    loading = true;
                    stopMusic();
                    repaint();
                    serviceRepaints();
                    camera.loadStage((byte) GameWorld.stage);
                    loadLevel((byte) GameWorld.stage);
                    loading = false;
                    playMusic();
                    repaint();
                    serviceRepaints();
                }
            }
        }

        // Codes treated as the right soft key, labelled Back or No.
        if (keyCode == 22 || keyCode == -22 || keyCode == -7)
        {
            if (Power_Ranger.screenState == 6)
            {
                Power_Ranger.screenState = 2;
                soundOn = false;
                loadImages();
            }
            else if (Power_Ranger.screenState == 3)
            {
                exitPrompt = false;
            }
            else if (Power_Ranger.screenState == 9)
            {
                Power_Ranger.screenState = 3;
            }
            else if (Power_Ranger.screenState == 4)
            {
                // In play this opens the pause menu; in the confirmation it returns to row 0;
                // after game over it returns to the menu with music.
                if (playing && !gameOver)
                    playing = false;
                else if (!playing && !gameOver)
                {
                    if (menuIndex == 3)
                        menuIndex = 0;
                }
                else if (gameOver)
                {
                    Power_Ranger.screenState = 3;
                    menuTarget = "menu";
                    loadImages();
                    playMusic();
                }
            }
            else if (Power_Ranger.screenState == 10 || Power_Ranger.screenState == 13)
            {
                // About and instructions return to the menu with the first row selected.
                Power_Ranger.screenState = 3;
                menuSelection = 0;
                repaint();
            }
            else if (Power_Ranger.screenState == 5)
            {
                Power_Ranger.screenState = 3;
                menuSelection = 0;
                repaint();
            }
        }

        // keyHeld stays true until keyReleased.
        keyHeld = true;

        // Map the game actions to their number keys.
        switch (getGameAction(keyCode))
        {
            // Game actions become number-key codes only while playing is true. That flag starts
            // true and is set true again whenever the pause menu closes, so on the main menu Up
            // and Down normally reach the 50 and 56 cases that move menuSelection.
            case Canvas.UP:
                if (Power_Ranger.screenState == 13 || Power_Ranger.screenState == 10)
                    previousLine();

                if (playing)
                    keyCode = 50;
                else if (!playing && menuIndex != 3)
                {
                    // Pause menu: Up and Down cycle rows 0 to 2 and leave the confirmation row
                    // alone.
                    if (menuIndex > 0)
                        menuIndex--;
                    else
                        menuIndex = 2;
                }
                break;

            case Canvas.LEFT:
                if (playing)
                    keyCode = 52;
                break;

            case Canvas.RIGHT:
                if (playing)
                    keyCode = 54;
                break;

            case Canvas.DOWN:
                if (Power_Ranger.screenState == 13 || Power_Ranger.screenState == 10)
                    nextLine();

                if (playing)
                    keyCode = 56;
                else if (!playing && menuIndex != 3)
                {
                    if (menuIndex < 2)
                        menuIndex++;
                    else
                        menuIndex = 0;
                }
                break;

            // Fire becomes key 5 only during active play; on other screens only a key whose code
            // is 53 reaches that case.
            case Canvas.FIRE:
                if (Power_Ranger.screenState == 4 && playing && !levelComplete)
                    keyCode = 53;
                break;

            default:
                break;
        }

        switch (keyCode)
        {
            // Key 0 clears all tutorial prompts.
            case 48:
                // Closes every tutorial prompt by setting its pagePopuptimer to 0.
                for (int i = 0; i < tutorialPointCount; i++)
                {
                    tutorialPoints[i].pagePopuptimer = 0;
                    tutorialReached = false;
                }
                break;

            // Key 1 jumps straight to the next stage, in a game short of the last stage.
            case 49:
                // Key 1 loads the next stage from play or the message screen while GameWorld.stage
                // is below 3, and always consumes the key.
                if ((Power_Ranger.screenState == 4 || Power_Ranger.screenState == 7) && GameWorld.stage < 3)
                    nextLevel();
                return;

            // Key 2 or Up: moves the menu row up with wrap, e.g. from 0 to 5. In play a standing
            // player (state 1) gets state 5, and in state 10 scrollLine moves up a page, never
            // below 0.
            case 50:
                if (Power_Ranger.screenState == 3 && !exitPrompt)
                {
                    if (menuSelection > 0)
                        menuSelection--;
                    else
                        menuSelection = menuItems.length - 1;

                    repaint();
                }
                else if (Power_Ranger.screenState == 4 && !levelComplete && playing && player.state == 1)
                {
                    player.setState(5);
                }
                if (Power_Ranger.screenState == 10)
                {
                    if (scrollLine > linesPerPage)
                        scrollLine = scrollLine - linesPerPage;
                    else
                        scrollLine = 0;

                    repaint();
                    return;
                }
                break;

            // Key 4 or Left: the first press only turns the player to face direction 1; a press
            // while already facing that way and standing sets state 2.
            case 52:
                if (playing && !levelComplete && !gameOver)
                {
                    if (player.direction == 2)
                    {
                        player.direction = 1;
                        return;
                    }
                    if (player.direction == 1 && player.state == 1)
                    {
                        player.setState(2);
                        return;
                    }
                }
                break;

            // Key 5 or Fire: goes from title to menu, closes the message screen, or in play
            // handles the high-score form, the summary and the attack combo.
            case 53:
                if (Power_Ranger.screenState == 2)
                {
                    Power_Ranger.screenState = 3;
                    menuTarget = "menu";
                    splashPowerImage = null;
                    copyrightImage = null;
                    System.gc();
                    loadImages();
                }
                else if (Power_Ranger.screenState == 7)
                {
                    // Pressing 5 on the message screen closes the open tutorial prompt by marking
                    // it 2, so it does not fire again. On level completion it adds up the score and
                    // shows the summary.
                    if (tutorialReached && !levelComplete)
                    {
                        for (int i = 0; i < tutorialPointCount; i++)
                        {
                            if (tutorialPoints[i].pagePopuptimer == 1)
                            {
                                tutorialPoints[i].pagePopuptimer = 2;
                                tutorialReached = false;
                            }
                        }
                    }
                    else if (levelComplete)
                    {
                        // On level completion the score is added once here, before the summary
                        // shows; back in state 4, showSummary holds the tick's updates.
                        calculateScore();
                        showSummary = true;
                    }
                    Power_Ranger.screenState = 4;
                    return;
                }

                if (Power_Ranger.screenState == 4)
                {
                    // At the end of stage 3, a non-zero score that the store accepts opens a
                    // name-entry form of up to 6 characters, with game as its command listener.
                    // The key press still continues to the summary check below.
                    if (levelNumber == 3 && game.scoreStore.isHighScore(totalScore) && totalScore != 0 && levelComplete)
                    {
                        stopMusic();

                        game.okCommand = new Command("Submit", Command.OK, 1);
                        game.backCommand = new Command("Cancel", Command.BACK, 1);

                        game.form = new Form("");
                        game.nameInput = new TextField("Enter Your Name", "", 6, TextField.ANY);
                        game.statusItem = new StringItem("", "");

                        game.form.append(game.nameInput);
                        game.form.append(game.statusItem);

                        game.form.addCommand(game.okCommand);
                        game.form.addCommand(game.backCommand);
                        game.form.setCommandListener(game);

                        game.statusItem.setText("Score: " + totalScore);

                        game.display.setCurrent(game.form);
                    }

                    // With the summary shown, key 5 leaves it: after stage 3 it returns to the
                    // menu, otherwise it loads the next stage.
                    if (showSummary)
                    {
                        if (levelNumber == 3)
                        {
                            Power_Ranger.screenState = 3;
                            menuTarget = "menu";
                            loadImages();
                            return;
                        }
                        nextLevel();
                        return;
                    }

                    // Attacks need a standing player in active play who is not riding a lift or a
                    // slider. When contactFlags is 9, the player must also face direction 2.
                    if (player.state == 1 && playing && !paused && !levelComplete && !ridingLift && !ridingSlider)
                    {
                        // Three-hit attack combo.
                        if (camera.contactFlags != 9)
                        {
                            // The combo sets states 7, 8 and 16 on successive presses; any other
                            // player variant leaves the switch.
                            if (player.variant == 1)
                            {
                                if (actionStep == 0)
                                {
                                    actionStep++;
                                    player.setState(7);
                                    return;
                                }
                                else if (actionStep == 1)
                                {
                                    actionStep++;
                                    player.setState(8);
                                    return;
                                }
                                else if (actionStep == 2)
                                {
                                    actionStep++;
                                    player.setState(16);
                                    actionStep = 0;
                                    return;
                                }
                            }
                            break;
                        }
                        if (camera.contactFlags == 9 && player.direction == 2 && player.variant == 1)
                        {
                            if (actionStep == 0)
                            {
                                actionStep++;
                                player.setState(7);
                                return;
                            }
                            else if (actionStep == 1)
                            {
                                actionStep++;
                                player.setState(8);
                                return;
                            }
                            else if (actionStep == 2)
                            {
                                actionStep++;
                                player.setState(16);
                                actionStep = 0;
                                return;
                            }
                        }
                    }
                }
                break;

            // Key 6 or Right mirrors key 4: the first press turns to direction 2, and a later
            // press sets state 2.
            case 54:
                if (playing && !levelComplete && !gameOver)
                {
                    if (player.direction == 1)
                    {
                        player.direction = 2;
                        return;
                    }
                    if (player.direction == 2 && player.state == 1)
                    {
                        player.setState(2);
                        return;
                    }
                }
                break;

            // Key 8 or Down: moves the menu row down with wrap from 5 to 0; in state 10 scrollLine
            // moves down a page while more lines remain.
            case 56:
                if (Power_Ranger.screenState == 3 && !exitPrompt)
                {
                    if (menuSelection < menuItems.length - 1)
                        menuSelection++;
                    else
                        menuSelection = 0;

                    repaint();
                }
                if (Power_Ranger.screenState == 10)
                {
                    if (scrollLine + linesPerPage < activeLines.size())
                        scrollLine = scrollLine + linesPerPage;

                    repaint();
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only clears keyHeld; player states are not changed on release.
     */
    public final void keyReleased(int keyCode)
    {
        keyHeld = false;
    }

    // Scrolls the camera by one screen when the player leaves the current one.
    public final void updateCameraBounds()
    {
        // Uses posX + 12 as the player's reference point against the current 176-pixel column, and
        // moves the view sideways only in states 1 and 2. Offsets must stay zero or negative for
        // Math.abs to give the view's left and top edge. With offsetX -11 and posX 176: 176 + 12 -
        // 11 = 177 > 176, so offsetX becomes -187 and screenColumn 1.
        enemyIndicator = false;
        if ((player.posX + 12 - Math.abs(camera.offsetX) < 0) && (player.state == 1 || player.state == 2))
        {
            camera.rendered = false;
            camera.offsetX += 176;
            screenColumn--;
        }

        if ((player.posX + 12 - Math.abs(camera.offsetX) > 176) && (player.state == 1 || player.state == 2))
        {
            camera.rendered = false;
            camera.offsetX -= 176;
            screenColumn++;
        }

        // Vertical moves happen in any state: down once posY is more than 208 below the view top,
        // and up once the hitbox middle passes above it.
        if ((player.posY - Math.abs(camera.offsetY) > 208))
        {
            camera.rendered = false;
            camera.offsetY -= 208;
            screenRow++;
        }

        if ((player.posY + player.hitboxHeight / 2 - Math.abs(camera.offsetY) < 0))
        {
            camera.rendered = false;
            camera.offsetY += 208;
            screenRow--;
        }
    }

    /**
     * An enemy counts as on screen when it is strictly inside the cell given by screenColumn,
     * screenRow and the canvas size, and is not respawning. That cell matches updateCameraBounds'
     * 176 by 208 steps only on a canvas of that size.
     */
    public final void updateEnemyVisibility()
    {
        try
        {
            for (byte i = 0; i < enemyCount; i++)
            {
                if (enemies[i].posX > screenColumn * getWidth()
                        && enemies[i].posX < (screenColumn + 1) * getWidth()
                        && enemies[i].posY > screenRow * getHeight()
                        && enemies[i].posY < (screenRow + 1) * getHeight() && !enemies[i].respawning)
                {
                    enemyIndicator = true;
                    enemies[i].visible = true;
                }
                else
                {
                    enemies[i].visible = false;
                }
            }
        }
        catch (Exception ee)
        {
            System.out.println("in errror     " + ee);
        }
    }

    /**
     * Moves on one stage: loads the map, objects and images behind the Loading screen. It does not
     * check for a stage past the last one. It is synchronized with the game loop's update pass.
     */
    public final synchronized void nextLevel()
    {
        // Order matters: stage counters, state and menuTarget change first. Then come the Loading
        // paint, the map and objects, and the images last, because loadImages reads the new
        // levelNumber and state.
        GameWorld.stage++;
        levelNumber++;
        menuTarget = "game";
        Power_Ranger.screenState = 4;
        loading = true;
        stopMusic();
        repaint();
        serviceRepaints();
        // The map for the new stage loads before loadLevel builds the objects on it.
        camera.loadStage((byte) GameWorld.stage);
        System.out.println("here un level 12222222");
        loadLevel((byte) GameWorld.stage);
        System.out.println("here un level 133333");
        // Images load after the objects, so the previous stage's images are still held while
        // loadLevel runs.
        loadImages();
        loading = false;
        playMusic();
        repaint();
        serviceRepaints();
    }

    // Index of a character in the bitmap font tables.
    private static final int charIndex(char c)
    {
        // Lowercases first, so both cases share one slot: a is 1, z is 26, 0 is 27 and 9 is 36.
        // Unmatched characters return 0, whose width is 0 in both tables.
        char l = Character.toLowerCase(c);
        if (l >= 'a' && l <= 'z') return l - 'a' + 1;
        if (l >= '0' && l <= '9') return l - '0' + 27;
        if (l == '-') return 38;
        if (l == '+') return 39;
        if (l == ':') return 37;
        if (l == '/') return 40;
        if (l == '!') return 41;
        if (l == '.') return 43;
        if (l == ',') return 42;
        if (l == '\u00e1') return 45;
        if (l == '\'') return 46;
        if (l == '\u00e0') return 47;
        if (l == '\u00f2') return 48;
        if (l == '\u00a1') return 49;
        if (l == '\u00a0') return 50;
        if (l == '\u00a2') return 51;
        if (l == '\ufffd') return 52;
        if (l == ' ') return 53;
        if (l == 1) return 54;
        if (l == 2) return 55;
        if (l == 4) return 56;
        if (l == 3) return 57;
        if (l == '>') return 58;
        if (l == '<') return 59;
        if (l == '/') return 60;

        return 0;
    }

    /**
     * Pixel width of a string in the bitmap fonts. Uppercase glyphs add their width, other
     * characters add width + 1 except the last, and 1 is added at the end, so "Ab" gives 5 + 4 + 1
     * = 10.
     */
    public static final int measureText(String s)
    {
        int w = 0;
        for (int i = 0; i < s.length(); i++)
        {
            if (s.charAt(i) >= 'A' && s.charAt(i) <= 'Z')
                w += upperWidths[charIndex(s.charAt(i))];
            else
            {
                w += lowerWidths[charIndex(s.charAt(i))];
                if (i != (s.length() - 1)) w++;
            }
        }
        return w + 1;
    }

    /**
     * Draws str in the bitmap fonts from an anchor. LEFT, RIGHT or HCENTER, checked in that order,
     * set the start x using measureText; BOTTOM, BASELINE or VCENTER lift y by 10, 9 or 4. yCoord
     * is an extra vertical offset for letters and some punctuation, and each glyph is drawn by
     * clipping to its cell and shifting the strip image into it.
     */
    public final void drawAlignedText(Graphics g, String str, int x, int y, int yCoord, int alignment, boolean outline)
    {
        int st;

        if ((alignment & Graphics.LEFT) != 0)
        {
            st = x;
        }
        else if ((alignment & Graphics.RIGHT) != 0)
        {
            st = x - measureText(str);
        }
        else if ((alignment & Graphics.HCENTER) != 0)
        {
            st = x - (measureText(str) >> 1);
        }
        else
            st = x;

        if ((alignment & Graphics.TOP) != 0)
        {
            y = y;
        }
        else if ((alignment & Graphics.BOTTOM) != 0)
        {
            y = y - 10;
        }
        else if ((alignment & Graphics.BASELINE) != 0)
        {
            y = y - 9;
        }
        else if ((alignment & Graphics.VCENTER) != 0)
        {
            y = y - 4;
        }
        else
            y = y;

        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            int idx = charIndex(ch);

            // Digits come from numbersImage, 4 pixels per digit with 0 first: '0' shifts the image
            // by 0, '1' by 4, '2' by 8, and each digit advances 5 pixels.
            if (ch >= '0' && ch <= '9')
            {
                int idxc = ch - '1';
                g.setClip(st, y, 4, 5);
                g.drawImage(numbersImage, st - (4 * (idxc + 1)), y, Graphics.LEFT | Graphics.TOP);
                st += 5;
            }

            // The punctuation branches draw from fixed offsets without advancing st. The last
            // branch below still runs for these characters, draws their charIndex glyph on the
            // same spot and advances.
            if (ch == '\"')
            {
                g.setClip(st, y, 3, 2);
                g.drawImage(numbersImage, st - 51, y, Graphics.LEFT | Graphics.TOP);
            }

            if (ch == '\'' || ch == '\u2019')
            {
                g.setClip(st, y, 1, 2);
                g.drawImage(numbersImage, st - 51, y, Graphics.LEFT | Graphics.TOP);
            }
            if (ch == ',')
            {
                g.setClip(st, y + 3, 2, 3);
                g.drawImage(numbersImage, st - 53, y + 3, Graphics.LEFT | Graphics.TOP);
            }
            if (ch == ':')
            {
                g.setClip(st, y, 1, 7);
                g.drawImage(numbersImage, st - 50, y, Graphics.LEFT | Graphics.TOP);
            }
            else if (ch == '?')
            {
                g.setClip(st, y + yCoord, 3, 7);
                g.drawImage(smallFontImage, st - 108, y + yCoord, Graphics.LEFT | Graphics.TOP);
            }
            else if (ch == '-')
            {
                g.setClip(st, y + yCoord, 3, 7);
                g.drawImage(smallFontImage, st - 105, y + yCoord, Graphics.LEFT | Graphics.TOP);
            }
            else if (ch == '!')
            {
                g.setClip(st, y + yCoord, 1, 7);
                g.drawImage(smallFontImage, st - 104, y + yCoord, Graphics.LEFT | Graphics.TOP);
            }
            else if (ch == '\'')
            {
                g.setClip(st, y + yCoord, 1, 7);
                g.drawImage(smallFontImage, st - 103, y + yCoord, Graphics.LEFT | Graphics.TOP);
            }
            else if (ch == ';')
            {
                g.setClip(st, y + yCoord, 2, 7);
                g.drawImage(smallFontImage, st - 101, y + yCoord, Graphics.LEFT | Graphics.TOP);
            }
            else if (ch == '.')
            {
                g.setClip(st, y + yCoord, 1, 7);
                g.drawImage(smallFontImage, st - 100, y + yCoord, Graphics.LEFT | Graphics.TOP);
            }
            // Uppercase letters use the big font strip and other non-digits the small one, each
            // advancing its width + 1.
            if (ch >= 'A' && ch <= 'Z')
            {
                g.setClip(st, y + yCoord, upperWidths[idx], 7);
                g.drawImage(bigFontImage, st - upperOffsets[idx], (y + yCoord), Graphics.LEFT | Graphics.TOP);
                st += upperWidths[idx] + 1;
            }
            else if (!(ch >= '0' && ch <= '9'))
            {
                g.setClip(st, y + yCoord, lowerWidths[idx], 7);
                g.drawImage(smallFontImage, st - lowerOffsets[idx], y + yCoord, Graphics.LEFT | Graphics.TOP);
                st += lowerWidths[idx] + 1;
            }
        }
        // Leaves a full-screen clip, so later drawing is not cut to the last glyph.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Edges are inclusive, so touching rectangles count: (0,0,10,10) and (10,0,5,5) overlap
     * because 10 >= 10.
     */
    public final boolean rectsOverlap(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
    {
        return (x2 + w2 >= x && y2 + h2 >= y && x + w >= x2 && y + h >= y2);
    }
}
