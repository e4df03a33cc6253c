import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless mode, in this class loader, and
 * presses keys on the display's event thread as the emulator does.
 */
public class GameHarness {

    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    protected static Power_Ranger midlet;
    protected static GameCanvas canvas;

    protected static synchronized void startMidlet() throws Exception {
        if (midlet != null) {
            return;
        }
        // The system class loader makes the MIDlet's static fields the ones the tests read. The
        // memory record store leaves nothing behind between runs. 176 x 208 is the screen size the
        // game draws for.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "176", "208", "Power_Ranger"});
        waitFor("MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Power_Ranger);
        midlet = (Power_Ranger) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    /** Runs r on the display's event thread, waits until it has run and rethrows what it threw. */
    protected static void onEventThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The lambda cannot assign a local variable, so its exception is passed out through this
        // array.
        RuntimeException[] thrown = new RuntimeException[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            } finally {
                done.countDown();
            }
        });
        // A blocked event thread makes the test fail after 10 s instead of hanging.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread did not run the call");
        }
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    /** Draws the current screen into an off-screen image, as the display would. */
    protected static Image paintFrame() throws InterruptedException {
        Image img = Image.createImage(176, 208);
        onEventThread(() -> canvas.paint(img.getGraphics()));
        return img;
    }

    protected static void press(int keyCode) throws InterruptedException {
        onEventThread(() -> {
            // Press and release run in one call, so no game event can fall between them.
            canvas.keyPressed(keyCode);
            canvas.keyReleased(keyCode);
        });
    }

    protected static void press(char key) throws InterruptedException {
        // A digit is sent as its character code, so '5' is key code 53.
        press((int) key);
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Conditions are polled every 10 ms for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    protected static int screen() {
        return Power_Ranger.screenState;
    }

    /** Starts the MIDlet and answers the sound prompt (Yes or No), then leaves the title. */
    protected static void toMenu(boolean sound) throws Exception {
        startMidlet();
        waitFor("the sound prompt", () -> screen() == 6);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        press('5');
        waitFor("the main menu", () -> screen() == 3);
    }

    /** Opens New Game from the main menu, from wherever the last test left the game. */
    protected static void newGame() throws Exception {
        onEventThread(() -> {
            // The exit prompt is closed and the first item is selected, so the left soft key
            // always opens New Game.
            Power_Ranger.screenState = 3;
            canvas.exitPrompt = false;
            canvas.menuSelection = 0;
        });
        press(LEFT_SOFT);
        waitFor("level 1", () -> screen() == 4 && canvas.started && !canvas.loading && canvas.levelNumber == 1);
    }

    /** Holds the game loop (as the pause does), runs change, then lets play go on. */
    protected static void whilePaused(Runnable change) throws Exception {
        canvas.playing = false;
        // Waiting 150 ms lets a tick already under way finish before change touches the game.
        Thread.sleep(150);
        onEventThread(change);
        canvas.playing = true;
    }

    /** Puts the player at (x, y), standing, facing right. */
    protected static void placePlayer(int x, int y) throws Exception {
        whilePaused(() -> {
            canvas.player.posX = x;
            canvas.player.posY = y;
            canvas.player.direction = 2;
            canvas.player.setState(1);
        });
    }
}
