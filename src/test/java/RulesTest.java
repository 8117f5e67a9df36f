/*
 * Checks the rules that play rests on, mostly by calling the sketch's inner classes directly
 * instead of going through the mouse: hit-box overlap, scoring against what the target still
 * needs, new targets, velocity clamps, border bounces, sprite frame stepping, the clock's minute
 * rollover, where balls respawn and when hits are ignored. Private state is reached through
 * Sketch, and sounds are counted by Sketch.Triggers.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import processing.core.PImage;

/**
 * The rules that play rests on.
 */
public class RulesTest extends Playing
{
	@Test
	public void hitBoxesOverlapOnlyWhenTheyShareArea()
	{
		BlenderBot.HitBox box = bot.new HitBox(0, 0, 10, 10);
		assertTrue(box.hit(bot.new HitBox(5, 5, 10, 10)));
		assertTrue(box.hit(bot.new HitBox(-5, -5, 10, 10)));
		// Boxes that only touch along an edge do not overlap.
		assertFalse(box.hit(bot.new HitBox(10, 0, 10, 10)));
		assertFalse(box.hit(bot.new HitBox(0, 10, 10, 10)));
		assertFalse(box.hit(bot.new HitBox(11, 11, 10, 10)));
		// A box inside another is seen from the outer one only, so collide asks both.
		BlenderBot.HitBox inside = bot.new HitBox(2, 2, 4, 4);
		assertTrue(box.hit(inside));
		assertFalse(inside.hit(box));
		balls[0].moveMe(100, 100);
		// The ball at (100, 100) is found in both directions: against a small box around it and
		// against a large box around it.
		assertTrue(balls[0].collide(bot.new HitBox(95, 95, 10, 10)));
		assertTrue(balls[0].collide(bot.new HitBox(50, 50, 100, 100)));
		assertFalse(balls[0].collide(bot.new HitBox(120, 80, 10, 10)));
	}

	@Test
	public void hitsScoreByWhatTheTargetStillNeeds() throws Exception
	{
		// Index 2 of soundEffects is the plain blend sound.
		Sketch.Triggers blend = new Sketch.Triggers(game, 2);
		target(true, true, false);
		Sketch.set(game, "multiplier", 3);
		BlenderBot.Ball red = ball(BlenderBot.RED);
		// Red is still needed, so it scores 50 × 3 = 150 and the multiplier stays at 3.
		hit(red);
		park(red, 0);
		assertEquals(150, score());
		assertEquals(3, multiplier());

		// A second hit of the same colour is a miss, and so is every hit after it.
		hit(red);
		// The repeat scores only 10 and resets the multiplier to 1.
		park(red, 0);
		assertEquals(160, score());
		assertEquals(1, multiplier());
		hit(red);
		park(red, 0);
		assertEquals(170, score());

		// The match after a miss: the multiplier stays 1, the plain blend sound.
		BlenderBot.Ball blue = ball(BlenderBot.BLUE);
		hit(blue);
		assertEquals(1, multiplier());
		assertEquals(1, blend.count);
		// 10 for the blue, 100 for the match, 50 for the blue ball cracked where it was hit.
		assertEquals(330, score());
	}

	@Test
	public void aNewTargetIsNeverTheOldOneNorEmpty() throws Exception
	{
		// Draws 200 targets one after another, each compared with the one before it.
		for (int i = 0; i < 200; i++)
		{
			boolean[] before = colours();
			Sketch.call(game, "makeNewTargetColor");
			boolean[] after = colours();
			assertTrue(after[3] || after[4] || after[5]);
			assertFalse(before[3] == after[3] && before[4] == after[4] && before[5] == after[5]);
			// A colour must be hit exactly when the mix differs from the target in it.
			assertEquals(after[3] != after[0], Sketch.get(game, "mustHitRed"));
		}
	}

	@Test
	public void velocitiesAreClampedKeepingTheirSign()
	{
		// Any magnitude below 0.3 is raised to 0.3, and 0 comes out as positive.
		balls[0].setVelocity(0, 0.1f);
		assertEquals(0.3, balls[0].getXVel(), 1e-6);
		assertEquals(0.3, balls[0].getYVel(), 1e-6);
		balls[0].setVelocity(-7, -0.1f);
		// Balls are capped at 5 per axis, while the player is allowed up to 10.
		assertEquals(-5, balls[0].getXVel(), 1e-6);
		assertEquals(-0.3, balls[0].getYVel(), 1e-6);
		balls[0].setVelocity(2, 7);
		assertEquals(2, balls[0].getXVel(), 1e-6);
		assertEquals(5, balls[0].getYVel(), 1e-6);
		player.setVelocity(12, -8);
		assertEquals(10, player.getXVel(), 1e-6);
		assertEquals(-8, player.getYVel(), 1e-6);
	}

	@Test
	public void eachBorderPutsABallBackInsideAndReversesIt() throws Exception
	{
		Sketch.Triggers bounce = new Sketch.Triggers(game, 1);
		BlenderBot.Field field = (BlenderBot.Field)Sketch.get(game, "playingField");
		BlenderBot.Ball ball = balls[0];
		float[][] cases = {
				// x, y, then x, y and the velocities after, from -1 on each axis
				{320, 300, 334, 300, 1, -1},
				{1000, 300, 994, 300, 1, -1},
				{500, 70, 500, 78, -1, 1},
				{500, 745, 500, 738, -1, 1},
				{1000, 745, 994, 738, 1, 1},
				{334, 78, 334, 78, -1, -1}};
		// Each axis turned positive adds one bounce sound; for example, the bottom-right case
		// reverses both axes for 2, and the last case is already inside, so it adds none.
		int sounds = 0;
		for (float[] c : cases)
		{
			ball.moveMe(c[0], c[1]);
			ball.setVelocity(-1, -1);
			field.checkOffsides(ball);
			assertEquals(c[2], ball.getX(), 1e-3);
			assertEquals(c[3], ball.getY(), 1e-3);
			assertEquals(c[4], ball.getXVel(), 1e-6);
			assertEquals(c[5], ball.getYVel(), 1e-6);
			sounds += (c[4] > 0 ? 1 : 0) + (c[5] > 0 ? 1 : 0);
			assertEquals(sounds, bounce.count);
		}
	}

	@Test
	public void spritesLoopPingPongFreezeAndReset()
	{
		// The fetches start with the frame after 0. Loop wraps around, ping-pong holds each end
		// once, and once stops on the last frame. At 15 the sprite steps only on every second
		// fetch, and at 0 it never steps.
		PImage[] images = {new PImage(1, 1), new PImage(1, 1), new PImage(1, 1)};
		BlenderBot.Sprite loop = bot.new Sprite(images, true, false, 30, 0);
		BlenderBot.Sprite pingPong = bot.new Sprite(images, true, true, 30, 0);
		BlenderBot.Sprite once = bot.new Sprite(images, false, false, 30, 0);
		BlenderBot.Sprite slow = bot.new Sprite(images, true, false, 15, 0);
		BlenderBot.Sprite still = bot.new Sprite(images, true, false, 0, 0);
		int[][] expected = {
				{1, 2, 0, 1, 2, 0, 1},
				{1, 2, 2, 1, 0, 0, 1},
				{1, 2, 2, 2, 2, 2, 2},
				{0, 1, 1, 2, 2, 0, 0},
				{0, 0, 0, 0, 0, 0, 0}};
		BlenderBot.Sprite[] sprites = {loop, pingPong, once, slow, still};
		for (int s = 0; s < sprites.length; s++)
			for (int i = 0; i < expected[s].length; i++)
				assertSame("sprite "+s+", fetch "+i, images[expected[s][i]], sprites[s].getImg(0));
		assertTrue(once.animationIsOver());
		// After reset the first fetch again gives frame 1.
		once.reset();
		assertFalse(once.animationIsOver());
		assertSame(images[1], once.getImg(0));
	}

	@Test
	public void theClockRollsOverAMinute() throws Exception
	{
		bot.minutesLeft = 1;
		bot.secondsLeft = 0;
		// With the next second due in one frame, a single frame turns 1:00 into 0:59.
		bot.framesUntilNextSecond = 1;
		Sketch.frames(bot, 1);
		assertEquals(0, bot.minutesLeft);
		assertEquals(59, bot.secondsLeft);
		// With no second due, the next frame folds 75 seconds into 1:15.
		bot.secondsLeft = 75;
		Sketch.frames(bot, 1);
		assertEquals(1, bot.minutesLeft);
		assertEquals(15, bot.secondsLeft);
	}

	@Test
	public void aRespawnedBallIsClearOfThePlayer() throws Exception
	{
		// Three hundred respawns around a fixed player position, none of which may land on it.
		player.moveMe(500, 300);
		for (int i = 0; i < 300; i++)
		{
			balls[0].explode(player);
			assertFalse(balls[0].collide(player.getExplosionHitBox()));
		}
	}

	@Test
	public void noHitsWhileInvincibleOrOnACrackedBall() throws Exception
	{
		BlenderBot.Ball red = ball(BlenderBot.RED);
		// A cracked ball is ignored: no score and no colour added.
		red.crack();
		hit(red);
		assertEquals(0, score());
		assertFalse(game.getColorState(BlenderBot.RED));

		// A fresh game keeps the player invincible while all nine balls are pushed onto it, one
		// frame each.
		Sketch.startGame(bot);
		game = bot.game;
		player = game.getPlayer();
		for (BlenderBot.Ball ball : game.getBalls())
		{
			ball.moveMe(player.getX() + 30, player.getY());
			Sketch.frames(bot, 1);
		}
		assertTrue(player.isInvincible());
		assertEquals(0, score());
	}
}
