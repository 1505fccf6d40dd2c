import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * Runs the game as MicroEmulator starts it on the Siemens device, without a display, with its
 * record stores in files under a home folder of the test JVM's own, and drives it the way the
 * phone's keys and menus do.
 */
final class Phone
{
	private static String[] args;

	static void start(String... extraArgs) throws Exception
	{
		// A new empty folder for each start, so stores left by another test class are not seen;
		// restart keeps it.
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		// Five fixed options, then the extras, then the MIDlet class "App" last; one extra pair
		// makes eight.
		args = new String[extraArgs.length + 6];
		System.arraycopy(new String[] { "--rms", "file", "--usesystemclassloader", "--device", "siemens/device.xml" }, 0, args, 0, 5);
		System.arraycopy(extraArgs, 0, args, 5, extraArgs.length);
		args[args.length - 1] = "App";
		switchOn();
	}

	/** Starts the MIDlet anew on the same phone, as after it was exited, with the stores kept. */
	static void restart() throws Exception
	{
		// a new start loads the MIDlet's classes afresh, where the loader has not finished yet
		LoadingCanvas.state = 0;
		switchOn();
	}

	private static void switchOn() throws Exception
	{
		Headless.main(args);
		// A start is done only when the loader has finished and the main menu shows.
		await(() -> LoadingCanvas.state == 1 && App.display.getCurrent() == App.mainMenu);
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Gives up after 10 s, checking every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** Waits until the phone shows that screen; the display changes on the phone's own thread. */
	static void shows(Displayable screen) throws InterruptedException
	{
		await(() -> App.display.getCurrent() == screen);
	}

	/** Picks the item with that text, as the select key does. */
	static void select(List list, String item)
	{
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).startsWith(item))
			{
				list.setSelectedIndex(i, true);
				// Calls the MIDlet's command handler directly on the test thread.
				App.midlet.commandAction(List.SELECT_COMMAND, list);
				return;
			}
		throw new AssertionError("no item " + item);
	}
}
