/*
 * Drives the start-up screens and each main-menu entry by pressing keys on the one MIDlet that
 * GameHarness starts. The tests run in name order and share that MIDlet's state. The first one
 * answers the sound prompt and reaches the menu; the later ones move the highlight or open an item
 * and return to screen 3. The last one ends the MIDlet, so it has to stay last. The paintFrame
 * calls check that each screen draws without throwing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start, the main menu and the screens it opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
    }

    private static void open(int item) throws Exception {
        // Sets the highlight directly on the event thread, then selects it with the left soft key
        // as a player would.
        onEventThread(() -> canvas.menuSelection = item);
        press(LEFT_SOFT);
    }

    @Test
    public void a_startShowsSplashSoundPromptTitleAndMenu() throws Exception {
        assertNotNull(canvas.splashImage);
        waitFor("the sound prompt", () -> screen() == 6);
        // The left soft key answers Yes and shows the title, screen 2.
        press(LEFT_SOFT);
        assertEquals(2, screen());
        assertTrue("Yes turns the sound on", canvas.soundOn);
        assertNotNull(canvas.splashPowerImage);
        paintFrame();
        // '5' leaves the title for the main menu, screen 3.
        press('5');
        assertEquals(3, screen());
        assertNotNull(canvas.menuBackground);
        paintFrame();
    }

    @Test
    public void b_menuHighlightWrapsAtBothEnds() throws Exception {
        assertEquals(0, canvas.menuSelection);
        // From the first item, '2' moves up and wraps to the last item, 5; '8' then moves down and
        // wraps back to 0.
        press('2');
        assertEquals(5, canvas.menuSelection);
        assertEquals("Exit", canvas.menuItems[canvas.menuSelection]);
        press('8');
        assertEquals(0, canvas.menuSelection);
        // -2 moves the highlight down one item and -1 moves it up one, as '8' and '2' do.
        press(-2);
        press(-2);
        assertEquals(2, canvas.menuSelection);
        press(-1);
        assertEquals(1, canvas.menuSelection);
        // On the menu '1' does nothing, while in play it skips a level.
        press('1');
        assertEquals("1 starts no stage from the menu", 3, screen());
    }

    @Test
    public void c_aboutAndInstructionsShowTheirTextAndScroll() throws Exception {
        open(1);
        assertEquals(10, screen());
        assertEquals("About", canvas.title);
        assertTrue(new String(canvas.textChars).contains("VERSION : 2"));
        assertTrue("the text is wrapped to the box", canvas.lines.size() > canvas.linesPerPage);
        paintFrame();
        // The text has more lines than a page, so -2 scrolls by one line and -1 scrolls back.
        press(-2);
        assertEquals(1, canvas.scrollOffset);
        press(-1);
        assertEquals(0, canvas.scrollOffset);
        press(RIGHT_SOFT);
        assertEquals(3, screen());

        open(2);
        assertEquals(13, screen());
        assertEquals("Instructions", canvas.title);
        assertTrue(new String(canvas.textChars).contains("jump"));
        paintFrame();
        press(-2);
        assertEquals(1, canvas.scrollOffset);
        press(RIGHT_SOFT);
        assertEquals(3, screen());
    }

    @Test
    public void d_highScoresWithAnEmptyStore() throws Exception {
        open(3);
        assertEquals(5, screen());
        // Expects that no score has been saved in this run yet, so the first name slot is empty.
        assertNull("NO SCORES EXIST is drawn", canvas.highScoreNames[0]);
        paintFrame();
        press(RIGHT_SOFT);
        assertEquals(3, screen());
    }

    @Test
    public void e_settingTogglesTheSound() throws Exception {
        open(4);
        assertEquals(9, screen());
        assertTrue(canvas.soundOn);
        // Each left soft key flips the sound setting, which the first test turned on.
        press(LEFT_SOFT);
        assertFalse(canvas.soundOn);
        press(LEFT_SOFT);
        assertTrue(canvas.soundOn);
        paintFrame();
        press(RIGHT_SOFT);
        assertEquals(3, screen());
    }

    @Test
    public void f_exitNoClosesThePromptYesEndsTheMidlet() throws Exception {
        open(5);
        assertTrue(canvas.exitPrompt);
        paintFrame();
        // The right soft key is No: the prompt closes and the menu stays.
        press(RIGHT_SOFT);
        assertFalse(canvas.exitPrompt);
        assertEquals(3, screen());
        open(5);
        // Yes ends the MIDlet, so a different object is current afterwards and no later test could
        // use this one.
        press(LEFT_SOFT);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
