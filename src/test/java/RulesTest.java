/*
 * Calls the game's rules directly on the MIDlet's own world, player and canvas, with no key
 * presses and no waiting. Before each test, loadLevelOne resets the stage and level to 1 and
 * reloads both, so any map cell, counter or level object a test changes is rebuilt. clearMap swaps
 * in an empty collision map where a test places single cells, and contacts sets the player's
 * position and asks checkMovement which bits touch its 24 by 42 box. Collision cells are 11 px
 * square: 130 columns give the 1430 px width and 58 rows give the 638 px height.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's rules, called on the running MIDlet's objects while it waits at the sound
 * prompt, so the game loop leaves them alone.
 */
public class RulesTest extends GameHarness {

    private static GameWorld world;
    private static RangerSprite player;

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
        waitFor("the sound prompt", () -> screen() == 6);
        player = canvas.player;
    }

    @Before
    public void loadLevelOne() {
        GameWorld.stage = 1;
        canvas.levelNumber = 1;
        canvas.loadLevel((byte) 1);
        canvas.camera.loadStage(1);
        world = canvas.camera;
    }

    private static void clearMap() {
        // 58 rows of 130 columns, the size loadMap returns, all zero, so only the cells a test
        // sets count.
        world.collisionMap = new byte[58][130];
    }

    private static int contacts(int x, int y) {
        // checkMovement works on the player's position and may push it back, so the player is
        // first moved to the point being checked.
        player.posX = x;
        player.posY = y;
        return world.checkMovement(x, y, 24, 42);
    }

    @Test
    public void contactFlagsFromTheCollisionMap() {
        clearMap();
        assertEquals(0, contacts(110, 100));
        // The box at (110, 100) spans columns 10 to 12; a floor cell in column 10 of row 13, just
        // below its 42 px height, reports bit 0x08.
        world.collisionMap[13][10] = 0x01;
        assertEquals("floor under the feet", 0x08, contacts(110, 100));
        // Bit 0x80 switches a cell off, whatever its other bits are.
        world.collisionMap[13][10] = (byte) 0x81;
        assertEquals("0x80 switches the cell off", 0, contacts(110, 100));
        world.collisionMap[13][10] = 0;
        // A cell's bits are not the result's bits: cell 0x02 in column 9, left of x 112, reports
        // 0x01, and with the player facing left the box is pushed back to 110, the edge of column
        // 10.
        world.collisionMap[12][9] = 0x02;
        player.direction = 1;
        assertEquals("wall on the left", 0x01, contacts(112, 100));
        assertEquals("pushed back to the tile edge", 110, player.posX);
        world.collisionMap[12][9] = 0;
        // Cell 0x08 in column 12 reports 0x02, and cell 0x04 in row 8, above the head, reports
        // 0x04.
        world.collisionMap[12][12] = 0x08;
        assertEquals("wall on the right", 0x02, contacts(110, 100));
        world.collisionMap[12][12] = 0;
        world.collisionMap[8][11] = 0x04;
        assertEquals("ceiling", 0x04, contacts(110, 100));
    }

    @Test
    public void exitZonesCompleteTheirLevel() {
        clearMap();
        // Floors in rows 57 and 40 of column 125, at x 1375, let the player stand at y 585 and at
        // y 400; only the lower one lies in level 1's exit band.
        world.collisionMap[57][125] = 0x01;
        world.collisionMap[40][125] = 0x01;
        contacts(1375, 400);
        assertFalse("above the band", canvas.levelComplete);
        contacts(1375, 585);
        assertTrue(canvas.levelComplete);
        canvas.levelComplete = false;
        // Level 3's band is higher: standing at 585 does nothing, while standing at 387 on row 39
        // completes it.
        canvas.levelNumber = 3;
        contacts(1375, 585);
        assertFalse("level 3 ends higher", canvas.levelComplete);
        world.collisionMap[39][125] = 0x01;
        contacts(1375, 387);
        assertTrue(canvas.levelComplete);
    }

    @Test
    public void loadMapReadsRowsOfBytesLessThirtyThree() {
        // Each byte is stored less 33, so '!' is 0, the quote mark is 1 and '$' is 3; each row's
        // newline lands in column 129 as '\n' - 33, which gives 130 values per row and sets the
        // level size to 130 × 11 by 58 × 11.
        byte[][] map = world.loadMap("level1_col.txt", 1, 58, 129, 2);
        assertEquals(58, map.length);
        assertEquals(130, map[0].length);
        assertEquals("'$' is floor and wall", 3, map[57][0]);
        assertEquals("'\"' is floor", 1, map[57][5]);
        assertEquals("'!' is empty", 0, map[56][5]);
        assertEquals("the newline lands in the last column", '\n' - 33, map[57][129]);
        assertEquals(1430, world.levelWidth);
        assertEquals(638, world.levelHeight);
    }

    @Test
    public void scoreAddsPartsAndTheTimeBonusBand() {
        // Each pair is a minute count and its time bonus: 0 gives 1000, 1 and 2 give 500, and 3
        // gives 250.
        int[][] bands = {{0, 1000}, {1, 500}, {2, 500}, {3, 250}};
        for (int[] band : bands) {
            // resetCounters also clears the running total, so each band's score is checked on its
            // own.
            canvas.resetCounters();
            canvas.minutes = band[0];
            // Two kills at 100, one map piece at 200 and 60 health at 50 add 200 + 200 + 3000
            // before the bonus.
            player.health = 60;
            canvas.addEnemyKill();
            canvas.addEnemyKill();
            canvas.addMapPiece();
            assertEquals(200 + 200 + 3000 + band[1], canvas.calculateScore());
        }
        // calculateScore adds its result to the total: the last band's 3650 is already in it, so a
        // second call gives 7300.
        assertEquals("it adds to the total", 2 * (3400 + 250), canvas.calculateScore());
    }

    @Test
    public void loadTextBreaksAtBarsWrapsAndScrolls() {
        canvas.resetTextBox();
        Font font = Font.getFont(0, 0, 8);
        // help.txt is wrapped to width 176 in a 178 px box; each element of lines is a start and a
        // length joined by a comma, indexing textChars, as line decodes.
        canvas.loadText("help.txt", font, 176, 178, 10, "Instructions", false);
        String text = new String(canvas.textChars);
        assertEquals("Left soft key: select, Yes.", line(text, 0));
        assertEquals("'|' ends a line", "Right soft key: back, No, pause", line(text, 1).trim());
        assertEquals("a long line wraps at a word", "the game.", line(text, 2).trim());
        for (int i = 0; i < canvas.lines.size(); i++) {
            assertTrue(line(text, i), font.stringWidth(line(text, i).trim()) <= canvas.textWidth);
        }
        assertTrue(canvas.lines.size() > canvas.linesPerPage);
        // pages is the number of one-line scrolls that reach the last page; the two extra presses
        // show that nextLine stops there and sets lastPage.
        int pages = canvas.lines.size() - canvas.linesPerPage;
        for (int i = 1; i <= pages + 2; i++) {
            canvas.nextLine();
        }
        assertTrue(canvas.lastPage);
        assertEquals("one line a press, stopping at the last page", pages, canvas.scrollOffset);
        canvas.previousLine();
        assertEquals(pages - 1, canvas.scrollOffset);

        canvas.resetTextBox();
        // With its last argument true the text is centered, and each press moves a whole page of
        // linesPerPage lines.
        canvas.loadText("help.txt", font, 176, 100, 10, "Instructions", true);
        canvas.nextLine();
        assertEquals("a page a press when centered", canvas.linesPerPage, canvas.scrollOffset);
    }

    private static String line(String text, int i) {
        // Splits a record at its comma into start and length, then cuts that slice out of the
        // text.
        String record = canvas.lines.elementAt(i).toString();
        int comma = record.indexOf(',');
        int start = Integer.parseInt(record.substring(0, comma));
        return text.substring(start, start + Integer.parseInt(record.substring(comma + 1)));
    }

    @Test
    public void playerDiesAtZeroHealth() {
        player.posX = 22;
        player.posY = 585;
        // At zero health, the next update puts the player in state 14, and six more updates set
        // gameOver.
        player.health = 0;
        player.update();
        assertEquals(14, player.state);
        for (int i = 0; i < 6; i++) {
            player.update();
        }
        assertTrue(canvas.gameOver);
    }

    @Test
    public void enemyFallsWalksTurnsHurtsAndTakesHits() {
        // A type-1 enemy is 42 px high; at (253, 576) it has nothing under it, so the first update
        // drops it 11 px to 587, the second finds the floor and switches to mode 2, and the third
        // walks it 2 px left.
        Enemy enemy = new Enemy(canvas, 253, 576, 1);
        canvas.enemies[0] = enemy;
        player.posX = 500;
        player.posY = 585;
        player.setState(1);
        enemy.update(0);
        assertEquals("falls onto the floor", 587, enemy.posY);
        enemy.update(0);
        assertEquals("lands", 2, enemy.mode);
        enemy.update(0);
        assertEquals("walks left", 251, enemy.posX);
        // At x 12 the wall on its left turns it to face right.
        enemy.posX = 12;
        enemy.update(0);
        assertEquals("turns at the wall", 2, enemy.facing);

        player.health = 100;
        // Facing right and overlapping the player at 500 from x 478, it takes 10 health, sets
        // state 12 and turns left; with the player standing again, an enemy facing away does no
        // harm.
        enemy.posX = 478;
        enemy.update(0);
        assertEquals("contact hurts", 90, player.health);
        assertEquals(12, player.state);
        assertEquals("and turns it away", 1, enemy.facing);
        player.setState(1);
        enemy.update(0);
        assertEquals("walking away does not hurt", 90, player.health);

        // State 7 is an attack, so each overlap costs the enemy 10 health: 20 becomes 10, then 0,
        // which starts its respawn and counts the kill.
        player.setState(7);
        enemy.posX = 490;
        enemy.health = 20;
        enemy.update(0);
        assertEquals(10, enemy.health);
        enemy.update(0);
        assertTrue(enemy.respawning);
        assertEquals(1, canvas.enemiesKilled);
    }

    @Test
    public void liftRisesToItsLimitAndComesBackWithItsRider() {
        Obstacle lift = canvas.lifts[0];
        // With playerOnLift set, the rider moves with the lift: after its 187 px rise the player,
        // who stood at 563, is at 376.
        player.posY = 563;
        lift.playerOnLift = 1;
        lift.startLift();
        for (int i = 0; i < 30; i++) {
            lift.updateLift(0);
        }
        assertEquals(187, lift.flagOffset);
        assertEquals("UP", lift.flagDirection);
        assertEquals(563 - 187, player.posY);
        // A second startLift sends the lift down as liftState 2, until flagOffset and liftState
        // are both back at 0.
        lift.startLift();
        assertEquals(2, lift.liftState);
        for (int i = 0; i < 30; i++) {
            lift.updateLift(0);
        }
        assertEquals(0, lift.flagOffset);
        assertEquals("DOWN", lift.flagDirection);
        assertEquals(0, lift.liftState);
    }

    @Test
    public void doorOpensInStagesWritesItsCellsAndShutsAfterAThousandCalls() {
        Obstacle door = canvas.doors[0];
        // While the door is shut, column 61 holds cell 8 in rows 32 and 37.
        world.updateDoors();
        assertEquals(8, world.collisionMap[37][61]);
        assertEquals(8, world.collisionMap[32][61]);
        player.posX = 583;
        player.posY = 400;
        // The player at (583, 400) triggers door 0, which sets flagOn.
        door.checkDoorTrigger(0);
        assertEquals(1, door.flagOn);
        // Five updates open the door to doorHeight 3, after which updateDoors clears its bottom
        // cell.
        for (int i = 0; i < 5; i++) {
            door.updateDoor();
        }
        assertEquals(3, door.doorHeight);
        player.direction = 2;
        world.updateDoors();
        assertEquals(0, world.collisionMap[37][61]);
        // By the thousandth call the door has shut again, with flagOn and doorHeight back at 0.
        for (int i = 5; i < 1000; i++) {
            door.updateDoor();
        }
        assertEquals(0, door.flagOn);
        assertEquals(0, door.doorHeight);
    }

    @Test
    public void sliderReversesAtBothEndsCarryingItsRider() {
        Obstacle slider = canvas.sliders[0];
        player.posX = 440;
        player.posY = 170;
        // The player at (440, 170) on the first slider makes updatePlatforms set canvas.paused.
        world.updatePlatforms();
        assertTrue("riding the first of two sliders holds attacks", canvas.paused);
        slider.flagPlayerOnIt = true;
        player.posY = 100;
        // 18 updates take flagSlide from 0 to 198 and reverse it, moving the rider by the same 198
        // px, from 100 to 298; 18 more bring it back to 0 and reverse it again.
        for (int i = 0; i < 18; i++) {
            slider.updateSlider(0);
        }
        assertEquals(198, slider.flagSlide);
        assertEquals(1, slider.flagMovingDirection);
        assertEquals(298, player.posY);
        for (int i = 0; i < 18; i++) {
            slider.updateSlider(0);
        }
        assertEquals(0, slider.flagSlide);
        assertEquals(0, slider.flagMovingDirection);
    }

    @Test
    public void vanishingPlatformHoldsOnlyInItsShownPhases() {
        Obstacle platform = canvas.vanishingPlatforms[0];
        player.posX = 805;
        player.posY = 380;
        // Standing at (805, 380), the player is on the platform, so one updateBlinker call counts
        // blinkTimer from 0 to 1.
        platform.updateBlinker();
        assertEquals("it counts while stood on", 1, platform.blinkTimer);
        // Each pair is a blinkTimer value and the contact bits expected: the floor bit 0x08 at 50,
        // 100 and 150, and nothing at 51, 99 and 199.
        int[][] phases = {{50, 0x08}, {51, 0}, {99, 0}, {100, 0x08}, {150, 0x08}, {199, 0}};
        for (int[] phase : phases) {
            platform.blinkTimer = phase[0];
            // contactFlags is cleared first so only this call's result is read.
            world.contactFlags = 0;
            world.updateVanishingPlatforms();
            assertEquals("phase " + phase[0], phase[1], world.contactFlags);
        }
        player.posX = 500;
        // Off the platform at x 500, the timer stays at 199.
        platform.updateBlinker();
        assertEquals("and not otherwise", 199, platform.blinkTimer);
    }
}
