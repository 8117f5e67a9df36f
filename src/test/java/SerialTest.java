/*
 * Checks that lines from a serial controller reach the sketch's sensorValues: BlenderBot.main is
 * given the path of one end of a socat pty pair, and the test writes to the other end. Setup waits
 * for both links to appear and then launches a separate sketch on the port. Teardown kills socat
 * and stops the sketch's port. Both send and waitFor pause, since the sketch reads the port on its
 * own.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lines from a controller port land in sensorValues. The controller is a pty pair from
 * socat; the game is given one end, and the test writes to the other.
 */
public class SerialTest
{
	static Process socat;
	static File controller;
	static BlenderBot bot;

	@BeforeClass
	public static void start() throws Exception
	{
		File dir = new File("target").getAbsoluteFile();
		File port = new File(dir, "ctl0");
		controller = new File(dir, "ctl1");
		port.delete();
		controller.delete();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link="+port, "pty,raw,echo=0,link="+controller)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		for (int i = 0; i < 100 && !(port.exists() && controller.exists()); i++)
			Thread.sleep(50);
		bot = Sketch.launch(port.getPath());
	}

	@AfterClass
	public static void stop()
	{
		socat.destroy();
		bot.myPorts[0].stop();
	}

	void send(String line) throws Exception
	{
		FileOutputStream out = new FileOutputStream(controller);
		out.write(line.getBytes());
		out.close();
		Thread.sleep(300);
	}

	void waitFor(int row, float value) throws Exception
	{
		for (int i = 0; i < 100 && bot.sensorValues[row][0] != value; i++)
			Thread.sleep(50);
		assertEquals(value, bot.sensorValues[row][0], 0);
	}

	@Test
	public void aControllerLineLandsInItsRowAndOthersAreDropped() throws Exception
	{
		assertEquals(1, bot.controllers);
		// The first field picks the row, so 2 fills row 1, column 0 included.
		send("2\t1\t2\t3\t4\t5\t6\t7\t8\t9\t10\t11\n");
		waitFor(1, 2);
		for (int i = 1; i < 12; i++)
			assertEquals(i, bot.sensorValues[1][i], 0);

		// A line with too few fields is dropped and row 2 stays all zeros.
		send("3\t1\t2\t3\t4\t5\t6\t7\t8\t9\t10\n");
		send("4\t5\t5\t5\t5\t5\t5\t5\t5\t5\t5\t5\n");
		waitFor(3, 4);
		assertArrayEquals(new float[12], bot.sensorValues[2], 0);
	}
}
