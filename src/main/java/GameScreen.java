/*
 * Runs one play screen of a three-lane dodging game on a MIDP GameCanvas: the car hops between the
 * left, mid and right lanes while enemies, coins, a bomb and a wing pickup fall toward it on a
 * fixed 341-tick spawn schedule. onKeyPressed only sets the hop flags. update advances one tick: it
 * moves every active object, runs the hop, tests collisions and counts tickCount. drawGame takes the
 * movement speeds from tickCount, draws the scene and, after a hit, an end overlay. Both share
 * state through fields, many of them inherited from BaseGameCanvas. resetGame has to run before
 * the first tick, because only it places the sprites and computes the lane coordinates.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseGameCanvas 
{
	/**
	 * The only use of this field is in exitGame, to end the application.
	 */
	private EMidlet midlet;
	/**
	 * Draws the random picture index for an enemy each time that enemy leaves the screen.
	 */
	private Random random;
	
	/**
	 * Picture index of each enemy. enemy1 and enemy2 pick from enemyImages1 (0 to 2), and enemy3
	 * and enemy4 pick from enemyImages2 (0 to 3). Until update first rebuilds it, the enemy4 frame
	 * is made from enemyImages2[2], whatever enemy4Index holds.
	 */
	private int enemy1Index = 0;
	private int enemy2Index = 1;
	private int enemy3Index = 2;
	private int enemy4Index = 0;
	
	/**
	 * Receives whatever scoreStore.load returns. Only element 0 is ever read, and it is parsed as
	 * the best score.
	 */
	private Vector scores;
	private ScoreStore scoreStore;

	private Image bgImage;
	private Image pathImage;
	private Image carImage;
	private Image robotFlyImage;
	private Image uiImage;
	private Image enemy1Frame;
	private Image enemy2Frame;
	private Image enemy3Frame;
	private Image enemy4Frame;
	private Image coin1Image;
	private Image coin2Image;
	private Image coinAnimImage;
	private Image enemyAnimImage;
	private Image shadowImage;
	private Image wingImage;
	private Image bombImage;
	/**
	 * The source pictures that all enemy frames are scaled from each tick: three for enemy1Sprite
	 * and enemy2Sprite, four for enemy3Sprite and enemy4Sprite.
	 */
	private Image[] enemyImages1;
	private Image[] enemyImages2;

	private Sprite bgSprite;
	private Sprite pathSprite;
	private Sprite carSprite;
	private Sprite enemy1Sprite;
	private Sprite enemy2Sprite;
	private Sprite enemy3Sprite; 
	private Sprite enemy4Sprite;
	private Sprite uiSprite;
	private Sprite coin1Sprite;
	private Sprite coin2Sprite;
	private Sprite coin3Sprite;
	private Sprite coinAnimSprite;
	private Sprite enemyAnimSprite;
	private Sprite shadowSprite;
	private Sprite wingSprite;
	private Sprite bombSprite;

	/**
	 * Current scaled size of each enemy in pixels. Every enemy starts at 12 by 13, grows each tick
	 * while it falls, and goes back to 12 by 13 when it passes the car.
	 */
	private int enemy1Width = 12;
	private int enemy2Width = 12;
	private int enemy3Width = 12;
	private int enemy4Width = 12;
	/**
	 * Counts paints of the blink that runs while continueBlink is set. At 20 the blink ends and the
	 * count goes back to 0.
	 */
	private int invulnBlinkCount = 0;
	
	private int enemy1Height = 13;
	private int enemy2Height = 13;
	private int enemy3Height = 13;
	private int enemy4Height = 13;

	/**
	 * Position in the spawn schedule in update. It runs from 1 to 341, and at 341 it is set back
	 * to 0.
	 */
	private int spawnTick = 0;
	/**
	 * Counts update ticks spent in boostMode. At 40 boost ends and the count goes back to 0.
	 */
	private int boostFrames = 0;
	/**
	 * Counts ticks of the car blink that follows a boost. Collisions stay off until it reaches 20.
	 */
	private int carBlinkFrames = 0;
	/**
	 * Counts paints of the high-score warning flash. Only resetGame sets it back to 0, so the
	 * flash runs once per game.
	 */
	private int warnFlashFrames = 0;

	/**
	 * Per-tick movement in pixels. drawGame overwrites all of these from tickCount on every call, so
	 * these defaults and the values set in resetGame last only until the next drawGame.
	 */
	private int fallSpeed = 12;
	private int leftSlideSpeed = -7;
	private int rightSlideSpeed = 4;
	private int enemy2Drift = -2;
	private int enemy1Drift = -8;
	private int enemy3Step = 3;
	private int enemy3StepY = 4;
	private int enemy2Step = 10;
	private int enemy2StepY = 6;
	private int bombRightSpeed = 5;
	private int bombLeftSpeed = -5;
	
	/**
	 * Vertical limits of a lane hop: the car rises until it is above laneTopY, then falls until it
	 * is at or below laneBottomY, the car's row. For screenHeight 320, laneTopY is 320 - (80 + 20)
	 * = 220 and laneBottomY is 320 - (64 + 13) = 243. screenHeight comes from BaseGameCanvas,
	 * whose constructor has already run when these initialisers execute.
	 */
	private int laneTopY = screenHeight - (screenHeight / 4 + screenHeight / 16);
	private int laneBottomY = screenHeight - (screenHeight / 5 + screenHeight / 24);

	/**
	 * An active flag makes update move the matching object each tick. Visibility is kept apart
	 * from it, so a collected coin stays active but hidden until it falls past the bottom of the
	 * screen.
	 */
	private boolean enemy1Active = false;
	private boolean enemy2Active = false;
	private boolean enemy3Active = false;
	private boolean enemy4Active = false;
	private boolean wingActive = false;
	private boolean coin1Active = false;
	private boolean coin2Active = false;
	private boolean coin3Active = false;
	private boolean bombActive = false;
	/**
	 * boostMode is the wing power-up: the car is raised, objects fall 25 pixels a tick and hit
	 * tests are off. boostBlink is the 20-tick blink after a boost, also with hit tests off.
	 * showWarning asks drawGame to flash labels[3].
	 */
	private boolean boostMode = false;
	private boolean boostBlink = false;
	private boolean showWarning = false;

	private Font largeFont;
	private Font mediumFont;
	private Font smallFont;

	/**
	 * Car x for each of the three lanes and the shared lane y. resetGame computes them and
	 * settleLane uses them to snap the car. The side lanes sit 2 * (18 + 15) = 66 pixels from mid.
	 */
	private int rightLaneX = 0;
	private int leftLaneX = 0;
	private int midLaneX = 0;
	private int laneY = 0;
	/**
	 * Holds "mid", "left" or "right" and chooses the sideways speed in the movers. Any other value
	 * matches no branch, so that sprite would not move at all.
	 */
	private String enemy4Lane = "mid";
	private String enemy3Lane = "mid";
	private String bombLane = "mid";
	
	private Image gameOverImage = null;
	/**
	 * Horizontal pixels per tick in the rising phase (laneShiftX) and the falling phase
	 * (laneShiftStepX) of a hop. leftLaneX and rightLaneX are derived from both, so the snap in
	 * settleLane and the natural landing of a hop agree only while these keep their present
	 * relation.
	 */
	private int laneShiftX = 18;
	private int laneShiftStepX = 15;

	private Image pauseImage = null;
	private Image retryImage = null;


	/**
	 * Loads every image, builds the sprites and fonts, then reads the stored best score into
	 * score. All image loads share one try block, so the first missing resource skips every later
	 * load and leaves those fields null. Sheets are cut by dividing the width: wing, bomb and
	 * coins have 9 frames; path, car and enemyAnim have 3; coinAnim has 2.
	 */
	public GameScreen(EMidlet m) 
	{
		midlet = m;
		startLevel = 1;
		menuSelection = 1;
		random = new Random();
		
		scores = new Vector();
		scoreStore = new ScoreStore();


		try
		{
			gameOverImage = Image.createImage("/bg.png");
			pauseImage = Image.createImage("/pause.png");
			retryImage = Image.createImage("/Retry.png");
			bgImage = Image.createImage("/bg.png");
			pathImage =  Image.createImage("/path.png");
			carImage =  Image.createImage("/machine2.png");
			robotFlyImage = Image.createImage("/robotfly.png");
			enemyAnimImage = Image.createImage("/enemyanim.png");

			enemyImages1 = new Image[3];
			enemyImages2 = new Image[4];
			enemyImages1[0] = Image.createImage("/newenemy.png");
			enemyImages1[1] = Image.createImage("/newenemy2.png");
			enemyImages1[2] = Image.createImage("/newenemy3.png");
			enemyImages2[0] = Image.createImage("/enemy1.png");
			enemyImages2[1] = Image.createImage("/enemy2.png");
			enemyImages2[2] = Image.createImage("/enemy3.png");
			enemyImages2[3] = Image.createImage("/enemy4.png");

			shadowImage = Image.createImage("/shadow.png");
			wingImage = Image.createImage("/wing.png");
			bombImage = Image.createImage("/bomb.png");
			coin1Image = Image.createImage("/coin.png");
			coin2Image = Image.createImage("/coin2.png");
			coinAnimImage = Image.createImage("/coinanim.png");
			uiImage = Image.createImage("/ui.png");
			
			// Starting frames at 12 by 13. enemy3 and enemy4 both start from enemyImages2[2].
			enemy1Frame = createScaledImage(enemyImages1[0], enemy1Width, enemy1Height);
			enemy2Frame = createScaledImage(enemyImages1[1], enemy2Width, enemy2Height);
			enemy3Frame = createScaledImage(enemyImages2[2], enemy3Width, enemy3Height);
			enemy4Frame = createScaledImage(enemyImages2[2], enemy4Width, enemy4Height);

			wingSprite = new Sprite(wingImage,wingImage.getWidth()/9,wingImage.getHeight());
			wingSprite.setPosition(screenWidth/2 - wingSprite.getWidth()/2, screenHeight/8);
			// Frame 8 is shown while the sprite waits at its start height. The movers in update
			// step it down toward 0 as the sprite falls.
			wingSprite.setFrame(8);

			bombSprite = new Sprite(bombImage,bombImage.getWidth()/9,bombImage.getHeight());
			bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2,screenHeight/8);
			bombSprite.setFrame(8);

			uiSprite = new Sprite(uiImage);
			bgSprite =  new Sprite(bgImage);
			pathSprite =  new Sprite(pathImage, pathImage.getWidth()/3, pathImage.getHeight());
			
			carSprite = new Sprite(carImage, carImage.getWidth()/3, carImage.getHeight());
			// Collision box inside the car frame. Every collidesWith test in update passes true,
			// so pixels are checked within the overlap of the boxes.
			carSprite.defineCollisionRectangle(5, 16, 41, 42);

			enemy1Sprite = new Sprite(enemy1Frame);
			enemy2Sprite = new Sprite(enemy2Frame);
			enemy3Sprite = new Sprite(enemy3Frame);
			enemy4Sprite = new Sprite(enemy4Frame);

			coin1Sprite = new Sprite(coin2Image, coin2Image.getWidth()/9, coin2Image.getHeight());
			coin2Sprite = new Sprite(coin2Image, coin2Image.getWidth()/9, coin2Image.getHeight());
			coin3Sprite = new Sprite(coin2Image, coin2Image.getWidth()/9, coin2Image.getHeight());
			
			coin1Sprite.setFrame(8);
			coin2Sprite.setFrame(8);
			coin3Sprite.setFrame(8);

			coinAnimSprite = new Sprite(coinAnimImage, coinAnimImage.getWidth()/2, coinAnimImage.getHeight());
			enemyAnimSprite = new Sprite(enemyAnimImage, enemyAnimImage.getWidth()/3, enemyAnimImage.getHeight());
			// Stays hidden until a hit shows it. update then plays its three frames once.
			enemyAnimSprite.setVisible(false);
			shadowSprite = new Sprite(shadowImage);

			largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		catch (Exception ex) 
		{
			System.out.println("Exception image not found");
		}

		// ---------- RMS import ----------
		if (scores.size() > 0)
		{
			scores.removeAllElements();
		}

		// Opened, read and closed here. saveBestScore reopens and rewrites it under the same name,
		// so the two names must match.
		scoreStore.open("BestScore");
		scores = scoreStore.load();
		scoreStore.close();
		
		if (scores.size() > 0) 
		{
			// Element 0 is converted through toString and parsed, so a non-numeric record throws
			// NumberFormatException out of the constructor. With an empty store, score keeps its
			// inherited value.
			score = Integer.parseInt(scores.elementAt(0).toString());
		}
	}




	public final void startMusic() 
	{
		// Both tracks go through BaseGameCanvas helpers: bg.mid loops and GameOver.mid is the
		// effect track.
		playLoopingMusic("bg.mid");
		playEffectMusic("GameOver.mid");
	}

	/**
	 * Puts every counter, speed, flag and sprite back to its start state. It builds new 12 by 13
	 * enemy Sprite objects and computes the lane geometry that settleLane needs. Zeroing hitPaints
	 * restarts the paint counter that delays the end overlay, and clearing gameOver and
	 * continueOffered lets update run again.
	 */
	public final void resetGame() 
	{
		laneTopY = screenHeight - (screenHeight / 4 + screenHeight / 16);
		laneBottomY = screenHeight - (screenHeight / 5 + screenHeight / 24);
		
		enemy1Width = 12;
		enemy2Width = 12;
		enemy3Width = 12;
		enemy4Width = 12;
		
		hitPaints = 0;
		enemy1Index = 0;
		enemy2Index = 1;
		enemy3Index = 2;
		enemy4Index = 0;
		
		enemy1Height = 13;
		enemy2Height = 13;
		enemy3Height = 13;
		enemy4Height = 13;
		
		spawnTick = 0;
		energy = 0;
		continueUsed = 0;
		
		tickCount = 0;
		boostFrames = 0;
		carBlinkFrames = 0;
		warnFlashFrames = 0;
		invulnBlinkCount = 0;

		fallSpeed = 12;
		leftSlideSpeed = -7;
		rightSlideSpeed = 4;
		enemy2Drift = -2;
		enemy1Drift = -8;
		enemy3Step = 3;
		enemy3StepY = 4;
		enemy2Step = 10;
		enemy2StepY = 6;
		bombRightSpeed = 5;
		bombLeftSpeed = -5;

		rightTapped = false;
		leftTapped = false;
		hopFalling = false;
		hopRising = false;

		enemy1Active = false;
		enemy2Active = false;
		enemy3Active = false;
		enemy4Active = false;
		continueOffered = false;
		continueBlink=false;
		coin1Active = false;
		coin2Active = false;
		coin3Active = false;
		bombActive = false;
		boostMode = false;
		boostBlink = false;
		showWarning = false;

		// The car y is screenHeight - (screenHeight/5 + screenHeight/24), the same value as laneY.
		// For 320 that is 320 - (64 + 13) = 243, equal to laneBottomY, so a hop starts and ends on
		// this row.
		carSprite.setPosition(screenWidth/2 - carSprite.getWidth()/2, screenHeight - (screenHeight/5 + screenHeight/24));
		carSprite.setVisible(true);
		shadowSprite.setVisible(false);
		
		enemy1Frame = createScaledImage(enemyImages1[0], enemy1Width, enemy1Height);
		enemy2Frame = createScaledImage(enemyImages1[1], enemy2Width, enemy2Height);
		enemy3Frame = createScaledImage(enemyImages2[2], enemy3Width, enemy3Height);
		enemy4Frame = createScaledImage(enemyImages2[2], enemy4Width, enemy4Height);
		
		// These new Sprite objects drop any collision rectangles set on the old ones. update
		// defines the rectangles again on every tick.
		enemy1Sprite = new Sprite(enemy1Frame);
		enemy2Sprite = new Sprite(enemy2Frame);
		enemy3Sprite = new Sprite(enemy3Frame);
		enemy4Sprite = new Sprite(enemy4Frame);

		enemy1Sprite.setVisible(false);
		enemy2Sprite.setVisible(false);
		enemy3Sprite.setVisible(false);
		enemy4Sprite.setVisible(false);
		
		coin1Sprite.setVisible(false);
		coin2Sprite.setVisible(false);
		coin3Sprite.setVisible(false);

		// enemy1 starts 7 pixels left of centre; the other enemies start centred at one sixth of
		// the screen height.
		enemy1Sprite.setPosition(screenWidth/2 - enemy1Sprite.getWidth()/2 - 7, screenHeight/6);
		enemy2Sprite.setPosition(screenWidth/2 - enemy2Sprite.getWidth()/2, screenHeight/6);
		enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2, screenHeight/6);
		enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2, screenHeight/6);
		bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2, screenHeight/8);
		gameOver = false;

		stopEffectMusic();
		pathSprite.setPosition(0, screenHeight - pathSprite.getHeight());
		carSprite.setPosition(screenWidth/2 - carSprite.getWidth()/2, screenHeight - (screenHeight/5 + screenHeight/24));

		laneY = screenHeight - (screenHeight/5 + screenHeight/24);
		// Example: with screenWidth 240 and a car frame 50 wide, midLaneX is 95, leftLaneX is 95 -
		// 66 = 29 and rightLaneX is 95 + 66 = 161.
		midLaneX = screenWidth/2 - carSprite.getWidth()/2; 
		leftLaneX = midLaneX - (2 * (laneShiftX + laneShiftStepX));
		rightLaneX = midLaneX + (2 * (laneShiftX + laneShiftStepX));
		direction = "mid";

		enemy1Sprite.setPosition(screenWidth/2 - enemy1Sprite.getWidth()/2 - 7,screenHeight/6);
		enemy2Sprite.setPosition(screenWidth/2 - enemy2Sprite.getWidth()/2, screenHeight/6);
		enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2, screenHeight/6);
		enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2, screenHeight/6);
		
		coin1Sprite.setPosition(screenWidth/2 - coin1Sprite.getWidth()/2, screenHeight/8);
		coin2Sprite.setPosition(screenWidth/2 - coin2Sprite.getWidth()/2 - 7, screenHeight/8);
		coin3Sprite.setPosition(screenWidth/2 - coin3Sprite.getWidth()/2 + 7, screenHeight/8);
		
		bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2,  screenHeight/8);
		wingSprite.setPosition(screenWidth/2 - wingSprite.getWidth()/2, screenHeight/8);
		
		enemy1Sprite.setVisible(false);
		enemy2Sprite.setVisible(false);
		enemy3Sprite.setVisible(false);
		enemy4Sprite.setVisible(false);
		
		coin1Sprite.setVisible(false);
		coin2Sprite.setVisible(false);
		coin3Sprite.setVisible(false);
		
		bombSprite.setVisible(false);
		bombSprite.setFrame(8);
		wingSprite.setVisible(false);
		wingSprite.setFrame(8);
		
		coin1Sprite.setFrame(8);
		coin2Sprite.setFrame(8);
		coin3Sprite.setFrame(8);
		
		coinAnimSprite.setVisible(false);
		enemyAnimSprite.setVisible(false);
		// The shadow was hidden above, but this later call leaves it visible for the start of
		// play.
		shadowSprite.setVisible(true);

	}



	/**
	 * Draws one frame and also sets the speeds that update uses, so difficulty changes only when
	 * the screen is painted. The steps run in this order: speed tier, the blink while continueBlink
	 * is set, the scene back to front, the HUD, the high-score warning, the soft-key icons, and
	 * finally the end overlay after a hit.
	 */
	public final void drawGame(Graphics g) 
	{
		// There are three speed tiers by tickCount: up to 400, 401 to 900, and above 900. For
		// example, at tickCount 500 objects fall 17 pixels a tick and the left slide is -8; at
		// 1000 they fall 23 pixels and the left slide is -10.
		if (tickCount <= 400) 
		{
			fallSpeed = 10;
			leftSlideSpeed = -5;
			rightSlideSpeed = 3;
			enemy2Drift = -1;
			enemy1Drift = -5;
			
			enemy3Step = 2;
			enemy3StepY = 3;
			
			enemy2Step = 6;
			enemy2StepY = 3;
			
			bombRightSpeed = 3;
			bombLeftSpeed = -3;
		} 
		else if (tickCount > 400 && tickCount <= 900) 
		{
			fallSpeed = 17;
			leftSlideSpeed = -8;
			rightSlideSpeed = 4;
			enemy2Drift = -1;
			
			enemy1Drift = -8;
			enemy3Step = 3;
			enemy3StepY = 4;
			
			enemy2Step = 10;
			enemy2StepY = 6;
			bombRightSpeed = 5;
			bombLeftSpeed = -6;
		} 
		else if (tickCount > 900) 
		{
			fallSpeed = 23;
			leftSlideSpeed = -10;
			rightSlideSpeed = 6;
			enemy2Drift = -1;
			enemy1Drift = -10;
			enemy3Step = 5;
			enemy3StepY = 6;
			
			enemy2Step = 12;
			enemy2StepY = 8;
			
			bombRightSpeed = 6;
			bombLeftSpeed = -7;
		}

		// While continueBlink is set, each paint counts invulnBlinkCount up to 20, hiding the car
		// on even counts and showing it on odd ones. It also zeroes hitPaints, so no end overlay
		// can build up. At 20 the car is shown and continueBlink is cleared. update skips all hit
		// tests during this time.
		if (continueBlink) 
		{
			hitPaints = 0;
			showWarning = false;
			
			if (invulnBlinkCount < 20) 
			{
				invulnBlinkCount++;
				System.out.println("saveBlinkInt" + invulnBlinkCount);
			}
			
			if (invulnBlinkCount % 2 == 0) 
			{
				carSprite.setVisible(false);
			} 
			else 
			{
				carSprite.setVisible(true);
			}
			
			if (invulnBlinkCount == 20) 
			{
				carSprite.setVisible(true);
				continueBlink = false;
				invulnBlinkCount = 0;
			}
		}

		// Painted back to front: the shadow and car go over the falling objects, enemyAnimSprite
		// goes over the car, and the ui strip goes under only the text.
		bgSprite.paint(g);
		pathSprite.paint(g);

		coin1Sprite.paint(g);
		coin2Sprite.paint(g);
		coin3Sprite.paint(g);

		bombSprite.paint(g);
		coinAnimSprite.paint(g);

		wingSprite.paint(g);
		enemy1Sprite.paint(g);

		enemy2Sprite.paint(g);
		enemy3Sprite.paint(g);
		enemy4Sprite.paint(g);

		shadowSprite.paint(g);
		carSprite.paint(g);
		enemyAnimSprite.paint(g);

		uiSprite.paint(g);

		// energy is drawn in yellow at the top left and tickCount in green, right-aligned at the
		// top right.
		g.setFont(smallFont);
		g.setColor(0xffff00);
		g.drawString("" + energy,50, 3, Graphics.TOP | Graphics.LEFT);

		g.setColor(0x00ff00);
		g.drawString("" + tickCount,screenWidth - 45, 3,Graphics.TOP | Graphics.RIGHT);

		// Flashes labels[3] for 20 paints and draws it on three paints out of every four: counts 1
		// to 3 are shown and 4 is skipped. Nothing is drawn after a hit. update keeps raising
		// showWarning while tickCount exceeds score, but once warnFlashFrames is 20 this block
		// only clears it again.
		if (showWarning && !continueOffered && !gameOver) 
		{
			if (warnFlashFrames < 20)
			{
				warnFlashFrames++;
				
				if (warnFlashFrames % 4 != 0) 
				{
					g.setFont(largeFont);
					g.drawString("" + labels[3], getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
				}
				
			} 
			else if (warnFlashFrames == 20)
			{
				showWarning = false;
			}
		}
		
		g.drawImage(pauseImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(homeImage, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

		// After a hit, hitPaints counts paints up to 5, and the overlay is drawn from the fifth paint
		// on. The paints before that show the frozen scene with the explosion.
		if (gameOver || continueOffered) 
		{
			System.out.println("en" + spawnTick);
			
			if (hitPaints < 5) 
			{
				hitPaints = hitPaints + 1;
			}
			
			if (hitPaints == 5) 
			{
				// With only gameOver set, the overlay shows labels[16], the coin count,
				// tickCount and the best score, plus the retry and home icons. The enemies are
				// also hidden and re-placed at their start points on each of these paints.
				if (!continueOffered) 
				{
					enemy1Sprite.setVisible(false);
					enemy2Sprite.setVisible(false);
					enemy3Sprite.setVisible(false);
					enemy4Sprite.setVisible(false);
					
					coin1Sprite.setVisible(false);
					coin2Sprite.setVisible(false);
					coin3Sprite.setVisible(false);
					
					enemy1Sprite.setPosition(screenWidth/2 - enemy1Sprite.getWidth()/2 - 7, screenHeight/6);
					enemy2Sprite.setPosition(screenWidth/2 - enemy2Sprite.getWidth()/2, screenHeight/6);
					enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2, screenHeight/6);
					enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2, screenHeight/6);

					try 
					{
						g.setColor(255,255,255);
						g.setFont(mediumFont);
						g.fillRect(0, 0, getWidth(), getHeight());
						
						g.setColor(0xFFFFFF);
						g.drawImage(gameOverImage, getWidth()/2, getHeight()/2,Graphics.VCENTER | Graphics.HCENTER);
						g.setColor(0xffff00);
						g.drawString(""	+ labels[16], getWidth()/2, getHeight()/2 - getHeight()/5 + 5, Graphics.BASELINE | Graphics.HCENTER);
						
						g.drawImage(coin1Image, getWidth()/2 - 10,getHeight() / 2 - getHeight() / 7 + 10, Graphics.VCENTER | Graphics.HCENTER);
						g.drawString(" : " + energy, getWidth()/2 + 15, getHeight()/2 - getHeight()/7 + 16,	Graphics.BASELINE | Graphics.HCENTER);
						
						g.drawString(labels[14] + ":" + tickCount, getWidth()/2,getHeight()/2 + getHeight()/20 - 10, Graphics.BASELINE | Graphics.HCENTER);
						g.drawString(labels[3] + ":" + score, getWidth()/2, getHeight()/2 + getHeight()/20 + 18, Graphics.BASELINE | Graphics.HCENTER);
						
						g.drawImage(retryImage, 2, getHeight() - 2,Graphics.BOTTOM | Graphics.LEFT);
						g.drawImage(homeImage, getWidth(), getHeight(),Graphics.BOTTOM | Graphics.RIGHT);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				} 
				else 
				{
					// With continueOffered set, which update only does when energy was at least 10,
					// the overlay shows labels[17], a coin with "X 10" and two labels in the bottom
					// corners.
					try 
					{
						g.setColor(255,255,255);
						g.fillRect(0, 0, getWidth(), getHeight());
						
						g.setColor(0xFFFFFF);
						g.setFont(largeFont);
						
						g.drawImage(gameOverImage, getWidth()/2, getHeight()/2,Graphics.VCENTER | Graphics.HCENTER);
						g.setColor(0xffff00);
						
						g.drawString("" + labels[17], getWidth() / 2, getHeight()/2, Graphics.BASELINE | Graphics.HCENTER);
						g.drawImage(coin1Image,getWidth()/2 - coin1Image.getWidth() / 2,	getHeight()/2 + coin1Image.getHeight(),	Graphics.VCENTER | Graphics.HCENTER);
						
						g.setFont(mediumFont);
						g.drawString("   X 10", getWidth()/2 + 15,getHeight()/2 + coin1Image.getHeight() + 3,Graphics.BASELINE | Graphics.HCENTER);
						g.drawString("" + labels[12], getWidth()-5, getHeight()-10, Graphics.BOTTOM | Graphics.RIGHT);
						g.drawString("" + labels[13], 8, getHeight()-10, Graphics.BOTTOM| Graphics.LEFT);

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			}
		}
	}

	/**
	 * Advances enemy2Sprite one tick. It grows the size, rebuilds the frame at that size from
	 * enemyImages1[enemy2Index], and moves the sprite by enemy2Drift across and fallSpeed down, or
	 * by (-2, 25) in boost. In the first tier the growth is 6 by 3 a tick, so after 10 ticks the
	 * frame is 72 by 43.
	 */
	private void updateEnemy2() 
	{
		if (boostMode) 
		{
			enemy2Width += 15;
			enemy2Height += 10;
		} 
		else 
		{
			enemy2Width += enemy2Step;
			enemy2Height += enemy2StepY;
		}

		enemy2Frame = createScaledImage(enemyImages1[enemy2Index], enemy2Width, enemy2Height);
		enemy2Sprite.setImage(enemy2Frame, enemy2Frame.getWidth(), enemy2Frame.getHeight());
		// The field is cleared so that only the sprite holds the current frame.
		enemy2Frame = null;
		
		enemy2Sprite.setPosition(enemy2Sprite.getX(), enemy2Sprite.getY());
		
		if (boostMode) 
		{
			enemy2Sprite.move(-2, 25);
		} 
		else 
		{
			enemy2Sprite.move(enemy2Drift, fallSpeed);
		}

		// Once its top passes the car's mid-height, the enemy is hidden, reset to 12 by 13 with a
		// new random picture, put back centred at one sixth of the screen height, and made
		// inactive.
		if (enemy2Sprite.getY() > carSprite.getY() + carSprite.getHeight() / 2) 
		{
			enemy2Sprite.setVisible(false);
			
			enemy2Width = 12;
			enemy2Height = 13;
			// The result is 0, 1 or 2. The remainder keeps the sign of nextInt, so -7 % 3 is -1,
			// and abs turns it into 1.
			enemy2Index = Math.abs(random.nextInt() % 3);
			
			enemy2Frame = createScaledImage(enemyImages1[enemy2Index], enemy2Width, enemy2Height);
			enemy2Sprite.setImage(enemy2Frame, enemy2Frame.getWidth(), enemy2Frame.getHeight());
			enemy2Frame = null;
			
			enemy2Sprite.setPosition(screenWidth/2 - enemy2Sprite.getWidth()/2, screenHeight/6);
			enemy2Active = false;
		}
	}

	/**
	 * Same pattern as updateEnemy2, but for enemy3Sprite with enemyImages2. enemy3Lane picks the
	 * sideways move: mid re-centres and falls straight, right uses rightSlideSpeed and left uses
	 * leftSlideSpeed. In boost the fall is 25 pixels a tick. When it leaves the screen it is not
	 * moved back, so every spawn case positions it before showing it again.
	 */
	private void updateEnemy3() 
	{
		if (boostMode) 
		{
			enemy3Width += 6;
			enemy3Height += 7;
		} 
		else 
		{
			enemy3Width += enemy3Step;
			enemy3Height += enemy3StepY;
		}
		
		enemy3Frame = createScaledImage(enemyImages2[enemy3Index], enemy3Width, enemy3Height);
		enemy3Sprite.setImage(enemy3Frame, enemy3Frame.getWidth(), enemy3Frame.getHeight());
		enemy3Frame = null;

		if (enemy3Lane.equals("mid")) 
		{
			// Centring uses the width of the new frame, so the sprite stays centred while its
			// frame grows.
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2, enemy3Sprite.getY());
			
			if (boostMode) 
			{
				enemy3Sprite.move(0, 25);
			} 
			else 
			{
				enemy3Sprite.move(0, fallSpeed);
			}
		} 
		else if (enemy3Lane.equals("right")) 
		{
			enemy3Sprite.setPosition(enemy3Sprite.getX(), enemy3Sprite.getY());
			if (boostMode) 
			{
				enemy3Sprite.move(rightSlideSpeed, 25);
			} 
			else 
			{
				enemy3Sprite.move(rightSlideSpeed, fallSpeed);
			}
		} 
		else if (enemy3Lane.equals("left")) 
		{
			enemy3Sprite.setPosition(enemy3Sprite.getX(), enemy3Sprite.getY());
			if (boostMode) 
			{
				enemy3Sprite.move(leftSlideSpeed, 25);
			} 
			else 
			{
				enemy3Sprite.move(leftSlideSpeed, fallSpeed);
			}
		}

		if (enemy3Sprite.getY() > carSprite.getY() + carSprite.getHeight() / 2) 
		{
			enemy3Sprite.setVisible(false);
			
			enemy3Width = 12;
			enemy3Height = 13;
			// Gives 0 to 3, covering all four pictures in enemyImages2.
			enemy3Index = Math.abs(random.nextInt() % 4);
			
			enemy3Frame = createScaledImage(enemyImages2[enemy3Index], enemy3Width, enemy3Height);
			enemy3Sprite.setImage(enemy3Frame, enemy3Frame.getWidth(), enemy3Frame.getHeight());
			enemy3Frame = null;
			
			enemy3Active = false;
		}
	}

	/**
	 * Advances enemy4Sprite one tick, using enemy4Lane, enemy4Index and enemy4Width/Height. Its
	 * growth per tick comes from enemy3Step and enemy3StepY, so enemy3 and enemy4 always grow at
	 * the same rate. update calls it only while enemy4Active is set.
	 */
	private void updateEnemy4() 
	{
		if (boostMode) 
		{
			enemy4Width += 6;
			enemy4Height += 7;
		} 
		else 
		{
			enemy4Width += enemy3Step;
			enemy4Height += enemy3StepY;
		}

		enemy4Frame = createScaledImage(enemyImages2[enemy4Index], enemy4Width, enemy4Height);
		enemy4Sprite.setImage(enemy4Frame, enemy4Frame.getWidth(), enemy4Frame.getHeight());
		enemy4Frame = null;

		if (enemy4Lane.equals("mid")) 
		{
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2, enemy4Sprite.getY());
			
			if (boostMode) 
			{
				enemy4Sprite.move(0, 25);
			} 
			else 
			{
				enemy4Sprite.move(0, fallSpeed);
			}
		} 
		else if (enemy4Lane.equals("right")) 
		{
			enemy4Sprite.setPosition(enemy4Sprite.getX(), enemy4Sprite.getY());
			
			if (boostMode) 
			{
				enemy4Sprite.move(rightSlideSpeed, 25);
			} 
			else 
			{
				enemy4Sprite.move(rightSlideSpeed, fallSpeed);
			}
		} 
		else if (enemy4Lane.equals("left")) 
		{
			enemy4Sprite.setPosition(enemy4Sprite.getX(), enemy4Sprite.getY());
			
			if (boostMode) 
			{
				enemy4Sprite.move(leftSlideSpeed, 25);
			} 
			else 
			{
				enemy4Sprite.move(leftSlideSpeed, fallSpeed);
			}
		}

		// As with enemy3, it is not moved back when it leaves the screen; the spawn cases place it
		// before showing it again.
		if (enemy4Sprite.getY() > carSprite.getY() + carSprite.getHeight() / 2) 
		{
			enemy4Sprite.setVisible(false);
			
			enemy4Width = 12;
			enemy4Height = 13;
			enemy4Index = Math.abs(random.nextInt() % 4);
			enemy4Frame = createScaledImage(enemyImages2[enemy4Index], enemy4Width, enemy4Height);
			
			enemy4Sprite.setImage(enemy4Frame, enemy4Frame.getWidth(), enemy4Frame.getHeight());
			enemy4Frame = null;
			
			enemy4Active = false;
		}
	}

	// Nearest-neighbour resize of an image to the given size
	private static Image createScaledImage(Image source, int newWidth, int newHeight) 
	{
		// Each output row y reads one source row, y * sourceHeight / newHeight, into lineBuffer.
		// Each output pixel x then takes source column x * sourceWidth / newWidth. For example,
		// scaling a 24 by 26 source to 12 by 13, output pixel (5, 3) comes from source pixel (10,
		// 6). Alpha is kept. The sizes passed in start at 12 by 13 and only grow, so they are
		// always positive.
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		int[] lineBuffer = new int[sourceWidth];
		int[] scaledPixels = new int[newWidth * newHeight];
		
		for (int y = 0; y < newHeight; y++) 
		{
			source.getRGB(lineBuffer, 0, sourceWidth, 0, y * sourceHeight / newHeight, sourceWidth, 1);
			
			for (int x = 0; x < newWidth; x++) 
			{
				scaledPixels[newWidth * y + x] = lineBuffer[x * sourceWidth / newWidth];
			}
		}

		return Image.createRGBImage(scaledPixels, newWidth, newHeight, true);
	}

	private void saveBestScore() 
	{
		// score becomes the larger of the stored best and this run's tickCount.
		if (score < tickCount) 
		{
			score = tickCount;
		}

		// The store is loaded only to learn whether it already holds a record, and it is closed
		// before the delete because RecordStore.deleteRecordStore throws on a store that is still
		// open.
		scoreStore.open("BestScore");
		scores = scoreStore.load();
		scoreStore.close();
		
		if (scores.size() > 0) 
		{
			// listRecordStores returns null when the MIDlet has no stores, and in that case the
			// delete is skipped.
			if (RecordStore.listRecordStores() != null)
			{
				try
				{
					RecordStore.deleteRecordStore("BestScore");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			scores.removeAllElements();
		}
		
		scoreStore.open("BestScore");
		// After the rewrite the store holds a single record: score as a decimal string, which the
		// constructor parses back.
		byte[] bytes = String.valueOf(score).getBytes();
		try
		{
			scoreStore.recordStore.addRecord(bytes, 0, bytes.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		scoreStore.close();
	}

	/**
	 * Advances the game one tick. The explosion animation runs even after a hit, but everything
	 * else freezes while gameOver or continueOffered is set. The steps run in this order: boost and
	 * blink timers, the lane hop, tickCount, the sprites that follow the car, the spawn schedule,
	 * collisions, and then the movers for each active object.
	 */
	public final void update() 
	{
		// Plays the three frames once. On frame 2 the sprite is hidden, and nextFrame wraps it
		// back to 0 ready for the next hit.
		if (enemyAnimSprite.isVisible()) 
		{
			if (enemyAnimSprite.getFrame() == 2) 
			{
				enemyAnimSprite.setVisible(false);
			}
			
			enemyAnimSprite.nextFrame();
		}

		if (gameOver || continueOffered) 
		{
			return;
		}

		// Once this run passes a stored best score, showWarning is raised for drawGame. While score
		// is 0 it stays off.
		if (tickCount > score) 
		{
			if (score != 0)
				showWarning = true;
		}

		// Boost adds 2 here and the 1 below, so tickCount rises by 3 each tick. The car shows
		// robotFlyImage at a fixed raised spot. After 40 ticks the car frame and its collision box,
		// the mid lane and cleared hop flags are restored, and boostBlink starts a 20-tick blink.
		if (boostMode) 
		{
			tickCount += 2;
			// Each robotFly frame is a third of the sheet in both width and height.
			carSprite.setImage(robotFlyImage, robotFlyImage.getWidth()/3, robotFlyImage.getHeight()/3);
			
			carSprite.setPosition(screenWidth/2 - carSprite.getWidth()/2,screenHeight - (carSprite.getHeight() + 30));
			
			if (boostFrames < 40) 
			{
				boostFrames++;
			}
			
			if (boostFrames == 40) 
			{
				carSprite.setImage(carImage,carImage.getWidth() / 3,carImage.getHeight());
				carSprite.defineCollisionRectangle(5, 16, 41, 42);
				carSprite.setPosition(screenWidth/2 - carSprite.getWidth()/2,screenHeight - (screenHeight / 5 + screenHeight / 24));
				boostBlink = true;
				boostFrames = 0;
				boostMode = false;
				rightTapped = false;
				leftTapped = false;
				hopRising = false;
				hopFalling = false;
				direction = "mid";
			}
		}

		// Blinks the car by counting carBlinkFrames to 20, hiding it on even counts and showing it
		// on odd ones. At 20 the car is shown and the pause ends.
		if (boostBlink) 
		{
			if (carBlinkFrames < 20) 
			{
				carBlinkFrames++;
			}
			
			if (carBlinkFrames % 2 == 0) 
			{
				carSprite.setVisible(false);
			} 
			else 
			{
				carSprite.setVisible(true);
			}
			
			if (carBlinkFrames == 20) 
			{
				carSprite.setVisible(true);
				boostBlink = false;
				carBlinkFrames = 0;
			}
		}

		if (coinAnimSprite.isVisible()) 
		{
			// Plays the coin effect's two frames once, then hides it with the frame back at 0.
			if (coinAnimSprite.getFrame() == 1) 
			{
				coinAnimSprite.setVisible(false);
			}
			
			coinAnimSprite.nextFrame();
		}

		// A hop has two phases. With hopRising set, the car moves laneShiftX sideways and 14
		// up each tick until it is above laneTopY. Then hopFalling moves it laneShiftStepX
		// sideways and 14 down until it is at or below laneBottomY, where direction moves one
		// lane. For screenHeight 320, starting at y 243, the car reaches 229, then 215 and
		// switches phase in the same tick, falls to 229, and lands at 243; x moved 18 + 18 + 15 +
		// 15 = 66.
		if (!boostMode) 
		{
			if (rightTapped) 
			{
				if (hopRising) 
				{
					shadowSprite.setVisible(false);
					carSprite.move(laneShiftX, -14);
					
					if (carSprite.getY() < laneTopY) 
					{
						hopRising = false;
						hopFalling = true;
					}
				}

				// This is not an else-if, so the falling step runs in the same tick that the
				// rising phase ends.
				if (hopFalling) 
				{
					carSprite.move(laneShiftStepX, 14);
					
					if (carSprite.getY() >= laneBottomY) 
					{
						hopFalling = false;
						rightTapped = false;
						shadowSprite.setVisible(true);
						
						if (direction.equals("mid")) 
						{
							direction = "right";
						} 
						else if (direction.equals("left")) 
						{
							direction = "mid";
						}
					}
				}
			}
			else if (leftTapped) 
			{
				if (hopRising) 
				{
					shadowSprite.setVisible(false);
					carSprite.move(-laneShiftX, -14);
					
					if (carSprite.getY() < laneTopY) 
					{
						hopRising = false;
						hopFalling = true;
					}
				}

				if (hopFalling) 
				{
					carSprite.move(-laneShiftStepX, 14);
					
					if (carSprite.getY() >= laneBottomY) 
					{
						hopFalling = false;
						leftTapped = false;
						shadowSprite.setVisible(true);
						
						if (direction.equals("mid")) 
						{
							direction = "left";
						} 
						else if (direction.equals("right")) 
						{
							direction = "mid";
						}
					}
				}
			}
		}

		tickCount++;

		// These follow the car after the hop so they match its new position. The shadow is centred
		// under the car and overlaps its bottom edge by half its own height.
		coinAnimSprite.setPosition(carSprite.getX(),  carSprite.getY() - 15);
		enemyAnimSprite.setPosition(carSprite.getX() - enemyAnimSprite.getWidth() / 4 - 3, carSprite.getY() - 13);
		
		shadowSprite.setPosition(carSprite.getX() + carSprite.getWidth() / 2 - shadowSprite.getWidth()/2, 
				carSprite.getY() + carSprite.getHeight() - shadowSprite.getHeight() / 2);

		// Set on every tick, just before the hit tests, because each enemy's image has been
		// replaced with a resized frame since the last test.
		enemy1Sprite.defineCollisionRectangle(20, 40, 130, 97);
		enemy2Sprite.defineCollisionRectangle(20, 40, 130, 97);
		enemy3Sprite.defineCollisionRectangle(5, 15, 40, 56);
		enemy4Sprite.defineCollisionRectangle(5, 15, 40, 56);
		bombSprite.defineCollisionRectangle(4, 10, 26, 30);

		// Fixed spawn schedule, repeats every 341 ticks
		if (spawnTick < 341) 
		{
			// spawnTick stops at 341, where case 341 sets it to 0. The next tick then restarts at
			// 1, so the schedule repeats every 341 ticks.
			spawnTick++;
		}
		
		// Each case activates and shows objects. enemy3 and enemy4 also get a lane and a start x 7
		// pixels off centre toward that lane, and bombs get a start point. If a case fires while
		// its object is still falling, coins and enemy1/enemy2 carry on from where they are, while
		// enemy3, enemy4 and bombs jump back to their start.
		switch (spawnTick) 
		{
		case 10:
			enemy2Active = true;
			enemy2Sprite.setVisible(true);
			break;
		case 15:
			coin2Active = true;
			coin2Sprite.setVisible(true);
			break;
		case 25:
			enemy1Active = true;
			enemy1Sprite.setVisible(true);
			break;
		case 30:
			coin3Active = true;
			coin3Sprite.setVisible(true);
			break;
		case 40:
			enemy3Lane = "left";
			enemy4Lane = "right";
			enemy3Active = true;
			enemy4Active = true;
			
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2 - 7, screenHeight/6);
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2 + 7, screenHeight/6);
			
			enemy4Sprite.setVisible(true);
			enemy3Sprite.setVisible(true);
			break;
			
		case 45:
			coin1Active = true;
			coin1Sprite.setVisible(true);
			break;
		case 55:
			enemy1Active = true;
			enemy1Sprite.setVisible(true);
			break;
		case 60:
			coin3Active = true;
			coin3Sprite.setVisible(true);
			break;
		case 70:
			// Bombs in the schedule depend on how far the run has gone: the bombs at 70, 108, 138,
			// 175 and 198 appear only after tickCount passes 200, 400, 400, 600 and 600. The bomb
			// at 330 always drops, together with the wing.
			if (tickCount > 200) 
			{
				bombLane = "left";
				bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2 - 8,screenHeight/8);
				
				bombActive = true;
				bombSprite.setVisible(true);
			}
			enemy3Lane = "mid";
			enemy3Active = true;
			
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2, screenHeight/6);
			enemy3Sprite.setVisible(true);
			break;
		case 75:
			coin2Active = true;
			coin1Active = true;
			coin1Sprite.setVisible(true);
			coin2Sprite.setVisible(true);
			break;
		case 85:
			enemy4Lane = "mid";
			enemy4Active = true;
			
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2, screenHeight/6);
			enemy4Sprite.setVisible(true);
			break;
		case 90:
			coin3Active = true;
			coin3Sprite.setVisible(true);
			break;
		case 100:
			enemy2Active = true;
			enemy2Sprite.setVisible(true);
			break;
		case 105:
			coin1Active = true;
			coin1Sprite.setVisible(true);
			break;
		case 108:
			if (tickCount > 400) 
			{
				bombLane = "mid";
				bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2,screenHeight/8);
				bombActive = true;
				bombSprite.setVisible(true);
			}
			break;
		case 115:
			
			enemy3Lane = "mid";
			enemy4Lane = "right";
			enemy3Active = true;
			enemy4Active = true;
			
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2, screenHeight/6);
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2 + 7, screenHeight/6);
			enemy4Sprite.setVisible(true);
			enemy3Sprite.setVisible(true);
			break;
			
		case 120:
			coin3Active = true;
			coin1Active = true;
			coin1Sprite.setVisible(true);
			coin3Sprite.setVisible(true);
			break;
		case 130:
			enemy1Active = true;
			enemy1Sprite.setVisible(true);
			break;
		case 135:
			coin2Active = true;
			coin2Sprite.setVisible(true);
			break;
		case 138:
			if (tickCount > 400) 
			{
				bombLane = "mid";
				bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2,  screenHeight/8);
				
				bombActive = true;
				bombSprite.setVisible(true);
			}
			break;
		case 145:
			enemy3Lane = "mid";
			enemy4Lane = "left";
			enemy3Active = true;
			enemy4Active = true;
			
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2, screenHeight/6);
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2 - 7, screenHeight/6);
			enemy4Sprite.setVisible(true);
			enemy3Sprite.setVisible(true);
			break;
		case 150:
			coin1Active = true;
			coin3Active = true;
			coin3Sprite.setVisible(true);
			coin1Sprite.setVisible(true);
			break;
		case 160:
			enemy2Active = true;
			enemy2Sprite.setVisible(true);
			break;
		case 165:
			coin3Active = true;
			coin3Sprite.setVisible(true);
			break;
		case 175:
			if (tickCount > 600) 
			{
				bombLane = "mid";
				bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2,screenHeight/8);
				bombActive = true;
				bombSprite.setVisible(true);
			}
			enemy4Lane = "left";
			enemy4Active = true;
			
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2 - 7, screenHeight/6);
			enemy4Sprite.setVisible(true);
			break;
		case 180:
			coin2Active = true;
			coin1Active = true;
			coin1Sprite.setVisible(true);
			coin2Sprite.setVisible(true);
			break;
		case 190:
			enemy1Active = true;
			enemy1Sprite.setVisible(true);
			break;
		case 195:
			coin3Active = true;
			coin3Sprite.setVisible(true);
			break;
		case 198:
			if (tickCount > 600) 
			{
				bombLane = "mid";
				bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2,
						screenHeight/8);
				bombActive = true;
				bombSprite.setVisible(true);
			}
			break;
		case 205:
			enemy3Lane = "right";
			enemy3Active = true;
			
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2 + 7, screenHeight/6);
			enemy3Sprite.setVisible(true);
			break;
		case 210:
			coin2Active = true;
			coin2Sprite.setVisible(true);
			break;
		case 220:
			enemy4Lane = "left";
			enemy4Active = true;
			
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2 - 7,screenHeight/6);
			enemy4Sprite.setVisible(true);
			break;
		case 225:
			coin1Active = true;
			coin3Active = true;
			coin3Sprite.setVisible(true);
			coin1Sprite.setVisible(true);
			break;
		case 235:
			enemy3Lane = "mid";
			enemy3Active = true;
			
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2,screenHeight/6);
			enemy3Sprite.setVisible(true);
			break;
		case 240:
			coin2Active = true;
			coin2Sprite.setVisible(true);
			break;
		case 250:
			enemy4Lane = "right";
			enemy4Active = true;
			
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2 + 7,screenHeight/6);
			enemy4Sprite.setVisible(true);
			break;
		case 255:
			coin1Active = true;
			coin3Active = true;
			coin3Sprite.setVisible(true);
			coin1Sprite.setVisible(true);
			break;
		case 265:
			enemy2Active = true;
			enemy2Sprite.setVisible(true);
			break;
		case 270:
			coin2Active = true;
			coin2Sprite.setVisible(true);
			break;
		case 280:
			enemy1Active = true;
			enemy1Sprite.setVisible(true);
			break;
		case 285:
			coin1Active = true;
			coin1Sprite.setVisible(true);
			break;
		case 295:
			enemy3Lane = "left";
			enemy4Lane = "right";
			enemy3Active = true;
			enemy4Active = true;
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2 - 7, screenHeight/6);
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2 + 7, screenHeight/6);
			enemy4Sprite.setVisible(true);
			enemy3Sprite.setVisible(true);
			break;
		case 300:
			coin3Active = true;
			coin3Sprite.setVisible(true);
			break;
		case 310:
			enemy2Active = true;
			enemy2Sprite.setVisible(true);
			break;
		case 315:
			coin2Active = true;
			coin1Active = true;
			coin1Sprite.setVisible(true);
			coin2Sprite.setVisible(true);
			break;
		case 325:
			enemy1Active = true;
			enemy1Sprite.setVisible(true);
			break;
		case 330:
			bombLane = "left";
			bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2 - 8,screenHeight/8);
			
			bombActive = true;
			bombSprite.setVisible(true);
			
			wingActive = true;
			wingSprite.setVisible(true);
			
			coin3Active = true;
			coin3Sprite.setVisible(true);
			break;
		case 340:
			enemy3Lane = "left";
			enemy4Lane = "right";
			enemy3Active = true;
			enemy4Active = true;
			
			enemy3Sprite.setPosition(screenWidth/2 - enemy3Sprite.getWidth()/2 - 7,screenHeight/6);
			enemy4Sprite.setPosition(screenWidth/2 - enemy4Sprite.getWidth()/2 + 7,screenHeight/6);
			
			enemy4Sprite.setVisible(true);
			enemy3Sprite.setVisible(true);
			break;
		case 341:
			spawnTick = 0;
			coin3Active = true;
			coin1Active = true;
			coin1Sprite.setVisible(true);
			coin3Sprite.setVisible(true);
			break;
		
		}
		// Hit tests are skipped during boost, the blink after boost, and while continueBlink is
		// set. collidesWith reports a hit only when both sprites are visible, so hidden or
		// collected objects cannot hit. The wing and coins form one chain, so at most one pickup
		// counts per tick, and each coin adds 1 to energy.
		if (!boostMode && !boostBlink && !continueBlink)
		{
			// Taking the wing hides it, lifts the car to the boost spot and starts boostMode. The
			// boost timer at the top of update then takes over on the next tick.
			if (carSprite.collidesWith(wingSprite, true)) 
			{
				wingSprite.setVisible(false);
				carSprite.setPosition(screenWidth / 2 - carSprite.getWidth()/2,
						screenHeight - (carSprite.getHeight() + 30));
				boostMode = true;
			} 
			else if (carSprite.collidesWith(coin1Sprite, true))
            {
                coinAnimSprite.setVisible(true);
                coin1Sprite.setVisible(false);
                energy += 1;
            }
			else if (carSprite.collidesWith(coin2Sprite, true)) 
			{
				coinAnimSprite.setVisible(true);
				coin2Sprite.setVisible(false);
				energy += 1;
			} 
			else if (carSprite.collidesWith(coin3Sprite, true)) 
			{
				coinAnimSprite.setVisible(true);
				coin3Sprite.setVisible(false);
				energy += 1;
			}
			if (carSprite.collidesWith(bombSprite, true)) 
			{
				System.out.println("bombs collides");

				enemyAnimSprite.setVisible(true);
				bombSprite.setVisible(false);

				// With energy of at least 10 and continueUsed 0, a hit sets continueOffered;
				// otherwise it sets gameOver. Either flag freezes update from the next tick and
				// makes drawGame build toward an end overlay. Every hit also saves the best score
				// and switches to the game-over track.
				if (energy >= 10 && continueUsed == 0) 
				{
					continueOffered = true;
				} 
				else 
				{
					gameOver = true;
				}

				saveBestScore();

				stopBackgroundMusic();
				drawStep = 0;
				if (drawStep == 0) 
				{
					playGameOverMusic();
					drawStep = 1;
				}
			}

			// Enemy hits follow the same rule as the bomb. Several hits in one tick each call
			// saveBestScore again.
			if (carSprite.collidesWith(enemy1Sprite, true))
			{
				System.out.println("e1 collides");
				if (energy >= 10 && continueUsed == 0)
				{
					continueOffered = true;
				}
				else 
				{
					gameOver = true;
				}
				saveBestScore();

				enemyAnimSprite.setVisible(true);

				stopBackgroundMusic();
				drawStep = 0;
				if (drawStep == 0) 
				{
					playGameOverMusic();
					drawStep = 1;
				}
			}

			if (carSprite.collidesWith(enemy2Sprite, true)) 
			{
				System.out.println("e2 collides");
				if (energy >= 10 && continueUsed == 0)
				{
					continueOffered = true;
				} 
				else 
				{
					gameOver = true;
				}

				saveBestScore();
				enemyAnimSprite.setVisible(true);

				stopBackgroundMusic();
				drawStep = 0;
				if (drawStep == 0) 
				{
					playGameOverMusic();
					drawStep = 1;
				}
			}

			if (carSprite.collidesWith(enemy3Sprite, true))
			{
				System.out.println("e3 collides");
				if (energy >= 10 && continueUsed == 0)
				{
					continueOffered = true;
				} 
				else 
				{
					gameOver = true;
				}
				saveBestScore();

				enemyAnimSprite.setVisible(true);
				stopBackgroundMusic();
				drawStep = 0;
				if (drawStep == 0) 
				{
					playGameOverMusic();
					drawStep = 1;
				}
			}

			if (carSprite.collidesWith(enemy4Sprite, true)) 
			{
				System.out.println("e4 collides");
				if (energy >= 10 && continueUsed == 0)
				{
					continueOffered = true;
				} 
				else 
				{
					gameOver = true;
				}

				saveBestScore();
				enemyAnimSprite.setVisible(true);
				stopBackgroundMusic();
				drawStep = 0;
				if (drawStep == 0) 
				{
					playGameOverMusic();
					drawStep = 1;
				}
			}
		}

		// The wing falls straight down the centre, and its frame steps from 8 toward 0 by height
		// band. For screenHeight 320 the bands end at 40, 64, 106, 160, 200, 240, 280 and 320.
		// Frame 3 is never chosen, and a y exactly on a boundary keeps the previous frame. Past
		// the bottom of the screen it goes back to the top, hidden and inactive.
		if (wingActive) 
		{
			wingSprite.setPosition(screenWidth/2 - wingSprite.getWidth()/2, wingSprite.getY());
			
			wingSprite.move(0, fallSpeed);

			if (wingSprite.getY() > screenHeight/8 && wingSprite.getY() < screenHeight/5) 
			{
				wingSprite.setFrame(7);
			} 
			else if (wingSprite.getY() > screenHeight/5
					&& wingSprite.getY() < screenHeight/3) 
			{
				wingSprite.setFrame(6);
			} 
			else if (wingSprite.getY() > screenHeight/3
					&& wingSprite.getY() < screenHeight/2) 
			{
				wingSprite.setFrame(5);
			} 
			else if (wingSprite.getY() > screenHeight/2
					&& wingSprite.getY() < screenHeight/2 + screenHeight/8) 
			{
				wingSprite.setFrame(4);
			} 
			else if (wingSprite.getY() > screenHeight/2 + screenHeight/8
					&& wingSprite.getY() < screenHeight/2 + screenHeight/4) 
			{
				wingSprite.setFrame(2);
			} 
			else if (wingSprite.getY() > screenHeight/2 + screenHeight/4
					&& wingSprite.getY() < screenHeight - screenHeight/8) 
			{
				wingSprite.setFrame(1);
			} 
			else if (wingSprite.getY() > screenHeight - screenHeight/8
					&& wingSprite.getY() < screenHeight) 
			{
				wingSprite.setFrame(0);
			} 
			else if (wingSprite.getY() > screenHeight) 
			{
				wingSprite.setPosition(screenWidth/2 - wingSprite.getWidth()/2,screenHeight/8);
				wingSprite.setFrame(8);
				wingSprite.setVisible(false);
				wingActive = false;
			}
		}

		// The bomb moves by its lane: mid falls straight and re-centres, left uses bombLeftSpeed
		// and right uses bombRightSpeed. In boost it moves (-9, 25) or (7, 25). It uses the same
		// frame bands and bottom reset as the wing.
		if (bombActive) 
		{
			if (bombLane.equals("mid")) 
			{
				bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2, bombSprite.getY());
				
				if (boostMode) 
				{
					bombSprite.move(0, 25);
				} 
				else 
				{
					bombSprite.move(0, fallSpeed);
				}
			} 
			else if (bombLane.equals("left"))
			{
				bombSprite.setPosition(bombSprite.getX(), bombSprite.getY());
				
				if (boostMode) 
				{
					bombSprite.move(-9, 25);
				} 
				else 
				{
					bombSprite.move(bombLeftSpeed,fallSpeed);
				}
			} 
			else if (bombLane.equals("right")) 
			{
				bombSprite.setPosition(bombSprite.getX(), bombSprite.getY());
				
				if (boostMode) 
				{
					bombSprite.move(7, 25);
				} 
				else 
				{
					bombSprite.move(bombRightSpeed, fallSpeed);
				}
			}

			if (bombSprite.getY() > screenHeight/8
					&& bombSprite.getY() < screenHeight/5) 
			{
				bombSprite.setFrame(7);
			} 
			else if (bombSprite.getY() > screenHeight/5
					&& bombSprite.getY() < screenHeight/3) 
			{
				bombSprite.setFrame(6);
			} 
			else if (bombSprite.getY() > screenHeight/3
					&& bombSprite.getY() < screenHeight/2) 
			{
				bombSprite.setFrame(5);
			} 
			else if (bombSprite.getY() > screenHeight/2
					&& bombSprite.getY() < screenHeight/2 + screenHeight/8) 
			{
				bombSprite.setFrame(4);
			} 
			else if (bombSprite.getY() > screenHeight/2 + screenHeight/8
					&& bombSprite.getY() < screenHeight/2 + screenHeight/4)
			{
				bombSprite.setFrame(2);
			} 
			else if (bombSprite.getY() > screenHeight/2 + screenHeight/4
					&& bombSprite.getY() < screenHeight - screenHeight/8) 
			{
				bombSprite.setFrame(1);
			}
			else if (bombSprite.getY() > screenHeight - screenHeight/8
					&& bombSprite.getY() < screenHeight) 
			{
				bombSprite.setFrame(0);
			} 
			else if (bombSprite.getY() > screenHeight) 
			{
				bombSprite.setPosition(screenWidth/2 - bombSprite.getWidth()/2, screenHeight/8);
				bombSprite.setFrame(8);
				bombSprite.setVisible(false);
				bombActive = false;
			}
		}

		// coin1 falls straight down the centre, re-centred every tick.
		if (coin1Active) 
		{
			coin1Sprite.setPosition(screenWidth/2 - coin1Sprite.getWidth()/2, coin1Sprite.getY());
			
			if (boostMode) 
			{
				coin1Sprite.move(0, 25);
			} 
			else
			{
				coin1Sprite.move(0, fallSpeed);
			}

			if (coin1Sprite.getY() > screenHeight/8
					&& coin1Sprite.getY() < screenHeight/5) 
			{
				coin1Sprite.setFrame(7);
			} 
			else if (coin1Sprite.getY() > screenHeight/5
					&& coin1Sprite.getY() < screenHeight/3)
			{
				coin1Sprite.setFrame(6);
			} 
			else if (coin1Sprite.getY() > screenHeight/3
					&& coin1Sprite.getY() < screenHeight/2) 
			{
				coin1Sprite.setFrame(5);
			} 
			else if (coin1Sprite.getY() > screenHeight/2
					&& coin1Sprite.getY() < screenHeight/2 + screenHeight/8) 
			{
				coin1Sprite.setFrame(4);
			} 
			else if (coin1Sprite.getY() > screenHeight/2 + screenHeight/8
					&& coin1Sprite.getY() < screenHeight/2 + screenHeight/4) 
			{
				coin1Sprite.setFrame(2);
			} 
			else if (coin1Sprite.getY() > screenHeight/2 + screenHeight/4
					&& coin1Sprite.getY() < screenHeight - screenHeight/8) 
			{
				coin1Sprite.setFrame(1);
			} 
			else if (coin1Sprite.getY() > screenHeight - screenHeight/8
					&& coin1Sprite.getY() < screenHeight) 
			{
				coin1Sprite.setFrame(0);
			} 
			else if (coin1Sprite.getY() > screenHeight) 
			{
				coin1Sprite.setPosition(screenWidth/2 - coin1Sprite.getWidth()/2,screenHeight/8);
				coin1Sprite.setFrame(8);
				coin1Sprite.setVisible(false);
				coin1Active = false;
			}
		}

		// coin2 drifts left at bombLeftSpeed and restarts 7 pixels left of centre. Its visibility
		// is not touched until it passes the bottom, so a collected coin keeps moving unseen.
		if (coin2Active) 
		{
			coin2Sprite.setPosition(coin2Sprite.getX(), coin2Sprite.getY());
			
			if (boostMode) 
			{
				coin2Sprite.move(-9, 25);
			} 
			else 
			{
				coin2Sprite.move(bombLeftSpeed, fallSpeed);
			}

			if (coin2Sprite.getY() > screenHeight/8
					&& coin2Sprite.getY() < screenHeight/5) 
			{
				coin2Sprite.setFrame(7);
			} 
			else if (coin2Sprite.getY() > screenHeight/5
					&& coin2Sprite.getY() < screenHeight/3) 
			{
				coin2Sprite.setFrame(6);
			} 
			else if (coin2Sprite.getY() > screenHeight/3
					&& coin2Sprite.getY() < screenHeight/2) 
			{
				coin2Sprite.setFrame(5);
			} 
			else if (coin2Sprite.getY() > screenHeight/2
					&& coin2Sprite.getY() < screenHeight/2 + screenHeight/8) 
			{
				coin2Sprite.setFrame(4);
			} 
			else if (coin2Sprite.getY() > screenHeight/2 + screenHeight/8
					&& coin2Sprite.getY() < screenHeight/2 + screenHeight/4) 
			{
				coin2Sprite.setFrame(2);
			} 
			else if (coin2Sprite.getY() > screenHeight/2 + screenHeight/4
					&& coin2Sprite.getY() < screenHeight - screenHeight/8) 
			{
				coin2Sprite.setFrame(1);
			} 
			else if (coin2Sprite.getY() > screenHeight - screenHeight/8
					&& coin2Sprite.getY() < screenHeight) 
			{
				coin2Sprite.setFrame(0);
			} 
			else if (coin2Sprite.getY() > screenHeight) 
			{
				coin2Sprite.setPosition(screenWidth/2 - coin2Sprite.getWidth()/2 - 7,screenHeight/8);

				coin2Sprite.setFrame(8);
				coin2Sprite.setVisible(false);
				coin2Active = false;
			}
		}

		// coin3 drifts right at bombRightSpeed and restarts 7 pixels right of centre.
		if (coin3Active) 
		{
			coin3Sprite.setPosition(coin3Sprite.getX(), coin3Sprite.getY());
			
			if (boostMode) 
			{
				coin3Sprite.move(7, 25);
			} 
			else 
			{
				coin3Sprite.move(bombRightSpeed, fallSpeed);
			}

			if (coin3Sprite.getY() > screenHeight / 8
					&& coin3Sprite.getY() < screenHeight / 5) 
			{
				coin3Sprite.setFrame(7);
			} 
			else if (coin3Sprite.getY() > screenHeight / 5
					&& coin3Sprite.getY() < screenHeight / 3) 
			{
				coin3Sprite.setFrame(6);
			} 
			else if (coin3Sprite.getY() > screenHeight / 3
					&& coin3Sprite.getY() < screenHeight / 2) 
			{
				coin3Sprite.setFrame(5);
			} 
			else if (coin3Sprite.getY() > screenHeight / 2
					&& coin3Sprite.getY() < screenHeight / 2 + screenHeight / 8) 
			{
				coin3Sprite.setFrame(4);
			} 
			else if (coin3Sprite.getY() > screenHeight / 2 + screenHeight / 8
					&& coin3Sprite.getY() < screenHeight / 2 + screenHeight / 4) 
			{
				coin3Sprite.setFrame(2);
			} 
			else if (coin3Sprite.getY() > screenHeight / 2 + screenHeight / 4
					&& coin3Sprite.getY() < screenHeight - screenHeight / 8) 
			{
				coin3Sprite.setFrame(1);
			} 
			else if (coin3Sprite.getY() > screenHeight - screenHeight / 8
					&& coin3Sprite.getY() < screenHeight) 
			{
				coin3Sprite.setFrame(0);
			} 
			else if (coin3Sprite.getY() > screenHeight) 
			{
				coin3Sprite.setPosition(screenWidth/2 - coin3Sprite.getWidth()/2 + 7, screenHeight/8);
				coin3Sprite.setFrame(8);
				coin3Sprite.setVisible(false);
				coin3Active = false;
			}
		}

		// enemy1Sprite is moved inline on the same pattern as updateEnemy2. Growth uses enemy2Step
		// and enemy2StepY, the drift is enemy1Drift (-5 in the first tier), and boost moves it
		// (-12, 25). It respawns 7 pixels left of centre with a new picture from enemyImages1.
		if (enemy1Active) 
		{
			if (boostMode) 
			{
				enemy1Width += 15;
				enemy1Height += 10;
			} 
			else 
			{
				enemy1Width += enemy2Step;
				enemy1Height += enemy2StepY;
			}

			enemy1Frame = createScaledImage(enemyImages1[enemy1Index], enemy1Width, enemy1Height);
			enemy1Sprite.setImage(enemy1Frame, enemy1Frame.getWidth(), enemy1Frame.getHeight());
			enemy1Frame = null;
			
			enemy1Sprite.setPosition(enemy1Sprite.getX(), enemy1Sprite.getY());
			
			if (boostMode) 
			{
				enemy1Sprite.move(-12, 25);
			} 
			else 
			{
				enemy1Sprite.move(enemy1Drift, fallSpeed);
			}

			if (enemy1Sprite.getY() > carSprite.getY() + carSprite.getHeight()/2) 
			{
				enemy1Sprite.setVisible(false);
				
				enemy1Width = 12;
				enemy1Height = 13;
				enemy1Index = Math.abs(random.nextInt() % 3);
				
				enemy1Frame = createScaledImage(enemyImages1[enemy1Index], enemy1Width, enemy1Height);
				enemy1Sprite.setImage(enemy1Frame, enemy1Frame.getWidth(), enemy1Frame.getHeight());
				enemy1Frame = null;
				
				enemy1Sprite.setPosition(screenWidth/2 - enemy1Sprite.getWidth()/2 - 7, screenHeight/6);
				enemy1Active = false;
			}
		}

		if (enemy2Active)
		{
			updateEnemy2();
		}
		
		if (enemy3Active) 
		{
			updateEnemy3();
		}
		
		if (enemy4Active) 
		{
			updateEnemy4();
		}

		// The car and the road path both step one frame every tick, including during a boost.
		carSprite.nextFrame();

		pathSprite.nextFrame();

	}

	/**
	 * Schedules GameTickTask on a new Timer, with the first run after pendingFrames milliseconds
	 * and then every 100 ms. A second call while a timer exists does nothing.
	 */
	public final void startTimer() 
	{
		if (timer == null) 
		{
			timer = new Timer();
			timerTask = new GameTickTask(this);
			
			timer.schedule(timerTask, pendingFrames, 100L);
		}
	}

	public final void stopTimer() 
	{
		if (timer != null) 
		{
			// A cancelled java.util.Timer cannot take new tasks, so the field is cleared and
			// startTimer builds a fresh one.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Finishes a hop that is still running at once: the car jumps to the target lane at laneY, its
	 * shadow shows again and all hop flags clear. For example, with leftTapped set and direction
	 * mid, the car lands at leftLaneX; from right it lands at midLaneX. When no hop is running,
	 * nothing changes.
	 */
	public final void settleLane() 
	{
		if (leftTapped && (hopRising || hopFalling)) 
		{
			if (direction.equals("right")) 
			{
				direction = "mid";
				carSprite.setPosition(midLaneX, laneY);
			} 
			else if (direction.equals("mid"))
			{
				direction = "left";
				carSprite.setPosition(leftLaneX, laneY);
			}
			
			hopRising = false;
			hopFalling = false;
			leftTapped = false;
			rightTapped = false;
			shadowSprite.setVisible(true);
			
		} 
		else if (rightTapped && (hopRising || hopFalling)) 
		{
			if (direction.equals("left")) 
			{
				direction = "mid";
				carSprite.setPosition(midLaneX, laneY);
			} 
			else if (direction.equals("mid")) 
			{
				direction = "right";
				carSprite.setPosition(rightLaneX, laneY);
			}
			
			hopRising = false;
			hopFalling = false;
			leftTapped = false;
			rightTapped = false;
			shadowSprite.setVisible(true);
		}
	}

	/**
	 * Key 6 or RIGHT starts a hop right unless the car is already in the right lane, and key 4 or
	 * LEFT starts a hop left unless it is in the left lane. Input is ignored in boost and after a
	 * hit. settleLane first completes any running hop, so each quick press still moves exactly one
	 * lane.
	 */
	public final void onKeyPressed(int keyCode) 
	{
		int action = getGameAction(keyCode);
		
		if (((keyCode == KEY_NUM6) || (action == RIGHT)) && !boostMode && !gameOver && !continueOffered) 
		{
			settleLane();
			
			if (!hopRising && !hopFalling) 
			{
				if (direction.equals("left") || direction.equals("mid")) 
				{
					rightTapped = true;
					hopRising = true;
				}
			}
		}
		else if (((keyCode == KEY_NUM4) || (action == LEFT)) && !boostMode && !gameOver && !continueOffered) 
		{
			settleLane();
			
			if (!hopRising && !hopFalling) 
			{
				if (direction.equals("right") || direction.equals("mid")) 
				{
					leftTapped = true;
					hopRising = true;
				}
			}
		}
	}

	public final void onKeyReleased(int keyCode) 
	{
	}

	public final void onKeyRepeated(int keyCode) 
	{
	}

	/**
	 * Stops both music tracks, then calls destroyApp(false). notifyDestroyed still runs if
	 * destroyApp throws, because the exception is caught and printed first.
	 */
	public final void exitGame() 
	{
		stopBackgroundMusic();
		stopEffectMusic();
		
		try 
		{
			midlet.destroyApp(false);
		}
		catch (Exception ex) 
		{
			System.out.println("errrorrrrrr");
			ex.printStackTrace();
		}
		
		midlet.notifyDestroyed();
	}
}
