import ddf.minim.AudioPlayer;
import ddf.minim.AudioSample;
import ddf.minim.Minim;

import java.util.Vector;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.serial.Serial;

/**
 * Main runner for BlenderBot game.
 */
public class BlenderBot extends PApplet
{
	
/****************************************************************************
GLOBAL VARIABLES
 ****************************************************************************/
	
	/*
	 * Player controls.
	 */
	boolean upArrowKeyDown;
	boolean downArrowKeyDown;
	boolean spaceKeyDown;
	boolean leftArrowKeyDown;
	boolean rightArrowKeyDown;
	boolean shiftKeyDown;
	boolean aKeyDown;
	boolean sKeyDown;
	boolean dKeyDown;
	boolean wKeyDown;
	boolean pKeyDown;
	boolean jKeyDown;
	boolean kKeyDown;
	boolean lKeyDown;
	boolean iKeyDown;
	boolean rKeyDown;
	boolean yKeyDown;
	boolean bKeyDown;
	boolean anchored;
	int anchorX;
	int anchorY;
	
	/*
	 * Game objects.
	 */
	Main game;
	Minim minim;
	
	/*
	 * Fonts.
	 */
	PFont otherFont;
	PFont scoreFont;
	PFont techyFont;
	PFont pauseFont;
/****************************************************************************
END GLOBAL VARIABLES
 ****************************************************************************/
	
	
	
/****************************************************************************
MAIN PROCESSING METHODS
 ****************************************************************************/
	
	/* (non-Javadoc)
	 * setup()
	 * @see processing.core.PApplet#setup()
	 */
	public void setup()
	{
		/*
		 * Basic application settings.
		 */
		size(WINDOW_WIDTH,WINDOW_HEIGHT);	
		frameRate(FRAMES_PER_SECOND);
		noStroke();
		noSmooth();
		
		/*
		 * Clear old key presses.
		 */   
		cursor(CROSS);
		downArrowKeyDown = false;
		upArrowKeyDown = false;
		shiftKeyDown = false;
		rightArrowKeyDown = false;
		leftArrowKeyDown = false;
		spaceKeyDown = false;
		bKeyDown = false;
		yKeyDown = false;
		rKeyDown = false;
		pKeyDown = false;
		wKeyDown = false;
		dKeyDown = false;
		sKeyDown = false;
		aKeyDown = false;
		
		/*
		 * Initialize game objects. 
		 */
		minim = new Minim(this);
		otherFont = loadFont("data/BitstreamVeraSans-Bold-48.vlw");
		scoreFont = loadFont("data/BitstreamVeraSans-Bold-10.vlw");
		techyFont = loadFont("data/pixelino-48.vlw");
		pauseFont = loadFont("data/StayPuft-130.vlw");
				
		// Main's constructor reads width and height and loads music through minim, so it must come
		// after size() and the Minim object.
		game = new Main();
		
		/*
		 * Open a serial port for each controller named when the game was started.
		 */
		for (controllers = 0; controllers < min(args.length, myPorts.length); controllers++)
		{
			portNames[controllers] = args[controllers];
			myPorts[controllers] = new Serial(this, portNames[controllers], BAUDRATE);
		}
	}
	
	
	/* (non-Javadoc)
	 * draw()
	 * @see processing.core.PApplet#draw()
	 */
	public void draw()
	{
		// All drawing happens inside the game's update, and nothing clears the window first.
		// States that draw only text, such as pause and the ending text, therefore show over the
		// last full frame.
		game.update();
	}
/****************************************************************************
END MAIN PROCESSING METHODS
 ****************************************************************************/
	
	
	
/****************************************************************************
MOUSE AND KEY INPUT COLLECTION METHODS
 ****************************************************************************/
	public void mousePressed()
	{
		updateAnchorPosition();
	}
	
	
	public void mouseDragged()
	{
		// Dragging moves the anchor only while anchored. A press during pause, or one whose target
		// has since exploded, does nothing until the next press.
		if (anchored)
		{
			updateAnchorPosition();
		}
	}
	
	
	public void updateAnchorPosition()
	{		
		// While paused, the anchor neither starts nor moves.
		if (!pause)
		{
			anchored = true;
			anchorX = mouseX;
			anchorY = mouseY;
		}
	}
	
	
	public void mouseReleased()
	{
		// A release during pause is ignored, so the grapple is still held after unpausing even
		// though the button is up.
		if (!pause)
		{
			anchored = false;
			game.releaseAnchor();
		}
	}
	
	
	public void mouseClicked()
	{
		// Clicks count only on the title screens, where TitleScreens.update consumes the flag.
		// While the ending text shows, gameIsInProgress is still true, so clicks are ignored.
		if (!gameIsInProgress)
		{
			makeSelection = true;
		}
	}
	
	
	/* (non-Javadoc)
	 * keyPressed()
	 * @see processing.core.PApplet#keyPressed()
	 */
	public void keyPressed()
	{
		switch (key)
		{	
		case 'd':
		case 'D':
			dKeyDown = true;
			break;
		case 'y':
		case 'Y':
			yKeyDown = true;
			break;
		case 'r':
		case 'R':
			rKeyDown = true;
			break;
		case 'w':
		case 'W':
			wKeyDown = true;
			break;
		case 's':
		case 'S':
			sKeyDown = true;
			break;
		case 'a':
		case 'A':
			aKeyDown = true;
			break;
		case 'h':
		case 'H':
			halo = !halo;
			break;
		case 'b':
		case 'B':
			bKeyDown = true;
			robot = !robot;
			break;
		case 'm':
		case 'M':
			playSoundEffects = !playSoundEffects;
			game.toggleMusic();
			break;
		case 'l':
		case 'L':
			lKeyDown = true;
			break;
		case 'i':
		case 'I':
			iKeyDown = true;
			break;
		case 'p':
		case 'P':
			pKeyDown = true;
			// Pause toggles only during a game, and newGame clears it. While the ending text
			// shows, update checks gameOver first, so the flag has no effect there.
			if (gameIsInProgress)
				pause = !pause;
			break;
		case 'j':
		case 'J':
			jKeyDown = true;
			break;
		case 'k':
		case 'K':
			kKeyDown = true;
			break;
		case ' ':
			spaceKeyDown = true;
			break;
		case CODED:
			switch (keyCode)
			{
			case DOWN:
				downArrowKeyDown = true;
				break;
			case UP:
				upArrowKeyDown = true;
				break;
			case SHIFT:
				shiftKeyDown = true;
				break;
			// Arrow key codes; LEFT and RIGHT alone name this class's anchor constants.
			case PApplet.RIGHT:
				rightArrowKeyDown = true;
				break;
			case PApplet.LEFT:
				leftArrowKeyDown = true;
				break;
			}
			break;				
		}
	}
	
	
	/* (non-Javadoc)
	 * keyReleased()
	 * @see processing.core.PApplet#keyReleased()
	 */
	public void keyReleased()
	{
		switch (key)
		{	
		case 'd':
		case 'D':
			dKeyDown = false;
			break;
		case 'w':
		case 'W':
			wKeyDown = false;
			break;
		case 's':
		case 'S':
			sKeyDown = false;
			break;
		case 'a':
		case 'A':
			aKeyDown = false;
			break;
		case 'r':
		case 'R':
			rKeyDown = false;
			break;
		case 'y':
		case 'Y':
			yKeyDown = false;
			break;
		case 'b':
		case 'B':
			bKeyDown = false;
			break;
		case 'l':
		case 'L':
			lKeyDown = false;
			break;
		case 'i':
		case 'I':
			iKeyDown = false;
			break;	
		case 'p':
		case 'P':
			pKeyDown = false;
			break;
		case 'j':
		case 'J':
			jKeyDown = false;
			break;
		case 'k':
		case 'K':
			kKeyDown = false;
			break;		
		case ' ':
			spaceKeyDown = false;
			break;
		case CODED:
			switch(keyCode)
			{
			case DOWN:
				downArrowKeyDown = false;
				break;
			case UP:
				upArrowKeyDown = false;
				break;
			case SHIFT:
				shiftKeyDown = false;
				break;
			// Qualified for the same reason as in keyPressed, so the release clears the same flag
			// the press set.
			case PApplet.RIGHT:
				rightArrowKeyDown = false;
				break;
			case PApplet.LEFT:
				leftArrowKeyDown = false;
				break;
			}
			break;		
		}
	}
/****************************************************************************
END MOUSE AND KEY INPUT COLLECTION METHODS
 ****************************************************************************/
	
	
	
/****************************************************************************
GLOBAL CONSTANTS
 ****************************************************************************/
	/*
	 * Toggles.
	 */
	boolean gameIsInProgress = false;
	boolean makeSelection = false;
	boolean pause = false;
	boolean halo = false;
	boolean robot = false;
	boolean Debug = false;
	boolean playMusic = true;
	boolean playSoundEffects = true;
	
	/*
	 * Window info.
	 */
	static final int WINDOW_WIDTH = 1024;
	static final int WINDOW_HEIGHT = 768;
	
	/*
	 * Game runner info.
	 */
	static final int FRAMES_PER_SECOND = 30;
	
	/*
	 * Object types.
	 */
	static final int PLAYER = 0;
	static final int BALL = 1;
	static final int FIELD = 2;
	static final int PIPES = 3;
	
	/*
	 * Anchor info.
	 */
	static final int LEFT = 0;
	static final int RIGHT = 1;
	
	/*
	 * Colors of balls.
	 */
	static final int RED = 0;
	static final int BLUE = 1;
	static final int YELLOW = 2;
	static final int OTHER = 3;
	
	/*
	 * Filepaths.
	 */
	static final String graphicsFilepath = "data/graphics";
	static final String systemGraphicsFilepath = "data/graphics/system";
	static final String specialEffectsGraphicsFilepath = "data/graphics/special_effects";
	static final String playerGraphicsFilepath = "data/graphics/players/player";
	static final String musicFilepath = "data/sounds/music";
	static final String soundEffectsFilepath = "data/sounds/sound_effects";

/****************************************************************************
END GLOBAL CONSTANTS
 ****************************************************************************/
	
	
	
/****************************************************************************
CLASS BaseObject
 ****************************************************************************/
	/**
	 * Base class designed to provide position, velocity, and collision detection 
	 * information to all moving objects in the game, without having to repeat that
	 * code multiple times in various extended classes.
	 */
	public class BaseObject
	{
		/*
		 * Members.
		 * Basic number information about the current location, size, and velocity of
		 * the object.
		 */
		protected PImage img;	// image for the object
		protected Main game;	// game engine
		
		protected float x; // x coordinate of the object
		protected float y; // y coordinate of the object
		protected float w; // width of the object
		protected float h; // height of the object 

		protected float xVel; // x velocity of the object
		protected float yVel; // y velocity of the object 
		protected float minXVel; // velocity must stay within the range max >= |x| >= min
		protected float minYVel; // velocity must stay within the range max >= |y| >= min
		protected float maxXVel; // velocity must stay within the range max >= |x| >= min
		protected float maxYVel; // velocity must stay within the range max >= |y| >= min
		
		protected int type; // type of object (player, ball, etc.) for collision case distinction
		protected HitBox hitbox; // square hitbox to check for deadly collisions
		protected float hitboxOffset; // hitbox offset within the object hitbox
		protected float hitboxSize; // the size of the hitbox (same size as the width and height of the object)
		protected boolean dead;

		/**
		 * Mandatory constructor initializing all variables to user specified values at zero velocity.
		 * @param x		X coordinate of the object.
		 * @param y		Y coordinate of the object.
		 * @param w		Width of the object.
		 * @param h		Height of the object.
		 * @param type	Type of object (player, ball, etc.) for collision detection.
		 */
		public BaseObject(float x, float y, float w, float h, int type, Main game)
		{
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			hitbox = null;
			hitboxOffset = 0;
			hitboxSize = 0;
			this.type = type;
			this.game = game;
			// Objects start dead, and checkCollision returns at once for a dead object. A subclass
			// that needs collisions must clear this flag, as Ball does.
			this.dead = true;

			yVel = 0;
			xVel = 0;
		}

		
		public void update()	{}
		
		public void draw()
		{
			// Only objects with an image are drawn here; Ball and its subclasses leave img null
			// and draw themselves.
			if (img != null)
			{
				setColor();
				image(img, x, y);
			}
		}
		
		/**
		 * Updates the object's position according to its velocity.  Use when only screen
		 * collision is required.
		 */
		public void moveMe()
		{
			// Moves only x and y. Subclasses with hitboxes override both moveMe forms to move
			// those too.
			x += xVel;
			y += yVel;
		}


		/**
		 * Updates the object's position according to specified arguments .  Mostly used to 
		 * teleport objects after screen collision occurs.
		 * @param x		New x coordinate.
		 * @param y		New y coordinate.
		 */
		public void moveMe(float x, float y)
		{
			this.x = x;
			this.y = y;
		}
		
		
		/**
		 *  Checks for collisions between this object's hitbox and every object
		 *  in the world's hitbox.
		 */
		public void checkCollision()
		{			
			// An object meets its own entry in the world. HitBox.hit compares strictly, so
			// identical boxes never register and no self-collision arises.
			BaseObject world[] = game.getWorld();
			int objectsInWorld = game.getObjectsInWorld();
			
			/*
			 * Compare our hitbox to the world's hitboxes.
			 */ 
			for (int i=0; i < objectsInWorld; i++)
			{
				// dead is rechecked inside the loop so that a collision which kills this object
				// stops further handling in the same pass.
				if (dead)
					return;
				if (collide(world[i].getHitBox()))
				{
					handleCollision(world[i]);
				}
			}
		}
		
		
		/**
		 * Action to take when this object hits something.
		 * @param object	The object which this object hit.
		 */
		protected void handleCollision(BaseObject object)	{}
		
		
		protected boolean collide(HitBox hb)
		{		
			// hit() is tried both ways because each direction misses the case where the other box
			// encloses it. A null own hitbox counts as no collision; hb must not be null.
			if (hitbox != null && (hb.hit(hitbox) || hitbox.hit(hb)))
				return true;
			return false;
		}

		
		/**
		 * Prepare to draw an object by setting default colors.
		 */
		protected void setColor()	{}	
		
		
		public boolean isDead()					{ return dead;						}
		public float getX()						{ return x;							}
		public float getY()						{ return y;							}
		public float getXVel()					{ return xVel;						}
		public float getYVel()					{ return yVel;						}
		public float getWidth()					{ return w;							}
		public float getHeight()				{ return h;							}
		public int getType()					{ return type;						}
		public HitBox getHitBox()				{ return hitbox;					}
		public float getHitboxSize()			{ return hitboxSize;				}
		public float getHitboxOffset()			{ return hitboxOffset;				}
		public Main getEngine()					{ return game;						}
	}
/****************************************************************************
END CLASS BaseObject
 ****************************************************************************/
	
	
	
/****************************************************************************
BEGIN SERIAL SENSOR COMMUNICATION FUNCTIONS
 ****************************************************************************/
	public void serialEvent(Serial p)
	{ 
		String inString;
		String[] fromSerial; 
		int controllerNumber;
		
		// Reads up to the line feed (byte 10); null means no full line has arrived yet.
		inString = p.readStringUntil(10);
		if (inString != null ) // only execute if something was actually recieved
		{
			fromSerial = split(inString, DELIM ); // split the serial string
			
			int currentController = -1; // controller the values belong to
			// Only lines of exactly sensorCount fields are kept; shorter or longer lines are
			// dropped.
			if( fromSerial.length == sensorCount ) // on the way to fully initiating the controller data
			{
				// Controllers are numbered from 1 in the data. The number must be 1 to 4, because
				// sensorValues has four rows.
				controllerNumber = parseInt(fromSerial[0]);
				currentController = controllerNumber - 1; // current controller for sensor values
				for( int sensor = 0; sensor < fromSerial.length; sensor++ ) // step through each sensor
				{
					if( sensor <= sensorCount ) // check if valid
					{
						fromSerial[sensor] = trim(fromSerial[sensor]); // remove whitespace from sensor value
						// Field 0, the controller number, is stored too, so sensor indices such as
						// JOYSTICK_X count from the start of the line.
						sensorValues[currentController][sensor] =  parseFloat(fromSerial[sensor]); // record sensor value
					}
				}
			}
		}
	} 
/****************************************************************************
END SERIAL SENSOR COMMUNICATION FUNCTIONS
 ****************************************************************************/
	float xmag;
	float ymag = 0;
	float newXmag, newYmag = 0;
	
	int sensorCount = 12; // sensor count
	int controllers = 0; 
	float[][] sensorValues = new float[4][sensorCount]; // sensor value for each controller
	float[][] sensorCalibration = new float[4][sensorCount]; // calibration values for each controller
	
	Serial[] myPorts = new Serial[4]; // serial ports for each controller
	String[] portNames = new String[4]; // names for each controller
	
	static final int JOYSTICK_X = 10;
	static final int JOYSTICK_Y = 11;
	static final int BUTTON_HOLD_C = 9;
	static final int BUTTON_TAP_C = 8;
	static final int BUTTON_HOLD_Z = 7;
	static final int BUTTON_TAP_Z = 6;
	
	static final int BAUDRATE = 115200;
	static final char DELIM = '\t';
	
	/*
	 * Game clock.
	 */
	int minutesLeft;
	int secondsLeft;
	int endingTextTime;
	int framesUntilNextSecond;
	
	/*
	 * Sound effect indices.
	 */
	static final int BOUNCE2_SFX = 1;
	static final int BLEND_SFX = 2;
	static final int BLENDPERFECT_SFX = 3;
	
	
	
/****************************************************************************
FIELD CLASS
 ****************************************************************************/
	/*
	 * Playing fields must have the following members:
	 * 	- HitBox's for all of their borders, with array and index reference
	 * 	- Mehtod to calculate whether or not an object has hit a border
	 * 	- Method to calculate x and y starting positions for all balls based
	 * 	  on their color
	 */
	
	/**
	 * Represents field that game is played on.  Uses subclasses to implement a
	 * variety of different playing fields.  Actual field playing on is contained
	 * within these borders.
	 */
	public class Field extends BaseObject
	{
		protected int numberOfBalls;
		protected HitBox[] Borders;
		protected Ball[] balls = null;
		
		/**
		 * Field constructor initializing field site variables within subclasses.
		 * @param x		X coordinate of field.
		 * @param y		Y coordinate of field.
		 * @param w		Width of field.
		 * @param h		Height of field.
		 */
		public Field(float x, float y, int w, int h, Main game)
		{
			super(x,y,w,h,FIELD,game);
		}
		
		public HitBox[] getBorders()	{ return Borders;						}
		public void checkOffsides(Player player)	{}
		public void checkOffsides(Ball ball)		{}
		
		public float getStartingXPos(int startingColorID)	{ return 0; }
		public float getStartingYPos(int startingColorID)	{ return 0; }
		
		/**
		 * The base versions return 0 or null. A field used by Main must override serveBalls, since
		 * newGame reads the length of its result.
		 */
		public Ball[] serveBalls()	{ return null;				}
		public float[] getValidBallPosition()	{ return null;	}
	}
/****************************************************************************
END FIELD CLASS
 ****************************************************************************/
	
	
	
/****************************************************************************
DEFAULT FIELD CLASS
 ****************************************************************************/
	public class DefaultField extends Field
	{
		/**
		 * Constructor for DefaultField.
		 * @param x X-coordinate of field.
		 * @param y Y-coordinate of field.
		 * @param w	Width of field.
		 * @param h	Height of field.
		 */
		public DefaultField(float x, float y, int w, int h, Main game)
		{
			super(x,y,w,h,game);
			// Nine balls give three of each colour, since serveBalls cycles red, blue and yellow.
			numberOfBalls = 9;
			
			if (img == null)	img = loadImage(graphicsFilepath+"/background.png");
			
			Borders = new HitBox[4];
			Borders[0] = Top = new HitBox(TOP_X,TOP_Y,TOP_WIDTH,TOP_HEIGHT);
			Borders[1] = Bottom = new HitBox(BOTTOM_X,BOTTOM_Y,BOTTOM_WIDTH,BOTTOM_HEIGHT);
			Borders[2] = Left = new HitBox(LEFT_X,LEFT_Y,LEFT_WIDTH,LEFT_HEIGHT);
			Borders[3] = Right = new HitBox(RIGHT_X,RIGHT_Y,RIGHT_WIDTH,RIGHT_HEIGHT);
		}
		
		
		/**
		 * Draws the field background, and the borders when debugging.
		 */
		public void draw()
		{
			if (img != null)
				image(img,0,0);
			if (Debug)
			{
				noFill();
				stroke(255,0,0);		
				Top.draw();
				Bottom.draw();
				Left.draw();
				Right.draw();
			}
		}
		
		
		/**
		 * Check if a player is offsides, and move them back inside the field if they
		 * are so to simulate field-side collision.
		 * @param player	Player to check offsides for.
		 */
		public void checkOffsides(Player player)
		{
			// This overload runs only for an argument whose static type is Player. It repositions
			// without changing velocity.
			if (player.collide(Top))
				player.moveMe(player.getX(), TOP_Y + TOP_HEIGHT - player.getHitboxOffset());		
			else if (player.collide(Bottom))
				player.moveMe(player.getX(), BOTTOM_Y - player.getHeight() + player.getHitboxOffset());

			if (player.collide(Left))
				player.moveMe(LEFT_X + LEFT_WIDTH - player.getHitboxOffset(), player.getY());	
			else if (player.collide(Right))
				player.moveMe(RIGHT_X - player.getWidth() + player.getHitboxOffset(), player.getY());

		}
		
		public void checkOffsides(Ball ball)
		{
			// Top/Bottom and Left/Right are tested as separate pairs. A corner hit therefore
			// reflects and repositions both axes and plays the bounce sound twice.
			if (ball.collide(Top))			
			{
				// The centre is placed one radius inside the border's inner edge, so the hitbox
				// edge just touches the border. hit() is strict, so a touch is not a collision.
				// For the default field, a ball hitting Top ends up at y = 8 + 50 + 20 = 78.
				ball.moveMe(ball.getX(), TOP_Y + TOP_HEIGHT + (ball.getRadius() - ball.getHitboxOffset()));
				ball.setVelocity(ball.getXVel(), -1*ball.getYVel());
				game.triggerSFX(BOUNCE2_SFX);
			}
			else if (ball.collide(Bottom))
			{
				// Example: 758 - 40 + 0 + 20 = 738, which puts the hitbox bottom exactly on the
				// border's top edge at 758.
				ball.moveMe(ball.getX(), BOTTOM_Y - ball.getHeight() + ball.getHitboxOffset() + ball.getRadius());
				ball.setVelocity(ball.getXVel(), -1*ball.getYVel());
				game.triggerSFX(BOUNCE2_SFX);
			}

			if (ball.collide(Left))
			{
				// Example: 264 + 50 - 0 + 20 = 334, so the hitbox's left edge sits on 314.
				ball.moveMe(LEFT_X + LEFT_WIDTH - ball.getHitboxOffset() + ball.getRadius(), ball.getY());	
				ball.setVelocity(-1 * ball.getXVel(), ball.getYVel());
				game.triggerSFX(BOUNCE2_SFX);
			}
			else if (ball.collide(Right))
			{
				// Example: 1014 - 20 + 0 = 994, so the hitbox's right edge sits on 1014.
				ball.moveMe(RIGHT_X - ball.getRadius() + ball.getHitboxOffset(), ball.getY());		
				ball.setVelocity(-1 * ball.getXVel(), ball.getYVel());
				game.triggerSFX(BOUNCE2_SFX);
			}		
		}
		
		
		public Ball[] serveBalls()
		{			
			// Each call makes a new array of new balls. Positions are random and may overlap at
			// the start.
			balls = new Ball[numberOfBalls];
			
			// Start ball color list at red.
			int previousColor = RED;
			for (int i = 0; i < numberOfBalls; i++)
			{
				balls[i] = new Ball(random(BALL_X_MIN,BALL_X_MAX),random(BALL_Y_MIN,BALL_Y_MAX),
									BALL_WIDTH,BALL_HEIGHT,
									BALL_RADIUS,previousColor,
									BALL_HITBOX_OFFSET,BALL_HITBOX_SIZE,
									this,game);
				balls[i].moveInRandomDirection(BALL_SPEED);

				// Cycle through red, blue, and yellow, then start over with red.
				if (previousColor == YELLOW)
					previousColor = RED;
				else
					previousColor++;
			}
				
			return balls;
		}
		
		
		/**
		 * Used when a ball respawns. The spot may fall inside the player's explosion box, which
		 * explode rejects and retries.
		 */
		public float[] getValidBallPosition()
		{
			return new float[]{random(BALL_X_MIN,BALL_X_MAX),random(BALL_Y_MIN,BALL_Y_MAX)};
		}
		
		
		private final float BUFFER = 50;
		
		/**
		 * Java runs these initialisers after the Field and BaseObject constructors have set x, y,
		 * w and h, and before the body of this constructor, so they see the real geometry. For the
		 * 314, 58, 700, 700 field built by Main, Top is (264, 8, 800, 50), Bottom starts at y 758,
		 * Left at x 264 and Right at x 1014.
		 */
		private final float TOP_X = x - BUFFER;
		private final float TOP_Y = y - BUFFER;
		private final float TOP_WIDTH = w + 2*BUFFER;
		private final float TOP_HEIGHT = BUFFER;
		private final float LEFT_X = x - BUFFER;
		private final float LEFT_Y = y - BUFFER;
		private final float LEFT_WIDTH = BUFFER;
		private final float LEFT_HEIGHT = h + 2*BUFFER;
		private final float RIGHT_X = x + w;
		private final float RIGHT_Y = y - BUFFER;
		private final float RIGHT_WIDTH = BUFFER;
		private final float RIGHT_HEIGHT = h + 2*BUFFER;		
		private final float BOTTOM_X = x - BUFFER;
		private final float BOTTOM_Y = y + h;
		private final float BOTTOM_WIDTH = w + 2*BUFFER;
		private final float BOTTOM_HEIGHT = BUFFER;
		
		private final float MIDDLE_X = w/2 - BUFFER/10;
		private final float MIDDLE_Y = y;
		private final float MIDDLE_WIDTH = 10;
		private final float MIDDLE_HEIGHT = h;
		
		private final static float BALL_RADIUS = 20;
		private final float BALL_WIDTH = 2*BALL_RADIUS;
		private final float BALL_HEIGHT = 2*BALL_RADIUS;
		private final static float BALL_HITBOX_OFFSET = 0;
		private final static float BALL_HITBOX_SIZE = 2*BALL_RADIUS;
		private final static float BALL_SPEED = 3;	
		
		/**
		 * Ball centres are drawn from the field inset by one radius: x in 334 to 994 and y in 78
		 * to 738 for the default field. A served ball's box therefore never overlaps a border
		 * strip.
		 */
		private final float BALL_X_MIN = x+BALL_RADIUS;
		private final float BALL_X_MAX = x+w-BALL_RADIUS;
		private final float BALL_Y_MIN = y+BALL_RADIUS;
		private final float BALL_Y_MAX = y+h-BALL_RADIUS;
		
		
		// Field border hitboxes.
		HitBox Top;
		HitBox Left;
		HitBox Right;
		HitBox Bottom;
		HitBox Middle;
	}
/****************************************************************************
END DEFAULT FIELD CLASS
 ****************************************************************************/
			
	
	
/****************************************************************************
BALL CLASS
 ****************************************************************************/
	/**
	 * Creates red, blue, and yellow colored balls based on the specified class,
	 * and randomly moves them around on the playing field.
	 */
	public class Ball extends BaseObject
	{
		/*
		 * Members.
		 */
		private int myColorID;
		private int[] myColor;
		private int deadTime;
		private float radius;
		private boolean cracked;
		private Field playingField;
		
		// For simplicity, to be used by subclasses to have access to sprite size information.
		protected final static float xOffset = 20;
		protected final static float yOffset = 20;		
		
		private static final int CRACK_DELAY = 30;
		
		private Sprite crystal_sprite;
		private Sprite cracked_sprite;
		private Sprite current_sprite;

		
		/**
		 * Constructor for ball object.
		 * @param x		X coordinate of non-ball sprite image.
		 * @param y		Y coordinate of non-ball sprite image.
		 * @param w		Width of non-ball sprite image.
		 * @param h		Height of non-ball sprite image.
		 * @param radius	Radius of ball (for collision detection and drawing).
		 * @param colorID	Color ID of this ball (red, blue, yellow, or other).
		 * @param hitboxOffset		Offset of hitbox from non-ball sprite image.
		 * @param hitboxSize		Size of hitbox.
		 * @param playingField		Playing field object, for collision detection when using instances of this class as parent
		 * 					  		abstract class.
		 */
		public Ball(float x, float y, float w, float h, float radius, int colorID,
					float hitboxOffset, float hitboxSize, Field playingField, Main game)
		{
			super(x,y,w,h,BALL,game);
			this.radius = radius;
			this.hitboxSize = hitboxSize;
			this.hitboxOffset = hitboxOffset;
			this.playingField = playingField;
			
			// x and y are the centre, so the square hitbox starts one radius up and left of it.
			hitbox = new HitBox(x-radius+hitboxOffset,y-radius+hitboxOffset,hitboxSize,hitboxSize);
			
			myColor = new int[3];
			myColorID = colorID;
			
			if (colorID == RED)
			{
				myColor[0] = 255;
				myColor[1] = 0;
				myColor[2] = 0;
			}
			else if (colorID == BLUE)
			{
				myColor[0] = 0;
				myColor[1] = 0;
				myColor[2] = 255;
			}
			else if (colorID == YELLOW)
			{
				myColor[0] = 255;
				myColor[1] = 255;
				myColor[2] = 0;
			}
			else
			{
				myColor[0] = 0;
				myColor[1] = 0;
				myColor[2] = 0;
			}			
			
			minXVel = 0.3f;
			minYVel = 0.3f;
			maxXVel = 5f;
			maxYVel = 5f;
			img = null;
			
			// The image arrays are shared by all balls and loaded on the first construction only.
			// Each ball still gets its own Sprite objects, because a Sprite holds its own frame
			// position.
			if (crystal_images == null)
			{
				crystal_images = new PImage[]{
						loadImage(graphicsFilepath+"/crystal_001.png")
				};
				cracked_images = new PImage[]{
						loadImage(graphicsFilepath+"/cracked_001.png"),
						loadImage(graphicsFilepath+"/cracked_002.png"),
						loadImage(graphicsFilepath+"/cracked_003.png"),
						loadImage(graphicsFilepath+"/cracked_004.png"),
						loadImage(graphicsFilepath+"/cracked_005.png")
				};
			}
			
			crystal_sprite = new Sprite(crystal_images,true,false,1,0);
			// The cracked animation has five images at 6 game frames each. It reaches its last
			// image on the 24th fetch and freezes on the 30th, the same count as CRACK_DELAY.
			cracked_sprite = new Sprite(cracked_images,false,false,5,0);
			current_sprite = crystal_sprite;

			// BaseObject starts every object dead; setting this last lets the ball take part in
			// collisions.
			dead = false;
		}
		

		/**
		 * Move the ball and check for collisions, exploding it once its crack delay runs out.
		 */
		public void update()
		{
			if (cracked)
			{
				// The count runs down from CRACK_DELAY, so the ball explodes on the 30th update
				// after crack(), about one second. Calling crack() again before then restarts the
				// count.
				if (--deadTime == 0)
				{
					cracked = false;
					// cracked is cleared first so that the respawned ball can be hit by the player
					// again.
					explode(game.getPlayer());
				}
			}
			moveMe();
			checkCollision();
		}
		
		
		/**
		 * Draw the ball and its current sprite.
		 */
		public void draw()
		{
			setColor();
			// ellipse() draws from the centre by default, matching x and y as the ball's centre.
			ellipse(x,y,w,h);
			if (Debug)
			{
				noFill();
				stroke(255);
				strokeWeight(1);
				rect(x-radius,y-radius,w,h);
				hitbox.draw();
			}
			// The sprite is drawn from the top-left of the ball's box. xOffset and yOffset equal
			// the 20 radius used by the field.
			image(current_sprite.getImg(frameCount),x-xOffset,y-yOffset);
		}
		
		
		public void crack()
		{
			cracked = true;
			deadTime = CRACK_DELAY;
			cracked_sprite.reset();
			current_sprite = cracked_sprite;
		}
		
		
		/**
		 * Draw the balls color, have the balls change color when balls hit each other, fill with
		 * color if hit by player.
		 */
		protected void setColor()
		{
			// Have ball change color when being hit by player.
			if (game.getColorState(myColorID))
				fill(myColor[0],myColor[1],myColor[2]);
			else
				noFill();

			// Color outline of ball to always be color of ball.
			strokeWeight(4);
			stroke(myColor[0],myColor[1],myColor[2]);
		}
		
		
		/**
		 *  Checks for collisions with the field borders and with the other balls.
		 */
		public void checkCollision()
		{			
			// Overloads are chosen by static type, and this is a Ball here, so a Player also gets
			// checkOffsides(Ball) and bounces off the borders like any ball.
			playingField.checkOffsides(this);
			ballCollide();
		}
		
		
		protected void ballCollide()
		{
			float dx,dy,distance,radiusSum;
			
			Ball[] balls = game.getBalls();
			
			// Check collision among balls; collisions involving the player are passed on to the game.
			for (int i=0; i < balls.length; i++)
			{
				// The list holds this ball too. For that entry dx and dy are 0, so the distance
				// test always passes. atan2(0,0) is 0, so deltaX equals radiusSum and deltaY is 0,
				// and subtracting then adding them on the same ball cancels out. Only
				// setVelocity's clamping remains. The player and a SuperNova are not in the list,
				// so they never meet themselves.
				dx = balls[i].getX() - x;
				dy = balls[i].getY() - y;
				distance = sqrt(dx*dx + dy*dy);
				radiusSum = balls[i].getRadius() + radius;	

				// Each overlapping pair is handled from both balls' updates in the same frame.
				if (distance < radiusSum)
				{
					if (type == PLAYER)
						confirmPlayerCollision((Player)this,balls[i]);
					else if (balls[i].getType() == PLAYER)
						confirmPlayerCollision((Player)balls[i],this);			
					else
						confirmBallCollision(balls[i],dy,dx,radiusSum);							
				}
			}
		}
		protected void confirmPlayerCollision(Player player, Ball ball)
		{
			game.playerHitBall(player,ball);
		}
		
		protected void confirmBallCollision(Ball ball, float dy, float dx, float radiusSum)
		{
			// This finds where the other centre would sit if the two balls just touched along the
			// line between them, then pushes the velocities apart by the gap. Example: this ball
			// at (0, 0), the other at (30, 0), radii summing to 40. The contact point is (40, 0)
			// and delta is (10, 0), so this ball loses 10 from xVel and the other gains 10. Only
			// the other ball's new velocity goes through setVelocity here.
			float angle = atan2(dy,dx);
			float contactX = x + cos(angle)*radiusSum;
			float contactY = y + sin(angle)*radiusSum;
			float deltaX = contactX - ball.getX();
			float deltaY = contactY - ball.getY();

			xVel -= deltaX;
			yVel -= deltaY;
			ball.setVelocity(ball.getXVel() + deltaX,ball.getYVel() + deltaY);			
		}
		
		
		public void explode(Player player)
		{
			game.aBallExploded(this);
			cracked = false;
			crystal_sprite.reset();
			current_sprite = crystal_sprite;
			float[] validBallPosition;
			// Random spots are retried until the ball is clear of the player's explosion box. The
			// field must leave room outside that box, or this loop never ends.
			do
			{
				validBallPosition = playingField.getValidBallPosition();
				moveMe(validBallPosition[0],validBallPosition[1]);
			} while(collide(player.getExplosionHitBox()));
		}
		
		
		/**
		 * When balls hit other objects in the world, change their velocities appropriately.
		 */
		public void handleCollision(BaseObject object)
		{
			int type = object.getType();
			
			if (type == BALL)
			{

				xVel *= -1;
				yVel *= -1;		
			}
		}
		
		
		/**
		 * Every move of a ball must go through moveMe so its hitbox follows. Player also moves its
		 * explosion box.
		 */
		public void moveMe()
		{
			super.moveMe();
			hitbox.move(x-radius+hitboxOffset,y-radius+hitboxOffset);
		}
		
		public void moveMe(float x, float y)
		{
			super.moveMe(x,y);
			hitbox.move(x-radius+hitboxOffset,y-radius+hitboxOffset);
		}
		
		/**
		 * Set the velocities of this ball to the specified values, as long as they
		 * are within the max and min velocities.
		 * @param xVel	Desired x velocity.
		 * @param yVel	Desired y velocity.
		 */
		public void setVelocity(float xVel, float yVel)
		{
			// Each axis is clamped by magnitude with its sign kept, and zero counts as positive.
			// For a ball, 0 becomes 0.3, 0.1 becomes 0.3 and -7 becomes -5.
			if (abs(xVel) < minXVel)
				this.xVel = (xVel<0 ? -1 : 1)*minXVel;
			else if (abs(xVel) > maxXVel)
				this.xVel = (xVel<0 ? -1 : 1)*maxXVel;
			else
				this.xVel = xVel;
			if (abs(yVel) < minYVel)
				this.yVel = (yVel<0 ? -1 : 1)*minYVel;
			else if (abs(yVel) > maxYVel)
				this.yVel = (yVel<0 ? -1 : 1)*maxYVel;
			else
				this.yVel = yVel;	
		}
		
		
		/**
		 * Move this ball in random direction at speed specified.  Used to send balls flying in a random
		 * direction at the beginning of each level.
		 * @param speed		Rate to move at.
		 */
		public void moveInRandomDirection(float speed)
		{
			float dx,dy,length;
			// Example: dx 0.6 and dy -0.8 have length 1, so speed 3 gives a velocity of (1.8,
			// -2.4).
			dx = random(-1,1);
			dy = random(-1,1);
			length = sqrt(dx*dx+dy*dy);
			setVelocity(speed*(dx/length),speed*(dy/length));
		}
		
		public float getRadius()	{ return radius;		}
		public int getColorID()		{ return myColorID;	}
		public boolean isCracked()	{ return cracked;	}
	}
/****************************************************************************
END BALL CLASS
 ****************************************************************************/
	
	private static PImage[] crystal_images = null;
	private static PImage[] cracked_images = null;
	
	
	
/****************************************************************************
PLAYER CLASS
 ****************************************************************************/
	/**
	 * Player class, extending {@code Ball} for position and movement data.
	 */
	public class Player extends Ball
	{
		/*
		 * Members.
		 */
		private float angle;
		private float angleOffset;
		private float angleBase;
		private int deadTime;
		private boolean invincible;
		private boolean grabNextAngleAsBase;
		private HitBox explosionHitbox;

		// Player velocity and acceleration.
		private final static float xAccel = 0.4f;
		private final static float yAccel = 0.4f;
		private final static float xDecel = 0.05f;
		private final static float yDecel = 0.05f;
		
		private static final int PLAYER_INVINCIBLE_TIME = 3*FRAMES_PER_SECOND;
		
		private Sprite robo_sprite = null;
		private Sprite bot_sprite = null;
		
		/**
		 * Player constructor requires only position data.
		 * @param x		X coordinate of player.
		 * @param y		Y coordinate of player.
		 * @param playingField		Playing field object.
		 */
		public Player(float x, float y, Field playingField, Main game)
		{
			// With the colour OTHER, getColorState reports false for the player. Its look comes
			// from its own setColor instead.
			super(x,y,PLAYER_WIDTH,PLAYER_HEIGHT,PLAYER_RADIUS,OTHER,PLAYER_HITBOX_OFFSET,PLAYER_HITBOX_SIZE,
					playingField,game);		
			
			// Ball's constructor sets type to BALL. It must be overwritten here because
			// ballCollide routes contacts to playerHitBall only when type is PLAYER.
			type = PLAYER;
			minXVel = 0.3f;
			minYVel = 0.3f;
			maxXVel = 10;
			maxYVel = 10;
							
			angle = 0;
			angleOffset = 0;
			angleBase = 0;
			
			invincible = true;
			// For the first 90 frames (3 seconds) the player blinks, cannot hit balls, and the
			// game clock does not run.
			deadTime = PLAYER_INVINCIBLE_TIME;
			
			grabNextAngleAsBase = true;
			
			img = null;
			if (robo_images == null)
				robo_images = new PImage[]{loadImage(graphicsFilepath+"/robo_001.png")};
			robo_sprite = new Sprite(robo_images,true,true,2,0);
			
			if (bot_images == null)
				bot_images = new PImage[]{
					loadImage(graphicsFilepath+"/bot_00.png"),		
					loadImage(graphicsFilepath+"/bot_01.png"),
					loadImage(graphicsFilepath+"/bot_02.png"),
					loadImage(graphicsFilepath+"/bot_03.png"),
					loadImage(graphicsFilepath+"/bot_04.png"),
					loadImage(graphicsFilepath+"/bot_05.png"),
				};
			bot_sprite = new Sprite(bot_images,true,true,4,0);
			
			// x - 20 - 150 puts the box 170 pixels either side of the player's centre, a 340-pixel
			// square. Respawned balls are kept out of it.
			explosionHitbox = new HitBox(x-PLAYER_RADIUS+PLAYER_EXPLOSION_HITBOX_OFFSET,
										 y-PLAYER_RADIUS+PLAYER_EXPLOSION_HITBOX_OFFSET,
										 PLAYER_EXPLOSION_HITBOX_SIZE,
										 PLAYER_EXPLOSION_HITBOX_SIZE);
		}
		
		
		public void update()
		{
			if (invincible)
			{
				if (--deadTime == 0)
					invincible = false;
			}
			handleKeys();
			moveMe();
			checkCollision();
		}
		
		
		/**
		 * Draws the player, blinking while invincible.
		 */
		public void draw()
		{
			// One frame in six is skipped while invincible, which makes the player blink.
			if (!invincible || frameCount%6 != 0)
				drawMe();
		}	
		
		
		/**
		 * Draws player as well as player's image, if available.
		 */
		private void drawMe()
		{
			setColor();
			if (robot)
				ellipse(x,y,PLAYER_WIDTH,PLAYER_HEIGHT);				
			else
				ellipse(x,y,PLAYER_WIDTH_SLIM_ROBOT,PLAYER_HEIGHT_SLIM_ROBOT);				

			// Rotation happens about the player's centre. imageMode is set back to CORNER
			// afterwards because other images, including each ball's sprite, are drawn from their
			// top-left corner.
			pushMatrix();
			translate(x,y);
			// The drawn heading is angle plus the change in grapple direction since the lock
			// began.
			rotate(angle + angleOffset - angleBase);
			imageMode(CENTER);
			image((robot ? robo_sprite : bot_sprite).getImg(frameCount),0,0);
			popMatrix();
			imageMode(CORNER);

			if (Debug)
			{
				noFill();
				hitbox.draw();
				explosionHitbox.draw();
			}
		}
		
		
		public void moveMe()
		{
			super.moveMe();
			explosionHitbox.move(x-PLAYER_RADIUS+PLAYER_EXPLOSION_HITBOX_OFFSET,
					 			 y-PLAYER_RADIUS+PLAYER_EXPLOSION_HITBOX_OFFSET);
		}
		
		
		public void moveMe(float x, float y)
		{
			super.moveMe(x,y);
			explosionHitbox.move(x-PLAYER_RADIUS+PLAYER_EXPLOSION_HITBOX_OFFSET,
	 			 				 y-PLAYER_RADIUS+PLAYER_EXPLOSION_HITBOX_OFFSET);
		}

		
		protected void setColor()
		{		
			int[] stateColor = game.getCurrentMixedColor();
			if (stateColor != null)
				fill(stateColor[0],stateColor[1],stateColor[2]);
			else
				noFill();
			
			// The halo outline takes precedence over the robot's white outline.
			if (halo)
			{
				int[] targetColor = game.getCurrentTargetColor();
				if (targetColor != null)
					stroke(targetColor[0],targetColor[1],targetColor[2]);
				else
					stroke(255,255,255);
				strokeWeight(6);
			}
			else if (robot)
			{
				stroke(255,255,255);
				strokeWeight(6);
			}
			else
				noStroke();
		}
		
		
		/**
		 * Changes the imaginary force on the player based on whether forward, reverse,
		 * left strafing, or right strafing is taking place while locked on.  This force is
		 * used in conjunction with update() to move the player as necessary.
		 */
		private void handleKeys()
		{			
			// Thrust is added only while the grapple is attached. Otherwise each axis decays by
			// 0.05 per frame toward zero, so a speed of 3 takes about 60 frames to fade. Velocity
			// is not clamped here; drawGrapple passes it through setVelocity on every attached
			// frame, which limits it to 10.
			boolean locked = game.isHookedOnSomething();

			if ((leftArrowKeyDown || aKeyDown) && locked)
				xVel += -xAccel;
			else if (xVel < 0)
				xVel += xDecel;
			if ((rightArrowKeyDown || dKeyDown) && locked)
				xVel += xAccel;
			else if (xVel > 0)
				xVel += -xDecel;
			if ((upArrowKeyDown || wKeyDown) && locked)
				yVel += -yAccel;
			else if (yVel < 0)
				yVel += yDecel;
			if ((downArrowKeyDown || sKeyDown) && locked)
				yVel += yAccel;
			else if (yVel > 0)
				yVel += -yDecel;			
		}

		
		public void resetAngle()
		{
			// Folds the last grapple rotation into angle so the sprite keeps its heading when a
			// new lock starts. The next setAngleOffset call takes its argument as the new base.
			angle = angle + angleOffset - angleBase;
			angleOffset = 0;
			angleBase = 0;
			grabNextAngleAsBase = true;
		}
		
		
		public void setAngle(float angle)
		{
			this.angle = angle;
		}
		
		
		public void setAngleOffset(float angleBase)
		{
			// On the first call after resetAngle, base and offset are equal, so the heading is
			// unchanged. Example: with angle 0.5, a first pivot of 1.2 draws at 0.5; if the pivot
			// then turns to 1.5, the sprite draws at 0.8.
			if (grabNextAngleAsBase)
			{
				this.angleBase = angleBase;
				grabNextAngleAsBase = false;
			}
			angleOffset = angleBase;
		}
		
	
		public float getAngle()					{ return angle;					}
		public HitBox getExplosionHitBox()		{ return explosionHitbox;		}
		public boolean isInvincible()			{ return invincible;			}		
	}	
/****************************************************************************
END PLAYER CLASS
 ****************************************************************************/
	
	
	
/****************************************************************************
SUPERNOVA CLASS
 ****************************************************************************/	
	public class SuperNova extends Ball
	{
		private int multiplier;
		private int alphaFade;
		private int[] blastColor;
		
		private static final float BLAST_RADIUS = 200;
		private static final float BLAST_RADIUS_SHORT = 100;
		private static final float BLAST_RADIUS_MEDIUM = 300;
		private static final float BLAST_RADIUS_FULL = 400;
		private static final float BLAST_HITBOX_OFFSET = 0;
		private static final float BLAST_HITBOX_SIZE = 2*BLAST_RADIUS;
		
		
		public SuperNova(float x, float y, int[] blastColor, int multiplier, Field playingField, Main game)
		{
			super(x,y,BLAST_HITBOX_SIZE,BLAST_HITBOX_SIZE,BLAST_RADIUS,OTHER,
					BLAST_HITBOX_OFFSET,BLAST_HITBOX_SIZE,playingField,game);	
			this.multiplier = multiplier;
			alphaFade = 255;
			
			// The colour is copied so the blast keeps the mix it was made with after the state
			// changes.
			this.blastColor = blastColor.clone();
			// Detonation happens once, in the constructor. Every ball whose centre is within 220
			// of the blast (its 200 radius plus a ball's 20) cracks and scores. The nova is not in
			// the world, so it cracks nothing afterwards.
			detonate();
			draw();
		}
		
		
		private void detonate()
		{
			ballCollide();		
		}
		
		
		protected void confirmPlayerCollision(Player player, Ball ball)		{}
		
		
		protected void confirmBallCollision(Ball ball, float dy, float dx, float radiusSum)
		{
			// An already cracked ball is cracked again, which restarts its delay and scores again.
			ball.crack();
			game.crackedBall(ball);
		}
		
		
		public void update()
		{
			// Alpha drops from 255 by 10 per update, so the blast fades out within 26 updates.
			if (alphaFade > 0)	alphaFade -= 10;
		}
		
		
		public void draw()
		{
			if (alphaFade > 0)
			{
				noStroke();
				fill(blastColor[0],blastColor[1],blastColor[2],alphaFade);
				// ellipse takes a diameter, so the rings have radii 50, 100, 150 and 200; the
				// outer ring matches the cracking radius.
				ellipse(x,y,BLAST_RADIUS_SHORT,BLAST_RADIUS_SHORT);
				fill(blastColor[0],blastColor[1],blastColor[2],alphaFade > 0 ? alphaFade/2 : 0);
				ellipse(x,y,BLAST_RADIUS,BLAST_RADIUS);
				fill(blastColor[0],blastColor[1],blastColor[2],alphaFade > 0 ? alphaFade/3 : 0);
				ellipse(x,y,BLAST_RADIUS_MEDIUM,BLAST_RADIUS_MEDIUM);
				fill(blastColor[0],blastColor[1],blastColor[2],alphaFade > 0 ? alphaFade/4 : 0);
				ellipse(x,y,BLAST_RADIUS_FULL,BLAST_RADIUS_FULL);
				
				if (multiplier > 1)
				{
					textFont(pauseFont,100);
					fill(random(255),random(255),random(255),alphaFade);
					text(String.valueOf(multiplier)+"x",x-BLAST_RADIUS/5,y);
				}
			}
			if (Debug)
			{
				noFill();
				hitbox.draw();
			}
		}
	}
/****************************************************************************
END SUPERNOVA CLASS
 ****************************************************************************/
	
	
	
/****************************************************************************
HITBOX CLASS
 ****************************************************************************/
	public class HitBox
	{
		float x,y,w,h;
		int[] colorValues;
		
		public HitBox(float x, float y, float w, float h)
		{
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			colorValues = new int[]{255,255,255};
		}
		
		public void draw()
		{
			stroke(colorValues[0],colorValues[1],colorValues[2]);
			strokeWeight(1);
			rect(x,y,w,h);
		}
		
		public void setColorValues(int r, int g, int b)
		{
			colorValues = new int[]{r,g,b};
		}
		
		public boolean hit(float x, float y)
		{
			// A point is treated as a zero-size box, so it hits only when strictly inside.
			return this.hit(new HitBox(x,y,0,0));
		}
		
		/**
		 * Both boxes are treated as open, so edges that only touch, or boxes that coincide
		 * exactly, do not count. Example: (0, 0, 10, 10) hits (5, 5, 10, 10) but not (10, 0, 10,
		 * 10). When hb fully encloses this box, no edge of hb lies inside it, so callers test both
		 * directions.
		 */
		public boolean hit(HitBox hb)
		{
			// Either of the object's corners is in the hit box
			if (	(pointIsBetween(x,hb.x,x+w) || pointIsBetween(x,hb.x+hb.w,x+w)) &&
					(pointIsBetween(y,hb.y,y+h) || pointIsBetween(y,hb.y+hb.h,y+h))	)
				return true;
			// The hitbox is taller than the object, but the object is inside the area
			// covered by the hitbox's x boundaries
			if (	rangeIsBetween(x,hb.x,hb.x+hb.w,x+w) && (	
					pointIsBetween(y,hb.y,y+h) || pointIsBetween(y,hb.y+hb.h,y+h)	)	)
				return true;
			// The hitbox is wider than the object, but the object is inside the area
			// covered by the hitbox's y boundaries
			if (		rangeIsBetween(y,hb.y,hb.y+hb.h,y+h) &&	(
					pointIsBetween(x,hb.x,x+w) || pointIsBetween(x,hb.x+hb.w,x+w))	)
				return true;

			return false;		
		}
	
		private boolean pointIsBetween(float point1, float intersect, float point2)
		{
			if ((point1 < intersect && intersect < point2))
				return true;
			return false;		
		}

		private boolean rangeIsBetween(float point1, float intersect1, float intersect2, float point2)
		{
			if (point1 < intersect1 && intersect2 < point2)
				return true;
			return false;		
		}
		
		public void move(float x, float y)
		{
			this.x = x;
			this.y = y;
		}
		
		public float getX()			{ return x;		}
		public float getY()			{ return y;		}
		public float getWidth()		{ return w;		}
		public float getHeight()	{ return h;		}
	}
/****************************************************************************
END HITBOX CLASS
 ****************************************************************************/
	
	
	
/****************************************************************************
PaintPipes class.
 ****************************************************************************/
	public class PaintPipes extends BaseObject
	{		
		private static final float RED_X1 = 87;
		private static final float RED_Y1 = 55;
		private static final float RED_X2 = 145;
		private static final float RED_Y2 = 53;
		private static final float RED_X3 = 172;
		private static final float RED_Y3 = 277;
		private static final float RED_X4 = 87;
		private static final float RED_Y4 = 276;		
		private float blue_X_Top;
		private float blue_Y_Top;
		private float blue_X_Bottom;
		private float blue_Y_Bottom;
		private static final float BLUE_X1 = 148;
		private static final float BLUE_Y1 = 56;
		private static final float BLUE_X2 = 174;
		private static final float BLUE_Y2 = 278;
		private static final float BLUE_X3 = 220;
		private static final float BLUE_Y3 = 265;
		private static final float BLUE_X4 = 223;
		private static final float BLUE_Y4 = 56;	
		private float yellow_X_Top;
		private float yellow_Y_Top;
		private float yellow_X_Bottom;
		private float yellow_Y_Bottom;
		private static final float YELLOW_X1 = 239;
		private static final float YELLOW_Y1 = 63;
		private static final float YELLOW_X2 = 297;
		private static final float YELLOW_Y2 = 62;
		private static final float YELLOW_X3 = 292;
		private static final float YELLOW_Y3 = 283;
		private static final float YELLOW_X4 = 230;
		private static final float YELLOW_Y4 = 284;	
		private static final float CURRENT_X1 = 134;
		private static final float CURRENT_Y1 = 289;
		private static final float CURRENT_X2 = 270;
		private static final float CURRENT_Y2 = 460;
		private static final float CURRENT_W = CURRENT_X2 - CURRENT_X1;
		private static final float CURRENT_H = CURRENT_Y2 - CURRENT_Y1;	
		private static final float TARGET_X1 = 137;
		private static final float TARGET_Y1 = 586;
		private static final float TARGET_X2 = 291;
		private static final float TARGET_Y2 = 742;	
		private static final float TARGET_W = TARGET_X2 - TARGET_X1;
		private static final float TARGET_H = TARGET_Y2 - TARGET_Y1;	

		private boolean[] colorState;
		private boolean flash = false;
		
		private static final int FLASH_RATE = 10;
		
		private static final int RED_STATE = 0;
		private static final int BLUE_STATE = 1;
		private static final int YELLOW_STATE = 2;
		private static final int RED_TARGET = 3;
		private static final int BLUE_TARGET = 4;
		private static final int YELLOW_TARGET = 5;
		private static final int MUST_HIT_RED = 6;
		private static final int MUST_HIT_BLUE = 7;
		private static final int MUST_HIT_YELLOW = 8;		
		
		
		public PaintPipes(Main game)
		{
			super(0,0,0,0,PIPES,game);
			// Nine slots, indexed by the constants below and refilled by getColorStateVariables on
			// each draw.
			colorState = new boolean[9];
		}
		
		
		public void update()
		{
			// Toggles every 10 frames, giving one on/off cycle per 20 frames.
			if (frameCount%FLASH_RATE == 0)
				flash = !flash;
		}
		
		
		public void draw()
		{
			noStroke();
			
			game.getColorStateVariables(colorState);
			
			// Must Hit Me
			if (colorState[MUST_HIT_RED] && flash)
				fill(170,0,0);
			// Hit Me
			else if (colorState[RED_STATE])
				fill(255,0,0);
			// Not in target color
			else
				fill(166,166,166);			
			quad(RED_X1,RED_Y1,RED_X2,RED_Y2,RED_X3,RED_Y3,RED_X4,RED_Y4);
			
			// Must Hit Me.
			if (colorState[MUST_HIT_BLUE] && flash)
				fill(0,0,190);
			// Hit Me
			else if (colorState[BLUE_STATE])
				fill(0,0,255);
			// Not in target color
			else
				fill(166,166,166);
			quad(BLUE_X1,BLUE_Y1,BLUE_X2,BLUE_Y2,BLUE_X3,BLUE_Y3,BLUE_X4,BLUE_Y4);

			// Must Hit Me
			if (colorState[MUST_HIT_YELLOW] && flash)
				fill(190,190,0);
			// Hit Me
			else if (colorState[YELLOW_STATE])
				fill(255,255,0);
			// Not in target color
			else
				fill(166,166,166);		
			quad(YELLOW_X1,YELLOW_Y1,YELLOW_X2,YELLOW_Y2,YELLOW_X3,YELLOW_Y3,YELLOW_X4,YELLOW_Y4);
			
			// Mixed Current
			int[] stateColor = game.getCurrentMixedColor();
			if (stateColor == null)
				fill(166,166,166);
			else
				fill(stateColor[0],stateColor[1],stateColor[2]);
			rect(CURRENT_X1,CURRENT_Y1,CURRENT_W,CURRENT_H);
			
			// Mixed Target
			stateColor = game.getCurrentTargetColor();
			if (stateColor == null)
				fill(166,166,166);
			else
				fill(stateColor[0],stateColor[1],stateColor[2]);
			rect(TARGET_X1,TARGET_Y1,TARGET_W,TARGET_H);
		}
	}
/****************************************************************************
END PaintPipes class.
 ****************************************************************************/
		
	
	
/****************************************************************************
TitleScreens class
 ****************************************************************************/
	public class TitleScreens
	{
		/*
		 * Members.
		 */
		private int state;
		private int splashImage;
		private float x,y;
		private HitBox START_GAME_BUTTON;
		private HitBox HOW_TO_PLAY_BUTTON;
		private HitBox HOW_TO_PLAY_HELP_BUTTON;
		private HitBox HOW_TO_PLAY_BACK_BUTTON;
		private HitBox HOW_TO_MIX_BACK_BUTTON;	
		
		private static final int TITLE = 0;
		private static final int HOW_TO_PLAY = 1;
		private static final int HOW_TO_MIX = 2;	
		private static final int TITLE_A = 3;
		private static final int TITLE_B = 4;
		private static final int HOW_TO_PLAY_A = 5;
		private static final int HOW_TO_PLAY_B = 6;
		private static final int HOW_TO_MIX_A = 7;
		
		private Main game;
		
		
		public TitleScreens(Main engine)
		{
			x = 0;
			y = 0;
			
			START_GAME_BUTTON = new HitBox(240,425,616,72);
			HOW_TO_PLAY_BUTTON = new HitBox(240,545,616,75);
			HOW_TO_PLAY_HELP_BUTTON = new HitBox(378,662,441,89);
			HOW_TO_PLAY_BACK_BUTTON = new HitBox(26,711,196,43);
			HOW_TO_MIX_BACK_BUTTON = new HitBox(702,665,195,43);			
			
			
			splashImage = 0;
			state = TITLE;
			game = engine;
			
			if (screens == null)
			{
				// This array is indexed by the state constants, so the images must stay in the
				// order TITLE to HOW_TO_MIX_A, 0 to 7.
				screens = new PImage[]{
					loadImage(graphicsFilepath+"/title page.jpg"),
					loadImage(graphicsFilepath+"/how to play.jpg"),
					loadImage(graphicsFilepath+"/how to mix.jpg"),
					loadImage(graphicsFilepath+"/title page mouse over A.jpg"),
					loadImage(graphicsFilepath+"/title page mouse over B.jpg"),
					loadImage(graphicsFilepath+"/how to play mouse over A.jpg"),
					loadImage(graphicsFilepath+"/how to play mouse over B.jpg"),
					loadImage(graphicsFilepath+"/how to mix mouse over A.jpg")
				};
			}
		}
		
		
		public void update()
		{	
			if (makeSelection)
			{		
				switch (state)
				{
				case TITLE_A:
					
					game.startNewGame();
					break;
					
				case TITLE_B:
					
					state = HOW_TO_PLAY;
					break;
					
				case HOW_TO_PLAY_A:
					
					state = HOW_TO_MIX;
					break;
					
				case HOW_TO_PLAY_B:
				case HOW_TO_MIX_A:
					
					state = TITLE;
					break;	
				case HOW_TO_PLAY:
					break;					
				case HOW_TO_MIX:
					break;										
				case TITLE:
					break;					
				}
				// The flag is cleared whatever the state, so a click off every button is dropped
				// rather than kept for a later hover.
				makeSelection = false;
			}
		}
		
		
		public void draw()
		{			
			// draw() turns the base screen into its hover state from the mouse position each
			// frame, and update() acts on a click using that state. Main calls update before draw,
			// so a click uses the hover state from the previous frame.
			switch (state)
			{
			case TITLE :
			case TITLE_A :
			case TITLE_B :
				if (START_GAME_BUTTON.hit(mouseX,mouseY))
					state = TITLE_A;
				else if (HOW_TO_PLAY_BUTTON.hit(mouseX,mouseY))
					state = TITLE_B;
				else
					state = TITLE;
				break;
			case HOW_TO_PLAY :
			case HOW_TO_PLAY_A :
			case HOW_TO_PLAY_B :
				if (HOW_TO_PLAY_HELP_BUTTON.hit(mouseX,mouseY))
					state = HOW_TO_PLAY_A;
				else if (HOW_TO_PLAY_BACK_BUTTON.hit(mouseX,mouseY))
					state = HOW_TO_PLAY_B;
				else
					state = HOW_TO_PLAY;
				break;
			case HOW_TO_MIX:
			case HOW_TO_MIX_A:
				if (HOW_TO_MIX_BACK_BUTTON.hit(mouseX,mouseY))
					state = HOW_TO_MIX_A;
				else
					state = HOW_TO_MIX;
				break;
			}
			
			image(screens[state],x,y);
			if (state == TITLE || state == TITLE_A || state == TITLE_B)
			{
				fill(0,0,0);
				textFont(otherFont,35);
				textAlign(CENTER,CENTER);
				text("High Score: "+game.getHighScore(), 0, 0, width, 40); 
			}
			if (Debug)
			{
				switch (state)
				{
				case TITLE :
				case TITLE_A :
				case TITLE_B :
					START_GAME_BUTTON.draw();
					HOW_TO_PLAY_BUTTON.draw();		
					break;
				case HOW_TO_PLAY :
				case HOW_TO_PLAY_A :
				case HOW_TO_PLAY_B :
					HOW_TO_PLAY_HELP_BUTTON.draw();
					HOW_TO_PLAY_BACK_BUTTON.draw();
					break;					
				case HOW_TO_MIX:
				case HOW_TO_MIX_A:
					HOW_TO_MIX_BACK_BUTTON.draw();	
					break;
				}
			}			
		}
	}
/****************************************************************************
END TitleScreens class
 ****************************************************************************/
	
	private static PImage[] screens = null;
	
	
	
/****************************************************************************
PointBlock class
 ****************************************************************************/
	public class PointBlock
	{
		private float x,y;
		private int moveScore;
		private int multiplier;
		private int colorID;
		private int alphaFade;
		private Main game;
		
		public PointBlock(float x, float y, int colorID, int moveScore, int multiplier, Main game)
		{
			this.x = x;
			this.y = y;
			this.colorID = colorID;
			this.moveScore = moveScore;
			this.multiplier = multiplier;
			this.game = game;
			alphaFade = 0xff;
		}
		
		public void draw()
		{
			if (alphaFade > 0)
			{
				// Fading by 5 from 255, the block is drawn 51 times and removes itself on the next
				// call.
				alphaFade -= 5;
				
				switch (colorID)
				{
				case RED: 
					fill(random(255),0,0,alphaFade);
					break;
				case BLUE: 
					fill(0,0,random(255),alphaFade);
					break;
				case YELLOW: 
					fill(random(50,255),255,0,alphaFade);
					break;
				default : 
					fill(random(255),random(255),random(255),alphaFade);
					break;
				}
				textFont(scoreFont,12);
				textAlign(CENTER,CENTER);
				// multiplier is the value at the time the block was made. A miss resets it to 1
				// before its block is added.
				text(multiplier+"x"+moveScore,x,y);
			}
			else
				game.removePointBlock(this);
		}
	}
/****************************************************************************
END PointBlock class
 ****************************************************************************/
		
	
	
/****************************************************************************
MAIN CLASS
 ****************************************************************************/
	/**
	 * Class to run main algorithm for actual game.
	 */
	public class Main
	{
		/**
		 * Constructor for main runner class.
		 */
		public Main()
		{			
			PUSH_START_Y = 7*(height/8);
			PUSH_START_W = width;
			PUSH_START_H = height/8;
			
			loadImages();
			// Must run before loopMusicTrack(titleMusic) below, which needs the loaded track.
			loadMusic();
			loadSoundEffects();
			
			gameOver = true;
			splashScreen = new TitleScreens(this);
			
			loopMusicTrack(titleMusic);
		}
		
		
		/**
		 * Main runner function for actual state of the game.  Checks through
		 * first-level (global) states first (main menu, running, ending text,
		 * etc.) and carries out various sub-methods and tasks to handle second-level
		 * (specific to state) tasks, like drawing the field, drawing balls and players,
		 * and keeping, changing, and displaying scores.
		 */
		public void update()
		{
			// gameOver with a game in progress means the clock has run out and the ending text is
			// showing. endGame then clears gameIsInProgress and the title screens return.
			if (gameOver)
			{
				if (!gameIsInProgress)
				{
					splashScreen.update();
					splashScreen.draw(); 					
				}
				else
					drawEndingText();
			} 
			else if (pause)
				drawPauseScreen();
			else
			{			
				// Order matters: the HUD and field go down first, world objects over them, and the
				// grapple last, on top.
				updateClock();
				pipes.update();
				drawHUD();
				updateGameObjects();
				drawAnchor();
			}	
		}
		
		
		private void drawEndingText()
		{
			// The text is shown for 149 frames, and endGame runs on the 150th call.
			if (--endingTextTime > 0)
			{
				fill(random(255),random(255),random(255));
				textFont(pauseFont,120);
				textAlign(CENTER,CENTER);
				text("Time's up!\n"+(newHighScore ? "New High Score!\n" : "Your Score\n")+score
						,HOFFSET, VOFFSET, FIELD_SIZE,FIELD_SIZE); 
			}
			else
				endGame();	
		}
		
		
		private void drawPauseScreen()
		{
			// Neither the clock nor any object updates while paused, so play resumes exactly where
			// it stopped.
			fill(random(255),random(255),random(255));
			textFont(pauseFont,130);
			textAlign(CENTER,CENTER);
			text("PAUSE!",HOFFSET, VOFFSET, FIELD_SIZE,FIELD_SIZE);
			fill(255);
			textFont(pauseFont,25);
			textAlign(CENTER,CENTER);
			text("Control Recap\n" +
				"P Key: Pause/Unpause the game.\n" +
				"Mouse Click+Drag: Target bubbles with the robot's tractor beam.\n" +
				"WASD Keys: Lean in a direction while locked on.\n" +
				"M Key: Mute the music and sound effects.\n" +
				"H Key: Turn on the target color halo.\n" +
				"B Key: Change robots.", 314,525,700,233);
		}	
		
		
		private void checkKeys()
		{
			if (rKeyDown)
				redState = true;
			else
				redState = false;
			
			if (yKeyDown)
				yellowState = true;
			else
				yellowState = false;
			
			if (bKeyDown)
				blueState = true;
			else
				blueState = false;
		}
		
		
		private void drawHUD()
		{
			pipes.draw();	
			playingField.draw();
			strokeWeight(4);

			if (Debug)
			{
				// "My" color combination.  Defines current color.
				if (redState)
					fill(255,0,0);
				else
					noFill();
				stroke(255,0,0);
				ellipse(20,20,30,30);
				if (blueState)
					fill(0,0,255);
				else
					noFill();
				stroke(0,0,255);
				ellipse(50,20,30,30);
				if (yellowState)
					fill(255,255,0);
				else
					noFill();
				stroke(255,255,0);
				ellipse(80,20,30,30);

				stroke(0,0,0);
				int[] stateColor = getStateColor(redState,yellowState,blueState);
				if (stateColor != null)
					fill(stateColor[0],stateColor[1],stateColor[2]);
				else
					noFill();
				ellipse(100,100,50,50);

				// Preferred color combination.  Defines target color.
				stateColor = getStateColor(redTarget,yellowTarget,blueTarget);
				if (stateColor != null)
					fill(stateColor[0],stateColor[1],stateColor[2]);
				else
					noFill();
				ellipse(100,150,50,50);
			}				
			printScoreBoard();
		}
		
		
		/**
		 * Returns a new array on each call, or null when no colour is on; callers must handle
		 * null.
		 */
		private int[] getStateColor(boolean redState, boolean yellowState, boolean blueState)
		{
			// Level 2 combinations.
			if (redState && blueState && yellowState)
				return new int[]{100,60,0};
			if (redState && yellowState)
				return new int[]{250,150,30};
			if (redState && blueState)
				return new int[]{180,80,200};
			if (yellowState && blueState)
				return new int[]{0,230,40};
			
			// Primary colors.
			if (redState)
				return new int[]{255,0,0};
			if (blueState)
				return new int[]{0,0,255};
			if (yellowState)
				return new int[]{255,255,0};
			
			// No color
			return null;
		}
		
		
		public int[] getCurrentMixedColor()		{ return getStateColor(redState,yellowState,blueState);	}
		public int[] getCurrentTargetColor()	{ return getStateColor(redTarget,yellowTarget,blueTarget);	}
		
		
		private void drawAnchor()
		{
			// While anchored but not yet hooked, the 20-pixel sight at the mouse is tested against
			// every ball each frame. Dragging across a ball therefore locks on, and the first ball
			// hit wins. The player is not in the ball list and cannot be grappled.
			if (!anchored)		return;
			
			if (!hookedOnSomething)
			{
				HitBox lock_on_site = new HitBox(anchorX-10,anchorY-10,20,20);
				noFill();
				lock_on_site.setColorValues(0,230,70);
				lock_on_site.draw();
				line(lock_on_site.getX()-10,
						lock_on_site.getY()+lock_on_site.getHeight()/2,
						lock_on_site.getX()+lock_on_site.getWidth()+10,
						lock_on_site.getY()+lock_on_site.getHeight()/2);
				line(lock_on_site.getX()+lock_on_site.getWidth()/2,
						lock_on_site.getY()-10,
						lock_on_site.getX()+lock_on_site.getWidth()/2,
						lock_on_site.getY()+lock_on_site.getHeight()+10);
				fill(0,230,70);
				textFont(techyFont,10);
				textAlign(LEFT,CENTER);
				float debugX = random(0f,100000f);
				float debugY = random(0f,100000f);
				text("TARGET\n"+debugX+", "+debugY,
						lock_on_site.getX()+lock_on_site.getWidth()+20,
						lock_on_site.getY()+lock_on_site.getHeight()/2);				

				// Check to see if anchor hit anything.
				for (int ball_index = 0; ball_index < balls.length; ball_index++)
				{
					if (balls[ball_index].collide(lock_on_site))
					{
						hookedOnSomething = true;
						// resetAngle makes the next drawGrapple call take the current direction to
						// the ball as the base, so the sprite does not jump when the lock starts.
						player.resetAngle();
						lockonHitbox = lock_on_site;
						targetBall = balls[ball_index];
						drawGrapple();
						break;
					}
				}
			}
			else
				drawGrapple();
		}
		
		private void drawGrapple()
		{
			if (targetBall != null)
			{
				float orb_x = targetBall.getX();
				float orb_y = targetBall.getY();
				float player_x = player.getX();
				float player_y = player.getY();
				float pivot_x = orb_x - player_x;
				float pivot_y = orb_y - player_y;
				// This is the angle from the player to the target, and it drives the player's
				// rotation.
				float angle = atan2(pivot_y,pivot_x);
				player.setAngleOffset(angle);

				int[] colorInfo = getCurrentMixedColor();
				int[] halo_color;
				// Never null during play, because makeNewTargetColor always picks at least one
				// colour.
				halo_color = getCurrentTargetColor();
				float cp1x, cp1y, cp2x, cp2y, pointOnLine_x1, pointOnLine_y1, 
				cp3x, cp3y, cp4x, cp4y, pointOnLine_x2, pointOnLine_y2,
				cp5x, cp5y, cp6x, cp6y, pointOnLine_x3, pointOnLine_y3,
				cp7x, cp7y, cp8x, cp8y, pointOnLine_x4, pointOnLine_y4,
				cp9x, cp9y, cp10x, cp10y, t;

				noFill();
				//halo
				cp1x = random(min(orb_x, player_x), max(orb_x, player_x)); 
				cp1y = random(min(orb_y, player_y), max(orb_y, player_y)); 
				cp2x = random(min(orb_x, player_x), max(orb_x, player_x)); 
				cp2y = random(min(orb_y, player_y), max(orb_y, player_y)); 
				stroke(halo_color[0], halo_color[1], halo_color[2]);
				strokeWeight(4);
				bezier(orb_x, orb_y, cp1x, cp1y, cp2x, cp2y, player_x, player_y);
				//inner
				strokeWeight(2);
				if (colorInfo == null) stroke(0,0,0);
				else
					stroke(colorInfo[0], colorInfo[1], colorInfo[2]);
				bezier(orb_x, orb_y, cp1x, cp1y, cp2x, cp2y, player_x, player_y);


				//second lvl | left
				t = random(0, 1); 
				pointOnLine_x1 = bezierPoint(orb_x, cp1x, cp2x, player_x, t);
				pointOnLine_y1 = bezierPoint(orb_y, cp1y, cp2y, player_y, t);
				pointOnLine_x2 = random(min(orb_x, player_x), max(orb_x, player_x));
				pointOnLine_y2 = random(min(orb_y, player_y), max(orb_y, player_y));
				cp3x = random(min(pointOnLine_x1, pointOnLine_x2), max(pointOnLine_x1, pointOnLine_x2)); 
				cp3y = random(min(pointOnLine_y1, pointOnLine_y2), max(pointOnLine_y1, pointOnLine_y2)); 
				cp4x = random(min(pointOnLine_x1, pointOnLine_x2), max(pointOnLine_x1, pointOnLine_x2)); 
				cp4y = random(min(pointOnLine_y1, pointOnLine_y2), max(pointOnLine_y1, pointOnLine_y2)); 
				stroke(halo_color[0], halo_color[1], halo_color[2]);
				strokeWeight(4);
				bezier(pointOnLine_x1, pointOnLine_y1, cp3x, cp3y, cp4x, cp4y, pointOnLine_x2, pointOnLine_y2);
				//inner
				strokeWeight(2);
				if (colorInfo == null) stroke(0,0,0);
				else
					stroke(colorInfo[0], colorInfo[1], colorInfo[2]);
				bezier(pointOnLine_x1, pointOnLine_y1, cp3x, cp3y, cp4x, cp4y, pointOnLine_x2, pointOnLine_y2);

				//third lvl | left
				random(0, 1); 
				t = random(0, 1); 
				pointOnLine_x3 = bezierPoint(pointOnLine_x1, cp3x, cp4x, pointOnLine_x2, t);
				pointOnLine_y3 = bezierPoint(pointOnLine_y1, cp3y, cp4y, pointOnLine_y2, t);
				pointOnLine_x4 = random(min(pointOnLine_x2, pointOnLine_x1), max(pointOnLine_x2, pointOnLine_x1)); 
				pointOnLine_y4 = random(min(pointOnLine_y2, pointOnLine_y1), max(pointOnLine_y2, pointOnLine_y1)); 
				cp5x = random(min(pointOnLine_x3, pointOnLine_x4), max(pointOnLine_x3, pointOnLine_x4)); 
				cp5y = random(min(pointOnLine_y3, pointOnLine_y4), max(pointOnLine_y3, pointOnLine_y4)); 
				cp6x = random(min(pointOnLine_x3, pointOnLine_x4), max(pointOnLine_x3, pointOnLine_x4)); 
				cp6y = random(min(pointOnLine_y3, pointOnLine_y4), max(pointOnLine_y3, pointOnLine_y4)); 
				stroke(halo_color[0], halo_color[1], halo_color[2]);
				strokeWeight(4);
				bezier(pointOnLine_x3, pointOnLine_y3, cp5x, cp5y, cp6x, cp6y, pointOnLine_x4, pointOnLine_y4);
				//inner
				strokeWeight(2);
				if (colorInfo == null) stroke(0,0,0);
				else
					stroke(colorInfo[0], colorInfo[1], colorInfo[2]);
				bezier(pointOnLine_x3, pointOnLine_y3, cp5x, cp5y, cp6x, cp6y, pointOnLine_x4, pointOnLine_y4);

				//second lvl Right
				pointOnLine_x1 = bezierPoint(orb_x, cp1x, cp2x, player_x, t);
				pointOnLine_y1 = bezierPoint(orb_y, cp1y, cp2y, player_y, t);
				pointOnLine_x2 = random(min(orb_x, player_x), max(orb_x, player_x));
				pointOnLine_y2 = random(min(orb_y, player_y), max(orb_y, player_y));
				cp7x = random(min(pointOnLine_x1, pointOnLine_x2), max(pointOnLine_x1, pointOnLine_x2)); 
				cp7y = random(min(pointOnLine_y1, pointOnLine_y2), max(pointOnLine_y1, pointOnLine_y2)); 
				cp8x = random(min(pointOnLine_x1, pointOnLine_x2), max(pointOnLine_x1, pointOnLine_x2)); 
				cp8y = random(min(pointOnLine_y1, pointOnLine_y2), max(pointOnLine_y1, pointOnLine_y2)); 
				stroke(halo_color[0], halo_color[1], halo_color[2]);
				strokeWeight(4);
				bezier(pointOnLine_x1, pointOnLine_y1, cp7x, cp7y, cp8x, cp8y, pointOnLine_x2, pointOnLine_y2);
				//inner
				strokeWeight(2);
				if (colorInfo == null) stroke(0,0,0);
				else
					stroke(colorInfo[0], colorInfo[1], colorInfo[2]);
				bezier(pointOnLine_x1, pointOnLine_y1, cp7x, cp7y, cp8x, cp8y, pointOnLine_x2, pointOnLine_y2);

				//third lvl Right
				t = random(0, 1); 
				pointOnLine_x3 = bezierPoint(pointOnLine_x1, cp7x, cp8x, pointOnLine_x2, t);
				pointOnLine_y3 = bezierPoint(pointOnLine_y1, cp7y, cp8y, pointOnLine_y2, t);
				pointOnLine_x4 = random(min(pointOnLine_x2, pointOnLine_x1), max(pointOnLine_x2, pointOnLine_x1)); 
				pointOnLine_y4 = random(min(pointOnLine_y2, pointOnLine_y1), max(pointOnLine_y2, pointOnLine_y1)); 
				cp9x = random(min(pointOnLine_x3, pointOnLine_x4), max(pointOnLine_x3, pointOnLine_x4)); 
				cp9y = random(min(pointOnLine_y3, pointOnLine_y4), max(pointOnLine_y3, pointOnLine_y4)); 
				cp10x = random(min(pointOnLine_x3, pointOnLine_x4), max(pointOnLine_x3, pointOnLine_x4)); 
				cp10y = random(min(pointOnLine_y3, pointOnLine_y4), max(pointOnLine_y3, pointOnLine_y4)); 
				stroke(halo_color[0], halo_color[1], halo_color[2]);
				strokeWeight(4);
				bezier(pointOnLine_x3, pointOnLine_y3, cp9x, cp9y, cp10x, cp10y, pointOnLine_x4, pointOnLine_y4);
				//inner
				strokeWeight(2);
				if (colorInfo == null) stroke(0,0,0);
				else
					stroke(colorInfo[0], colorInfo[1], colorInfo[2]);
				bezier(pointOnLine_x3, pointOnLine_y3, cp9x, cp9y, cp10x, cp10y, pointOnLine_x4, pointOnLine_y4);

				if (lockonHitbox != null)
				{
					// Grapple end location sprite.
					noFill();
					// The lock marker is re-centred on the ball each frame so it follows the
					// target.
					lockonHitbox.move(orb_x-10,orb_y-10);
					lockonHitbox.setColorValues(255,0,0);
					lockonHitbox.draw();
					line(lockonHitbox.getX()-10,
							lockonHitbox.getY()+lockonHitbox.getHeight()/2,
							lockonHitbox.getX()+lockonHitbox.getWidth()+10,
							lockonHitbox.getY()+lockonHitbox.getHeight()/2);
					line(lockonHitbox.getX()+lockonHitbox.getWidth()/2,
							lockonHitbox.getY()-10,
							lockonHitbox.getX()+lockonHitbox.getWidth()/2,
							lockonHitbox.getY()+lockonHitbox.getHeight()+10);
					stroke(255,0,0);
					fill(255,0,0);
					textFont(techyFont,10);
					textAlign(LEFT,CENTER);
					text("TARGET\nLOCKED",
							lockonHitbox.getX()+lockonHitbox.getWidth()+20,
							lockonHitbox.getY()+lockonHitbox.getHeight()/2);
				}
				// The pull grows with distance and is weaker on y. A ball 300 to the right and 150
				// below adds 1.5 to xVel and 0.5 to yVel per frame, then setVelocity clamps the
				// player to 10 per axis.
				if(pivot_x > pivot_y)
					player.setVelocity(player.getXVel()+pivot_x/200, player.getYVel()+pivot_y/300);
				else
					player.setVelocity(player.getXVel()+pivot_x/200, player.getYVel()+pivot_y/300);
			}
		}
		
		
		public void releaseAnchor()
		{
			// Called on mouse release; the caller clears the anchored flag itself.
			hookedOnSomething = false;
			targetBall = null;
			lockonHitbox = null;
		}
		
		
		public boolean isHookedOnSomething()	{ return hookedOnSomething;	}
		
		
		/**
		 * Draw an image from a sprite at the specified coordinates on the screen.
		 * @param s				Sprite to be drawn.
		 * @param currentFrame	Current frame number within background.
		 */
		private void drawSystemImage(Sprite s, int currentFrame) {}
		
		
		private void updateGameObjects()
		{
			/*
			 * Update and draw objects in the world.
			 */
			for (int i = 0; i < objectsInWorld; i++)
			{
				// Every object is updated before any is drawn, so the frame shows positions after
				// all moves.
				world[i].update();
			}
			for (int i = 0; i < objectsInWorld; i++)
			{
				world[i].draw();
			}
			
			/*
			 * Update and draw explosion when it appears.
			 */
			if (nova != null)
			{
				// Only the latest nova is kept; a new match replaces it.
				nova.update();
				nova.draw();
			}
			/*
			 *  Draw point blocks that fade away.
			 *  Special case removePointBlock(block) allows each block to
			 *  delete itself from the vector when it is finished.
			 *  The loop runs from the end, so a removal skips no block.
			 */
			for (int i = pointBlocks.size()-1; i >= 0; i--)
			{
				((PointBlock)pointBlocks.get(i)).draw();
				if(Debug)
					println("Printed point block "+i+".");
			}
		}
		
		
		public void playerHitBall(Player player, Ball ball)
		{
			// Cannot hit anything while invincible, or hit ball that is already cracked.
			if (this.player.isInvincible() || ball.isCracked())		return;
			
			hitColor(ball,ball.getColorID());
			// The hit ball is sent elsewhere by explode, so the same contact does not repeat on
			// the next frame.
			ball.explode(player);
		}
		
		
		public void aBallExploded(Ball ball)
		{
			// The grapple and anchor drop when the target respawns, so the player is not pulled to
			// its new spot. The mouse must be pressed again to lock on, since mouseDragged only
			// moves an existing anchor.
			if (ball == targetBall)
			{
				targetBall = null;
				hookedOnSomething = false;
				anchored = false;
			}
		}
		
		
		public void hitColor(Ball ball,int colorID)
		{
			/*
			 * Update color states, as well as target information for missed colors.
			 */
			// Update "my" color variables.
			switch (colorID)
			{
			case YELLOW:
				// Each hit toggles that colour. It counts as correct only if the colour still had
				// to change and nothing has been missed since the target was set. Otherwise it
				// scores 10 and resets the multiplier to 1.
				yellowState = !yellowState;
				if (mustHitYellow && !missed)
					correctTarget(ball);
				else
					wrongTarget(ball);
				mustHitYellow = false;
				break;
			case RED:
				redState = !redState;
				if (mustHitRed && !missed)
					correctTarget(ball);
				else
					wrongTarget(ball);
				mustHitRed = false;
				break;
			case BLUE:
				blueState = !blueState;
				if (mustHitBlue && !missed)
					correctTarget(ball);
				else
					wrongTarget(ball);
				mustHitBlue = false;
				break;
			}			
			
			/*
			 * If matched target, create new color and explosion.
			 */
			if (redState == redTarget && yellowState == yellowTarget && blueState == blueTarget)
			{
				// Example: the target is red and blue, nothing is on and the multiplier is 1.
				// Hitting red then blue scores 50 and 50. The match raises the multiplier to 2 and
				// adds 200. Each ball the blast cracks then adds 100, because the nova is built
				// after the increase.
				if (missed)
				{
					multiplier = 1;
					triggerSFX(BLEND_SFX);
				}
				else
				{
					multiplier++;
					triggerSFX(BLENDPERFECT_SFX);
				}
				matchedTarget(ball);
				// The mixed colour cannot be null here, because the state equals a target that
				// always has at least one colour.
				nova = new SuperNova(player.getX(),player.getY(),getCurrentMixedColor(),multiplier,playingField,this);
				makeNewTargetColor();
			}
			
			drawHUD();
		}
		
		private void matchedTarget(Ball ball)
		{
			score += multiplier*100;
			addPointBlock(ball.getX()+15, ball.getY()-15, ball.getColorID(), 100);			
		}
		
		
		public void crackedBall(Ball ball)
		{
			score += multiplier*50;
			addPointBlock(ball.getX(), ball.getY(), ball.getColorID(), 50);
		}
		
		
		private void correctTarget(Ball ball)
		{
			score += multiplier*50;
			addPointBlock(ball.getX()-15, ball.getY()-15, ball.getColorID(), 50);
		}
		
		private void wrongTarget(Ball ball)
		{
			missed = true;
			multiplier = 1;
			score += multiplier*10;
			addPointBlock(ball.getX()-15, ball.getY()+15, ball.getColorID(), 10);	
		}
		
		
		private void addPointBlock(float x, float y, int colorID, int moveScore)
		{
			pointBlocks.add(new PointBlock(x,y,colorID,moveScore,multiplier,this));	
		}
		
		
		public void removePointBlock(PointBlock block)
		{
			pointBlocks.removeElement(block);
		}
		
		
		public boolean getColorState(int colorID)
		{
			switch (colorID)
			{
			case RED:
				return redState;
			case BLUE:
				return blueState;
			case YELLOW:
				return yellowState; 
			default:
				return false;
			}			
		}
		
		
		private void updateClock()
		{
			// The high score follows the score live during play. newGame never resets it, so it
			// lasts for the session.
			if (score > highScore)
			{
				newHighScore = true;
				highScore = score;
			}
				
			// Check if seconds variable has been weirdly set to value 60 or higher.
			if (secondsLeft >= 60)
			{
				int minutesExtra = secondsLeft/60;
				minutesLeft += minutesExtra;
				secondsLeft -= minutesExtra*60;
			}
			// A second is 30 frames, and none pass while the player is invincible. The game ends
			// on the tick after 0:00, so from 3:00 it lasts 181 ticks.
			if (!player.isInvincible() && --framesUntilNextSecond == 0)
			{
				// Check if timer has hit zero, end game if so.
				if (secondsLeft == 0)
				{
					// Check if all minutes have run out, and if so, end the game.
					if (minutesLeft == 0)
					{
						gameOver = true;
						playMusicTrack(endGameMusic,false);
					}
					// Otherwise take off a minute and go back to 59 seconds.
					else
					{
						minutesLeft--;
						secondsLeft = 59;
					}
				}
				else
					secondsLeft--;
				framesUntilNextSecond = FRAMES_PER_SECOND;
			}	
		}
		
		
		public void printScoreBoard()
		{
			fill(0,230,70);
			textFont(techyFont,35);
			textAlign(LEFT,CENTER);
			text("Time: "+minutesLeft+":"+(secondsLeft<10 ? "0" : "")+secondsLeft,329,8,685,50);
			text("TOP:  "+highScore,494,8,675,50);
			textAlign(LEFT,CENTER);
			text("Score: "+multiplier+"x  "+score,714,8,700,50);
			// The banner latches: once the score equals 13370 it stays until newGame clears
			// leetScore.
			if (score == 13370 || leetScore)
			{
				leetScore = true;
				fill(random(255),random(255),random(255));
				textFont(pauseFont,100);
				textAlign(CENTER,CENTER);
				text("L337\n|-|4><0rZ\nScore!",HOFFSET,VOFFSET,FIELD_SIZE,FIELD_SIZE);
			}
			
		}
		
		
		private void newGame(int level)
		{
			gameOver = false;
			gameIsInProgress = true;
			hookedOnSomething = false;
			leetScore = false;
			newHighScore = false;
			pause = false;
			nova = null;
			lockonHitbox = null;
			pipes = new PaintPipes(this);
			pointBlocks = new Vector();
			minutesLeft = 3;
			secondsLeft = 0;
			endingTextTime = ENDING_TEXT_TIME;
			multiplier = 1;
			score = 0;
			framesUntilNextSecond = FRAMES_PER_SECOND;
			yellowState = false;
			blueState = false;
			redState = false;
			blueTarget = false;
			yellowTarget = false;
			redTarget = false;
			objectsInWorld = 0;
			// The world holds 100 entries. Balls fill the first slots and the player goes last, so
			// each frame every ball moves before the player.
			world = new BaseObject[100];			
			playingField = new DefaultField(HOFFSET,VOFFSET,FIELD_SIZE,FIELD_SIZE,this);
			balls = playingField.serveBalls();
			
			for (int ballIndex = 0; ballIndex < balls.length; ballIndex++)
			{
				world[objectsInWorld] = balls[ballIndex];
				objectsInWorld++;
			}
			// Player starts in the middle of the field.
			world[objectsInWorld] = player = new Player(HOFFSET+FIELD_SIZE/2,VOFFSET+FIELD_SIZE/2,playingField,this);	
			objectsInWorld++;

			
			loopMusicTrack(backgroundMusic);
			// The target is picked after all states are cleared, so the must-hit flags mark every
			// colour in the first target.
			makeNewTargetColor();
		}
		
		
		public void startNewGame()
		{
			newGame(0);
		}
		
		
		public void endGame()
		{
			if (currentMusicTrack != null)
				currentMusicTrack.pause();
			gameIsInProgress = false;
			loopMusicTrack(titleMusic);
		}
		
		
		private void makeNewTargetColor()
		{
			boolean red;
			boolean yellow;
			boolean blue;
			do
			{
				// Each colour is on with even odds. The loop rejects the all-off result and a
				// repeat of the current target, so the new target is any other non-empty
				// combination with equal chance: one of six during play, or one of seven at the
				// start of a game, when the target is all off.
				switch(PApplet.parseInt(random(2)))
				{
					case 0: red = true; break;
					default: red = false; break;
				}
				switch(PApplet.parseInt(random(2)))
				{
					case 0: yellow = true; break;
					default: yellow = false; break;
				}
				switch(PApplet.parseInt(random(2)))
				{
					case 0: blue = true; break;
					default: blue = false; break;
				}
			} while ((red == redTarget && yellow == yellowTarget && blue == blueTarget)
					|| (!red && !yellow && !blue));

			redTarget = red;
			yellowTarget = yellow;
			blueTarget = blue;
			
			// A must-hit flag marks a colour whose state has to be toggled to reach the new
			// target. hitColor clears it after the first hit of that colour, so a second hit of
			// the same colour scores as a miss.
			if (redTarget != redState)
				mustHitRed = true;
			else
				mustHitRed = false;
			
			if (blueTarget != blueState)
				mustHitBlue = true;
			else
				mustHitBlue = false;
			
			if (yellowTarget != yellowState)
				mustHitYellow = true;
			else
				mustHitYellow = false;
			
			// Clearing missed lets a perfect run start over for each new target. Any wrong hit
			// before the match resets the multiplier.
			missed = false;
			
			if(Debug)
			{
				String console = 
					"\nColor Info:\nMy Color: R = "+redState+", B = "+blueState+", Y = "+yellowState + "\n"+
					"New Color: R = "+redTarget+", B = "+blueTarget+", Y = "+yellowTarget +
					"\nMust Hit: R = "+mustHitRed+", B = "+mustHitBlue+", Y = "+mustHitYellow;
				
				println(console);
			}
		}
		
		
		public BaseObject[] getWorld()				{ return world;				}
		public int getObjectsInWorld()				{ return objectsInWorld;	}
		public Ball[] getBalls()					{ return balls;				}
		public Player getPlayer()					{ return player;			}
		
		public void getColorStateVariables(boolean[] colorArray)
		{
			colorArray[PaintPipes.RED_STATE] = redState;
			colorArray[PaintPipes.BLUE_STATE] = blueState;
			colorArray[PaintPipes.YELLOW_STATE] = yellowState;
			colorArray[PaintPipes.RED_TARGET] = redTarget;
			colorArray[PaintPipes.BLUE_TARGET] = blueTarget;
			colorArray[PaintPipes.YELLOW_TARGET] = yellowTarget;
			// These flags are recomputed as "state differs from target" rather than read from
			// mustHitRed and the others. A pipe therefore keeps flashing while its colour still
			// needs toggling, even after a miss has spent the must-hit flag.
			colorArray[PaintPipes.MUST_HIT_RED] = redState != redTarget;
			colorArray[PaintPipes.MUST_HIT_BLUE] = blueState != blueTarget;
			colorArray[PaintPipes.MUST_HIT_YELLOW] = yellowState != yellowTarget;
		}	
		
		
		/**
		 * Only slots 1, 2, 3 and 6 of the ten are loaded. An empty slot plays nothing, and an ID
		 * of 10 or more is out of range.
		 */
		public void triggerSFX(int sfxID)
		{
			if (playSoundEffects && soundEffects[sfxID] != null)
				soundEffects[sfxID].trigger();
		}
		
		
		public void loopMusicTrack(AudioPlayer loopTrack)	{ playMusicTrack(loopTrack,true);	}
		
		
		public void playMusicTrack(AudioPlayer track, boolean loop)
		{
			// The old track is rewound so it starts from the beginning next time. With music off,
			// the new track is stored but not started, and toggleMusic starts it later.
			if (currentMusicTrack != null)
			{
				currentMusicTrack.pause();
				currentMusicTrack.rewind();
			}
			
			currentMusicTrack = track;
			if (playMusic)
			{
				if (loop)
					currentMusicTrack.loop();
				else
					currentMusicTrack.play();
			}
		}
		
		
		public void pauseMusicTrack()
		{
			if (currentMusicTrack != null)		currentMusicTrack.pause();
		}
		
		
		public void toggleMusic()
		{
			// playMusic flips only when a track exists. The constructor starts the title music, so
			// one always exists after construction.
			if (currentMusicTrack != null)
			{
				playMusic = !playMusic;
				if (playMusic)		currentMusicTrack.loop();
				else				currentMusicTrack.pause();
			}
		}
		
		
		public int getHighScore()	{ return highScore;	}
		
		
		/**
		 *  Placeholder for loading image files needed for the game.
		 */
		private void loadImages() {}
		
		
		private void loadMusic()
		{
			titleMusic = minim.loadFile(musicFilepath+"/title.wav");	
			backgroundMusic = minim.loadFile(musicFilepath+"/BlenderBotMusic.wav");
			// The end-game track is the same file as the perfect-blend sample, loaded here as a
			// player.
			endGameMusic = minim.loadFile(soundEffectsFilepath+"/perfect blend.wav",2048);
		}
		
		
		private void loadSoundEffects()
		{
			soundEffects = new AudioSample[10];
			soundEffects[BOUNCE2_SFX] = bounce2_SFX = minim.loadSample(soundEffectsFilepath+"/bounce2.wav",2048);
			soundEffects[BLEND_SFX] = blend_SFX = minim.loadSample(soundEffectsFilepath+"/blend.wav",2048);
			soundEffects[BLENDPERFECT_SFX] = blendPerfect_SFX = minim.loadSample(soundEffectsFilepath+"/perfect blend.wav",2048);
			soundEffects[6] = suicide_SFX = minim.loadSample(soundEffectsFilepath+"/suicide.wav",2048);
		}

		
		
		private void closeMusic()
		{
			if (Debug)		println("Closing old music tracks.");
			
			backgroundMusic.close();
		}
		
		/*
		 * Screen info.
		 */
		private int PUSH_START_X = 0;
		private int PUSH_START_Y;
		private int PUSH_START_W;
		private int PUSH_START_H;
		
		/*
		 * To keep track of where we are in the game.
		 */
		private int gameState;
		
		/*
		 * Keeping count of how many moving world objects are in the world.
		 */
		private int objectsInWorld;
		
		/*
		 * Color matching state.
		 */
		private int deadTime;
		private boolean hookedOnSomething;
		private boolean redState, blueState, yellowState;
		private boolean redTarget, blueTarget, yellowTarget;
		private boolean mustHitRed, mustHitBlue, mustHitYellow;
		private boolean missed;
		private boolean gameOver;

		/*
		 * Victory message.
		 */
		private String victoryMessage;

		/*
		 * Arrays of generalized objects in the world.
		 */
		private BaseObject[] world;
		private Ball[] balls;
		
		/*
		 * Ball currently grappled.
		 */
		private Ball targetBall;
		/**
		 * Current color match explosion.
		 */
		private SuperNova nova;
		private HitBox lockonHitbox;
		private PaintPipes pipes;
		private Field playingField;
		private Player player;
		private TitleScreens splashScreen;
		
		private Vector pointBlocks;
		private int multiplier;
		private int score;
		private int highScore;
		private boolean leetScore;
		private boolean newHighScore;
		
		/*
		 * Music.
		 */
		private AudioPlayer titleMusic;
		private AudioPlayer backgroundMusic;
		private AudioPlayer creditsMusic;
		private AudioPlayer currentMusicTrack;
		private AudioPlayer endGameMusic;
		
		private AudioSample bounce1_SFX;
		private AudioSample bounce2_SFX;
		private AudioSample blend_SFX;
		private AudioSample blendPerfect_SFX;
		private AudioSample suicide_SFX;
		private AudioSample[] soundEffects;		
						
		/*
		 * Constants.
		 */
		private static final float HOFFSET = 314;
		private static final float VOFFSET = 58;
		private static final float BUFFER = 50;
		private static final int FIELD_SIZE = 700;
		private static final int SPLASH_SCREEN = 0;
		private static final int TITLE_SCREEN = 1;
		private static final int GAME = 2;
		private static final int GAME_OVER = 3;
		private static final int CREDITS = 4;
		private static final int ENDING_TEXT_TIME = 5*FRAMES_PER_SECOND;
		private static final int SPLASH_SCREEN_DELAY = 4*FRAMES_PER_SECOND;
		private static final int VICTORY_SCREEN_DELAY = 3*FRAMES_PER_SECOND;
		private static final int CREDITS_SCREEN_DELAY = 3*FRAMES_PER_SECOND;
	}
/****************************************************************************
END MAIN CLASS
 ****************************************************************************/
	
	
	
/****************************************************************************
Game Constants
Tweak and balance here.
 ****************************************************************************/
	/*
	 * Player object constants.
	 */
	private static PImage[] robo_images = null;
	private static PImage[] bot_images = null;
	private final float PLAYER_RADIUS = 20;
	private final float PLAYER_WIDTH = 2*PLAYER_RADIUS;
	private final float PLAYER_HEIGHT = 2*PLAYER_RADIUS;
	private final float PLAYER_WIDTH_SLIM_ROBOT = 35;
	private final float PLAYER_HEIGHT_SLIM_ROBOT = 35;
	private final float PLAYER_HITBOX_OFFSET = 0;
	private final float PLAYER_HITBOX_SIZE = 2*PLAYER_RADIUS;
	private final float PLAYER_EXPLOSION_HITBOX_OFFSET = -150;
	private final float PLAYER_EXPLOSION_HITBOX_SIZE = 340;

/****************************************************************************
END GAME CONSTANTS
 ****************************************************************************/
	
	
	
/****************************************************************************
SPRITE CLASS
 ****************************************************************************/
	
	public class Sprite
	{
		PImage[] animFrames;
		boolean loop;
		boolean loopBackwards;
		boolean goingBackwards;
		int fps;
		int updateTime;
		int nextUpdateTime;
		int totalGameFrames;
		int startingFrame;
		int nextFrame;
		int lastFrame;
		int deadFrame;

		public Sprite(PImage[] animFrames, boolean loop, boolean loopBackwards, int fps, int startingFrame)
		{
			this.animFrames = animFrames;
			this.loop = loop;
			lastFrame = animFrames.length-1;
			totalGameFrames = 0;
			this.fps = fps;
			this.startingFrame = startingFrame;
			nextFrame = startingFrame;
			goingBackwards = false;
			this.loopBackwards = loopBackwards;
			
			if (fps > 0)
			{
				// This is game frames per image, by integer division and at least 1: fps 5 gives
				// 6, fps 4 gives 7 and fps 60 gives 1. Zero or negative fps gives -1, which
				// resetDeadFrame turns into a still of frame 0.
				updateTime = nextUpdateTime = FRAMES_PER_SECOND/fps;
				if (updateTime == 0)
					updateTime = nextUpdateTime = 1;
			}
			else
				updateTime = -1;
			
			resetDeadFrame();
		}
		
		/**
		 * getImg advances the animation on each call and ignores its argument. A sprite must
		 * therefore be fetched once per drawn frame; a second fetch in the same frame speeds it
		 * up. Player.draw skips drawMe on blink frames, which holds its animation still for those
		 * frames.
		 */
		public PImage getImg(int currentGameFrame)
		{
			if (deadFrame != -1)
				return animFrames[deadFrame];
			
			if (--updateTime == 0)
			{
				updateTime = nextUpdateTime;
				if (goingBackwards)
					nextFrame--;
				else
					nextFrame++;
			}

			if (nextFrame > lastFrame)
			{
				// In ping-pong mode the end frame is stepped back onto, not past, so the last
				// frame and later frame 0 are each shown for two periods. For six images the order
				// is 0 to 5, 5, 4 down to 0, 0, 1 and so on. Going below 0 turns around only when
				// loop is set; otherwise the sprite stops on frame 0.
				if (loopBackwards)
				{
					nextFrame--;
					goingBackwards = true;
				}
				else if (loop)
					nextFrame = 0;
				else
				{
					// A non-looping sprite freezes on its last frame, and animationIsOver reports
					// true until reset().
					deadFrame = lastFrame;
					return animFrames[deadFrame];
				}
			}
			if (nextFrame < 0)
			{
				if (loop)
				{
					nextFrame = 0;
					goingBackwards = false;
				}
				else
				{
					deadFrame = 0;
					return animFrames[deadFrame];
				}
			}
			return animFrames[nextFrame];
		}
		
		public void reset()
		{
			updateTime = nextUpdateTime;
			// reset() restarts at startingFrame and clears a frozen end frame. Sprites with fps 0
			// or less stay fixed on frame 0.
			nextFrame = startingFrame;
			goingBackwards = false;
			resetDeadFrame();
		}
		
		private void resetDeadFrame()
		{
			if (updateTime <= 0)
				deadFrame = 0;
			else
				deadFrame = -1;
		}
		
		public boolean animationIsOver()
		{
			if (deadFrame != -1)
				return true;
			return false;
		}
	}
	
/****************************************************************************
END SPRITE CLASS
 ****************************************************************************/
	
	
	public static void main(String[] args)
	{
		PApplet.main(concat(new String[]{"--bgcolor=#FFFFFF", "BlenderBot"}, args));
	}
}
