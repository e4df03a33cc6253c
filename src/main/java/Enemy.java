import javax.microedition.lcdui.Graphics;

/**
 * An enemy of the current level. Mode 1 drops it onto the floor below its point, mode 2 walks it
 * and turns it at walls. GameCanvas.run calls update while it is visible and counts its respawn.
 */
public final class Enemy {

    /**
     * Type 1 is 42 px high, type 2 (stage 3) 63 px, which is why stage 3 places its enemies 21 px
     * higher than its table.
     */
    public Enemy(GameCanvas gameCanvas, int x, int y, int type) {
        // One tick that finds no floor moves the enemy 11 px down; a tick that finds floor while
        // in mode 1 only switches it to mode 2.
        game = gameCanvas;
        posX = x;
        posY = y;
        height = type == 2 ? 63 : 42;
        health = 100;
        facing = 1;
        reset((byte) 1);
    }

    public void reset(byte newMode) {
        mode = newMode;
        frame = 0;
        frameTimer = 0;
    }

    /**
     * One tick: falls 11 px while nothing is under it, otherwise walks 2 px and turns at a wall.
     * Touching the player hurts it as the obstacles do, unless the player is attacking (states 7,
     * 8 and 16), which costs this enemy 10 health instead.
     */
    public void update(int i) {
        // Bit 8 of the result means floor under the box. Bits 1 and 2 mean a wall on the left and
        // on the right, and each is checked only against the matching facing.
        int contact = game.camera.checkMovementEx(posX, posY, width, height, i);
        if ((contact & 8) == 0) {
            posY += 11;
        } else if (mode == 1) {
            mode = 2;
        } else {
            if (facing == 1 && (contact & 1) != 0) {
                facing = 2;
            } else if (facing == 2 && (contact & 2) != 0) {
                facing = 1;
            }
            // Facing 2 moves right (+2 px) and facing 1 moves left (-2 px), so a walk from x 253
            // reaches 251 on its first step.
            posX += facing == 2 ? 2 : -2;
            frameTimer++;
            // The frame flips between 0 and 1 every fourth walking tick.
            if (frameTimer > 3) {
                frameTimer = 0;
                frame = 1 - frame;
            }
        }
        byte overlap = game.camera.overlapType(posX, posY, width, height, game.player.posX, game.player.posY, game.player.hitboxWidth, game.player.hitboxHeight);
        if (overlap != 0) {
            if (game.player.state == 7 || game.player.state == 8 || game.player.state == 16) {
                // Every tick of overlap during an attack costs 10, so health 20 is gone after two
                // ticks.
                health -= 10;
                if (health <= 0) {
                    health = 0;
                    // Health is clamped at 0. The enemy is hidden and marked for respawn, and the
                    // kill is counted once.
                    respawning = true;
                    visible = false;
                    game.addEnemyKill();
                }
            } else if (game.player.state != 12 && game.player.state != 14 && (facing == 2) == (game.player.posX > posX)) {
                // Only an enemy walking into the player hurts it, and then it turns away, so one
                // contact costs 10 health.
                game.player.setState(12);
                game.player.health -= 10;
                facing = facing == 2 ? 1 : 2;
            }
        }
    }

    public void draw(Graphics g) {
        g.setClip(posX + game.camera.offsetX, posY + game.camera.offsetY, width, height);
        // The image holds the frames side by side, each width px wide. Shifting it left by frame *
        // width puts the current frame under the 22 px clip.
        g.drawImage(game.enemyImage, posX + game.camera.offsetX - frame * width, posY + game.camera.offsetY, Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the whole 176 x 208 screen so that later drawing is not cut.
        g.setClip(0, 0, 176, 208);
    }
    public static int width = 22;
    public GameCanvas game;
    public int posX;
    public int posY;
    public int height;
    public int health;
    // 1 left, 2 right, as player.direction
    public int facing;
    public byte mode;
    public int frame;
    public int frameTimer;
    public boolean visible = false;
    public boolean respawning = false;
    public int respawnCounter = 0;
    public int respawnTimer = 0;
}
