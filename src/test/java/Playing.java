import static org.junit.Assert.*;

import org.junit.Before;

/**
 * A game begun from the title screen, the player past its blinking and every ball parked, slowed,
 * along the top of the field, away from the player.
 */
public abstract class Playing
{
	BlenderBot bot;
	BlenderBot.Main game;
	BlenderBot.Player player;
	BlenderBot.Ball[] balls;

	@Before
	public void play() throws Exception
	{
		bot = Sketch.shared();
		Sketch.startGame(bot);
		game = bot.game;
		player = game.getPlayer();
		balls = game.getBalls();
		// Parked before the last blinking frame, when a ball touching the player would hit it.
		Sketch.frames(bot, 89);
		for (int i = 0; i < balls.length; i++)
			park(balls[i], i);
		Sketch.frames(bot, 1);
		assertFalse(player.isInvincible());
	}

	void park(BlenderBot.Ball ball, int place)
	{
		ball.moveMe(360 + 75*place, 100);
		ball.setVelocity(0, 0);
	}

	/** The pipes' flags: the mix (0 to 2), the target (3 to 5) and what must still be hit. */
	boolean[] colours()
	{
		boolean[] state = new boolean[9];
		game.getColorStateVariables(state);
		return state;
	}

	/** Draws new targets, as a match does, until the target is this mix. */
	void target(boolean red, boolean blue, boolean yellow) throws Exception
	{
		while (colours()[3] != red || colours()[4] != blue || colours()[5] != yellow)
			Sketch.call(game, "makeNewTargetColor");
	}

	BlenderBot.Ball ball(int colorID)
	{
		for (BlenderBot.Ball ball : balls)
			if (ball.getColorID() == colorID && !ball.isCracked())
				return ball;
		return null;
	}

	/** Puts the ball against the player for the next frame. */
	void hit(BlenderBot.Ball ball) throws Exception
	{
		ball.moveMe(player.getX() + 30, player.getY());
		Sketch.frames(bot, 1);
	}

	int score() throws Exception			{ return Sketch.getInt(game, "score");		}
	int multiplier() throws Exception		{ return Sketch.getInt(game, "multiplier");	}
}
