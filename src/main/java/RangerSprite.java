/*
 * Animates a player sprite from per-state tables and draws it from a shared sprite sheet. setState
 * loads a frame sequence with matching per-step x and y deltas. Each update checks collisions
 * through canvas.camera, applies state transitions, then moves posX and posY by the current step's
 * deltas and advances animIndex. render draws the current frame, mirrored when direction is not 2.
 * Shared values on GameCanvas (rangerImage, playerImage, keyHeld, ridingLift, ridingSlider,
 * actionStep, gameOver) connect this class to the rest of the game.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RangerSprite {

	/**
	 * These starting values are replaced by setVariant(1) in the constructor, which sets the
	 * position to (8, 352) and the hitbox to 32x42.
	 */
	public int posX = 16;
	public int posY = 352;
	public int hitboxWidth = 24;

	public int hitboxHeight = 32;
	
	public GameCanvas canvas;

	/**
	 * Selects which tables setState loads; the handled codes are 1, 2, 3, 4, 5, 7, 8, 12, 14, 16
	 * and 18, and any other value is stored while keeping the previous tables.
	 */
	public int state = 1;

	public int collisionFlags = 0;
	public int variant = 1;
	public int health;

	public int direction = 0;
	public int frameIndex = 0;
	/**
	 * Indexes frameSequence, deltaXs and deltaYs together, so each table set loaded by setState
	 * has three arrays of equal length.
	 */
	public byte animIndex = 0;

	public int frameWidth = 24;
	public int frameHeight = 32;
	/**
	 * srcXs, srcYs, frameWidths and frameHeights describe one sheet rectangle per frame number;
	 * variant 1 has 21 entries, so every sequence value must be 20 or less.
	 */
	public int[] srcXs = new int[0];
	public int[] srcYs = new int[0];
	public int[] frameWidths = new int[0];
	public int[] frameHeights = new int[0];
	public int[] frameSequence;
	public int[] deltaYs;

	public int[] deltaXs;

	/**
	 * Single-frame sequence with zero deltas used by state 1.
	 */
	public int[] primarySequence = {0};

	public int[] secondarySequence = {0};

	public int[] primaryDeltaXs = {0};
	public int[] primaryDeltaYs = {0};

	/**
	 * Counts ticks outside state 14 and wraps after 25, clearing canvas.actionStep each time it
	 * wraps.
	 */
	public int tickCounter;
	public int previousX;
	public int previousY;
	/**
	 * Counts ticks spent in state 4; once it exceeds 10, landing costs 25 health.
	 */
	public int actionCount;
	/**
	 * Records posY at the end of every setState, so states 2 (other variants), 12 (other variants)
	 * and 18 can snap back to it.
	 */
	public int savedPosY = 0;

	public RangerSprite(GameCanvas canvas) {
		this.canvas = canvas;
		health = 100;
		savedPosY = posY;
		// A failure while loading the image is silently ignored, and rangerImage keeps whatever
		// value it had.
		try	{
			setVariant(1);
			canvas.rangerImage = javax.microedition.lcdui.Image.createImage("/ranger.png");
		} 
		catch (Exception ex) 
		{
		}
	}

	/**
	 * Faces direction 2 and enters state 1; only variant 1 loads a position, hitbox and frame
	 * tables, and other variants keep the tables they already had.
	 */
	public final void setVariant(int var) {
		variant = var;
		direction = 2;
		setState(1);

		if (variant == 1) {
			posX = 8;
			posY = 352;
			hitboxWidth = 32;
			hitboxHeight = 42;

			int[] frames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
			int[] srcX = {0, 32, 52, 81, 110, 138, 0, 29, 51, 71, 90, 114, 143, 0, 29, 66, 100, 132, 0, 59, 96};
			int[] srcY = {0, 0, 0, 0, 0, 0, 42, 44, 44, 44, 44, 42, 39, 84, 88, 88, 88, 86, 162, 131, 131};
			int[] frameW = {32, 20, 29, 29, 28, 40, 28, 22, 20, 19, 24, 29, 30, 29, 37, 34, 32, 44, 59, 37, 44};
			int[] frameH = {42, 44, 42, 44, 42, 29, 42, 44, 42, 41, 44, 44, 44, 36, 41, 43, 42, 44, 12, 43, 44};

			srcXs = srcX;
			srcYs = srcY;
			frameWidths = frameW;
			frameHeights = frameH;
		}
	}

	/**
	 * Replaces the sequence and delta tables and usually rewinds animIndex to 0. For variants
	 * other than 1, cases 3, 4, 5 and 7 leave the earlier tables in place, and only case 3 still
	 * rewinds animIndex.
	 */
	public final void setState(int newState) {
		switch (newState) {
			case 1:
				actionCount = 0;
				animIndex = 0;
				frameIndex = 0;

				if (variant == 1) {
					frameSequence = primarySequence;
				} else {
					frameSequence = secondarySequence;
				}

				deltaXs = primaryDeltaXs;
				deltaYs = primaryDeltaYs;
				break;

			case 2:
				if (variant == 1) {
					savedPosY = posY;
					int[] frames = {9, 1, 6, 8, 7, 2};
					// Both directions use positive steps because update adds deltaXs when
					// direction is 2 and subtracts them otherwise; six steps of 11 move the sprite
					// 66 pixels.
					if (direction == 2) {
						int[] steps = {11, 11, 11, 11, 11, 11};
						deltaXs = steps;
					} else {
						int[] steps = { 11, 11, 11, 11, 11, 11 };
						deltaXs = steps;
					}

					int[] steps = {0, 0, 0, 0, 0, 0};
					frameSequence = frames;
					deltaYs = steps;
				} else {

					// Restores the height saved at the previous setState; the y steps -2, 2, -2, 2
					// bob the sprite and sum to zero.
					posY = savedPosY;
					int[] frames = {1, 2, 3, 0};
					int[] steps = {8, 8, 8, 0};
					int[] steps2 = {-2, 2, -2, 2};
					frameSequence = frames;
					deltaXs = steps;
					deltaYs = steps2;
				}

				animIndex = 0;
				break;

			case 3:
				if (variant == 1) {
					int[] frames = {0, 3, 10, 10, 3, 0};
					int[] steps = {11, 11, 11, 11, 11, 11};
					// The y steps sum to 0 (-11-22+0+11+11+11), so the arc ends at its starting
					// height after moving 66 pixels sideways.
					int[] steps2 = {-11, -22, 0, 11, 11, 11};
					frameSequence = frames;
					deltaXs = steps;
					deltaYs = steps2;
				}

				animIndex = 0;
				break;

			case 4:
				if (variant == 1) {
					int[] frames = {10};
					int[] steps = {0};
					// update never advances animIndex in state 4, so this one step repeats each
					// tick and drops the sprite 11 pixels per tick until contact ends it.
					int[] steps2 = {11};
					animIndex = 0;
					frameSequence = frames;
					deltaXs = steps;
					deltaYs = steps2;
				}
				break;

			case 5:
				if (variant == 1) {
					int[] frames = {0, 3, 10, 10, 3, 0};
					int[] steps = {11, 11, 11, 11, 11, 11};
					int[] steps2 = {-11, -22, 0, 11, 11, 11};
					frameSequence = frames;
					deltaXs = steps;
					deltaYs = steps2;
					animIndex = 0;
				}
				break;

			case 7:
				if (variant == 1) {
					int[] frames = {16, 12, 15, 0, 0, 0};

					if (direction == 2) {
						// The two tables differ because update negates deltaXs when direction is
						// not 2, so each table yields a different path on screen.
						int[] steps = {-7, 1, -3, 9, 0, 0};
						deltaXs = steps;
					} else {

						int[] steps = {-8, -1, 1, 8, 0, 0};
						deltaXs = steps;
					}

					int[] steps = {0, -2, 1, 1, 0, 0};
					frameSequence = frames;
					deltaYs = steps;
					animIndex = 0;
				}
				break;

			case 8: {
				int[] frames = {17, 20, 0};
				if (direction == 2) {
					int[] steps = {2, 8, -10};
					deltaXs = steps;
				} else {
					int[] steps = {14, 8, -22};
					deltaXs = steps;
				}

				int[] steps = {-2, 0, 2};
				frameSequence = frames;
				deltaYs = steps;
				animIndex = 0;
				break;
			}
				
			case 12:
				if (variant == 1) {
					int[] frames = {4, 0};
					int[] steps = {0, 0};
					int[] steps2 = {0, 0};
					frameSequence = frames;
					deltaXs = steps;
					deltaYs = steps2;
					animIndex = 0;
				} else {
					posY = savedPosY;
					int[] frames = {5, 0};
					int[] steps = {0, 0};
					int[] steps2 = {0, 0};
					frameSequence = frames;
					deltaXs = steps;
					deltaYs = steps2;
					animIndex = 0;
				}

				break;

			case 14: {
				int[] frames = {4, 5, 18, 18, 18};
				// Over the whole sequence x changes by -32 (2-14-20) and y by +35 (1+14+20-1+1),
				// scaled by direction for x.
				int[] steps = {2, -14, -20, 0, 0};
				int[] steps2 = {1, 14, 20, -1, 1};
				frameSequence = frames;
				deltaXs = steps;
				deltaYs = steps2;
				animIndex = 0;
				break;
			}

			case 16: {
				int[] frames = {14, 19, 0};
				int[] steps = {-11, 15, -4};
				int[] steps2;
				if (direction == 2) {
					steps2 = new int[] { -10, 15, -5};
					deltaXs = steps2;
				} else {
					steps2 = new int[] { -5, 15, -10};
					deltaXs = steps2;
				}

				steps2 = new int[] { 1, -2, 1};
				frameSequence = frames;
				deltaYs = steps2;
				animIndex = 0;
				break;
			}

			case 18: {

				posY = savedPosY;
				int[] frames = {11, 0, 0};
				int[] steps = {0, 0, 0};
				int[] steps2 = {-2, 2, 0};
				frameSequence = frames;
				deltaXs = steps;
				deltaYs = steps2;
				animIndex = 0;
				break;
			}

		}

		// Runs after every case, so the posY restores above use the value recorded by the previous
		// call.
		savedPosY = posY;
		state = newState;
	}

	/**
	 * Runs one tick. Collisions are checked with the size of the frame last drawn, frameIndex.
	 * Sequence steps are applied before animIndex advances, so a sequence of length n moves the
	 * sprite n times before the end-of-sequence checks fire on the next tick.
	 */
	public final void update() {
		try {
			collisionFlags = 0;
			// Uses the size of frameIndex from the previous tick, before this tick picks a new
			// frame.
			collisionFlags = canvas.camera.checkMovement(posX, posY, frameWidths[frameIndex], frameHeights[frameIndex]);

		} catch (Exception ex) {
			// When checkMovement throws, collisionFlags stays 0, so a sprite in state 1 is
			// switched to state 4 at the end of this tick.
			System.out.println((new StringBuffer()).append("ranger update ").append(ex).toString());
		}

		// State 14 skips all transitions; its sequence simply plays until it ends.
		if (state != 14) {
			// Bit 8 of contactFlags ends a fall. Example: after 11 falling ticks, health 30 drops
			// to 5; a result below 0 is clamped to 0.
			if (state == 4 && (canvas.camera.contactFlags & 8) != 0) {
				if (actionCount > 10) {
					health -= 25;
					if (health < 0) {
						health = 0;
					}
				}

				setState(1);
			} else if (state == 2) {
				// Losing bit 8 starts a fall; bit 1 stops motion toward direction 1 and bit 2
				// stops motion toward direction 2, and a lift or slider returns the sprite to
				// state 1 instead of 18.
				if ((canvas.camera.contactFlags & 8) == 0) {
					setState(4);
				} else if ((canvas.camera.contactFlags & 1) != 0 && direction == 1) {
					if (canvas.ridingLift || canvas.ridingSlider) {
						setState(1);
					} else {
						setState(18);
					}
				} else if ((canvas.camera.contactFlags & 2) != 0 && direction == 2) {
					if (canvas.ridingLift || canvas.ridingSlider) {
						setState(1);
					} else {
						setState(18);
					}
				}
			} else if ((state == 3 || state == 5) && (canvas.camera.contactFlags & 8) != 0 && animIndex > 0) {
				setState(1);
			}

			// While the key is held, state 2 loops by rewinding animIndex, and any other finished
			// sequence returns to state 1.
			if (canvas.keyHeld) {
				if (animIndex == frameSequence.length) {
					if (state == 2) {
						animIndex = 0;
					} else {
						setState(1);
					}
				}
			} else if (state == 2 & animIndex == 5) {
				setState(18);
			} else if (animIndex == frameSequence.length && state != 4) {
				setState(1);
			}

			tickCounter++;
			if (tickCounter > 25) {
				tickCounter = 0;
				canvas.actionStep = 0;
			}

			if (state == 4) {
				actionCount++;
			}
		}

		if (animIndex < frameSequence.length) {
			boolean frameFade = true;
			// In state 5, contact on the side the sprite faces (bit 2 for direction 2, bit 1 for
			// direction 1) cancels horizontal movement for this step.
			if (state == 5 && direction != 1) {
				if ((canvas.camera.contactFlags & 2) != 0) {
					frameFade = false;
				}
			} else if (state == 5 && direction == 1 && (canvas.camera.contactFlags & 1) != 0) {
				frameFade = false;
			}

			frameIndex = 0;
			frameIndex = frameSequence[animIndex];
			frameWidth = frameWidths[frameIndex];
			frameHeight = frameHeights[frameIndex];

			if (frameFade) {
				if (direction == 2) {
					posX += deltaXs[animIndex];
				} else {
					posX -= deltaXs[animIndex];
				}

				if (posX < 0) {
					posX = 0;
				}

				// Keeps the whole frame inside the level. Example: levelWidth 500, frameWidth 32,
				// posX 480 becomes 468.
				if ((posX + frameWidth) > canvas.camera.levelWidth) {
					posX = canvas.camera.levelWidth - frameWidth;
				}
			}

			posY += deltaYs[animIndex];

			if (posY < 0) {
				posY = 0;
			}

			if ((posY + frameHeight) > canvas.camera.levelHeight) {
				posY = canvas.camera.levelHeight - frameHeight;
			}

			// States 1 and 4 hold animIndex at 0, so their single-step sequence repeats every
			// tick.
			if (state != 1 && state != 4) {
				animIndex++;
			}
		}

		// Tests collisionFlags from checkMovement, not camera.contactFlags, to detect missing
		// ground under a standing sprite.
		if (state == 1 && (collisionFlags & 8) == 0) {
			setState(4);
		}

		if (health <= 0 && state != 14) {
			setState(14);
		}

		// State 14's five-step sequence reaches its length after five ticks, and only then is
		// gameOver set.
		if (state == 14 && animIndex == frameSequence.length) {
			canvas.gameOver = true;
		}

	}
	
	// Draws the image region one pixel column at a time in reverse order, mirroring it horizontally.
	public final void drawRepeatedStrip(Graphics g, javax.microedition.lcdui.Image img, int screenX, int screenY, int stripWidth, int stripHeight, int imageStartX, int imageBaseY) {
		// Counts down from stripWidth-1, so screen column i shows image column
		// imageStartX+stripWidth-1-i.
		int imageOffsetX = stripWidth - 1;
		for (int i = 0; i < stripWidth; i++) {
			g.setClip(screenX + i, screenY, 1, stripHeight);
			g.drawImage(img, (screenX + i) - imageStartX - imageOffsetX, screenY - imageBaseY, Graphics.TOP | Graphics.LEFT);
			// Clip is restored to the full canvas after each one-pixel column.
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			imageOffsetX--;
		}
	}

	public final void render(Graphics g) {
		if (variant == 1) {
			// Variant 1 draws from rangerImage, which is copied into playerImage on every render.
			canvas.playerImage = canvas.rangerImage;
		}

		// Screen position subtracts the absolute camera offsets from world coordinates.
		int spriteX = posX - Math.abs(canvas.camera.offsetX);
		int spriteY = posY - Math.abs(canvas.camera.offsetY);
		int cameraX = Math.abs(canvas.camera.offsetX);
		int cameraY = Math.abs(canvas.camera.offsetY);

		if (direction == 2) {
			g.setClip(spriteX, spriteY, frameWidths[frameIndex], frameHeights[frameIndex]);
			// Shifting the whole sheet by the frame's source corner while clipping to the frame
			// size shows only that frame; for frame 5 the sheet is drawn 138 pixels left and the
			// clip is 40x29.
			g.drawImage(canvas.playerImage, spriteX - srcXs[frameIndex], spriteY - srcYs[frameIndex], Graphics.TOP | Graphics.LEFT);
			// Resets the clip to a fixed 176x208 area rather than the canvas size.
			g.setClip(0, 0, 176, 208);

			// States 7, 16 and 18 draw extra sheet regions at fixed offsets on certain animIndex
			// values.
			switch (state) {
				case 7:
					int offsetX;
					if (animIndex == 3) {
						offsetX = 140;
						g.setClip(spriteX - 4, spriteY - 4, 30, 25);
						g.drawImage(canvas.playerImage, spriteX - 4 - offsetX, spriteY - 4 - 130, Graphics.TOP | Graphics.LEFT);
					} else if (animIndex == 4) {
						offsetX = 140;
						g.setClip(spriteX - 7, spriteY - 9, 30, 22);
						g.drawImage(canvas.playerImage, spriteX - 7 - offsetX, spriteY - 9 - 155, Graphics.TOP | Graphics.LEFT);
					} else if (animIndex == 5) {
						drawRepeatedStrip(g, canvas.playerImage, spriteX + 3, spriteY - 5, 58, 33, 0, 129);
					}
					break;
				case 16:
					if (animIndex == 2) {
						offsetX = 138;
						g.setClip(spriteX + 10, spriteY + 15, 39, 10);
						g.drawImage(canvas.playerImage, spriteX + 10 - offsetX, spriteY + 15 - 29, Graphics.TOP | Graphics.LEFT);
					}
					break;
				case 18:
					if (animIndex == 1) {
						offsetX = 140;
						g.setClip(spriteX + 1, spriteY - 8, 30, 22);
						g.drawImage(canvas.playerImage, spriteX + 1 - offsetX, spriteY - 8 - 155, Graphics.TOP | Graphics.LEFT);
					}
					break;

			}
		} else { 
			g.setClip(0, 0, 176, 208);
			// drawRegion with TRANS_MIRROR flips the frame for facing direction 1.
			g.drawRegion(canvas.playerImage, srcXs[frameIndex], srcYs[frameIndex], frameWidths[frameIndex], frameHeights[frameIndex], 
			Sprite.TRANS_MIRROR, spriteX, spriteY, Graphics.TOP | Graphics.LEFT);

			switch (state) {
				case 7: 
					int offsetX;
					if (animIndex == 3) {
						offsetX = 140;
						g.drawRegion(canvas.playerImage, offsetX, 130, 30, 25, Sprite.TRANS_MIRROR, spriteX + 4, spriteY - 4, Graphics.TOP | Graphics.LEFT);
					} else if (animIndex == 4) {
						offsetX = 140;
						g.drawRegion(canvas.playerImage, offsetX, 155, 30, 22, Sprite.TRANS_MIRROR, spriteX + 11, spriteY - 9, Graphics.TOP | Graphics.LEFT);
					} else if (animIndex == 5) {
						offsetX = 0;
						// On this branch, step 5 draws the 58x33 region at sheet position (0, 129)
						// without mirroring. The direction 2 branch draws the same region mirrored
						// through drawRepeatedStrip.
						g.setClip(spriteX - 28, spriteY - 5, 58, 33);
						g.drawImage(canvas.playerImage, spriteX - 28 - offsetX, spriteY - 5 - 129, Graphics.TOP | Graphics.LEFT);
					}
					break;
				case 16: 
					if (animIndex == 2) {
						offsetX = 138;
						g.drawRegion(canvas.playerImage, offsetX, 29, 39, 10, Sprite.TRANS_MIRROR, spriteX - 21, spriteY + 15, Graphics.TOP | Graphics.LEFT);
					}
					break;
				case 18:
					if (animIndex == 1) {
						offsetX = 140;
						g.drawRegion(canvas.playerImage, offsetX, 155, 30, 22, Sprite.TRANS_MIRROR, spriteX + 1, spriteY - 8, Graphics.TOP | Graphics.LEFT);
					}

					break;
			}

		}

	}
	
}
