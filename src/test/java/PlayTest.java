/*
 * Plays through the levels by pressing keys on the running game and waiting for its loop to reach
 * each expected state, with the sound left off. Every test begins at level 1 through newGame,
 * which sets the main menu first, so a test may end on any screen. Where a test needs an exact
 * setup, it moves the player or changes counters through whilePaused, which holds the loop while
 * the change is made. Positions are world pixels, and the camera's offsets turn them into screen
 * pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A game played from New Game, with the keys a player presses. */
public class PlayTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        // The right soft key answers No to the sound prompt.
        toMenu(false);
        assertFalse("No leaves the sound off", canvas.soundOn);
    }

    @Before
    public void startNewGame() throws Exception {
        newGame();
    }

    private static void waitStanding() throws InterruptedException {
        // State 1 is standing, the state that placePlayer sets.
        waitFor("the player to stand", () -> canvas.player.state == 1);
    }

    /** Walks from near the exit onto it and waits for the level's closing message. */
    private static void finishLevel(int x, int y) throws Exception {
        placePlayer(x, y);
        // '6' walks right onto the exit, and screen 7 shows the level's closing message.
        press('6');
        waitFor("the level's end", () -> canvas.levelComplete && screen() == 7);
    }

    @Test
    public void newGameShowsLevelOne() throws Exception {
        assertEquals(1, GameWorld.stage);
        assertEquals(58, canvas.camera.tileMap.length);
        assertEquals(1, canvas.camera.tileMap[57][2]);
        assertEquals(5, canvas.enemies.length);
        assertEquals(6, canvas.lifts.length);
        assertNotNull(canvas.hudImage);
        assertNotNull(canvas.enemyImage);
        // Gives the loop time to settle the player before its start position, (22, 585), is read.
        Thread.sleep(300);
        assertEquals(22, canvas.player.posX);
        assertEquals(585, canvas.player.posY);
        assertEquals(1, canvas.player.state);
        assertEquals(100, canvas.player.health);
        paintFrame();
    }

    @Test
    public void playerTurnsWalksJumpsAttacksAndFalls() throws Exception {
        // From the start, the first press of a direction only turns the player, so posX stays 22.
        press('4');
        assertEquals(1, canvas.player.direction);
        press('6');
        assertEquals(2, canvas.player.direction);
        assertEquals(22, canvas.player.posX);
        // The second '6' walks on into the first tutorial point, which opens the message screen;
        // after '5' closes it, the player stands at 77.
        press('6');
        waitFor("the first tutorial point", () -> screen() == 7);
        press('5');
        waitStanding();
        assertEquals(77, canvas.player.posX);

        press('2');
        assertEquals(5, canvas.player.state);
        // top keeps the lowest posY seen while polling: the jump rises 33 px, from 585 to 552,
        // lands at 585 again and carries the player 66 px forward, from 77 to 143.
        int[] top = {585};
        waitFor("the jump to land", () -> {
            top[0] = Math.min(top[0], canvas.player.posY);
            return canvas.player.state == 1;
        });
        assertEquals(552, top[0]);
        assertEquals(585, canvas.player.posY);
        assertEquals(143, canvas.player.posX);

        // Zeroing both counters starts the attack combo at its first step, so three presses of '5'
        // give states 7, 8 and 16 in turn, the attacking states that Enemy.update checks.
        whilePaused(() -> {
            canvas.player.tickCounter = 0;
            canvas.actionStep = 0;
        });
        int[] combo = {7, 8, 16};
        for (int state : combo) {
            press('5');
            assertEquals(state, canvas.player.state);
            waitStanding();
        }

        // Dropped from y 420 onto the floor below 580, the player loses 25 health in the fall, and
        // the camera follows in screen steps until offsetX is -363.
        placePlayer(450, 420);
        waitFor("the fall to end", () -> canvas.player.posY > 580 && canvas.player.state == 1);
        assertEquals(75, canvas.player.health);
        waitFor("the camera to move two screens, one at a time", () -> canvas.camera.offsetX == -363);
        paintFrame();

        // a one-tile step stops a held walk, also on the walk's last step, whose frame is tall
        whilePaused(() -> canvas.camera.collisionMap[56][48] = 0x0B);
        // Cell 0x0B at row 56, column 48 sets the floor bit and both wall bits as RulesTest uses
        // them; sending only keyPressed keeps the walk going as if held for a second, and the step
        // stops it at x 505.
        onEventThread(() -> canvas.keyPressed('6'));
        Thread.sleep(1000);
        onEventThread(() -> canvas.keyReleased('6'));
        assertEquals(505, canvas.player.posX);
    }

    @Test
    public void levelObjectsCarryOpenHoldAndHeal() throws Exception {
        // a lift carries the player who jumps onto it
        placePlayer(132, 585);
        // Jumping from (132, 585) lands the player on lift 0, which then carries it up to y 376 or
        // higher.
        press('2');
        waitFor("the lift to carry the player up", () -> canvas.player.posY <= 376);
        assertEquals(1, canvas.lifts[0].playerOnLift);

        // a health pickup restores 100
        whilePaused(() -> canvas.player.health = 40);
        // With health set to 40, touching the first pickup brings it back to exactly 100.
        placePlayer(240, 370);
        waitFor("the pickup", () -> canvas.pickups[0].pickedUp);
        assertEquals(100, canvas.player.health);

        // a vanishing platform holds the player only in its shown phases
        placePlayer(805, 376);
        // The platform holds the player at 376 for 1.5 s; once its blinkTimer passes 50 it enters
        // a hidden phase and the player falls below 400.
        Thread.sleep(1500);
        assertEquals(376, canvas.player.posY);
        waitFor("the platform to vanish", () -> canvas.player.posY > 400);
        assertTrue(canvas.vanishingPlatforms[0].blinkTimer > 50);

        // '1' skips straight to the next level.
        press('1');
        waitFor("level 2", () -> canvas.levelNumber == 2 && !canvas.loading);
        // its windows are drawn with window_2.png: the one at (233, 107) shows on the next screen
        placePlayer(300, 167);
        waitFor("the camera", () -> canvas.camera.offsetX == -187);
        Image frame = paintFrame();
        int[] pixel = new int[1];
        // The sampled point is the window's world position moved by -187 and -11, plus 4 and 40 px
        // into its image, where the colour 0x4682C8 is expected.
        frame.getRGB(pixel, 0, 1, 233 - 187 + 4, 107 - 11 + 40, 1, 1);
        assertEquals(0x4682C8, pixel[0] & 0xFFFFFF);
        // the door fills its column until its key is touched
        Thread.sleep(200);
        assertEquals(8, canvas.camera.collisionMap[13][62]);
        // Touching the key at (847, 343) opens doors[1], which clears that cell.
        placePlayer(847, 343);
        waitFor("the door to open", () -> canvas.camera.collisionMap[13][62] == 0);
        assertEquals(1, canvas.doors[1].flagOn);

        // the last two sliders wait for the lever
        assertEquals(198, canvas.sliders[3].flagSlide);
        assertFalse(canvas.leverPulled);
        placePlayer(1200, 360);
        waitFor("the lever", () -> canvas.leverPulled);
        waitFor("slider 3 to move", () -> canvas.sliders[3].flagSlide < 198);

        // a slider carries the player standing on it
        waitFor("slider 1 to rise", () -> canvas.sliders[1].flagMovingDirection == 1 && canvas.sliders[1].flagSlide > 110);
        whilePaused(() -> {
            canvas.player.posX = 545;
            // The slider's top is at 209 + flagSlide, so taking off the player's 42 px height
            // stands the player on it.
            canvas.player.posY = 209 + canvas.sliders[1].flagSlide - 42;
            canvas.player.setState(1);
        });
        int startY = canvas.player.posY;
        waitFor("the slider to carry the player", () -> canvas.sliders[1].flagPlayerOnIt && canvas.player.posY <= startY - 33);

        // water drops animate on their screen
        placePlayer(100, 440);
        // animStep is read before the wait, so any change shows the drops animate while their
        // screen is shown.
        int step = canvas.animStep;
        waitFor("the drops to move", () -> canvas.animStep != step);
    }

    @Test
    public void tutorialPointShowsItsMessageUntilFive() throws Exception {
        // Walking right from the start reaches the first tutorial point, whose message is the
        // elevator text.
        press('6');
        waitFor("the message screen", () -> screen() == 7);
        assertSame(canvas.tutorialElevator, canvas.messages);
        // pagePopuptimer is 1 while the message is open, 2 once '5' closes it, and 0 after '0'.
        assertEquals(1, canvas.tutorialPoints[0].pagePopuptimer);
        waitFor("the message to be typed out", () -> canvas.textTimer > canvas.textLength);
        // left open, the typed message stays on the page and typing stops
        Thread.sleep(3000);
        // The wide margin of 1000 still shows the timer did not keep counting through the 3 s
        // wait.
        assertTrue("typing stopped", canvas.textTimer < canvas.textLength + 1000);
        // Counts pixels of the text colour 0xC8C864 in the 124 by 78 box at (26, 65); more than
        // 100 means the typed text is still drawn.
        int[] page = new int[124 * 78];
        paintFrame().getRGB(page, 0, 124, 26, 65, 124, 78);
        int textPixels = 0;
        for (int pixel : page) {
            if ((pixel & 0xFFFFFF) == 0xC8C864) {
                textPixels++;
            }
        }
        assertTrue("the text still shows", textPixels > 100);
        press('5');
        assertEquals(4, screen());
        assertEquals(2, canvas.tutorialPoints[0].pagePopuptimer);
        press('0');
        assertEquals(0, canvas.tutorialPoints[0].pagePopuptimer);
        assertFalse(canvas.tutorialReached);
    }

    @Test
    public void enemyHurtsDiesIsCountedAndRespawns() throws Exception {
        Enemy enemy = canvas.enemies[0];
        // Enemy 0 walks left from x 253 into the player at 180; the contact costs 10 health, and
        // the enemy turns to face right, away from the player.
        placePlayer(180, 585);
        waitFor("the enemy to reach the player", () -> canvas.player.health < 100);
        assertEquals(90, canvas.player.health);
        assertTrue(enemy.visible);
        assertEquals(2, enemy.facing);
        waitStanding();

        // With 20 health left and the player 20 px to its left with the combo reset, two
        // overlapping ticks of the first attack state take the enemy to 0.
        whilePaused(() -> {
            enemy.health = 20;
            canvas.player.posX = enemy.posX - 20;
            canvas.player.tickCounter = 0;
            canvas.actionStep = 0;
        });
        press('5');
        waitFor("the enemy to die", () -> enemy.respawning);
        assertEquals(0, enemy.health);
        assertFalse(enemy.visible);
        assertEquals(1, canvas.enemiesKilled);

        waitFor("the respawn", () -> !enemy.respawning);
        // It comes back at (253, 576), its place in the level's table, with full health, and
        // blinks while respawnTimer counts down to 0.
        assertEquals(253, enemy.posX);
        assertEquals(576, enemy.posY);
        assertEquals(100, enemy.health);
        assertTrue("it blinks", enemy.respawnTimer > 0);
        waitFor("the blinking to end", () -> enemy.respawnTimer == 0);
    }

    @Test
    public void pauseMenuResumesTogglesSoundAndLeaves() throws Exception {
        // The right soft key pauses; Resume is item 0, so the left soft key resumes.
        press(RIGHT_SOFT);
        assertFalse(canvas.playing);
        paintFrame();
        press(LEFT_SOFT);
        assertTrue("Resume", canvas.playing);

        press(RIGHT_SOFT);
        // -2 moves to item 1, the sound toggle, which two presses turn on and then off again.
        press(-2);
        assertEquals(1, canvas.menuIndex);
        press(LEFT_SOFT);
        assertTrue(canvas.soundOn);
        press(LEFT_SOFT);
        assertFalse(canvas.soundOn);
        // Item 2 opens the exit confirmation, shown as menuIndex 3.
        press(-2);
        press(LEFT_SOFT);
        assertEquals("Exit current game?", 3, canvas.menuIndex);
        paintFrame();
        press(RIGHT_SOFT);
        assertEquals("No", 0, canvas.menuIndex);
        assertEquals(4, screen());
        // No set the highlight back to item 0, and -1 wraps from 0 to the last item, 2.
        press(-1);
        assertEquals(2, canvas.menuIndex);
        press(LEFT_SOFT);
        // The first left soft key opens the confirmation again; the second answers Yes and goes to
        // the main menu, with playing set back to true.
        press(LEFT_SOFT);
        assertEquals("Yes", 3, screen());
        assertTrue(canvas.playing);
    }

    @Test
    public void levelCompleteShowsSummaryThenNextLevel() throws Exception {
        // 90 elapsed seconds are expected to give the 500-point time bonus.
        whilePaused(() -> canvas.elapsedSeconds = 90);
        // Level 1's exit is reached from (1320, 541), and its closing message is the first
        // map-piece text.
        finishLevel(1320, 541);
        assertSame(canvas.mapPiece1Text, canvas.messages);
        paintFrame();
        press('5');
        assertTrue(canvas.showSummary);
        assertEquals(500, canvas.timeBonus);
        int health = canvas.player.health;
        // The score is 100 per enemy killed, 200 per map piece, 50 per health point, plus the time
        // bonus.
        assertEquals(canvas.enemiesKilled * 100 + canvas.mapsCollected * 200 + health * 50 + 500, canvas.totalScore);
        paintFrame();
        press('5');
        assertEquals(2, canvas.levelNumber);
        assertEquals(2, GameWorld.stage);
        assertEquals(66, canvas.player.posX);
        assertFalse(canvas.showSummary);

        // '1' skips to level 3; pressed again there, it stays on stage 3 because no stage follows.
        press('1');
        assertEquals(3, canvas.levelNumber);
        assertEquals(5, canvas.enemies.length);
        paintFrame();
        press('1');
        assertEquals("no stage after the last", 3, GameWorld.stage);
        paintFrame();
    }

    @Test
    public void gameOverOffersTryAgain() throws Exception {
        placePlayer(450, 585);
        // Zero health puts the player in state 14, after which the loop sets gameOver.
        whilePaused(() -> canvas.player.health = 0);
        waitFor("game over", () -> canvas.gameOver);
        assertEquals(14, canvas.player.state);
        paintFrame();
        // The left soft key retries from level 1's start with full health; after the second death,
        // the right soft key returns to the main menu.
        press(LEFT_SOFT);
        assertFalse(canvas.gameOver);
        assertEquals(1, canvas.levelNumber);
        assertEquals(100, canvas.player.health);
        assertEquals(22, canvas.player.posX);

        whilePaused(() -> canvas.player.health = 0);
        waitFor("game over", () -> canvas.gameOver);
        press(RIGHT_SOFT);
        assertEquals(3, screen());
    }

    @Test
    public void winningSavesANamedHighScore() throws Exception {
        // Two presses of '1' reach level 3, whose exit lies higher, at y 387.
        press('1');
        press('1');
        finishLevel(1320, 387);
        assertSame(canvas.winText, canvas.messages);
        assertEquals("the treasure shows", 1, canvas.boxes[6].flagEndLevel);
        press('5');
        assertTrue(canvas.showSummary);
        int score = canvas.totalScore;
        // Assuming no higher score is stored yet, closing the summary opens the name form.
        press('5');
        waitFor("the name form", () -> midlet.form != null && midlet.display.getCurrent() == midlet.form);
        midlet.nameInput.setString("WIN");
        // commandAction runs on the event thread, as an OK press would; the name is saved and the
        // high scores screen, 5, follows.
        onEventThread(() -> midlet.commandAction(midlet.okCommand, midlet.form));
        assertEquals(5, screen());
        waitFor("the high scores", () -> midlet.display.getCurrent() == canvas);
        assertEquals("WIN", midlet.scoreStore.names[0]);
        assertEquals(score, midlet.scoreStore.scores[0]);
        assertTrue(canvas.newHighScore);
        paintFrame();

        newGame();
        press('1');
        press('1');
        finishLevel(1320, 387);
        press('5');
        press('5');
        waitFor("the name form", () -> midlet.form != null && midlet.display.getCurrent() == midlet.form);
        // Back skips saving, so the main menu shows and the second score slot stays empty.
        onEventThread(() -> midlet.commandAction(midlet.backCommand, midlet.form));
        assertEquals(3, screen());
        assertEquals(null, midlet.scoreStore.names[1]);
    }
}
