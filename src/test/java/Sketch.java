import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;

import ddf.minim.AudioMetaData;
import ddf.minim.AudioPlayer;
import ddf.minim.AudioSample;
import ddf.minim.spi.AudioOut;

/**
 * Starts BlenderBot the way its main does and drives it frame by frame: the sketch is put on
 * noLoop, and each frame is one redraw through the sketch's own drawing.
 */
public class Sketch
{
	private static final Set<Component> started = new HashSet<Component>();
	private static BlenderBot shared;

	/** The sketch that main starts with no arguments, shared by the tests. */
	public static synchronized BlenderBot shared() throws Exception
	{
		if (shared == null)
			shared = launch();
		return shared;
	}

	/** Runs BlenderBot.main with these arguments and returns the sketch it opened. */
	public static synchronized BlenderBot launch(String... args) throws Exception
	{
		BlenderBot.main(args);
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end)
		{
			for (Frame f : Frame.getFrames())
			{
				BlenderBot bot = find(f);
				if (bot != null)
				{
					bot.noLoop();
					bot.frameRate(1000);
					Thread.sleep(200);
					return bot;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("BlenderBot.main opened no sketch");
	}

	private static BlenderBot find(Container container)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof BlenderBot && ((BlenderBot)c).frameCount > 0 && started.add(c))
				return (BlenderBot)c;
			BlenderBot inside = c instanceof Container ? find((Container)c) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	/** Draws n frames. */
	public static void frames(BlenderBot bot, int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			int count = bot.frameCount;
			bot.redraw();
			long end = System.currentTimeMillis() + 10000;
			while (bot.frameCount == count)
			{
				if (System.currentTimeMillis() > end)
					throw new AssertionError("the sketch drew no frame");
				Thread.sleep(1);
			}
		}
	}

	public static void key(BlenderBot bot, char key, int keyCode, boolean down)
	{
		bot.key = key;
		bot.keyCode = keyCode;
		if (down)
			bot.keyPressed();
		else
			bot.keyReleased();
	}

	public static void type(BlenderBot bot, char key)
	{
		key(bot, key, 0, true);
		key(bot, key, 0, false);
	}

	public static void mouse(BlenderBot bot, float x, float y) throws Exception
	{
		bot.mouseX = (int)x;
		bot.mouseY = (int)y;
		frames(bot, 1);
	}

	/** Moves the mouse over (x, y) for a frame, then clicks there. */
	public static void click(BlenderBot bot, float x, float y) throws Exception
	{
		mouse(bot, x, y);
		bot.mousePressed();
		bot.mouseReleased();
		bot.mouseClicked();
		frames(bot, 1);
	}

	/** Clicks Start on the title screen; the game is begun by the next frame. */
	public static void startGame(BlenderBot bot) throws Exception
	{
		toTitle(bot);
		click(bot, 500, 460);
	}

	/** Ends a game in progress through its clock and waits for the title screen. */
	public static void toTitle(BlenderBot bot) throws Exception
	{
		bot.pause = false;
		while (bot.gameIsInProgress)
		{
			bot.minutesLeft = 0;
			bot.secondsLeft = 0;
			frames(bot, 1);
		}
	}

	/** Reads a private member of the game, such as its score. */
	public static Object get(Object object, String name) throws Exception
	{
		return field(object, name).get(object);
	}

	private static Field field(Object object, String name) throws Exception
	{
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name))
				{
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	public static int getInt(Object object, String name) throws Exception
	{
		return (Integer)get(object, name);
	}

	public static void set(Object object, String name, Object value) throws Exception
	{
		field(object, name).set(object, value);
	}

	/** A short placeholder track is between plays for a moment at each loop, so it is asked again. */
	public static boolean playing(AudioPlayer track) throws Exception
	{
		for (int i = 0; i < 10; i++)
		{
			if (track.isPlaying())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Calls a private method of the game with no arguments. */
	public static void call(Object object, String name) throws Exception
	{
		Method m = object.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(object);
	}

	/**
	 * Counts the triggers of one of the game's sound effects, put in the place of its sample.
	 */
	public static class Triggers extends AudioSample
	{
		public int count;

		public Triggers(Object game, int index) throws Exception
		{
			super((AudioOut)Proxy.newProxyInstance(AudioOut.class.getClassLoader(), new Class<?>[]{AudioOut.class},
					(proxy, method, args) -> method.getName().equals("getControls") ? new Control[0]
						: method.getName().equals("getFormat") ? new AudioFormat(44100, 16, 1, true, false)
						: method.getName().equals("bufferSize") ? (Object)1024 : null));
			((AudioSample[])get(game, "soundEffects"))[index] = this;
		}

		public void trigger()					{ count++;		}
		public AudioMetaData getMetaData()		{ return null;	}
		public float[] getChannel(int channel)	{ return null;	}
		public int length()						{ return 0;		}
		public void stop()						{}
	}
}
