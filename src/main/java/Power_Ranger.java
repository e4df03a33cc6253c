/*
 * Acts as the game's entry point: it builds the game canvas and score store, turns menu choices
 * into screens by setting the static screenState and loading text or level data into the canvas,
 * and handles the OK and Back commands of the name-entry form. Each path sets screenState first,
 * then shows or repaints the canvas so the new state is drawn.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Power_Ranger extends MIDlet implements CommandListener {

    public Display display;
    public GameCanvas gameCanvas;
    /**
     * Static, and assigned by every branch of showScreen and commandAction before the repaint that
     * follows it.
     */
    public static byte screenState;
    /**
     * The form, nameInput and statusItem are nulled once a command is handled, so a later OK is
     * ignored until a new nameInput is set and System.gc can reclaim them.
     */
    public Form form;
    public TextField nameInput;
    public StringItem statusItem;
    public HighScoreStore scoreStore;
    public Command okCommand;
    public Command backCommand;

    public Power_Ranger() {
        try {
            // getInstance keeps an empty table in memory when the score store can't be opened.
            scoreStore = HighScoreStore.getInstance(this);
        } catch (Exception e) {
        }
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas(this);
        // Music is loaded here, so startApp only has to show the canvas.
        gameCanvas.loadMusic();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // OK acts only while a name field exists.
        if (command == okCommand && nameInput != null) {
            if (nameInput != null) {
                gameCanvas.playMusic();
                String s = nameInput.getString();
                // The typed name is stored with the canvas's current totalScore; for example "AB"
                // with a totalScore of 1200 adds that pair.
                scoreStore.addScore(s, gameCanvas.totalScore);
                // Both commands come off the form before the references are dropped.
                form.removeCommand(okCommand);
                form.removeCommand(backCommand);
                nameInput = null;
                statusItem = null;
                form = null;
                // State 5 is the high-score screen, so it is set before checkNewHighScore and the
                // repaint that draws it.
                screenState = 5;
                gameCanvas.checkNewHighScore(s);
                display.setCurrent(gameCanvas);
                gameCanvas.repaint();
                System.gc();
            }
        } else if (command == backCommand) {
            gameCanvas.playMusic();
            form.removeCommand(okCommand);
            form.removeCommand(backCommand);
            form = null;
            System.gc();
            screenState = 3;
            display.setCurrent(gameCanvas);
            gameCanvas.repaint();
        }
    }

    public final void startApp() throws MIDletStateChangeException {
        display.setCurrent(gameCanvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean flag) {
        notifyDestroyed();
    }

    // Switches to the screen chosen from the menu
    public final void showScreen(int i) {
        switch (i) {
            // Starts a new game at stage 1.
            case 0:
                GameWorld.stage = 1;
                gameCanvas.levelNumber = 1;
                screenState = 4;
                gameCanvas.menuTarget = "game";
                // The loading flag is set and painted at once, because serviceRepaints finishes
                // the pending paint before the slow loads below block the thread.
                gameCanvas.loading = true;
                gameCanvas.stopMusic();
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
                gameCanvas.resetTextBox();
                gameCanvas.headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                gameCanvas.loadText("firstScreenMsg.txt", gameCanvas.headingFont, 176, 248, 10, "", false);
                // The level data, the camera's stage and the images load in this order, all for
                // the same stage.
                gameCanvas.loadLevel((byte) GameWorld.stage);
                gameCanvas.camera.loadStage(GameWorld.stage);
                gameCanvas.loadImages();
                // Loading ends and is painted before play and the counters are switched on.
                gameCanvas.loading = false;
                gameCanvas.playMusic();
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
                gameCanvas.playing = true;
                gameCanvas.menuIndex = 0;
                gameCanvas.started = true;
                gameCanvas.resetCounters();
                gameCanvas.repaint();
                break;

            case 1:
                screenState = 10;
                gameCanvas.resetTextBox();
                gameCanvas.headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                // About and Instructions share the same text-box setup and differ only in the file
                // and the heading.
                gameCanvas.loadText("about.txt", gameCanvas.headingFont, 176, 178, 10, "About", false);
                gameCanvas.repaint();
                break;

            case 2:
                screenState = 13;
                gameCanvas.resetTextBox();
                gameCanvas.headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                gameCanvas.loadText("help.txt", gameCanvas.headingFont, 176, 178, 10, "Instructions", false);
                gameCanvas.repaint();
                break;

            case 3:
                try {
                    // The state is set before loading, so it stays 5 even if loadHighScores
                    // throws.
                    screenState = 5;
                    gameCanvas.loadHighScores();
                    gameCanvas.repaint();
                } catch (Exception exception) {
                    System.out.println("here i am ljfkjds");
                }
                break;

            case 4:
                try {
                    screenState = 9;
                    gameCanvas.repaint();
                } catch (Exception exception1) {
                    System.out.println("here i am ljfkjds");
                }
                break;

            case 5:
                // Sets the exit prompt and shows it on state 3, the same state that Back returns
                // to.
                gameCanvas.exitPrompt = true;
                screenState = 3;
                gameCanvas.repaint();
                break;
        }
    }
}
