/*
 * Checks the title flow of the shared sketch by its pixels. Each test starts on the title screen
 * with the mouse parked off the buttons, hovers and clicks through Sketch, and compares single
 * window pixels with the screen images the game loads. Covers the first screen, the help screens
 * reached from its buttons and back, and a new game begun by Start, including the invincible start
 * and the first tick of the clock.
 */
import static org.junit.Assert.*;

import ddf.minim.AudioPlayer;
import org.junit.Before;
import org.junit.Test;

import processing.core.PImage;

/**
 * The start, the title screens and a new game.
 */
public class TitleTest
{
	BlenderBot bot;

	@Before
	public void title() throws Exception
	{
		bot = Sketch.shared();
		Sketch.toTitle(bot);
		// At (5, 300) the mouse is off every button, so the title screen shows without any hover
		// image.
		Sketch.mouse(bot, 5, 300);
	}

	/** True when the window shows the named screen image at (x, y). */
	boolean shows(String screen, int x, int y)
	{
		PImage image = bot.loadImage("data/graphics/"+screen+".jpg");
		// Compares a single pixel, so each test picks a point inside the button whose image it
		// expects to see.
		return bot.get(x, y) == image.get(x, y);
	}

	@Test
	public void startOpensTheTitleScreenWithTheHighScoreAndTitleMusic() throws Exception
	{
		assertEquals(1024, bot.width);
		assertEquals(768, bot.height);
		assertTrue(bot.isShowing());
		assertFalse(bot.gameIsInProgress);
		assertTrue(shows("title page", 5, 300));
		// The black "High Score" text in the top band.
		int dark = 0;
		for (int x = 0; x < 1024; x++)
			for (int y = 0; y < 40; y++)
				if (bot.brightness(bot.get(x, y)) < 30)
					dark++;
		// Counts near-black pixels in the top 40 rows, where the high score text is drawn.
		assertTrue(dark > 100);
		Object game = bot.game;
		AudioPlayer music = (AudioPlayer)Sketch.get(game, "currentMusicTrack");
		assertSame(Sketch.get(game, "titleMusic"), music);
		assertTrue(Sketch.playing(music));
	}

	@Test
	public void buttonsHoverAndLeadToTheHelpScreensAndBack() throws Exception
	{
		Sketch.mouse(bot, 500, 460);
		assertTrue(shows("title page mouse over A", 500, 460));
		Sketch.mouse(bot, 500, 580);
		assertTrue(shows("title page mouse over B", 500, 580));

		Sketch.click(bot, 500, 580);
		assertTrue(shows("how to play", 500, 580));
		Sketch.mouse(bot, 500, 700);
		assertTrue(shows("how to play mouse over A", 500, 700));
		Sketch.click(bot, 500, 700);
		assertTrue(shows("how to mix", 500, 700));
		Sketch.mouse(bot, 800, 690);
		assertTrue(shows("how to mix mouse over A", 800, 690));
		Sketch.click(bot, 800, 690);
		assertTrue(shows("title page", 800, 690));

		Sketch.click(bot, 500, 580);
		Sketch.mouse(bot, 100, 730);
		assertTrue(shows("how to play mouse over B", 100, 730));
		Sketch.click(bot, 100, 730);
		assertTrue(shows("title page", 100, 730));
		assertFalse(bot.gameIsInProgress);
	}

	@Test
	public void startBeginsAGame() throws Exception
	{
		Sketch.startGame(bot);
		assertTrue(bot.gameIsInProgress);
		Object game = bot.game;
		BlenderBot.Ball[] balls = bot.game.getBalls();
		// Nine balls, three for each of the colour ids 0 to 2.
		assertEquals(9, balls.length);
		int[] colours = new int[3];
		for (BlenderBot.Ball ball : balls)
			colours[ball.getColorID()]++;
		assertArrayEquals(new int[]{3, 3, 3}, colours);
		BlenderBot.Player player = bot.game.getPlayer();
		assertEquals(664, player.getX(), 10);
		assertEquals(408, player.getY(), 10);
		assertNotNull(bot.game.getCurrentTargetColor());
		AudioPlayer music = (AudioPlayer)Sketch.get(game, "currentMusicTrack");
		assertSame(Sketch.get(game, "backgroundMusic"), music);
		assertTrue(Sketch.playing(music));

		// Invincible and blinking for 3 s with the clock held at 3:00.
		Sketch.frames(bot, 85);
		// After 85 frames the player is still invincible and the clock still shows 3:00.
		assertTrue(player.isInvincible());
		assertEquals(3, bot.minutesLeft);
		assertEquals(0, bot.secondsLeft);
		// Forty more frames pass the end of the blinking and the clock's first tick, to 2:59.
		Sketch.frames(bot, 40);
		assertFalse(player.isInvincible());
		assertEquals(2, bot.minutesLeft);
		assertEquals(59, bot.secondsLeft);
	}
}
