import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one stage's tile and collision maps, draws the visible part of the level into the shared
 * back buffer, and resolves the player and enemy contact with tiles, lifts, sliders and vanishing
 * platforms. Contact results are bit flags: 0x01 left, 0x02 right, 0x04 top, 0x08 bottom.
 */
public final class GameWorld 
{
	/**
	 * Collision tile bits. A cell counts as solid for a side only while blockedMask is clear, so
	 * setting 0x80 disables a tile without erasing its other bits.
	 */
	private int solidFlag = 0x01;
	private int climbFlag = 0x02;
	private int wallFlag =  0x04;
	private int hazardFlag =  0x08;
	private int blockedMask = 0x80;

	public int offsetX = -8;
	public int offsetY = -264;
	public static int tileSize = 11;
	public byte tileMap[][];
	public byte collisionMap[][];
	public int mapColumns;
	private int mapRows;
	private int tileWidth = 11;
	private int tileHeight = 11;
	public int levelWidth;
	public int levelHeight;
	private int viewWidth = 176;
	private int viewHeight = 208;
	private int lastTileInfo  = 0;
	public int contactFlags = 0;
	private Image tilesImage;
	private int tilesImageWidth;
	public GameCanvas game;
	public boolean rendered = false;
	public static int stage = 1;
	

	
	public GameWorld()
	{
	}
	
	public GameWorld(GameCanvas game)
	{                                        
		try
		{
			this.game = game;
		}catch(Exception ee){ee.printStackTrace();}
		
	}
	
	/**
	 * Returns 0 when rectangle A (x, y, w, h) and rectangle B do not overlap; touching edges still
	 * count as overlap, because the tests use strict comparisons. Otherwise it returns a code from
	 * 1 to 8 giving where B sits relative to A. Callers here only test for non-zero.
	 */
	public final byte overlapType(int aAX, int aAY, int aAW, int aAH, int aBX, int aBY, int aBW, int aBH)
	{
		int lAR = aAX + aAW;  
		int lBR = aBX + aBW;
		int lAB = aAY + aAH;  
		int lBB = aBY + aBH;
		if ( (lAB < aBY) || (aAY > lBB) || (lAR < aBX) || (aAX > lBR))
			return 0;       
		if ((lBR > lAR)&&(lBB < lAB)&&(aBY < aAY))
			return ((byte)(1)); 
		else if ((aBX < aAX)&&(lBB < lAB)&&(aBY < aAY))
		        return ((byte)(2)); 
		else if ((lBR < lAR)&&(lBB > lAB)&&(aBY > aAY))
			 return ((byte)(3)); 
		else if ((aBX > aAX)&&(lBB > lAB)&&(aBY > aAY))
			return((byte)(4)); 
		else if (aBX > aAX)
			return (((byte)(7)));  
		else if (lBR < lAR)
		    return (((byte)(8)));   
		else if (aBY > aAY)
			return (((byte)(5)));  
		else if (aBY < aAY)
		    	return (((byte)(6)));  
		else
			return ((byte)(0)); 
	} 
	


/**
	*  Initialize the level
	*/
	public final void loadStage(int stage)
	{       
		try
		{
    		// A stage other than 1 to 3 leaves tilesImage as it was. If it is still null, getWidth
    		// throws and the catch swallows the exception.
    		if (stage == 1)
    			tilesImage = Image.createImage("/Tiles1.png");
    		else if (stage == 2)
    			tilesImage = Image.createImage("/Tiles2.png"); 
    		else if (stage == 3)
    			tilesImage = Image.createImage("/Tiles3.png"); 
    		
			tilesImageWidth = tilesImage.getWidth();   
			int tilesImageHeight = tilesImage.getHeight(); 
	    }
	    catch(Exception e)
	    {e.printStackTrace();System.out.print("here in world draw");}
	    
	   switch(stage)
	   {
			case 1:  
			{	 
				this.offsetX = -11;
				this.offsetY = -427;
				// Both maps are read as 58 rows by 130 bytes per row (columns 0..129), which
				// matches mapColumns 130 and mapRows 58. Each stage gives 130*11 = 1430 by 58*11 =
				// 638 pixels.
				this.tileMap = loadMap("level1.txt",1,58,129,2);                                    
				this.collisionMap = loadMap("level1_col.txt",1,58,129,2);
				this.mapColumns = 130;    
				this.mapRows = 58;  
				this.levelWidth = tileWidth*mapColumns;
		       	this.levelHeight = tileHeight*mapRows;
				break;			 
			}
			case 2:
			{
				this.offsetX = -11;
				this.offsetY = -11;
				this.tileMap =  loadMap("level2.txt",1,58,129,2);
				this.collisionMap = loadMap("level2_col.txt",1,58,129,2);
				this.mapColumns = 130;    
				this.mapRows = 58;
			 	this.levelWidth = tileWidth*mapColumns;
				this.levelHeight = tileHeight*mapRows;
				break;
			}
			case 3:
			{
				this.offsetX = -11;
				this.offsetY = -11;
				this.tileMap =  loadMap("level3.txt",1,58,129,2);
				this.collisionMap = loadMap("level3_col.txt",1,58,129,2);
				this.mapColumns = 130;    
				this.mapRows = 58;
				this.levelWidth = tileWidth*mapColumns;
				this.levelHeight = tileHeight*mapRows;   
			 }
		}
	}
	
	public final void updateLifts()
	{
		try
		{
			for(int i=0;i<game.liftCount;i++)
			{
			    byte overlap = 0;
				// The player's feet strip (24x4 pixels, starting 40 below posY) is tested against
				// each lift's 44x8 top, shifted by the lift's current offset.
				if((overlap = overlapType(game.player.posX+4,game.player.posY+40,24,4, game.liftXs[i],game.liftYs[i]-game.lifts[i].flagOffset,44,8))!=0)
				{ 
					if (game.lifts[i].liftState == 0)  
				  	{
						// These are reference comparisons, so they only match when direction holds
						// the same interned literal "DOWN" or "UP".
						if (game.lifts[i].flagDirection == "DOWN")
						{
							// The player is snapped to stand on the lift, and bottom contact is
							// reported so the player does not fall through it.
							game.player.posY = game.liftYs[i]+game.lifts[i].flagOffset - game.player.hitboxHeight;
							game.lifts[i].playerOnLift = 1;
							contactFlags = (contactFlags |  0x08); 
							game.lifts[i].startLift();
						}
						else if (game.lifts[i].flagDirection == "UP")
						{	
	
							game.lifts[i].playerOnLift = 1;
							contactFlags = (contactFlags |  0x08);  
							// An UP lift starts only after the player has stood on it for 100
							// consecutive calls while it is idle.
							game.lifts[i].liftTimer = game.lifts[i].liftTimer + 1;  
							if ((game.lifts[i].liftTimer >= 100)&&(game.lifts[i].flagDirection == "UP")&&(game.lifts[i].liftState == 0))  
							{
								game.lifts[i].liftTimer = 0;
							 	game.lifts[i].startLift();
							}
						} 
					}  
					else
					{
						game.lifts[i].liftTimer = game.lifts[i].liftTimer + 1;  
						contactFlags = (contactFlags |  0x08);    	
						// This branch only runs while liftState is not 0, so the liftState == 0
						// test here never passes and the lift is never restarted from it.
						if((game.lifts[i].liftTimer >= 100)&&(game.lifts[i].flagDirection == "UP")&&(game.lifts[i].liftState == 0))
						{ 
							game.lifts[i].liftTimer = 0;
							game.lifts[i].startLift();
						}
					}  
				}
				else 
					game.lifts[i].playerOnLift = 0;
			}
		}catch(Exception e)
		{System.out.println("in world  lift "+e);}
			
	}
	
	public final void updateExit()
	{
		if (stage == 2)
		{
			byte overlap = 0;
			// Any overlap with this fixed strip at the bottom of the stage sets health to 0. For
			// stage 2 the strip is at x 0..319, y 617..639.
			if ((overlap = overlapType(game.player.posX + 4,game.player.posY + 40,20,2,0,617,319,22)) != 0)
				game.player.health = 0;
			
		}
		else if (stage == 3)
		{ 
			byte overlap = 0;
			if ((overlap = overlapType(game.player.posX + 4,game.player.posY + 40,20,2,759,627,188,22)) != 0)
				game.player.health = 0;
		}
		
	}
	
	public final void updatePlatforms()
	{    
		
		game.paused = false;
		for(int i=0;i<game.sliderCount;i++)
		{  
			if (game.levelNumber != 1 && game.levelNumber != 3)
			{
				if (game.levelNumber == 2)
				{
					// On level 2, platforms 3 and 4 carry the player only once leverPulled has
					// been set by touching the trigger below.
					if (i == 3|| i == 4)
					{
						if (game.leverPulled == true)     
						{
							byte overlap = 0;
							if ((overlap = overlapType(game.player.posX + 2,game.player.posY + 40,24,2, game.sliderXs[i]+4,game.sliderYs[i]+game.sliders[i].flagSlide,44,11)) != 0)
							{
								game.player.posY = (game.sliderYs[i] + game.sliders[i].flagSlide) - game.player.hitboxHeight;
								// While the player rides a platform, game.paused is set.
								game.paused = true; 
								contactFlags = (contactFlags |  0x08); 
								game.sliders[i].flagPlayerOnIt = true;  
							}   
							else
							{
								game.sliders[i].flagPlayerOnIt = false;   
							}     
						}
					}
					else
					{ 
						byte overlap = 0;
						if ((overlap = overlapType(game.player.posX + 2,game.player.posY + 40,24,2,game.sliderXs[i]+4,game.sliderYs[i]+game.sliders[i].flagSlide,44,11)) != 0)
						{
							game.player.posY = (game.sliderYs[i] + game.sliders[i].flagSlide) - game.player.hitboxHeight;
							game.paused = true;  
							contactFlags = (contactFlags |  0x08);     
							game.sliders[i].flagPlayerOnIt = true;  
						}
						else
						{
							game.sliders[i].flagPlayerOnIt = false;
						}    
					}
					//  Touching the trigger enables platforms 3 and 4
					byte overlap = 0;
					if ((overlap = overlapType(game.player.posX + 4,game.player.posY,20,36,game.leverX,game.leverY,8,16)) != 0)
						game.leverPulled = true;
				}
			}
			else
			{   
				byte overlap = 0;
				// On level 3, platform 4 slides horizontally, so slide is added to x instead of y,
				// and the player is not snapped vertically onto it.
				if (game.levelNumber == 3 && i == 4)
					overlap = overlapType(game.player.posX,game.player.posY + 40,24,2,game.sliderXs[i]+game.sliders[i].flagSlide+5,game.sliderYs[i],44,11);
				else
					overlap = overlapType(game.player.posX + 2,game.player.posY + 40,24,2,game.sliderXs[i]+4,game.sliderYs[i]+game.sliders[i].flagSlide,44,11);
			
				if (overlap != 0)
				{
					if ((game.levelNumber != 3)||(i != 4))
						game.player.posY = (game.sliderYs[i] + game.sliders[i].flagSlide) - game.player.hitboxHeight;
					game.paused = true; 
					contactFlags = (contactFlags |  0x08);     
					game.sliders[i].flagPlayerOnIt = true;
				}
				else
				{   
					game.sliders[i].flagPlayerOnIt = false;   
				}    
		    }
		}	
	}
	
	public final void updateVanishingPlatforms()
	{
		for(int i=0;i<game.vanishingPlatformCount;i++)
		{  
			// Vanishing platforms are solid only during phases 0..50 and 100..150 of their cycle.
			if ((game.vanishingPlatforms[i].blinkTimer>=0 && game.vanishingPlatforms[i].blinkTimer<=50)||(game.vanishingPlatforms[i].blinkTimer>=100 && game.vanishingPlatforms[i].blinkTimer<=150))
			{
				byte overlap = 0;
				if((overlap = overlapType(game.player.posX,game.player.posY + 40,32,2,game.vanishingPlatformXs[i],game.vanishingPlatformYs[i],33,11)) != 0)
				{
					game.player.posY = game.vanishingPlatformYs[i] - game.player.hitboxHeight;  
					contactFlags = (contactFlags |  0x08); 
				}
			}
		}
	}

	public final void updateDoors()
	{  
		for(int i=0;i<game.doorCount;i++)
		{
			// Each door covers six collision cells stacked upward from doorRows[i]. The span
			// must be at row 5 or lower, or the array index goes negative. An open door (state 1)
			// clears those cells only while player.direction is 2; a closed door (state 0) writes
			// 8, which is the hazard bit that side checks treat as a wall.
			if (game.doors[i].flagOn == 1) 
		    {
		    	if(game.player.direction == 2)
			    {
			    	collisionMap[game.doorRows[i]][game.doorColumns[i]] =  0; 
			    	collisionMap[game.doorRows[i]-1][game.doorColumns[i]] =  0; 
			    	collisionMap[game.doorRows[i]-2][game.doorColumns[i]] =  0; 
			    	collisionMap[game.doorRows[i]-3][game.doorColumns[i]] =  0; 
			    	collisionMap[game.doorRows[i]-4][game.doorColumns[i]] =  0; 
				    collisionMap[game.doorRows[i]-5][game.doorColumns[i]] =  0; 
			    }
		 	}
		    else if (game.doors[i].flagOn == 0) 
		    {
				collisionMap[game.doorRows[i]][game.doorColumns[i]] =  8;  
				collisionMap[game.doorRows[i]-1][game.doorColumns[i]] =  8; 
				collisionMap[game.doorRows[i]-2][game.doorColumns[i]] =  8; 
				collisionMap[game.doorRows[i]-3][game.doorColumns[i]] =  8; 
				collisionMap[game.doorRows[i]-4][game.doorColumns[i]] =  8; 
				collisionMap[game.doorRows[i]-5][game.doorColumns[i]] =  8; 
			}
		}	
	}

	/**
	 * Loads and prepares and returns a tile map based on a data file
	 * @return tile map
	 */
	public final byte[][] loadMap(String fileName, int startRow, int rows, int columns, int TSBOffset) 
	{
		byte[][] map = null;
		String tmp = null;
		int a = 0;
		try 
		{
			// Each row keeps one extra column. The row ends when a = columns, so each row reads
			// columns+1 bytes. Any line separators in the file must fit in that count.
			map = new byte[rows][columns + 1];
			InputStream is = getClass().getResourceAsStream("/" + fileName);
			int k = 1;
			int countr = 0;
			int counter = 0;
			for(counter = 0; counter < rows;) 
			{
				// The first startRow-1 bytes are skipped. Each byte minus 33 is stored, so the
				// character '!' (33) becomes tile 0. If the file ends early, read returns -1,
				// which is stored as -34, and the loop keeps going.
				int tmpI = is.read();
				if(k <= startRow - 1) 
				{
					k++;
					continue;
				}
				if(k > startRow - 1 && TSBOffset == 2) 
				{
					map[counter][a] = (byte)(tmpI - 33);
					if(a == columns) 
					{
						a = 0;
						counter++;
						continue;
					} 
					a++;
				}
			}
			is.close();
		}
		catch(IOException ioe) {}                       
		return map;
	}


	/**
	 *  Draws the visible section of the level to the graphics object
	 *
	 * @param  g       class used to draw the level
	 */
	public final void paint(Graphics g)
	{
		// The tile layer is redrawn only while rendered is false, and after that the cached back
		// buffer is blitted. Whoever changes offsetX or offsetY must reset rendered.
		if (rendered == false)
		{
			  game.bufferGraphics.setClip(0,0,176,208); 
			  game.bufferGraphics.setColor(255,255,255);
			  game.bufferGraphics.fillRect(0,0,176,208); 
			  
			  if (stage == 3)
			  {                       
				  game.bufferGraphics.setClip(0,0,176,208); 
				  game.bufferGraphics.setColor(229, 167, 29);
				  game.bufferGraphics.fillRect(0,0,176,208); 
			  }
			
			int tilesPerRow, tx, ty;
			//  The following variables offset the starting position of the drawing
			int offsetDrawX = 0;
			int offsetDrawY = 0;
			//  (x, y) is the drawing offset
			int x, y;
			//  (cx, cy) are the first tile column and row to draw
			int cx, cy;   
			//  If mapOffset < 0 then translate to tile number and offset the drawing
			if(offsetY < 0) 
			{
				// Example: offsetY -427 gives cy = 38, and y = -427 + 418 = -9, so drawing starts
				// 9 pixels above the screen.
				cy = 0 + ((-offsetY) / tileHeight);
				y = offsetY + (cy * tileHeight);  //  Remainder = offset without translation
				offsetDrawY = 0;
			} 
			else 
			{
				//  Reset (x, y)
				cy = 0;
				y = offsetY;
			}
			//  Last row to draw, two rows past the visible area
			ty = cy + (viewHeight / tileHeight) + 2; 
			ty = (ty <= mapRows)?ty:mapRows;
			//  If mapOffset < 0 then translate to tile number
			if(offsetX < 0) {
				cx = 0 + ((-offsetX) / tileWidth);
				// When scrolled right, drawing starts one column earlier, so a partly visible left
				// tile is still drawn.
				offsetDrawX = (cx > 0)?1:0;
				//  Remainder = offset without translation
				x = offsetX + ((cx - offsetDrawX) * tileWidth);
			} else {
				//  Reset (x, y) and (tx, ty)
				cx = 0;
				x = offsetX;
			}
			cx -= offsetDrawX;
			tx = cx + (viewWidth / tileWidth) + 3;   
			//  Add extra columns for partial tiles
			tx = (tx <= mapColumns)?tx:mapColumns; 
			tilesPerRow = (tilesImageWidth / tileWidth);
			//  Draw the tiles
		
				int xstart, ystart;
				int x1, y1;
				//  (x1, y1) = position to draw tile
				x1 = (xstart = x);
				y1 = (ystart = y);
				int curRow, curCol;
				for(curRow = cy; curRow < ty; curRow++) 
				{
					for(curCol = cx; curCol < tx; curCol++) 
					{
						int t = 0;
						//  If tile number > 0 then draw it
						if((t = (int)tileMap[curRow][curCol]) > 0) 
						{
							t--;
							
							//  The below lines figure out what row and column in the image has the correct tile to display
							int tileRow = t / tilesPerRow;
							int tileCol = t - (tileRow * tilesPerRow);
							//  Draw the image based on where the tile is
							game.bufferGraphics.setClip(x1, y1, tileWidth, tileHeight);
							// The clip limits drawing to one 11x11 cell. The whole sheet is drawn
							// shifted so that only the wanted tile shows through.
							game.bufferGraphics.drawImage(tilesImage, x1 - (tileCol * tileWidth), y1 - (tileRow * tileHeight), 0);
							
						}
						//  Update horizontal position
						x1 += tileWidth;
					}
					//  Wrap drawing x to the starting point
					x1 = xstart;
					//  Go to the next row
					y1 += tileHeight;
				}
				rendered = true;
			 	game.updateEnemyVisibility();
		}
		 g.drawImage(game.backBuffer,0,0,Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns the number of the tile at the given point in world space
	 * @param x X coordinate in world space 
	 * @param y Y coordinate in world space
	 * @return Tile number at point
	 */
	public final int tileAt(int x, int y) 
	{
		try 
		{
			// A byte masked with 0xFF00 is always 0, so lastTileInfo never changes. Any
			// out-of-range coordinate returns 0, which means no contact.
			byte tmpTile = (byte)collisionMap[y][x];
			int tmp = (tmpTile&0xFF00);
			lastTileInfo = (tmp != 0)?(tmp>>8):lastTileInfo;
			return tmpTile&0x00FF;
		} catch(Exception ai) {}
		return 0;
	}

	
	/**
	 * Checks for tile collisions on all four sides of the given sprite
	 * returns Sprite contact as bit values
	 */
	public final int checkMovement(int spriteX, int spriteY, int spriteW, int spriteH) 
	{
		int cu = 0, cd = 0, cl = 0, cr = 0;
		int tmpint = 0;
		contactFlags = 0;
		int tw = tileWidth; 
		int th = tileHeight;
	
		int left = spriteX; 
		// The player is treated as 24 wide no matter what spriteW is passed.
		int right = spriteX + 24;
	
		try
		{
			for(int i = 0; i < (spriteH / th); i++) 
			{
				//  Check the left side for collisions
				tmpint = ((spriteY + spriteH)-((th * i)+1));
				// A left or right wall is a cell with the climb or hazard bit set. The player is
				// pushed back to the tile edge only while moving in direction 1.
				if(((tileAt((left / tw)-1, (tmpint / th))&blockedMask) == 0) && (((tileAt((left / tw)-1, (tmpint / th))&climbFlag) != 0)||((tileAt((left / tw)-1, (tmpint / th))&hazardFlag) != 0)))
				{
					if(game.player.direction == 1)
					  game.player.posX = (left / tw) * tw;
					contactFlags = contactFlags | 0x01;
				}   
			}
		}
		catch(Exception e)
		{
			System.out.println("");
		}
		//  Check the right side for collisions
		for(int i = 0; i < (spriteH / th); i++) 
		{
			tmpint = ((spriteY + spriteH)-((th * i)+1));
			if(((tileAt((int)((right+1) / tw), (int)(tmpint / th))&blockedMask) == 0) && (((tileAt((int)((right+1) / tw), (int)(tmpint / th))&climbFlag) != 0)||((tileAt((int)((right+1) / tw), (int)(tmpint / th))&hazardFlag) != 0)))
			{
				contactFlags =  contactFlags |  0x02;
			}
		}		
	
		int top  = spriteY - 4;
		int bottom = spriteY + 44;
		//  Check the top for collisions
		for(int i = 0; i < (24 / th); i++)
		{
			tmpint = ((spriteX+24)-((th*i)+1));
			if(((tileAt((int)(tmpint / tw), (int)(top / th))&blockedMask) == 0) && ((tileAt((int)(tmpint / tw), (int)(top / th))&wallFlag) != 0)) 
			{
				contactFlags = contactFlags |  0x04;
			}
		}
		//  Check the bottom for collisions
		for(int i = 0; i < (24 / th); i++) 
		{
			tmpint = ((spriteX + (tw * i)));
			// Bottom support also checks the level-exit zones. Landing on tile columns 124..128
			// (or 123..127 on level 2) within the given posY band completes the level.
			if(((tileAt((int)(tmpint / tw), (int)((bottom) / th))&blockedMask) == 0) && ((tileAt((int)(tmpint / tw), (int)((bottom) / th))&solidFlag) != 0)) 
			{
				contactFlags = contactFlags |  0x08;
				if((game.levelNumber == 1)&&((int)(tmpint / tw) >= 124)&&((int)(tmpint / tw) <= 128)&&(game.player.posY <= 643)&&(game.player.posY >= 533))   
				game.levelComplete = true;
				else if ((game.levelNumber == 2)&&((int)(tmpint / tw) >= 123)&&((int)(tmpint / tw) <= 127)&&(game.player.posY <= 228)&&(game.player.posY >= 122)) 
				game.levelComplete = true;
				else if ((game.levelNumber == 3)&&((int)(tmpint / tw) >= 124)&&((int)(tmpint / tw) <= 128)&&(game.player.posY <= 435)&&(game.player.posY >= 325)) 
				game.levelComplete = true;
			}
			// The lift, platform, exit and gate updates run inside the bottom loop, once per
			// sampled column, which is two times each call (24/11). They run after the tile checks
			// so that their 0x08 flag adds to the flags already found.
			if(game.player.state != 4)
			  updateLifts();
	   		updatePlatforms();
			updateExit();
			if (GameWorld.stage == 1)
			{
				// Gates are only checked while the player is in particular screen-sized regions of
				// 176x208 pixels.
				if((game.player.posY/208 == 1)&&((game.player.posX/176 == 4)||(game.player.posX/176 == 5)))
			 		updateVanishingPlatforms();
			}
			else if (GameWorld.stage == 2)
			{
				if((game.player.posY/208 == 2)&&((game.player.posX/176 == 0)||(game.player.posX/176 == 1)))
			 		updateVanishingPlatforms();
			}
	   }
	   //  RETURN THE CONTACT FLAGS 
	   return contactFlags;
	 }

	/**
	 * Checks for tile collisions on all four sides of the given sprite
	 * returns Sprite contact as bit values
	 */
	public final int checkMovementEx(int spriteX, int spriteY, int spriteW, int spriteH, int enemyType) 
	{
		int cu = 0, cd = 0, cl = 0, cr = 0;
		int tmpint = 0;
		contactFlags = 0;
		int tw = tileWidth; 
		int th = tileHeight;
	
		int left = spriteX;
		int right = spriteX + Enemy.width;
	
		for(int i = 0; i < (spriteH / th); i++) 
		{
			//  Check the left side for collisions
			tmpint = ((spriteY + spriteH)-((th * i)+1));
			if(((tileAt((left / tw)-1, (tmpint / th))&blockedMask) == 0) && (((tileAt((left / tw)-1, (tmpint / th))&climbFlag) != 0)||((tileAt((left / tw)-1, (tmpint / th))&hazardFlag) != 0)))
			{
		  		if((game.enemies[enemyType].facing ==1)&&(game.enemies[enemyType].mode == 2))
				    game.enemies[enemyType].posX = (left / tw) * tw;
			  	contactFlags = contactFlags | 0x01;
			}   
		}
		//  Check the right side for collisions
		for(int i = 0; i < (spriteH / th); i++) 
		{
			tmpint = ((spriteY + spriteH)-((th * i)+1));
			// The enemy's right side samples one row higher than its left side.
			if(((tileAt((int)((right+1) / tw), (int)(tmpint / th) - 1)&blockedMask) == 0) && (((tileAt((int)((right+1) / tw), (int)(tmpint / th) - 1)&climbFlag) != 0)||((tileAt((int)((right+1) / tw), (int)(tmpint / th) - 1)&hazardFlag) != 0)))
			{
			  if((game.enemies[enemyType].facing == 2) && (game.enemies[enemyType].mode == 2))
				    game.enemies[enemyType].posX = (right / tw) * tw - Enemy.width;
			 	contactFlags = contactFlags |  0x02;
			}
		}	
	
		int bottom = spriteY + spriteH + 1;
		//  Check the bottom for collisions
		for(int i = 0; i < (Enemy.width / th); i++) {
			tmpint = ((spriteX + (tw * i)));
			if(((tileAt((int)(tmpint / tw), (int)((bottom) / th))&blockedMask) == 0) && ((tileAt((int)(tmpint / tw), (int)((bottom) / th))&solidFlag) != 0)) 
			{
				contactFlags =  contactFlags |  0x08;
			}
		}
			
		//  Check the top for collisions
		for(int i = 0; i < (Enemy.width / th); i++) 
		{
			if(((tileAt((int)((spriteX+(Enemy.width-((th*i)+1))) / tw), (int)((spriteY-4) / th))&blockedMask) == 0) && ((tileAt((int)((spriteX+(Enemy.width-((th*i)+1))) / tw), (int)((spriteY-4) / th))&wallFlag) != 0)) 
			{			
				contactFlags = contactFlags |  0x04;
			}
		}   
	     
	     //  RETURN THE CONTACT FLAGS 
	     return contactFlags;
	   }
	
	
}
