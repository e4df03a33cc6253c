/*
 * Holds the state and per-frame logic of the interactive objects placed in a level: health
 * pickups, lifts, doors with key triggers, popup pages, spike and fire traps, scrolling and
 * falling spikes, blinking platforms, sliders, boxes and windows. Each kind has its own
 * constructor overload, which fills only the fields that kind's update and draw methods read, and
 * the caller pairs each object with the matching methods. Update methods read and change shared
 * state on the GameCanvas, chiefly the player's position, state and health. Draw methods paint
 * canvas images shifted by the camera offset and then reset the clip to the full 176 by 208
 * screen. Many methods take an index i and store it in flagSwitchMode to look up per-object data
 * in canvas arrays, so drawHitMarker uses whatever index checkDoorTrigger was last given.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Obstacle {

    /**
     * Slider constructor. On level 1, and on levels 2 and 3 outside the special modes, direction
     * and slide are stored as given. Level 2 modes 3 and 4 add 198 to slide and force direction 1;
     * level 3 mode 2 adds 198 and adds 1 to direction. For example, level 2 mode 3 with slide 0
     * starts at flagSlide 198 and moves by -11 on each updateSlider call. On any other level only
     * game and flagSwitchMode are set.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, int direction, int slide, boolean playerOnIt, int mode, int pad, int spare, int filler) {
        game = gameCanvas;
        flagSwitchMode = mode;
        if (gameCanvas.levelNumber == 1) {
            flagMovingDirection = direction;
            flagPlayerOnIt = playerOnIt;
            posX = x;
            posY = y;
            flagSlide = slide;
            return;
        }
        if (gameCanvas.levelNumber == 2) {
            if (flagSwitchMode == 3 || flagSwitchMode == 4) {
                flagMovingDirection = 1;
                flagPlayerOnIt = playerOnIt;
                posX = x;
                posY = y;
                flagSlide = slide + 198;
                return;
            } else {
                flagMovingDirection = direction;
                flagPlayerOnIt = playerOnIt;
                posX = x;
                posY = y;
                flagSlide = slide;
                return;
            }
        }
        if (gameCanvas.levelNumber == 3) {
            if (flagSwitchMode == 2) {
                flagMovingDirection = direction + 1;
                flagPlayerOnIt = playerOnIt;
                posX = x;
                posY = y;
                flagSlide = slide + 198;
                return;
            } else {
                flagMovingDirection = direction;
                flagPlayerOnIt = playerOnIt;
                posX = x;
                posY = y;
                flagSlide = slide;
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Lift constructor: starts idle (liftState 0) at offset 0 with direction "DOWN", the only
     * direction from which startLift begins a rise.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y) {
        liftTimer = 0;
        game = gameCanvas;
        playerOnLift = 0;
        flagFallStart = 0;
        flagOffset = 0;
        liftState = 0;
        posX = x;
        posY = y;
        flagDirection = "DOWN";
    }

    /**
     * Door constructor: restores the opening stage, close counter, open flag, popup value and
     * key-marker flag that updateDoor, drawDoor, checkDoorTrigger and drawHitMarker work on.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, int open, int popup, int height, int counter, boolean active) {
        game = gameCanvas;
        doorHeight = height;
        doorCloseTimer = counter;
        flagOn = open;
        pagePopuptimer = popup;
        posX = x;
        posY = y;
        doorActive = active;
    }

    /**
     * Leaves flagOn and pagePopuptimer at 0 and stores the position; every other field keeps its
     * declared default.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, int pad) {
        game = gameCanvas;
        flagOn = 0;
        pagePopuptimer = 0;
        posX = x;
        posY = y;
    }

    /**
     * Passing collected as true makes handleCollision and drawPickup skip the object from the
     * start.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, boolean collected, boolean pad, boolean spare, boolean filler) {
        game = gameCanvas;
        pickedUp = collected;
        posX = x;
        posY = y;
    }

    /**
     * Stores only the canvas and position; all other fields keep their declared defaults.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, boolean padFlag, boolean spareFlag) {
        game = gameCanvas;
        posX = x;
        posY = y;
    }

    /**
     * Sets the position and popup value; drawIcon shows the page while popup is 1, and
     * checkBannerTrigger only sets it when it is 0.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, int popup, int pad) {
        game = gameCanvas;
        pagePopuptimer = popup;
        posX = x;
        posY = y;
    }

    /**
     * Trap constructor: timer is the starting phase of updateTrap's cycle, so traps built with
     * different timers run out of step; index chooses the small spike image on level 1 when it is
     * 1 to 3.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, int popup, int timer, int index) {
        flagSwitchMode = index;
        game = gameCanvas;
        pagePopuptimer = popup;
        posX = x;
        posY = y;
        trapTimer = timer;
    }

    /**
     * Stores the canvas, position and popup value; the scroll shift that updateScroll and
     * drawScrolling apply starts from its declared 0.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, int popup, int pad, int spare, int filler, int extra, int reserve, int slack, int surplus) {
        game = gameCanvas;
        pagePopuptimer = popup;
        posX = x;
        posY = y;
        added_posX = added_posX;
    }

    /**
     * Falling-spike constructor; with index 0 the popup flag is forced to 1 whatever value was
     * passed.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, int popup, int drop, int index, int pad, int spare) {
        flagSwitchMode = index;
        game = gameCanvas;
        pagePopuptimer = popup;
        posX = x;
        posY = y;
        // drop is the starting distance below posY; updateFallingSpike adds 5 px to it on each
        // call.
        dropOffset = drop;
        if (flagSwitchMode == 0) {
            pagePopuptimer = 1;
        }
    }

    /**
     * Blinker constructor: blink is the starting point in the 200-step cycle that updateBlinker
     * advances and drawBlinker reads.
     */
    public Obstacle(GameCanvas gameCanvas, int x, int y, int popup, int blink, int pad, int spare, int filler, int extra) {
        game = gameCanvas;
        pagePopuptimer = popup;
        posX = x;
        posY = y;
        blinkTimer = blink;
    }

    /**
     * Collecting sets health to 100 rather than adding to it, and pickedUp keeps it from firing
     * twice.
     */
    public void handleCollision() {
        if (!pickedUp) {
            // Tests a 12 by 16 box at the pickup against a 32 by 42 box at the player; any
            // non-zero result from overlapType counts as contact.
            byte overlap = game.camera.overlapType(posX, posY, 12, 16, game.player.posX, game.player.posY, 32, 42);
            if (overlap != 0) {
                pickedUp = true;
                game.player.health = 100;
            }
        }
    }

    public void drawPickup(Graphics g) {
        if (!pickedUp) {
            // The 12 by 16 clip limits drawing to that area of healthImage; the next call but one
            // restores the full-screen clip so later sprites are not cut to this box.
            g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 12, 16);
            g.drawImage(game.healthImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
        }
    }

    /**
     * Lift step. State 1 raises the lift 11 px per call until flagOffset passes the target height
     * in liftLimits[i]; state 2 lowers it back to 0. A rider moves with the lift, and on
     * reaching the top the direction flips so the next start goes down.
     */
    public void updateLift(int i) {
        try {
            flagSwitchMode = i;
            if (liftState == 1) {
                // The test runs before the step, so the lift overshoots to the first multiple of
                // 11 above the limit: with a limit of 100, offsets go 0, 11, …, 99, 110, and the
                // next call sees 110 > 100 and stops.
                if (flagOffset <= game.liftLimits[flagSwitchMode]) {
                    flagOffset += 11;
                    if (playerOnLift == 1) {
                        // The rider moves up by the same 11 px so it stays on the lift surface,
                        // which drawLift places at posY - flagOffset.
                        game.player.posY -= 11;
                    }
                } else {
                    liftState = 0;
                    // Marks the lift as raised, so startLift will next choose the lowering state
                    // 2.
                    flagDirection = "UP";
                    liftTimer = 0;
                }
            } else if (liftState == 2) {
                // Lowering continues while at least one whole 11 px step remains; a lift raised to
                // 110 comes back down to exactly 0.
                if (flagOffset >= 11) {
                    flagOffset -= 11;
                    if (playerOnLift == 1) {
                        game.player.posY += 11;
                        // When this step leaves the lift at 11 or below, the rider is moved down a
                        // further 11 px, making that call's move 22 px.
                        if (flagOffset <= 11) {
                            game.player.posY += 11;
                        }
                    }
                } else {
                    liftState = 0;
                    // Marks the lift as lowered, so startLift will next choose the raising state
                    // 1.
                    flagDirection = "DOWN";
                    liftTimer = 0;
                }
            }
        } catch (Exception e) {
            // An out-of-range index into liftLimits, or any other exception, is logged and that
            // step is dropped; liftState and flagOffset keep the values they had before the
            // failing step.
            System.out.println("in update lift " + e);
        }
    }

    /**
     * Decides whether to call startLift based on which 208 px screen row the player is in (posY /
     * 208, so posY 300 is row 1) and, for row 1, which row the lift top (posY - flagOffset) is in.
     * Row 0 starts only an idle, unridden lift that is down; row 2 only an idle, unridden lift
     * that is up.
     */
    public void tryStartLift(int i) {
        flagSwitchMode = i;
        if (game.player.posY / 208 == 0) {
            if (liftState == 0 && playerOnLift == 0 && flagDirection == "DOWN") {
                startLift();
            }
            return;
        }
        if (game.player.posY / 208 == 1) {
            // In the middle row the lift is sent toward the player: down when its top is in row 0
            // or 1 and it is up, up when its top is in row 2 and it is down.
            if (((posY - flagOffset) / 208 == 0 || (posY - flagOffset) / 208 == 1) && flagDirection == "UP") {
                startLift();
            } else if ((posY - flagOffset) / 208 == 2 && flagDirection == "DOWN") {
                startLift();
            }
            return;
        }
        if (game.player.posY / 208 == 2 && liftState == 0 && playerOnLift == 0 && flagDirection == "UP") {
            startLift();
        }
    }

    /**
     * Does nothing while the lift is moving (liftState 1 or 2), so repeated calls during a ride
     * cannot reverse it midway.
     */
    public void startLift() {
        if (liftState == 0 && flagDirection == "DOWN") {
            liftState = 1;
        } else if (liftState == 0 && flagDirection == "UP") {
            liftState = 2;
        }
    }

    public void drawLift(Graphics g) {
        // The 55 by 11 lift is drawn flagOffset px above its base posY, so a growing offset moves
        // it up the screen.
        g.setClip(posX + game.camera.offsetX, (posY + game.camera.offsetY) - flagOffset, 55, 11);
        g.drawImage(game.liftImage, posX + game.camera.offsetX, (posY + game.camera.offsetY) - flagOffset, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Opening advances one stage per call while flagOn is 1, up to a cap of 3. doorCloseTimer keeps
     * counting every call whether or not the door is open, and at 1000 the door snaps shut and the
     * count restarts.
     */
    public void updateDoor() {
        if (flagOn == 1) {
            doorHeight++;
        }
        // Caps the stage at 3; drawDoor has no case for 3 and draws neither door half at that
        // stage.
        if (doorHeight >= 3) {
            doorHeight = 3;
        }
        doorCloseTimer++;
        if (doorCloseTimer >= 1000) {
            System.out.println("here in door draw");
            flagOn = 0;
            doorHeight = 0;
            doorCloseTimer = 0;
        }
    }

    /**
     * Draws the door as two 17 px wide columns of doorImage, both clipped at posX. The upper
     * column draws the image 17 px to the left, showing its right-hand part, and lifts it 0, 40 or
     * 80 px for stages 0, 1 and 2. The lower column shows the left-hand part, and its clip starts
     * 108, 141 or 181 px below posY, so the gap between the halves widens stage by stage.
     */
    public void drawDoor(Graphics g) {

        switch (doorHeight) {
            case 1: // '\001'
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 17, 108);
                g.drawImage(game.doorImage, (posX - 17) + game.camera.offsetX, (posY + game.camera.offsetY) - 40, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);

                g.setClip(posX + game.camera.offsetX, posY + 108 + 33 + game.camera.offsetY, 17, 108);
                g.drawImage(game.doorImage, posX + game.camera.offsetX, (posY + 108 + 33 + game.camera.offsetY) - 11, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                return;

            case 0: // '\0'
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 17, 107);
                g.drawImage(game.doorImage, (posX - 17) + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);

                g.setClip(posX + game.camera.offsetX, posY + 107 + 1 + game.camera.offsetY, 17, 107);
                g.drawImage(game.doorImage, posX + game.camera.offsetX, (posY + 107 + 1 + game.camera.offsetY) - 11, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                return;

            case 2: // '\002'
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 17, 108);
                g.drawImage(game.doorImage, (posX - 17) + game.camera.offsetX, (posY - 40 - 40) + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);

                g.setClip(posX + game.camera.offsetX, posY + 141 + 40 + game.camera.offsetY, 17, 108);
                g.drawImage(game.doorImage, posX + game.camera.offsetX, (posY + 141 + 40 + game.camera.offsetY) - 11, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                return;

            default:
                break;
        }
    }

    /**
     * Opens a door when the player stands inside the trigger box of door key i: from 22 px left to
     * 22 px right of its x (44 right on level 2), and up to 80 px above its y. Level 2 also
     * requires the player to be in the matching screen cell (posX / 176, posY / 208).
     */
    public void checkDoorTrigger(int i) {
        flagSwitchMode = i;
        if (game.levelNumber == 1 || game.levelNumber == 3) {
            if (game.player.posX >= game.doorKeyXs[flagSwitchMode] - 22 && game.player.posX <= game.doorKeyXs[flagSwitchMode] + 22 && game.player.posY <= game.doorKeyYs[flagSwitchMode] && game.player.posY >= game.doorKeyYs[flagSwitchMode] - 80) {
                flagOn = 1;
                doorActive = true;
            }
        } else if (game.levelNumber == 2) {
            if (game.player.posY / 208 == 2 && game.player.posX / 176 == 2) {
                if (game.player.posX >= game.doorKeyXs[flagSwitchMode] - 22 && game.player.posX <= game.doorKeyXs[flagSwitchMode] + 44 && game.player.posY <= game.doorKeyYs[flagSwitchMode] && game.player.posY >= game.doorKeyYs[flagSwitchMode] - 80) {
                    flagOn = 1;
                    doorActive = true;
                }
            } else {
                // In screen cell (4, 1) the box starts only 11 px left of the key instead of 22;
                // outside cells (2, 2) and (4, 1) nothing on level 2 opens the door.
                if (game.player.posY / 208 == 1 && game.player.posX / 176 == 4 && game.player.posX >= game.doorKeyXs[flagSwitchMode] - 11 && game.player.posX <= game.doorKeyXs[flagSwitchMode] + 44 && game.player.posY <= game.doorKeyYs[flagSwitchMode] && game.player.posY >= game.doorKeyYs[flagSwitchMode] - 80) {
                    flagOn = 1;
                    doorActive = true;
                    return;
                }
                return;
            }
        }
    }

    /**
     * doorActive is cleared after each draw, so keyImage1 shows only while checkDoorTrigger keeps
     * setting it between draws; otherwise keyImage2 is drawn at the same key position.
     */
    public void drawHitMarker(Graphics g) {
        if (doorActive) {
            g.drawImage(game.keyImage1, game.doorKeyXs[flagSwitchMode] + game.camera.offsetX, game.doorKeyYs[flagSwitchMode] + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
            doorActive = false;
            return;
        } else {
            g.drawImage(game.keyImage2, game.doorKeyXs[flagSwitchMode] + game.camera.offsetX, game.doorKeyYs[flagSwitchMode] + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
            return;
        }
    }

    /**
     * The banner pops up once, when the player is within 8 px vertically of tutorial point i's y and up to
     * 15 px to the left of its x. It is not reset here.
     */
    public void checkBannerTrigger(int i) {
        flagSwitchMode = i;
        if (game.player.posY >= game.tutorialYs[flagSwitchMode] - 8 && game.player.posY <= game.tutorialYs[flagSwitchMode] + 8 && pagePopuptimer == 0 && game.player.posX <= game.tutorialXs[flagSwitchMode] && game.player.posX >= game.tutorialXs[flagSwitchMode] - 15) {
            pagePopuptimer = 1;
        }
    }

    public void drawIcon(Graphics g) {
        // The 44 by 44 icon is left out while Power_Ranger.screenState is 7, but the page below
        // can still be drawn.
        if (Power_Ranger.screenState != 7) {
            g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 44, 44);
            g.drawImage(game.bookImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
        }
        if (pagePopuptimer == 1) {
            // The page uses fixed screen coordinates with no camera offset, so it stays in place
            // on the screen while the camera moves.
            g.setClip(26, 65, 124, 78);
            g.drawImage(game.pageImage, 26, 65, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 208);
        }
    }

    /**
     * The spike image chosen follows the same trapTimer phases that updateTrap uses for
     * damage, so what is shown matches what hurts.
     */
    public void drawTrap(Graphics g) {
        // Level 1 draws a downward spike whose image depends on the phase: small for indices 1 to
        // 3 and big for the others during steps 0 to 1, big during steps 7 to 10, small during
        // steps 2 to 6.
        if (game.levelNumber == 1) {
            if (trapTimer >= 0 && trapTimer <= 1) {
                if (flagSwitchMode >= 1 && flagSwitchMode <= 3) {
                    g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 16, 16);
                    g.drawImage(game.spikeDownSmallImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 16, 16);
                    g.drawImage(game.spikeDownBigImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
                }
            } else if (trapTimer >= 7 && trapTimer <= 10) {
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 16, 16);
                g.drawImage(game.spikeDownBigImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
            } else if (trapTimer >= 2 && trapTimer <= 6) {
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 16, 16);
                g.drawImage(game.spikeDownSmallImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
            }
        } else if (game.levelNumber == 2) {
            // Level 2 picks a 16 px frame from spikeSideImage by drawing the image 0, 16 or 32 px
            // to the left of the fixed 16 by 16 clip, one frame per four timer steps.
            if (trapTimer >= 0 && trapTimer <= 3) {
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 16, 16);
                g.drawImage(game.spikeSideImage, (posX + game.camera.offsetX) - 0, (posY + game.camera.offsetY) - 0, Graphics.TOP | Graphics.LEFT);
            } else if (trapTimer >= 4 && trapTimer <= 7) {
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 16, 16);
                g.drawImage(game.spikeSideImage, (posX + game.camera.offsetX) - 16, (posY + game.camera.offsetY) - 0, Graphics.TOP | Graphics.LEFT);
            } else if (trapTimer >= 8 && trapTimer <= 11) {
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 16, 16);
                g.drawImage(game.spikeSideImage, (posX + game.camera.offsetX) - 32, (posY + game.camera.offsetY) - 0, Graphics.TOP | Graphics.LEFT);
            }
        } else if (game.levelNumber == 3) {
                // Level 3 first draws frame 0 of fireImage at the base; subtracting the frame's
                // source x and y from the draw position puts that frame exactly inside the clip.
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, game.fireFrameWidths[0], game.fireFrameHeights[0]);
                g.drawImage(game.fireImage, (posX + game.camera.offsetX) - game.fireFrameXs[0], (posY + game.camera.offsetY) - game.fireFrameYs[0], Graphics.TOP | Graphics.LEFT);
                
                // fireIndex reaches 6 at most, which fits the 7-entry offset tables. The fire
                // frame tables in game must hold at least 7 entries too.
                g.setClip(posX + game.camera.offsetX + fireOffsetX[fireIndex], posY + game.camera.offsetY + fireOffsetY[fireIndex], game.fireFrameWidths[fireIndex], game.fireFrameHeights[fireIndex]);
                g.drawImage(game.fireImage, (posX + game.camera.offsetX + fireOffsetX[fireIndex]) - game.fireFrameXs[fireIndex], (posY + game.camera.offsetY + fireOffsetY[fireIndex]) - game.fireFrameYs[fireIndex], Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Level 1 runs an 11-step cycle; steps 0–1 and 7–10 are the damaging phases. The timer is
     * frozen while trapStart is 4 or 8.
     */
    public void updateTrap() {
        if (game.levelNumber == 1) {
            if (game.trapStart != 4 && game.trapStart != 8) {
                trapTimer++;
                if (trapTimer >= 11) {
                    pagePopuptimer = 0;
                    trapTimer = 0;
                }
            }
            if (trapTimer >= 7 && trapTimer <= 10 || trapTimer >= 0 && trapTimer <= 1) {
                // A fixed strip at (760, 616), 212 by 15 px, is tested against an 8 by 2 box at
                // the player's feet; touching it during a damaging phase sets health to 0 and
                // skips the normal spike check.
                byte overlap = game.camera.overlapType(game.player.posX + 8, game.player.posY + 40, 8, 2, 760, 616, 212, 15);
                if (overlap != 0) {
                    game.player.health = 0;
                    return;
                }
                // Hurts only when the player is not already in state 12 or 14, so one contact
                // costs 10 health once instead of on every call; setState(12) is what blocks the
                // repeats.
                overlap = game.camera.overlapType(posX + 4, posY + 4, 8, 8, game.player.posX + 4, game.player.posY + 40, 28, 2);
                if (overlap != 0 && game.player.state != 12 && game.player.state != 14) {
                    game.player.setState(12);
                    game.player.health -= 10;
                }
            }
        } else if (game.levelNumber == 2) {
            // Level 2 has no freeze condition: the timer runs 0 to 10 and wraps on every call.
            trapTimer++;
            if (trapTimer >= 11) {
                trapTimer = 0;
            }
            // Only steps 8 to 10 can hurt, which match the third frame that drawTrap shows (offset
            // -32).
            if (trapTimer >= 8 && trapTimer <= 11) {
                byte overlap = game.camera.overlapType(posX + 4, posY + 4, 8, 8, game.player.posX + 4, game.player.posY + 34, 16, 2);
                if (overlap != 0 && game.player.state != 12) {
                    game.player.setState(12);
                    game.player.health -= 10;
                }
            }
        } else if (game.levelNumber == 3) {
            // fireIndex cycles 0 to 5, so frame 6 of the offset tables is never chosen here.
            fireIndex++;
            if (fireIndex >= 6) {
                fireIndex = 0;
            }
            // The fire hit box sits above posY, as tall as the current frame and 4 px narrower, so
            // it grows and shrinks with the flame; each overlapping call takes 1 health with no
            // cooldown.
            byte overlap = game.camera.overlapType(posX + 4, posY - game.fireFrameHeights[fireIndex], game.fireFrameWidths[fireIndex] - 4, game.fireFrameHeights[fireIndex], game.player.posX + 4, game.player.posY, 24, 32);
            if (overlap != 0) {
                game.player.health -= 1;
            }
        }
    }

    public void drawScrolling(Graphics g) {
        // The spike is drawn added_posX px left of posX, matching the box that updateScroll tests.
        g.setClip((posX + game.camera.offsetX) - added_posX, posY + game.camera.offsetY, 22, 22);
        g.drawImage(game.spikeSideImage, (posX + game.camera.offsetX) - added_posX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Moves the spike 5 px further left on each call and wraps it back to posX after a set travel.
     * Index 0 wraps when the shift reaches 320 (64 steps); index 1 wraps at 692, which a 5 px step
     * first reaches at 695, so it travels 690 px before resetting.
     */
    public void updateScroll(int i) {
        flagSwitchMode = i;
        added_posX += 5;
        if (added_posX >= 320 && flagSwitchMode == 0) {
            added_posX = 0;
        } else if (added_posX >= 692 && flagSwitchMode == 1) {
            added_posX = 0;
        }
        if (game.player.state == 1) {
            // Hits only while the player is in state 1; the player box is inset 4 px on each side
            // (x + 4, width - 8) against a 7 by 18 spike box.
            byte overlap = game.camera.overlapType((posX - added_posX), posY, 7, 18, game.player.posX + 4, game.player.posY, game.player.hitboxWidth - 8, game.player.hitboxHeight);
            if (overlap != 0) {
                if (game.player.state != 12) {
                    game.player.setState(12);
                    game.player.health -= 10;
                }
            }
        }
    }

    public void drawFallingSpike(Graphics g) {
        if (game.levelNumber == 1 || game.levelNumber == 2) {
            // Levels 1 and 2 draw an 11 by 24 spike dropOffset px below posY, at the same place
            // updateFallingSpike tests for contact.
            g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY + dropOffset, 11, 24);
            g.drawImage(game.spikeUpImage, posX + game.camera.offsetX, posY + game.camera.offsetY + dropOffset, Graphics.TOP | Graphics.LEFT);
        } else if (game.levelNumber == 3) {
            g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, game.fireFrameWidths[0], game.fireFrameHeights[0]);
            g.drawImage(game.fireImage, (posX + game.camera.offsetX) - game.fireFrameXs[0], (posY + game.camera.offsetY) - game.fireFrameYs[0], Graphics.TOP | Graphics.LEFT);
            // Each fire frame is placed by the fireDrawX and fireDrawY tables, a separate set from
            // the fireOffsetX and fireOffsetY tables used by drawTrap.
            g.setClip(posX + game.camera.offsetX + fireDrawX[fireIndex], posY + game.camera.offsetY + fireDrawY[fireIndex], game.fireFrameWidths[fireIndex], game.fireFrameHeights[fireIndex]);
            try {
                // TRANS_ROT180 turns the region 180°. A bad frame rectangle throws, which is
                // caught here so the frame is simply skipped.
                g.drawRegion(game.fireImage, game.fireFrameXs[fireIndex], game.fireFrameYs[fireIndex], game.fireFrameWidths[fireIndex], game.fireFrameHeights[fireIndex], Sprite.TRANS_ROT180, posX + game.camera.offsetX + fireDrawX[fireIndex], posY + game.camera.offsetY + fireDrawY[fireIndex], Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
                System.out.println(" the fire frame rate == " + fireIndex);
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    public void updateFallingSpike() {
        // dropOffset runs 0, 5, …, 180; the step after 180 gives 185, which wraps it to 0 and also
        // clears pagePopuptimer.
        dropOffset += 5;
        if (dropOffset >= 181) {
            dropOffset = 0;
            pagePopuptimer = 0;
        }
        // Contact is checked only while the player is in state 1, using a 7 by 18 box at the
        // spike's current drop position against the player's full hit box.
        if (game.player.state == 1) {
            byte overlap = game.camera.overlapType(posX, posY + dropOffset, 7, 18, game.player.posX, game.player.posY, game.player.hitboxWidth, game.player.hitboxHeight);
            if (overlap != 0 && game.player.state != 12) {
                game.player.setState(12);
                game.player.health -= 10;
            }
        }
        if (game.levelNumber == 3) {
            // On level 3 the same object also animates a fire frame and takes 1 health for each
            // call in which the player's 24 by 32 box touches it.
            fireIndex++;
            if (fireIndex >= 6) {
                fireIndex = 0;
            }
            byte fireOverlap = game.camera.overlapType(posX, posY, game.fireFrameWidths[fireIndex], game.fireFrameHeights[fireIndex], game.player.posX, game.player.posY, 24, 32);
            if (fireOverlap != 0) {
                game.player.health -= 1;
            }
        }
    }

    /**
     * Over the 200-step cycle the platform shows solidly for steps 0 to 39 and 100 to 139, on even
     * steps only for 40 to 50 and 140 to 150, and not at all for 51 to 99 and 151 to 199.
     */
    public void drawBlinker(Graphics g) {
        if (blinkTimer >= 0 && blinkTimer <= 50 || blinkTimer >= 100 && blinkTimer <= 150) {
            if (blinkTimer >= 40 && blinkTimer <= 50 || blinkTimer >= 140 && blinkTimer <= 150) {
                if (blinkTimer % 2 == 0) {
                    g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 44, 11);
                    g.drawImage(game.vanishImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 176, 208);
                }
            } else {
                g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 44, 11);
                g.drawImage(game.vanishImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
            }
        }
    }

    public void updateBlinker() {
        // Tests a 32 by 2 strip at the player's feet (posY + 40) against the platform inset 5 px
        // from its left; the timer advances only while that contact holds, so an untouched
        // platform stays at its current step.
        byte overlap = game.camera.overlapType(game.player.posX, game.player.posY + 40, 32, 2, posX + 5, posY, 39, 11);
        if (overlap != 0) {
            blinkTimer++;
            if (blinkTimer >= 200) {
                blinkTimer = 0;
            }
        }
    }

    public void drawSlider(Graphics g, int i) {
        flagSwitchMode = i;
        // Level 3 index 4 moves horizontally by flagSlide; every other slider moves vertically by
        // it.
        if (game.levelNumber == 3 && flagSwitchMode == 4) {
            g.setClip(posX + game.camera.offsetX + flagSlide, posY + game.camera.offsetY, 44, 11);
            g.drawImage(game.movingImage, posX + game.camera.offsetX + flagSlide, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            if (game.levelNumber == 2) {
                // On level 2 the lever handle is drawn too, as an 11 by 22 region turned with
                // TRANS_MIRROR_ROT180 once leverPulled is true.
                if (!game.leverPulled) {
                    g.drawImage(game.lockHandleImage, game.leverX + game.camera.offsetX, game.leverY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
                } else if (game.leverPulled) {
                    g.drawRegion(game.lockHandleImage, 0, 0, 11, 22, Sprite.TRANS_MIRROR_ROT180, game.leverX + game.camera.offsetX, game.leverY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY + flagSlide, 44, 11);
            g.drawImage(game.movingImage, posX + game.camera.offsetX, posY + game.camera.offsetY + flagSlide, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Moves the slider 11 px per call and carries a rider (flagPlayerOnIt) by the same amount.
     * Level 3 index 4 moves along x between 0 and 165; every other slider moves along y between 0
     * and 198.
     */
    public void updateSlider(int i) {
        flagSwitchMode = i;
        if (game.levelNumber == 3 && flagSwitchMode == 4) {
            // A value outside the range stops the slider for good, since nothing here brings it
            // back into range.
            if (flagSlide < 0 || flagSlide > 165) {
                return;
            }
            if (flagMovingDirection == 0) {
                flagSlide += 11;
                if (flagPlayerOnIt) {
                    game.player.posX += 11;
                }
            } else if (flagMovingDirection == 1) {
                flagSlide -= 11;
                if (flagPlayerOnIt) {
                    game.player.posX -= 11;
                }
            }
            // Reversal needs an exact hit on 0 or 165 (or 198 below), so the starting flagSlide
            // must be a multiple of 11. A start of 5 would step 159, 170 and then stay frozen
            // above 165.
            if (flagSlide == 165) {
                flagMovingDirection = 1;
            } else if (flagSlide == 0) {
                flagMovingDirection = 0;
            }
        } else {
            if (flagSlide < 0 || flagSlide > 198) {
                return;
            }
            if (flagMovingDirection == 0) {
                flagSlide += 11;
                if (flagPlayerOnIt) {
                    game.player.posY += 11;
                }
            } else if (flagMovingDirection == 1) {
                flagSlide -= 11;
                if (flagPlayerOnIt) {
                    game.player.posY -= 11;
                }
            }
            if (flagSlide == 198) {
                flagMovingDirection = 1;
            } else if (flagSlide == 0) {
                flagMovingDirection = 0;
            }
        }
    }

    /**
     * Drawing also checks for contact on level 3. Touching any box sets flagEndLevel, but only
     * index 6 shows the treasure box.
     */
    public void drawBox(Graphics g, int index) {
        // The contact box is the player's hit box against the 33 by 25 box, and flagEndLevel is
        // never cleared here, so once touched the treasure image stays for index 6.
        int i = 0;
        if (game.levelNumber == 3) {
            flagSwitchMode = index;
            byte overlap = game.camera.overlapType(game.player.posX, game.player.posY, game.player.hitboxWidth, game.player.hitboxHeight, posX, posY, 33, 25);
            if (overlap != 0) {
                flagEndLevel = 1;
            }
        }
        if (game.levelNumber == 3 && flagSwitchMode == 6 && flagEndLevel == 1) {
            // The treasure image is drawn unclipped, 11 px left and 22 px above the box position.
            g.drawImage(game.treasureBoxImage, (posX + game.camera.offsetX) - 11, (posY + game.camera.offsetY) - 22, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 33, 25);
            g.drawImage(game.boxImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
    }

    public void drawWindow(Graphics g) {
        // Draws a 44 by 56 window image at its level position.
        g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, 44, 56);
        g.drawImage(game.windowImage, posX + game.camera.offsetX, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }
    public GameCanvas game;
    public int posX;
    public int posY;
    public boolean pickedUp = false;
    /**
     * Compared with == against the literals "UP" and "DOWN"; it stays "" except on lift objects.
     */
    public String flagDirection = "";
    public int flagSlide = 0;
    public int trapTimer = 0;
    public int doorCloseTimer = 0;
    /**
     * Reused by several kinds: page visibility for drawIcon, cleared when the level 1 trap cycle
     * wraps and when a falling spike wraps.
     */
    public int pagePopuptimer = 0;
    public int added_posX = 0;
    public int blinkTimer = 0;
    public int dropOffset = 0;
    public int doorHeight = 0;
    public int flagOn = 0;
    public int flagOffset;
    public int flagFallStart = 0;
    public boolean flagPlayerOnIt = false;
    // set to 1 while the player rides the lift
    public byte playerOnLift = 0;
    /**
     * Shared index slot: set from the i parameter by most update methods and by drawSlider and
     * drawBox, then used to index canvas arrays such as doorKeyXs and liftLimits.
     */
    public int flagSwitchMode = 0;
    public int liftState = 0;
    public byte flagEndLevel = 0;
    public boolean doorActive = false;
    /**
     * Per-frame x shifts for the fire frames drawn by drawTrap; each of these four tables has 7
     * entries, indexed by fireIndex.
     */
    public static int fireOffsetX[] = {
        0, 0, -1, -4, -1, -2, -2
    };
    public static int fireOffsetY[] = {
        0, -10, -26, -80, -94, -105, -113
    };
    /**
     * Per-frame x and y shifts for the rotated fire frames drawn by drawFallingSpike.
     */
    public static int fireDrawX[] = {
        0, 0, -3, -5, -4, -3, -1
    };
    public static int fireDrawY[] = {
        0, 0, 0, 7, 12, 30, 104
    };
    /**
     * Current fire animation frame, advanced by updateTrap and updateFallingSpike on level 3.
     */
    public int fireIndex;
    public int liftTimer = 0;
    public int flagMovingDirection = 0;
}
