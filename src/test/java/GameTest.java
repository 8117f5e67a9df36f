/*
 * Drives a game that Playing has begun through whole frames and checks play as it shows from
 * outside: grappling, thrust, ball motion and bounces, scoring and the supernova, the HUD pixels,
 * the end of the clock, pause, mute, the halo and the robot switch. Each test acts as Processing
 * would, setting mouseX, mouseY or the key fields and calling the handlers, then runs
 * Sketch.frames so the game's own drawing applies the input. Sketch.get and Sketch.set reach
 * private fields by reflection, and Sketch.Triggers replaces one of the game's sound effects to
 * count how often it plays.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import ddf.minim.AudioPlayer;
import org.junit.Test;

import processing.core.PApplet;

/**
 * Play, each case in a game begun from the title screen.
 */
public class GameTest extends Playing
{
	/** Sends the ball into the right border for a frame. */
	void bounceOffTheRight(BlenderBot.Ball ball) throws Exception
	{
		// Moving right at 5 per frame from x 990, the ball reaches the right border in the next
		// frame, so the field puts it back inside and reverses it.
		ball.moveMe(990, 300);
		ball.setVelocity(5, 1);
		Sketch.frames(bot, 1);
	}

	@Test
	public void grappleLocksOnPullsAndLetsGo() throws Exception
	{
		// The player starts near (664, 408), so a ball at (500, 408) lies level with it and to its
		// left; hooking it should pull the player left, below x 664.
		BlenderBot.Ball target = balls[0];
		target.moveMe(500, 408);
		bot.mouseX = 500;
		bot.mouseY = 408;
		bot.mousePressed();
		Sketch.frames(bot, 1);
		assertTrue(game.isHookedOnSomething());
		Sketch.frames(bot, 5);
		assertTrue(player.getXVel() < -1);
		assertTrue(player.getX() < 664);
		// Releasing lets go inside the handler itself, with no frame drawn, so both the hook and
		// the anchored flag are already clear.
		bot.mouseReleased();
		assertFalse(game.isHookedOnSomething());
		assertFalse(bot.anchored);

		// Dragging onto a ball locks on; the target exploding when the player reaches it lets go.
		bot.mouseX = 900;
		bot.mouseY = 600;
		// Pressing on empty space at (900, 600) hooks nothing, even after a frame.
		bot.mousePressed();
		Sketch.frames(bot, 1);
		assertFalse(game.isHookedOnSomething());
		bot.mouseX = (int)target.getX();
		bot.mouseY = (int)target.getY();
		// Dragging onto the ball is enough to lock on, without a new press.
		bot.mouseDragged();
		Sketch.frames(bot, 1);
		assertTrue(game.isHookedOnSomething());
		// Allows up to 100 frames for the pull to bring the player to the ball; the loop stops as
		// soon as the hook lets go.
		for (int i = 0; i < 100 && game.isHookedOnSomething(); i++)
			Sketch.frames(bot, 1);
		assertFalse(game.isHookedOnSomething());
		assertFalse(bot.anchored);
		// The exploded target has respawned clear of the player.
		assertFalse(target.collide(player.getExplosionHitBox()));
	}

	@Test
	public void keysThrustOnlyWhileLockedOn() throws Exception
	{
		// Without a hook, holding d for five frames leaves the player still.
		Sketch.key(bot, 'd', 0, true);
		Sketch.frames(bot, 5);
		assertEquals(0, player.getXVel(), 0.01);
		Sketch.key(bot, 'd', 0, false);

		// The ball is put straight below the player so the press hooks it; the sideways thrust is
		// then checked while locked on.
		balls[0].moveMe(player.getX(), 700);
		bot.mouseX = (int)player.getX();
		bot.mouseY = 700;
		bot.mousePressed();
		Sketch.frames(bot, 1);
		Sketch.key(bot, 'd', 0, true);
		Sketch.frames(bot, 5);
		assertTrue(player.getXVel() > 1.5);
		Sketch.key(bot, 'd', 0, false);
		// The left arrow arrives as the CODED key with keyCode LEFT; ten frames of it must turn
		// the rightward velocity below -1.5.
		Sketch.key(bot, (char)PApplet.CODED, PApplet.LEFT, true);
		Sketch.frames(bot, 10);
		assertTrue(player.getXVel() < -1.5);
		Sketch.key(bot, (char)PApplet.CODED, PApplet.LEFT, false);

		// Unlocked, the drift dies away.
		bot.mouseReleased();
		// A hundred frames unhooked let the drift fall to within 0.1 of zero.
		Sketch.frames(bot, 100);
		assertEquals(0, player.getXVel(), 0.1);
	}

	@Test
	public void ballsMoveBounceOffBordersAndPushOffEachOther() throws Exception
	{
		// Counts the sample at index 1 of soundEffects, which plays for bounces.
		Sketch.Triggers bounce = new Sketch.Triggers(game, 1);
		BlenderBot.Ball a = balls[0], b = balls[1];
		bounceOffTheRight(a);
		// 990 plus 5 passes the border, so the field puts the ball back at 994 and reverses it; y
		// only moves by its velocity of 1, from 300 to 301.
		assertEquals(994, a.getX(), 0.01);
		assertEquals(301, a.getY(), 0.01);
		assertEquals(-5, a.getXVel(), 0.01);
		assertEquals(1, bounce.count);

		// Two balls 30 apart close in at 1 per frame each; after one frame each must be moving
		// away from the other.
		a.moveMe(500, 600);
		b.moveMe(530, 600);
		a.setVelocity(1, 0);
		b.setVelocity(-1, 0);
		Sketch.frames(bot, 1);
		assertTrue(a.getXVel() < 0);
		assertTrue(b.getXVel() > 0);
	}

	@Test
	public void hittingABallTogglesItsColourAndScores() throws Exception
	{
		target(true, true, false);
		// The score for a needed colour is scaled by the multiplier: 50 × 2 gives the 100 below.
		Sketch.set(game, "multiplier", 2);
		BlenderBot.Ball red = ball(BlenderBot.RED);
		hit(red);
		assertTrue(game.getColorState(BlenderBot.RED));
		assertEquals(100, score());
		assertFalse(red.collide(player.getExplosionHitBox()));
		Vector blocks = (Vector)Sketch.get(game, "pointBlocks");
		assertEquals(1, blocks.size());

		// Yellow is not in the target, so the hit is a miss: 10 points, for 110 in total, and the
		// multiplier falls back to 1.
		hit(ball(BlenderBot.YELLOW));
		assertTrue(game.getColorState(BlenderBot.YELLOW));
		assertEquals(110, score());
		assertEquals(1, multiplier());
		// After 52 frames the point blocks have expired and the list is empty.
		Sketch.frames(bot, 52);
		assertEquals(0, blocks.size());
	}

	@Test
	public void matchingTheTargetSetsOffASupernova() throws Exception
	{
		// Index 3 of soundEffects is the sample played for a perfect match.
		Sketch.Triggers perfect = new Sketch.Triggers(game, 3);
		target(true, true, false);
		// These two balls sit 100 away from the player's starting spot, within reach of the blast,
		// while ball 0 stays parked at the top.
		balls[6].moveMe(664, 508);
		balls[7].moveMe(564, 408);
		BlenderBot.Ball red = ball(BlenderBot.RED);
		hit(red);
		// Back out of the blast's reach from wherever it respawned.
		park(red, 0);
		hit(ball(BlenderBot.BLUE));
		assertEquals(2, multiplier());
		// 50 and 50 for the hits, 200 for the match, 100 for each ball cracked: the two near the
		// player and the one just hit.
		assertEquals(600, score());
		assertTrue(balls[6].isCracked());
		assertTrue(balls[7].isCracked());
		assertFalse(balls[0].isCracked());
		assertEquals(1, perfect.count);
		boolean[] state = colours();
		// The match draws a new target, which is no longer red and blue without yellow.
		assertFalse(state[3] && state[4] && !state[5]);

		// Thirty frames later the cracked balls are whole again and have respawned clear of the
		// player.
		Sketch.frames(bot, 30);
		assertFalse(balls[6].isCracked());
		assertFalse(balls[6].collide(player.getExplosionHitBox()));
	}

	@Test
	public void hudLightsAndFlashesThePipesAndShowsTheSwatchesAndScores() throws Exception
	{
		target(true, true, false);
		hit(ball(BlenderBot.RED));
		int seenDark = 0, seenLit = 0;
		for (int i = 0; i < 20; i++)
		{
			Sketch.frames(bot, 1);
			assertEquals(bot.color(255, 0, 0), bot.get(120, 165));
			assertEquals(bot.color(166), bot.get(265, 170));
			int blue = bot.get(190, 150);
			// Blue is the part of the target not yet hit, so across 20 frames its pipe must show
			// both dark blue and grey.
			if (blue == bot.color(0, 0, 190))
				seenDark++;
			else if (blue == bot.color(166))
				seenLit++;
		}
		assertTrue(seenDark > 0 && seenLit > 0);
		assertEquals(bot.color(255, 0, 0), bot.get(200, 375));
		assertEquals(bot.color(180, 80, 200), bot.get(214, 664));
		// The scoreboard's green text across the top.
		int green = 0;
		// Counts pixels in row 33 that are strongly green with little red.
		for (int x = 329; x < 1014; x++)
			if (bot.green(bot.get(x, 33)) > 200 && bot.red(bot.get(x, 33)) < 30)
				green++;
		assertTrue(green > 20);

		Sketch.set(game, "score", 13370);
		Sketch.frames(bot, 1);
		Sketch.set(game, "score", 13380);
		Sketch.frames(bot, 1);
		assertTrue((Boolean)Sketch.get(game, "leetScore"));
	}

	@Test
	public void theClockRunsOutToTheEndingAndTheTitle() throws Exception
	{
		// With the high score at 0, any score from the hit counts as a new high score.
		Sketch.set(game, "highScore", 0);
		hit(ball(BlenderBot.RED));
		int score = score();
		bot.minutesLeft = 0;
		bot.secondsLeft = 1;
		// The first 30 frames run out the last second; the game is over only after 30 more.
		Sketch.frames(bot, 30);
		assertEquals(0, bot.secondsLeft);
		assertFalse((Boolean)Sketch.get(game, "gameOver"));
		Sketch.frames(bot, 30);
		assertTrue((Boolean)Sketch.get(game, "gameOver"));
		assertSame(Sketch.get(game, "endGameMusic"), Sketch.get(game, "currentMusicTrack"));
		assertTrue((Boolean)Sketch.get(game, "newHighScore"));
		// The ending runs through 148 further frames and goes back to the title on the next 2.
		Sketch.frames(bot, 148);
		assertTrue(bot.gameIsInProgress);
		Sketch.frames(bot, 2);
		assertFalse(bot.gameIsInProgress);
		assertEquals(score, game.getHighScore());
		AudioPlayer music = (AudioPlayer)Sketch.get(game, "currentMusicTrack");
		assertSame(Sketch.get(game, "titleMusic"), music);
		assertTrue(Sketch.playing(music));
	}

	@Test
	public void pauseHoldsEverythingAndIgnoresTheMouse() throws Exception
	{
		Sketch.type(bot, 'p');
		assertTrue(bot.pause);
		float x = balls[0].getX();
		int seconds = bot.secondsLeft;
		Sketch.frames(bot, 40);
		bot.mouseX = (int)balls[0].getX();
		bot.mouseY = (int)balls[0].getY();
		bot.mousePressed();
		Sketch.frames(bot, 1);
		assertEquals(x, balls[0].getX(), 0);
		assertEquals(seconds, bot.secondsLeft);
		assertFalse(bot.anchored);
		assertFalse(game.isHookedOnSomething());

		Sketch.type(bot, 'P');
		assertFalse(bot.pause);
		Sketch.frames(bot, 1);
		// Parked balls still drift, since setVelocity raises 0 to 0.3, so a single frame after
		// unpausing moves the ball.
		assertNotEquals(x, balls[0].getX(), 0);
	}

	@Test
	public void muteSilencesMusicAndSoundEffects() throws Exception
	{
		Sketch.Triggers bounce = new Sketch.Triggers(game, 1);
		AudioPlayer music = (AudioPlayer)Sketch.get(game, "backgroundMusic");
		assertTrue(Sketch.playing(music));
		// Once muted, a bounce plays no sound effect either.
		Sketch.type(bot, 'm');
		assertFalse(Sketch.playing(music));
		bounceOffTheRight(balls[0]);
		assertEquals(0, bounce.count);

		Sketch.type(bot, 'M');
		assertTrue(Sketch.playing(music));
		bounceOffTheRight(balls[0]);
		assertEquals(1, bounce.count);
	}

	@Test
	public void haloOutlinesThePlayerInTheTargetColour() throws Exception
	{
		// Yellow alone is the target, so the halo's colour can be read from one pixel.
		target(false, false, true);
		// 17 pixels right of the player's centre the halo covers the robot's plain drawing.
		int x = Math.round(player.getX()) + 17, y = Math.round(player.getY());
		int plain = bot.get(x, y);
		Sketch.type(bot, 'h');
		Sketch.frames(bot, 1);
		assertEquals(bot.color(255, 255, 0), bot.get(x, y));
		Sketch.type(bot, 'H');
		Sketch.frames(bot, 1);
		assertEquals(plain, bot.get(x, y));
	}

	@Test
	public void bSwitchesRobots() throws Exception
	{
		// 20 pixels right of the player's centre the other robot draws white.
		int x = Math.round(player.getX()) + 20, y = Math.round(player.getY());
		int plain = bot.get(x, y);
		Sketch.type(bot, 'b');
		Sketch.frames(bot, 1);
		assertEquals(bot.color(255), bot.get(x, y));
		Sketch.type(bot, 'B');
		Sketch.frames(bot, 1);
		assertEquals(plain, bot.get(x, y));
	}
}
